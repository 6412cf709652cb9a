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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.utils.toast.AppToast;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;
import cn.com.quamelio.runman.widget.wheel.WheelView;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The order jobs' tests: engineer 1001 with a location fix, orders on the stand-in, screens as the app starts them. */
public abstract class OrderTestCase extends AppTestCase {
	private final List<Intent> startedScreens = new ArrayList<>();

	/** The order on the stand-in. */
	protected JSONObject order(String id) {
		for (Object o : backend.data().getJSONArray("orders")) {
			if (id.equals(((JSONObject) o).getString("id"))) {
				return (JSONObject) o;
			}
		}
		throw new AssertionError(id);
	}

	/** Logs 1001 in at a location fix, puts the order on today's list in the state given, taps its row on the home page and gives the intent it starts. */
	protected Intent tapOrder(String id, int state) throws Exception {
		login("1001", "123456");
		fix(39.99, 116.48);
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

	/** The device's location fix, handed on by the location stand-in. */
	protected void fix(double lat, double lng) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Waits for the app to start the screen of the given class (or action) and gives its intent. */
	protected Intent started(String name) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				startedScreens.add(i);
			}
			for (Intent i : startedScreens) {
				if (name.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return startedScreens.remove(found[0]);
		});
		return found[0];
	}

	protected Intent started(Class<? extends Activity> screen) throws Exception {
		return started(screen.getName());
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Whether the app has sent a broadcast with this action. */
	protected boolean broadcast(String action) {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** The text of the screen's last toast. */
	protected static String toast(Activity activity) {
		return ((AppToast) ReflectionHelpers.getField(activity, "mAppToast")).getText().toString();
	}

	/** Picks today at hour:minute (a multiple of 5) on the booking screen's time picker; gives that time in seconds. */
	protected String book(Activity booking, int hour, int minute) {
		booking.findViewById(R.id.btn_order_meeting_time).performClick();
		View picker = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.wv_hour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.wv_minute)).setCurrentItem(minute / 5);
		picker.findViewById(R.id.btn_confirm).performClick();
		return String.valueOf(LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	/** Taps the grid's last (add) cell, answers the camera the app starts with a JPEG at its output and gives that file. */
	protected File takePhoto(Activity activity, int gridId) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AdapterView<?> grid = activity.findViewById(gridId);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		File file = new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return file;
	}

	/** The media scanner the framework asks about a camera's file output: it keeps the output a file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
