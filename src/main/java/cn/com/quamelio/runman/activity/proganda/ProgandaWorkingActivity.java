/*
 * Runs one propaganda work session for a single order. On creation it reads the order id, posts a
 * details request and starts UploadPicService. successEntity routes each network reply by its
 * method name: details fill mDetailBean and the screen, and a successful checkout settles the
 * order's stored pictures and closes the activity. Photos follow one path: the grid's last cell
 * opens a category chooser, the camera writes to a prepared file, and onActivityResult shrinks the
 * image, writes an upload copy and stores a WorkPicture row. The chooser only opens the camera
 * once mDetailBean has arrived, because the row is built from it.
 */
package cn.com.quamelio.runman.activity.proganda;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.WorkPicture;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.adapter.HadTakePhotoAdapter;
import cn.com.quamelio.runman.adapter.TakePhotoAdapter;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.ProgandaCheckOutRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.ProgandaDetailParentBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.UploadPicService;
import cn.com.quamelio.runman.utils.BitmapHandle;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.FileUtil;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.LetterImageView;
import cn.com.quamelio.runman.widget.NoScrollGridView;
import cn.com.quamelio.runman.widget.popwindow.TakePhotoPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProgandaWorkingActivity extends BaseActivity {

	private TextView mDateTv;
	private TextView mAddressTv;
	private TextView mWorkTypeTv;
	private TextView mWorkPayTv;
	private LetterImageView mLetterIv;
	private NoScrollGridView mGridView;

	private TakePhotoAdapter mAdapter;
	private TakePhotoPopupWindow mPopupWindow;
	/**
	 * Shrunk bitmaps of photos taken in this session; the grid adapter is bound to this same list,
	 * so each addition must be followed by notifyDataSetChanged.
	 */
	private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
	/**
	 * Half-size decode of the latest capture, used only to confirm the file decodes; it is
	 * recycled before each new capture and in onDestroy.
	 */
	private Bitmap photo;
	/**
	 * Camera output file of the pending capture, replaced on each openCamera call and deleted once
	 * its record is stored.
	 */
	private File file;
	private String saveDir = Environment.getExternalStorageDirectory()
			.getPath() + "/workbench_photo";

	private HadTakePhotoAdapter mUploadedAdapter;

	private NoScrollGridView mUploadedGv;

	/**
	 * Picture paths already stored in the database for this order, shared with the uploaded-photo
	 * adapter.
	 */
	private List<String> mPathList = new ArrayList<String>();

	private LinearLayout mUploadedLayout;
	
	private String mOrderId;
	
	/**
	 * Photo category chosen in the popup; it is read into both the upload file name and the
	 * database row.
	 */
	private String mCategory;

	public static String mSmallPicFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_progandaworking);
		setTopic(R.string.propaganda);
		setImgBtnRes(R.drawable.red_back_arrow, 0);
		setTextBtnRes(0, R.string.stop_work);
		// The directory must exist before openCamera creates a file inside it.
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		initView();
		setListener();

		// The details reply arrives later through successEntity, so mDetailBean stays null until
		// then and the camera remains blocked.
		if (getIntent() != null) {
			mOrderId = getIntent().getStringExtra("order_id");
			requestDetail(mOrderId);
			Intent intent = new Intent(getApplicationContext(),
					UploadPicService.class);
			startService(intent);
		}
		
		Logger.d(saveDir);
	}

	private void initView() {
		mTopicTv = (TextView) findViewById(R.id.tv_topic);
		mTopicTv.setText(R.string.propaganda);

		mLetterIv = (LetterImageView) findViewById(R.id.liv_letter);
		mLetterIv.setOval(true);
		mLetterIv.setLetter(LetterMsg.getLetter(1), 1);
		mDateTv = (TextView) findViewById(R.id.tv_date);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mWorkTypeTv = (TextView) findViewById(R.id.tv_work_type);
		mWorkPayTv = (TextView) findViewById(R.id.tv_work_pay);

		mUploadedLayout = (LinearLayout) findViewById(R.id.ll_uploaded);
		mUploadedGv = (NoScrollGridView) findViewById(R.id.gv_uploaded);
		// Both adapters hold the activity's own lists, so refilling a list and notifying is enough
		// to refresh its grid.
		mUploadedAdapter = new HadTakePhotoAdapter(
				getApplicationContext(), mPathList);
		mUploadedGv.setAdapter(mUploadedAdapter);

		mGridView = (NoScrollGridView) findViewById(R.id.girdView);
		mAdapter = new TakePhotoAdapter(getApplicationContext(), mBitmapList);
		mGridView.setAdapter(mAdapter);
	}

	private void setListener() {
		mRightTv.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Only a tap on the last cell opens the category chooser; taps on other cells do
				// nothing.
				if (position == mAdapter.getCount() - 1) {
					mPopupWindow = new TakePhotoPopupWindow(
							ProgandaWorkingActivity.this, itemsOnClick);
					mPopupWindow.showAtLocation((View) ProgandaWorkingActivity.this
							.findViewById(R.id.tv_right), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}

		});
	}
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// 隐藏弹出窗口
			mPopupWindow.dismiss();
			// The camera opens only while a token is stored and once the order's details, which
			// the photo's record needs, have arrived. An unmatched button id keeps the previous
			// category.
			if (!TextUtils.isEmpty(mUserPreferences.getToken()) && mDetailBean != null) {
				switch (view.getId()) {
				case R.id.btn_cell_door:
					mCategory = "1";
					break;
				case R.id.btn_notice_board:
					mCategory = "2";
					break;
				case R.id.btn_corridor:
					mCategory = "3";
					break;
				}
				openCamera();
			}
		}

	};
	
	private void setData(ProgandaDetailParentBean orderBean) {
		if (orderBean == null || orderBean.getDetails() == null
				|| orderBean.getDetails().getBegin_time() == null
				|| orderBean.getDetails().getEnd_time() == null
				|| orderBean.getDetails().getCommunity_group_name() == null
				|| orderBean.getDetails().getWork_name() == null) {
			showToast(R.string.error_data);
			finish();
			return;
		}

		// Both ends are formatted as "HH:mm" and joined, giving text such as "08:30-11:00".
		String beginTime = TimeUtil.getFormatTime("HH:mm", orderBean
				.getDetails().getBegin_time());
		String endTime = TimeUtil.getFormatTime("HH:mm", orderBean.getDetails()
				.getEnd_time());
		mDateTv.setText(beginTime + "-" + endTime);
		mAddressTv.setText(orderBean.getDetails().getWork_name());
		// Work type is parsed as an integer before being mapped to a display name.
		mWorkTypeTv.setText(LetterMsg.getWorkName(Integer.valueOf(orderBean
				.getDetails().getWork_type())));
		
		// Keeps only rows whose order id equals mOrderId. If the table returns null or no rows,
		// both the list and the layout's visibility are left untouched.
		List<WorkPicture> list = DBHelper.getInstance(getApplicationContext())
				.getWorkPictureList();
		if (list != null && list.size() > 0) {
			mPathList.clear();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (mOrderId.equals(list.get(i).getOrder_id())) {
					mPathList.add(list.get(i).getPicpath());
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right: // 停止工作
			// Checkout needs at least one photo, either stored earlier for this order or taken in
			// this session.
			if (mPathList.size() > 0 || mBitmapList.size() > 0) {
				requestCheckOut();
			} else {
				showToast(R.string.toast_please_take_photo);
			}

			break;
		}
	}

	private void requestDetail(String order_id) {
		showWaitingDialog();
		OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		// The order id string is parsed with Integer.valueOf, so a non-numeric id throws
		// NumberFormatException.
		requestBean.setOrder_id(Integer.valueOf(order_id));
		RequestJsonObject requestJsonObject = new RequestJsonObject(
				"staff.campaign.details", requestBean);
		mNetController.post(requestJsonObject, ProgandaDetailParentBean.class);
	}

	private ProgandaDetailParentBean mDetailBean;

	private void requestCheckOut() {
		showWaitingDialog();
		ProgandaCheckOutRequestBean requestBean = new ProgandaCheckOutRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		requestBean.setOrder_id(Integer.valueOf(mOrderId));
		requestBean.setLat(String.valueOf(GlobalConstant.LAT));
		requestBean.setLng(String.valueOf(GlobalConstant.LNG));
		// Steps count from the start value saved for this session. For example, CURRENT_STEP 1500
		// and a start of 1200 send 300 steps and getDistance(300). A zero or non-increasing count
		// sends 0 for both.
		if (StepDetector.CURRENT_STEP != 0
				&& StepDetector.CURRENT_STEP > mUserPreferences.getProgandaStartStep()) {
			requestBean.setDistance(StepDetector.getDistance(StepDetector.CURRENT_STEP
					- mUserPreferences.getProgandaStartStep()));
			requestBean.setStep(StepDetector.CURRENT_STEP
					- mUserPreferences.getProgandaStartStep());
		} else {
			requestBean.setDistance(0);
			requestBean.setStep(0);
		}
		requestBean.setExtra("");
		RequestJsonObject requestJsonObject = new RequestJsonObject(
				"staff.campaign.checkout", requestBean);
		mNetController.post(requestJsonObject, BooleanResponse.class);
	}

	@Override
	public <T> void successEntity(String method, T object) {
		super.successEntity(method, object);
		dismissWaitingDialog();
		// These method strings must match the ones passed to RequestJsonObject when posting.
		if (method.equals("staff.campaign.checkout")) {
			BooleanResponse bean = (BooleanResponse) object;
			// 登出结果
			if (bean.isSuccess()) {
				List<WorkPicture> pictureList = DBHelper.getInstance(
						getApplicationContext()).getWorkPictureList();
				if (pictureList != null && pictureList.size() > 0) {
					int size = pictureList.size();
					for (int i = 0; i < size; i++) {
						WorkPicture bean1 = pictureList.get(i);
						if (mOrderId.equals(bean1.getOrder_id())) {
							// Every picture of this order is marked finished. Only those flagged
							// as uploaded with a successful response also lose their file and
							// their row.
							bean1.setIs_finish(true);
							DBHelper.getInstance(getApplicationContext())
									.updatePicture(bean1);
							if (bean1.getIsupload() && bean1.getResponse_success()) {
								FileUtil.remove(bean1.getPicpath());
								DBHelper.getInstance(getApplicationContext())
										.deletePictureByEntity(bean1);
							}
						}
					}
				}

				// Resetting the start step makes the next session count its steps from scratch.
				mUserPreferences.setProgandaStartStep(0);

				finish();
			}
		} else if (method.equals("staff.campaign.details")) {
			// Storing the bean is what unlocks the camera in itemsOnClick.
			mDetailBean = (ProgandaDetailParentBean) object;
			setData(mDetailBean);
		}
	}

	@Override
	public void error(int tag, String errMsg) {
		super.error(tag, errMsg);
	}

	/**
	 * Request code that onActivityResult matches to recognize the camera's reply.
	 */
	private final int GET_IMAGE_VIA_CAMERA = 210;

	private void openCamera() {
		// Frees the previous capture's bitmap before a new one can replace it.
		destoryImage();
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// The raw capture is named after the current millisecond time with a .jpg suffix.
			String fileName = System.currentTimeMillis() + ".jpg";
			file = new File(saveDir, fileName);
			if (!file.exists()) {
				try {
					// If the empty target file cannot be created, the camera is not launched.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					showToast(R.string.toast_create_photo_failed);
					return;
				}
			}
			Uri mImageCaptureUri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			// The camera writes the full image to this file, so the result intent's data is never
			// read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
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
	protected void onDestroy() {
		destoryImage();

		super.onDestroy();
	}

	private Bitmap smallBitmap;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked. A cancelled capture leaves the pre-created file empty, so
		// decodeFile returns null and the photo branch is skipped.
		switch (requestCode) {
		case GET_IMAGE_VIA_CAMERA:
			if (file != null && file.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inSampleSize 2 halves each dimension, so a 3000x4000 image decodes at 1500x2000.
				opts.inSampleSize = 2;
				photo = BitmapFactory.decodeFile(file.getPath(), opts);
				if (photo != null) {
					smallBitmap = BitmapHandle.getSmallBitmap(file.getAbsoluteFile().getAbsolutePath());
					mBitmapList.add(smallBitmap);
					mAdapter.notifyDataSetChanged();
										
					String filename = getQiNiuFileName(mDetailBean);
					if (!TextUtils.isEmpty(filename)) {
						// The upload copy uses the built name with no extension, next to the raw
						// capture in saveDir.
						mSmallPicFilePath = saveDir + "/" + filename;
						
						if (smallBitmap != null) {
							// 创建用于上传的图片
							FileUtil.createImageFile(mSmallPicFilePath, smallBitmap,
									Bitmap.CompressFormat.JPEG);
						}
					}

					// mDetailBean is non-null here because the chooser refuses to open the camera
					// without it.
					WorkPicture pic = new WorkPicture(null, mOrderId,
							mDetailBean.getDetails().getCommunity_group_id(), filename, mCategory,
							String.valueOf(GlobalConstant.LNG),
							String.valueOf(GlobalConstant.LAT), 
							"", mSmallPicFilePath, false,
							String.valueOf(TimeUtil.getPhpTimestamp()), false, false);

					DBHelper.getInstance(getApplicationContext())
							.addToWorkPictureTable(pic);
					// After the row is stored only the small upload copy remains on disk.
					file.delete();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 构建七牛文件名
	private String getQiNiuFileName(ProgandaDetailParentBean bean) {
		// Without order details the name falls back to the current milliseconds followed by the
		// token.
		String qiniuFileName = System.currentTimeMillis()
				+ mUserPreferences.getToken();
		if (bean != null && bean.getDetails() != null) {
			String group_id = bean.getDetails()
					.getCommunity_group_id();
			String work_type = bean.getDetails().getWork_type();
			// For example, order 12, group 5, work type 1 and category 2 give "12_5_1_2_" followed
			// by the current milliseconds.
			qiniuFileName = mOrderId + "_"
					+ group_id + "_" + work_type + "_" + mCategory 
					+ "_" + System.currentTimeMillis();
		}
		return qiniuFileName;
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
