/*
 * Drives maintenance order 103 through FieldTestCase helpers. Check-in sends the located
 * coordinates and opens the working screen. That screen lists four rows, and the third opens the
 * photo screen for box GJ-0102. There, before and after photos are saved with categories 1 and 2,
 * and completing the box marks it reformed. After that the row shows its status and no longer
 * opens, and check-out sends the step difference. Completing needs a photo of that same box, and a
 * photo taken across recreation keeps its box number.
 */
package cn.com.quamelio.runman.activity.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.quamelio.runman.MaintainPicture;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.FieldTestCase;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlanMaintainTest extends FieldTestCase {

	@Test
	public void checkInWithTheCurrentLocation() throws Exception {
		Intent intent = tapOrder("103", 0);
		// The location is set before the screen is built, and the check-in must carry these values
		// as the exact strings "39.9871" and "116.4833".
		locate(39.9871, 116.4833);
		PlanMaintainPrepareActivity prepare = Robolectric.buildActivity(PlanMaintainPrepareActivity.class, intent).setup().get();
		// One polygon on the map shows the screen has loaded the order before the status button is
		// tapped.
		waitFor(() -> polygons(prepare).size() == 1);
		prepare.findViewById(R.id.btn_status).performClick();
		waitFor(prepare::isFinishing);
		JSONObject checkin = order("103").getJSONObject("checkin");
		assertEquals("39.9871", checkin.getString("lat"));
		assertEquals("116.4833", checkin.getString("lng"));
		// Check-in moves the order to state 1 and sends the maintain_start_action broadcast.
		assertEquals(1, order("103").getIntValue("state"));
		assertEquals("maintain_start_action", lastBroadcast());
		assertEquals(PlanMaintainWorkingActivity.class.getName(),
				shadowOf(prepare).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photosCompleteABoxThenCheckOut() throws Exception {
		PlanMaintainWorkingActivity working = Robolectric.buildActivity(PlanMaintainWorkingActivity.class, tapOrder("103", 1)).setup().get();
		ListView boxes = working.findViewById(R.id.lv_maintain_unit);
		waitFor(() -> boxes.getAdapter().getCount() == 4);
		// List position 2 opens box GJ-0102, which is index 1 of the order's boxes array on the
		// server.
		boxes.performItemClick(null, 2, 2);
		Intent box = shadowOf(working).getNextStartedActivity();
		MaintainTakePhotoActivity photos = Robolectric.buildActivity(MaintainTakePhotoActivity.class, box).setup().get();
		for (int grid : new int[] {R.id.gv_before_maintain, R.id.gv_after_maintain}) {
			GridView gv = photos.findViewById(grid);
			// The grids are tapped in order, so the first saved row is a before photo (category 1)
			// and the second an after photo (category 2).
			gv.performItemClick(null, gv.getAdapter().getCount() - 1, 0);
			takePhoto(photos);
		}
		List<MaintainPicture> rows = DBHelper.getInstance(app).getMaintainPictureList();
		assertEquals("GJ-0102", rows.get(0).getBox_no());
		assertEquals("1", rows.get(0).getCategory());
		assertEquals("2", rows.get(1).getCategory());
		photos.findViewById(R.id.btn_maintain_compelete).performClick();
		waitFor(photos::isFinishing);
		assertEquals(1, order("103").getJSONArray("boxes").getJSONObject(1).getIntValue("is_reform"));
		assertEquals(true, DBHelper.getInstance(app).getMaintainPictureList().get(0).getIs_finish());
		// Robolectric does not deliver results between activities, so the photo screen's result is
		// handed to the working screen by hand.
		shadowOf(working).receiveResult(box, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		View row = boxes.getAdapter().getView(2, null, boxes);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_status).getVisibility());
		boxes.performItemClick(null, 2, 2);
		// A completed box starts nothing when tapped again.
		assertNull(shadowOf(working).getNextStartedActivity());

		// Start step 1200 and current step 1500 make the 300 steps checked at check-out, with
		// distance to within 0.01.
		new UserPreferences(app).setMaintainStartStep(1200);
		StepDetector.CURRENT_STEP = 1500;
		working.findViewById(R.id.tv_right).performClick();
		waitFor(working::isFinishing);
		assertEquals(9, order("103").getIntValue("state"));
		assertEquals(300, order("103").getJSONObject("checkout").getIntValue("step"));
		assertEquals(StepDetector.getDistance(300), order("103").getJSONObject("checkout").getFloatValue("distance"), 0.01);
	}

	@Test
	public void completingABoxNeedsAPhotoOfThatBox() throws Exception {
		// Stores a picture row for box GJ-0101, a different box of the same order, so it must not
		// count as a photo of GJ-0102.
		DBHelper.getInstance(app).addToMaintainPictureTable(new MaintainPicture(null, "103", "103_3_1001_1_1", "GJ-0101", "11", "1", "0", "0", "", "/p", false, "0", false, false));
		PlanMaintainWorkingActivity working = Robolectric.buildActivity(PlanMaintainWorkingActivity.class, tapOrder("103", 1)).setup().get();
		ListView boxes = working.findViewById(R.id.lv_maintain_unit);
		waitFor(() -> boxes.getAdapter().getCount() == 4);
		boxes.performItemClick(null, 2, 2);
		MaintainTakePhotoActivity photos = Robolectric.buildActivity(MaintainTakePhotoActivity.class,
				shadowOf(working).getNextStartedActivity()).setup().get();
		// The uploaded area stays hidden, since no photo of this box exists.
		assertEquals(View.GONE, photos.findViewById(R.id.ll_uploaded).getVisibility());
		photos.findViewById(R.id.btn_maintain_compelete).performClick();
		assertEquals(app.getString(R.string.toast_please_take_photo), toast(photos));
		// Completion is refused with a toast and the photo screen stays open.
		assertFalse(photos.isFinishing());
	}

	@Test
	public void aPhotoTakenAsTheScreenIsRecreatedIsKept() throws Exception {
		PlanMaintainWorkingActivity working = Robolectric.buildActivity(PlanMaintainWorkingActivity.class, tapOrder("103", 1)).setup().get();
		ListView boxes = working.findViewById(R.id.lv_maintain_unit);
		waitFor(() -> boxes.getAdapter().getCount() == 4);
		boxes.performItemClick(null, 2, 2);
		ActivityController<MaintainTakePhotoActivity> photos = Robolectric.buildActivity(MaintainTakePhotoActivity.class,
				shadowOf(working).getNextStartedActivity()).setup();
		GridView grid = photos.get().findViewById(R.id.gv_before_maintain);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		takePhotoAcrossRecreation(photos);
		// The photo taken across recreation is saved under the box the screen was opened for.
		assertEquals("GJ-0102", DBHelper.getInstance(app).getMaintainPictureList().get(0).getBox_no());
	}
}
