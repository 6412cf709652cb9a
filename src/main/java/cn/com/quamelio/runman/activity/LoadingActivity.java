/*
 * Shows the launch splash and then decides which screen the app opens next. onCreate initializes
 * the push manager and binds the logo and text views. The first window focus starts the logo
 * animation, whose end starts a slide-up of the text, and that slide's end sends the version
 * check. A successful version reply may start DownApkService with the returned URL and then posts
 * NEXT_PAGE at once, while an error posts it after 3000 ms. The handler reads the stored token and
 * task preferences to open login, a task screen or the home page, then finishes this activity.
 */
package cn.com.quamelio.runman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.install.InstallingActivity;
import cn.com.quamelio.runman.activity.renew.RenewingActivity;
import cn.com.quamelio.runman.activity.repair.RepairingActivity;
import cn.com.quamelio.runman.bean.request.VersionRequestBean;
import cn.com.quamelio.runman.bean.response.VersionResponseBean;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.DownApkService;
import cn.com.quamelio.runman.utils.PhoneInfoUtil;

import com.igexin.sdk.PushManager;

/**
 * 应用启动加载页面Acticvity
 *
 */
public class LoadingActivity extends BaseActivity {

    private ImageView mLogoIv;
    private LinearLayout mTextLayout;
    private Animation mLogoAnimation;
    private Animation mTextAnimation;
    /**
     * Code of the only message the handler acts on; the version success path and the error path
     * both send it.
     */
    private final int NEXT_PAGE = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenTopicBar();
        setView(R.layout.activity_loading);
        setSwipeBackEnable(false);
        PushManager.getInstance().initialize(this.getApplicationContext());
        initView();
    }

    private void initView() {
        mLogoIv = (ImageView) findViewById(R.id.iv_logo);
        mTextLayout = (LinearLayout) findViewById(R.id.ll_text);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Setup happens here rather than in onCreate because the text layout's height is measured
        // by the time the window gains focus; the null check on mLogoAnimation keeps later focus
        // changes from restarting the sequence.
        if (!hasFocus || mLogoAnimation != null) {
            return;
        }
        mLogoAnimation = AnimationUtils.loadAnimation(this,R.anim.logo_fadeout);
        // Slides the text up from one layout-height below its place; with a height of 120 px it
        // starts 120 px lower and arrives in 500 ms.
        mTextAnimation = new TranslateAnimation(0,0,mTextLayout.getHeight(),0);
        mTextAnimation.setDuration(500);
        mLogoIv.startAnimation(mLogoAnimation);
        //动画监听
        mLogoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            // Chains the second animation so the text only starts moving after the logo animation
            // finishes.
            @Override public void onAnimationEnd(Animation animation) {
                mTextLayout.startAnimation(mTextAnimation);
                mLogoIv.setVisibility(View.VISIBLE);
            }
        });
        mTextAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            // The version request is sent only after the text slide ends, so the splash sequence
            // plays in full before the check starts.
            @Override public void onAnimationEnd(Animation animation) {
                mTextLayout.setVisibility(View.VISIBLE);
                requestVersion();
            }
        });
    }

    private void requestVersion() {
        VersionRequestBean requestBean = new VersionRequestBean();
        requestBean.setVersion(PhoneInfoUtil.getVersionName(getApplicationContext()));
        RequestJsonObject request = new RequestJsonObject("system.check.app.android.version",requestBean);
        mNetController.post(request, VersionResponseBean.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        // Only the version-check reply is handled here; replies with other dispatch names go to
        // the base class only.
        if(dispatch.equals("system.check.app.android.version")){
            VersionResponseBean response = (VersionResponseBean) entity;
            // A download starts only when flag equals 1 and the URL is non-empty; in every case
            // the next page is requested immediately, so navigation does not wait for the
            // download.
            if(response != null && response.getFlag() == 1){
                if(!TextUtils.isEmpty(response.getUrl())){
                    Intent intent = new Intent(this, DownApkService.class);
                    intent.putExtra("apk_url", response.getUrl());
                    startService(intent);
                }
            }
            handler.sendEmptyMessage(NEXT_PAGE);
        }
    }

    @Override
    public void error(int code, String errorMessage) {
        super.error(code, errorMessage);
        // A network error still leads on to the next page, only after a 3000 ms delay instead of
        // at once.
        handler.sendEmptyMessageDelayed(NEXT_PAGE, 3000);
    }

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity, and
     * handleMessage runs there to start activities and finish.
     */
    private Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case NEXT_PAGE:
                    Intent intent;
                    //跳转到登陆界面
                    if (TextUtils.isEmpty(mUserPreferences.getToken())) {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    } else {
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
                            }else {
                                intent = new Intent(getApplicationContext(), HomePageActivity.class);
                                startActivity(intent);
                            }
                        }else{
                            //跳转到主界面
                            intent = new Intent(getApplicationContext(), HomePageActivity.class);
                            startActivity(intent);
                        }
                    }
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // next screen does not return here.
                    finish();
                    break;
            }
        }
    };

}
