/*
 * Tests the launch screen. It asks the backend for the current version, starts the APK download
 * service when a newer one exists, and moves to login. A logged-in engineer with a saved task goes
 * to that task's working screen, else home. start() gives the window focus and waits for the
 * activity to finish. A server error must hold the screen for three seconds before it moves to
 * login.
 */
package cn.com.quamelio.runman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.activity.install.InstallingActivity;
import cn.com.quamelio.runman.activity.renew.RenewingActivity;
import cn.com.quamelio.runman.activity.repair.RepairingActivity;
import cn.com.quamelio.runman.service.DownApkService;
import cn.com.quamelio.runman.utils.sp.GlobalPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends AppTestCase {

	/** Starts the app's first screen, lets its animations run, and waits for it to move on. */
	private LoadingActivity start() throws Exception {
		final LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		activity.onWindowFocusChanged(true);
		waitFor(() -> activity.isFinishing());
		return activity;
	}

	@Test
	public void startChecksTheVersionStartsTheDownloadAndOpensLogin() throws Exception {
		LoadingActivity activity = start();
		// With the default backend version the app is behind, so the download service is started
		// with the APK address.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownApkService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://service.example/runman-1.1.apk", download.getStringExtra("apk_url"));
		assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void aLoggedInEngineerGoesToTheTaskInProgressElseHome() throws Exception {
		// Setting the backend version to 1.0 means no download is expected, as the final assertion
		// checks.
		backend.data().getJSONObject("version").put("name", "1.0");
		login("1001", "123456");
		GlobalPreferences global = new GlobalPreferences(app);
		// Each row is {has task, work type, expected screen}. Types 4 to 6 with a saved task
		// resume their working screen with the order id; no task, or type 7, goes home without an
		// order id.
		Object[][] table = {{false, 4, HomePageActivity.class}, {true, 4, InstallingActivity.class},
				{true, 5, RepairingActivity.class}, {true, 6, RenewingActivity.class}, {true, 7, HomePageActivity.class}};
		for (Object[] row : table) {
			global.setIsHasTask((Boolean) row[0]);
			global.setCurrentWorkType((Integer) row[1]);
			global.setTaskOrderId("104");
			// Each row runs a fresh launch screen over the preferences just set.
			Intent next = started(start());
			assertEquals(((Class<?>) row[2]).getName(), next.getComponent().getClassName());
			assertEquals(row[2] == HomePageActivity.class ? null : "104", next.getStringExtra("order_id"));
		}
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aServerErrorMovesOnAfterThreeSeconds() throws Exception {
		// An empty version name makes the backend answer with a parameter error instead of a
		// version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "";
		final LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		activity.onWindowFocusChanged(true);
		waitFor(() -> "参数错误".equals(toast(activity)));
		// Nothing happens at 2900 ms and the move comes 100 ms later, which pins the delay to
		// three seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
	}
}
