/*
 * Tests the forgotten-password screen end to end. The first test requests an SMS code, reads the
 * code the backend generated, and delivers it as an incoming SMS broadcast so the screen fills the
 * field itself. It then sets a new password and logs in with it. The second test walks the
 * refusals and checks that the resend countdown stops once the activity is destroyed.
 */
package cn.com.quamelio.runman.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ForgetPwdActivityTest extends AppTestCase {

	private static void type(ForgetPwdActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The SMS the code comes in, as the phone's radio broadcasts it. */
	private void receiveSms(String body) {
		// getSubmitPdu with a null service centre gives an encoded message without an SMSC part.
		// The zero byte written first is the length of that empty SMSC address, which a received
		// 3gpp PDU is expected to start with.
		SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "10690000", body, false);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(submit.encodedMessage, 0, submit.encodedMessage.length);
		// The action, the "pdus" array and the "format" extra follow the shape of the system's
		// SMS_RECEIVED broadcast, which the screen's receiver reads.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
	}

	@Test
	public void theSmsCodeSetsANewPasswordThatLogsIn() throws Exception {
		// Stopping and restarting after setup lets the next assertion check that a restart still
		// leaves exactly one receiver registered for SMS_RECEIVED.
		final ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class).setup().stop().start().get();
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).size());
		type(activity, R.id.edt_work_no, "1001");
		final TextView getCode = (TextView) activity.findViewById(R.id.tv_get_sms_verification_code);
		getCode.performClick();
		waitFor(() -> "60秒后可重新发送".equals(getCode.getText().toString()));
		assertFalse(getCode.isClickable());
		// The code is taken from the first staff record, where the backend stored it when the
		// request was answered.
		String code = backend.data().getJSONArray("staff").getJSONObject(0).getString("verify_code");
		receiveSms("【鹏博士】您的验证码是" + code);
		// Nothing types the code: the screen's receiver must pick it out of the SMS text and fill
		// the field.
		waitFor(() -> code.equals(((EditText) activity.findViewById(R.id.edt_verification_code)).getText().toString()));
		type(activity, R.id.edt_new_pwd, "abc123");
		type(activity, R.id.edt_repeat_pwd, "abc123");
		activity.findViewById(R.id.tv_right).performClick();
		// Success finishes the activity; logging in with the new password then proves the backend
		// stored it.
		waitFor(() -> activity.isFinishing());
		assertEquals("新密码设置成功", toast(activity));
		login("1001", "abc123");
	}

	@Test
	public void emptyFieldsAMismatchAndAWrongCodeAreRefused() throws Exception {
		// The controller is kept so the activity can be paused, stopped and destroyed at the end.
		ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
		final ForgetPwdActivity activity = controller.get();
		activity.findViewById(R.id.tv_get_sms_verification_code).performClick();
		assertEquals("请输入工号", toast(activity));
		activity.findViewById(R.id.tv_right).performClick();
		assertEquals("密码不能为空", toast(activity));
		type(activity, R.id.edt_work_no, "1001");
		final TextView getCode = (TextView) activity.findViewById(R.id.tv_get_sms_verification_code);
		getCode.performClick();
		waitFor(() -> !getCode.isClickable());
		type(activity, R.id.edt_new_pwd, "abc123");
		type(activity, R.id.edt_repeat_pwd, "abc124");
		activity.findViewById(R.id.tv_right).performClick();
		assertEquals("两次输入的密码不一致", toast(activity));
		type(activity, R.id.edt_repeat_pwd, "abc123");
		// A seven-digit code the backend did not issue must be refused, and the activity must stay
		// open.
		type(activity, R.id.edt_verification_code, "1234567");
		activity.findViewById(R.id.tv_right).performClick();
		waitFor(() -> "验证码错误".equals(toast(activity)));
		assertFalse(activity.isFinishing());
		// The stored password is still the starting one, so nothing was changed on refusal.
		assertEquals("123456", backend.data().getJSONArray("staff").getJSONObject(0).getString("password"));
		// The label is captured, the activity destroyed, and the looper advanced two seconds. An
		// unchanged label shows the countdown stopped with the activity.
		String countdown = getCode.getText().toString();
		controller.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(countdown, getCode.getText().toString());
	}
}
