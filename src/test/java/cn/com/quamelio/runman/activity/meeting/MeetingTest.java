/*
 * Checks QR sign-in on the meeting screen for order 102. scan() keeps the meeting current, opens
 * it from the home page and waits for its details. It then taps scan-to-sign and answers the
 * capture screen directly with a payload naming a plan_id. A payload for 102 adds the
 * participants, closes the screen with a success toast and sets attendance to 1. Any other plan_id
 * is refused with a toast, the screen stays open and attendance stays 0.
 */
package cn.com.quamelio.runman.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.FieldTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MeetingTest extends FieldTestCase {

	/** Opens today's meeting from the home page, scans a code with this plan_id and gives the screen. */
	private MeetingActivity scan(String planId) throws Exception {
		// still on at any hour of the test run
		order("102").put("end_time", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, tapOrder("102", 0)).setup().get();
		// The promoter text appears only once the order details have loaded, so the scan button is
		// tapped after that.
		waitFor(() -> ((TextView) meeting.findViewById(R.id.tv_promoter)).length() > 0);
		meeting.findViewById(R.id.btn_scanning_sign).performClick();
		Intent capture = shadowOf(meeting).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// The capture screen itself is not run; its reply is delivered by hand as the JSON string
		// it would put in the "result" extra.
		shadowOf(meeting).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("result", "{\"plan_id\":\"" + planId + "\",\"master\":\"赵丽\"}"));
		return meeting;
	}

	@Test
	public void signInWithThisMeetingsCode() throws Exception {
		MeetingActivity meeting = scan("102");
		assertEquals(3, ((ViewGroup) meeting.findViewById(R.id.fl_meeting_participant)).getChildCount());
		// The screen finishes only after sign-in is accepted, so the toast and the attendance
		// count are read after this wait.
		waitFor(meeting::isFinishing);
		assertEquals(app.getString(R.string.sign_success), toast(meeting));
		assertEquals(1, order("102").getIntValue("attendance"));
	}

	@Test
	public void anotherMeetingsCodeIsRefused() throws Exception {
		MeetingActivity meeting = scan("999");
		assertEquals("错误会议签到", toast(meeting));
		assertFalse(meeting.isFinishing());
		assertEquals(0, order("102").getIntValue("attendance"));
	}
}
