/*
 * Handles push SDK broadcasts. A payload broadcast is acknowledged, decoded into a PayLoadBean and
 * shown as a notification, and order types 4, 5 and 6 also raise a system-alert OrderDialog. A
 * client-id broadcast stores the id and uploads it when a token exists and no upload is recorded.
 * Dialog buttons come back through onGrapOrderClick, which either posts a grab request or opens a
 * call-phone screen directly. Network results arrive through the NetWorkCallBack methods, and
 * successEntity picks its branch by the dispatch name given when the request was built. The
 * callbacks read mContext, mPayloadBean, mNetController and sp, so they rely on onReceive and
 * showDialog having set these on the same instance.
 */
package cn.com.quamelio.runman.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.install.InstallCallPhoneActivity;
import cn.com.quamelio.runman.activity.renew.RenewCallPhoneActivity;
import cn.com.quamelio.runman.activity.repair.RepairCallPhoneActivity;
import cn.com.quamelio.runman.bean.PayLoadBean;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.UploadClientIdRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.net.NetWorkController;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.NotificationUtil;
import cn.com.quamelio.runman.utils.StringUtil;
import cn.com.quamelio.runman.utils.sp.UserPreferences;
import cn.com.quamelio.runman.utils.toast.AppToast;
import cn.com.quamelio.runman.widget.dialog.OrderDialog;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;

import java.util.List;

/**
 * 个推透传接收器类
 */
public class PushReceiver extends BroadcastReceiver implements NetWorkController.NetWorkCallBack,
        OrderDialog.OrderDialogCallBack {

    // 当前消息内容
    public static StringBuilder payloadData = new StringBuilder();

    /**
     * Context from the latest onReceive, used later to build the dialog, intents and toasts.
     */
    private Context mContext;

    /**
     * Created in onReceive; showToast creates one itself if it is still null.
     */
    private AppToast mAppToast;

    /**
     * Rebuilt on every onReceive and read for the token in each grab request.
     */
    private UserPreferences mUserPreferences;
    // Dialog
    private OrderDialog mOrderDialog;
    // POST请求
    private NetWorkController mNetController;
    // 透传消息实体bean
    private PayLoadBean mPayloadBean;

    /**
     * Assigned only in the client-id branch; successEntity uses it to record that the cid was
     * uploaded.
     */
    private UserPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // 初始化SharedPreferences
        mUserPreferences = new UserPreferences(context);
        mAppToast = new AppToast(context);
        Bundle bundle = intent.getExtras();
        Logger.d("onReceive() action=" + bundle.getInt("action"));

        // An absent "action" key reads as 0, which matches no case, so the broadcast is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                // taskid and messageid identify the message for the feedback call below.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // smartPush第三方回调接口调用
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

                // The feedback is sent even when no payload bytes arrive; only the notification
                // and dialog are skipped.
                if (payload != null) {
                    // The bytes are decoded with the platform default charset, passed through
                    // StringUtil.convert, then parsed by fastjson.
                    String data = new String(payload);
                    Logger.d("订单推送消息 : " + data);
                    // 将订单消息封装成实体Bean
                    PayLoadBean payloadBean = JSON.parseObject(StringUtil.convert(data), PayLoadBean.class);
                    // If parsing yields null, neither the notification nor the dialog appears.
                    if (payloadBean != null) {
                        // Every parsed message gets a notification; only types 4, 5 and 6, the
                        // ones onGrapOrderClick handles, also open the dialog.
                        NotificationUtil.getInstance(context).buildCreateNewTaskNotification(context, payloadBean);
                        // 显示DIalog
                        if (payloadBean.getType() == 4 || payloadBean.getType() == 5 || payloadBean.getType() == 6) {
                            showDialog(payloadBean);
                        }
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送

                String cid = bundle.getString("clientid");
                Logger.d("个推cid : " + cid);

                sp = new UserPreferences(context);
                sp.setClientId(cid);

                // The controller must exist before requestUploadCid, which skips the post when
                // mNetController is null; with no token or with the upload already recorded, only
                // the local cid is saved.
                if (!TextUtils.isEmpty(sp.getToken()) && !sp.isUploadedCid()) {
                    mNetController = new NetWorkController(context, this, false);
                    requestUploadCid(cid, sp.getToken());
                }
                // 保存cid到本地
                new UserPreferences(context).setClientId(cid);

                break;
        }
    }

    /**
     * Dialog显示
     */
    private void showDialog(PayLoadBean bean) {

        // A new controller per dialog sends its grab results back to this receiver instance.
        mNetController = new NetWorkController(mContext, this, false);

        // Kept so onGrapOrderClick and successEntity can read the order id after the user acts.
        mPayloadBean = bean;

        mOrderDialog = new OrderDialog(mContext.getApplicationContext(), bean);
        mOrderDialog.setListener(this);
        // Touching outside does not close the dialog; it closes only through its buttons.
        mOrderDialog.setCanceledOnTouchOutside(false);
        // TYPE_SYSTEM_ALERT lets the dialog appear over other apps without an activity window,
        // which needs the system alert window permission.
        mOrderDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mOrderDialog.show();
    }

    /**
     * 抢单请求
     */
    private void requestGrabRepairOrder(String order_id) {
        // 构建PostBody
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        // Integer.valueOf throws NumberFormatException for a null or non-numeric order id.
        requestBean.setOrder_id(Integer.valueOf(order_id));
        // successEntity matches this dispatch name to open the repair call screen.
        RequestJsonObject request = new RequestJsonObject("staff.service.answer", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    /**
     * 抢装宽带请求
     */
    private void requestGrabInstallOrder(String order_id) {
        // 构建PostBody
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        // successEntity matches this dispatch name to open the install call screen.
        RequestJsonObject request = new RequestJsonObject("staff.open.answer", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    /**
     * 抢续费工单请求
     */
    private void requestGrabRenewOrder(String order_id) {
        // 构建PostBody
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        // successEntity matches this dispatch name to open the renew call screen.
        RequestJsonObject request = new RequestJsonObject("staff.renew.answer", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    /**
     * 上传cid
     */
    private void requestUploadCid(String cid, String token) {
        UploadClientIdRequestBean requestBean = new UploadClientIdRequestBean();
        requestBean.setToken(token);
        requestBean.setGt_client_id(cid);
        requestBean.setType(0);
        // On success, successEntity records the upload in sp, so later client-id broadcasts skip
        // it.
        RequestJsonObject reqeust = new RequestJsonObject("system.report.clientid", requestBean);
        if (mNetController != null) {
            mNetController.post(reqeust, BooleanResponse.class);
        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        if (dispatch.equals("system.report.clientid")) {
            Logger.d("个推广播中上传cid成功");
            sp.setIsUploadedCid(true);

        } else if (dispatch.equals("staff.service.answer")) {
					/* 抢单成功跳转到电话联系 */
            BooleanResponse repairAccept = (BooleanResponse) entity;
            // A false result opens nothing; the dialog was already dismissed when the request was
            // sent.
            if (repairAccept.isSuccess()) {
                Intent intent = new Intent(mContext, RepairCallPhoneActivity.class);
                intent.putExtra("order_id", mPayloadBean.getData().getOrder_id());
                // A context outside any activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // Cleared after use so a later result cannot reuse this order.
                mPayloadBean = null;
            }
        } else if (dispatch.equals("staff.open.answer")) {
					/* 抢单成功跳转到电话联系 */
            BooleanResponse repairAccept = (BooleanResponse) entity;
            if (repairAccept.isSuccess()) {
                Intent intent = new Intent(mContext, InstallCallPhoneActivity.class);
                intent.putExtra("order_id", mPayloadBean.getData().getOrder_id());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                mPayloadBean = null;
            }
        } else if (dispatch.equals("staff.renew.answer")) {
					/* 抢单成功跳转到电话联系 */
            BooleanResponse repairAccept = (BooleanResponse) entity;
            if (repairAccept.isSuccess()) {
                Intent intent = new Intent(mContext, RenewCallPhoneActivity.class);
                intent.putExtra("order_id", mPayloadBean.getData().getOrder_id());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                mPayloadBean = null;
            }
        }
    }

    @Override
    public <T> void successList(String dispatch, List<T> list) {
    }

    @Override
    public void error(int code, String errorMessage) {
        // Server or network errors show as a toast; showToast ignores empty messages.
        showToast(errorMessage);
    }

    @Override
    public void errorListener(int statusCode, String dispatch) {
    }

    @Override
    public void onGrapOrderClick(View v, int type, String orderId, int dispatch_type) {
        // The clicked view id decides the action; iv_close only dismisses the dialog.
        switch (v.getId()) {
            // 关闭界面
            case R.id.iv_close:
                if (mOrderDialog != null) {
                    mOrderDialog.dismiss();
                }
                break;

            case R.id.btn_grab_order:
                /* 抢单 */
                if (dispatch_type == 0) {
                    switch (type) {
                        // 装宽带工单
                        case 4:
                            requestGrabInstallOrder(orderId);
                            break;
                        // 维修工单
                        case 5:
                            requestGrabRepairOrder(orderId);
                            break;
                        // 续费工单
                        case 6:
                            requestGrabRenewOrder(orderId);
                            break;
                    }
                } else if (dispatch_type == 1) {
                    switch (type) {
                        // 装宽带工单
                        case 4:
                            Intent intent = new Intent(mContext, InstallCallPhoneActivity.class);
                            // The order id is read from mPayloadBean, not from the orderId
                            // argument, and passed as a String.
                            intent.putExtra("order_id", String.valueOf(mPayloadBean.getData().getOrder_id()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            mPayloadBean = null;
                            break;
                        // 维修工单
                        case 5:
                            Intent intent1 = new Intent(mContext, RepairCallPhoneActivity.class);
                            intent1.putExtra("order_id", String.valueOf(mPayloadBean.getData().getOrder_id()));
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent1);
                            mPayloadBean = null;
                            break;
                        // 续费工单
                        case 6:
                            Intent intent2 = new Intent(mContext, RenewCallPhoneActivity.class);
                            intent2.putExtra("order_id", String.valueOf(mPayloadBean.getData().getOrder_id()));
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent2);
                            mPayloadBean = null;
                            break;
                    }
                }
                // The dialog closes as soon as the request is sent or the screen starts, before
                // any network result.
                if (mOrderDialog != null) {
                    mOrderDialog.dismiss();
                }

                break;
        }
    }

    /**
     * Builds and shows one toast; a null or empty message does nothing.
     */
    protected void showToast(String toast) {
        if (mAppToast == null) {
            mAppToast = new AppToast(mContext);
        }
        if (!TextUtils.isEmpty(toast)) {
            // Cancelling every visible toast first keeps messages from stacking.
            AppToast.cancelAllSuperToasts();
            mAppToast.setText(toast);
            mAppToast.setAnimations(AppToast.Animations.FLYIN);
            mAppToast.setDuration(AppToast.Duration.MEDIUM);
            mAppToast.setTextSize(AppToast.TextSize.SMALL);
            mAppToast.setBackground(AppToast.Background.GRAY);
            mAppToast.show();
        }
    }
}
