package cn.com.quamelio.runman.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.DaoSession;
import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.Location;
import cn.com.quamelio.runman.MaintainPicture;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.ReformRoom;
import cn.com.quamelio.runman.RenewPicture;
import cn.com.quamelio.runman.RushRepair;
import cn.com.quamelio.runman.WorkPicture;
import cn.com.quamelio.runman.constant.ErrorMessage;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The core layer the jobs rest on: the tables, the cache, the time rules, the step counter and the error texts. */
public class CoreLayerTest extends AppTestCase {

	/**
	 * Each picture table and the location table through DBHelper on DrApplication's session: rows
	 * inserted, listed, updated and deleted as the session reads them back from the database, then
	 * emptied by clearTable with the table's tag, and all of them by clearDB.
	 */
	@Test
	public void tablesRoundTripThroughTheAppSession() {
		DBHelper db = DBHelper.getInstance(app);
		DaoSession session = DrApplication.getDaoSession(app);

		WorkPicture work = new WorkPicture(), work2 = new WorkPicture();
		db.addToWorkPictureTable(work);
		db.addToWorkPictureTable(work2);
		work.setIsupload(true);
		db.updatePicture(work);
		db.deletePictureByEntity(work2);
		InstallPicture install = new InstallPicture(), install2 = new InstallPicture();
		db.addToInstallPictureTable(install);
		db.addToInstallPictureTable(install2);
		install.setIsupload(true);
		db.updateInstallPicture(install);
		db.deleteInstallPictureByEntity(install2);
		MaintainPicture maintain = new MaintainPicture(), maintain2 = new MaintainPicture();
		db.addToMaintainPictureTable(maintain);
		db.addToMaintainPictureTable(maintain2);
		maintain.setIsupload(true);
		db.updateMaintainPicture(maintain);
		db.deleteMaintainPictureByEntity(maintain2);
		RenewPicture renew = new RenewPicture(), renew2 = new RenewPicture();
		db.addToRenewPictureTable(renew);
		db.addToRenewPictureTable(renew2);
		renew.setIsupload(true);
		db.updateRenewPicture(renew);
		db.deleteRenewPictureByEntity(renew2);
		RushRepair rush = new RushRepair(), rush2 = new RushRepair();
		db.addToRushRepairTable(rush);
		db.addToRushRepairTable(rush2);
		rush.setIsupload(true);
		db.updateRushRepairPicture(rush);
		db.deleteRushRepairByEntity(rush2);
		ReformRoom reform = new ReformRoom(), reform2 = new ReformRoom();
		db.addToReformRoomTable(reform);
		db.addToReformRoomTable(reform2);
		reform.setIsupload(true);
		db.updateReformRoomPicture(reform);
		db.deleteReformRoomByEntity(reform2);
		Location location = new Location(null, "39.9", "116.4", "0", 1L);
		db.addToLocationTable(location);
		db.addToLocationTable(new Location(null, "39.8", "116.3", "0", 2L));
		location.setState("1");
		db.updateLocation(location);

		session.clear(); // read back from the database, not the session's cache
		assertTrue(one(db.getWorkPictureList()).getIsupload());
		assertTrue(one(db.getInstallPictureList()).getIsupload());
		assertTrue(one(db.getMaintainPictureList()).getIsupload());
		assertTrue(one(db.getRenewPictureList()).getIsupload());
		assertTrue(one(db.getRushRepairList()).getIsupload());
		assertTrue(one(db.getReformRoomList()).getIsupload());
		List<Location> locations = db.getLocationList();
		assertEquals(2, locations.size());
		assertEquals("1", locations.get(0).getState());
		assertEquals("39.8", locations.get(1).getLat());

		int[] tags = {DBHelper.WORKPICTURE_TABLE_TAG, DBHelper.INSTALLPICTURE_TABLE_TAG, DBHelper.MAINTAINPICTURE_TABLE_TAG,
				DBHelper.RENEWPICTURE_TABLE_TAG, DBHelper.RUSH_REPAIR_TABLE_TAG, DBHelper.REFORM_ROOM_TABLE_TAG,
				DBHelper.LOCATION_TABLE_TAG};
		int[] sizes = sizes(db);
		assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 2}, sizes);
		for (int i = 0; i < tags.length; i++) {
			db.clearTable(tags[i]);
			sizes[i] = 0;
			assertArrayEquals("after clearTable(" + tags[i] + ")", sizes, sizes(db));
		}

		db.addToWorkPictureTable(new WorkPicture());
		db.addToInstallPictureTable(new InstallPicture());
		db.addToMaintainPictureTable(new MaintainPicture());
		db.addToRenewPictureTable(new RenewPicture());
		db.addToRushRepairTable(new RushRepair());
		db.addToReformRoomTable(new ReformRoom());
		db.addToLocationTable(new Location());
		db.clearDB();
		assertArrayEquals(new int[tags.length], sizes(db));
	}

	private static int[] sizes(DBHelper db) {
		return new int[] {db.getWorkPictureList().size(), db.getInstallPictureList().size(),
				db.getMaintainPictureList().size(), db.getRenewPictureList().size(), db.getRushRepairList().size(),
				db.getReformRoomList().size(), db.getLocationList().size()};
	}

	/** The cache keeps a reply as a file: a new ACache.get reads it back, a second put replaces it. */
	@Test
	public void cacheKeepsAJsonObjectAcrossANewGet() throws Exception {
		JSONObject reply = new JSONObject("{\"code\":0,\"data\":{\"list\":[{\"id\":\"104\",\"work_name\":\"光纤新装\"}]}}");
		ACache.get(app).put("staff.work.order.list", new JSONObject("{\"code\":9006}"));
		ACache.get(app).put("staff.work.order.list", reply);
		assertEquals(reply.toString(), ACache.get(app).getAsJSONObject("staff.work.order.list").toString());
		assertNull(ACache.get(app).getAsJSONObject("staff.work.order.calendar"));
	}

	/**
	 * The server's times are Unix seconds: a location fix's time is parsed to them, the screens show
	 * them as "HH:mm" and as the picker's "yyyy年MM月dd日 EEE HH:mm", which getBookingTimeByDate turns
	 * back into the same seconds; a time before now is over.
	 */
	@Test
	public void timeRulesKeepTheServersSecondsAndTheScreensFormats() {
		long t = LocalDateTime.of(2016, 8, 11, 14, 5).atZone(ZoneId.systemDefault()).toEpochSecond();
		assertEquals(t, TimeUtil.getTimestampByTime("2016-08-11 14:05:00", "yyyy-MM-dd HH:mm:ss"));
		assertEquals(0, TimeUtil.getTimestampByTime("not a time", "yyyy-MM-dd HH:mm:ss"));
		assertEquals("14:05", TimeUtil.getFormatTime("HH:mm", String.valueOf(t)));
		assertEquals("", TimeUtil.getFormatTime("HH:mm", null));
		String picked = TimeUtil.getFormatTime("yyyy年MM月dd日 EEE HH:mm", String.valueOf(t));
		assertTrue(picked, picked.startsWith("2016年08月11日 ") && picked.endsWith(" 14:05"));
		assertEquals(String.valueOf(t), TimeUtil.getBookingTimeByDate(picked));
		long now = TimeUtil.getPhpTimestamp();
		assertTrue(TimeUtil.isOverTime(String.valueOf(now - 60)));
		assertFalse(TimeUtil.isOverTime(String.valueOf(now + 3600)));
		assertFalse(TimeUtil.isOverTime(""));
	}

	/** A step on each peak above the threshold, none on noise below it, none twice within 300 ms; 0.7 m a step. */
	@Test
	public void stepCountedOnAPeakAboveTheThresholdOnceInTheMinimumInterval() {
		StepDetector detector = new StepDetector(app);
		float[][] samples = {{0, 9.8f}, {100, 10.6f}, {200, 9.8f}, // noise: no step
				{300, 13f}, {400, 9.8f}, // a peak: a step
				{500, 13f}, {600, 9.8f}, // a peak 200 ms after that step: none
				{800, 13f}, {900, 9.8f}}; // 500 ms after it: a step
		for (float[] sample : samples) {
			SensorEvent event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] {0, 0, sample[1]}).setTimestamp((long) sample[0] * 1000000).build();
			detector.onSensorChanged(event);
		}
		assertEquals(2, StepDetector.CURRENT_STEP);
		assertEquals(1.4f, StepDetector.getDistance(2), 0.001f);
	}

	/** Each of the server's codes has its own text, 9006 tells the engineer to log in again, others are unknown. */
	@Test
	public void errorCodesHaveTheirTexts() {
		Set<String> texts = new HashSet<String>();
		for (int code = 9001; code <= 9007; code++) {
			texts.add(ErrorMessage.errorMessage(code, app));
		}
		assertEquals(7, texts.size());
		assertEquals(app.getString(R.string.error_code_password), ErrorMessage.errorMessage(9003, app));
		assertEquals("登录已过期，请重新登录", ErrorMessage.errorMessage(9006, app));
		String unknown = ErrorMessage.errorMessage(1234, app);
		assertEquals(app.getString(R.string.error_code_unknown), unknown);
		assertFalse(texts.contains(unknown));
	}

	private static <T> T one(List<T> rows) {
		assertEquals(1, rows.size());
		return rows.get(0);
	}
}
