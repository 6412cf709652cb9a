/*
 * Shows a repair order that is in service and lets the worker finish it. onCreate reads the order
 * id from the launching Intent and posts a staff.service.details request. The reply comes back
 * through successEntity, which fills in the time, contact and address. The worker picks a fault in
 * FaultTypeActivity, and onActivityResult stores it in mChooseFaultBean. The finish button then
 * posts staff.service.checkout with the location, fault, remark and the steps walked since the
 * repair began. A successful checkout resets the saved start step, clears task info and returns to
 * the home page.
 */
package cn.com.quamelio.runman.activity.repair;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.bean.FaultBean;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.RepairCompeleteBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.RepairParentBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.LetterImageView;

import java.util.List;

/**
 * 服务中页面
 */
public class RepairingActivity extends BaseActivity {


    /**
     * 类型图标
     */
    private LetterImageView mLetterIv;
    /**
     * 服务时间
     */
    private TextView mTimeTv;
    /**
     * 客户名称
     */
    private TextView mCustomerNameTv;
    /**
     * 小区名称
     */
    private TextView mAddressTv;
    /**
     * 客户账号
     */
    private TextView mCustomerAccountTv;
    /**
     * 客户业务
     */
    private TextView mCustomerBusinessTv;
    /**
     * 客户有效期
     */
    private TextView mCustomerValidityPeriod;
    /**
     * 订单价格
     */
    private TextView mOrderPirceTv;
    /**
     * 选择故障类型请求码
     */
    private final int CHOOSE_FAULT_TYPE = 103;
    /**
     * 选择故障类型布局
     */
    private RelativeLayout mChooseFaultTypeLayout;
    /**
     * 故障类型
     */
    private TextView mFaultTypeTv;
    /**
     * 服务备注
     */
    private EditText mRemarksEdt;
    /**
     * 选择故障类型
     */
    private FaultBean mChooseFaultBean;

    /**
     * 订单号
     */
    private String mOrderId;


    /**
     * setView must run before initView, because findViewById needs the inflated layout. initView
     * must run before setListener, because the listeners attach to the views it finds. The order
     * id is kept in mOrderId because requestComplete reuses it for checkout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_repairing);
        setTopic(R.string.repair);
        setImgBtnRes(0, 0);
        setTextBtnRes(0, R.string.common_finish_work);
        setSwipeBackEnable(false);
        initView();
        setListener();

        if (getIntent() != null) {
            mOrderId = getIntent().getStringExtra("order_id");
            requestOrderDetail(mOrderId);
        }

    }

    /**
     * The type icon is an oval with letter type 5 fixed here, whereas the list adapters take the
     * type from each item.
     */
    private void initView() {

        mLetterIv = (LetterImageView) findViewById(R.id.liv_work_type);
        mLetterIv.setOval(true);
        mLetterIv.setLetter(LetterMsg.getLetter(5), 5);

        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mCustomerAccountTv = (TextView) findViewById(R.id.tv_customer_account);
        mCustomerBusinessTv = (TextView) findViewById(R.id.tv_customer_business);
        mCustomerValidityPeriod = (TextView) findViewById(R.id.tv_validity_period);
        mOrderPirceTv = (TextView) findViewById(R.id.tv_order_price);
        mChooseFaultTypeLayout = (RelativeLayout) findViewById(R.id.rl_choose_fault_type);
        mFaultTypeTv = (TextView) findViewById(R.id.tv_fault_type);
        mRemarksEdt = (EditText) findViewById(R.id.edt_remarks);

    }


    /**
     * The activity itself handles both clicks, and onClick tells them apart by view id.
     */
    private void setListener() {

        mRightTv.setOnClickListener(this);
        mChooseFaultTypeLayout.setOnClickListener(this);
    }


    /**
     * request order detail
     *
     * @param order_id
     */
    private void requestOrderDetail(String order_id) {
        // The waiting dialog opened here is closed in successEntity when the reply arrives.
        // order_id must parse as an int, since Integer.valueOf throws NumberFormatException
        // otherwise. The reply is parsed as RepairParentBean and routed back under the dispatch
        // name staff.service.details.
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject repairRequest = new RequestJsonObject("staff.service.details", requestBean);
        mNetController.post(repairRequest, RepairParentBean.class);
    }


    /**
     * request complete work
     */
    private void requestComplete(FaultBean faultBean) {
        // faultBean must be non-null, since getFault is called on it. Checkout sends the token,
        // the order id, the current GlobalConstant latitude and longitude, the fault and the
        // trimmed remark.
        showWaitingDialog();

        RepairCompeleteBean requestBean = new RepairCompeleteBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(mOrderId));
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        requestBean.setFault(faultBean.getFault());

        //Record steps and distance only when greater than the starting step
        if (StepDetector.CURRENT_STEP != 0 && StepDetector.CURRENT_STEP > mUserPreferences.getRepairStartStep()) {
            // Steps are the step-counter reading minus the count saved when the repair started.
            // For example, a reading of 1500 with a start of 1200 sends 300 steps and
            // getDistance(300). A reading of 0, or one not above the start, sends 0 for both, so
            // the count is never negative.
            requestBean.setDistance(StepDetector.getDistance(StepDetector.CURRENT_STEP - mUserPreferences.getRepairStartStep()));
            requestBean.setStep(StepDetector.CURRENT_STEP - mUserPreferences.getRepairStartStep());
        } else {
            requestBean.setDistance(0);
            requestBean.setStep(0);
        }


        requestBean.setFault_extra(mRemarksEdt.getText().toString().trim());
        RequestJsonObject request = new RequestJsonObject("staff.service.checkout", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }


    /**
     * set data
     *
     * @param bean
     */
    private void setData(RepairParentBean bean) {

        // Details, booking time, contact and address must all be present. If any is null the page
        // shows an error toast and closes. The booking time is shown as hours and minutes only,
        // e.g. 09:30, with the date dropped.
        if (bean.getDetails() != null && bean.getDetails().getBooking_time() != null && bean.getDetails().getContact() != null && bean.getDetails().getAddress() != null) {

            mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails().getBooking_time()));
            mCustomerNameTv.setText(bean.getDetails().getContact());
            mAddressTv.setText(bean.getDetails().getAddress());
        } else {
            showToast(R.string.error_data);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.rl_choose_fault_type:
                Intent intent = new Intent(RepairingActivity.this, FaultTypeActivity.class);
                startActivityForResult(intent, CHOOSE_FAULT_TYPE);
                break;

            case R.id.tv_right:
                // Finishing is refused with a toast only while the fault label still shows its
                // placeholder and no fault bean is held. Otherwise checkout is requested with
                // mChooseFaultBean.
                if (mFaultTypeTv.getText().toString().trim().equals(getString(R.string.choose_fault_type)) && mChooseFaultBean == null) {
                    showToast(R.string.toast_choose_fault_type);
                } else {
                    requestComplete(mChooseFaultBean);
                }


                break;

        }
    }


    @Override
    public <T> void successEntity(String dispatch, T entity) {
        // Replies are told apart by the dispatch name used when posting. The waiting dialog is
        // dismissed first for both, matching showWaitingDialog in both request methods. A null
        // detail entity is ignored.
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        if (dispatch.equals("staff.service.details")) {
            RepairParentBean repairParent = (RepairParentBean) entity;
            if (repairParent != null)
                setData(repairParent);
        } else if (dispatch.equals("staff.service.checkout")) {
            BooleanResponse response = (BooleanResponse) entity;
            // Only a successful checkout moves on. The start step is reset to 0 so the next repair
            // counts from a fresh baseline, task info is cleared, and the home page opens before
            // this page finishes. On failure the page stays open.
            if (response.isSuccess()) {
                // clear informarion about Walking distance
                mUserPreferences.setRepairStartStep(0);

                mGlobalPreferences.clearTaskInfo();
                Intent intent;
                intent = new Intent(RepairingActivity.this, HomePageActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any reply to CHOOSE_FAULT_TYPE that carries data is read.
        // The label changes only when a fault bean came back under fault_type.
        if (requestCode == CHOOSE_FAULT_TYPE && data != null) {

            mChooseFaultBean = (FaultBean) data.getSerializableExtra("fault_type");
            if (mChooseFaultBean != null) {
                mFaultTypeTv.setText(mChooseFaultBean.getFault_title());
            }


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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so with swipe-back also disabled the page cannot
        // be left by going back. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
