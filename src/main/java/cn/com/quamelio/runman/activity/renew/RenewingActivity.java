/*
 * Runs the screen where a staff member works on one renewal order: it loads the order from the
 * server, shows it, takes photos, and submits either a normal or a lost-renewal checkout. onCreate
 * reads the order id from the intent and posts "staff.renew.details"; the reply comes back through
 * successEntity, which fills the views via setData. Each camera result is shrunk, written to
 * saveDir and recorded as a RenewPicture row in DBHelper, where the started UploadPicService can
 * find it. The isCancel flag, chosen by the two buttons, decides which checkout the finish button
 * posts. A successful checkout marks this order's pictures finished, drops those already uploaded,
 * resets the step baseline and returns to the home page.
 */
package cn.com.quamelio.runman.activity.renew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.RenewPicture;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.adapter.HadTakePhotoAdapter;
import cn.com.quamelio.runman.adapter.TakePhotoAdapter;
import cn.com.quamelio.runman.bean.request.InstallCancelBean;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.RenewFinishBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.RenewParentBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.UploadPicService;
import cn.com.quamelio.runman.utils.BitmapHandle;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.FileUtil;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.LetterImageView;
import cn.com.quamelio.runman.widget.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RenewingActivity extends BaseActivity {


    private LetterImageView mLetterIv;
    private TextView mTimeTv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private TextView mCustomerAccountTv;
    private TextView mCustomerBusinessTv;
    private TextView mCustomerValidityPeriod;
    private EditText mRemarksEdt;
    private TextView mChargeTv;
    private LinearLayout mUploadedLayout;
    private NoScrollGridView mUploadedGv;
    private HadTakePhotoAdapter mUploadedAdapter;
    private NoScrollGridView mIndoorPhotoGv;
    private Button mOpenBtn;
    private Button mCancelBtn;

    /**
     * Starts false, so the finish button posts the normal checkout unless the cancel button was
     * tapped; onClick sets it and reads it again on tv_right.
     */
    private boolean isCancel;

    /**
     * Downscaled bitmaps from photos taken in this session, shown by mIndoorAdapter; a non-empty
     * list alone satisfies the photo requirement of the normal checkout.
     */
    private List<Bitmap> mIndoorBitmapList = new ArrayList<Bitmap>();

    /**
     * Local picture paths for this order taken from the database in setData; the uploaded grid's
     * adapter holds this same list instance, so it is cleared and refilled in place and then
     * followed by notifyDataSetChanged.
     */
    private List<String> mPathList = new ArrayList<String>();
    private TakePhotoAdapter mIndoorAdapter;

    /**
     * Target file handed to the camera; it is put into the saved state and restored in onCreate so
     * onActivityResult can still find it if the activity is recreated while the camera is open.
     */
    private File file;
    /**
     * Half-size decode of the camera file, used only to check that the file is readable;
     * destoryImage recycles it before the next capture and on destroy.
     */
    private Bitmap photo;

    private String mOrderId;
    private RenewParentBean mOrderDetailBean;

    private Bitmap smallBitmap;
    /**
     * Path of the most recent small copy written in onActivityResult, also stored in that photo's
     * database row.
     */
    public static String mSmallPicFilePath;
    /**
     * Holds both the full-size camera files and the small copies written for upload.
     */
    private String saveDir = Environment.getExternalStorageDirectory()
            .getPath() + "/workbench_photo";

    private final int GET_IMAGE_VIA_CAMERA_BEFORE = 210;
    /**
     * Set to 1 before each photo; it becomes part of the upload file name and the picture row's
     * category.
     */
    private int mCategory = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file so a photo taken across recreation is not lost.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
        setView(R.layout.activity_renewing);
        setTopic(R.string.topic_renew);
        setImgBtnRes(0, 0);
        setTextBtnRes(0, R.string.common_finish_work);
        // Together with onKeyDown consuming the back key, this keeps the user on the screen until
        // a checkout succeeds.
        setSwipeBackEnable(false);
        initView();
        setListener();

        if (getIntent() != null) {
            // The id must parse as an integer, because requestOrderDetail and the cancel request
            // use Integer.valueOf, which throws NumberFormatException otherwise.
            mOrderId = getIntent().getStringExtra("order_id");
            requestOrderDetail(mOrderId);
            // The service is started on every creation, right after the detail request is posted.
            Intent intent = new Intent(getApplicationContext(), UploadPicService.class);
            startService(intent);

        }
    }

    private void initView() {
        mLetterIv = (LetterImageView) findViewById(R.id.liv_work_type);
        mLetterIv.setOval(true);
        mLetterIv.setLetter(LetterMsg.getLetter(6), 6);


        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mCustomerAccountTv = (TextView) findViewById(R.id.tv_customer_account);
        mCustomerBusinessTv = (TextView) findViewById(R.id.tv_customer_business);
        mCustomerValidityPeriod = (TextView) findViewById(R.id.tv_validity_period);
        mRemarksEdt = (EditText) findViewById(R.id.edt_remarks);
        mChargeTv = (TextView) findViewById(R.id.tv_charge);
        mChargeTv.setVisibility(View.VISIBLE);

        mUploadedLayout = (LinearLayout) findViewById(R.id.ll_uploaded);
        mUploadedGv = (NoScrollGridView) findViewById(R.id.gv_uploaded);
        // The adapter is bound to mPathList itself, so later edits to that list show only after
        // notifyDataSetChanged.
        mUploadedAdapter = new HadTakePhotoAdapter(getApplicationContext(), mPathList);
        mUploadedGv.setAdapter(mUploadedAdapter);

        mIndoorPhotoGv = (NoScrollGridView) findViewById(R.id.gv_before_maintain);
        mIndoorAdapter = new TakePhotoAdapter(getApplicationContext(),
                mIndoorBitmapList);
        mIndoorPhotoGv.setAdapter(mIndoorAdapter);

        mOpenBtn = (Button) findViewById(R.id.btn_open);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
    }

    private void setListener() {

        // The right-hand text view from BaseActivity carries the finish action; its id tv_right is
        // handled in onClick.
        mRightTv.setOnClickListener(this);

        mIndoorPhotoGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only a tap on the last cell of the grid launches the camera; taps on other cells
                // do nothing here.
                if (position == mIndoorAdapter.getCount() - 1) {
                    openCamera(GET_IMAGE_VIA_CAMERA_BEFORE);
                }
            }
        });

        mOpenBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first so its own views keep working; the ids below are only
        // this screen's.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_open:
                isCancel = false;
                selectBtnBg(isCancel);

                break;
            case R.id.btn_cancel:
                isCancel = true;
                selectBtnBg(isCancel);

                break;
            case R.id.tv_right:

                // The cancel path needs no photos, only a remark, which requestRenewCancelCheckOut
                // checks; the normal path needs at least one photo, either stored earlier for this
                // order or taken now.
                if (isCancel) {

                    requestRenewCancelCheckOut();

                } else {
                    // Example: with two paths loaded from the database and no new photos, the
                    // checkout is still posted.
                    if (mPathList.size() > 0 || mIndoorBitmapList.size() > 0) {
                        requestCheckOut();
                    } else {
                        showToast(R.string.toast_please_take_photo);
                    }
                }

                break;
            default:
                break;
        }
    }


    /**
     * The parameter shadows the field; the chosen button gets red text and the selected
     * background, and the other reverts to the default look.
     */
    private void selectBtnBg(boolean isCancel) {
        if (isCancel) {
            mOpenBtn.setTextColor(getColorFormResource(R.color.text_default_color));
            mOpenBtn.setBackgroundResource(R.drawable.btn_install_unselect);
            mCancelBtn.setTextColor(getColorFormResource(R.color.text_red));
            mCancelBtn.setBackgroundResource(R.drawable.btn_install_select);
        } else {
            mCancelBtn.setTextColor(getColorFormResource(R.color.text_default_color));
            mCancelBtn.setBackgroundResource(R.drawable.btn_install_unselect);
            mOpenBtn.setTextColor(getColorFormResource(R.color.text_red));
            mOpenBtn.setBackgroundResource(R.drawable.btn_install_select);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    @Override
    protected void onDestroy() {
        // The photo bitmap is released before the base class tears down.
        destoryImage();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; whether a photo was taken is judged only by the target file
        // existing.
        if (requestCode == GET_IMAGE_VIA_CAMERA_BEFORE) {
            if (file != null && file.exists()) {
                {
                    mCategory = 1;
                    // 以缩小的采样率读取拍摄的照片
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension, e.g. 4000x3000 decodes as
                    // 2000x1500, a quarter of the pixels.
                    option.inSampleSize = 2;
                    photo = BitmapFactory.decodeFile(file.getPath(), option);
                    // If decoding fails, nothing is recorded and the camera file is left in place.
                    if (photo != null) {
                        // The small bitmap is made separately from the file path; it is what the
                        // grid shows and what gets saved for upload.
                        smallBitmap = BitmapHandle.getSmallBitmap(file.getAbsoluteFile().getAbsolutePath());
                        mIndoorBitmapList.add(smallBitmap);
                        mIndoorAdapter.notifyDataSetChanged();
                        //实际存储地址（七牛存储地址名规则）
                        String filename = getQiNiuFileName(mOrderDetailBean);
                        //存放地址
                        if (!TextUtils.isEmpty(filename)) {
                            mSmallPicFilePath = saveDir + "/" + filename;
                            if (smallBitmap != null) {
                                FileUtil.createImageFile(mSmallPicFilePath, smallBitmap, Bitmap.CompressFormat.JPEG);
                            }
                        }

                        // The row starts with all three boolean flags false; successEntity later
                        // reads the upload and response-success flags and sets is_finish.
                        RenewPicture picture = new RenewPicture(null, mOrderId, filename,
                                String.valueOf(mCategory), String.valueOf(GlobalConstant.LNG), String.valueOf(GlobalConstant.LAT)
                                , String.valueOf(TimeUtil.getPhpTimestamp()), "", mSmallPicFilePath, false, false, false);
                        DBHelper.getInstance(getApplicationContext()).addToRenewPictureTable(picture);
                        // Only the small copy at mSmallPicFilePath stays on disk; the full-size
                        // camera file is removed once recorded.
                        file.delete();
                    }
                }
            }
        }
        // The base class sees every result, including request codes this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Example: order 1024, community 7, id 33, category 1 gives "1024_7_33_1_" followed by the
     * current milliseconds. Before the details have loaded, the name falls back to the current
     * milliseconds followed by the token.
     */
    private String getQiNiuFileName(RenewParentBean orderBean) {
        if (orderBean == null || orderBean.getDetails() == null) {
            return System.currentTimeMillis() + mUserPreferences.getToken();
        }
        int order_id = orderBean.getDetails().getOrder_id();
        int group_id = orderBean.getDetails().getCommunity_id();
        int employee_no = orderBean.getDetails().getId();
        return order_id + "_" + group_id + "_" + employee_no + "_" + mCategory + "_" + System.currentTimeMillis();
    }

    private void requestCheckOut() {
        showWaitingDialog();
        RenewFinishBean requestBean = new RenewFinishBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(mOrderId);
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        // The step and distance are measured from the baseline saved when the renewal started.
        // Example: current 5200 and baseline 5000 give step 200 and getDistance(200). A zero
        // counter, or one at or below the baseline, sends 0 for both rather than a negative value.
        if (StepDetector.CURRENT_STEP != 0 && StepDetector.CURRENT_STEP > mUserPreferences.getRenewStartStep()) {
            requestBean.setDistance(StepDetector.getDistance(StepDetector.CURRENT_STEP - mUserPreferences.getRenewStartStep()));
            requestBean.setStep(StepDetector.CURRENT_STEP - mUserPreferences.getRenewStartStep());
        } else {
            requestBean.setDistance(0);
            requestBean.setStep(0);
        }
        requestBean.setExtra(mRemarksEdt.getText().toString().trim());
        RequestJsonObject request = new RequestJsonObject(
                "staff.renew.checkout", requestBean);
        // The reply arrives in successEntity under the "staff.renew.checkout" dispatch name.
        mNetController.post(request, BooleanResponse.class);
    }

    private void requestRenewCancelCheckOut() {
        // A lost renewal needs a reason in the remarks field; when it is blank, only a toast is
        // shown and no waiting dialog is opened.
        if (TextUtils.isEmpty(mRemarksEdt.getText().toString().trim())) {
            showToast(R.string.toast_renew_cancel_reason);
        } else {
            showWaitingDialog();
            InstallCancelBean requestBean = new InstallCancelBean();
            requestBean.setToken(mUserPreferences.getToken());
            // This bean takes the order id as an integer, while the normal checkout bean takes the
            // string as is.
            requestBean.setOrder_id(Integer.valueOf(mOrderId));
            requestBean.setLat(String.valueOf(GlobalConstant.LAT));
            requestBean.setLng(String.valueOf(GlobalConstant.LNG));
            // Same step and distance rule as requestCheckOut.
            if (StepDetector.CURRENT_STEP != 0 && StepDetector.CURRENT_STEP > mUserPreferences.getRenewStartStep()) {
                requestBean.setDistance(StepDetector.getDistance(StepDetector.CURRENT_STEP - mUserPreferences.getRenewStartStep()));
                requestBean.setStep(StepDetector.CURRENT_STEP - mUserPreferences.getRenewStartStep());
            } else {
                requestBean.setDistance(0);
                requestBean.setStep(0);
            }
            requestBean.setExtra(mRemarksEdt.getText().toString().trim());
            RequestJsonObject request = new RequestJsonObject(
                    "staff.renew.lose.checkout", requestBean);
            mNetController.post(request, BooleanResponse.class);
        }
    }

    private void openCamera(int type) {
        // The previous half-size bitmap is recycled before a new capture can replace it.
        destoryImage();
        // Capturing requires mounted external storage, because both the camera file and the small
        // copies live under saveDir.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 指定为照相机拍照指定目录和文件名
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera file gets a plain timestamp name; the upload name is built later by
            // getQiNiuFileName.
            String fileName = System.currentTimeMillis() + ".jpg";
            file = new File(dir, fileName);
            Uri u = Uri.fromFile(file);
            intent.putExtra("orientation", 0);
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT, u);

            startActivityForResult(intent, type);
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

    /**
     * The waiting dialog opened here is dismissed in successEntity when any reply arrives.
     */
    private void requestOrderDetail(String order_id) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject(
                "staff.renew.details", requestBean);
        mNetController.post(request, RenewParentBean.class);
    }

    private void setData(RenewParentBean bean) {
        // Details, booking time, contact and address must all be present; otherwise the screen
        // shows an error toast and closes.
        if (bean.getDetails() != null && bean.getDetails().getBooking_time() != null && bean.getDetails().getContact() != null && bean.getDetails().getAddress() != null) {
            mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails().getBooking_time()));
            mCustomerNameTv.setText(bean.getDetails().getContact());
            mAddressTv.setText(bean.getDetails().getAddress());
            // The table holds pictures for every order, so only rows whose order id equals
            // mOrderId are kept. If the table is empty, mPathList and the uploaded section's
            // visibility are left unchanged.
            List<RenewPicture> pictures = DBHelper.getInstance(getApplicationContext()).getRenewPictureList();
            if (null != pictures && pictures.size() > 0) {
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
            // The detail's extra text is shown in the account view, which is hidden when the text
            // is empty.
            if (!TextUtils.isEmpty(bean.getDetails().getExtra())) {
                mCustomerAccountTv.setText(bean.getDetails().getExtra());

            } else {
                mCustomerAccountTv.setVisibility(View.GONE);
            }

        } else {
            showToast(R.string.error_data);
            finish();
        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        // The dialog is dismissed for every dispatch, including failed checkouts, which leave the
        // user on this screen.
        dismissWaitingDialog();
        if (dispatch.equals("staff.renew.details")) {

            mOrderDetailBean = (RenewParentBean) entity;
            // If the entity is null, nothing is shown and mOrderDetailBean stays null, so photo
            // names use the fallback in getQiNiuFileName.
            if (mOrderDetailBean != null) {
                setData(mOrderDetailBean);
            }
        } else if (dispatch.equals("staff.renew.checkout") || dispatch.equals("staff.renew.lose.checkout")) {
            BooleanResponse response = (BooleanResponse) entity;
            if (response.isSuccess()) {
                // 标记本工单图片为已完成，并删除已上传成功的图片
                List<RenewPicture> picList = DBHelper.getInstance(getApplicationContext()).getRenewPictureList();
                if (picList != null && picList.size() > 0) {
                    int size = picList.size();
                    for (int i = 0; i < size; i++) {
                        RenewPicture picture = picList.get(i);
                        // Every picture of this order is marked finished and saved. Those both
                        // uploaded and acknowledged also lose their local file and row, while the
                        // rest stay in the table with the finished flag.
                        if (mOrderId.equals(picture.getOrder_id())) {
                            picture.setIs_finish(true);
                            DBHelper.getInstance(getApplicationContext()).updateRenewPicture(picture);
                            if (picture.getIsupload() && picture.getResponse_success()) {
                                FileUtil.remove(picture.getPicpath());
                                DBHelper.getInstance(getApplicationContext())
                                        .deleteRenewPictureByEntity(picture);
                            }
                        }
                    }
                }
                mGlobalPreferences.clearTaskInfo();
                // The step baseline is reset to 0 so the next renewal starts counting afresh.
                mUserPreferences.setRenewStartStep(0);
                startActivity(new Intent(this, HomePageActivity.class));
                finish();
            }
        }
    }

    @Override
    public void error(int code, String errorMessage) {
        super.error(code, errorMessage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it never leaves this screen; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
