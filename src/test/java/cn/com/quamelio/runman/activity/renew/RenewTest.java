/*
 * Covers renewal orders, work type 6, from push to finish. A push broadcast with a JSON payload
 * shows a grab-order dialog. Grabbing assigns the order to the logged-in staff member and opens
 * the call screen, where dialling and booking a time move the order to state 2. Starting work
 * saves the current task in GlobalPreferences, broadcasts renew_start_action and starts the upload
 * service. Finishing needs a photo, or a reason when cancelling; it sets state 9, clears the task
 * and deletes uploaded picture files and their rows.
 */
package cn.com.quamelio.runman.activity.renew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.RenewPicture;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.activity.OrderTestCase;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.sp.GlobalPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RenewTest extends OrderTestCase {

	@Test
	public void pushedOrderMapCallAndBooking() throws Exception {
		login("1001", "123456");
		locate(39.99, 116.48);
		order("403").put("communities", Arrays.asList(13));
		Intent push = new Intent("com.igexin.sdk.action." + app.getPackageName());
		push.putExtra("action", 10001);
		// The payload is sent as UTF-8 bytes; it reuses the order's own booking_time, so the
		// dialog matches the backend record.
		push.putExtra("payload", ("{\"type\":6,\"title\":\"续费工单\",\"content\":\"\",\"data\":{\"order_id\":\"403\",\"dispatch_type\":0,"
				+ "\"booking_time\":\"" + order("403").getString("booking_time") + "\",\"contact\":\"韩先生\",\"address\":\"朝阳区金色家园5号楼3单元302\"}}")
				.getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast, so the dialog exists before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_grab_order).performClick();
		RenewCallPhoneActivity call = start(started(RenewCallPhoneActivity.class));
		// Grabbing assigns the order to the employee who logged in above, 1001.
		assertEquals("1001", order("403").getString("staff"));
		waitForTwoRings(call);
		assertEquals("50M宽带 续费一年", ((TextView) call.findViewById(R.id.tv_customer_business)).getText().toString());
		// The bottom bar stays hidden until a time is booked; the call screen opened after booking
		// shows it.
		assertEquals(View.GONE, call.findViewById(R.id.ll_bottom).getVisibility());

		call.findViewById(R.id.iv_call_phone).performClick();
		assertEquals("tel:13900001403", started(Intent.ACTION_DIAL).getDataString());
		RenewOrderTimeActivity booking = start(started(RenewOrderTimeActivity.class));
		waitFor(() -> ((TextView) booking.findViewById(R.id.tv_customer_name)).length() > 0);
		// book() sets 16:45 and returns the time string that must end up as the order's
		// booking_time.
		String time = book(booking, 16, 45);
		RenewCallPhoneActivity booked = start(started(RenewCallPhoneActivity.class));
		assertEquals(2, order("403").getIntValue("state"));
		assertEquals(time, order("403").getString("booking_time"));
		assertEquals(View.VISIBLE, booked.findViewById(R.id.ll_bottom).getVisibility());
	}

	@Test
	public void checkInPhotoAndFinish() throws Exception {
		DBHelper db = DBHelper.getInstance(app);
		File earlier = File.createTempFile("106_", ".jpg");
		// A renewal picture backed by a real temp file; finishing must delete both the file and
		// its row.
		db.addToRenewPictureTable(new RenewPicture(null, "106", "a", "1", "", "", "1", "", earlier.getPath(), true, true, false));
		// An install picture for the same order; the uploaded grid must not list it.
		db.addToInstallPictureTable(new InstallPicture(null, "106", "b", "1", "", "", "", "/b", false, "1", false, false));
		RenewCallPhoneActivity call = start(tapOrder("106", 2));
		// Earlier services are cleared, so the next started service read below is the one that
		// starting work triggers.
		shadowOf(app).clearStartedServices();
		call.findViewById(R.id.btn_work_right_now).performClick();
		RenewingActivity renewing = start(started(RenewingActivity.class));
		GlobalPreferences task = new GlobalPreferences(app);
		assertTrue(task.getIsHasTask() && task.getCurrentWorkType() == 6 && "106".equals(task.getTaskOrderId()));
		assertTrue(broadcast("renew_start_action"));
		assertEquals(".service.UploadPicService", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
		waitFor(() -> ((TextView) renewing.findViewById(R.id.tv_customer_name)).length() > 0);
		AdapterView<?> uploaded = renewing.findViewById(R.id.gv_uploaded);
		// The uploaded grid holds only the renewal picture, listed by its file path.
		assertTrue(uploaded.getCount() == 1 && earlier.getPath().equals(uploaded.getItemAtPosition(0)));

		File photo = takePhoto(renewing, R.id.gv_before_maintain);
		// The camera's output file is gone after processing. The new row points at a different,
		// non-empty file whose name starts with 106_11_106_1_.
		assertFalse(photo.exists());
		List<RenewPicture> rows = db.getRenewPictureList();
		assertEquals(2, rows.size());
		assertTrue(rows.get(1).getFile_name().startsWith("106_11_106_1_") && new File(rows.get(1).getPicpath()).length() > 0);

		renewing.findViewById(R.id.tv_right).performClick();
		started(HomePageActivity.class);
		assertEquals(9, order("106").getIntValue("state"));
		assertFalse(earlier.exists());
		assertEquals(1, db.getRenewPictureList().size());
		assertTrue(rows.get(1).getIs_finish());
		assertFalse(task.getIsHasTask());
	}

	@Test
	public void finishNeedsAPhotoAndCancelAReason() throws Exception {
		RenewingActivity renewing = start(tapOrder("106", 1));
		waitFor(() -> ((TextView) renewing.findViewById(R.id.tv_customer_name)).length() > 0);
		renewing.findViewById(R.id.tv_right).performClick();
		assertEquals(app.getString(R.string.toast_please_take_photo), toast(renewing));
		// Pressing cancel makes finishing ask for a reason instead of a photo.
		renewing.findViewById(R.id.btn_cancel).performClick();
		renewing.findViewById(R.id.tv_right).performClick();
		assertEquals(app.getString(R.string.toast_renew_cancel_reason), toast(renewing));
		((EditText) renewing.findViewById(R.id.edt_remarks)).setText("客户暂不续费");
		renewing.findViewById(R.id.tv_right).performClick();
		started(HomePageActivity.class);
		assertEquals(9, order("106").getIntValue("state"));
		// The reason reaches the backend as extra in the lose.checkout request, and the order
		// still ends at state 9.
		assertEquals("客户暂不续费", order("106").getJSONObject("lose.checkout").getString("extra"));
	}

	@Test
	public void aPhotoTakenAsTheScreenIsRecreatedIsKept() throws Exception {
		ActivityController<RenewingActivity> renewing = Robolectric.buildActivity(RenewingActivity.class, tapOrder("106", 1)).setup();
		AdapterView<?> grid = renewing.get().findViewById(R.id.gv_before_maintain);
		// The last cell of the before-maintenance grid starts the camera.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		takePhotoAcrossRecreation(renewing);
		assertEquals("106", DBHelper.getInstance(app).getRenewPictureList().get(0).getOrder_id());
	}
}
