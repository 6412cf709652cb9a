/*
 * Checks how the step service counts steps from a simulated accelerometer and keeps the count per
 * work. start() creates and starts the service, then waits until a sensor listener is registered.
 * walk() sends three samples a step, 200 ms apart, with the middle one at 14 and the others at
 * 9.8, so each step has one peak and steps are 600 ms apart. A work's start broadcast stores the
 * current StepDetector.CURRENT_STEP as that work's start step. That start step decides what a
 * check-out reports and whether a restarted service restores the count.
 */
package cn.com.quamelio.runman.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.ReformRoom;
import cn.com.quamelio.runman.activity.reformroom.ReformingActivity;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class StepServiceTest extends AppTestCase {
	private SensorManager sensors;
	private Sensor accelerometer;
	/**
	 * Sensor timestamp in nanoseconds, carried across walk() calls within a test so that time only
	 * moves forward.
	 */
	private long time;

	@Before
	public void setUp() {
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** Starts the service as the home screen does and waits until its detector listens. */
	private ServiceController<StepService> start() throws Exception {
		ServiceController<StepService> service = Robolectric.buildService(StepService.class).create().startCommand(0, 1);
		// Events sent before the listener exists would be lost, so the test waits for it.
		waitFor(() -> !shadowOf(sensors).getListeners().isEmpty());
		return service;
	}

	/** Walks: per step the accelerometer rises from gravity to a peak and falls back, 600 ms a step. */
	private void walk(int steps) {
		for (int i = 0; i < steps * 3; i++) {
			// 200,000,000 ns is 200 ms; with three samples a step, that is 600 ms a step.
			time += 200000000L;
			float z = i % 3 == 1 ? 14f : 9.8f;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {0, 0, z}).setTimestamp(time).build());
		}
	}

	@Test
	public void reformRoomCheckOutSendsTheStepsSinceItsStart() throws Exception {
		String token = login("1001", "123456");
		JSONObject checkin = new JSONObject();
		checkin.put("token", token);
		checkin.put("order_id", 107);
		// Code 0 means the backend accepted the check-in for order 107.
		assertEquals(0, post("staff.reform.room.checkin", checkin).getIntValue("code"));
		start();
		walk(3);
		app.sendBroadcast(new Intent(StepService.REFORM_ROOM_START_ACTION));
		// The three steps walked before the start broadcast become the reform room's start step.
		waitFor(() -> new UserPreferences(app).getReformRoomStartStep() == 3);
		walk(4);
		assertEquals(7, StepDetector.CURRENT_STEP);
		// Only the reform room start was stored; the renew start step stays 0.
		assertEquals(0, new UserPreferences(app).getRenewStartStep());

		// Gives order 107 a stored picture row; the test waits for ll_uploaded to show before
		// pressing tv_right to check out.
		DBHelper.getInstance(app).addToReformRoomTable(new ReformRoom(null, "107", "7_1", "12", "2", "116.4", "39.9",
				"1700000000", "", "/none", false, false, false));
		ReformingActivity screen = Robolectric.buildActivity(ReformingActivity.class,
				new Intent(app, ReformingActivity.class).putExtra("order_id", "107")).setup().get();
		waitFor(() -> screen.findViewById(cn.com.quamelio.runman.R.id.ll_uploaded).isShown());
		screen.findViewById(cn.com.quamelio.runman.R.id.tv_right).performClick();
		waitFor(() -> screen.isFinishing());
		JSONObject checkout = order("107").getJSONObject("checkout");
		// The check-out sends 7 minus the start step 3, which is four steps, and 4 × 0.7 m = 2.8
		// m.
		assertEquals(4, checkout.getIntValue("step"));
		assertEquals(2.8, checkout.getDoubleValue("distance"), 0.01);
	}

	@Test
	public void theCountIsKeptAcrossARestartOnlyWhileAWorkIsStarted() throws Exception {
		ServiceController<StepService> service = start();
		walk(4);
		service.destroy();
		// Destroying the service unregisters its broadcast receivers.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(StepService.RUSHREPAIR_START_ACTION)).isEmpty());
		// The static count is cleared as a fresh process would have it; with no work started, the
		// restart leaves it at 0.
		StepDetector.CURRENT_STEP = 0;
		service = start();
		assertEquals(0, StepDetector.CURRENT_STEP);

		walk(5);
		app.sendBroadcast(new Intent(StepService.RUSHREPAIR_START_ACTION));
		waitFor(() -> new UserPreferences(app).getRushRepairStartStep() == 5);
		walk(3);
		service.destroy();
		StepDetector.CURRENT_STEP = 0;
		start();
		// With a rush-repair start stored at 5, the restart brings back the 8 steps counted before
		// destroy, and counting goes on from there.
		assertEquals(8, StepDetector.CURRENT_STEP);
		walk(2);
		assertEquals(10, StepDetector.CURRENT_STEP);
	}
}
