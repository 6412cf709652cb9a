package cn.com.quamelio.runman.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.Location;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.map.AppLocationListener;
import cn.com.quamelio.runman.net.NetWorkController;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.receiver.AlramReceiver;
import cn.com.quamelio.runman.receiver.ServiceDestoryReceiver;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.baidu.location.BDLocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Description 心跳服务
 * 功能描述和说明
 * 1.定时上传坐标到服务器
 * 2.定时检查坐标库
 */
public class HeartbeatService extends Service implements NetWorkController.NetWorkCallBack,
        AppLocationListener.LocalListener{

    /**
     * This action string is public so other components can refer to the service by it.
     */
    public static final String HEARTBEAT_SERVICE_ACTION = "cn.com.quamelio.runman.service.HeartbeatService";
    public static final String REPORT_ONLINE_ACTION = "report_online_action";
    public static final String UPLOAD_POINT_ACTION = "upload_point_action";

    private NetWorkController mController;
    private AppLocationListener mAppLocation;
    /**
     * The first fix only seeds mCurLat and mCurLng. Nothing is stored for it.
     */
    private boolean isFirstLoc = true;
    private double mCurLat;
    private double mCurLng;
    private AlramReceiver mAlarmReceiver = new AlramReceiver();
    private UserPreferences mUserPreferences;
    private List<Location> mSentLocations;// 上传中的坐标
    /**
     * Computed once when the class loads, so the id stays the same for every start and stop within
     * one process. The long uptime is cut to int, so after 2^31 ms (about 24.8 days) of uptime the
     * value wraps and can be negative.
     */
    private static final int NOTIFICATION_ID = (int) SystemClock.uptimeMillis();
    /**
     * Counts every fix delivered to locSuccess, including repeated positions and failed types. It
     * drives the every-fourth-fix upload.
     */
    private int count = 0;
    /**
     * Heart beating service destroy receiver when the other service was restarted
     */
    private ServiceDestoryReceiver restReceiver = new ServiceDestoryReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }

    // The notification manager
    private NotificationManager mNotificationManager;

    /**
     * This is a wrapper around the new stopForeground method, using the older APIs if it is not available.
     */
    void stopForegroundCompat(int id) {
        if (mReflectFlag) {
            if (mStopForeground != null) {
                mStopForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(mStopForeground, mStopForegroundArgs);
            } else {
                // Fall back on the old API.
                // Note to cancel BEFORE changing the foreground state, since we could be killed at that point.
                mNotificationManager.cancel(id);
                mSetForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(mSetForeground, mSetForegroundArgs);
            }
        } else {
            // startForeground and stopForeground exist from API level 5. Older levels go through
            // setForeground instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // Passing true also removes the foreground notification, so no separate cancel is
                // needed on this branch.
                stopForeground(true);
            } else {
                // Fall back on the old API.
                // Note to cancel BEFORE changing the foreground state, since we could be killed at that point.
                mNotificationManager.cancel(id);
                mSetForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(mSetForeground, mSetForegroundArgs);
            }
        }
    }
    /**
     * 服务销毁时
     * 1.如果token为空则只取消前台通知
     * 2.token不为空则释放wakelock并发送服务销毁广播
     */
    @Override
    public void onDestroy() {
        // Make sure our notification is gone.
        if (TextUtils.isEmpty(mUserPreferences.getToken())) {
            // mUserPreferences is only set in onStartCommand, so the token check above needs a
            // start command to have run first.
            stopForegroundCompat(NOTIFICATION_ID);
        } else {
            stopForegroundCompat(NOTIFICATION_ID);
            //释放wakelock
            DrApplication.getInstance().releaseWakeLock();
            // Only sent when a token is present. The action matches the filter restReceiver is
            // registered with in onCreate.
            Intent intent = new Intent();
            intent.setAction(ServiceDestoryReceiver.HEART_BEAT_SERVICE_DESTORY_ACTION);
            sendBroadcast(intent);
        }
        unregisterReceiver(mAlarmReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //动态注册Receiver检测另一个service是否被杀死
        IntentFilter restIntentFilter = new IntentFilter(ServiceDestoryReceiver.HEART_BEAT_SERVICE_DESTORY_ACTION);
        // Registered once per instance. The filter action is the same one onDestroy broadcasts.
        registerReceiver(restReceiver, restIntentFilter);
    }

    private final int REQUEST_CODE = 1398;

    private PendingIntent getPendingIntent(){
        Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
        // A fixed request code with FLAG_UPDATE_CURRENT means every call maps to the same
        // PendingIntent, which is updated in place rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),REQUEST_CODE,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * This is a wrapper around the new startForeground method, using the older APIs if it is not available.
     */
    void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mReflectFlag) {
            if (mStartForeground != null) {
                mStartForegroundArgs[0] = Integer.valueOf(id);
                mStartForegroundArgs[1] = notification;
                invokeMethod(mStartForeground, mStartForegroundArgs);
                return;
            }

            // Fall back on the old API.
            mSetForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
            mNotificationManager.notify(id, notification);
        } else {
            //setForeground represents the current process is foreground process, will not kill
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // On API 5 and above the system shows the notification itself. The fallback
                // branches must post it through mNotificationManager.
                startForeground(id, notification);
            } else {
                // Fall back on the old API.
                mSetForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(mSetForeground, mSetForegroundArgs);
                mNotificationManager.notify(id, notification);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setup happens here rather than in onCreate, so each start command builds a new
        // controller and preferences object and points the shared location listener back at this
        // service.
        mController = new NetWorkController(this.getApplicationContext(), this,false);
        mUserPreferences = new UserPreferences(this.getApplicationContext());
        mAppLocation = DrApplication.getInstance().getLocListener();
        mAppLocation.setLocalListener(this);
        //设置闹钟时间
        setAlramManger();
        //注册闹钟时间的广播
        IntentFilter filter = new IntentFilter(AlramReceiver.ALARM_MANAGER_ACTION);
        // The action must match the one the alarm PendingIntent in setAlramManger is built with,
        // or the alarm broadcasts are not received.
        registerReceiver(mAlarmReceiver, filter);
        //唤醒wakelock
        DrApplication.getInstance().acquireWakeLock();

        // Must be set before startForegroundCompat, because its fallback branches post and cancel
        // through it.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //使用反射来查看android sdk APi是否提供了startForeground和stopForeground方法
        // Use reflection to see if startForeground API is directly available
        try {
            mStartForeground = HeartbeatService.class.getMethod("startForeground", mStartForegroundSignature);
            mStopForeground  = HeartbeatService.class.getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // A failure on either lookup nulls both methods.
            mStartForeground = mStopForeground = null;
        }

        try {
            mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Android 6.0 and later no longer have setForeground; startForeground serves them.
            mSetForeground = null;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        // Ongoing and not auto-cancel, so the notification stays until stopForegroundCompat
        // removes it. Tapping it opens HomePageActivity.
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.click_start_app))
                .setTicker(getString(R.string.start_work))
                .setContentIntent(getPendingIntent())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.app_icon);
        Notification notification = mBuilder.build();
        startForegroundCompat(NOTIFICATION_ID, notification);

        Logger.d("员工端常驻通知栏ID：" + NOTIFICATION_ID);
        //唤醒wakelock
        DrApplication.getInstance().acquireWakeLock();
        Logger.d("上传坐标服务启动");

        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    @Override
    public <T> void successEntity(String mark, T entity) {
        Logger.d("上传坐标成功");
        // Only the points that went out are deleted; while they are out no online report is sent,
        // so this success is theirs.
        if (mSentLocations != null) {
            DrApplication.getDaoSession(getApplicationContext()).getLocationDao().deleteInTx(mSentLocations);
            mSentLocations = null;
            Logger.d("删除坐标");
        }
    }

    @Override
    public <T> void successList(String mark, List<T> list) {

    }

    @Override
    public void error(int errorNo, String message) {
        // Failures are only logged. Stored points stay in the table and go out with the next
        // upload.
        Logger.d("心跳请求失败:" + message);
        mSentLocations = null;
    }

    @Override
    public void errorListener(int errorCode, String dispatch) {
        mSentLocations = null;
    }
    /**
     * 上传坐标
     * @param location
     */
    private void requestUploadLoc(BDLocation location) {
        List<Location> list = DBHelper.getInstance(getApplicationContext()).getLocationList();
        // Posts only when the table holds points. A null or empty list just waits for the next
        // check.
        if (list != null && list.size() > 0) {
            Logger.d("坐标库数量" + list.size());
            // START THE RQUEST
            RequestJsonObject request = new RequestJsonObject("system.heartbeat", list,
                    mUserPreferences.getToken(), mUserPreferences.getState(), location);
            mSentLocations = list;
            mController.post(request, null);
        } else {
            Logger.d("坐标库为空继续下次检查坐标库");
        }

    }

    /**
     * 定时通知服务器在线
     * 1.token为空则不发送
     * 2.不为空则发送
     */
    private void requestOnlineReport(BDLocation location) {
        Logger.d("三分钟通知服务器在线");
        // Needs both a fix and a token, otherwise nothing is sent. The point list is always empty,
        // so this request only carries the position in location; a point upload in flight carries
        // it already.
        if (location != null && mSentLocations == null) {
            List<Location> onlineList = new ArrayList<>();
            if (!TextUtils.isEmpty(mUserPreferences.getToken())) {
                //START THE REQUEST
                RequestJsonObject request = new RequestJsonObject("system.heartbeat", onlineList,
                        mUserPreferences.getToken(), mUserPreferences.getState(), location);
                mController.post(request, null);
            }
        }
    }
    /**
     * 定位监听器
     */
    @Override
    public void locSuccess(BDLocation location) {
        count++;
        Logger.d("心跳服务中定位次数" + count + "次");
        //newLat 当前位置
        if(isFirstLoc){
            mCurLat = location.getLatitude();
            mCurLng = location.getLongitude();
            isFirstLoc = false;
        }else {
            double newLat = location.getLatitude();
            double newLng = location.getLongitude();
            // Exact equality: a fix with identical coordinates is logged and not stored.
            if(mCurLat == newLat && mCurLng == newLng) {
                Logger.d("与上次定位相同");
            } else {
                mCurLat = newLat;
                mCurLng = newLng;
                // Only GPS and network fixes are stored. Offline and error types are only logged.
                if(location.getLocType() == BDLocation.TypeGpsLocation) {
                    Logger.d("GPS定位结果");
                    Location tempLoc = new Location(null, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                            String.valueOf(mUserPreferences.getState()), TimeUtil.getTimestampByTime(location.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    DBHelper.getInstance(getApplicationContext()).addToLocationTable(tempLoc);
                } else if(location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    Logger.d("网络定位结果");
                    Location tempLoc = new Location(null, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                            String.valueOf(mUserPreferences.getState()), TimeUtil.getTimestampByTime(location.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    DBHelper.getInstance(getApplicationContext()).addToLocationTable(tempLoc);
                } else if(location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    Logger.d("离线定位结果");
                } else if(location.getLocType() == BDLocation.TypeNetWorkException) {
                    Logger.d("网络不同导致定位失败，请检查网络是否通畅");
                } else if(location.getLocType() == BDLocation.TypeCriteriaException) {
                    Logger.d("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
            }
        }
        // Every fourth fix, counted from the first, posts the stored points and an online report.
        // With fixes 30 s apart, as the alarm below is set, this is 4 × 30 s = 120 s.
        if (count % 4 == 0 ) {
            Logger.d("两分钟上报一次位置");
            requestUploadLoc(location);
            requestOnlineReport(location);
        }
        // Released after every fix, whichever branch ran above.
        DrApplication.getInstance().releaseWakeLock();
    }

    private void setAlramManger(){
        Intent intent = new Intent(AlramReceiver.ALARM_MANAGER_ACTION);
        // Request code 0 and the same action give the same PendingIntent each time, so the cancel
        // below clears any earlier schedule before it is set again.
        PendingIntent sendIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The initial start time for the Alarm -- right now
        long firstTime = System.currentTimeMillis();
        // Schedule the alarm!
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(sendIntent);
        // RTC_WAKEUP fires from wall-clock now and wakes the device. 30 * 1000 ms gives 30 s
        // between broadcasts.
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, 30 * 1000, sendIntent);
    }

    //用来存放反射得到的方法
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;

    //反射查找方法时使用的参数类型
    private static final Class<?>[] mSetForegroundSignature = new Class[] {
            boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
            int.class, NotificationCompat.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
            boolean.class};

    private boolean mReflectFlag = false;

    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];

    /**
     * Invocation errors are logged and swallowed, so callers get no signal that the call failed.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            //调用一个方法
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            // Should not happen.
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            // Should not happen.
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

}
