/*
 * Logs in as engineer 1001 and fetches what some screens need as extras: order 102 from today's
 * work list, order 103 from tomorrow's, and the first box of order 103's reform details. It then
 * builds a table of every activity with its expected title and extras, launches each one through
 * Robolectric and checks it in turn. Each screen must reach RESUMED. CaptureActivity must hand off
 * to the camera; every other screen must show its title, keep its content visible and leave no
 * toast up. Each screen is torn down before the next row is built.
 */
package cn.com.quamelio.runman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.account.AccountActivity;
import cn.com.quamelio.runman.activity.account.PerformanceStatisticsActivity;
import cn.com.quamelio.runman.activity.account.PersonalInfoActivity;
import cn.com.quamelio.runman.activity.account.SettingActivity;
import cn.com.quamelio.runman.activity.install.InstallCallPhoneActivity;
import cn.com.quamelio.runman.activity.install.InstallOrderTimeActivity;
import cn.com.quamelio.runman.activity.install.InstallingActivity;
import cn.com.quamelio.runman.activity.maintain.MaintainTakePhotoActivity;
import cn.com.quamelio.runman.activity.maintain.PlanMaintainPrepareActivity;
import cn.com.quamelio.runman.activity.maintain.PlanMaintainWorkingActivity;
import cn.com.quamelio.runman.activity.meeting.CaptureActivity;
import cn.com.quamelio.runman.activity.meeting.MeetingActivity;
import cn.com.quamelio.runman.activity.proganda.PrepareWorkActivity;
import cn.com.quamelio.runman.activity.proganda.ProgandaWorkingActivity;
import cn.com.quamelio.runman.activity.redline.ConstructionListActivity;
import cn.com.quamelio.runman.activity.redline.PrepareRushRepairActivity;
import cn.com.quamelio.runman.activity.redline.RushRepairFaultTypeActivity;
import cn.com.quamelio.runman.activity.redline.RushRepairingActivity;
import cn.com.quamelio.runman.activity.reformroom.ReformRoomActivity;
import cn.com.quamelio.runman.activity.reformroom.ReformingActivity;
import cn.com.quamelio.runman.activity.renew.RenewCallPhoneActivity;
import cn.com.quamelio.runman.activity.renew.RenewOrderTimeActivity;
import cn.com.quamelio.runman.activity.renew.RenewingActivity;
import cn.com.quamelio.runman.activity.repair.FaultTypeActivity;
import cn.com.quamelio.runman.activity.repair.OrderMeetingTimeActivity;
import cn.com.quamelio.runman.activity.repair.RepairCallPhoneActivity;
import cn.com.quamelio.runman.activity.repair.RepairingActivity;
import cn.com.quamelio.runman.bean.response.PlanMaintainDetailBoxBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;

import com.alibaba.fastjson.JSONObject;
import com.github.johnpersano.supertoasts.SuperToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Every screen of the manifest opens, with the extras the app hands it, under engineer 1001. */
public class ScreensTest extends AppTestCase {

	@Test
	public void everyScreenOpensWithItsTitle() throws Exception {
		// The token from this log-in is passed to both the work-list and the reform-details
		// requests below.
		String token = login("1001", "123456");
		// The second argument is a day offset from today, so order 102 must be listed today and
		// order 103 tomorrow, or listed throws.
		WorkListByDateResponseBean meeting = listed(token, 0, "102"), maintain = listed(token, 1, "103");
		JSONObject p = new JSONObject();
		p.put("token", token);
		// The same maintenance order as the one fetched above, so the box extra and the order
		// extra refer to one order.
		p.put("order_id", 103);
		// Only the first box is taken, and it becomes the unit_tag extra of the photo screen's
		// row.
		PlanMaintainDetailBoxBean box = post("staff.reform.details", p).getJSONObject("data").getJSONObject("detail")
				.getJSONArray("box_list").getObject(0, PlanMaintainDetailBoxBean.class);
		// class, title, then the extras the app passes: order_id, repair_status_tag, order, unit_tag
		Object[][] screens = {
				{LoadingActivity.class, R.string.app_name},
				{LoginActivity.class, R.string.app_name},
				{ForgetPwdActivity.class, R.string.forget_password},
				{FirstLoginModifyPwdActivity.class, R.string.set_new_pwd},
				{HomePageActivity.class, R.string.app_name},
				{AccountActivity.class, R.string.topic_me},
				{PersonalInfoActivity.class, R.string.topic_me},
				{SettingActivity.class, R.string.topic_setting},
				{PerformanceStatisticsActivity.class, R.string.achievements_count},
				{InstallCallPhoneActivity.class, R.string.topic_install, "104"},
				{InstallOrderTimeActivity.class, R.string.topic_install, "104"},
				{InstallingActivity.class, R.string.topic_install, "104"},
				{RepairCallPhoneActivity.class, R.string.repair, "105", true},
				{OrderMeetingTimeActivity.class, R.string.repair, "105"},
				{RepairingActivity.class, R.string.repair, "105"},
				{FaultTypeActivity.class, R.string.topic_fault_type},
				{RenewCallPhoneActivity.class, R.string.topic_renew, "106"},
				{RenewOrderTimeActivity.class, R.string.topic_renew, "106"},
				{RenewingActivity.class, R.string.topic_renew, "106"},
				{PlanMaintainPrepareActivity.class, R.string.topic_plan_maintain, null, null, maintain},
				{PlanMaintainWorkingActivity.class, R.string.topic_plan_maintain, null, null, maintain},
				{MaintainTakePhotoActivity.class, R.string.topic_plan_maintain, null, null, maintain, box},
				{MeetingActivity.class, R.string.topic_meeting, null, null, meeting},
				{CaptureActivity.class, 0},
				{PrepareWorkActivity.class, R.string.propaganda, "101"},
				{ProgandaWorkingActivity.class, R.string.propaganda, "101"},
				{PrepareRushRepairActivity.class, R.string.topic_rush_repair, "108"},
				{ConstructionListActivity.class, R.string.topic_rush_repair},
				{RushRepairingActivity.class, R.string.topic_rush_repair, "108"},
				{RushRepairFaultTypeActivity.class, R.string.topic_fault_type},
				{ReformRoomActivity.class, R.string.topic_reform_room, "107"},
				{ReformingActivity.class, R.string.topic_reform_room, "107"}};
		// Ties the table to the manifest: an activity added to the manifest without a row, or a
		// row left for a removed activity, breaks the equal counts.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities.length, screens.length);
		for (Object[] row : screens) {
			Intent intent = new Intent(app, (Class<?>) row[0]);
			// Column i of a row is stored under keys[i - 2]. For example
			// {PlanMaintainPrepareActivity, title, null, null, maintain} puts maintain under
			// "order", and RepairCallPhoneActivity's true lands under "repair_status_tag".
			String[] keys = {"order_id", "repair_status_tag", "order", "unit_tag"};
			for (int i = 2; i < row.length; i++) {
				// Null cells only hold a column open, so a screen gets just the extras listed for
				// it.
				if (row[i] != null) {
					// Each extra value must be Serializable; a value that isn't fails this cast
					// with ClassCastException.
					intent.putExtra(keys[i - 2], (Serializable) row[i]);
				}
			}
			// Only the MaintainTakePhotoActivity row has six cells (it carries unit_tag), so only
			// that screen also gets the finish flag, an empty image list and position 0.
			if (row.length > 5) {
				intent.putExtra("isfinish_maintain_tag", false);
				intent.putExtra("box_image_list", new ArrayList<>());
				intent.putExtra("position", 0);
			}
			// setup() takes the activity through create, start, resume and making it visible;
			// asSubclass turns the row's Class<?> into the Class<? extends Activity> that
			// buildActivity needs.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(((Class<?>) row[0]).asSubclass(Activity.class), intent).setup();
			// Delivers window focus, which a real device gives after the screen is resumed and
			// Robolectric does not.
			controller.windowFocusChanged(true);
			waitForAnswers();
			Activity screen = controller.get();
			String name = screen.getClass().getSimpleName();
			// The simple class name is the assertion message, so a failure names the screen.
			assertEquals(name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen));
			// A title of 0 marks the CaptureActivity row, and the boxed Integer compares equal to
			// the literal 0.
			if (row[1].equals(0)) {
				// no screen of its own: it opens the camera
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivity().getAction());
			} else {
				// The title is resolved from its string resource and searched for anywhere in the
				// decor view tree, so a title in a custom header counts too.
				assertTrue(name, shows(screen.getWindow().getDecorView(), screen.getString((Integer) row[1])));
				// the empty view takes the content's place when a reply brings no data
				View content = screen.findViewById(R.id.ll_container);
				// Layouts without ll_container pass; where it exists, it must still be shown.
				assertTrue(name, content == null || content.isShown());
				// a reply's error code shows as a toast
				shadowOf(Looper.getMainLooper()).idle();
				// The cast assumes every screen other than CaptureActivity extends BaseActivity.
				SuperToast toast = toastOf((BaseActivity) screen);
				// The message carries the toast's text, so a failure shows which error the screen
				// reported.
				assertFalse(name + ": " + toast.getText(), toast.isShowing());
			}
			// Finishes the lifecycle before the next row is built.
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Posts staff.work.order.list for today plus day days (LocalDate.toString gives yyyy-MM-dd),
	 * maps data.list to beans and returns the first whose id equals id. It throws AssertionError
	 * when the order is missing, so a stub-data change fails here with the order's id.
	 */
	private WorkListByDateResponseBean listed(String token, int day, String id) throws Exception {
		JSONObject p = new JSONObject();
		p.put("token", token);
		p.put("date", LocalDate.now().plusDays(day).toString());
		for (WorkListByDateResponseBean bean : post("staff.work.order.list", p).getJSONObject("data").getJSONArray("list")
				.toJavaList(WorkListByDateResponseBean.class)) {
			if (bean.getId().equals(id)) {
				return bean;
			}
		}
		throw new AssertionError("order " + id + " not listed");
	}

	/**
	 * mAppToast is looked up on BaseActivity, where it is declared, rather than on the subclass,
	 * and setAccessible opens it for reading.
	 */
	private static SuperToast toastOf(BaseActivity screen) throws Exception {
		Field field = BaseActivity.class.getDeclaredField("mAppToast");
		field.setAccessible(true);
		return (SuperToast) field.get(screen);
	}

	/** Whether a shown TextView of the window holds the text. */
	private static boolean shows(View view, String text) {
		// A view matches only if it is shown, is a TextView (which includes Buttons) and holds
		// exactly the text. Otherwise a ViewGroup's children are searched depth-first, and the
		// first match ends the search.
		if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// Reached for leaves that don't match and for groups with no matching descendant.
		return false;
	}
}
