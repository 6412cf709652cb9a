/*
 * Follows campaign order 101 from check-in to check-out. The prepare screen loads the order's two
 * area polygons. Checking in sets state 1 and broadcasts proganda_start_action, then starts the
 * working screen. There a notice-board photo is stored as a WorkPicture row, and checking out sets
 * state 9 and marks the rows finished. Other tests check that check-out deletes an already
 * uploaded file, keeps one work row and leaves install pictures unfinished, and that the camera is
 * not started while the order's details are missing.
 */
package cn.com.quamelio.runman.activity.proganda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.WorkPicture;
import cn.com.quamelio.runman.activity.FieldTestCase;
import cn.com.quamelio.runman.utils.DBHelper;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CampaignTest extends FieldTestCase {

	@Test
	public void checkInPhotoAndCheckOut() throws Exception {
		Intent intent = tapOrder("101", 0);
		PrepareWorkActivity prepare = Robolectric.buildActivity(PrepareWorkActivity.class, intent).setup().get();
		waitFor(() -> polygons(prepare).size() == 2);
		List<List<LatLng>> polygons = polygons(prepare);
		// The vertices are compared with a delta of 0, so the coordinates must reach the map
		// exactly as the backend holds them.
		assertEquals(39.9905, polygons.get(0).get(0).latitude, 0);
		assertEquals(116.4875, polygons.get(1).get(0).longitude, 0);
		prepare.findViewById(R.id.btn_status).performClick();
		waitFor(prepare::isFinishing);
		assertEquals(1, order("101").getIntValue("state"));
		assertEquals("proganda_start_action", lastBroadcast());

		ProgandaWorkingActivity working = Robolectric.buildActivity(ProgandaWorkingActivity.class,
				shadowOf(prepare).getNextStartedActivity()).setup().get();
		waitFor(() -> ((TextView) working.findViewById(R.id.tv_address)).length() > 0);
		GridView grid = working.findViewById(R.id.girdView);
		// Tapping the last grid cell opens a popup. Its notice-board button chooses the photo
		// category before the camera is used.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_notice_board).performClick();
		takePhoto(working);
		List<WorkPicture> rows = DBHelper.getInstance(app).getWorkPictureList();
		// The notice-board choice is stored as category "2", and the row carries community group
		// 21.
		assertEquals("2", rows.get(0).getCategory());
		assertEquals("21", rows.get(0).getCommunity_group_id());

		working.findViewById(R.id.tv_right).performClick();
		waitFor(working::isFinishing);
		assertEquals(9, order("101").getIntValue("state"));
		assertTrue(DBHelper.getInstance(app).getWorkPictureList().get(0).getIs_finish());
	}

	@Test
	public void checkOutFinishesThisOrdersCampaignPhotosOnly() throws Exception {
		// A real temp file whose name starts with 101_21_1_1_, so check-out can be seen to delete
		// it.
		File uploaded = File.createTempFile("101_21_1_1_", ".jpg");
		DBHelper db = DBHelper.getInstance(app);
		db.addToWorkPictureTable(new WorkPicture(null, "101", "21", uploaded.getName(), "1", "0", "0", "", uploaded.getPath(), true, "0", true, false));
		// A second work row for the same order, with a different category and a path to no real
		// file.
		db.addToWorkPictureTable(new WorkPicture(null, "101", "21", "101_21_1_3_1", "3", "0", "0", "", "/p", false, "0", false, false));
		// An install picture for the same order; check-out must leave it unfinished.
		db.addToInstallPictureTable(new InstallPicture(null, "101", "101_4_1", "1", "0", "0", "", "/i", true, "0", true, false));
		ProgandaWorkingActivity working = Robolectric.buildActivity(ProgandaWorkingActivity.class, tapOrder("101", 1)).setup().get();
		// The uploaded-photos section shows only once the stored rows are loaded, so check-out is
		// pressed after this wait.
		waitFor(() -> working.findViewById(R.id.ll_uploaded).getVisibility() == View.VISIBLE);
		working.findViewById(R.id.tv_right).performClick();
		waitFor(working::isFinishing);

		// Two work rows went in and one is left, marked finished.
		List<WorkPicture> rows = db.getWorkPictureList();
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).getIs_finish());
		assertFalse(uploaded.exists());
		assertFalse(db.getInstallPictureList().get(0).getIs_finish());
	}

	@Test
	public void theCameraWaitsForTheOrdersDetails() throws Exception {
		Intent intent = tapOrder("101", 1);
		// The order is removed from the backend after the intent is built but before the screen
		// opens, so the detail request fails with the no-order error.
		backend.data().getJSONArray("orders").remove(order("101"));
		ProgandaWorkingActivity working = Robolectric.buildActivity(ProgandaWorkingActivity.class, intent).setup().get();
		waitFor(() -> app.getString(R.string.error_code_no_order).equals(toast(working)));
		GridView grid = working.findViewById(R.id.girdView);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_notice_board).performClick();
		// No activity was started, so without the order's details the camera is not launched.
		assertNull(shadowOf(working).getNextStartedActivity());
	}
}
