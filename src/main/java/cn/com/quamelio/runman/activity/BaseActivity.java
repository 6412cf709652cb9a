/*
 * Base screen that others extend: onCreate loads a shared layout with a title bar, an empty-state
 * panel and a content container, then builds the network controller with this activity as its
 * callback and reads the stored token. Subclasses call super.onCreate first, then setView to add
 * their own layout into the container and the setTopic/setTextBtnRes/setImgBtnRes helpers to
 * configure the bar. Network results come back through the callback methods, which toggle the
 * empty panel, close the waiting dialog and show toasts; error code 9006 also raises an alert that
 * leads to LoginActivity.
 */
package cn.com.quamelio.runman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.swipeback.SwipeBackActivity;
import cn.com.quamelio.runman.net.NetWorkController;
import cn.com.quamelio.runman.utils.SweetAlertUtil;
import cn.com.quamelio.runman.utils.sp.GlobalPreferences;
import cn.com.quamelio.runman.utils.sp.UserPreferences;
import cn.com.quamelio.runman.utils.toast.AppToast;
import cn.com.quamelio.runman.widget.sweetalert.SweetAlertDialog;

import java.util.List;

public class BaseActivity extends SwipeBackActivity implements View.OnClickListener,NetWorkController.NetWorkCallBack{

	//整体内容
	protected LinearLayout mParentLayout; 
	//主题bar
	protected RelativeLayout mTopicBarLayout;
	//左按钮文字
	protected TextView mLeftTv;
	//右按钮文字
	protected TextView mRightTv;
	//主题文字
	protected TextView mTopicTv;
	//主题箭头向下图标
	protected ImageView mDownArrowIv;
	//左按钮图标
	protected ImageView mLeftIv;
	//右按钮图标
	protected ImageView mRightIv;
	//空信息提示
	protected LinearLayout mEmptyLayout;
	//空信息按钮
	protected TextView mPressTv;
	//空信息提示文字
	protected TextView mEmptyTipTv;
	//主体内容显示框
	protected LinearLayout mContainerLayout;
	
	/**
	 * Created in initBaseView, so neither showToast overload may be called before onCreate has
	 * run.
	 */
	private AppToast mAppToast;
	
	private InputMethodManager inputMethodManager;
	
	/**
	 * At most one waiting dialog is kept; showWaitingDialog replaces it only when it is missing or
	 * already closed.
	 */
	private SweetAlertDialog mProgressDialog;

	public NetWorkController mNetController;
	
	public UserPreferences mUserPreferences=null;
	public GlobalPreferences mGlobalPreferences=null;

	/**
	 * Read once in onCreate; a token saved later is not reflected here unless the subclass reads
	 * the preferences again.
	 */
	public String mToken="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initBaseView, since its findViewById calls return null
		// without it, and listeners are attached only after the views are bound.
		setContentView(R.layout.activity_base);
		//网络请求类
		mNetController =new NetWorkController(getApplicationContext(), this, false);
		//用户信息存储类
		mUserPreferences=new UserPreferences(getApplicationContext());
		//全局存储类
		mGlobalPreferences=new GlobalPreferences(getApplicationContext());
		
		//获取token值
		mToken=mUserPreferences.getToken();
		
		//输入法管理类
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		
		//初始化及设置基本信息
		initBaseView();
		//初始化基本监听事件
		setBaseListener();
	
	}

	/**
	 * Both icons report to onClick, but the base only acts on the left one; a subclass that shows
	 * a right icon must override onClick to handle it.
	 */
	private void setBaseListener() {
		mRightIv.setOnClickListener(this);
		mLeftIv.setOnClickListener(this);
	}

	private void initBaseView() {
		mAppToast=new AppToast(getApplicationContext());
		// 加载基本信息显示
		mParentLayout=(LinearLayout) findViewById(R.id.ll_parent);
		// 加载主题bar
		mTopicBarLayout=(RelativeLayout) findViewById(R.id.topic_bar);
		// 加载左按钮文字
		mLeftTv=(TextView) findViewById(R.id.tv_left);
		// 加载右按钮文字
		mRightTv=(TextView) findViewById(R.id.tv_right);
		// 加载主题文字
		mTopicTv=(TextView) findViewById(R.id.tv_topic);
		// 加载主题向下箭头图标
		mDownArrowIv=(ImageView) findViewById(R.id.iv_down_arrow);
		// 加载左按钮/返回按钮
		mLeftIv=(ImageView) findViewById(R.id.iv_left);
		// 加载右按钮图标
		mRightIv=(ImageView) findViewById(R.id.iv_right);
		// 加载空页面提示
		mEmptyLayout=(LinearLayout) findViewById(R.id.ll_empty_view);
		// 加载空页面按钮文字
		mPressTv=(TextView) findViewById(R.id.tv_press);
		// 加载空页面提示文字
		mEmptyTipTv=(TextView) findViewById(R.id.tv_empty_tip);
		// 主体内容显示框
		mContainerLayout=(LinearLayout) findViewById(R.id.ll_container);
	}
	/**
	 * 设置主题
	 */
	protected void setTopic(int topicStrId){
		mTopicTv.setText(getString(topicStrId));
	}
	
	/**
	 * 主题显示向下箭头图标
	 */
	protected void showDownArrow(){
		mDownArrowIv.setVisibility(View.VISIBLE);
	}
	
	//设置左右文字
	protected void setTextBtnRes(int leftStrId,int rightStrId){
		// A resource id of 0 means "hide this side"; for example setTextBtnRes(0,
		// R.string.common_confirm) hides the left text and shows the right text with that string.
		if(leftStrId==0){
			mLeftTv.setVisibility(View.GONE);
		}else{
			mLeftTv.setText(getString(leftStrId));
			mLeftTv.setVisibility(View.VISIBLE);
		}
		if(rightStrId==0){
			mRightTv.setVisibility(View.GONE);
		}else{
			mRightTv.setText(getString(rightStrId));
			mRightTv.setVisibility(View.VISIBLE);
		}
	}
	
	//设置左右图标
	protected void setImgBtnRes(int leftDrawableId,int rightDrawableId){
		// Same zero-means-hide rule as for the text buttons, applied to the icons.
		if(leftDrawableId==0){
			mLeftIv.setVisibility(View.GONE);
		}else{
			mLeftIv.setImageResource(leftDrawableId);
			mLeftIv.setVisibility(View.VISIBLE);
		}
		if(rightDrawableId==0){
			mRightIv.setVisibility(View.GONE);
		}else{
			mRightIv.setImageResource(rightDrawableId);
			mRightIv.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setView(int id){
		// Inflating with a null parent drops the layout params from the XML root, so MATCH_PARENT
		// is set by hand; each call appends another view, so calling twice stacks two layouts in
		// the container.
		View view=LayoutInflater.from(getApplicationContext()).inflate(id, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContainerLayout.addView(view);
	}

	@Override
	public void onClick(View v) {
		// Only the left icon is handled here, closing the screen; other ids fall through for
		// subclasses.
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示等待对话框
	 */

	 public void showWaitingDialog() {
	        // A call while the dialog is already showing does nothing, so repeated requests never
	        // stack dialogs and one dismiss is enough to close it.
	        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
	        	mProgressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
	        	mProgressDialog.setTitleText(getString(R.string.common_loading));
	        	mProgressDialog.show();
	        }
	    }

	 /**
	  * 取消对话框
	  */
	  public void dismissWaitingDialog() {
	        // Does nothing if no dialog has ever been created.
	        if (mProgressDialog != null) {
	        	mProgressDialog.dismiss();
	        }
	    }
	
	protected void showToast(final String toast){
		// Null or empty text shows nothing, and earlier toasts are cancelled first; the int
		// overload below does neither.
		if(!TextUtils.isEmpty(toast)){
			AppToast.cancelAllSuperToasts();
			mAppToast.setText(toast);
			mAppToast.setAnimations(AppToast.Animations.FLYIN);
			mAppToast.setDuration(AppToast.Duration.MEDIUM);
			mAppToast.setTextSize(AppToast.TextSize.SMALL);
			mAppToast.setBackground(AppToast.Background.GRAY);
			mAppToast.show();
		}
	}
	
	protected void showToast(int strId){
		mAppToast.setText(getString(strId));
		mAppToast.setAnimations(AppToast.Animations.FLYIN);
		mAppToast.setDuration(AppToast.Duration.MEDIUM);
		mAppToast.setTextSize(AppToast.TextSize.SMALL);
		mAppToast.setBackground(AppToast.Background.GRAY);
		mAppToast.show();
	}
	
	protected void setEmptyTipText(int tipStrId){
		mEmptyTipTv.setText(tipStrId);
	}
	
	protected void setEmptyTipText(String tipStr){
		mEmptyTipTv.setText(tipStr);
	}
	
	protected void setEmptyPressBtnText(int pressBtnStrId){
		mPressTv.setText(pressBtnStrId);
	}
	
	protected void setEmptyPressBtnText(String pressBtnStr){
		mPressTv.setText(pressBtnStr);
	}
	
	protected void showEmptyView(boolean isShow){
		// The content container and the empty panel are always toggled together, so exactly one of
		// them is visible.
		if(isShow){
			mContainerLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}else{
			mContainerLayout.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
		}
	}
	
	protected void hiddenTopicBar(){
		mTopicBarLayout.setVisibility(View.GONE);
	}
	
	protected void hideSoftKeyboard(){
       // Skips the call when the window's soft input mode is set to hidden; a focused view is
       // required because its window token is what the input method manager needs.
       if(BaseActivity.this.getWindow().getAttributes().softInputMode!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
           if(BaseActivity.this.getCurrentFocus()!=null)
        	   inputMethodManager.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
       }
	}
	
	protected int getColorFormResource(int color) {
		return getResources().getColor(color);
	}

	protected View getViewFromXml(int layoutId) {
		// Inflated with the application context and no parent, so the root's layout params are not
		// applied.
		View view = View.inflate(getApplicationContext(), layoutId,
				null);
		return view;
	}

	/**
	 * Default handling only toggles the empty panel, null showing it; subclasses that override
	 * this should call super to keep that behaviour.
	 */
	@Override
	public <T> void successEntity(String dispatch, T entity) {
		if (entity == null) {
			showEmptyView(true);
		} else {
			showEmptyView(false);
		}
	}

	@Override
	public <T> void successList(String dispatch, List<T> list) {
		if (list == null) {
			showEmptyView(true);
		} else {
			showEmptyView(false);
		}
	}

	/**
	 * Every error closes the waiting dialog and toasts the message; code 9006 also shows an alert
	 * wired to baseAlertListener.
	 */
	@Override
	public void error(int code, String errorMessage) {
		dismissWaitingDialog();
		showToast(errorMessage);
		switch (code) {
		case 9006:
			SweetAlertUtil.showErrorAlert(this, errorMessage, null, baseAlertListener);
			break;
		default:
			break;
		}
	}

	@Override
	public void errorListener(int statusCode, String dispatch) {
		dismissWaitingDialog();
		// The toast reads dispatch, colon, status code; for example
		// "system.rest.password.first:500".
		showToast(dispatch+":"+statusCode);
	}
	
	/**
	 * Created with the activity, so it is ready whenever error() needs it; only the confirm button
	 * acts, opening LoginActivity and closing this screen.
	 */
	private SweetAlertDialog.OnSweetButtonClickListener baseAlertListener=new SweetAlertDialog.OnSweetButtonClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm_button:
				Intent loginIntent=new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(loginIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};

}
