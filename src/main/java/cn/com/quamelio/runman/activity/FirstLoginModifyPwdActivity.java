/*
 * Screen shown to set a new password: two fields accept only the characters listed in a string
 * resource, and the right-hand confirm text triggers validation. Both trimmed entries must be
 * non-empty and equal before a "system.rest.password.first" request is posted with the stored
 * token. A successful BooleanResponse shows a toast and replaces this screen with
 * HomePageActivity; failures go through the base class error handling.
 */
package cn.com.quamelio.runman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.request.FirstModifyPwdRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.net.RequestJsonObject;

public class FirstLoginModifyPwdActivity extends BaseActivity {

	private EditText mNewPwdEdt;
	private EditText mRepeatPwdEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局
		setView(R.layout.activity_firstlogin_modify_pwd);
		//显示标题
		setTopic(R.string.set_new_pwd);
		//显示左右按钮
		setImgBtnRes(R.drawable.red_back_arrow, 0);
		// Left text is hidden and the right text becomes the confirm button, whose click is
		// handled in onClick.
		setTextBtnRes(0, R.string.common_confirm);
		initView();
		setListener();
	}
	
	private void initView(){
		mNewPwdEdt=(EditText) findViewById(R.id.edt_new_pwd);
		mRepeatPwdEdt=(EditText) findViewById(R.id.edt_repeat_pwd);
	}
	
	private void setListener(){
		// The base only wires the icons, so the right text needs its own listener here.
		mRightTv.setOnClickListener(this);
		//设置密码可输入字符
		mNewPwdEdt.setKeyListener(new DigitsKeyListener() {
			
			@Override
			public int getInputType() {
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				char[] data = getStringData(R.string.login_only_can_input).toCharArray();
				return data;
			}
		});
		//设置密码可输入字符
		mRepeatPwdEdt.setKeyListener(new DigitsKeyListener() {
					
					@Override
					public int getInputType() {
						return InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}
					
					@Override
					protected char[] getAcceptedChars() {
						char[] data = getStringData(R.string.login_only_can_input).toCharArray();
						return data;
					}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Calling super keeps the left back icon working.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.tv_right:
			// Trimming means leading and trailing spaces are ignored both for the empty check and
			// for the comparison.
			String newPwd=mNewPwdEdt.getText().toString().trim();
			String repeatPwd=mRepeatPwdEdt.getText().toString().trim();
			if(!TextUtils.isEmpty(newPwd)&&!TextUtils.isEmpty(repeatPwd)){
				if(!newPwd.equals(repeatPwd)){
					showToast(R.string.twice_pwd_not_same);
				}else{
					requestRestPwd(newPwd);
				}
			}else{
				showToast("密码不能为空");
			}
			break;

		default:
			break;
		}
	}

	private void requestRestPwd(String new_password) {
		showWaitingDialog();
		FirstModifyPwdRequestBean requestBean=new FirstModifyPwdRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		requestBean.setNew_password(new_password);
		requestBean.setManager(0);
		
		// The dispatch name given here is what errorListener reports if the request fails at the
		// network level.
		RequestJsonObject request=new RequestJsonObject("system.rest.password.first",requestBean);
		mNetController.post(request, BooleanResponse.class);
	}
	
	/**
	 * Calling super first toggles the empty panel; the cast assumes BooleanResponse, the only type
	 * posted from this screen. When isSuccess is false only the dialog is closed and the user
	 * stays on this screen.
	 */
	@Override
	public <T> void successEntity(String dispatch, T entity) {
		super.successEntity(dispatch, entity);
		dismissWaitingDialog();
		
		BooleanResponse bean=(BooleanResponse) entity;
		if(bean.isSuccess()){
			showToast(R.string.set_new_pwd_success);
			//跳转页面
			Intent intent=new Intent(getApplicationContext(),HomePageActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void error(int code, String errorMessage) {
		super.error(code, errorMessage);
	}
	
	// 获取字符串资源
	public String getStringData(int id) {
		return getResources().getString(id);
	}
	
	
	
}
