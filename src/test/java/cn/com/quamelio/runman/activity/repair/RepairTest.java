/*
 * Covers repair orders, work type 5. One test opens order 110 on the call screen, checks the fault
 * text, dials the customer and books 09:05. The order then has state 2 with that booking_time, and
 * the bottom bar shows. Another starts work on order 105, which saves the task and broadcasts
 * repair_start_action. It then picks a fault type, adds remarks and finishes at state 9 with both
 * sent. Finishing without a fault type is refused with a toast, and the order stays at state 1.
 */
package cn.com.quamelio.runman.activity.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.activity.OrderTestCase;
import cn.com.quamelio.runman.utils.sp.GlobalPreferences;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class RepairTest extends OrderTestCase {

	@Test
	public void mapCallAndBooking() throws Exception {
		order("110").put("communities", Arrays.asList(13));
		RepairCallPhoneActivity call = start(tapOrder("110", 0));
		waitForTwoRings(call);
		assertEquals("晚间网速明显变慢", ((TextView) call.findViewById(R.id.tv_error_reason)).getText().toString());
		assertEquals(View.GONE, call.findViewById(R.id.ll_bottom).getVisibility());

		call.findViewById(R.id.iv_call_phone).performClick();
		assertEquals("tel:13900001110", started(Intent.ACTION_DIAL).getDataString());
		OrderMeetingTimeActivity booking = start(started(OrderMeetingTimeActivity.class));
		waitFor(() -> ((TextView) booking.findViewById(R.id.tv_customer_name)).length() > 0);
		// book() picks 9:05, and the string it returns must match the saved booking_time.
		String time = book(booking, 9, 5);
		RepairCallPhoneActivity booked = start(started(RepairCallPhoneActivity.class));
		assertEquals(2, order("110").getIntValue("state"));
		assertEquals(time, order("110").getString("booking_time"));
		assertEquals(View.VISIBLE, booked.findViewById(R.id.ll_bottom).getVisibility());
	}

	@Test
	public void checkInFaultTypeAndFinish() throws Exception {
		RepairCallPhoneActivity call = start(tapOrder("105", 2));
		call.findViewById(R.id.btn_work_right_now).performClick();
		RepairingActivity repairing = start(started(RepairingActivity.class));
		GlobalPreferences task = new GlobalPreferences(app);
		assertTrue(task.getIsHasTask() && task.getCurrentWorkType() == 5 && "105".equals(task.getTaskOrderId()));
		assertTrue(broadcast("repair_start_action"));
		waitFor(() -> ((TextView) repairing.findViewById(R.id.tv_customer_name)).length() > 0);

		repairing.findViewById(R.id.rl_choose_fault_type).performClick();
		// The for-result record keeps the exact intent, which is needed to deliver the fault
		// screen's result back.
		IntentForResult choose = shadowOf(repairing).getNextStartedActivityForResult();
		FaultTypeActivity faults = start(choose.intent);
		ListView list = faults.findViewById(R.id.lv_fault_type);
		// Row 2 shows as 路由器问题 and goes out as fault 3, one more than the row index.
		list.performItemClick(null, 2, 2);
		// Picking a row finishes the fault screen at once, with its result already set.
		assertTrue(faults.isFinishing());
		shadowOf(repairing).receiveResult(choose.intent, shadowOf(faults).getResultCode(), shadowOf(faults).getResultIntent());
		assertEquals("路由器问题", ((TextView) repairing.findViewById(R.id.tv_fault_type)).getText().toString());
		((EditText) repairing.findViewById(R.id.edt_remarks)).setText("更换路由器");
		repairing.findViewById(R.id.tv_right).performClick();
		started(HomePageActivity.class);
		JSONObject checkout = order("105").getJSONObject("checkout");
		assertEquals(9, order("105").getIntValue("state"));
		// The remarks are sent as fault_extra, next to the fault id.
		assertTrue(checkout.getIntValue("fault") == 3 && "更换路由器".equals(checkout.getString("fault_extra")));
		// Finishing clears the current task that starting work had saved.
		assertTrue(!task.getIsHasTask());
	}

	@Test
	public void finishWithoutFaultType() throws Exception {
		RepairingActivity repairing = start(tapOrder("105", 1));
		waitFor(() -> ((TextView) repairing.findViewById(R.id.tv_customer_name)).length() > 0);
		repairing.findViewById(R.id.tv_right).performClick();
		assertEquals(app.getString(R.string.toast_choose_fault_type), toast(repairing));
		// The refused finish leaves the order at state 1, where starting work had put it.
		assertEquals(1, order("105").getIntValue("state"));
	}
}
