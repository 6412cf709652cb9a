/*
 * Shows one meeting order's details and lets the user check in to it by scanning a QR code. On
 * creation, the order bean passed in the intent supplies the id for a "staff.meeting.details"
 * request. The reply arrives in successEntity, which fills the text views and adds one label per
 * participant to the flow layout. The sign button opens CaptureActivity for a result, and
 * onActivityResult parses the scanned text as JSON. Only when its plan_id equals the order's id
 * does it post a "staff.meeting.checkin" request, and a successful reply closes the screen. Both
 * requests open a waiting dialog that successEntity dismisses.
 */
package cn.com.quamelio.runman.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.bean.QRInfoBean;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.SignMeetingRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.MeetingDetailsResponseBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.FlowLayout;

import java.util.List;

import org.json.JSONObject;

public class MeetingActivity extends BaseActivity {
    private FlowLayout mFlowLayout; //Flow Layout
    private TextView mPromoterTv; // 会议发起人
    private TextView mMeetingNameTv; // 会议名称
    private TextView mMeetingAddrTv; // 会议地址
    private TextView mMeetingDateTv; // 会议日期
    private TextView mMeetingSummaryTv; // 会议总结
    private TextView mOrderIdTv; // 订单Id
    private Button mScanningSignBtn; // 扫描签到

    /**
     * Order passed in under the "order" extra; its id keys the details request, fills the order
     * label in setData and is the value a scanned plan_id must equal.
     */
    private WorkListByDateResponseBean mOrderBean;


    /**
     * Request code that routes the CaptureActivity result to the check-in branch of
     * onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_meeting);
        setTopic(R.string.topic_meeting);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        initView();
        if (getIntent() != null) {
            mOrderBean = (WorkListByDateResponseBean) getIntent().getSerializableExtra("order");
            // The id is a string here; requestMeetingDetails converts it with Integer.valueOf, so
            // a non-numeric id throws there.
            requestMeetingDetails(mOrderBean.getId());
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
        mScanningSignBtn = (Button) findViewById(R.id.btn_scanning_sign);
        mScanningSignBtn.setOnClickListener(this);
        mPromoterTv = (TextView) findViewById(R.id.tv_promoter);
        mMeetingNameTv = (TextView) findViewById(R.id.tv_meeting_name);
        mMeetingAddrTv = (TextView) findViewById(R.id.tv_meeting_position);
        mMeetingDateTv = (TextView) findViewById(R.id.tv_meeting_date);
        mFlowLayout = (FlowLayout) findViewById(R.id.fl_meeting_participant);
        mMeetingSummaryTv = (TextView) findViewById(R.id.tv_meeting_summary);
    }

    /**
     * 设置详情
     */
    private void setData(MeetingDetailsResponseBean bean) {
        mPromoterTv.setText(bean.getDetail().getOperator());
        mMeetingNameTv.setText(bean.getDetail().getType());
        mMeetingAddrTv.setText(bean.getDetail().getAddress());
        String startTime = TimeUtil.getFormatTime("yyyy年MM月dd日 EEE HH:mm",bean.getDetail().getBegin_time());
        // The end time keeps only hours and minutes, so the combined text reads as one range on
        // the start's day: the full start stamp, a "-", then the end clock time.
        String endTime = TimeUtil.getFormatTime("HH:mm",bean.getDetail().getEnd_time());
        mMeetingDateTv.setText(startTime+"-"+endTime);
        setPeople(bean.getDetail().getEmployees());
        mMeetingSummaryTv.setText(bean.getDetail().getExtra());
        mOrderIdTv.setText(mOrderBean.getId());
    }

    /**
     * 设置参会人员
     * @param people
     */
    private void setPeople(List<String> people){
        // A null or empty list adds no labels.
        if(people == null || people.size() <= 0){
            return;
        }
        int size = people.size();
        for(int i = 0; i < size; i++){
            // Labels are appended, not replaced, so each call adds to whatever the flow layout
            // already holds.
            TextView tv = new TextView(getApplicationContext());
            tv.setText(people.get(i));
            tv.setTextSize(15f);
            tv.setTextColor(getColorFormResource(R.color.text_gray));
            mFlowLayout.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_scanning_sign: //扫描签到
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                // CLEAR_TOP makes an existing CaptureActivity in this task come forward with the
                // activities above it closed, instead of stacking a second scanner.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);//扫描二维码
                break;
            default://do nothing
                break;
        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        // The dispatch is the method name given to RequestJsonObject and decides how the entity is
        // cast, so it must match the strings used in the request methods below.
        if (dispatch.equals("staff.meeting.checkin")) {
             BooleanResponse bean = (BooleanResponse) entity;
            if (bean.isSuccess()) {
                showToast(R.string.sign_success);
                // Only a successful check-in closes the screen; a failure leaves it open so the
                // user can scan again.
                finish();
            } else {
                showToast(R.string.sign_failed);
            }
        } else if (dispatch.equals("staff.meeting.details")) {
            MeetingDetailsResponseBean response = (MeetingDetailsResponseBean) entity;
            setData(response);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE://扫描二维码
                // A cancelled scan and an empty result string are both ignored without any
                // message.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if(!TextUtils.isEmpty(bundle.getString("result"))){
                        Logger.d("签到扫描的内容"+bundle.getString("result"));
                        try {
                            // The scan result must be a JSON object; any other code is no meeting's
                            // code. Only plan_id decides the outcome; the other fields just fill the bean.
                            JSONObject json = new JSONObject(bundle.getString("result"));
                            String plan_id = json.optString("plan_id");
                            String master = json.optString("master");
                            String meeting_name = json.optString("meeting_name");
                            String meeting_address = json.optString("meeting_address");
                            QRInfoBean bean = new QRInfoBean(plan_id, master, meeting_name, meeting_address);
                            // Example: an order id of "42" with a scanned plan_id of "42" sends
                            // the check-in. A plan_id of "43", or a code without plan_id
                            // (optString gives ""), shows the wrong-meeting toast.
                            if (mOrderBean.getId().equals(bean.getPlan_id())) {
                                requestSignMeeting(bean.getPlan_id());
                            } else {
                                showToast("错误会议签到");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            showToast("错误会议签到");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 会议签到
     */
    private void requestSignMeeting(String order_id) {
        showWaitingDialog();
        SignMeetingRequestBean requestBean = new SignMeetingRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(order_id);
        // Coordinates are read from the shared GlobalConstant fields as they stand when the
        // request is built; nothing here refreshes them.
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        // This method name comes back as the dispatch in successEntity, where the reply is cast to
        // BooleanResponse.
        RequestJsonObject request = new RequestJsonObject("staff.meeting.checkin", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }
    /**
     * 请求会议的详情
     * @param order_id
     */
    private void requestMeetingDetails(String order_id) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        // Unlike the check-in request, which sends the id as a string, the details request sends
        // it as an integer.
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject("staff.meeting.details", requestBean);
        mNetController.post(request, MeetingDetailsResponseBean.class);
    }

}
