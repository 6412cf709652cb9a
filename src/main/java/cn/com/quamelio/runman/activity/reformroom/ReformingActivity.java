/*
 * Runs an order while work is in progress: shows its details, records photos, and checks out.
 * onCreate ensures the photo folder exists, starts UploadPicService, and requests the order
 * details. When the details arrive, photo rows already stored in the local database for this order
 * fill the uploaded grid. The last cell of the photo grid opens the camera; each captured picture
 * is shrunk, saved under a name built from the order details, and stored as a ReformRoom row in
 * the database. The stop button checks out with the steps walked since the stored start step; on
 * success it updates this order's rows, resets the start step and closes.
 */
package cn.com.quamelio.runman.activity.reformroom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.ReformRoom;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.adapter.HadTakePhotoAdapter;
import cn.com.quamelio.runman.adapter.TakePhotoAdapter;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.ReformRoomCheckOutRequest;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.ReformRoomParentBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.UploadPicService;
import cn.com.quamelio.runman.utils.BitmapHandle;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.FileUtil;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.NoScrollGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReformingActivity extends BaseActivity {
	private TextView mOrderIdTv;
	private TextView mTimeTv;
	private TextView mAddressTv;
	private TextView mRepairTypeTv;
	private String mOrderId;
	private NoScrollGridView mGridView;
	/**
	 * Thumbnails taken during this session; they feed TakePhotoAdapter.
	 */
	private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
	/**
	 * Picture paths read from the database for this order; they feed HadTakePhotoAdapter.
	 */
	private List<String> mPathList = new ArrayList<String>();
	private TakePhotoAdapter mAdapter;
	private HadTakePhotoAdapter mUploadedAdapter;
	private final int GET_IMAGE_VIA_CAMERA = 210;
	private File file;
	private Bitmap photo;
	private Bitmap smallBitmap;
	/**
	 * Holds the path of the most recently written small picture; each new database row records it.
	 */
	public static String mSmallPicFilePath;
	private String saveDir = Environment.getExternalStorageDirectory()
			.getPath() + "/workbench_photo";
	private ReformRoomParentBean mCurReformRoomParentBean;
	private LinearLayout mUploadedLayout;
	private NoScrollGridView mUploadedGv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target file after the activity is recreated, so onActivityResult can
		// still find the picture. onSaveInstanceState stores it under the same key.
		if (savedInstanceState != null) {
			file = (File) savedInstanceState.getSerializable("file");
		}
		setView(R.layout.activity_reforming);
		setTopic(R.string.topic_reform_room);
		setImgBtnRes(R.drawable.red_back_arrow, 0);
		setTextBtnRes(0, R.string.stop_work);
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		initView();
		setListener();
		if (getIntent() != null) {
			mOrderId = getIntent().getStringExtra("order_id");
			if (!TextUtils.isEmpty(mOrderId)) {
				mOrderIdTv.setText(mOrderId);
			}
			// Runs whenever an intent is present. requestOrderDetail throws NumberFormatException
			// for an id that does not parse as an int.
			requestOrderDetail(mOrderId);
			Intent intent = new Intent(getApplicationContext(),
					UploadPicService.class);
			startService(intent);
		}
	}

	private void initView() {
		mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
		mTimeTv = (TextView) findViewById(R.id.tv_time);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mRepairTypeTv = (TextView) findViewById(R.id.tv_repair_type);
		mUploadedLayout = (LinearLayout) findViewById(R.id.ll_uploaded);
		mUploadedGv = (NoScrollGridView) findViewById(R.id.gv_uploaded);
		mUploadedAdapter = new HadTakePhotoAdapter(getApplicationContext(),
				mPathList);
		mUploadedGv.setAdapter(mUploadedAdapter);
		mGridView = (NoScrollGridView) findViewById(R.id.girdView);
		mAdapter = new TakePhotoAdapter(getApplicationContext(), mBitmapList);
		mGridView.setAdapter(mAdapter);
	}

	private void setListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only the last cell position opens the camera; clicks on the other cells are
				// ignored here.
				if (position == (mAdapter.getCount() - 1)) {
					openCamera();
				}
			}
		});
		mRightTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			// Stopping is allowed if there are stored pictures for this order or pictures taken
			// this session; otherwise the worker is asked to take a photo.
			if (mPathList.size() > 0 || mBitmapList.size() > 0) {
				requestStopWork();
			} else {
				showToast(R.string.toast_please_take_photo);
			}
			break;
		default:
			break;
		}
	}

	private void requestOrderDetail(String order_id) {
		showWaitingDialog();
		OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		requestBean.setOrder_id(Integer.valueOf(order_id));
		RequestJsonObject request = new RequestJsonObject(
				"staff.reform.room.details", requestBean);
		mNetController.post(request, ReformRoomParentBean.class);
	}

	private void requestStopWork() {
		showWaitingDialog();
		ReformRoomCheckOutRequest requestBean = new ReformRoomCheckOutRequest();
		requestBean.setToken(mUserPreferences.getToken());
		requestBean.setOrder_id(Integer.valueOf(mOrderId));
		requestBean.setLat(String.valueOf(GlobalConstant.LAT));
		requestBean.setLng(String.valueOf(GlobalConstant.LNG));
		// The step count is the difference from the stored start step. For example, a current
		// count of 1500 and a start of 1200 send 300 steps and getDistance(300). A zero counter,
		// or one not above the start, sends 0 for both.
		if (StepDetector.CURRENT_STEP != 0
				&& StepDetector.CURRENT_STEP > mUserPreferences
						.getReformRoomStartStep()) {
			requestBean.setDistance(StepDetector
					.getDistance(StepDetector.CURRENT_STEP
							- mUserPreferences.getReformRoomStartStep()));
			requestBean.setStep(StepDetector.CURRENT_STEP
					- mUserPreferences.getReformRoomStartStep());
		} else {
			requestBean.setDistance(0);
			requestBean.setStep(0);
		}
		RequestJsonObject request = new RequestJsonObject(
				"staff.reform.room.checkout", requestBean);
		mNetController.post(request, BooleanResponse.class);
	}

	private void setDetail(ReformRoomParentBean detailBean) {
		if (detailBean.getDetails() != null
				&& detailBean.getDetails().getBegin_time() != null
				&& detailBean.getDetails().getCommunity_name() != null
				&& detailBean.getDetails().getWork_name() != null) {
			String startTime = TimeUtil.getFormatTime("HH:mm",
					detailBean.getDetails().getBegin_time());
			mTimeTv.setText(startTime);
			mAddressTv.setText(detailBean.getDetails().getCommunity_name());
			mRepairTypeTv.setText(detailBean.getDetails().getExtra());
			List<ReformRoom> pictures = DBHelper.getInstance(
					getApplicationContext()).getReformRoomList();
			// mPathList is rebuilt only when the table has rows; it keeps only rows whose order id
			// equals mOrderId. If none match, the uploaded section is hidden.
			if (pictures != null && pictures.size() > 0) {
				mPathList.clear();
				int size = pictures.size();
				for (int i = 0; i < size; i++) {
					if (mOrderId.equals(pictures.get(i).getOrder_id())) {
						mPathList.add(pictures.get(i).getPicpath());
					}
				}
				if (mPathList.size() > 0) {
					mUploadedLayout.setVisibility(View.VISIBLE);
					mUploadedAdapter.notifyDataSetChanged();
				} else {
					mUploadedLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void openCamera() {
		// Releases the previously decoded full picture before starting a new capture.
		destoryImage();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The camera writes its full picture to this millisecond-named file through
			// EXTRA_OUTPUT.
			String fileName = System.currentTimeMillis() + ".jpg";
			file = new File(saveDir, fileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					showToast(R.string.toast_create_photo_failed);
					return;
				}
			}
			Uri u = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
		} else {
			showToast(R.string.toast_sdcard_error);
		}
	}

	private void destoryImage() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("file", file);
	}

	protected void onDestroy() {
		destoryImage();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_IMAGE_VIA_CAMERA) {
			if (file != null && file.exists()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// inSampleSize 2 halves both dimensions, so a 4000x3000 picture decodes as
				// 2000x1500. The stored copy is built separately by BitmapHandle.getSmallBitmap
				// from the same file.
				option.inSampleSize = 2;
				photo = BitmapFactory.decodeFile(file.getPath(), option);
				if (photo != null) {
					smallBitmap = BitmapHandle.getSmallBitmap(file
							.getAbsoluteFile().getAbsolutePath());
					mBitmapList.add(smallBitmap);
					mAdapter.notifyDataSetChanged();
					// Before the details have arrived, the name falls back to the current
					// milliseconds followed by the token.
					String filename = getQiNiuFileName(mCurReformRoomParentBean);
					if (!TextUtils.isEmpty(filename)) {
						mSmallPicFilePath = saveDir + "/" + filename;
						if (smallBitmap != null) {
							FileUtil.createImageFile(mSmallPicFilePath,
									smallBitmap, Bitmap.CompressFormat.JPEG);
						}
					}
					// The new row carries the order id, the generated file name, the small
					// picture's path, the current global coordinates and a timestamp. Its three
					// trailing boolean flags start false.
					ReformRoom picture = new ReformRoom(
							null,
							mOrderId,
							filename,
							// Until then the community is left empty, which the upload leaves unset.
							mCurReformRoomParentBean == null || mCurReformRoomParentBean.getDetails() == null
									? "" : String.valueOf(mCurReformRoomParentBean.getDetails().getCommunity_id()),
							String.valueOf(2),
							String.valueOf(GlobalConstant.LNG),
							String.valueOf(GlobalConstant.LAT), String
									.valueOf(TimeUtil.getPhpTimestamp()), "",
							mSmallPicFilePath, false, false, false);
					DBHelper.getInstance(getApplicationContext())
							.addToReformRoomTable(picture);
					// The full camera file is deleted once the row is written. Only the small copy
					// at mSmallPicFilePath remains on disk.
					file.delete();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When details are loaded, the name is work_type_communityId_workType_1_millis, with work type
	 * appearing twice. For example, work type 3 and community 12 give 3_12_3_1_ followed by the
	 * current milliseconds.
	 */
	private String getQiNiuFileName(ReformRoomParentBean orderBean) {
		String qiniuFileName = System.currentTimeMillis()
				+ mUserPreferences.getToken();
		if (orderBean != null && orderBean.getDetails() != null) {
			String group_id = ""
					+ orderBean.getDetails().getCommunity_id();
			String work_type = ""
					+ orderBean.getDetails().getWork_type();
			qiniuFileName = orderBean.getDetails().getWork_type() + "_"
					+ group_id + "_" + work_type + "_" + "1" + "_"
					+ System.currentTimeMillis();
		}
		return qiniuFileName;
	}

	@Override
	public <T> void successEntity(String dispatch, T entity) {
		super.successEntity(dispatch, entity);
		dismissWaitingDialog();
		if (dispatch.equals("staff.reform.room.details")) {
			mCurReformRoomParentBean = (ReformRoomParentBean) entity;
			setDetail(mCurReformRoomParentBean);
		} else if (dispatch.equals("staff.reform.room.checkout")) {
			BooleanResponse response = (BooleanResponse) entity;
			if (response.isSuccess()) {
				// On a successful checkout, every row for this order is marked finished and saved.
				// Rows already uploaded with a successful response also lose their file and their
				// database row; the rest stay in the table, marked finished.
				List<ReformRoom> picList = DBHelper.getInstance(
						getApplicationContext()).getReformRoomList();
				if (picList != null && picList.size() > 0) {
					int size = picList.size();
					for (int i = 0; i < size; i++) {
						ReformRoom picture = picList.get(i);
						if (mOrderId.equals(picture.getOrder_id())) {
							picture.setIs_finish(true);
							DBHelper.getInstance(getApplicationContext())
									.updateReformRoomPicture(picture);
							if (picture.getIsupload()
									&& picture.getResponse_success()) {
								FileUtil.remove(picture.getPicpath());
								DBHelper.getInstance(getApplicationContext())
										.deleteReformRoomByEntity(picture);
							}
						}
					}
				}
				// Resets the stored start step to 0; the next checkout's step difference is
				// measured from this stored value.
				mUserPreferences.setReformRoomStartStep(0);
				this.finish();
			}
		}
	}
}
