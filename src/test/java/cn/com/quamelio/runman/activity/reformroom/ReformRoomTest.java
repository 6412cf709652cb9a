/*
 * Covers the reform-room flow for order 107. The prepare screen shows the order's single area
 * polygon and checks in, which sets state 1 and broadcasts reform_room_start_action. Destroying
 * that screen must drop the app's location listener. The working screen then needs a photo, stored
 * as a ReformRoom row with the order id and community 12. Check-out then sets state 9 and marks
 * the row finished.
 */
package cn.com.quamelio.runman.activity.reformroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.ReformRoom;
import cn.com.quamelio.runman.activity.FieldTestCase;
import cn.com.quamelio.runman.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ReformRoomTest extends FieldTestCase {

	@Test
	public void checkInPhotoAndCheckOut() throws Exception {
		ActivityController<ReformRoomActivity> screen = Robolectric.buildActivity(ReformRoomActivity.class, tapOrder("107", 0)).setup();
		ReformRoomActivity prepare = screen.get();
		// Waits for the polygon so that check-in runs after the map data has loaded.
		waitFor(() -> polygons(prepare).size() == 1);
		prepare.findViewById(R.id.btn_start_work).performClick();
		waitFor(prepare::isFinishing);
		// The finished screen is taken through pause, stop and destroy, so the listener check that
		// follows sees it fully torn down.
		screen.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(DrApplication.getInstance().getLocListener(), "mLocalListener"));
		assertEquals(1, order("107").getIntValue("state"));
		assertEquals("reform_room_start_action", lastBroadcast());

		ReformingActivity reforming = Robolectric.buildActivity(ReformingActivity.class,
				shadowOf(prepare).getNextStartedActivity()).setup().get();
		// tv_repair_type fills when the order details arrive; the photo is taken only after that.
		waitFor(() -> ((TextView) reforming.findViewById(R.id.tv_repair_type)).length() > 0);
		GridView grid = reforming.findViewById(R.id.girdView);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		takePhoto(reforming);
		ReformRoom row = DBHelper.getInstance(app).getReformRoomList().get(0);
		assertEquals("107", row.getOrder_id());
		assertEquals("12", row.getCommunity_id());

		reforming.findViewById(R.id.tv_right).performClick();
		waitFor(reforming::isFinishing);
		assertEquals(9, order("107").getIntValue("state"));
		assertTrue(DBHelper.getInstance(app).getReformRoomList().get(0).getIs_finish());
	}

	@Test
	public void checkOutNeedsAPhoto() throws Exception {
		ReformingActivity reforming = Robolectric.buildActivity(ReformingActivity.class, tapOrder("107", 1)).setup().get();
		waitFor(() -> ((TextView) reforming.findViewById(R.id.tv_repair_type)).length() > 0);
		// Check-out with no photo is refused by a toast and the screen stays open.
		reforming.findViewById(R.id.tv_right).performClick();
		assertEquals(app.getString(R.string.toast_please_take_photo), toast(reforming));
		assertFalse(reforming.isFinishing());
	}

	@Test
	public void aPhotoTakenAsTheScreenIsRecreatedIsKept() throws Exception {
		ActivityController<ReformingActivity> reforming = Robolectric.buildActivity(ReformingActivity.class, tapOrder("107", 1)).setup();
		GridView grid = reforming.get().findViewById(R.id.girdView);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		takePhotoAcrossRecreation(reforming);
		// The row keeps order 107 even though the screen was recreated while the photo was being
		// taken.
		assertEquals("107", DBHelper.getInstance(app).getReformRoomList().get(0).getOrder_id());
	}
}
