package cn.com.quamelio.runman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstLoginModifyPwdActivityTest extends AppTestCase {

	private static void confirm(FirstLoginModifyPwdActivity activity, String password, String again) {
		((EditText) activity.findViewById(R.id.edt_new_pwd)).setText(password);
		((EditText) activity.findViewById(R.id.edt_repeat_pwd)).setText(again);
		// The top-right button submits both fields.
		activity.findViewById(R.id.tv_right).performClick();
	}

	@Test
	public void theFirstLogInSetsANewPasswordAndGoesHome() throws Exception {
		login("1002", "888888");
		final FirstLoginModifyPwdActivity activity = Robolectric.buildActivity(FirstLoginModifyPwdActivity.class).setup().get();
		confirm(activity, "abc123", "abc123");
		// Saving goes through the app's request queue, so the test runs the main looper until the
		// screen finishes instead of asserting straight away.
		waitFor(() -> activity.isFinishing());
		assertEquals("新密码设置成功", toast(activity));
		assertEquals(HomePageActivity.class.getName(), started(activity).getComponent().getClassName());
		JSONObject params = new JSONObject();
		params.put("employee_no", "1002");
		params.put("password", "abc123");
		assertEquals(1, post("system.login", params).getJSONObject("data").getIntValue("once"));
	}

	@Test
	public void emptyOrMismatchedPasswordsAreRefused() throws Exception {
		login("1002", "888888");
		FirstLoginModifyPwdActivity activity = Robolectric.buildActivity(FirstLoginModifyPwdActivity.class).setup().get();
		confirm(activity, "abc123", "");
		assertEquals("密码不能为空", toast(activity));
		confirm(activity, "abc123", "abc124");
		assertEquals("两次输入的密码不一致", toast(activity));
		// Neither refused attempt starts another screen.
		assertNull(started(activity));
	}
}
