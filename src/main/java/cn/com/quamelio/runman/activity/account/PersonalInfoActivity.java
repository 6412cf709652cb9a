/*
 * Shows the signed-in staff member's profile and handles logout. onCreate finds the views, sets up
 * five role tags, then posts a "staff.personal.info" request with the stored token. successEntity
 * routes each reply by its dispatch name: the info reply fills the page, and a successful
 * "system.logout" reply clears the local session and opens the login screen. Both requests open a
 * waiting dialog that successEntity dismisses before it branches.
 */
package cn.com.quamelio.runman.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.activity.LoginActivity;
import cn.com.quamelio.runman.bean.request.TokenRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.PersonalInfoBean;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.HeartbeatService;
import cn.com.quamelio.runman.service.UploadPicService;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.widget.CircleImageView;
import cn.com.quamelio.runman.widget.LetterImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * 个人信息页面
 */

public class PersonalInfoActivity extends BaseActivity {
    private CircleImageView mPersonalIconCiv;
    private TextView mNameTv;//用户名字
    private TextView mWorkNoTv;//工号
    private TextView mLevelTv;//用户等级
    private TextView mCommentScoreTv;//点评
    /**
     * Holds the role tags that showRoleTag reveals.
     */
    private LinearLayout mRoleTagLayout;//不同角色的标签，如宣传、安装
    private RelativeLayout mBindPhoneLayout;//绑定手机
    private TextView mTelNumTv;//手机号
    private RelativeLayout mSexLayout;//个人信息的子布局--性别
    private TextView mSexTv;
    private RelativeLayout mAgeLayout;//个人信息的子布局--年龄
    private TextView mAgeTv;
    private RelativeLayout mSystemSettingLayout;//个人信息的子布局--设置

    private LetterImageView mProgandaLiv;
    private LetterImageView mInstallLiv;
    private LetterImageView mRepairLiv;
    private LetterImageView mReformRoomLiv;
    private LetterImageView mRushRepairLiv;

    private Button mLogoutBtn;
    private ImageLoader.ImageListener mImageListener;//ImageLoader 的使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_personal_info);
        setTopic(R.string.topic_me);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        initView();
        setListener();
        // The request is sent last, after the views exist, because its reply writes into them.
        requestPersonalInfo();
    }


    private void initView() {
        mPersonalIconCiv = (CircleImageView) findViewById(R.id.civ_personal_icon);
        mPersonalIconCiv.setBorderWidth(0);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mWorkNoTv = (TextView) findViewById(R.id.tv_work_no);
        mLevelTv = (TextView) findViewById(R.id.tv_level);
        mCommentScoreTv = (TextView) findViewById(R.id.tv_comment_score);
        mRoleTagLayout = (LinearLayout) findViewById(R.id.ll_role_tag_container);
        mBindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        mTelNumTv = (TextView) findViewById(R.id.tv_tel_num);

        mSexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        mSexTv = (TextView) findViewById(R.id.tv_sex);
        mAgeLayout = (RelativeLayout) findViewById(R.id.rl_age);
        mAgeTv = (TextView) findViewById(R.id.tv_age);
        mSystemSettingLayout = (RelativeLayout) findViewById(R.id.rl_system_setting);

        mLogoutBtn = (Button) findViewById(R.id.btn_logout);

        initLetterImageView();
    }

    /**
     * Each tag is drawn as an oval with large text and the LetterMsg letter for its code: 1, 4, 5,
     * 7 and 8 in field order.
     */
    private void initLetterImageView() {
        mProgandaLiv = (LetterImageView) findViewById(R.id.liv_proganda);//宣传
        mInstallLiv = (LetterImageView) findViewById(R.id.liv_install);//安装
        mRepairLiv = (LetterImageView) findViewById(R.id.iv_repair);//维修
        mReformRoomLiv = (LetterImageView) findViewById(R.id.iv_reformroom);//改造
        mRushRepairLiv = (LetterImageView) findViewById(R.id.iv_rush_repair);//抢修

        mProgandaLiv.setOval(true);
        mProgandaLiv.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large));
        mProgandaLiv.setLetter(LetterMsg.getLetter(1), 1);

        mInstallLiv.setOval(true);
        mInstallLiv.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large));
        mInstallLiv.setLetter(LetterMsg.getLetter(4), 4);

        mRepairLiv.setOval(true);
        mRepairLiv.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large));
        mRepairLiv.setLetter(LetterMsg.getLetter(5), 5);

        mReformRoomLiv.setOval(true);
        mReformRoomLiv.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large));
        mReformRoomLiv.setLetter(LetterMsg.getLetter(7), 7);

        mRushRepairLiv.setOval(true);
        mRushRepairLiv.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large));
        mRushRepairLiv.setLetter(LetterMsg.getLetter(8), 8);
    }

    private void setListener() {
        mSystemSettingLayout.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_system_setting://系统设置
                Intent intent = new Intent(PersonalInfoActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout://注销
                requestLogout();
                break;

            default:
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void requestPersonalInfo() {
        // successEntity dismisses this dialog for either reply.
        showWaitingDialog();
        TokenRequestBean requestBean = new TokenRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        RequestJsonObject request = new RequestJsonObject(
                "staff.personal.info", requestBean);
        // The reply reaches successEntity parsed as PersonalInfoBean and is matched by the
        // dispatch name "staff.personal.info".
        mNetController.post(request, PersonalInfoBean.class);
    }

    /**
     * 查询账号注销
     */
    private void requestLogout() {
        showWaitingDialog();
        TokenRequestBean requestBean = new TokenRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        RequestJsonObject request = new RequestJsonObject(
                "system.logout", requestBean);
        // The reply is parsed as BooleanResponse and matched by "system.logout"; nothing local is
        // cleared until the server confirms.
        mNetController.post(request, BooleanResponse.class);
    }

    /**
     * 设置服务器返回数据
     */
    private void setInfoData(PersonalInfoBean info) {
        mNameTv.setText(info.getInfo().getName());
        // An empty or null employee number sets empty text rather than leaving whatever the layout
        // held.
        if (!TextUtils.isEmpty(info.getInfo().getEmployee_no())) {
            mWorkNoTv.setText(info.getInfo().getEmployee_no());
        } else {
            mWorkNoTv.setText("");
        }
        mTelNumTv.setText(info.getInfo().getMobile());

        // Roles arrive as comma-separated numeric codes, and a single code without a comma is
        // parsed directly. For "1,3" the loop reveals the propaganda tag for 1 and the install tag
        // for 3. Integer.valueOf throws NumberFormatException on any entry that is not a plain
        // integer, such as " 3" with a leading space.
        if (info.getInfo().getWorker_role() != null) {
            String wokerRole = info.getInfo().getWorker_role();
            String split = ",";
            if (!TextUtils.isEmpty(wokerRole)) {
                if (wokerRole.contains(split)) {
                    String[] roles = wokerRole.split(split);
                    for (int i = 0; i < roles.length; i++) {
                        int type = Integer.valueOf(roles[i]);
                        showRoleTag(type);
                    }
                } else {
                    int type = Integer.valueOf(wokerRole);
                    showRoleTag(type);
                }
            }
        }

        // The avatar is fetched only when a picture path is present; otherwise the layout's icon
        // stays. The path is joined to a fixed image host with a query carrying 203 for both width
        // and height.
        if (!TextUtils.isEmpty(info.getInfo().getPic_url())) {
            String url = "http://images.example/" + info.getInfo().getPic_url() + "?imageView2/2/w/203/h/203";
            Logger.d("下载图片地址--------》" + url);

            DrApplication.getInstance().getImageLoader();
            // Volley's listener shows default_user_icon while loading and on error, then sets the
            // downloaded bitmap on the circular view.
            mImageListener = ImageLoader.getImageListener(mPersonalIconCiv,
                    R.drawable.default_user_icon, R.drawable.default_user_icon);
            DrApplication.getInstance().getImageLoader().get(url, mImageListener);
        }
    }

    /**
     * 根据角色类型显示对应的标签
     */
    private void showRoleTag(int type) {
        // Codes map to tags as 1 propaganda, 2 repair, 3 install, 9 reform and 11 rush repair; any
        // other code shows nothing. Tags are only ever made visible here, so each code in the list
        // adds to what is shown.
        switch (type) {
            case 1://宣传
                mProgandaLiv.setVisibility(View.VISIBLE);
                break;
            case 2://维修
                mRepairLiv.setVisibility(View.VISIBLE);
                break;
            case 3://安装
                mInstallLiv.setVisibility(View.VISIBLE);
                break;
            case 9://改造
                mReformRoomLiv.setVisibility(View.VISIBLE);
                break;
            case 11://抢修
                mRushRepairLiv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        // Dismissed before branching, so the dialog opened by either request closes when its reply
        // arrives.
        dismissWaitingDialog();
        if (dispatch.equals("staff.personal.info")) {
            PersonalInfoBean info = (PersonalInfoBean) entity;
            // A null info leaves the page as laid out.
            if (info != null) {
                setInfoData(info);
            }
        } else if (dispatch.equals("system.logout")) {
            BooleanResponse bean = (BooleanResponse) entity;
            // Teardown runs only on a true result; a false result leaves the user on this screen,
            // still logged in.
            if (bean.isSuccess()) {
                //清除用户登录信息
                mUserPreferences.clearUserSP();
                DrApplication.getInstance().stopLoc();
                //清除数据库
                DBHelper.getInstance(getApplicationContext()).clearDB();
                //释放电源锁
                DrApplication.getInstance().releaseWakeLock();
                //停止心跳服务
                Intent stopIntentHS = new Intent(getApplicationContext(), HeartbeatService.class);
                stopService(stopIntentHS);
                //停止上传图片服务
                Intent intentUPS = new Intent(getApplicationContext(), UploadPicService.class);
                stopService(intentUPS);
                //通知关闭首页
                sendBroadcast(new Intent().setAction("finish_home_page"));
                //跳转到登陆界面
                Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void error(int eventCode, String msg) {
        // Only forwards to the base class.
        super.error(eventCode, msg);
    }
}
