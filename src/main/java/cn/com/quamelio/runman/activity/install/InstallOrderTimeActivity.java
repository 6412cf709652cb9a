/*
 * Lets the installer book an appointment time for an install order. On creation it requests the
 * order detail for the order_id extra and shows phone, booking time, contact and address from the
 * response. The book button opens a PickTimePopupWindow. A non-empty choice is converted by
 * TimeUtil and posted as staff.open.booking. When that dispatch returns, the same order id goes to
 * InstallCallPhoneActivity with repair_status_tag set to true, so that screen shows its check-in
 * bar, and this screen closes. Both network replies come back through successEntity, told apart by
 * dispatch name.
 */
package cn.com.quamelio.runman.activity.install;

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
import cn.com.quamelio.runman.bean.response.InstallParentBean;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.utils.Utils;
import cn.com.quamelio.runman.widget.LetterImageView;
import cn.com.quamelio.runman.widget.popwindow.PickTimePopupWindow;

import java.util.List;

/**
 * 安装订单预约时间页面
 */
public class InstallOrderTimeActivity extends BaseActivity
        implements PickTimePopupWindow.PickTimeListener {
    private LetterImageView mLetterIv;
    private TextView mTimeTv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private TextView mCustomerAccountTv;
    private TextView mCustomerBusinessTv;
    private TextView mCustomerValidityPeriod;
    private ImageView mCallPhoneIv;
    private TextView mChargeTv;
    private Button mOrderTimeBtn;
    private PickTimePopupWindow mTimePopupWindow;
    /**
     * Filled by setData; the dial button passes null until the detail response arrives.
     */
    private String mCustomerPhone;
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_install_order_time);
        setTopic(R.string.topic_install);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        initView();
        setListener();
        // requestOrderDetail parses the id with Integer.valueOf, so the order_id extra must be a
        // numeric string.
        if (getIntent() != null) {
            mOrderId = getIntent().getStringExtra("order_id");
            requestOrderDetail(mOrderId);
        }
    }

    private void initView() {
        mTimePopupWindow = new PickTimePopupWindow(this);
        mTimePopupWindow.setOutsideTouchable(false);
        mTimePopupWindow.setPickTimeListener(this);
        mLetterIv = (LetterImageView) findViewById(R.id.liv_work_type);
        mLetterIv.setOval(true);
        // Uses the same work-type code 4 that InstallCallPhoneActivity stores as the current work
        // type after check-in.
        mLetterIv.setLetter(LetterMsg.getLetter(4), 4);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mCustomerAccountTv = (TextView) findViewById(R.id.tv_customer_account);
        mCustomerBusinessTv = (TextView) findViewById(R.id.tv_customer_business);
        mCustomerValidityPeriod = (TextView) findViewById(R.id.tv_validity_period);
        mCallPhoneIv = (ImageView) findViewById(R.id.iv_call_phone);
        mChargeTv = (TextView) findViewById(R.id.tv_charge);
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
            case R.id.btn_order_meeting_time:
                // The popup reports its choice through onPickTimeListener, registered in initView.
                mTimePopupWindow.showAtLocation((View) findViewById(R.id.btn_order_meeting_time),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.iv_call_phone:
                Utils.callPhone(this, mCustomerPhone);
                break;
        }

    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail(String order_id) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject("staff.open.details", requestBean);
        mNetController.post(request, InstallParentBean.class);
    }

    /**
     * 提交预约时间
     */
    private void requestOrderTime(String booking_time) {
        InstallBookingTimeBean requestBean = new InstallBookingTimeBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(mOrderId);
        // The picked string is converted by TimeUtil before sending; the raw value from the popup
        // is only used as input here.
        String bookingTime = TimeUtil.getBookingTimeByDate(booking_time);
        Logger.d("选择的时间:" + bookingTime);
        requestBean.setBooking_time(bookingTime);
        RequestJsonObject request = new RequestJsonObject("staff.open.booking", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    /**
     * 为界面设置数据
     */
    private void setData(InstallParentBean bean) {
        // Assumes getDetails() is non-null; no field is checked before use.
        mCustomerPhone = bean.getDetails().getPhone();
        mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails().getBooking_time()));
        mCustomerNameTv.setText(bean.getDetails().getContact());
        mAddressTv.setText(bean.getDetails().getAddress());
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        // The dialog is dismissed for both dispatches, including the booking post, which does not
        // show the dialog itself.
        dismissWaitingDialog();
        if (dispatch.equals("staff.open.details")) {
            InstallParentBean response = (InstallParentBean) entity;
            if (response != null) {
                setData(response);
            }
        } else if (dispatch.equals("staff.open.booking")) {
            // The response body is not read; reaching this callback for the booking dispatch is
            // enough to advance, with repair_status_tag true so the next screen treats the order
            // as booked.
            Intent intent = new Intent(this, InstallCallPhoneActivity.class);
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
        // An empty choice sends nothing and leaves the screen as it is.
        if (!TextUtils.isEmpty(chooseDate)) {
            requestOrderTime(chooseDate);
        }
    }
}
