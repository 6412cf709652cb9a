/*
 * Counts steps from accelerometer events. Each event's magnitude is compared with the previous
 * one. A step is counted when the signal was rising and now falls, the previous value (the peak)
 * is above 11.5 m/s², and at least 300 ms have passed since the last counted step. Steps add up in
 * the static CURRENT_STEP, which all instances share, and getDistance converts a count to metres.
 */
package cn.com.quamelio.runman.utils;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;

/**
 * 记步器：加速度的模出现超过阈值的波峰，且距上一步不少于最小间隔时，记为一步
 */
public class StepDetector implements SensorEventListener {

	// 当前步数
	public static int CURRENT_STEP = 0;

	// 波峰阈值(m/s²)，静止时约为重力加速度9.8
	private static final float PEAK_THRESHOLD = 11.5f;

	// 两步之间的最小间隔(毫秒)
	private static final long MIN_INTERVAL = 300;

	// 步长(米)
	private static final float STEP_LENGTH = 0.7f;

	private float mLastValue;

	private boolean mRising;

	/**
	 * Starts at -300 so that a peak at time 0 or later passes the interval check.
	 */
	private long mLastStepTime = -MIN_INTERVAL;

	/**
	 * The context is not used.
	 */
	public StepDetector(Context context) {
	}

	/**
	 * 由步数计算距离(米)
	 */
	public static float getDistance(int steps) {
		// For example, 1000 steps × 0.7 m gives 700 m.
		return steps * STEP_LENGTH;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float value = (float) Math.sqrt(x * x + y * y + z * z);
		// Sensor timestamps are in nanoseconds; dividing by 1,000,000 gives the milliseconds used
		// for the interval check.
		long time = event.timestamp / 1000000;
		// 上升后开始下降，上一个值即为波峰
		if (mRising && value < mLastValue && mLastValue > PEAK_THRESHOLD && time - mLastStepTime >= MIN_INTERVAL) {
			CURRENT_STEP++;
			mLastStepTime = time;
		}
		mRising = value > mLastValue;
		mLastValue = value;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
