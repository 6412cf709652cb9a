/*
 * Drives the heartbeat service under Robolectric. Starting the service puts it in the foreground
 * with a notification that opens HomePageActivity, holds a wake lock and sets a repeating
 * 30-second alarm. tick() feeds a GPS fix and fires that alarm, then waits until
 * GlobalConstant.LAT equals the fix's latitude, which marks the tick as handled. Fixes collect in
 * the location table and are sent to the backend on the fourth tick, which removes the sent rows.
 */
package cn.com.quamelio.runman.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

public class HeartbeatServiceTest extends AppTestCase {
	private LocationManager locations;
	private AlarmManager alarms;

	@Before
	public void setUp() {
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Reset so that tick()'s wait cannot be met by a latitude left over from an earlier test.
		GlobalConstant.LAT = 0;
	}

	/** One alarm tick with the device at this place: AlramReceiver asks the location stand-in for the fix. */
	private void tick(double lat, double lng) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(1700000000000L);
		shadowOf(locations).simulateLocation(fix);
		// Fires the alarm the service scheduled, as a real tick would.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		shadowOf(alarms).fireAlarm(alarm);
		waitFor(() -> GlobalConstant.LAT == lat);
	}

	@Test
	public void storesTheFixesAndSendsThemEveryFourth() throws Exception {
		login("1001", "123456");
		HeartbeatService service = Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1).get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("工作台", shadowOf(notification).getContentTitle());
		assertEquals("点击启动应用", shadowOf(notification).getContentText());
		assertEquals(HomePageActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(30000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

		tick(39.90, 116.40);
		tick(39.91, 116.41);
		tick(39.92, 116.42);
		// After three ticks only two fixes are stored. The fourth tick sends them together with
		// its own fix: three points, the last being 39.93.
		assertEquals(2, DBHelper.getInstance(app).getLocationList().size());
		tick(39.93, 116.43);
		// a point stored while the upload is out stays for the next one
		DBHelper.getInstance(app).addToLocationTable(new cn.com.quamelio.runman.Location(null, "39.94", "116.44", "0", 1700000000L));
		// Waits until only the added point remains, showing the upload removed just the rows it
		// sent.
		waitFor(() -> DBHelper.getInstance(app).getLocationList().size() == 1);
		// the ticks restart no service, so the alarm is not re-armed at once
		assertNull(shadowOf(app).getNextStartedService());
		JSONArray points = backend.data().getJSONArray("staff").getJSONObject(0).getJSONArray("points");
		assertEquals(3, points.size());
		assertEquals("39.93", points.getJSONObject(2).getString("lat"));
	}

	@Test
	public void aRefusedHeartbeatKeepsThePointsAndARepeatedFixIsNotStored() throws Exception {
		// A stale token makes the backend refuse the heartbeat.
		new UserPreferences(app).setToken("stale");
		Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
		tick(39.90, 116.40);
		tick(39.91, 116.41);
		tick(39.92, 116.42);
		// Repeating the third fix adds no row, and the refused upload leaves the two stored fixes
		// in place.
		tick(39.92, 116.42);
		waitFor(() -> ShadowLog.getLogsForTag("DrWorkBench").stream().anyMatch(l -> l.msg.startsWith("心跳请求失败")));
		assertEquals(2, DBHelper.getInstance(app).getLocationList().size());
	}
}
