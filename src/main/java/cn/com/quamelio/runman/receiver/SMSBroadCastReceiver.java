/*
 * Listens for the system SMS-received broadcast and passes the text of each message part to a
 * single registered listener. The listener must be set with setOnReceivedMessageListener before a
 * broadcast arrives; without it, or for any other action, the broadcast is ignored. Each PDU is
 * decoded and delivered on its own, so a long message split into parts reaches the listener as
 * several calls.
 */
package cn.com.quamelio.runman.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

/**
 * 短信广播接收器
 * 读取收到的短信内容，逐条交给监听者（忘记密码页面自动填写验证码）
 */
public class SMSBroadCastReceiver extends BroadcastReceiver {

    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SMS_RECEIVED_ACTION.equals(intent.getAction()) || mMessageListener == null) {
            return;
        }
        // The raw PDUs come in the "pdus" extra; a missing extra means there is nothing to decode.
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return;
        }
        // 新格式的短信需要按广播中的 format（3gpp/3gpp2）解析
        String format = intent.getStringExtra("format");
        for (Object pdu : pdus) {
            SmsMessage message;
            // The two-argument createFromPdu exists only from API 23, so older versions fall back
            // to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                message = SmsMessage.createFromPdu((byte[]) pdu, format);
            } else {
                message = SmsMessage.createFromPdu((byte[]) pdu);
            }
            // PDUs that fail to decode yield null and are skipped.
            if (message != null) {
                mMessageListener.onReceived(message.getMessageBody());
            }
        }
    }

    public void setOnReceivedMessageListener(MessageListener listener) {
        mMessageListener = listener;
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}
