/*
 * Shows the same order popup as a plain Dialog, driven by one PayLoadBean whose type and data fill
 * the view. The payload's dispatch type sets the button label. It is also passed back on every
 * click to the callback from setListener, together with the type and the order id. Neither the
 * close icon nor the button dismisses the dialog here, so the callback must do it.
 */
package cn.com.quamelio.runman.widget.dialog;

import android.app.Dialog;
import android.content.Context;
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
import cn.com.quamelio.runman.bean.PayLoadBean;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.TimeUtil;

public class OrderDialog extends Dialog implements View.OnClickListener {
	private Context mContext;

	private PayLoadBean mPayLoadBean;
	private int mType;
	private ImageView mCloseIv;
	private TextView mLetterIv;
	private TextView mAppointMentTv;
	private TextView mCustomerNameTv;
	private TextView mAddressTv;
	private Button mGrabOrderBtn;

	private OrderDialogCallBack mListener;

	public OrderDialog(Context context, PayLoadBean singleBean) {
		super(context, R.style.MyDialogTheme);
		this.mContext = context;
		this.mPayLoadBean = singleBean;
		// The type is read once here, so the payload must be non-null when the dialog is built.
		this.mType = singleBean.getType();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {

		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_repair, null);

		mCloseIv = (ImageView) view.findViewById(R.id.iv_close);
		mCloseIv.setOnClickListener(this);
		mLetterIv = (TextView) view.findViewById(R.id.liv_work_type);
		mAppointMentTv = (TextView) view.findViewById(R.id.tv_appointment);
		mCustomerNameTv = (TextView) view.findViewById(R.id.tv_customer_name);
		mAddressTv = (TextView) view.findViewById(R.id.tv_address);
		mGrabOrderBtn = (Button) view.findViewById(R.id.btn_grab_order);
		// Dispatch type 0 gives the grab label and 1 the scan label. Any other value keeps the
		// label from the layout.
		if (mPayLoadBean.getData().getDispatch_type() == 0) {
			mGrabOrderBtn.setText(R.string.grab_order);
		} else if (mPayLoadBean.getData().getDispatch_type() == 1) {
			mGrabOrderBtn.setText(R.string.common_scan_order);
		}
		mGrabOrderBtn.setOnClickListener(this);

		setContentView(view);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources()
								   .getDisplayMetrics();
		// Width is 90% of the display width, truncated toward zero: a 720 px screen gives 648 px.
		lp.width = (int) (d.widthPixels * 0.9);
		dialogWindow.setAttributes(lp);

		setData();

	}

	private void setData() {
		if (mPayLoadBean != null) {
			// Here the badge is a plain TextView and gets only the letter for the payload's type.
			mLetterIv.setText(LetterMsg.getLetter(mPayLoadBean.getType()));
			mAppointMentTv.setText("预约时间:" + TimeUtil.getFormatTime("HH:mm",
					mPayLoadBean.getData().getBooking_time()));
			mCustomerNameTv.setText(mPayLoadBean.getData().getContact());
			mAddressTv.setText(mPayLoadBean.getData().getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// Both clickable views send the same order id and dispatch type, so the callback must
			// check the view's id to tell close from the action button.
			mListener.onGrapOrderClick(v, mType,
					String.valueOf(mPayLoadBean.getData().getOrder_id()),
					mPayLoadBean.getData().getDispatch_type());
		} else {
			Logger.d("GrapOrderDialog未设置监听");
		}
	}

	public void setListener(OrderDialogCallBack listener) {
		mListener = listener;
	}

	public interface OrderDialogCallBack {
		void onGrapOrderClick(View view, int type, String order_id, int type_fang_Shi);
	}

}
