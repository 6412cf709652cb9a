/*
 * Runs in the background to send locally stored work pictures from six tables to remote storage
 * and then to the app server. On start it requests an upload token and posts seven delayed
 * messages to one handler. Six of those messages each read one table, upload each picture file
 * that is not yet stored under the token, and post the record of each stored file to the server.
 * The seventh counts down toward a token refresh. Each message re-posts itself every 30 seconds.
 * The token, the shared list of names whose record post is in flight, and the countdown are the
 * state these loops share; a picture's file and database row are removed only after the server
 * accepts its record and the row is finished.
 */
package cn.com.quamelio.runman.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.MaintainPicture;
import cn.com.quamelio.runman.ReformRoom;
import cn.com.quamelio.runman.RenewPicture;
import cn.com.quamelio.runman.RushRepair;
import cn.com.quamelio.runman.WorkPicture;
import cn.com.quamelio.runman.bean.request.InstallPicUploadRequestBean;
import cn.com.quamelio.runman.bean.request.MaintainPicUploadRequestBean;
import cn.com.quamelio.runman.bean.request.ProgandaPicUploadRequestBean;
import cn.com.quamelio.runman.bean.request.RenewPicUploadReqeustBean;
import cn.com.quamelio.runman.bean.request.RushRepairPicUploadRequestBean;
import cn.com.quamelio.runman.bean.request.TokenRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.QiNiuTokenResponseBean;
import cn.com.quamelio.runman.net.NetWorkController;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.net.UploadPicNetWork;
import cn.com.quamelio.runman.receiver.ServiceDestoryReceiver;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.FileUtil;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于上传服务器的图片管理
 */

public class UploadPicService extends Service implements UploadPicNetWork.PhotoUploadCallBack, NetWorkController.NetWorkCallBack {
    /**
     * Carries only the upload-token request in this class; its answers come back through
     * successEntity, error and successList.
     */
    public NetWorkController mNetController;
    /**
     * Sends the six kinds of record post. It hands the database entity back to the matching
     * *UploadSuccess callback, so that callback can update or delete that same row.
     */
    private UploadPicNetWork mUploadPicController;
    private UserPreferences mUserPreferences;
    /**
     * Read once in onCreate and copied into every record post. requestQiniuToken instead reads the
     * preferences again on each call.
     */
    private String mToken;
    /**
     * Stays null until the first successEntity for the token request. While it is empty, a picture
     * that needs a file upload triggers requestQiniuToken instead of a put.
     */
    private String mQiNiuToken;
    /**
     * 七牛token倒计时次数
     * 每隔DELAYED_TIME减一,为0时重新获取七牛token,获取成功后重置为120
     */
    private int mTimeDown = 120;
    /**
     * Working copies of each table, cleared and refilled at the start of a cycle and read only by
     * the handler. When the table read returns null or empty, the old contents stay in place but
     * are not read.
     */
    private List<WorkPicture> mWorkPicList = new ArrayList<>();
    private List<InstallPicture> mInstallPicList = new ArrayList<>();
    private List<MaintainPicture> mMaintainPicList = new ArrayList<>();
    private List<RenewPicture> mRenewPicList = new ArrayList<>();
    private List<RushRepair> mRushRepairList = new ArrayList<>();
    private List<ReformRoom> mReformRoomList = new ArrayList<>();
    /**
     * Period of all seven loops, in milliseconds. With the countdown starting at 120, a token
     * refresh comes 120 × 30 s = 3600 s after the last reset.
     */
    private final int DELAYED_TIME = 30 * 1000;
    /**
     * Handler what-codes, one per self-rescheduling loop. 1003 belongs to the countdown, so the
     * picture loops skip it; any new code must differ from all seven.
     */
    private final int UPLOAD_PROGANDA_PIC = 1000;
    private final int UPLOAD_INSTALL_PIC = 1001;
    private final int UPLOAD_MAINTAIN_PIC = 1002;
    private final int UPLOAD_RENEW_PIC = 1004;
    private final int UPLOAD_RUSH_REPAIR_PIC = 1005;
    private final int UPLOAD_REFORM_ROOM_PIC =1006;
    private final int TIME_DOWN_COUNT = 1003;

    /**
     * Holds the file names whose record post to the server has been sent and not yet settled. It
     * is keyed only by file name and shared by all six categories, so two pictures with the same
     * name in different tables block each other. A name is added before the post is built and
     * removed in a success callback that also deletes the record; a transport failure
     * (errorListener) releases every name. A post that returns false, or whose record is not
     * finished, leaves the name in place, so that picture is not posted again while this service
     * instance lives.
     */
    private List<String> mHadRequestPicUrlList = new ArrayList<>();
    /**
     * Registered in onCreate for the destroy action, the same action onDestroy broadcasts.
     */
    private ServiceDestoryReceiver restReceiver = new ServiceDestoryReceiver();
    /**
     * Built once in onCreate with the chunk and timeout settings, and shared by all six picture
     * loops.
     */
    private UploadManager uploadManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both controllers take this service as their callback target, so their answers land in
        // the methods below. They must exist before onStartCommand sends the first token request.
        mNetController = new NetWorkController(getApplicationContext(), this, false);
        mUploadPicController = new UploadPicNetWork(getApplicationContext(), this, false);
        mUserPreferences = new UserPreferences(getApplicationContext());
        // A token saved to preferences after this point is not seen by the record posts until the
        // service is created again.
        mToken = mUserPreferences.getToken();
        // With these sizes, a 300 KB picture goes in one request. A 1 MB picture exceeds the 512
        // KB threshold and goes as 1024 / 256 = 4 chunks. A connection gets 10 s to open and 60 s
        // for a response.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(512 * 1024)    // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时(秒)
                .responseTimeout(60)          // 服务器响应超时(秒)
                .build();
        uploadManager = new UploadManager(config);
        IntentFilter destoryFilter = new IntentFilter(ServiceDestoryReceiver.UPLOAD_PIC_SERVICE_DESTORY_ACTION);
        // Paired with the broadcast in onDestroy; both use UPLOAD_PIC_SERVICE_DESTORY_ACTION.
        registerReceiver(restReceiver, destoryFilter);
    }

    @Override
    public void onDestroy() {
        Intent intent = new Intent();
        // This is the same action string that onCreate registers restReceiver for. Change
        // both together.
        intent.setAction(ServiceDestoryReceiver.UPLOAD_PIC_SERVICE_DESTORY_ACTION);
        sendBroadcast(intent);
        // Passing null drops every pending message of every what-code, which ends all seven loops.
        // Without it, the delayed messages would keep reading the database and starting uploads
        // after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The token is requested at once so that it has usually arrived when the first cycle runs
        // 30 s later. If it has not, that cycle asks again for each picture it cannot upload.
        requestQiniuToken();
        // The seven loops run independently. Each case re-posts its own code when it finishes, so
        // these posts only start the chains.
        handler.sendEmptyMessageDelayed(UPLOAD_PROGANDA_PIC, DELAYED_TIME);
        handler.sendEmptyMessageDelayed(UPLOAD_INSTALL_PIC, DELAYED_TIME);
        handler.sendEmptyMessageDelayed(UPLOAD_MAINTAIN_PIC, DELAYED_TIME);
        handler.sendEmptyMessageDelayed(UPLOAD_RENEW_PIC, DELAYED_TIME);
        handler.sendEmptyMessageDelayed(UPLOAD_RUSH_REPAIR_PIC, DELAYED_TIME);
        handler.sendEmptyMessageDelayed(UPLOAD_REFORM_ROOM_PIC, DELAYED_TIME);
        handler.sendEmptyMessageDelayed(TIME_DOWN_COUNT, DELAYED_TIME);
        // Nothing in this class reads intent, so a restart by the system that delivers a null
        // intent takes the same path.
        return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
    }

    /**
     * 请求七牛图片上传TOKEN
     */
    private void requestQiniuToken() {
        // Each call sends a new request with no check for one already pending. The answer arrives
        // in successEntity, keyed by the method name below, and a failure arrives in error.
        Logger.d("请求获得七牛上传图片Token");
        TokenRequestBean requestBean = new TokenRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        // This method name is also the dispatch that successEntity compares against; change both
        // together.
        RequestJsonObject request = new RequestJsonObject("system.get.qiniu.auth.token", requestBean);
        mNetController.post(request, QiNiuTokenResponseBean.class);
    }

    /**
     * 上传宣传照片
     *
     * @param picture
     */
    private void uploadProgandaPic(WorkPicture picture) {
        // The name is listed before any field is parsed. If an Integer.valueOf below throws, the
        // name stays listed, and this picture is not posted again while this instance lives.
        boolean isContain = mHadRequestPicUrlList.contains(picture.getFile_name());
        if (!isContain) {
            mHadRequestPicUrlList.add(picture.getFile_name());
            ProgandaPicUploadRequestBean requestBean = new ProgandaPicUploadRequestBean();
            requestBean.setToken(mToken);
            // order_id, community_group_id and category must be decimal int strings.
            // Integer.valueOf throws NumberFormatException on anything else, including empty, and
            // this method does not catch it.
            requestBean.setOrder_id(Integer.valueOf(picture.getOrder_id()));
            requestBean.setCommunity_group_id(Integer.valueOf(picture.getCommunity_group_id()));
            requestBean.setFile_name(picture.getFile_name());
            requestBean.setCategory(Integer.valueOf(picture.getCategory()));
            requestBean.setLng(picture.getLng());
            requestBean.setLat(picture.getLat());
            requestBean.setExtra(picture.getExtra());
            // A stored timestamp must parse as an int. An empty one is replaced with the device
            // clock's seconds.
            if (!TextUtils.isEmpty(picture.getTimestamp())) {
                requestBean.setTimestamp(Integer.valueOf(picture.getTimestamp()));
            } else {
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                requestBean.setTimestamp(timestamp);
            }
            RequestJsonObject request = new RequestJsonObject("staff.campaign.image.upload", requestBean);
            // The answer comes back to picUploadSuccess together with this same picture object.
            mUploadPicController.postPhotoUploadSuccess(request, BooleanResponse.class,picture);
        }
    }

    /**
     * 上传新装照片
     *
     * @param installPicture
     */
    private void uploadInstallPic(InstallPicture installPicture) {
        // Same name gate and timestamp rule as the campaign post. This request has no community
        // group field and uses its own method name.
        boolean isContain = mHadRequestPicUrlList.contains(installPicture.getFile_name());
        if (!isContain) {
            mHadRequestPicUrlList.add(installPicture.getFile_name());
            InstallPicUploadRequestBean requestBean = new InstallPicUploadRequestBean();
            requestBean.setToken(mToken);
            // order_id and category must parse as int; a parse failure leaves the name listed, as
            // in uploadProgandaPic.
            requestBean.setOrder_id(Integer.valueOf(installPicture.getOrder_id()));
            requestBean.setFile_name(installPicture.getFile_name());
            requestBean.setCategory(Integer.valueOf(installPicture.getCategory()));
            requestBean.setLng(installPicture.getLng());
            requestBean.setLat(installPicture.getLat());
            requestBean.setExtra(installPicture.getExtra());
            if (!TextUtils.isEmpty(installPicture.getTimestamp())) {
                requestBean.setTimestamp(Integer.valueOf(installPicture.getTimestamp()));
            } else {
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                requestBean.setTimestamp(timestamp);
            }
            RequestJsonObject request = new RequestJsonObject("staff.open.image.upload", requestBean);
            mUploadPicController.postInstallPhotoUploadSuccess(request, BooleanResponse.class, installPicture);
        }
    }

    /**
     * 上传计划维护图片
     *
     * @param maintainPicture
     */
    private void uploadMaintainPic(MaintainPicture maintainPicture) {
        // Same gate as the other posts. This request also carries box_no and a community_id, which
        // must parse as int just like order_id and category.
        boolean isContain = mHadRequestPicUrlList.contains(maintainPicture.getFile_name());
        if (!isContain) {
            mHadRequestPicUrlList.add(maintainPicture.getFile_name());
            MaintainPicUploadRequestBean requestBean = new MaintainPicUploadRequestBean();
            requestBean.setToken(mToken);
            requestBean.setOrder_id(Integer.valueOf(maintainPicture.getOrder_id()));
            requestBean.setFile_name(maintainPicture.getFile_name());
            requestBean.setBox_no(maintainPicture.getBox_no());
            requestBean.setCommunity_id(Integer.valueOf(maintainPicture.getCommunity_id()));
            requestBean.setCategory(Integer.valueOf(maintainPicture.getCategory()));
            requestBean.setLng(maintainPicture.getLng());
            requestBean.setLat(maintainPicture.getLat());
            requestBean.setExtra(maintainPicture.getExtra());
            if (!TextUtils.isEmpty(maintainPicture.getTimestamp())) {
                requestBean.setTimestamp(Integer.valueOf(maintainPicture.getTimestamp()));
            } else {
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                requestBean.setTimestamp(timestamp);
            }
            RequestJsonObject request = new RequestJsonObject("staff.reform.image.upload", requestBean);
            // The answer returns to maintainPicUploadSuccess with this entity.
            mUploadPicController.postMaintainPhotoUploadSuccess(request, BooleanResponse.class, maintainPicture);
        }
    }

    /**
     * 上传续费照片
     *
     * @param renewPicture
     */
    private void uploadRenewPic(RenewPicture renewPicture) {
        // Same gate and fields as the new-install post. Only the bean, the method name and the
        // callback, renewPicUploadSuccess, differ.
        boolean isContain = mHadRequestPicUrlList.contains(renewPicture.getFile_name());
        if (!isContain) {
            mHadRequestPicUrlList.add(renewPicture.getFile_name());
            RenewPicUploadReqeustBean requestBean = new RenewPicUploadReqeustBean();
            requestBean.setToken(mToken);
            requestBean.setOrder_id(Integer.valueOf(renewPicture.getOrder_id()));
            requestBean.setFile_name(renewPicture.getFile_name());
            requestBean.setCategory(Integer.valueOf(renewPicture.getCategory()));
            requestBean.setLng(renewPicture.getLng());
            requestBean.setLat(renewPicture.getLat());
            requestBean.setExtra(renewPicture.getExtra());
            if (!TextUtils.isEmpty(renewPicture.getTimestamp())) {
                requestBean.setTimestamp(Integer.valueOf(renewPicture.getTimestamp()));
            } else {
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                requestBean.setTimestamp(timestamp);
            }
            RequestJsonObject request = new RequestJsonObject("staff.renew.image.upload", requestBean);
            mUploadPicController.postRenewPhotoUploadSuccess(request, BooleanResponse.class, renewPicture);
        }
    }

    /**
     * 上传红线抢修照片
     *
     * @param rushRepair
     */
    private void uploadRushRepair(RushRepair rushRepair) {
        // Same gate as the other posts, with one exception: community_id is optional here. When it
        // is empty the field is left unset, while order_id and category are still parsed as int.
        boolean isContain = mHadRequestPicUrlList.contains(rushRepair.getFile_name());
        if (!isContain) {
            mHadRequestPicUrlList.add(rushRepair.getFile_name());
            RushRepairPicUploadRequestBean requestBean = new RushRepairPicUploadRequestBean();
            requestBean.setToken(mToken);
            requestBean.setOrder_id(Integer.valueOf(rushRepair.getOrder_id()));
            requestBean.setFile_name(rushRepair.getFile_name());
            if(!TextUtils.isEmpty(rushRepair.getCommunity_id())) {
                requestBean.setCommunity_id(Integer.valueOf(rushRepair.getCommunity_id()));
            }
            requestBean.setCategory(Integer.valueOf(rushRepair.getCategory()));
            requestBean.setLng(rushRepair.getLng());
            requestBean.setLat(rushRepair.getLat());
            requestBean.setExtra(rushRepair.getExtra());
            if (!TextUtils.isEmpty(rushRepair.getTimestamp())) {
                requestBean.setTimestamp(Integer.valueOf(rushRepair.getTimestamp()));
            } else {
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                requestBean.setTimestamp(timestamp);
            }
            RequestJsonObject request = new RequestJsonObject("staff.rush.repair.image.upload", requestBean);
            mUploadPicController.postRushRepairPhotoUploadSuccess(request, BooleanResponse.class,rushRepair);
        }
    }

    /**
     * 上传机房维护图片
     * @param reformRoom
     */
    private void uploadReformRoom(ReformRoom reformRoom) {
        // This method builds a RushRepairPicUploadRequestBean, so it carries the same fields as
        // the rush repair post. It differs in the method name and in the callback,
        // reformRoomPicUploadSuccess.
        boolean isContain = mHadRequestPicUrlList.contains(reformRoom.getFile_name());
        if (!isContain) {
            mHadRequestPicUrlList.add(reformRoom.getFile_name());
            RushRepairPicUploadRequestBean requestBean = new RushRepairPicUploadRequestBean();
            requestBean.setToken(mToken);
            requestBean.setOrder_id(Integer.valueOf(reformRoom.getOrder_id()));
            requestBean.setFile_name(reformRoom.getFile_name());
            if(!TextUtils.isEmpty(reformRoom.getCommunity_id())) {
                requestBean.setCommunity_id(Integer.valueOf(reformRoom.getCommunity_id()));
            }
            requestBean.setCategory(Integer.valueOf(reformRoom.getCategory()));
            requestBean.setLng(reformRoom.getLng());
            requestBean.setLat(reformRoom.getLat());
            requestBean.setExtra(reformRoom.getExtra());
            if (!TextUtils.isEmpty(reformRoom.getTimestamp())) {
                requestBean.setTimestamp(Integer.valueOf(reformRoom.getTimestamp()));
            } else {
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                requestBean.setTimestamp(timestamp);
            }
            RequestJsonObject request = new RequestJsonObject("staff.reform.room.image.upload", requestBean);
            mUploadPicController.postReformRoomPhotoUploadSuccess(request, BooleanResponse.class,reformRoom);
        }
    }

    @Override
    public void error(int code, String errorMessage) {
        // Only logs the error. A failed token request is retried by the countdown, which keeps
        // ticking at zero until a token arrives.
        Logger.d("上传图片error:" + errorMessage);
    }

    /**
     * A record post that failed in transport names only its dispatch, so the names of the posts
     * in flight are released; their records keep response_success false and go again next cycle.
     */
    @Override
    public void errorListener(int statusCode, String dispatch) {
        mHadRequestPicUrlList.clear();
    }

    @Override
    public <T> void picUploadSuccess(String dispatch, T entity,WorkPicture dbEntity) {
        // The cast holds because uploadProgandaPic passes BooleanResponse.class. When the server
        // answers false, the row keeps response_success false and nothing else changes.
        BooleanResponse response = (BooleanResponse) entity;
        boolean success = response.isSuccess();
        if (success) {
            Log.d("qiniu", "上传宣传照片成功之后请求服务器成功:" + success);
            // Saving response_success before the finish check matters for unfinished rows. Such a
            // row stays in the table, and the handler's loop then skips it, because neither of its
            // branches matches a row with isupload and response_success both true.
            dbEntity.setResponse_success(true);
            DBHelper.getInstance(getApplicationContext()).updatePicture(dbEntity);
            // Both callers of uploadProgandaPic pass only pictures whose isupload is true, so
            // whether this row is deleted rests on is_finish.
            if (dbEntity.getIsupload() && dbEntity.getIs_finish()) {
                Log.d("qiniu", "删除此照片:" + dbEntity.getFile_name());
                // The local file goes first, then the in-flight name, then the row. Once the row
                // is gone, the next cycle's table read no longer returns this picture.
                FileUtil.remove(dbEntity.getPicpath());
                Log.d("qiniu", "待删除照片路径:" + dbEntity.getPicpath());
                if (mHadRequestPicUrlList.contains(dbEntity.getFile_name())) {
                    mHadRequestPicUrlList.remove(dbEntity.getFile_name());
                }
                DBHelper.getInstance(getApplicationContext()).deletePictureByEntity(dbEntity);
            }
        }
    }

    @Override
    public <T> void installPicUploadSuccess(String dispatch, T entity,InstallPicture dbEntity) {
        // Same handling as picUploadSuccess, using the new-install table's update and delete
        // methods.
        BooleanResponse response = (BooleanResponse) entity;
        boolean success = response.isSuccess();
        if (success) {
            dbEntity.setResponse_success(true);
            DBHelper.getInstance(getApplicationContext()).updateInstallPicture(dbEntity);
            Log.d("qiniu", "上传新装照片成功之后请求服务器成功:" + success);
            // Both callers of uploadInstallPic pass pictures with isupload true, so only is_finish
            // decides the delete.
            if (dbEntity.getIsupload() && dbEntity.getIs_finish()) {
                Log.d("qiniu", "删除此照片:" + dbEntity.getFile_name());
                FileUtil.remove(dbEntity.getPicpath());
                Log.d("qiniu", "待删除照片路径:" + dbEntity.getPicpath());
                if (mHadRequestPicUrlList.contains(dbEntity.getFile_name())) {
                    mHadRequestPicUrlList.remove(dbEntity.getFile_name());
                }
                DBHelper.getInstance(getApplicationContext()).deleteInstallPictureByEntity(dbEntity);
            }
        }
    }

    @Override
    public <T> void maintainPicUploadSuccess(String dispatch, T entity, MaintainPicture dbEntity) {
        // Same handling as picUploadSuccess, using the maintenance table's update and delete
        // methods.
        BooleanResponse response = (BooleanResponse) entity;
        boolean success = response.isSuccess();
        if (success) {
            dbEntity.setResponse_success(true);
            DBHelper.getInstance(getApplicationContext()).updateMaintainPicture(dbEntity);
            Log.d("qiniu", "上传计划维护照片成功之后请求服务器成功:" + success);
            if (dbEntity.getIsupload() && dbEntity.getIs_finish()) {
                Log.d("qiniu", "删除此照片:" + dbEntity.getFile_name());
                FileUtil.remove(dbEntity.getPicpath());
                Log.d("qiniu", "待删除照片路径:" + dbEntity.getPicpath());
                if (mHadRequestPicUrlList.contains(dbEntity.getFile_name())) {
                    mHadRequestPicUrlList.remove(dbEntity.getFile_name());
                }
                DBHelper.getInstance(getApplicationContext()).deleteMaintainPictureByEntity(dbEntity);
            }
        }
    }

    @Override
    public <T> void renewPicUploadSuccess(String dispatch, T entity,RenewPicture dbEntity) {
        // Same handling as picUploadSuccess, using the renewal table's update and delete methods.
        BooleanResponse response = (BooleanResponse) entity;
        boolean success = response.isSuccess();
        if(success){
            dbEntity.setResponse_success(true);
            DBHelper.getInstance(getApplicationContext()).updateRenewPicture(dbEntity);
            Log.d("qiniu","上传续费照片成功之后请求服务器成功:"+success);
            if(dbEntity.getIsupload()&&dbEntity.getIs_finish()){
                Log.d("qiniu","删除此照片:"+dbEntity.getFile_name());
                FileUtil.remove(dbEntity.getPicpath());
                Log.d("qiniu","待删除照片路径:"+dbEntity.getPicpath());
                /**
                 * 移除正在上传的地址列表
                 */
                if (mHadRequestPicUrlList.contains(dbEntity.getFile_name())) {
                    mHadRequestPicUrlList.remove(dbEntity.getFile_name());
                }
                DBHelper.getInstance(getApplicationContext()).deleteRenewPictureByEntity(dbEntity);
            }
        }
    }

    @Override
    public <T> void rushRepairPicUploadSuccess(String dispatch, T entity, RushRepair dbEntity) {
        // Same handling as picUploadSuccess, using the rush repair table's update and delete
        // methods.
        BooleanResponse response = (BooleanResponse) entity;
        boolean success = response.isSuccess();
        if(success){
            dbEntity.setResponse_success(true);
            DBHelper.getInstance(getApplicationContext()).updateRushRepairPicture(dbEntity);
            Log.d("qiniu","上传红线抢修照片成功之后请求服务器成功:"+success);
            if(dbEntity.getIsupload()&&dbEntity.getIs_finish()){
                Log.d("qiniu","删除此照片:"+dbEntity.getFile_name());
                FileUtil.remove(dbEntity.getPicpath());
                Log.d("qiniu","待删除照片路径:"+dbEntity.getPicpath());
                /**
                 * 移除正在上传的地址列表
                 */
                if (mHadRequestPicUrlList.contains(dbEntity.getFile_name())) {
                    mHadRequestPicUrlList.remove(dbEntity.getFile_name());
                }
                DBHelper.getInstance(getApplicationContext()).deleteRushRepairByEntity(dbEntity);
            }
        }
    }

    @Override
    public <T> void reformRoomPicUploadSuccess(String dispatch, T entity, ReformRoom dbEntity) {
        // Same handling as picUploadSuccess, using the machine-room table's update and delete
        // methods.
        BooleanResponse response = (BooleanResponse) entity;
        boolean success = response.isSuccess();
        if(success){
            dbEntity.setResponse_success(true);
            DBHelper.getInstance(getApplicationContext()).updateReformRoomPicture(dbEntity);
            Log.d("qiniu","上传机房维护照片成功之后请求服务器成功:"+success);
            if(dbEntity.getIsupload()&&dbEntity.getIs_finish()){
                Log.d("qiniu","删除此照片:"+dbEntity.getFile_name());
                FileUtil.remove(dbEntity.getPicpath());
                Log.d("qiniu","待删除照片路径:"+dbEntity.getPicpath());
                /**
                 * 移除正在上传的地址列表
                 */
                if (mHadRequestPicUrlList.contains(dbEntity.getFile_name())) {
                    mHadRequestPicUrlList.remove(dbEntity.getFile_name());
                }
                DBHelper.getInstance(getApplicationContext()).deleteReformRoomByEntity(dbEntity);
            }
        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        // Only the token request goes through mNetController here, so any other dispatch is
        // ignored.
        if(dispatch.equals("system.get.qiniu.auth.token")){
            QiNiuTokenResponseBean bean = (QiNiuTokenResponseBean)entity;
            // From here on the six loops use this token for every put, until the next refresh
            // replaces it.
            mQiNiuToken = bean.getToken();
            Logger.d("七牛token获取成功");
            mTimeDown = 120;
            // The pending tick is removed before a new one is posted, so only one countdown chain
            // exists. Two chains would each decrement every 30 s, and the one-hour refresh would
            // shrink to 30 minutes.
            handler.removeMessages(TIME_DOWN_COUNT);
            handler.sendEmptyMessageDelayed(TIME_DOWN_COUNT,DELAYED_TIME);
        }
    }

    @Override
    public <T> void successList(String dispatch, List<T> list) {

    }

    /**
     * A Handler built without a looper binds to the constructing thread's looper. The service is
     * constructed on the main thread, so every case below, including its database reads, runs
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each picture case ends by re-posting its own code, even when the table is empty or
            // null, so every loop continues until onDestroy removes the messages.
            switch (msg.what) {
                case UPLOAD_PROGANDA_PIC:
                    // A record takes one of three paths. With isupload false, the file is put to
                    // storage. With isupload true and response_success false, only the record is
                    // posted. With both true, the record is skipped.
                    List<WorkPicture> workPicList = DBHelper.getInstance(getApplicationContext()).getWorkPictureList();
                    if (workPicList != null && workPicList.size() > 0) {
                        mWorkPicList.clear();
                        mWorkPicList.addAll(workPicList);
                        if (mWorkPicList.size() > 0) {
                            int size = mWorkPicList.size();
                            for (int i = 0; i < size; i++) {
                                final WorkPicture picture = mWorkPicList.get(i);
                                //是否上传过七牛，是否上传过服务器并成功,然后判断是否上传过服务器，但没有删除本地照片
                                if (picture.getIsupload()&&!picture.getResponse_success()) {
                                    uploadProgandaPic(picture);
                                } else if(!picture.getIsupload()){//没有上传七牛
                                    Log.d("qiniu", "待上传照片名称" + picture.getFile_name()+"照片路径:"+picture.getOrder_id());
                                    // With no token, this picture waits for the next cycle 30 s
                                    // later.
                                    if(!TextUtils.isEmpty(mQiNiuToken)) {
                                        // file_name becomes the storage key, and picpath is the
                                        // local file read. The last argument, null, leaves the
                                        // upload options at their defaults.
                                        uploadManager.put(picture.getPicpath(), picture.getFile_name(), mQiNiuToken, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                boolean isOk = info.isOK();
                                                int code = info.statusCode;
                                                // Both a 200 status and isOK are required. Any other
                                                // status is dropped without a log; isupload stays
                                                // false and the put is retried next cycle.
                                                if (code == HttpURLConnection.HTTP_OK) {
                                                    if (isOk) {
                                                        // isupload is saved before the record post. If the
                                                        // post then fails, the next cycle takes the
                                                        // post-only branch and does not upload the file
                                                        // again.
                                                        picture.setIsupload(true);
                                                        DBHelper.getInstance(getApplicationContext()).updatePicture(picture);
                                                        uploadProgandaPic(picture);
                                                    } else {
                                                        Log.d("qiniu", "宣传照片上传失败");
                                                    }
                                                }
                                            }
                                        }, null);
                                    } else {
                                        // One token request is sent per waiting picture in a
                                        // cycle; for example, three pictures without a token send
                                        // three requests.
                                        requestQiniuToken();
                                    }
                                }
                            }
                        }
                    }
                    // Re-posted after the loop whatever the table held, which keeps this category
                    // polling every 30 s.
                    handler.sendEmptyMessageDelayed(UPLOAD_PROGANDA_PIC, DELAYED_TIME);
                    break;
                case UPLOAD_INSTALL_PIC:
                    // Same three-path handling as the campaign case, using the new-install table
                    // and uploadInstallPic.
                    List<InstallPicture> installPicList = DBHelper.getInstance(getApplicationContext()).getInstallPictureList();
                    if (installPicList != null && installPicList.size() > 0) {
                        mInstallPicList.clear();
                        mInstallPicList.addAll(installPicList);
                        if (mInstallPicList.size() > 0) {
                            int size = mInstallPicList.size();
                            for (int i = 0; i < size; i++) {
                                final InstallPicture picture = mInstallPicList.get(i);
                                if (picture.getIsupload()&&!picture.getResponse_success()) {
                                    uploadInstallPic(picture);
                                } else if(!picture.getIsupload()){//没有上传七牛
                                    Log.d("qiniu", "待上传照片名称" + picture.getFile_name()+"照片路径:"+picture.getOrder_id());
                                    if(!TextUtils.isEmpty(mQiNiuToken)) {
                                        uploadManager.put(picture.getPicpath(), picture.getFile_name(), mQiNiuToken, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                boolean isOk = info.isOK();
                                                int code = info.statusCode;
                                                if (code == HttpURLConnection.HTTP_OK) {
                                                    if (isOk) {
                                                        // isupload is saved before posting, so a failed post
                                                        // is retried as post-only.
                                                        picture.setIsupload(true);
                                                        DBHelper.getInstance(getApplicationContext()).updateInstallPicture(picture);
                                                        uploadInstallPic(picture);
                                                    } else {
                                                        Log.d("qiniu", "新装照片上传失败");
                                                    }
                                                }
                                            }
                                        }, null);
                                    } else {
                                        requestQiniuToken();
                                    }
                                }
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(UPLOAD_INSTALL_PIC, DELAYED_TIME);
                    break;
                case UPLOAD_MAINTAIN_PIC:
                    // Same three-path handling as the campaign case, using the maintenance table
                    // and uploadMaintainPic.
                    List<MaintainPicture> maintainPicList = DBHelper.getInstance(getApplicationContext()).getMaintainPictureList();
                    if (maintainPicList != null && maintainPicList.size() > 0) {
                        mMaintainPicList.clear();
                        mMaintainPicList.addAll(maintainPicList);
                        if (mMaintainPicList.size() > 0) {
                            int size = mMaintainPicList.size();
                            for (int i = 0; i < size; i++) {
                                final MaintainPicture picture = mMaintainPicList.get(i);
                                if (picture.getIsupload()&&!picture.getResponse_success()) {
                                    uploadMaintainPic(picture);
                                } else if(!picture.getIsupload()) {//没有上传七牛
                                    Log.d("qiniu", "待上传照片名称" + picture.getFile_name()+"照片路径:"+picture.getOrder_id());
                                    if(!TextUtils.isEmpty(mQiNiuToken)) {
                                        uploadManager.put(picture.getPicpath(), picture.getFile_name(), mQiNiuToken, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                boolean isOk = info.isOK();
                                                int code = info.statusCode;
                                                if (code == HttpURLConnection.HTTP_OK) {
                                                    if (isOk) {
                                                        Log.d("qiniu", "计划维护照片上传成功");
                                                        picture.setIsupload(true);
                                                        // isupload is saved before the post, so a later post
                                                        // failure does not upload the file again.
                                                        DBHelper.getInstance(getApplicationContext()).updateMaintainPicture(picture);
                                                        uploadMaintainPic(picture);
                                                    } else {
                                                        Log.d("qiniu", "计划维护照片上传失败");
                                                    }
                                                }
                                            }
                                        }, null);
                                    } else {
                                        requestQiniuToken();
                                    }
                                }
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(UPLOAD_MAINTAIN_PIC, DELAYED_TIME);
                    break;
                // The countdown is one tick every DELAYED_TIME. At zero and below every tick
                // requests a new token, until successEntity restarts the countdown.
                case TIME_DOWN_COUNT:
                    // Starting from 120, the first tick leaves 119. The 120th tick reaches 0 and
                    // requests a token, one hour after the last reset.
                    mTimeDown--;
                    if(mTimeDown>0){
                        handler.sendEmptyMessageDelayed(TIME_DOWN_COUNT, DELAYED_TIME);
                    }else {
                        requestQiniuToken();
                        handler.sendEmptyMessageDelayed(TIME_DOWN_COUNT, DELAYED_TIME);
                    }
                    break;
                case UPLOAD_RENEW_PIC:
                    // Same three-path handling as the campaign case, using the renewal table and
                    // uploadRenewPic.
                    List<RenewPicture> renewPicList = DBHelper.getInstance(getApplicationContext()).getRenewPictureList();
                    if(renewPicList!=null&&renewPicList.size()>0){
                        mRenewPicList.clear();
                        mRenewPicList.addAll(renewPicList);
                        if(mRenewPicList.size()>0){
                            int size = mRenewPicList.size();
                            for(int i =0;i<size;i++){
                                final RenewPicture picture = mRenewPicList.get(i);
                                if(picture.getIsupload()&&!picture.getResponse_success()){
                                    uploadRenewPic(picture);
                                }else if(!picture.getIsupload()) {//没有上传七牛
                                    Log.d("qiniu", "待上传照片名称" + picture.getFile_name()+"照片路径:"+picture.getOrder_id());
                                    if(!TextUtils.isEmpty(mQiNiuToken)) {
                                        uploadManager.put(picture.getPicpath(), picture.getFile_name(), mQiNiuToken, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                boolean isOk = info.isOK();
                                                int code = info.statusCode;
                                                if (code == HttpURLConnection.HTTP_OK) {
                                                    if (isOk) {
                                                        Log.d("qiniu", "续费照片上传成功");
                                                        picture.setIsupload(true);
                                                        // isupload is saved before the post, so the next
                                                        // cycle retries only the post if it fails.
                                                        DBHelper.getInstance(getApplicationContext()).updateRenewPicture(picture);
                                                        uploadRenewPic(picture);
                                                    } else {
                                                        Log.d("qiniu", "续费照片上传失败");
                                                    }
                                                }
                                            }
                                        }, null);
                                    } else {
                                        requestQiniuToken();
                                    }
                                }
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(UPLOAD_RENEW_PIC, DELAYED_TIME);
                    break;
                case UPLOAD_RUSH_REPAIR_PIC:
                    // Same three-path handling as the campaign case, using the rush repair table
                    // and uploadRushRepair.
                    List<RushRepair> rushRepairList = DBHelper.getInstance(getApplicationContext()).getRushRepairList();
                    if(rushRepairList!=null&&rushRepairList.size()>0){
                        mRushRepairList.clear();
                        mRushRepairList.addAll(rushRepairList);
                        if(mRushRepairList.size()>0){
                            int size = mRushRepairList.size();
                            for(int i =0;i<size;i++){
                                final RushRepair picture = mRushRepairList.get(i);
                                if(picture.getIsupload()&&!picture.getResponse_success()){
                                    uploadRushRepair(picture);
                                }else if(!picture.getIsupload()) {//没有上传七牛
                                    Log.d("qiniu", "待上传照片名称" + picture.getFile_name()+"照片路径:"+picture.getOrder_id());
                                    if(!TextUtils.isEmpty(mQiNiuToken)) {
                                        uploadManager.put(picture.getPicpath(), picture.getFile_name(), mQiNiuToken, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                boolean isOk = info.isOK();
                                                int code = info.statusCode;
                                                if (code == HttpURLConnection.HTTP_OK) {
                                                    if (isOk) {
                                                        Logger.d("红线抢修照片上传成功");
                                                        picture.setIsupload(true);
                                                        // isupload is saved before the post, for the same
                                                        // retry reason as the other cases.
                                                        DBHelper.getInstance(getApplicationContext()).updateRushRepairPicture(picture);
                                                        uploadRushRepair(picture);
                                                    } else {
                                                        Logger.d( "红线抢修照片上传失败");
                                                    }
                                                }
                                            }
                                        }, null);
                                    } else {
                                        requestQiniuToken();
                                    }
                                }
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(UPLOAD_RUSH_REPAIR_PIC,DELAYED_TIME);
                    break;
                case UPLOAD_REFORM_ROOM_PIC:
                    // Same three-path handling as the campaign case, using the machine-room table
                    // and uploadReformRoom.
                    List<ReformRoom> reformRoomList = DBHelper.getInstance(getApplicationContext()).getReformRoomList();
                    if(reformRoomList!=null&&reformRoomList.size()>0){
                        mReformRoomList.clear();
                        mReformRoomList.addAll(reformRoomList);
                        if(mReformRoomList.size()>0){
                            int size = mReformRoomList.size();
                            for(int i =0;i<size;i++){
                                final ReformRoom picture = mReformRoomList.get(i);
                                if(picture.getIsupload()&&!picture.getResponse_success()){
                                    uploadReformRoom(picture);
                                }else if(!picture.getIsupload()) {//没有上传七牛
                                    Log.d("qiniu", "待上传照片名称" + picture.getFile_name()+"照片路径:"+picture.getOrder_id());
                                    if(!TextUtils.isEmpty(mQiNiuToken)) {
                                        uploadManager.put(picture.getPicpath(), picture.getFile_name(), mQiNiuToken, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                boolean isOk = info.isOK();
                                                int code = info.statusCode;
                                                if (code == HttpURLConnection.HTTP_OK) {
                                                    if (isOk) {
                                                        Logger.d("机房维护照片上传成功");
                                                        picture.setIsupload(true);
                                                        // isupload is saved before the post, so a failed
                                                        // post is retried next cycle without uploading the
                                                        // file again.
                                                        DBHelper.getInstance(getApplicationContext()).updateReformRoomPicture(picture);
                                                        uploadReformRoom(picture);
                                                    } else {
                                                        Logger.d( "机房维护照片上传失败");
                                                    }
                                                }
                                            }
                                        }, null);
                                    } else {
                                        requestQiniuToken();
                                    }
                                }
                            }
                        }
                    }
                    // Re-posts this category's loop; onDestroy's removeCallbacksAndMessages is
                    // what ends it.
                    handler.sendEmptyMessageDelayed(UPLOAD_REFORM_ROOM_PIC,DELAYED_TIME);
                    break;
            }
        }
    };
}
