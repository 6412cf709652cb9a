/*
 * Drives install order 104 against the stub server through OrderTestCase helpers. The tests cover
 * the map and customer on the call screen, dialing and booking a time, and checking in with its
 * task record, broadcast and upload service. They also cover taking indoor and outdoor photos and
 * checking out with a step count. Finishing without a photo or cancelling without a reason is
 * refused, check-in is refused once the order is already in state 9, and a photo taken across
 * screen recreation is kept.
 */
package cn.com.quamelio.runman.activity.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.activity.OrderTestCase;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.sp.GlobalPreferences;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class InstallTest extends OrderTestCase {

	@Test
	public void mapCallAndBooking() throws Exception {
		// Gives order 104 a communities list on the stub server before the call screen loads it.
		order("104").put("communities", Arrays.asList(13));
		InstallCallPhoneActivity call = start(tapOrder("104", 0));
		MapView map = call.findViewById(R.id.mapView);
		waitForTwoRings(call);
		List<Overlay> overlays = map.getMap().getOverlays();
		// The map's overlays are read by index: index 1 must be the address text and index 2 a
		// marker.
		assertTrue(overlays.get(2) instanceof Marker);
		assertEquals("朝阳区阳光花园3号楼1单元502", ReflectionHelpers.getField((Text) overlays.get(1), "text"));
		// The user's location latitude is read from the map's private mMyLocationData, to within
		// 1e-9.
		assertEquals(39.99, (double) ReflectionHelpers.getField(ReflectionHelpers.getField(map.getMap(), "mMyLocationData"), "latitude"), 1e-9);
		assertEquals("陈先生", ((TextView) call.findViewById(R.id.tv_customer_name)).getText().toString());
		// The bottom bar is hidden before booking; the booked screen shows it.
		assertEquals(View.GONE, call.findViewById(R.id.ll_bottom).getVisibility());

		call.findViewById(R.id.iv_call_phone).performClick();
		assertEquals("tel:13900001104", started(Intent.ACTION_DIAL).getDataString());
		InstallOrderTimeActivity booking = start(started(InstallOrderTimeActivity.class));
		waitFor(() -> ((TextView) booking.findViewById(R.id.tv_customer_name)).length() > 0);
		// book returns the time it picked, which must be the time the server stored for the order.
		String time = book(booking, 14, 30);
		InstallCallPhoneActivity booked = start(started(InstallCallPhoneActivity.class));
		// After booking, the server moves the order to state 2.
		assertEquals(2, order("104").getIntValue("state"));
		assertEquals(time, order("104").getString("booking_time"));
		assertEquals(View.VISIBLE, booked.findViewById(R.id.ll_bottom).getVisibility());
	}

	@Test
	public void checkInPhotosAndFinish() throws Exception {
		InstallCallPhoneActivity call = start(tapOrder("104", 2));
		// Clearing started services first makes the next started service the one started by
		// check-in.
		shadowOf(app).clearStartedServices();
		call.findViewById(R.id.btn_work_right_now).performClick();
		InstallingActivity installing = start(started(InstallingActivity.class));
		assertEquals("39.99", order("104").getJSONObject("checkin").getString("lat"));
		GlobalPreferences task = new GlobalPreferences(app);
		// Check-in records a current task of work type 4 for order 104.
		assertTrue(task.getIsHasTask() && task.getCurrentWorkType() == 4 && "104".equals(task.getTaskOrderId()));
		assertTrue(broadcast("install_start_action"));
		assertEquals(".service.UploadPicService", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
		waitFor(() -> ((TextView) installing.findViewById(R.id.tv_customer_name)).length() > 0);

		File indoor = takePhoto(installing, R.id.gv_before_maintain);
		File outdoor = takePhoto(installing, R.id.gv_after_maintain);
		// The two captured files are gone after each photo is handled, yet each row's picpath
		// still points at a non-empty file.
		assertFalse(indoor.exists() || outdoor.exists());
		List<InstallPicture> rows = DBHelper.getInstance(app).getInstallPictureList();
		assertEquals(2, rows.size());
		for (int i = 0; i < 2; i++) {
			assertEquals("104", rows.get(i).getOrder_id());
			// Row i's file name starts with the fixed prefix "104_11_104_" plus its index from 1,
			// so the first row uses _1_ and the second _2_.
			assertTrue(rows.get(i).getFile_name().startsWith("104_11_104_" + (i + 1) + "_"));
			assertTrue(new File(rows.get(i).getPicpath()).length() > 0);
		}
		assertEquals(2, ((AdapterView<?>) installing.findViewById(R.id.gv_after_maintain)).getCount());

		UserPreferences user = new UserPreferences(app);
		// Start step 100 and current step 400 make the 300 steps checked in the checkout, with the
		// distance StepDetector gives for 300 steps.
		user.setInstallStartStep(100);
		StepDetector.CURRENT_STEP = 400;
		installing.findViewById(R.id.tv_right).performClick();
		started(HomePageActivity.class);
		assertEquals(9, order("104").getIntValue("state"));
		assertEquals(300, order("104").getJSONObject("checkout").getIntValue("step"));
		assertEquals(StepDetector.getDistance(300), order("104").getJSONObject("checkout").getFloatValue("distance"), 1e-3);
		assertTrue(rows.get(0).getIs_finish() && rows.get(1).getIs_finish());
		// Checking out clears the task flag and resets the start step to 0.
		assertFalse(task.getIsHasTask() || user.getInstallStartStep() != 0);
	}

	@Test
	public void finishNeedsAPhotoAndCancelAReason() throws Exception {
		InstallingActivity installing = start(tapOrder("104", 1));
		waitFor(() -> ((TextView) installing.findViewById(R.id.tv_customer_name)).length() > 0);
		installing.findViewById(R.id.tv_right).performClick();
		// Finishing without any photo for the order only toasts.
		assertEquals(app.getString(R.string.toast_please_take_photo), toast(installing));

		DBHelper db = DBHelper.getInstance(app);
		File sent = File.createTempFile("104_", ".jpg");
		// One row belongs to order 104 and points at a real temp file; the other belongs to order
		// 109, so the cancel must leave it alone.
		db.addToInstallPictureTable(new InstallPicture(null, "104", "a", "1", "", "", "", sent.getPath(), true, "1", true, false));
		InstallPicture other = new InstallPicture(null, "109", "b", "1", "", "", "", "/b", true, "1", true, false);
		db.addToInstallPictureTable(other);
		// Switching to cancel and finishing with no remark toasts for a reason instead of sending.
		installing.findViewById(R.id.btn_cancel).performClick();
		installing.findViewById(R.id.tv_right).performClick();
		assertEquals(app.getString(R.string.toast_install_cancel_reason), toast(installing));
		((EditText) installing.findViewById(R.id.edt_remarks)).setText("客户不在家");
		installing.findViewById(R.id.tv_right).performClick();
		started(HomePageActivity.class);
		assertEquals(9, order("104").getIntValue("state"));
		// The remark is sent as the extra of the lose.checkout request, and the order still ends
		// in state 9.
		assertEquals("客户不在家", order("104").getJSONObject("lose.checkout").getString("extra"));
		assertFalse(sent.exists());
		// Only order 104's row and file are dropped; order 109's row stays.
		assertEquals(1, db.getInstallPictureList().size());
		assertFalse(other.getIs_finish());
	}

	@Test
	public void checkInRefusedOutOfOrder() throws Exception {
		InstallCallPhoneActivity call = start(tapOrder("104", 2));
		// The server order is moved to state 9 after the call screen has loaded, so the check-in
		// is refused with the order-state error toast.
		order("104").put("state", 9);
		call.findViewById(R.id.btn_work_right_now).performClick();
		waitFor(() -> app.getString(R.string.error_code_order_state).equals(toast(call)));
		assertFalse(new GlobalPreferences(app).getIsHasTask());
		// A refused check-in records no task and starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aPhotoTakenAsTheScreenIsRecreatedIsKept() throws Exception {
		ActivityController<InstallingActivity> installing = Robolectric.buildActivity(InstallingActivity.class, tapOrder("104", 1)).setup();
		AdapterView<?> grid = installing.get().findViewById(R.id.gv_before_maintain);
		// Taps the grid's last cell before the photo is taken across recreation.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		takePhotoAcrossRecreation(installing);
		assertEquals("104", DBHelper.getInstance(app).getInstallPictureList().get(0).getOrder_id());
	}
}
