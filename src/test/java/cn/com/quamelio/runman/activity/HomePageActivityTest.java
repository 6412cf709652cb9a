/*
 * Tests the home screen of a logged-in engineer: the day list and calendar marks, tapping another
 * day, pull-to-refresh back to today, and the empty-day tip. It also checks which screen each
 * order type and state opens, the double-back exit, and reporting the push client id. Every test
 * goes through open(), which logs in as 1001 and waits for the screen's first requests to be
 * answered. The orders come from backend.data(), which tests edit before opening or mid-test to
 * shape what the list shows.
 */
package cn.com.quamelio.runman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.account.PersonalInfoActivity;
import cn.com.quamelio.runman.activity.install.InstallCallPhoneActivity;
import cn.com.quamelio.runman.activity.install.InstallingActivity;
import cn.com.quamelio.runman.activity.maintain.PlanMaintainPrepareActivity;
import cn.com.quamelio.runman.activity.maintain.PlanMaintainWorkingActivity;
import cn.com.quamelio.runman.activity.meeting.MeetingActivity;
import cn.com.quamelio.runman.activity.proganda.PrepareWorkActivity;
import cn.com.quamelio.runman.activity.proganda.ProgandaWorkingActivity;
import cn.com.quamelio.runman.activity.redline.PrepareRushRepairActivity;
import cn.com.quamelio.runman.activity.redline.RushRepairingActivity;
import cn.com.quamelio.runman.activity.reformroom.ReformRoomActivity;
import cn.com.quamelio.runman.activity.reformroom.ReformingActivity;
import cn.com.quamelio.runman.activity.renew.RenewCallPhoneActivity;
import cn.com.quamelio.runman.activity.renew.RenewingActivity;
import cn.com.quamelio.runman.activity.repair.RepairCallPhoneActivity;
import cn.com.quamelio.runman.activity.repair.RepairingActivity;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.utils.sp.UserPreferences;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomePageActivityTest extends AppTestCase {

	private HomePageActivity open() throws Exception {
		// Logging in first stores the token the home screen's requests need.
		login("1001", "123456");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		waitForAnswers(); // the calendar is asked for twice (onCreate, onResume), each time followed by today's list
		return home;
	}

	private static ListView list(HomePageActivity home) {
		return ((PullDownView) home.findViewById(R.id.pulldownview)).getListView();
	}

	/** The work names on the list's rows, as they are drawn. */
	private static List<String> rows(HomePageActivity home) {
		// Each row is built with getView and no recycled view. The names therefore come from the
		// adapter's binding even for rows the ListView has not laid out.
		ListView list = list(home);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content)).getText().toString());
		}
		return names;
	}

	/**
	 * ys gives the y of each of the four events (down, move, move, up) at x 10, with event time i
	 * ms, so exactly four values are needed. For example, 10, 100, 400, 400 drags 390 px down.
	 */
	private static void pull(View view, float... ys) {
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, ys[i], 0));
		}
	}

	@Test
	public void homeShowsTheMarkedWeekAndTheOrdersOfTheDayTapped() throws Exception {
		final HomePageActivity home = open();
		final List<String> today = Arrays.asList("阳光片区宽带宣传", "新装100M宽带", "光缆抢修", "月度安全例会", "宽带无法上网");
		waitFor(() -> rows(home).equals(today));
		View calendar = home.findViewById(R.id.calendar);
		// Calendar cells are tagged with their LocalDate. Tomorrow may fall outside the week
		// shown, so yesterday is used then.
		LocalDate day = LocalDate.now().plusDays(1);
		if (calendar.findViewWithTag(day) == null) {
			day = LocalDate.now().minusDays(1);
		}
		TextView cell = (TextView) calendar.findViewWithTag(day);
		// Index 3 is the bottom drawable, the mark drawn under a day that has orders.
		assertNotNull(cell.getCompoundDrawables()[3]);
		cell.performClick();
		final List<String> other = day.isAfter(LocalDate.now()) ? Arrays.asList("阳光花园光交箱维护", "宽带续费")
				: Arrays.asList("新装50M宽带");
		waitFor(() -> rows(home).equals(other));
		// order 110 ("网速慢"), moved to today, shows once the list is pulled down, which goes back to today
		JSONObject moved = backend.data().getJSONArray("orders").getJSONObject(9);
		assertEquals("110", moved.getString("id"));
		moved.put("date", java.time.LocalDate.now().toString());
		pull(home.findViewById(R.id.pulldownview), 10, 100, 400, 400);
		// Six rows means today's five orders plus the moved one.
		waitFor(() -> rows(home).size() == 6 && rows(home).containsAll(today) && rows(home).contains("网速慢"));
		home.findViewById(R.id.iv_right).performClick();
		assertEquals(PersonalInfoActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void anEmptyDayShowsItsTip() throws Exception {
		backend.data().put("orders", new JSONArray());
		final HomePageActivity home = open();
		final View tip = home.findViewById(R.id.tv_no_task_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无任务", ((TextView) tip).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.pulldownview).getVisibility());
	}

	@Test
	public void tappingAnOrderOpensTheScreenForItsTypeAndState() throws Exception {
		// Each row is {type, state, expected screen}; null means the tap must start nothing. The
		// second null is the unknown state 9 on type 4. Row 4 is made a finished meeting by its
		// end time.
		Object[][] table = {
				{1, 0, PrepareWorkActivity.class}, {1, 1, ProgandaWorkingActivity.class},
				{2, 0, MeetingActivity.class}, {2, 1, MeetingActivity.class}, {2, 0, null}, // a meeting that is over
				{3, 0, PlanMaintainPrepareActivity.class}, {3, 1, PlanMaintainWorkingActivity.class},
				{4, 0, InstallCallPhoneActivity.class}, {4, 1, InstallingActivity.class}, {4, 2, InstallCallPhoneActivity.class},
				{4, 9, null},
				{5, 0, RepairCallPhoneActivity.class}, {5, 1, RepairingActivity.class}, {5, 2, RepairCallPhoneActivity.class},
				{6, 0, RenewCallPhoneActivity.class}, {6, 1, RenewingActivity.class}, {6, 2, RenewCallPhoneActivity.class},
				{7, 0, ReformRoomActivity.class}, {7, 1, ReformingActivity.class},
				{8, 0, PrepareRushRepairActivity.class}, {8, 1, RushRepairingActivity.class}};
		JSONArray orders = new JSONArray();
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < table.length; i++) {
			JSONObject order = new JSONObject();
			order.put("id", String.valueOf(500 + i));
			order.put("type", table[i][0]);
			order.put("state", table[i][1]);
			order.put("staff", "1001");
			order.put("date", java.time.LocalDate.now().toString());
			// Begin times rise with i, so the loop below matches list rows to table rows by index.
			order.put("begin_time", String.valueOf(now - 7200 + i));
			// Only row 4 ends a minute ago; every other order ends an hour from now.
			order.put("end_time", String.valueOf(i == 4 ? now - 60 : now + 3600));
			order.put("attendance", 0);
			order.put("work_name", "工单" + i);
			orders.add(order);
		}
		backend.data().put("orders", orders);
		final HomePageActivity home = open();
		final ListView list = list(home);
		waitFor(() -> list.getAdapter().getCount() == table.length);
		for (int i = 0; i < table.length; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			Intent intent = started(home);
			if (table[i][2] == null) {
				assertNull("row " + i, intent);
				continue;
			}
			assertEquals("row " + i, ((Class<?>) table[i][2]).getName(), intent.getComponent().getClassName());
			// Types 2 and 3 pass the whole order bean under "order"; the others pass only
			// "order_id".
			String id = (int) table[i][0] == 2 || (int) table[i][0] == 3
					? ((WorkListByDateResponseBean) intent.getSerializableExtra("order")).getId()
					: intent.getStringExtra("order_id");
			assertEquals("row " + i, String.valueOf(500 + i), id);
			// repair_status_tag is expected true only for state 2 on types 4 and up, which the
			// table gives for types 4, 5 and 6.
			assertEquals("row " + i, table[i][1].equals(2) && (int) table[i][0] >= 4, intent.getBooleanExtra("repair_status_tag", false));
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		HomePageActivity home = open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		SecurityManager before = System.getSecurityManager();
		// The replacement makes System.exit throw instead of ending the test JVM. The empty
		// checkPermission lets everything else through, including restoring the old manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// The first press only shows the toast and keeps the screen open.
			assertEquals("再按一次退出程序", toast(home));
			assertFalse(home.isFinishing());
			try {
				home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
				fail("the app did not leave");
			} catch (SecurityException e) {
				// The exit status must be 0. The screen is expected to be finishing by the time
				// exit is called.
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(home.isFinishing());
	}

	@Test
	public void theClientIdThePushServiceGivesIsReported() throws Exception {
		final UserPreferences user = new UserPreferences(app);
		// The push SDK is initialised directly, and the test waits until it has saved a client id
		// to the user preferences.
		PushManager.getInstance().initialize(app);
		waitFor(() -> !user.getClientId().isEmpty());
		open();
		final JSONObject staff = backend.data().getJSONArray("staff").getJSONObject(0);
		// Opening home must upload that id to the first staff record and then set the uploaded
		// flag.
		waitFor(() -> user.getClientId().equals(staff.getString("gt_client_id")));
		waitFor(() -> user.isUploadedCid());
	}
}
