/*
 * Resets a forgotten password in two steps: the user enters a work number to request an SMS
 * verification code, then enters the code and a new password twice and submits. Each request is
 * posted through mNetController under a dispatch name, and successEntity uses that name to decide
 * what to do with the reply. A successful code request disables the send button and starts a
 * Handler countdown that re-enables it. While the screen is started, an SMS receiver copies a
 * matching incoming message into the code field.
 */
package cn.com.quamelio.runman.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.request.GetVerifyCodeRequestBean;
import cn.com.quamelio.runman.bean.request.RestPasswordRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.GetVerifyCodeResponseBean;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.receiver.SMSBroadCastReceiver;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.Utils;

import java.util.List;

public class ForgetPwdActivity extends BaseActivity {

    private EditText mWorkNoEdt;
    private TextView mGetSmsBtn;
    private EditText mVerificationCodeEdt;
    private EditText mNewPwdEdt;
    private EditText mInputRepeatEdt;
    private SMSBroadCastReceiver mReceiver;
    /**
     * Message "what" value that drives the countdown; onDestroy removes pending messages with this
     * value.
     */
    private final int TIME_DOWN = 1001;
    /**
     * Seconds left on the resend countdown; 61 is both the start and the reset value, so the label
     * shows 60 first.
     */
    private int count = 61;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_forget_pwd);
        setTopic(R.string.forget_password);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        setTextBtnRes(0, R.string.modify);
        initView();
        setListener();
    }

    /**
     * Runs each time the activity becomes visible again, so any earlier receiver is unregistered
     * before a new one is created and registered.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mReceiver = new SMSBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(SMSBroadCastReceiver.SMS_RECEIVED_ACTION);
        // Integer.MAX_VALUE gives this ordered-broadcast receiver the highest priority, so it
        // hears the SMS before lower-priority receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mReceiver, intentFilter);
        mReceiver.setOnReceivedMessageListener(new SMSBroadCastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // Only messages containing this fixed marker are treated as verification texts;
                // all others are ignored.
                if (message.contains("【鹏博士】")) {
                    Logger.d("获得到的短信:" + message);
                    // Fills the code field with whatever text Utils.deleteChinese returns for the
                    // message.
                    mVerificationCodeEdt.setText(Utils.deleteChinese(message));
                }
            }
        });
    }

    private void initView() {
        mWorkNoEdt = (EditText) findViewById(R.id.edt_work_no);
        mGetSmsBtn = (TextView) findViewById(R.id.tv_get_sms_verification_code);
        mVerificationCodeEdt = (EditText) findViewById(R.id.edt_verification_code);
        mNewPwdEdt = (EditText) findViewById(R.id.edt_new_pwd);
        mInputRepeatEdt = (EditText) findViewById(R.id.edt_repeat_pwd);

    }

    /**
     * The get-code button and the top-right text button both route to onClick; each input clears
     * its hint while focused and restores it when focus leaves.
     */
    private void setListener() {
        mGetSmsBtn.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mWorkNoEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mWorkNoEdt.setHint("");
                } else {
                    mWorkNoEdt.setHint(R.string.input_work_no);
                }
            }
        });
        mVerificationCodeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mVerificationCodeEdt.setHint("");
                } else {
                    mVerificationCodeEdt.setHint(R.string.sms_verification_code);
                }
            }
        });
        mNewPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNewPwdEdt.setHint("");
                } else {
                    mNewPwdEdt.setHint(R.string.new_pwd);
                }
            }
        });
        mInputRepeatEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mInputRepeatEdt.setHint("");
                } else {
                    mInputRepeatEdt.setHint(R.string.input_again);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Drops any queued tick so the countdown does not keep posting after the activity is gone.
        handler.removeMessages(TIME_DOWN);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_get_sms_verification_code:
                String employee_no = mWorkNoEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(employee_no)) {
                    // Clears the old code so an auto-filled SMS or a new entry replaces it.
                    mVerificationCodeEdt.setText("");
                    requestVerifyCode(employee_no);
                } else {
                    showToast(R.string.input_work_no);
                }
                break;
            case R.id.tv_right:
                String new_pwd = mNewPwdEdt.getText().toString().trim();
                String repeat_pwd = mInputRepeatEdt.getText().toString().trim();
                if (TextUtils.isEmpty(new_pwd) && TextUtils.isEmpty(repeat_pwd)) {
                    showToast(R.string.pwd_can_not_be_null);
                    return;
                }
                // Runs after the emptiness check, so mismatched or half-filled password pairs are
                // rejected here with a toast.
                if (!new_pwd.equals(repeat_pwd)) {
                    showToast(R.string.twice_pwd_not_same);
                    return;
                }
                String employeeNo = mWorkNoEdt.getText().toString().trim();
                String code = mVerificationCodeEdt.getText().toString().trim();

                // Any remaining empty field, such as a missing code, stops the submit silently
                // with no toast.
                if (TextUtils.isEmpty(employeeNo) || TextUtils.isEmpty(code) || TextUtils.isEmpty(new_pwd) || TextUtils.isEmpty(repeat_pwd)) {
                    return;
                }

                requestRestPwd(employeeNo, code, new_pwd);
                break;
        }
    }

    /**
     * The request is fire-and-forget; the countdown starts only when successEntity gets a
     * successful reply, so a failed request leaves the button clickable.
     */
    private void requestVerifyCode(String employee_no) {
        GetVerifyCodeRequestBean requestBean = new GetVerifyCodeRequestBean();
        requestBean.setEmployee_no(employee_no);
        // Both request types send manager as 0.
        requestBean.setManager(0);
        RequestJsonObject request = new RequestJsonObject("system.get.verify.code", requestBean);
        mNetController.post(request, GetVerifyCodeResponseBean.class);
    }

    /**
     * Shows the waiting dialog before posting; only the reset-password success path in
     * successEntity dismisses it.
     */
    private void requestRestPwd(String employee_no, String ver_code, String new_password) {
        showWaitingDialog();
        RestPasswordRequestBean requestBean = new RestPasswordRequestBean();
        requestBean.setEmployee_no(employee_no);
        requestBean.setVer_code(ver_code);
        requestBean.setNew_password(new_password);
        requestBean.setManager(0);
        RequestJsonObject request = new RequestJsonObject("system.rest.password", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        // Dispatch names must match the strings passed to RequestJsonObject exactly, or the reply
        // is ignored here.
        if (dispatch.equals("system.rest.password")) {
            dismissWaitingDialog();
            // On a false result the dialog is closed, but the screen stays open with no toast, so
            // the user can retry.
            if (((BooleanResponse) entity).isSuccess()) {
                showToast(R.string.set_new_pwd_success);
                finish();
            }
        } else if (dispatch.equals("system.get.verify.code")) {
            mGetSmsBtn.setClickable(false);
            handler.sendEmptyMessage(TIME_DOWN);
        }
    }

    @Override
    public <T> void successList(String dispatch, List<T> list) {
        super.successList(dispatch, list);
    }

    /**
     * 错误回调
     */
    @Override
    public void error(int code, String errorMessage) {
        super.error(code, errorMessage);


    }

    /**
     * Ticks once per second. For example, count 61 becomes 60 on the first tick, and later count 1
     * becomes 0 and shows "0". The tick after that finds 0, resets count to 61 and re-enables the
     * button, about 61 seconds after the start.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_DOWN:
                    if (count == 0) {
                        count = 61;
                        mGetSmsBtn.setClickable(true);
                        mGetSmsBtn.setText(R.string.get_sms_verification_code);
                    } else {
                        // Each non-zero tick decrements, relabels and schedules the next tick, so
                        // the chain continues until count reaches 0.
                        count--;
                        mGetSmsBtn.setClickable(false);
                        mGetSmsBtn.setText(count + "秒后可重新发送");
                        handler.sendEmptyMessageDelayed(TIME_DOWN, 1000);
                    }
                    break;
            }
        }
    };
}
