package cn.com.quamelio.runman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.account.SettingActivity;
import cn.com.quamelio.runman.activity.install.InstallOrderTimeActivity;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.widget.calendar.CollapseCalendarView;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;
import cn.com.quamelio.runman.widget.sweetalert.SweetAlertDialog;
import cn.com.quamelio.runman.widget.wheel.WheelView;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The shared widgets in the app's own screens. */
public class ScreenWidgetsTest extends AppTestCase {

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger put down at (x, y), moved by (dx, dy) in steps and lifted. */
	private static void drag(View v, float x, float y, float dx, float dy) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The home page of an engineer who has logged in, once its calendar and today's list have loaded. */
	private HomePageActivity home() throws Exception {
		login("1001", "123456");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		waitForAnswers();
		return home;
	}

	private static List<String> tasks(Activity home) {
		ListAdapter adapter = ((PullDownView) home.findViewById(R.id.pulldownview)).getListView().getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((WorkListByDateResponseBean) adapter.getItem(i)).getId());
		}
		return ids;
	}

	/** The ids of the engineer's orders on the day, as the stand-in holds them. */
	private List<String> ordersOn(LocalDate day) {
		List<String> ids = new ArrayList<String>();
		for (Object o : backend.data().getJSONArray("orders")) {
			JSONObject order = (JSONObject) o;
			if ("1001".equals(order.getString("staff")) && day.toString("yyyy-MM-dd").equals(order.getString("date"))) {
				ids.add(order.getString("id"));
			}
		}
		return ids;
	}

	@Test
	public void leftEdgeDragFinishesAScreenUnlessSwipeBackIsOff() throws Exception {
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View window = setting.getWindow().getDecorView();
		drag(window, 5, 300, 60, 0); // released short of the threshold: the screen springs back
		assertFalse(setting.isFinishing());
		drag(window, 5, 300, 280, 0);
		assertTrue(setting.isFinishing());

		HomePageActivity home = home(); // turns the gesture off
		drag(home.getWindow().getDecorView(), 5, 300, 280, 0);
		assertFalse(home.isFinishing());
	}

	/**
	 * A tapped day on the home page's calendar is reported and its list requested under the
	 * progress dialog, which the answer dismisses; a day outside the calendar's month either side of
	 * today is refused.
	 */
	@Test
	public void calendarReportsTheTappedDayAndRefusesOneOutsideItsRange() throws Exception {
		HomePageActivity home = home();
		CollapseCalendarView calendar = (CollapseCalendarView) home.findViewById(R.id.calendar);
		LocalDate today = LocalDate.now();
		LocalDate day = calendar.findViewWithTag(today.plusDays(1)) != null ? today.plusDays(1) : today.minusDays(1);
		calendar.findViewWithTag(day).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(SweetAlertDialog.PROGRESS_TYPE, ((SweetAlertDialog) progress).getAlerType());
		assertEquals(home.getString(R.string.common_loading), ((SweetAlertDialog) progress).getTitleText());
		waitFor(() -> !progress.isShowing());
		assertEquals(ordersOn(day), tasks(home));

		// the month view, paged to the first month of the range, else to the last
		LinearLayout header = (LinearLayout) calendar.getChildAt(0); // <, title, >, 展开/收起
		header.getChildAt(3).performClick();
		LocalDate outside = today.minusMonths(1).minusDays(1);
		for (int i = 0; i < 3; i++) {
			header.getChildAt(0).performClick();
		}
		if (calendar.findViewWithTag(outside) == null) { // the range starts on a month's first Monday
			outside = today.plusMonths(1).plusDays(1);
			for (int i = 0; i < 6; i++) {
				header.getChildAt(2).performClick();
			}
		}
		calendar.findViewWithTag(outside).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertEquals(ordersOn(day), tasks(home));
	}

	/** With the login expired (9006), BaseActivity's error alert's confirm button opens LoginActivity and closes the screen. */
	@Test
	public void expiredLoginAlertLeadsBackToLogIn() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get(); // no token
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				&& ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.ERROR_TYPE);
		SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("登录已过期，请重新登录", alert.getTitleText());
		alert.findViewById(R.id.confirm_button).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertFalse(alert.isShowing());
	}

	/**
	 * On the install booking screen the picker's wheels keep the item a scroll leaves at their
	 * centre: the hour and minute wheels wrap round, the date wheel stops at its ends; the time
	 * confirmed is the one booked, on the 30th day in that day's own year.
	 */
	@Test
	public void wheelsKeepTheItemAScrollLeavesCyclicOrNot() throws Exception {
		login("1001", "123456");
		Intent intent = new Intent(app, InstallOrderTimeActivity.class).putExtra("order_id", "104");
		InstallOrderTimeActivity screen = Robolectric.buildActivity(InstallOrderTimeActivity.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.findViewById(R.id.btn_order_meeting_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View picker = popup.getContentView();
		WheelView date = (WheelView) picker.findViewById(R.id.wv_date);
		WheelView hour = (WheelView) picker.findViewById(R.id.wv_hour);
		WheelView minute = (WheelView) picker.findViewById(R.id.wv_minute);
		int h = hour.getChildAt(2).getHeight();
		assertTrue(h > 0);

		scroll(hour, 24 - hour.getCurrentItem() + 1, h); // up past 23 round to 01
		assertEquals(1, hour.getCurrentItem());
		scroll(minute, -1, h); // down from 00 round to 55
		assertEquals(11, minute.getCurrentItem());
		scroll(date, -2, h); // down from the first day: it stays
		assertEquals(0, date.getCurrentItem());
		scroll(date, 40, h); // up past the 30th day: it stops there
		assertEquals(29, date.getCurrentItem());

		picker.findViewById(R.id.btn_confirm).performClick();
		long booked = LocalDateTime.now().plusDays(29).withHour(1).withMinute(55).withSecond(0).atZone(ZoneId.systemDefault()).toEpochSecond();
		waitFor(() -> shadowOf(screen).getNextStartedActivity() != null);
		assertFalse(popup.isShowing());
		assertEquals(String.valueOf(booked), order("104").getString("booking_time"));
	}

	/** Scrolls the wheel by whole items: positive moves the finger up, bringing later items to the centre. */
	private static void scroll(WheelView wheel, int items, int itemHeight) {
		float y = 1000, to = y - items * itemHeight - Math.signum(items) * itemHeight / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, 10, y);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, to);
		touch(wheel, MotionEvent.ACTION_UP, 10, to);
	}

	/** Pulling the home page's list down refreshes it (onRefresh reloads the calendar and today's list) and its answer ends the refresh. */
	@Test
	public void pullToRefreshReloadsTodayAndEnds() throws Exception {
		HomePageActivity home = home();
		order("110").put("date", LocalDate.now().toString("yyyy-MM-dd")); // an order moved to today on the server
		PullDownView pull = (PullDownView) home.findViewById(R.id.pulldownview);
		View tip = pull.getChildAt(0);
		touch(pull, MotionEvent.ACTION_DOWN, 50, 10);
		for (int y = 30; y <= 300; y += 30) {
			touch(pull, MotionEvent.ACTION_MOVE, 50, y);
		}
		touch(pull, MotionEvent.ACTION_UP, 50, 300);
		assertTrue(tip.getLayoutParams().height > 0);
		waitFor(() -> tip.getLayoutParams().height == 0);
		assertTrue(tasks(home).contains("110"));
		assertEquals(ordersOn(LocalDate.now()).size(), tasks(home).size());
	}
}
