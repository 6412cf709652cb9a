package cn.com.quamelio.runman.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.utils.toast.AppToast;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The field jobs' tests: engineer 1001 taps an order of today's list on the home page; the device
 * may locate, mounts its storage, and its camera writes a JPEG where the screen asked it to.
 */
public abstract class FieldTestCase extends AppTestCase {

	/** The media store's file scan, which starting the camera with a file:// output asks for on SDK 35. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUpDevice() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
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

	/** Puts the order on today's list in the given state, taps it on the home page and gives the intent it starts. */
	protected Intent tapOrder(String id, int state) throws Exception {
		login("1001", "123456");
		order(id).put("date", LocalDate.now().toString());
		order(id).put("state", state);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		final ListView list = ((PullDownView) home.findViewById(R.id.pulldownview)).getListView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((WorkListByDateResponseBean) list.getAdapter().getItem(i)).getId())) {
				list.performItemClick(null, i, i);
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	/** The action of the last broadcast the app sent. */
	protected String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	/** The device reports a fix at this place. */
	protected void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The camera the screen started last: it writes a JPEG to its EXTRA_OUTPUT file and answers RESULT_OK. */
	protected static void takePhoto(Activity screen) throws Exception {
		Intent camera = shadowOf(screen).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** The text of the last toast the screen showed (BaseActivity.showToast). */
	protected static String toast(BaseActivity screen) throws Exception {
		Field field = BaseActivity.class.getDeclaredField("mAppToast");
		field.setAccessible(true);
		return ((AppToast) field.get(screen)).getText().toString();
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
}
