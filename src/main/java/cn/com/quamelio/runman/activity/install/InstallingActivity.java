/*
 * Runs the on-site step of an installation order. It loads the order's details, lets the worker
 * take photos in two groups, and then closes the order as either opened or cancelled. Each photo
 * comes back through onActivityResult, where it is shrunk, written to external storage and
 * recorded as a row in the local picture table. Requests go out through mNetController, and their
 * replies return to successEntity, which tells them apart by the dispatch string. The field file
 * links openCamera to onActivityResult and survives recreation through the saved state. After a
 * successful checkout, this order's picture rows are marked finished, rows that are fully handled
 * are deleted, and the worker is sent to the home page.
 */
package cn.com.quamelio.runman.activity.install;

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

import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.adapter.HadTakePhotoAdapter;
import cn.com.quamelio.runman.adapter.TakePhotoAdapter;
import cn.com.quamelio.runman.bean.request.InsatllFinishBean;
import cn.com.quamelio.runman.bean.request.InstallCancelBean;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.InstallParentBean;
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

public class InstallingActivity extends BaseActivity {

    /**
     * Thumbnails for the first photo grid, stored as category 1. mIndoorAdapter holds this same
     * list, so any change to it must be followed by notifyDataSetChanged.
     */
    private List<Bitmap> mIndoorBitmapList = new ArrayList<Bitmap>();
    private List<Bitmap> mOutdoorBitmapList = new ArrayList<Bitmap>();
    /**
     * Local paths of this order's pictures already in the picture table, filled in setData.
     * mUploadedAdapter holds this same list object, so it is refilled in place rather than
     * replaced.
     */
    private List<String> mPathList = new ArrayList<String>();
    private InstallParentBean mOrderDetailBean;
    /**
     * Output file of the camera shot in progress. openCamera sets it, and onActivityResult reads
     * it and then deletes it.
     */
    private File file;
    /**
     * The last decoded full photo, kept until destoryImage recycles it.
     */
    private Bitmap photo;
    private Bitmap smallBitmap;
    private String mOrderId;
    private TakePhotoAdapter mIndoorAdapter;
    private TakePhotoAdapter mOutdoorAdapter;
    private HadTakePhotoAdapter mUploadedAdapter;
    private NoScrollGridView mUploadedGv;
    private LinearLayout mUploadedLayout;
    private NoScrollGridView mIndoorPhotoGv;
    private NoScrollGridView mOutdoorPhotoGv;
    private TextView mTimeTv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private TextView mCustomerAccountTv;
    private TextView mCustomerBusinessTv;
    private TextView mCustomerValidityPeriod;
    private TextView mOrderPirceTv;
    private EditText mRemarksEdt;// 反馈备注
    private TextView mChargeTv;// 有偿无偿

    private Button mOpenBtn;// 已开通
    private Button mCancelBtn;// 取消
    private LinearLayout mWorkLayout;
    private LetterImageView mLetterIv;
    /**
     * Starts false, so the finish button takes the opened path until the cancel button is pressed.
     */
    private boolean isCancel;// 标记是否售卖取消

    /**
     * Path of the most recently written thumbnail, which is stored in the new picture row.
     */
    public static String mSmallPicFilePath;
    /**
     * Folder on external storage that holds both camera output and thumbnails. openCamera creates
     * it when needed.
     */
    private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/workbench_photo";
    /**
     * The two request codes tell onActivityResult which grid a camera result belongs to.
     */
    private final int GET_IMAGE_VIA_CAMERA_BEFORE = 210;
    private final int GET_IMAGE_VIA_CAMERA_AFTER = 211;
    /**
     * Category written into picture rows and file names: 1 for the first grid and 2 for the
     * second. It is set in onActivityResult just before it is used.
     */
    private int mCategory = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring file before anything else lets a camera result that arrives after the activity
        // was recreated still find its shot.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
        setView(R.layout.activity_installing);
        setTopic(R.string.topic_install);
        setImgBtnRes(0, 0);
        setTextBtnRes(0, R.string.common_finish_work);
        // Swipe back is disabled here and the back key is swallowed in onKeyDown. The screen can
        // therefore only be left through a successful checkout or the bad-data path in setData.
        setSwipeBackEnable(false);
        // initView must run before setListener, because setListener attaches listeners to the
        // views that initView looks up.
        initView();
        setListener();
        if (getIntent() != null) {
            mOrderId = getIntent().getStringExtra("order_id");
            // The order_id extra must parse as a decimal int in requestOrderDetail, or
            // Integer.valueOf throws NumberFormatException. The reply arrives in successEntity
            // under the staff.open.details branch.
            requestOrderDetail(mOrderId);
            Intent uploadPicIntent = new Intent(getApplicationContext(), UploadPicService.class);
            startService(uploadPicIntent);
        }

    }

    private void initView() {
        mLetterIv = (LetterImageView) findViewById(R.id.liv_work_type);
        mLetterIv.setOval(true);
        mLetterIv.setLetter(LetterMsg.getLetter(4), 4);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mCustomerAccountTv = (TextView) findViewById(R.id.tv_customer_account);
        mCustomerBusinessTv = (TextView) findViewById(R.id.tv_customer_business);
        mCustomerValidityPeriod = (TextView) findViewById(R.id.tv_validity_period);
        mOrderPirceTv = (TextView) findViewById(R.id.tv_order_price);
        mRemarksEdt = (EditText) findViewById(R.id.edt_remarks);
        mChargeTv = (TextView) findViewById(R.id.tv_charge);
        mChargeTv.setVisibility(View.VISIBLE);
        mUploadedLayout = (LinearLayout) findViewById(R.id.ll_uploaded);
        mUploadedGv = (NoScrollGridView) findViewById(R.id.gv_uploaded);
        mUploadedAdapter = new HadTakePhotoAdapter(getApplicationContext(), mPathList);
        mUploadedGv.setAdapter(mUploadedAdapter);
        mWorkLayout = (LinearLayout) findViewById(R.id.ll_work_container);
        mIndoorPhotoGv = (NoScrollGridView) findViewById(R.id.gv_before_maintain);
        mIndoorAdapter = new TakePhotoAdapter(getApplicationContext(), mIndoorBitmapList);
        mIndoorPhotoGv.setAdapter(mIndoorAdapter);

        mOutdoorPhotoGv = (NoScrollGridView) findViewById(R.id.gv_after_maintain);
        mOutdoorAdapter = new TakePhotoAdapter(getApplicationContext(), mOutdoorBitmapList);
        mOutdoorPhotoGv.setAdapter(mOutdoorAdapter);

        mOpenBtn = (Button) findViewById(R.id.btn_open);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
    }

    private void setListener() {
        mRightTv.setOnClickListener(this);
        // Only a tap on the last cell opens the camera. For example, with getCount 3, positions 0
        // and 1 do nothing and position 2 starts a capture with code 210.
        mIndoorPhotoGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mIndoorAdapter.getCount() - 1) {
                    openCamera(GET_IMAGE_VIA_CAMERA_BEFORE);
                }
            }
        });

        mOutdoorPhotoGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mOutdoorAdapter.getCount() - 1) {
                    openCamera(GET_IMAGE_VIA_CAMERA_AFTER);
                }
            }
        });

        mOpenBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the shared views first. tv_right is the title text button that
        // onCreate labels with common_finish_work.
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
                // Cancelling needs a remark, which requestInstallCancelCheckOut checks. Opening
                // needs at least one picture.
                if (isCancel) {
                    requestInstallCancelCheckOut();
                } else {
                    // Counts stored paths plus thumbnails taken on this screen. For example, 0
                    // stored paths, 0 first-grid thumbnails and 1 second-grid thumbnail are enough
                    // to proceed.
                    if (mPathList.size() <= 0 && mIndoorBitmapList.size() <= 0 && mOutdoorBitmapList.size() <= 0) {
                        showToast(R.string.toast_please_take_photo);
                    } else {
                        requestCheckOut();
                    }
                }
                break;
        }
    }

    /**
     * 切换已开通/取消按钮的选中样式
     *
     * @param isCancel 是否选中取消按钮
     */
    private void selectBtnBg(boolean isCancel) {
        // The chosen button gets red text and the select background while the other is reset, so
        // only one ever looks selected.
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
        // Works together with the restore in onCreate, so the pending camera path is not lost if
        // the activity is recreated while the camera is open.
        outState.putSerializable("file", file);
    }

    @Override
    protected void onDestroy() {
        // Recycles the decoded photo before the base class tears the activity down.
        destoryImage();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode and data are not read. A shot counts only when the file at the path set by
        // openCamera exists and decodes.
        if (requestCode == GET_IMAGE_VIA_CAMERA_BEFORE) {
            if (file != null && file.exists()) {
                mCategory = 1;
                BitmapFactory.Options option = new BitmapFactory.Options();
                // An inSampleSize of 2 halves width and height, so a 4000x3000 image decodes as
                // 2000x1500, a quarter of the pixels.
                option.inSampleSize = 2;
                photo = BitmapFactory.decodeFile(file.getPath(), option);
                // photo only confirms that the file decodes. The grid shows the separately made
                // small bitmap instead.
                if ((photo != null)) {
                    smallBitmap = BitmapHandle.getSmallBitmap(file.getAbsoluteFile().getAbsolutePath());
                    mIndoorBitmapList.add(smallBitmap);
                    mIndoorAdapter.notifyDataSetChanged();
                    // mCategory is set first, so the generated name carries 1 in this branch.
                    String filename = getQiNiuFileName(mOrderDetailBean);
                    if (!TextUtils.isEmpty(filename)) {
                        mSmallPicFilePath = saveDir + "/" + filename;
                        if (smallBitmap != null) {
                            // The thumbnail copy is saved as JPEG under saveDir, and that path
                            // goes into the row below.
                            FileUtil.createImageFile(mSmallPicFilePath, smallBitmap, Bitmap.CompressFormat.JPEG);
                        }
                    }
                    // The row stores the order id, file name, category, current coordinates,
                    // thumbnail path and a timestamp. It is added even when the small bitmap is
                    // null.
                    InstallPicture picture = new InstallPicture(null, mOrderId, filename, String.valueOf(mCategory), String.valueOf(GlobalConstant.LNG),
                            String.valueOf(GlobalConstant.LAT), "", mSmallPicFilePath, false,
                            String.valueOf(TimeUtil.getPhpTimestamp()), false, false);
                    DBHelper.getInstance(getApplicationContext()).addToInstallPictureTable(picture);
                    // The full-size shot is deleted only after the thumbnail and row exist. If
                    // decoding fails, the file is left in place.
                    file.delete();
                }
            }
        } else if (requestCode == GET_IMAGE_VIA_CAMERA_AFTER) {
            if (file != null && file.exists()) {
                // Same steps as the first branch, but with category 2 and the second grid.
                mCategory = 2;
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = 2;
                photo = BitmapFactory.decodeFile(file.getPath(), option);
                if ((photo != null)) {
                    smallBitmap = BitmapHandle.getSmallBitmap(file.getAbsoluteFile().getAbsolutePath());
                    mOutdoorBitmapList.add(smallBitmap);
                    mOutdoorAdapter.notifyDataSetChanged();
                    String filename = getQiNiuFileName(mOrderDetailBean);
                    if (!TextUtils.isEmpty(filename)) {
                        mSmallPicFilePath = saveDir + "/" + filename;
                        if (smallBitmap != null) {
                            FileUtil.createImageFile(mSmallPicFilePath, smallBitmap, Bitmap.CompressFormat.JPEG);
                        }
                    }
                    InstallPicture picture = new InstallPicture(null, mOrderId, filename, String.valueOf(mCategory), String.valueOf(GlobalConstant.LNG),
                            String.valueOf(GlobalConstant.LAT), "", mSmallPicFilePath, false,
                            String.valueOf(TimeUtil.getPhpTimestamp()), false, false);
                    DBHelper.getInstance(getApplicationContext()).addToInstallPictureTable(picture);
                    file.delete();
                }
            }
        }
        // super runs last, after this activity has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds order_id_community_id_id_category_millis. For example, order 123, community 45, id 6
     * and an indoor shot give "123_45_6_1_" followed by the current milliseconds. The timestamp
     * keeps repeated shots from sharing a name. Before the details have loaded, the name falls back
     * to the current milliseconds followed by the token.
     */
    private String getQiNiuFileName(InstallParentBean orderBean) {
        if (orderBean == null || orderBean.getDetails() == null) {
            return System.currentTimeMillis() + mUserPreferences.getToken();
        }
        int order_id = orderBean.getDetails().getOrder_id();
        int group_id = orderBean.getDetails().getCommunity_id();
        int employee_no = orderBean.getDetails().getId();
        return String.valueOf(order_id) + "_" + group_id + "_" + employee_no + "_" + mCategory + "_"
                + System.currentTimeMillis();
    }

    /**
     * mOrderId must parse as an int. The reply is handled in successEntity.
     */
    private void requestCheckOut() {
        showWaitingDialog();
        InsatllFinishBean requestBean = new InsatllFinishBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(mOrderId));
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        // Counts steps since the install began. For example, a counter of 1500 and a start of 1200
        // give 300 steps and getDistance(300). A counter of zero, or one not above the start,
        // sends 0 for both values.
        if (StepDetector.CURRENT_STEP != 0 && StepDetector.CURRENT_STEP > mUserPreferences.getInstallStartStep()) {
            requestBean.setDistance(StepDetector.getDistance(StepDetector.CURRENT_STEP
                    - mUserPreferences.getInstallStartStep()));
            requestBean.setStep(StepDetector.CURRENT_STEP - mUserPreferences.getInstallStartStep());
        } else {
            requestBean.setDistance(0);
            requestBean.setStep(0);
        }
        // On this path the remark is optional and may be sent empty.
        requestBean.setExtra(mRemarksEdt.getText().toString().trim());

        // The dispatch string must match the one tested in successEntity, or the reply is ignored.
        RequestJsonObject request = new RequestJsonObject("staff.open.checkout", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    private void requestInstallCancelCheckOut() {
        // Trimming first means a remark of only spaces counts as missing, so a real reason is
        // required.
        if (TextUtils.isEmpty(mRemarksEdt.getText().toString().trim())) {
            showToast(R.string.toast_install_cancel_reason);
        } else {
            showWaitingDialog();
            InstallCancelBean requestBean = new InstallCancelBean();
            requestBean.setToken(mUserPreferences.getToken());
            // Same int parsing of mOrderId as in requestCheckOut.
            requestBean.setOrder_id(Integer.valueOf(mOrderId));
            requestBean.setLat(String.valueOf(GlobalConstant.LAT));
            requestBean.setLng(String.valueOf(GlobalConstant.LNG));
            // Same step and distance rule as in requestCheckOut.
            if (StepDetector.CURRENT_STEP != 0 && StepDetector.CURRENT_STEP > mUserPreferences.getInstallStartStep()) {
                requestBean.setDistance(StepDetector.getDistance(StepDetector.CURRENT_STEP
                        - mUserPreferences.getInstallStartStep()));
                requestBean.setStep(StepDetector.CURRENT_STEP - mUserPreferences.getInstallStartStep());
            } else {
                requestBean.setDistance(0);
                requestBean.setStep(0);
            }
            requestBean.setExtra(mRemarksEdt.getText().toString().trim());

            // The reply is handled by the same successEntity branch as the opened checkout.
            RequestJsonObject request = new RequestJsonObject("staff.open.lose.checkout",
                    requestBean);
            mNetController.post(request, BooleanResponse.class);
        }
    }

    private void openCamera(int requestCode) {
        // Releases the previous decoded photo before a new capture replaces it.
        destoryImage();
        // Without mounted external storage, no new file is made and file keeps its previous value.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // This millisecond name is temporary. The stored thumbnail gets the name from
            // getQiNiuFileName instead.
            String fileName = System.currentTimeMillis() + ".jpg";
            file = new File(dir, fileName);
            Uri uri = Uri.fromFile(file);
            intent.putExtra("orientation", 0);
            // EXTRA_OUTPUT asks the camera app to write the full-size image to this path rather
            // than return it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, requestCode);
        } else {
            showToast(R.string.toast_sdcard_error);
        }
    }

    /**
     * Only photo is recycled here. The thumbnails in the lists stay alive because the grids still
     * display them.
     */
    private void destoryImage() {
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
    }

    /**
     * 获取订单详情
     * 
     * @param order_id 订单id
     */
    private void requestOrderDetail(String order_id) {
        // The dialog is dismissed in successEntity when the reply arrives.
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));

        RequestJsonObject request = new RequestJsonObject("staff.open.details", requestBean);
        mNetController.post(request, InstallParentBean.class);
    }

    private void setData(InstallParentBean bean) {
        // If any of the four required fields is missing, an error is shown and the screen closes.
        if (bean.getDetails() == null || bean.getDetails().getBooking_time() == null
                || bean.getDetails().getContact() == null || bean.getDetails().getAddress() == null) {
            showToast(R.string.error_data);
            finish();
        } else {
            // Only the hours and minutes of the booking time are displayed.
            mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails().getBooking_time()));
            mCustomerNameTv.setText(bean.getDetails().getContact());
            mAddressTv.setText(bean.getDetails().getAddress());
            // Reads the whole table and keeps the rows whose order id string equals mOrderId.
            List<InstallPicture> pictures = DBHelper.getInstance(getApplicationContext()).getInstallPictureList();
            // When the table is empty or null, mPathList and the visibility of the uploaded
            // section stay as they were.
            if (pictures != null && pictures.size() > 0) {
                mPathList.clear();
                for (int i = 0, size = pictures.size(); i < size; i++) {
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

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        // The waiting dialog is dismissed for every reply that reaches this method, before
        // branching on the dispatch name.
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        if (dispatch.equals("staff.open.details")) {
            mOrderDetailBean = (InstallParentBean) entity;
            // A null entity skips setData, so the fields stay blank.
            if (mOrderDetailBean != null) {
                setData(mOrderDetailBean);
            }
        } else if (dispatch.equals("staff.open.checkout")
                || dispatch.equals("staff.open.lose.checkout")) {
            BooleanResponse response = (BooleanResponse) entity;
            // On a failed response the screen stays open with its choices, so the worker can try
            // again.
            if (response.isSuccess()) {
                List<InstallPicture> picList = DBHelper.getInstance(getApplicationContext()).getInstallPictureList();
                if (picList != null && picList.size() > 0) {
                    for (int i = 0, size = picList.size(); i < size; i++) {
                        InstallPicture picture = picList.get(i);
                        if (mOrderId.equals(picture.getOrder_id())) {
                            // Every picture row of this order is marked finished, whatever its
                            // upload state.
                            picture.setIs_finish(true);
                            DBHelper.getInstance(getApplicationContext()).updateInstallPicture(picture);
                            // Rows that are both uploaded and acknowledged are deleted along with
                            // their local file. The rest remain with the finish flag set.
                            if (picture.getIsupload() && picture.getResponse_success()) {
                                FileUtil.remove(picture.getPicpath());
                                DBHelper.getInstance(getApplicationContext()).deleteInstallPictureByEntity(picture);
                            }
                        }
                    }
                }
                // Resets the start step so the next install counts its steps from zero.
                mUserPreferences.setInstallStartStep(0);
                mGlobalPreferences.clearTaskInfo();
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
        // The back key is consumed so the worker cannot leave before checkout. Every other key
        // goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
