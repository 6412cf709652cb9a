/*
 * Signs a worker in and routes them to their next screen. Both input fields accept only characters
 * from a string resource and are prefilled from saved credentials when remembering is on. The
 * login button validates input and posts system.login with the push client id in the request
 * extras. A successful reply is accepted only for manager role 7; the token is then stored and
 * system.report.phone.model is posted, and that reply shows a success dialog whose confirm button
 * opens the password-change screen on a first login or otherwise resumes the saved task or opens
 * the home page. The waiting dialog shown at submit is dismissed on error, on a rejected role, or
 * when the phone report returns.
 */
package cn.com.quamelio.runman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.install.InstallingActivity;
import cn.com.quamelio.runman.activity.renew.RenewingActivity;
import cn.com.quamelio.runman.activity.repair.RepairingActivity;
import cn.com.quamelio.runman.bean.request.LoginRequestBean;
import cn.com.quamelio.runman.bean.request.PhoneModelRequestBean;
import cn.com.quamelio.runman.bean.response.LoginResponseBean;
import cn.com.quamelio.runman.bean.response.PhoneModelResponseBean;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.PhoneInfoUtil;
import cn.com.quamelio.runman.utils.SweetAlertUtil;
import cn.com.quamelio.runman.widget.sweetalert.SweetAlertDialog;

import org.json.JSONObject;

/**
 * 登陆界面Activity
 *
 */
public class LoginActivity extends BaseActivity {

    private EditText mUserNameEdt;
    private EditText mPassWordEdt;
    private ImageView mShowPwdIv;
    private TextView mForgetPwdTv;
    private CheckBox mRememberPwdCb;
    private Button mLoginBtn;
    /**
     * Whether the password is currently shown in plain text; starts false, matching the masked
     * default.
     */
    private boolean isShowPwd;

    /**
     * Kept from the login reply so the dialog listener can read the first-login flag after the
     * later phone-model request completes.
     */
    private LoginResponseBean mLoginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_login);
        hiddenTopicBar();
        initView();
        setListener();
    }

    private void initView() {
        mUserNameEdt = (EditText) findViewById(R.id.edt_username);
        mPassWordEdt = (EditText) findViewById(R.id.edt_password);
        mShowPwdIv = (ImageView) findViewById(R.id.iv_show_password);
        mForgetPwdTv = (TextView) findViewById(R.id.tv_forget_password);
        mRememberPwdCb = (CheckBox) findViewById(R.id.cb_remember_password);
        // The checkbox restores the last saved choice; only when it is checked are the saved
        // username and password filled in, with the cursor placed after the last character of
        // each.
        mRememberPwdCb.setChecked(mGlobalPreferences.getIsSavePwd());
        if (mRememberPwdCb.isChecked()) {
            mUserNameEdt.setText(mGlobalPreferences.getUserName());
            mUserNameEdt.setSelection(mGlobalPreferences.getUserName().length());
            mPassWordEdt.setText(mGlobalPreferences.getPassWord());
            mPassWordEdt.setSelection(mGlobalPreferences.getPassWord().length());
        }
        mLoginBtn = (Button) findViewById(R.id.btn_login);
    }

    private void setListener() {
        mShowPwdIv.setOnClickListener(this);
        mForgetPwdTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);

        // Restricts the username field to the characters listed in the login_only_can_input
        // string; typed characters outside that set are dropped by the digits key listener.
        mUserNameEdt.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                // Reports a password text variation as this field's input type; the password field
                // below gets the same listener.
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] data = getStringData(R.string.login_only_can_input).toCharArray();
                return data;
            }

        });

        mPassWordEdt.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
            @Override
            protected char[] getAcceptedChars() {
                // The accepted set is read from resources each time the listener asks for it, so
                // both fields always share one list.
                char[] data = getStringData(R.string.login_only_can_input).toCharArray();
                return data;
            }
        });
    }

    public String getStringData(int id){
        return getResources().getString(id);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:

                LoginRequestBean login = new LoginRequestBean();
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected with a toast before any request is built.
                String username = mUserNameEdt.getText().toString().trim();
                String password = mPassWordEdt.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    showToast(R.string.toast_none_username);
                    return;
                }

                if(TextUtils.isEmpty(password)){
                    showToast(R.string.toast_none_password);
                    return;
                }
                login.setEmployee_no(username);
                login.setPassword(password);
                RequestJsonObject json = new RequestJsonObject("system.login",login);
                try{
                    ((JSONObject) json.get(RequestJsonObject.EXTRAS)).put("gt_client_id",mUserPreferences.getClientId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The waiting dialog stays up across both the login request and the phone-model
                // report that follows a successful login.
                showWaitingDialog();
                mNetController.post(json,LoginResponseBean.class);
                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(this,ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_show_password:
                // Toggles between masked and plain display and swaps the eye icon to match the new
                // state.
                if (isShowPwd) {
                    isShowPwd = false;
                    mPassWordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPwdIv.setImageResource(R.drawable.icon_hidden_pwd);
                } else {
                    isShowPwd = true;
                    mPassWordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPwdIv.setImageResource(R.drawable.icon_show_pwd);
                }
                // Switching the display method moves the cursor, so it is placed after the trimmed
                // text again.
                mPassWordEdt.setSelection(mPassWordEdt.getText().toString().trim().length());
                break;
            default:
                break;
        }
    }

    private void reportPhoneModel(){
        PhoneModelRequestBean requestBean = new PhoneModelRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setImei(PhoneInfoUtil.getInstance(this.getApplicationContext()).getIMEI());
        // Sends the SIM serial number as sim_card, falling back to the device UUID when the serial
        // is empty.
        if(TextUtils.isEmpty(PhoneInfoUtil.getInstance(this.getApplicationContext()).getSimSerialNumber())){
            requestBean.setSim_card(PhoneInfoUtil.getInstance(this.getApplicationContext()).getUUID());
        }else{
            requestBean.setSim_card(PhoneInfoUtil.getInstance(this.getApplicationContext()).getSimSerialNumber());
        }

        requestBean.setOs_version(PhoneInfoUtil.getInstance(this.getApplicationContext()).getOsVersion());
        requestBean.setPhone_model(PhoneInfoUtil.getInstance(this.getApplicationContext()).getPhoneModel());
        RequestJsonObject request = new RequestJsonObject("system.report.phone.model",requestBean);
        mNetController.post(request,PhoneModelResponseBean.class);

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void successEntity(final String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        if (dispatch.equals("system.login")) {
            mLoginBean = (LoginResponseBean) entity;
            // A login reply whose manager role is not 7 is rejected with a toast and the dialog is
            // closed; no token is stored and no phone report is sent.
            if (mLoginBean.getManager_role() != 7) {
                showToast(R.string.toast_is_not_worker);
                dismissWaitingDialog();
            } else {
                // Token, state 0 and worker role are stored before reportPhoneModel runs, because
                // that request reads the token just saved.
                mUserPreferences.setToken(mLoginBean.getToken());
                mUserPreferences.setState(0);
                mUserPreferences.setWorkerRole(mLoginBean.getWorker_role());
                // The password is saved only when remembering is checked, while the checkbox state
                // is always saved, so unchecking it stops the next start from prefilling the
                // fields.
                if (mRememberPwdCb.isChecked()) {
                    mGlobalPreferences.setPassWord(mPassWordEdt.getText().toString().trim());
                }
                mGlobalPreferences.setIsSavePwd(mRememberPwdCb.isChecked());
                reportPhoneModel();
            }
        }else if(dispatch.equals("system.report.phone.model")){
            // The phone-report reply ends the waiting state and shows the success dialog; what
            // happens next is decided by dialogListener.
            dismissWaitingDialog();
            SweetAlertUtil.showSuccessAlert(LoginActivity.this,
                    getString(R.string.common_login_success),
                    getString(R.string.common_welcome_tip),
                    dialogListener);
        }
    }

    @Override
    public void error(int code, String errorMessage) {
        super.error(code, errorMessage);
        // Any error closes the waiting dialog and leaves the user on this screen to try again.
        dismissWaitingDialog();
    }

    /**
     * Acts only on the confirm button, and only once a login reply has been stored in mLoginBean.
     */
    private SweetAlertDialog.OnSweetButtonClickListener dialogListener = new SweetAlertDialog.OnSweetButtonClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_button:
                    if (mLoginBean != null) {
                        Intent intent ;
                        // A once value of 0 sends the user to change their password before
                        // anything else.
                        if(mLoginBean.getOnce() == 0) {
                            intent = new Intent(getApplicationContext(), FirstLoginModifyPwdActivity.class);
                            startActivity(intent);
                        }else{
                             // Saved task state is resumed only when the typed username equals the
                             // one saved at the previous confirmed login; a different worker
                             // signing in on this phone goes straight to the home page. For the
                             // same user, work type 4, 5 and 6 open the installing, repairing and
                             // renewing screens with the saved order id, as on the splash screen.
                             if(mUserNameEdt.getText().toString().trim().equals(
                                     mGlobalPreferences.getUserName())){
                                 if(mGlobalPreferences.getIsHasTask()){
                                     if(mGlobalPreferences.getCurrentWorkType() == 4){
                                         intent = new Intent(getApplicationContext(), InstallingActivity.class);
                                         intent.putExtra("order_id",mGlobalPreferences.getTaskOrderId());
                                         startActivity(intent);
                                     }else if(mGlobalPreferences.getCurrentWorkType() == 5){
                                         intent = new Intent(getApplicationContext(), RepairingActivity.class);
                                         intent.putExtra("order_id",mGlobalPreferences.getTaskOrderId());
                                         startActivity(intent);
                                     }else if(mGlobalPreferences.getCurrentWorkType() == 6){
                                         intent = new Intent(getApplicationContext(), RenewingActivity.class);
                                         intent.putExtra("order_id",mGlobalPreferences.getTaskOrderId());
                                         startActivity(intent);
                                     }else{
                                         intent = new Intent(getApplicationContext(), HomePageActivity.class);
                                         startActivity(intent);
                                     }
                                 }else{
                                    //跳转到主界面
                                    intent = new Intent(getApplicationContext(), HomePageActivity.class);
                                    startActivity(intent);
                                 }
                             }else{
                                 intent = new Intent(getApplicationContext(), HomePageActivity.class);
                                 startActivity(intent);
                             }
                        }
                        // The username is saved only after the comparison above, so that
                        // comparison sees the previous user's name; the new name is then stored
                        // for the next login and this screen closes.
                        mGlobalPreferences.setUserName(mUserNameEdt.getText().toString().trim());
                        finish();
                    }
                    break;
            }
        }
    };
}
