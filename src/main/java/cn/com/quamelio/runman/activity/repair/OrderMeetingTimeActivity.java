/*
 * Shows a repair order's customer details and lets the technician either book a visit time or go
 * straight to repair. onCreate reads the order id from the intent and requests the order details;
 * the reply arrives in successEntity, which fills the text views. Picking a time in the popup
 * sends a booking request. When that succeeds, the screen opens RepairCallPhoneActivity with the
 * booking flag set and closes itself. The complete button skips booking and opens
 * RepairingActivity with the same order id.
 */
package cn.com.quamelio.runman.activity.repair;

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
import cn.com.quamelio.runman.bean.response.RepairParentBean;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.utils.Utils;
import cn.com.quamelio.runman.widget.LetterImageView;
import cn.com.quamelio.runman.widget.popwindow.PickTimePopupWindow;

import java.util.List;

/**
 * 预约上门时间或开始维修界面
 */
public class OrderMeetingTimeActivity extends BaseActivity implements
        PickTimePopupWindow.PickTimeListener {
    private LetterImageView mLetterIv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private TextView mCustomerAccountTv;
    private TextView mCustomerBusinessTv;
    private TextView mCustomerValidityPeriod;
    private TextView mTimeTv;
    private Button mCompeleteBtn;
    private ImageView mCallPhoneIv;
    private Button mOrderMeetingTimeBtn;
    private String mOrderId;
    private PickTimePopupWindow mTimePopupWindow;
    /**
     * Stays null until the order details arrive.
     */
    private String mCustomerPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_ordermeeting_time);
        setTopic(R.string.repair);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        initView();
        setListener();
        if (getIntent() != null) {
            mOrderId = getIntent().getStringExtra("order_id");
            // "order_id" must hold a decimal integer string, since requestOrderDetail parses it
            // with Integer.valueOf, which throws otherwise.
            requestOrderDetail(mOrderId);
        }
    }

    private void initView() {
        mTimePopupWindow = new PickTimePopupWindow(this);
        mTimePopupWindow.setOutsideTouchable(false);
        // The chosen date comes back to this activity through onPickTimeListener.
        mTimePopupWindow.setPickTimeListener(this);
        mLetterIv = (LetterImageView) findViewById(R.id.liv_work_type);
        mLetterIv.setOval(true);
        mLetterIv.setLetter(LetterMsg.getLetter(5),
                5);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mCustomerAccountTv = (TextView) findViewById(R.id.tv_customer_account);
        mCustomerBusinessTv = (TextView) findViewById(R.id.tv_customer_business);
        mCustomerValidityPeriod = (TextView) findViewById(R.id.tv_validity_period);
        mCallPhoneIv = (ImageView) findViewById(R.id.iv_call_phone);
        mCompeleteBtn = (Button) findViewById(R.id.btn_compelete);
        mOrderMeetingTimeBtn = (Button) findViewById(R.id.btn_order_meeting_time);
    }

    private void setListener() {
        mCallPhoneIv.setOnClickListener(this);
        mCompeleteBtn.setOnClickListener(this);
        mOrderMeetingTimeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_call_phone:
            Utils.callPhone(this, mCustomerPhone);
            break;
        case R.id.btn_order_meeting_time:
            // The popup is attached to the booking button's window and shown at the bottom,
            // horizontally centred, with no offset.
            mTimePopupWindow.showAtLocation(
                    (View) findViewById(R.id.btn_order_meeting_time), Gravity.BOTTOM
                            | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.btn_compelete:
            // Skips booking entirely: the repair screen opens with the same order id, and this
            // screen is removed from the back stack.
            Intent intent = new Intent(this, RepairingActivity.class);
            intent.putExtra("order_id", mOrderId);
            startActivity(intent);
            finish();
            break;
        }
    }

    /**
     * Shows the waiting dialog and posts a "staff.service.details" request with the user's token;
     * the reply is parsed as RepairParentBean and comes back through successEntity under the same
     * dispatch name.
     */
    private void requestOrderDetail(String order_id) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject repairRequest = new RequestJsonObject(
                "staff.service.details", requestBean);
        mNetController.post(repairRequest, RepairParentBean.class);
    }

    /**
     * Converts the picker's date string with TimeUtil.getBookingTimeByDate and posts it under
     * "staff.service.booking"; unlike the detail request, the order id is sent as the raw string.
     */
    private void requestOrderTime(String booking_time) {
        InstallBookingTimeBean requestBean = new InstallBookingTimeBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(mOrderId);
        String bookingTime = TimeUtil.getBookingTimeByDate(booking_time);
        requestBean.setBooking_time(bookingTime);
        RequestJsonObject request = new RequestJsonObject(
                "staff.service.booking", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    private void setData(RepairParentBean bean) {
        mCustomerPhone = bean.getDetails().getPhone();
        // The booking time is shown only as hours and minutes.
        mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails()
                .getBooking_time()));
        mCustomerNameTv.setText(bean.getDetails().getContact());
        mAddressTv.setText(bean.getDetails().getAddress());
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        // The dispatch name picks the branch, so it must match the method name used when the
        // request was posted.
        if (dispatch.equals("staff.service.details")) {
            RepairParentBean repairParent = (RepairParentBean) entity;
            // A null entity leaves the views empty.
            if (repairParent != null) {
                setData(repairParent);
            }
        } else if (dispatch.equals("staff.service.booking")) {
            // A successful booking moves on to the map screen with "repair_status_tag" true, which
            // makes that screen show its start-work bar; this screen then finishes.
            Intent intent = new Intent(this, RepairCallPhoneActivity.class);
            intent.putExtra("repair_status_tag", true);
            intent.putExtra("order_id", mOrderId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * No list request is made here, so list replies and errors are left entirely to BaseActivity.
     */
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
        // An empty choice sends no booking request.
        if (!TextUtils.isEmpty(chooseDate)) {
            requestOrderTime(chooseDate);
        }
    }

}
