/*
 * Lets a staff member pick a meeting time for a renewal order. onCreate reads the order id and
 * posts a staff.renew.details request, and its reply fills the customer views. The booking button
 * opens a PickTimePopupWindow; a non-empty time chosen there is converted and posted as
 * staff.renew.booking. When that reply arrives, RenewCallPhoneActivity is opened for the same
 * order with the booked flag set, and this screen closes.
 */
package cn.com.quamelio.runman.activity.renew;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.bean.request.InstallBookingTimeBean;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.RenewParentBean;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.utils.Utils;
import cn.com.quamelio.runman.widget.LetterImageView;
import cn.com.quamelio.runman.widget.popwindow.PickTimePopupWindow;

import java.util.List;

/**
 * 描述：　续约工单预约时间
 */
public class RenewOrderTimeActivity extends BaseActivity implements PickTimePopupWindow.PickTimeListener{
    private LetterImageView mLetterIv;
    private TextView mTimeTv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private TextView mCustomerAccountTv;
    private TextView mCustomerBusinessTv;
    private TextView mCustomerValidityPeriod;
    private ImageView mCallPhoneIv;
    private String mCustomerPhone;
    private Button mOrderTimeBtn;
    private String mOrderId;
    private PickTimePopupWindow mTimePopupWindow;
    private TextView mChargeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and title bar are set through BaseActivity helpers; mLeftIv, used in setListener,
        // is inherited from BaseActivity.
        setView(R.layout.activity_renew_order_time);
        setTopic(R.string.topic_renew);
        setImgBtnRes(R.drawable.red_back_arrow,0);
        initView();
        setListener();
        //请求订单详情
        if (getIntent() != null) {
            // The id is passed on as given; requestOrderDetail converts it with Integer.valueOf,
            // so it must be a decimal integer string.
            mOrderId = getIntent().getStringExtra("order_id");
            requestOrderDetail(mOrderId);
        }
    }

    private void initView() {
        mTimePopupWindow = new PickTimePopupWindow(this);
        // One popup is built here and reused; the chosen time comes back through
        // onPickTimeListener.
        mTimePopupWindow.setOutsideTouchable(false);
        mTimePopupWindow.setPickTimeListener(this);
        mLetterIv = (LetterImageView) findViewById(R.id.liv_work_type);
        mLetterIv.setOval(true);
        // Draws the letter that LetterMsg gives for type 6, the same number RenewCallPhoneActivity
        // stores as the current work type.
        mLetterIv.setLetter(LetterMsg.getLetter(6), 6);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mCustomerAccountTv = (TextView) findViewById(R.id.tv_customer_account);
        mCustomerBusinessTv = (TextView) findViewById(R.id.tv_customer_business);
        mCustomerValidityPeriod = (TextView) findViewById(R.id.tv_validity_period);
        mCallPhoneIv = (ImageView) findViewById(R.id.iv_call_phone);
        mChargeTv = (TextView)findViewById(R.id.tv_charge);
        mOrderTimeBtn = (Button) findViewById(R.id.btn_order_meeting_time);
    }

    private void setListener() {
        mLeftIv.setOnClickListener(this);
        mOrderTimeBtn.setOnClickListener(this);
        mCallPhoneIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_call_phone:
               Utils.callPhone(this, mCustomerPhone);
                break;
            case R.id.btn_order_meeting_time:
                //预约见面时间
                mTimePopupWindow.showAtLocation((View) findViewById(R.id.btn_order_meeting_time),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

        }
    }

    /**
     * 功能描述：　请求订单详情
     * 参数描述：　order_id:客户订单号
     * 返回值：　void
     */
    private void requestOrderDetail(String order_id) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject(
                "staff.renew.details", requestBean);
        mNetController.post(request, RenewParentBean.class);
    }

    /**
     * 功能描述：　请求预约时间
     * 参数描述：　booking_time:预约时间
     * 返回值：　void
     */
    private void requestOrderTime(String booking_time) {
        InstallBookingTimeBean requestBean = new InstallBookingTimeBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(mOrderId);
        // The picked string is converted by TimeUtil.getBookingTimeByDate before sending; the
        // order id is sent as the raw string here, whereas the details request converts it to an
        // integer.
        String bookingTime = TimeUtil.getBookingTimeByDate(booking_time);
        requestBean.setBooking_time(bookingTime);
        RequestJsonObject request = new RequestJsonObject(
                "staff.renew.booking", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    private void setData(RenewParentBean bean) {
        // Fills the customer fields from the details reply; the extra text goes into the account
        // line, which is hidden when extra is empty.
        mCustomerPhone = bean.getDetails().getPhone();
        mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails().getBooking_time()));
        mCustomerNameTv.setText(bean.getDetails().getContact());
        mAddressTv.setText(bean.getDetails().getAddress());
        if (!TextUtils.isEmpty(bean.getDetails().getExtra())) {
            mCustomerAccountTv.setText(bean.getDetails().getExtra());
        } else {
            mCustomerAccountTv.setVisibility(View.GONE);
        }

    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        // Replies are told apart by the dispatch name used when posting.
        if (dispatch.equals("staff.renew.details")) {
            RenewParentBean response = (RenewParentBean) entity;
            if (response != null) {
                setData(response);
            }
        } else if (dispatch.equals("staff.renew.booking")) {
            // Any reply on the booking dispatch is treated as booked: the call screen is reopened
            // with repair_status_tag true, so it shows its check-in bar.
            Intent intent = new Intent(this, RenewCallPhoneActivity.class);
            intent.putExtra("repair_status_tag", true);
            intent.putExtra("order_id", mOrderId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public <T> void successList(String dispatch, List<T> list) {
        super.successList(dispatch, list);
    }

    @Override
    public void error(int code, String errorMessage) {
        super.error(code, errorMessage);
    }

    @Override
    public void onPickTimeListener(String chooseDate) {
        // An empty selection sends no booking request.
        if(!TextUtils.isEmpty(chooseDate)){
            requestOrderTime(chooseDate);
        }
    }
}
