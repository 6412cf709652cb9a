/*
 * Runs the screen for a rush repair order that is under way, where the worker takes photos, picks
 * a fault type and stops work. onCreate reads the order id from the intent, requests the order
 * details and starts UploadPicService. Every server reply comes back through successEntity, which
 * tells the details reply from the checkout reply by its method name. Each camera shot is shrunk
 * to a thumbnail, saved under saveDir and stored as a RushRepair row in the local database. After
 * a successful checkout, this order's rows are marked finished, and rows both uploaded and
 * acknowledged are deleted with their files.
 */
package cn.com.quamelio.runman.activity.redline;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.Construction;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.RushRepair;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.adapter.HadTakePhotoAdapter;
import cn.com.quamelio.runman.adapter.TakePhotoAdapter;
import cn.com.quamelio.runman.bean.FaultBean;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.RushRepairCheckOutRequest;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.RushRepairParentBean;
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

public class RushRepairingActivity extends  BaseActivity{

    private TakePhotoAdapter mAdapter;
    private NoScrollGridView mGridView;

    private LinearLayout mUploadedLayout;
    private HadTakePhotoAdapter mUploadedAdapter;
    private NoScrollGridView mUploadedGv;

    /**
     * Thumbnails of photos taken on this screen, shared with TakePhotoAdapter, so adding one and
     * calling notifyDataSetChanged redraws the grid.
     */
    private List<Bitmap> mBitmapList = new ArrayList<>();
    //已上传
    private List<String> mPathList = new ArrayList<>();

    /**
     * Folder on external storage that holds the full camera files and the thumbnails written after
     * each shot.
     */
    private String saveDir = Environment.getExternalStorageDirectory().getPath()
            + "/workbench_photo";

    private TextView mOrderIdTv;
    private TextView mTimeTv;
    private TextView mAddressTv;
    private TextView mRepairTypeTv;
    private TextView mConstructionTv;
    private RelativeLayout mChooseFaultTypeLayout;
    private TextView mFaultTypeTv;
    private EditText mRemarksEdt;

    /**
     * Half-size decode of the last shot, used only to check that the file decodes; destoryImage
     * recycles it before the next shot and on destroy.
     */
    private Bitmap photo;

    private final int GET_IMAGE_VIA_CAMERA = 210;

    private final int CHOOSE_FAULT_TYPE = 103;
    /**
     * Camera output file; it goes into the saved state so onActivityResult can still find it if
     * the activity is rebuilt while the camera app is open.
     */
    private File file;

    private String mOrderId;
    /**
     * Set from the details reply; until then getQiNiuFileName and the RushRepair record fall back
     * to values without order data.
     */
    private RushRepairParentBean mCurRushRepairParentBean;

    private FaultBean mChooseFaultBean;

    private Bitmap smallBitmap;
    //小图存储路径
    public static String mSmallPicFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the pending camera file before anything else, so a result that arrives after
        // recreation still points at it.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
        setView(R.layout.activity_rush_repairing);
        setTopic(R.string.topic_rush_repair);
        setImgBtnRes(R.drawable.red_back_arrow,0);
        setTextBtnRes(0,R.string.stop_work);

        // The folder must exist before openCamera calls createNewFile inside it.
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        initView();
        setListener();
        if(getIntent() != null){
            mOrderId = getIntent().getStringExtra("order_id");

            if(!TextUtils.isEmpty(mOrderId)){
                mOrderIdTv.setText(mOrderId);
            }
            requestOrderDetail(mOrderId);

            //启动UploadPicService服务
            Intent intent = new Intent(getApplicationContext(),UploadPicService.class);
            startService(intent);
        }
    }

    private void initView(){
        mOrderIdTv = (TextView)findViewById(R.id.tv_order_id);
        mTimeTv = (TextView)findViewById(R.id.tv_time);
        mAddressTv = (TextView)findViewById(R.id.tv_address);
        mRepairTypeTv = (TextView)findViewById(R.id.tv_repair_type);
        mConstructionTv = (TextView)findViewById(R.id.tv_construction);

        mUploadedLayout = (LinearLayout)findViewById(R.id.ll_uploaded);
        mUploadedGv = (NoScrollGridView)findViewById(R.id.gv_uploaded);
        mUploadedAdapter = new HadTakePhotoAdapter(getApplicationContext(),mPathList);
        mUploadedGv.setAdapter(mUploadedAdapter);

        mGridView = (NoScrollGridView)findViewById(R.id.girdView);
        mAdapter = new TakePhotoAdapter(getApplicationContext(),mBitmapList);
        mGridView.setAdapter(mAdapter);

        mChooseFaultTypeLayout = (RelativeLayout)findViewById(R.id.rl_choose_fault_type);
        mFaultTypeTv = (TextView)findViewById(R.id.tv_fault_type);
        mRemarksEdt = (EditText)findViewById(R.id.edt_remarks);
    }

    private void setListener(){
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only a tap on the adapter's last cell opens the camera; taps on the other cells
                // do nothing.
                if (position == mAdapter.getCount() - 1) {
                    openCamera();
                }
            }
        });

        // The right-hand text button is the stop work button set up in onCreate; both clicks are
        // handled in onClick.
        mRightTv.setOnClickListener(this);
        mChooseFaultTypeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_choose_fault_type:
                Intent intent = new Intent(this, RushRepairFaultTypeActivity.class);
                startActivityForResult(intent, CHOOSE_FAULT_TYPE);
                break;
            case R.id.tv_right:
                // A fault type counts as unchosen while the label still shows its placeholder
                // text.
                if(mFaultTypeTv.getText().toString().trim().equals(getString(R.string.choose_fault_type))){
                    showToast(R.string.toast_choose_fault_type);
                    return;
                }
                // Checkout goes ahead if this order already has stored pictures, or if there is at
                // least one new thumbnail and a fault has been chosen; for example, one new photo
                // with no stored pictures and no fault chosen shows the photo toast.
                if(mPathList.size() <= 0 && (mBitmapList.size() <= 0 || mChooseFaultBean == null)){
                    showToast(R.string.toast_please_take_photo);
                    return;
                }else{
                    requestStopWork();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 订单详情
     * @param order_id
     */
    private void requestOrderDetail(String order_id){
        // The dialog is dismissed in successEntity, where the reply arrives under the same method
        // name.
        showWaitingDialog();

        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        //获取登录token信息
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject("staff.rush.repair.details", requestBean);
        mNetController.post(request, RushRepairParentBean.class);
    }

    /**
     * 停止作业
     */
    private void requestStopWork(){
        showWaitingDialog();

        RushRepairCheckOutRequest requestBean = new RushRepairCheckOutRequest();
        //获取登录token信息
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(mOrderId));
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));

        // Steps are counted from the start value stored for this repair; for example, a current
        // count of 1500 with a start of 1200 sends 300 steps and the distance for 300. A zero
        // counter, or one not above the start, sends zero for both.
        if(StepDetector.CURRENT_STEP != 0 && StepDetector.CURRENT_STEP > mUserPreferences.getRushRepairStartStep()) {
            requestBean.setDistance(StepDetector.getDistance(StepDetector.CURRENT_STEP - mUserPreferences.getRushRepairStartStep()));
            requestBean.setStep(StepDetector.CURRENT_STEP - mUserPreferences.getRushRepairStartStep());
        }else{
            requestBean.setDistance(0);
            requestBean.setStep(0);
        }
        requestBean.setFault_id(mChooseFaultBean.getFault());
        RequestJsonObject request = new RequestJsonObject("staff.rush.repair.checkout", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    /**
     * If any of the four needed detail fields is null, nothing is filled in and the local picture
     * list is not loaded.
     */
    private void setDetail(RushRepairParentBean detailBean){
        if(detailBean.getDetails() == null || detailBean.getDetails().getBegin_time() == null
                || detailBean.getDetails().getCommunity_name() == null || detailBean.getDetails().getWork_name() == null){
            return;
        }
        String startTime = TimeUtil.getFormatTime("HH:mm", detailBean.getDetails().getBegin_time());
        mTimeTv.setText(startTime);
        mAddressTv.setText(detailBean.getDetails().getCommunity_name());
        mRepairTypeTv.setText(detailBean.getDetails().getWork_name());

        //将本地数据库相关订单下的图片显示出来
        List<RushRepair> pictures = DBHelper.getInstance(getApplicationContext()).getRushRepairList();
        // The uploaded-picture list and its visibility change only when the database holds at
        // least one record; otherwise both stay as they were.
        if(pictures != null && pictures.size() > 0){
            mPathList.clear();
            int size = pictures.size();
            for(int i = 0 ; i < size ; i++){
                // The table holds pictures for every order, so only rows whose order id matches
                // this screen's id are shown.
                if(mOrderId.equals(pictures.get(i).getOrder_id())){
                    mPathList.add(pictures.get(i).getPicpath());
                }
            }
            if (mPathList.size() > 0) {
                mUploadedLayout.setVisibility(View.VISIBLE);
                mUploadedAdapter.notifyDataSetChanged();
            }else{
                mUploadedLayout.setVisibility(View.GONE);
            }
        }

        //根据工区id显示工区名
        List<Construction> list = new ArrayList<>();
        // The first construction whose id matches the order's construction id sets the label and
        // ends the method; with no match the label keeps its layout text.
        if(DBHelper.getInstance(getApplicationContext()).getConstructionList() != null
                && DBHelper.getInstance(getApplicationContext()).getConstructionList().size() > 0){
            list.addAll(DBHelper.getInstance(getApplicationContext()).getConstructionList());

            int size = list.size();
            for(int i = 0 ; i < size ; i++){
                if(list.get(i).getId().equals(detailBean.getDetails().getConstruction_id())){
                    mConstructionTv.setText(list.get(i).getName());
                    return;
                }
            }
        }
    }

    /**
     * 启动摄像头拍摄照片
     */
    private void openCamera() {
        //destory photo before new photo
        destoryImage();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // A millisecond timestamp gives each shot its own file name in saveDir.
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
            // The camera writes the full image into this file instead of returning it, and
            // onActivityResult reads it back from the file field.
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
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

    @Override
    protected void onDestroy() {
        destoryImage();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Whether a shot was taken is judged by the file existing and decoding, not by the result
        // code.
        if (requestCode == GET_IMAGE_VIA_CAMERA) {
            if (file!= null && file.exists()) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // A sample size of 2 halves each side, so a 4000x3000 shot decodes as 2000x1500.
                option.inSampleSize = 2;
                photo = BitmapFactory.decodeFile(file.getPath(), option);
                if (photo != null) {
                    smallBitmap = BitmapHandle.getSmallBitmap(file.getAbsoluteFile().getAbsolutePath());
                    mBitmapList.add(smallBitmap);
                    mAdapter.notifyDataSetChanged();

                    // The thumbnail is written under the generated name in saveDir, and that path
                    // is what the database record and mSmallPicFilePath keep.
                    String filename = getQiNiuFileName(mCurRushRepairParentBean);
                    if (!TextUtils.isEmpty(filename)) {
                        mSmallPicFilePath = saveDir + "/" + filename;
                        if (smallBitmap != null){
                            FileUtil.createImageFile(mSmallPicFilePath,smallBitmap,Bitmap.CompressFormat.JPEG);
                        }
                    }

                    // Until then the community is left empty, which the upload leaves unset.
                    RushRepair picture = new RushRepair(null,mOrderId,filename, mCurRushRepairParentBean == null || mCurRushRepairParentBean.getDetails() == null
                            ? "" : String.valueOf(mCurRushRepairParentBean.getDetails().getCommunity_id()),
                            String.valueOf(2),
                            String.valueOf(GlobalConstant.LNG),String.valueOf(GlobalConstant.LAT),
                            String.valueOf(TimeUtil.getPhpTimestamp()),"",
                            mSmallPicFilePath,false,false,false);
                    // The new row is what setDetail and the checkout handling later read for this
                    // order.
                    DBHelper.getInstance(getApplicationContext()).addToRushRepairTable(picture);
                    // Only the thumbnail copy is kept; the full-size camera file is removed once
                    // it has been recorded.
                    file.delete();
                }
            }

        }else if(requestCode == CHOOSE_FAULT_TYPE){
            // A picker closed without a result gives no data, so the earlier fault choice and
            // label stay.
            if(data != null){
                mChooseFaultBean = (FaultBean)data.getSerializableExtra("fault_type");
                if(mChooseFaultBean != null){
                    mFaultTypeTv.setText(mChooseFaultBean.getFault_title());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取七牛图片名称
     * @param orderBean
     * @return
     */
    private String getQiNiuFileName(RushRepairParentBean orderBean){
        // Fallback name of the current milliseconds followed by the login token, used while order
        // details are not loaded.
        String qiniuFileName = System.currentTimeMillis() + mUserPreferences.getToken();
        if(orderBean != null && orderBean.getDetails() != null) {
            String group_id = orderBean.getDetails().getCommunity_id() + "";
            String work_type = orderBean.getDetails().getWork_type() + "";
            // With construction 5, community 12 and work type 3, the name is "5_12_3_2_" followed
            // by the current milliseconds.
            qiniuFileName = orderBean.getDetails().getConstruction_id() + "_" + group_id + "_" + work_type + "_" + 2 + "_" + System.currentTimeMillis();
        }
        return qiniuFileName;
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        // The dispatch strings must match the method names given to RequestJsonObject in the two
        // request methods.
        if(dispatch.equals("staff.rush.repair.details")){
            mCurRushRepairParentBean = (RushRepairParentBean)entity;
            setDetail(mCurRushRepairParentBean);
        }else if(dispatch.equals("staff.rush.repair.checkout")){
            BooleanResponse response = (BooleanResponse)entity;
            // On a failed checkout only the dialog is dismissed, and the screen stays open with
            // its photos.
            if(response.isSuccess()){

                //将本地该订单的抢修图片标记为已结束，并删除已上传成功的图片
                List<RushRepair> picList = DBHelper.getInstance(getApplicationContext()).getRushRepairList();
                if(picList != null && picList.size() > 0){
                    int size = picList.size();
                    // Every row of this order is marked finished, whether or not it has been
                    // uploaded.
                    for(int i = 0 ; i < size ; i++){
                        RushRepair picture = picList.get(i);
                        if(mOrderId.equals(picture.getOrder_id())){
                            //标记为抢修已经结束
                            picture.setIs_finish(true);
                            DBHelper.getInstance(getApplicationContext()).updateRushRepairPicture(picture);
                            // A row and its file are removed only when both its upload flag and
                            // its response flag are true; other rows stay, marked finished.
                            if(picture.getIsupload() && picture.getResponse_success()){
                                FileUtil.remove(picture.getPicpath());
                                DBHelper.getInstance(getApplicationContext()).deleteRushRepairByEntity(picture);
                            }
                        }
                    }
                }
                //重置抢修起始步数
                mUserPreferences.setRushRepairStartStep(0);

                // Closing the screen is the only result of a successful checkout apart from the
                // database and preference changes above.
                finish();
            }
        }
    }
}
