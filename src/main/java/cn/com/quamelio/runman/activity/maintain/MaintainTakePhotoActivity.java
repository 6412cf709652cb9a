/*
 * Screen for one maintenance unit where the worker takes before and after photos, sees pictures
 * already stored for the unit, and reports the unit finished. At creation it gathers the unit's
 * saved picture paths from the local database and starts UploadPicService. Each capture writes a
 * full-size camera file, then saves a shrunk copy under saveDir, adds a database row for it and
 * deletes the full file. The field `file` carries the camera output path from openCamera to
 * onActivityResult and survives recreation through the saved instance state. After the server
 * accepts the completion request, the unit's rows are flagged finished, uploaded ones are removed,
 * and the list position goes back to the caller.
 */
package cn.com.quamelio.runman.activity.maintain;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.MaintainPicture;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.adapter.HadTakePhotoAdapter;
import cn.com.quamelio.runman.adapter.TakePhotoAdapter;
import cn.com.quamelio.runman.bean.request.BoxMaintainCompleteRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.PlanMaintainDetailBoxBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.UploadPicService;
import cn.com.quamelio.runman.utils.BitmapHandle;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.FileUtil;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaintainTakePhotoActivity extends BaseActivity {

    /**
     * Lookups are repeated in onCreate and initView; mUploadedLayout must exist before the
     * database loop in onCreate sets its visibility.
     */
    private LinearLayout mUploadedLayout, mBeforeMaintainLayout, mAfterMaintainLayout;

    private TextView mChassisNoTv, mUnitNameTv;
    /**
     * Filled only once, in onCreate, with paths of rows whose box number equals this unit's;
     * pictures shot during this session are not added.
     */
    private List<String> mPathList = new ArrayList<String>();                               //保存已上传图片路径的集合
    private NoScrollGridView mUploadedGv, mBeforeGv, mAfterGv;
    private HadTakePhotoAdapter mUploadedAdapter;
    private Button mCompeleteBtn;
    private List<Bitmap> mBeforeBitmapList = new ArrayList<Bitmap>();                      //拍照后返回的图片
    private List<Bitmap> mAfterBitmapList = new ArrayList<Bitmap>();                      //拍照后返回的图片
    private TakePhotoAdapter mBeforeAdapter, mAfterAdapter;
    /**
     * Decoded only to check that the capture can be read; destoryImage recycles it before the next
     * capture and on destroy.
     */
    private Bitmap photo;                                                                   //保存要处理的图片
    private WorkListByDateResponseBean mOrderBean;                                         //工单的实体类
    private PlanMaintainDetailBoxBean mUnitBean;                                          //抢修单元实体类
    /**
     * Must be set before getQiNiuFileName runs, because the value is baked into the file name and
     * into the database row.
     */
    private int mCategory;                                                                 //图片类型 1拍照前 2拍照后
    private File file;                                                                     //图片输出文件
    private boolean isFinishMaintain;                                                      //该单元是否抢修完成

    /**
     * Static, so it keeps the last small-picture path written by any instance; each successful
     * capture overwrites it before the row is built.
     */
    public static String mSmallPicFilePath;                                                // 小图片存储路径

    /**
     * Computed once per instance; camera files and small copies share this folder.
     */
    private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/workbench_photo";    //设置工作台图片保存路径

    private final int GET_IMAGE_VIA_CAMERA_BEFORE = 210;
    private final int GET_IMAGE_VIA_CAMERA_AFTER = 211;

    /**
     * Row index handed in by the caller, returned unchanged on completion; stays -1 when the extra
     * is missing.
     */
    private int mPosition = -1;

    private Bitmap smallBitmap;         //缩略图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path when the activity was recreated while the camera app was
        // in front, so onActivityResult can still find the file.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
        setView(R.layout.activity_maintain_take_photo);
        setTopic(R.string.topic_plan_maintain);
        setImgBtnRes(R.drawable.red_back_arrow, 0);

        mUploadedLayout = (LinearLayout) findViewById(R.id.ll_uploaded);
        mBeforeMaintainLayout = (LinearLayout) findViewById(R.id.ll_before_maintain);
        mAfterMaintainLayout = (LinearLayout) findViewById(R.id.ll_after_maintain);

        if (getIntent() != null) {

            mPosition = getIntent().getIntExtra("position", -1);

            mUnitBean = (PlanMaintainDetailBoxBean) getIntent().getSerializableExtra("unit_tag");     //获取传递而来那单元实体类
            mOrderBean = (WorkListByDateResponseBean) getIntent().getSerializableExtra("order");          //获取传递而来的工单实体类
            isFinishMaintain = getIntent().getBooleanExtra("isfinish_maintain_tag", false);        //获取传递而来的单元是否抢修完成

            // 从本地数据库中获取该单元已经保存过的图片
            List<MaintainPicture> pictureList = DBHelper.getInstance(getApplicationContext()).getMaintainPictureList();

            // When there are no stored rows or no unit bean, the uploaded section keeps the
            // visibility set in the layout.
            if (pictureList != null && pictureList.size() > 0 && mUnitBean != null) {
                int size = pictureList.size();
                for (int i = 0; i < size; i++) {
                    // Rows are matched to this unit by box number alone, across all orders in the
                    // table.
                    if (mUnitBean.getBox_no().equals(pictureList.get(i).getBox_no())) {
                        mPathList.add(pictureList.get(i).getPicpath());
                    }
                }
                if (mPathList.size() > 0) {
                    mUploadedLayout.setVisibility(View.VISIBLE);
                } else {
                    mUploadedLayout.setVisibility(View.GONE);
                }
            }
            // 启动后台服务上传图片到服务器
            Intent uploadService = new Intent(getApplicationContext(), UploadPicService.class);
            // Started on each creation of this screen; what it sends is decided inside the
            // service.
            startService(uploadService);
        }
        initView();
        setListener();
    }

    /**
     * 初始化UI
     */
    private void initView() {

        mChassisNoTv = (TextView) findViewById(R.id.tv_chassis_no);         //楼栋号/机柜号
        mUnitNameTv = (TextView) findViewById(R.id.tv_unit_name);           //单元名称/位置

        mCompeleteBtn = (Button) findViewById(R.id.btn_maintain_compelete);    //完成按钮
        mUploadedLayout = (LinearLayout) findViewById(R.id.ll_uploaded);       //已上传图片布局
        mUploadedGv = (NoScrollGridView) findViewById(R.id.gv_uploaded);       //已上传图片展示GridView

        mUploadedAdapter = new HadTakePhotoAdapter(getApplicationContext(), mPathList);       //已上传图片展示适配器
        mUploadedGv.setAdapter(mUploadedAdapter);
        // Binds mPathList as already filled in onCreate, which is why initView must run after the
        // database step.
        mUploadedAdapter.notifyDataSetChanged();

        mBeforeGv = (NoScrollGridView) findViewById(R.id.gv_before_maintain);   //拍照展示GridView

        mBeforeAdapter = new TakePhotoAdapter(getApplicationContext(), mBeforeBitmapList);    //拍照展示适配器
        mBeforeGv.setAdapter(mBeforeAdapter);

        mAfterGv = (NoScrollGridView) findViewById(R.id.gv_after_maintain);   //拍照展示GridView
        mAfterAdapter = new TakePhotoAdapter(getApplicationContext(), mAfterBitmapList);    //拍照展示适配器
        mAfterGv.setAdapter(mAfterAdapter);

        //设置楼栋号和位置
        if (mUnitBean != null) {
            mChassisNoTv.setText(mUnitBean.getBox_no());
            if (!TextUtils.isEmpty(mUnitBean.getPosition())) {
                mUnitNameTv.setText(mUnitBean.getPosition());
            } else {
                // With building "5" and unit "2" and no position text, the label reads "5号楼2单元".
                mUnitNameTv.setText(mUnitBean.getBuilding() + "号楼" + mUnitBean.getUnit() + "单元");
            }
        }

        // A finished unit is view-only: stored pictures stay visible but no new photos or
        // completion can be sent.
        if (isFinishMaintain) {   //该单元已经抢修完成，那么拍照区域都要隐藏
            mBeforeMaintainLayout.setVisibility(View.GONE);
            mAfterMaintainLayout.setVisibility(View.GONE);
            mCompeleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听的方法
     */
    private void setListener() {

        mCompeleteBtn.setOnClickListener(this);               //设置完成按钮的监听

        mBeforeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the last cell reacts, so every other cell, which shows a photo, ignores
                // taps.
                if (position == mBeforeAdapter.getCount() - 1) {  //拍照按钮点击事件
                    openCamera(GET_IMAGE_VIA_CAMERA_BEFORE);

                }
            }
        });

        mAfterGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == mAfterAdapter.getCount() - 1) {  //拍照按钮点击事件
                    openCamera(GET_IMAGE_VIA_CAMERA_AFTER);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_maintain_compelete:         //点击单元抢修完成按钮
                // At least one picture is required, counting both stored paths and photos shot in
                // this session.
                if (mPathList.size() <= 0 && mBeforeBitmapList.size() <= 0 && mAfterBitmapList.size() <= 0) {
                    showToast(R.string.toast_please_take_photo);
                } else {
                    requestBoxMaintainComplete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通知服务器单元抢修完成
     */
    private void requestBoxMaintainComplete() {
        showWaitingDialog();
        BoxMaintainCompleteRequestBean bean = new BoxMaintainCompleteRequestBean();
        bean.setToken(mUserPreferences.getToken());
        // Integer.valueOf parses the order id string, so a non-numeric id throws
        // NumberFormatException here.
        bean.setOrder_id(Integer.valueOf(mOrderBean.getId()));
        bean.setBox_no(mUnitBean.getBox_no());
        bean.setCommunity_id(mUnitBean.getCommunity_id());
        bean.setLat(String.valueOf(GlobalConstant.LAT));
        bean.setLng(String.valueOf(GlobalConstant.LNG));
        // This method name is the dispatch key that successEntity checks to recognise the reply.
        RequestJsonObject request = new RequestJsonObject("staff.reform.complete", bean);
        mNetController.post(request, BooleanResponse.class);
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        // The waiting dialog is closed for every successful reply, before the dispatch is checked.
        dismissWaitingDialog();
        if (dispatch.equals("staff.reform.complete")) {
            BooleanResponse bean = (BooleanResponse) entity;
            // A false result leaves the screen open and the database untouched.
            if (bean.isSuccess()) {


                List<MaintainPicture> uploadedPictureList = DBHelper.getInstance(getApplicationContext()).getMaintainPictureList();

                if (uploadedPictureList != null && uploadedPictureList.size() > 0) {
                    int size = uploadedPictureList.size();
                    for (int i = 0; i < size; i++) {
                        MaintainPicture picture = uploadedPictureList.get(i);
                        if (mUnitBean.getBox_no().equals(picture.getBox_no())) {
                            // Every matching row is flagged finished and written back first, so
                            // rows not yet uploaded remain in the table with that flag.
                            picture.setIs_finish(true);
                            DBHelper.getInstance(getApplicationContext()).updateMaintainPicture(picture);
                            // Only rows both uploaded and acknowledged lose their local file and
                            // their row.
                            if (picture.getIsupload() && picture.getResponse_success()) {   // 如果数据库中的小图片已经上传成功，则删除小图片
                                // 删除本地小图片
                                FileUtil.remove(picture.getPicpath());
                                // 删除小图片对应的数据库记录
                                DBHelper.getInstance(getApplicationContext()).deleteMaintainPictureByEntity(picture);
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("position", mPosition);
                // This result code carries the list position received at start, or -1 if none was
                // passed, so the caller can update that row.
                setResult(PlanMaintainWorkingActivity.MAINTAIN_COMPELETE, intent);
                finish();
            }
        }
    }

    /**
     * No list replies are expected on this screen; handling stays in BaseActivity.
     */
    @Override
    public <T> void successList(String dispatch, List<T> list) {
        super.successList(dispatch, list);

    }

    /**
     * Error handling is left entirely to BaseActivity.
     */
    @Override
    public void error(int code, String message) {
        super.error(code, message);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    @Override
    protected void onDestroy() {
        // Releases the decoded photo before the base class tears down.
        destoryImage();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome is judged by whether the output file exists, not by resultCode, so a
        // cancelled capture that wrote nothing is skipped.
        if (requestCode == GET_IMAGE_VIA_CAMERA_BEFORE) {  //如果是拍照请求返回的结果

            if (file != null && file.exists()) {  //如果文件已经生成,不传图片数据

                mCategory = 1;                //拍照前图片，图片类型设置为1
                BitmapFactory.Options option = new BitmapFactory.Options();
                // Decodes at half width and height; a 4000x3000 shot becomes 2000x1500, a quarter
                // of the pixels.
                option.inSampleSize = 2;
                photo = BitmapFactory.decodeFile(file.getPath(), option);

                if (photo != null) {//数据不为空
                    // The thumbnail is read again from the file path, independent of the half-size
                    // decode above.
                    smallBitmap = BitmapHandle.getSmallBitmap(file.getAbsoluteFile().getAbsolutePath());      //获取缩小的图片数据
                    mBeforeBitmapList.add(smallBitmap);                      //添加要展示的图片Bitmap到集合中
                    mBeforeAdapter.notifyDataSetChanged();                   //刷新布局

                    String file_name = getQiNiuFileName(mOrderBean);

                    if (!TextUtils.isEmpty(file_name)) {
                        // The small copy is written without an extension, into the same folder as
                        // the camera file.
                        mSmallPicFilePath = saveDir + "/" + file_name;
                        if (smallBitmap != null) {
                            FileUtil.createImageFile(mSmallPicFilePath, smallBitmap, Bitmap.CompressFormat.JPEG);         //将拍摄的小图片保存到SD卡上
                        }
                    }

                    // The row ties the small copy to this order, box and community, with the
                    // category and the current coordinates from GlobalConstant; all three trailing
                    // flags start false.
                    MaintainPicture picture = new MaintainPicture(null, mOrderBean.getId(),
                            file_name, mUnitBean.getBox_no(), String.valueOf(mUnitBean.getCommunity_id()),
                            String.valueOf(mCategory), String.valueOf(GlobalConstant.LNG),
                            String.valueOf(GlobalConstant.LAT), "", mSmallPicFilePath,
                            false, String.valueOf(TimeUtil.getPhpTimestamp()), false, false);
                    DBHelper.getInstance(getApplicationContext()).addToMaintainPictureTable(picture);
                    // Deleted only after the small copy and the row exist; if decoding failed, the
                    // full-size file stays on disk.
                    file.delete();
                }
            }
        } else if (requestCode == GET_IMAGE_VIA_CAMERA_AFTER) { //如果是拍照请求返回的结果
            // Same flow as the before branch, with category 2 and the after list.
            if (file != null && file.exists()) {  //如果文件已经生成,不传图片数据
                mCategory = 2;                     //拍照后图片，图片类型设置为2
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = 2;
                photo = BitmapFactory.decodeFile(file.getPath(), option);

                if (photo != null) {//数据不为空
                    smallBitmap = BitmapHandle.getSmallBitmap(file.getAbsoluteFile().getAbsolutePath());//获取缩小的图片数据
                    mAfterBitmapList.add(smallBitmap);                             //添加要展示的图片Bitmap到集合中
                    mAfterAdapter.notifyDataSetChanged();                   //刷新布局

                    String file_name = getQiNiuFileName(mOrderBean);
                    if (!TextUtils.isEmpty(file_name)) {
                        mSmallPicFilePath = saveDir + "/" + file_name;

                        if (smallBitmap != null) {
                            FileUtil.createImageFile(mSmallPicFilePath, smallBitmap, Bitmap.CompressFormat.JPEG);         //将拍摄的小图片保存到SD卡上
                        }
                    }

                    MaintainPicture picture = new MaintainPicture(null, mOrderBean.getId(),
                            file_name, mUnitBean.getBox_no(), String.valueOf(mUnitBean.getCommunity_id()),
                            String.valueOf(mCategory), String.valueOf(GlobalConstant.LNG),
                            String.valueOf(GlobalConstant.LAT), "", mSmallPicFilePath,
                            false, String.valueOf(TimeUtil.getPhpTimestamp()), false, false);
                    DBHelper.getInstance(getApplicationContext()).addToMaintainPictureTable(picture);
                    file.delete();
                }
            }
        }
        // The base class receives every result after this screen's handling, including unrelated
        // request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 生成七牛文件名
     */
    private String getQiNiuFileName(WorkListByDateResponseBean orderBean) {

        //订单ID_部门ID_员工号_照片类别（1=拍照前,2=拍照后）_当前时间毫秒
        String order_id = "0";      // 订单ID
        // Each part defaults to "0" when no order bean is given.
        String deptmentid = "0";    // 部门ID
        String employees = "0";     // 员工号

        if (orderBean != null) {
            order_id = orderBean.getId();
            deptmentid = orderBean.getDeptid();
            employees = orderBean.getEmployees();
        }

        // Order "12", department "3", employee "007", category 1 and time 1234567890123 give
        // "12_3_007_1_1234567890123".
        String file_name = order_id + "_" + deptmentid + "_" + employees + "_" + mCategory + "_" + System.currentTimeMillis();

        return file_name;
    }

    /**
     * 启动摄像头拍照的方法
     */
    private void openCamera(int type) {
        // Frees the previous decoded photo so only one full decode is held at a time.
        destoryImage();

        // Without mounted external storage no camera is opened and `file` keeps its previous
        // value.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {


            File startFile = new File(saveDir);  //创建存储图片的文件夹
            if (!startFile.exists()) {               //如果文件夹不存在
                startFile.mkdirs();                  //则创建文件夹
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动摄像头
            // The millisecond timestamp keeps successive capture files distinct in saveDir.
            String imagepath = System.currentTimeMillis() + ".jpg";
            file = new File(startFile, imagepath);
            Uri u = Uri.fromFile(file);
            intent.putExtra("orientation", 0);
            // With EXTRA_OUTPUT the camera writes the full image to `file` instead of returning it
            // in the result intent, which is why onActivityResult reads the file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

            // The request code picks the before or after branch in onActivityResult.
            startActivityForResult(intent, type);
        } else {
            showToast(R.string.toast_sdcard_error);
        }
    }


    /**
     * 销毁释放图片内存的方法
     */
    private void destoryImage() {

        // Only the decoded full photo is recycled; the thumbnails stay referenced by the adapters'
        // lists.
        if (photo != null) {        //如果图片不为空,则释放内存
            photo.recycle();
            photo = null;
        }
    }
}
