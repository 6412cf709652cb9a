/*
 * Shows one order that a worker can grab, in a dialog 90% of the screen wide. The type code given
 * at construction (4, 5 or 6) picks which of the three beans is read, so the other two may be
 * null. onCreate inflates the layout, wires the close icon and grab button to this dialog, sizes
 * the window and then fills the texts from the chosen bean. Clicks are reported through the
 * listener from setListener; until one is set, a tap is only logged.
 */
package cn.com.quamelio.runman.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.response.InstallParentBean;
import cn.com.quamelio.runman.bean.response.RenewParentBean;
import cn.com.quamelio.runman.bean.response.RepairParentBean;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.LetterImageView;

/**
 * 抢单弹出框
 */
public class GrabOrderDialog extends AlertDialog implements View.OnClickListener {
    private Activity mActivity;

    private int mType;// 4:安装 5：维修 6：续保
    private InstallParentBean mInstallBean;
    private RepairParentBean mRepairBean;
    private RenewParentBean mRenewBean;
    private ImageView mCloseIv;
    private LetterImageView mLetterIv;
    private TextView mAppointMentTv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private Button mGrabOrderBtn;

    private GrapOrderListener mListener;

    /**
     * Only the bean that matches type is used. If that bean is null, the texts stay as the layout
     * provides them and any click closes the dialog.
     */
    public GrabOrderDialog(Activity activity, int type, InstallParentBean installBean,
                           RepairParentBean repairBean, RenewParentBean renewBean) {
        super(activity, R.style.MyDialogTheme);
        this.mActivity = activity;
        this.mType = type;
        this.mInstallBean = installBean;
        this.mRepairBean = repairBean;
        this.mRenewBean = renewBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after this runs, and it runs when the dialog is first created or
        // shown, so setData and onClick both depend on it.
        initView();
    }

    private void initView() {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_repair, null);

        mCloseIv = (ImageView) view.findViewById(R.id.iv_close);
        mCloseIv.setOnClickListener(this);
        mLetterIv = (LetterImageView) view.findViewById(R.id.liv_work_type);
        mLetterIv.setOval(true);
        // The badge letter comes from the type code alone, so it is correct even when the matching
        // bean is null.
        mLetterIv.setLetter(LetterMsg.getLetter(mType), mType);
        mAppointMentTv = (TextView) view.findViewById(R.id.tv_appointment);
        mCustomerNameTv = (TextView) view.findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) view.findViewById(R.id.tv_address);
        mGrabOrderBtn = (Button) view.findViewById(R.id.btn_grab_order);
        mGrabOrderBtn.setOnClickListener(this);

        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mActivity.getResources()
                .getDisplayMetrics();
        // Width is 90% of the display width, truncated: a 1080 px wide screen gives (int) 972.0 =
        // 972 px. The height keeps the window's own setting.
        lp.width = (int) (d.widthPixels * 0.9);
        dialogWindow.setAttributes(lp);

        // Must run last, because it writes into the text views looked up above.
        setData();

    }

    /**
     * Copies the appointment time, contact and address from the bean that matches the type code.
     * An unknown code or a null bean writes nothing. The time is formatted with the HH:mm pattern
     * after a fixed prefix, so only hour and minute appear. The three branches differ only in
     * which bean they read, so a field added to one display must be added to all three.
     */
    private void setData() {
        if (mType == 4) {//安装单
            if (mInstallBean != null) {
                mAppointMentTv.setText("预约时间:" + TimeUtil.getFormatTime("HH:mm",
                        mInstallBean.getDetails().getBooking_time()));
                mCustomerNameTv.setText(mInstallBean.getDetails().getContact());
                mAddressTv.setText(mInstallBean.getDetails().getAddress());
            }
        } else if (mType == 5) {//维修单
            if (mRepairBean != null) {
                mAppointMentTv.setText("预约时间:" + TimeUtil.getFormatTime("HH:mm",
                        mRepairBean.getDetails().getBooking_time()));
                mCustomerNameTv.setText(mRepairBean.getDetails().getContact());
                mAddressTv.setText(mRepairBean.getDetails().getAddress());
            }
        } else if (mType == 6) {//续保单
            if (mRenewBean != null) {
                mAppointMentTv.setText("预约时间:" + TimeUtil.getFormatTime("HH:mm",
                        mRenewBean.getDetails().getBooking_time()));
                mCustomerNameTv.setText(mRenewBean.getDetails().getContact());
                mAddressTv.setText(mRenewBean.getDetails().getAddress());
            }
        }
    }

    /**
     * Close icon and grab button share this handler and neither dismisses the dialog; the listener
     * receives the clicked view and must tell them apart by its id. With no bean for the type there
     * is no order to answer for, so either only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (mType == 4 && mInstallBean != null) {
                // The order id goes through String.valueOf, so the listener always gets it as
                // text, whatever type the getter returns.
                mListener.onGrapOrderClick(v, mType, String.valueOf(mInstallBean.getDetails()
                        .getOrder_id()));
            } else if (mType == 5 && mRepairBean != null) {
                mListener.onGrapOrderClick(v, mType, String.valueOf(mRepairBean.getDetails()
                        .getOrder_id()));
            } else if (mType == 6 && mRenewBean != null) {
                mListener.onGrapOrderClick(v, mType, String.valueOf(mRenewBean.getDetails()
                        .getOrder_id()));
            } else {
                dismiss();
            }

        } else {
            Logger.d("GrapOrderDialog未设置监听");
        }
    }

    /**
     * Can be called before or after show, because onClick reads the field at click time.
     */
    public void setListener(GrapOrderListener listener) {
        mListener = listener;
    }

    public interface GrapOrderListener {
        void onGrapOrderClick(View view, int type, String order_id);
    }
}
