/*
 * Tests the login screen. tapLogin builds a fresh activity, fills the fields and taps login. logIn
 * also waits for and confirms the success alert, then returns the intent started. The tests cover
 * a good login (text colours, token, device upload, remembered password), each refusal, the
 * first-login password change, and resuming a saved task only for the user who saved it.
 */
package cn.com.quamelio.runman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.install.InstallingActivity;
import cn.com.quamelio.runman.utils.sp.GlobalPreferences;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestCase {

	/** Types the employee number and password and taps log-in. */
	private LoginActivity tapLogin(String no, String password, boolean remember) {
		// A new activity per call means remembered credentials are reloaded from preferences each
		// time.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edt_username)).setText(no);
		((EditText) activity.findViewById(R.id.edt_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.cb_remember_password)).setChecked(remember);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	/** Logs in and confirms the welcome alert: the screen that follows. */
	private Intent logIn(String no, String password) throws Exception {
		LoginActivity activity = tapLogin(no, password, false);
		// The next screen starts only after the success alert is confirmed, so the test confirms
		// it before reading the intent.
		waitFor(() -> alert(SweetAlertDialog.SUCCESS_TYPE) != null);
		confirm(alert(SweetAlertDialog.SUCCESS_TYPE));
		assertTrue(activity.isFinishing());
		return started(activity);
	}

	@Test
	public void anEngineerLogsInAndGoesHome() throws Exception {
		LoginActivity activity = tapLogin("1001", "123456", true);
		// typed text, hints and the check-box label read dark on the white screen
		EditText name = (EditText) activity.findViewById(R.id.edt_username);
		for (int color : new int[] {name.getCurrentTextColor(), name.getCurrentHintTextColor(),
				((CheckBox) activity.findViewById(R.id.cb_remember_password)).getCurrentTextColor()}) {
			// A colour passes when fully opaque (alpha 0xff) with luminance under 0.25; the hex
			// value is the failure message.
			assertTrue(Integer.toHexString(color), Color.alpha(color) == 0xff && Color.luminance(color) < 0.25f);
		}
		waitFor(() -> alert(SweetAlertDialog.SUCCESS_TYPE) != null);
		assertEquals("登录成功", alert(SweetAlertDialog.SUCCESS_TYPE).getTitleText());
		// the phone model went up with the token the app keeps
		JSONObject params = new JSONObject();
		// Posting with the saved token and getting 1001's record back shows the token kept is a
		// valid one.
		params.put("token", new UserPreferences(app).getToken());
		assertEquals("1001", post("staff.personal.info", params).getJSONObject("data").getJSONObject("info").getString("employee_no"));
		// Login must have added a device entry to the first staff record.
		assertTrue(backend.data().getJSONArray("staff").getJSONObject(0).containsKey("device"));
		confirm(alert(SweetAlertDialog.SUCCESS_TYPE));
		assertEquals(HomePageActivity.class.getName(), started(activity).getComponent().getClassName());
		// remembered: the next log-in screen is filled in
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("123456", ((EditText) next.findViewById(R.id.edt_password)).getText().toString());
	}

	@Test
	public void emptyFieldsANonEngineerAndAWrongPasswordAreRefused() throws Exception {
		// An empty number is refused with a toast before any request.
		LoginActivity activity = tapLogin("", "123456", false);
		assertEquals("请输入工号", toast(activity));
		// only the characters of login_only_can_input are typed
		EditText name = (EditText) activity.findViewById(R.id.edt_username);
		// Of the keys 1, @, space and 2, only 1 and 2 reach the text.
		for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_AT, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_2}) {
			name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertEquals("12", name.getText().toString());
		activity = tapLogin("1001", "", false);
		assertEquals("请输入密码", toast(activity));
		// 2001 has an account but is not an engineer, so login is refused.
		final LoginActivity manager = tapLogin("2001", "123456", false);
		waitFor(() -> "您不是施工人员，无法登录".equals(toast(manager)));
		final LoginActivity wrong = tapLogin("1001", "654321", false);
		waitFor(() -> "密码错误".equals(toast(wrong)));
		// After the refusals no token was saved and no success alert appeared.
		assertEquals("", new UserPreferences(app).getToken());
		assertNull(alert(SweetAlertDialog.SUCCESS_TYPE));
	}

	@Test
	public void aFirstLogInGoesToThePasswordChange() throws Exception {
		// 1002 with 888888 must go to the password change screen instead of home.
		assertEquals(FirstLoginModifyPwdActivity.class.getName(), logIn("1002", "888888").getComponent().getClassName());
	}

	@Test
	public void onlyTheSameUserResumesTheSavedTask() throws Exception {
		GlobalPreferences global = new GlobalPreferences(app);
		// A saved type-4 task on order 301, recorded for user 1003.
		global.setUserName("1003");
		global.setIsHasTask(true);
		global.setCurrentWorkType(4);
		global.setTaskOrderId("301");
		Intent same = logIn("1003", "123456");
		assertEquals(InstallingActivity.class.getName(), same.getComponent().getClassName());
		assertEquals("301", same.getStringExtra("order_id"));
		// Another user logging in goes home instead of to 1003's task.
		assertEquals(HomePageActivity.class.getName(), logIn("1001", "123456").getComponent().getClassName());
	}
}
