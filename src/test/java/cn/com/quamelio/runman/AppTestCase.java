package cn.com.quamelio.runman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import backend.BackendServer;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.NotificationUtil;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.sp.UserPreferences;
import cn.com.quamelio.runman.utils.toast.AppToast;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;

import host.MediaScanner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: the app as the manifest creates it, with the process-wide singletons of an
 * earlier test dropped, on a device that may locate, has its storage mounted and a media provider,
 * and the backend stand-in started in-process on fresh data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected DrApplication app;
	protected BackendServer backend;

	@Before
	public void startApp() throws Exception {
		for (String name : new String[] {"instance", "mContext"}) {
			clear(DBHelper.class, name);
		}
		clear(DrApplication.class, "mDaoMaster");
		clear(DrApplication.class, "mDaoSession");
		clear(NotificationUtil.class, "mInstance");
		StepDetector.CURRENT_STEP = 0;
		app = (DrApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		backend = BackendServer.start(80, 443);
	}

	@After
	public void stopApp() {
		backend.stop();
		app.getQueue().stop();
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Posts one envelope to the stand-in, outside the app, and gives back its {code, data}. */
	protected static JSONObject post(String dispatch, JSONObject params) throws Exception {
		JSONObject envelope = new JSONObject();
		envelope.put("dispatch", dispatch);
		envelope.put("params", params);
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/rest").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return JSON.parseObject(scanner.useDelimiter("\\A").next());
		}
	}

	/** Logs the engineer in on the stand-in and keeps the token where the app reads it. */
	protected String login(String employeeNo, String password) throws Exception {
		JSONObject params = new JSONObject();
		params.put("employee_no", employeeNo);
		params.put("password", password);
		String token = post("system.login", params).getJSONObject("data").getString("token");
		new UserPreferences(app).setToken(token);
		return token;
	}

	/** Runs the main looper (where Volley answers) until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until every request the app has sent is answered and handled. */
	protected void waitForAnswers() throws Exception {
		Set<?> inFlight = ReflectionHelpers.getField(app.getQueue(), "mCurrentRequests");
		waitFor(() -> inFlight.isEmpty());
	}

	/** The order on the stand-in. */
	protected JSONObject order(String id) {
		for (Object o : backend.data().getJSONArray("orders")) {
			if (id.equals(((JSONObject) o).getString("id"))) {
				return (JSONObject) o;
			}
		}
		throw new AssertionError(id);
	}

	/** Logs 1001 in, puts the order on today's list in the given state, taps its row on the home page and gives the intent it starts. */
	protected Intent tapOrder(String id, int state) throws Exception {
		login("1001", "123456");
		order(id).put("date", LocalDate.now().toString());
		order(id).put("state", state);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		ListView list = ((PullDownView) home.findViewById(R.id.pulldownview)).getListView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((WorkListByDateResponseBean) list.getAdapter().getItem(i)).getId())) {
				list.performItemClick(null, i, i);
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	/** The device reports a fix at this place, which the location stand-in hands on. */
	protected void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The camera the screen started last writes a JPEG to its EXTRA_OUTPUT file and answers RESULT_OK; gives that file. */
	protected static File takePhoto(Activity screen) throws Exception {
		Intent camera = shadowOf(screen).getNextStartedActivity();
		File file = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return file;
	}

	/** While the camera the screen started last is in front, the system recreates the screen; the camera then writes a JPEG and answers RESULT_OK. */
	protected static void takePhotoAcrossRecreation(ActivityController<? extends Activity> screen) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
		screen.recreate();
		shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
	}

	/** The text of the last toast the screen showed (BaseActivity.showToast), or null. */
	protected static String toast(Activity screen) {
		CharSequence text = ((AppToast) ReflectionHelpers.getField(screen, "mAppToast")).getText();
		return text == null ? null : text.toString();
	}

	/** The alert on screen of the given SweetAlertDialog type, or null. */
	protected static SweetAlertDialog alert(int type) {
		if (ShadowDialog.getLatestDialog() instanceof SweetAlertDialog) {
			SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
			return dialog.isShowing() && dialog.getAlerType() == type ? dialog : null;
		}
		return null;
	}

	/** The corners of each polygon on the screen's map. */
	protected static List<List<LatLng>> polygons(Activity screen) {
		List<List<LatLng>> polygons = new ArrayList<>();
		for (Overlay overlay : ((MapView) screen.findViewById(R.id.mapView)).getMap().getOverlays()) {
			if (overlay instanceof Polygon) {
				polygons.add(((Polygon) overlay).getPoints());
			}
		}
		return polygons;
	}

	/** Waits until the screen's map shows both rings of 望京西园 (community 13), each from its own points. */
	protected static void waitForTwoRings(Activity screen) throws Exception {
		waitFor(() -> polygons(screen).size() == 2);
		assertEquals(39.9981, polygons(screen).get(0).get(0).latitude, 0);
		assertEquals(39.9932, polygons(screen).get(1).get(0).latitude, 0);
	}

	/** Taps the alert's confirm button. */
	protected static void confirm(SweetAlertDialog dialog) {
		dialog.findViewById(R.id.confirm_button).performClick();
	}

	/** The screen the activity started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
