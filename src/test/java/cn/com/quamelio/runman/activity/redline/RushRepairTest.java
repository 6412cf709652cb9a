/*
 * Covers the rush-repair flow for order 108. Before check-in, the prepare screen needs a
 * construction team picked from a list the backend sends and the app also saves to its database.
 * Check-in stores the team id, sets state 1 and broadcasts rushrepair_start_action. The repairing
 * screen needs a fault type, picked on the fault-type screen, and a photo before check-out.
 * Check-out sets state 9, sends the fault id and marks the repair rows finished. Robolectric does
 * not run started screens, so each child screen is built here and its result is delivered back by
 * hand with receiveResult.
 */
package cn.com.quamelio.runman.activity.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.FieldTestCase;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class RushRepairTest extends FieldTestCase {

	/** Picks the fault at this row on the fault-type screen the repair screen opens. */
	private static void chooseFault(RushRepairingActivity repairing, int row) {
		repairing.findViewById(R.id.rl_choose_fault_type).performClick();
		Intent fault = shadowOf(repairing).getNextStartedActivity();
		RushRepairFaultTypeActivity faults = Robolectric.buildActivity(RushRepairFaultTypeActivity.class, fault).setup().get();
		((ListView) faults.findViewById(R.id.lv_fault_type)).performItemClick(null, row, row);
		shadowOf(repairing).receiveResult(fault, shadowOf(faults).getResultCode(), shadowOf(faults).getResultIntent());
	}

	@Test
	public void teamCheckInPhotoFaultAndCheckOut() throws Exception {
		PrepareRushRepairActivity prepare = Robolectric.buildActivity(PrepareRushRepairActivity.class, tapOrder("108", 0)).setup().get();
		waitForTwoRings(prepare);
		prepare.findViewById(R.id.rl_choose_construction).performClick();
		Intent choose = shadowOf(prepare).getNextStartedActivity();
		ConstructionListActivity teams = Robolectric.buildActivity(ConstructionListActivity.class, choose).setup().get();
		ListView list = ((PullDownView) teams.findViewById(R.id.pullDownView)).getListView();
		// The list fills asynchronously; three teams arrive and the same three are saved to the
		// construction table.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(3, DBHelper.getInstance(app).getConstructionList().size());
		// getView(1, ...) builds the second row, which is team id 2 named 朝阳第二施工队. Clicking it
		// selects that team, and tv_right confirms it as the screen's result.
		list.getAdapter().getView(1, null, list).performClick();
		teams.findViewById(R.id.tv_right).performClick();
		shadowOf(prepare).receiveResult(choose, shadowOf(teams).getResultCode(), shadowOf(teams).getResultIntent());
		prepare.findViewById(R.id.btn_start_work).performClick();
		waitFor(prepare::isFinishing);
		assertEquals("2", order("108").getString("construction_id"));
		assertEquals(1, order("108").getIntValue("state"));
		assertEquals("rushrepair_start_action", lastBroadcast());

		RushRepairingActivity repairing = Robolectric.buildActivity(RushRepairingActivity.class,
				shadowOf(prepare).getNextStartedActivity()).setup().get();
		TextView team = repairing.findViewById(R.id.tv_construction);
		waitFor(() -> team.getText().toString().equals("朝阳第二施工队"));
		// Row 2 of the fault list goes out as fault_id 3 at check-out, so here the sent id is one
		// more than the row index.
		chooseFault(repairing, 2);
		GridView grid = repairing.findViewById(R.id.girdView);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		takePhoto(repairing);
		// The stored photo row carries community 13.
		assertEquals("13", DBHelper.getInstance(app).getRushRepairList().get(0).getCommunity_id());

		repairing.findViewById(R.id.tv_right).performClick();
		waitFor(repairing::isFinishing);
		assertEquals(9, order("108").getIntValue("state"));
		assertEquals(3, order("108").getJSONObject("checkout").getIntValue("fault_id"));
		assertTrue(DBHelper.getInstance(app).getRushRepairList().get(0).getIs_finish());
	}

	@Test
	public void checkInWithoutATeamIsRefused() throws Exception {
		ActivityController<PrepareRushRepairActivity> screen = Robolectric.buildActivity(PrepareRushRepairActivity.class, tapOrder("108", 0)).setup();
		PrepareRushRepairActivity prepare = screen.get();
		// No team has been chosen, so check-in is refused with a toast and the screen stays open.
		prepare.findViewById(R.id.btn_start_work).performClick();
		assertEquals(app.getString(R.string.toast_choose_construction), toast(prepare));
		assertFalse(prepare.isFinishing());
		// After the controller destroys the screen, the app's location listener must no longer
		// hold an mLocalListener; the field is read by reflection.
		screen.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(DrApplication.getInstance().getLocListener(), "mLocalListener"));
	}

	@Test
	public void checkOutNeedsAFaultTypeThenAPhoto() throws Exception {
		RushRepairingActivity repairing = Robolectric.buildActivity(RushRepairingActivity.class, tapOrder("108", 1)).setup().get();
		repairing.findViewById(R.id.tv_right).performClick();
		assertEquals(app.getString(R.string.toast_choose_fault_type), toast(repairing));
		// Choosing a fault clears the first refusal, so the second press fails only for the
		// missing photo.
		chooseFault(repairing, 0);
		repairing.findViewById(R.id.tv_right).performClick();
		assertEquals(app.getString(R.string.toast_please_take_photo), toast(repairing));
		assertFalse(repairing.isFinishing());
	}

	@Test
	public void aPhotoTakenAsTheScreenIsRecreatedIsKept() throws Exception {
		ActivityController<RushRepairingActivity> repairing = Robolectric.buildActivity(RushRepairingActivity.class, tapOrder("108", 1)).setup();
		GridView grid = repairing.get().findViewById(R.id.girdView);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		takePhotoAcrossRecreation(repairing);
		// The row keeps order 108 even though the screen was recreated while the photo was being
		// taken.
		assertEquals("108", DBHelper.getInstance(app).getRushRepairList().get(0).getOrder_id());
	}
}
