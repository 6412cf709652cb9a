/*
 * Shows a maintenance order while work is in progress. The header shows times, location and type,
 * and the list shows the order's boxes (units) from the detail's box_list. The
 * "staff.reform.details" response fills the unit list and a separate image list. Tapping a unit
 * not yet reformed opens MaintainTakePhotoActivity with that unit, the order, the images whose
 * box_no matches and the unit's index. A MAINTAIN_COMPELETE result carrying that index marks the
 * unit reformed. The right text button posts "staff.reform.checkout" with the position and the
 * steps walked since the stored start step; on success it resets the stored step to 0 and closes.
 */
package cn.com.quamelio.runman.activity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.adapter.PlanMaintainUnitAdapter;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.PlanMaintainSignRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.BoxImageInfoBean;
import cn.com.quamelio.runman.bean.response.PlanMaintainDetailBoxBean;
import cn.com.quamelio.runman.bean.response.PlanMaintainParentBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.LetterImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 维保过程中页面
 * 
 */
public class PlanMaintainWorkingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * 拍照已完成
	 */
	public static final int MAINTAIN_COMPELETE = 106;

	private LetterImageView mLetterIv;

	private TextView mStartDateTv;

	private TextView mDateTv;

	private TextView mAddressTv;

	private TextView mWorkTypeTv;

	private TextView mWorkPayTv;

	private ListView mListView;

	/**
	 * Backs the adapter; a unit's index here is its list position minus one, because the header
	 * takes position 0.
	 */
	private List<PlanMaintainDetailBoxBean> mUnitList = new ArrayList<PlanMaintainDetailBoxBean>();

	/**
	 * Holds all images of the order; onItemClick filters them per box.
	 */
	private List<BoxImageInfoBean> mBoxImageList = new ArrayList<BoxImageInfoBean>();

	private PlanMaintainUnitAdapter mAdapter;

	private WorkListByDateResponseBean mOrderBean;

	private View mHeaderView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_planmaintain_working);
		setTopic(R.string.topic_plan_maintain);
		setImgBtnRes(R.drawable.red_back_arrow, 0);
		// The right text button is labelled stop_work; its click listener is set in initView and
		// leads to checkout.
		setTextBtnRes(0, R.string.stop_work);
		initView();
		if (null != getIntent()) {
			mOrderBean = (WorkListByDateResponseBean) getIntent()
					.getSerializableExtra("order");
			// A detail request is sent only when an order was passed in.
			if (mOrderBean != null) {
				requestDetail(mOrderBean.getId());
			}
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_maintain_unit);
		mListView.setOnItemClickListener(this);

		// The header is inflated without a parent and holds every label this screen fills.
		mHeaderView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_proganda, null);
		mLetterIv = (LetterImageView) mHeaderView.findViewById(R.id.liv_letter);
		mLetterIv.setOval(true);
		// The letter icon is drawn as an oval with letter index 3.
		mLetterIv.setLetter(LetterMsg.getLetter(3), 3);
		mStartDateTv = (TextView) mHeaderView.findViewById(R.id.tv_date_start);
		mDateTv = (TextView) mHeaderView.findViewById(R.id.tv_date);
		mAddressTv = (TextView) mHeaderView.findViewById(R.id.tv_address);
		mWorkTypeTv = (TextView) mHeaderView.findViewById(R.id.tv_work_type);
		mWorkPayTv = (TextView) mHeaderView.findViewById(R.id.tv_work_pay);
		mAdapter = new PlanMaintainUnitAdapter(getApplicationContext(),
				mUnitList);
		// The header is added before the adapter is set; it takes position 0 and shifts every unit
		// row down by one.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		mRightTv.setOnClickListener(this);
	}

	/**
	 * 请求详情
	 * 
	 * @param order_id
	 */
	private void requestDetail(final String order_id) {
		showWaitingDialog();
		OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		// A non-numeric order id makes Integer.valueOf throw NumberFormatException.
		requestBean.setOrder_id(Integer.valueOf(order_id));
		RequestJsonObject request = new RequestJsonObject(
				"staff.reform.details", requestBean);
		mNetController.post(request, PlanMaintainParentBean.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 请求签退
	 * 
	 * @param order_id
	 */
	private void requestCheckOut(final String order_id) {
		showWaitingDialog();
		PlanMaintainSignRequestBean requestBean = new PlanMaintainSignRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		requestBean.setOrder_id(Integer.valueOf(order_id));
		requestBean.setLat(String.valueOf(GlobalConstant.LAT));
		requestBean.setLng(String.valueOf(GlobalConstant.LNG));
		// Steps count only when the global step counter is above the stored start step. For
		// example, current 1500 and start 1200 send step 300 and StepDetector.getDistance(300).
		// Otherwise both step and distance are sent as 0.
		if (StepDetector.CURRENT_STEP != 0
				&& StepDetector.CURRENT_STEP > mUserPreferences
						.getMaintainStartStep()) {
			requestBean.setDistance(StepDetector
					.getDistance(StepDetector.CURRENT_STEP
							- mUserPreferences.getMaintainStartStep()));
			requestBean.setStep(StepDetector.CURRENT_STEP
					- mUserPreferences.getMaintainStartStep());
		} else {
			requestBean.setDistance(0);
			requestBean.setStep(0);
		}
		RequestJsonObject request = new RequestJsonObject(
				"staff.reform.checkout", requestBean);
		mNetController.post(request, BooleanResponse.class);
	}

	/**
	 * 设置数据
	 * 
	 * @param bean
	 */
	private void setData(final PlanMaintainParentBean bean) {
		// The detail, both times, the location and box_list are all required; if any is missing,
		// an error toast is shown and the screen closes.
		if (null != bean.getDetail()
				&& null != mOrderBean.getBegin_time()
				&& null != mOrderBean.getEnd_time()
				&& null != mOrderBean.getLocation()
				&& null != bean.getDetail().getBox_list()) {
			mStartDateTv.setText(TimeUtil.getFormatTime("HH:mm",
					mOrderBean.getBegin_time()));
			mDateTv.setText("-"
					+ TimeUtil.getFormatTime("HH:mm", mOrderBean.getEnd_time()));
			mAddressTv.setText(mOrderBean.getLocation());
			mWorkTypeTv.setText(LetterMsg.getOrderType(mOrderBean.getType()));
			// The unit list is cleared before refilling, so a repeated response replaces the units
			// instead of appending them; the adapter holds this same list.
			mUnitList.clear();
			mUnitList.addAll(bean.getDetail().getBox_list());
			// Images are replaced only when the new list is non-empty; a missing or empty list
			// keeps the earlier images.
			if (bean.getDetail().getImage_list() != null
					&& bean.getDetail().getImage_list().size() > 0) {
				mBoxImageList.clear();
				mBoxImageList.addAll(bean.getDetail().getImage_list());
			}
			mAdapter.notifyDataSetChanged();
		} else {
			showToast(R.string.error_data);
			finish();
		}
	}

	/**
	 * 点击
	 */
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			// The right text button sends checkout for the current order.
			requestCheckOut(mOrderBean.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * 请求成功回调
	 */
	@Override
	public <T> void successEntity(final String dispatch, final T entity) {
		super.successEntity(dispatch, entity);
		// The dialog is closed for each success before branching on the dispatch key.
		dismissWaitingDialog();
		if (dispatch.equals("staff.reform.details")) {
			PlanMaintainParentBean response = (PlanMaintainParentBean) entity;
			if (null != response) {
				setData(response);
			}
		} else if (dispatch.equals("staff.reform.checkout")) {
			BooleanResponse response = (BooleanResponse) entity;
			if (response.isSuccess()) {
				// The stored start step is reset to 0 only after a successful checkout, and then
				// the screen closes.
				mUserPreferences.setMaintainStartStep(0);
				finish();
			}
		}
	}

	@Override
	public <T> void successList(final String dispatch, final List<T> list) {
		// Defers to the base class.
		super.successList(dispatch, list);
	}

	@Override
	public void error(final int code, final String errorMessage) {
		// Defers to the base class.
		super.error(code, errorMessage);
	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int position, final long arg3) {
		// position 0 is the header view
		if (position < 1) {
			return;
		}
		// An empty box_no leaves the chosen image list empty.
		String box_no = mUnitList.get(position - 1).getBox_no();
		List<BoxImageInfoBean> chooseBoxImageList = new ArrayList<BoxImageInfoBean>();
		if (!TextUtils.isEmpty(box_no)) {
			for (int i = 0; i < mBoxImageList.size(); i++) {
				if (box_no.equals(mBoxImageList.get(i).getBox_no())) {
					chooseBoxImageList.add(mBoxImageList.get(i));
				}
			}
		}
		Intent intent = new Intent(this, MaintainTakePhotoActivity.class);
		intent.putExtra("unit_tag", mUnitList.get(position - 1));
		intent.putExtra("order", mOrderBean);
		// A unit whose is_reform is already 1 opens nothing; the intent is built but never
		// started.
		if (mUnitList.get(position - 1).getIs_reform() != 1) {
			intent.putExtra("isfinish_maintain_tag", false);
			intent.putExtra("box_image_list",
					(Serializable) chooseBoxImageList);
			intent.putExtra("position", position - 1);
			// Request code 200; onActivityResult checks only the result code, not this request
			// code.
			startActivityForResult(intent, 200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == MAINTAIN_COMPELETE){
			if(null != data){
				// -1 means no index was returned; a real index marks that unit reformed and
				// refreshes the list.
				int position = data.getIntExtra("position", -1);
				if(position != -1){
					mUnitList.get(position).setIs_reform(1);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
