/*
 * Holds app-wide services set up when the process starts. onCreate stores the instance in a static
 * field and initialises the map SDK, a Volley request queue, crash reporting, an image loader on
 * that queue, and a location client that polls every 30 seconds. Other code reaches them through
 * the static instance, then starts and stops location, the track-upload service and a partial wake
 * lock; most of these calls are guarded by null checks. Static getDaoMaster and getDaoSession
 * lazily open the database and one shared DAO session.
 */
package cn.com.quamelio.runman;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import cn.com.quamelio.runman.map.AppLocationListener;
import cn.com.quamelio.runman.map.ScreenLockLocation;
import cn.com.quamelio.runman.net.LruImageCache;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.sp.GlobalPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;
import com.tencent.bugly.crashreport.CrashReport;

public class DrApplication extends Application {

    /**
     * 定位和鹰眼相关
     */
    public static ScreenLockLocation mScreenLockLocation = null;// 锁屏定位
    private LocationClient mLocClient;// 定位客户端
    private AppLocationListener mLocListener;// 自定义定位监听
    private LocationClientOption mOption;// 定位设置

    private LBSTraceClient mTraceClient = null;// 鹰眼轨迹客户端
    private Trace mTrace = null;// 鹰眼轨迹服务

    /**
     * Non-null exactly while a lock taken by acquireWakeLock is held; releaseWakeLock clears it so
     * the next acquire makes a fresh lock.
     */
    private PowerManager.WakeLock wakeLock = null;// 电源锁

    /**
     * 网络请求相关
     */
    private RequestQueue mRequestQueue;// 请求队列
    private ImageLoader mImageLoader;// 图片加载管理器

    /**
     * Set in onCreate so static callers can reach the running application.
     */
    public static DrApplication instance = null;
    /**
     * Shared by every caller of getDaoMaster and getDaoSession; created on first use and kept for
     * the life of the process.
     */
    private static DaoMaster mDaoMaster;
    private static DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so anything the following initialisers trigger can already reach
        // instance.
        instance = this;
        getTheme().applyStyle(R.style.AppTheme_Fields, true);
        SDKInitializer.initialize(getApplicationContext());
        // The queue must exist before initImageLoader, which builds the ImageLoader on it;
        // swapping the order would hand ImageLoader a null queue.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        // 初始化图片加载器
        initImageLoader();
        // 初始化定位
        initLocal();
    }

    public static DrApplication getInstance() {
        if (instance == null) {
            instance = new DrApplication();
        }
        return instance;
    }

    private void initImageLoader() {
        LruImageCache lruImageCache = LruImageCache.getInstance();
        // Images are fetched through the shared request queue and cached in the single
        // LruImageCache.
        mImageLoader = new ImageLoader(mRequestQueue, lruImageCache);
    }

    /**
     * 初始化定位client
     */
    public void initLocal() {
        // Calling this again replaces the client, listener and option with new objects.
        mLocClient = new LocationClient(getApplicationContext());
        mLocListener = new AppLocationListener(getApplicationContext());
        mLocClient.registerLocationListener(mLocListener);

        mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度模式
        // 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        mOption.setOpenGps(true);// 定位时是否需要打开Gps
        // 默认需要
        mOption.setCoorType("bd09ll");
        // 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        mOption.setScanSpan(30 * 1000);
        // 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的，具体看百度地图SDK上的注释
        mOption.setIsNeedAddress(true);
        // 可选，设置是否需要地址信息，默认不需要
        mLocClient.setLocOption(mOption);
    }

    /**
     * 返回本地定位监听
     */
    public AppLocationListener getLocListener() {
        return mLocListener;
    }

    /**
     * 开启定位
     */
    public void startLoc() {
        // mLocClient is null only before initLocal runs, and in that case startLoc, stopLoc and
        // requestLoc do nothing.
        if (mLocClient != null) {
            mLocClient.start();
            Logger.d("开始定位");
        }
    }

    /**
     * 结束定位
     */
    public void stopLoc() {
        if (mLocClient != null) {
            mLocClient.stop();
            Logger.d("停止定位");
        }
    }

    /**
     * 请求本次定位结果
     */
    public void requestLoc() {
        if (mLocClient != null) {
            mLocClient.requestLocation();
        }
    }

    /**
     * 返回本地定位客户端
     */
    public LocationClient getLocClient() {
        return mLocClient;
    }

    /**
     * 修改定位请求间隔
     */
    public void modifyLocalScanSpan(int interval) {
        // interval is in milliseconds, like the 30 * 1000 set in initLocal; 60000 asks for a fix
        // every minute. mOption and mLocClient are set together in initLocal, so checking one
        // covers both.
        if (mOption != null) {
            mOption.setScanSpan(interval);// 修改定位间隔时长
            mLocClient.setLocOption(mOption); // 应用新的定位设置
        }
    }

    /**
     * 启动轨迹服务
     */
    public void startTrace() {
        Logger.d("准备开启鹰眼服务");
        // 初始化轨迹服务客户端
        if (mTraceClient == null) {
            // The client and Trace are created once and reused, so entityName is only used on the
            // first call; a later change of user name does not reach an existing Trace.
            mTraceClient = new LBSTraceClient(getApplicationContext());
        }
        long serviceId = 0L; // 百度鹰眼服务ID
        String entityName = new GlobalPreferences(this).getUserName(); // 用户名(用于区分不同用户)
        int traceType = 2; // 服务类型
        // 初始化轨迹服务
        if (mTrace == null) {
            mTrace = new Trace(getApplicationContext(), serviceId, entityName, traceType);
        }
        OnStartTraceListener startTraceListener = new OnStartTraceListener() {
            @Override
            public void onTracePushCallback(byte state, String msg) {

            }

            @Override
            public void onTraceCallback(int state, String msg) {
                Logger.d("鹰眼轨迹服务开启回调message:" + msg);
            }
        };
        // Both values are in seconds: with 10 and 60, about six gathered points go out in each
        // upload.
        int gatherInterval = 10; // 定位采集周期(期望每10秒一次定位)
        int packInterval = 60; // 打包回传周期(期望60秒网络传输时打包回传一次定位数据)
        // 设置定位和打包周期
        mTraceClient.setInterval(gatherInterval, packInterval);
        // 开启轨迹服务
        mTraceClient.startTrace(mTrace, startTraceListener);
    }

    /**
     * 停止轨迹服务
     */
    public void stopTrace() {
        Logger.d("准备停止鹰眼服务");
        OnStopTraceListener stopTraceListener = new OnStopTraceListener() {
            @Override
            public void onStopTraceSuccess() {
                Logger.d("轨迹服务停止成功");
            }

            @Override
            public void onStopTraceFailed(int errorNo, String msg) {
                Logger.d("轨迹服务停止失败:" + msg);
            }

        };
        // 停止轨迹服务
        if (mTraceClient != null && mTrace != null) {
            mTraceClient.stopTrace(mTrace, stopTraceListener);
        }
    }

    /**
     * 返回锁屏定位
     */
    public ScreenLockLocation getScreenLockLocation() {
        // Created on first request and then reused for the rest of the process.
        if (mScreenLockLocation == null) {
            mScreenLockLocation = new ScreenLockLocation(this);
        }
        return mScreenLockLocation;
    }

    /**
     * 获取电源锁
     */
    public void acquireWakeLock() {
        // The null check means repeated calls hold only one lock; PARTIAL_WAKE_LOCK keeps the CPU
        // running while the screen is off.
        if (wakeLock == null) {
            Logger.d("获取电源锁！！！");
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
                    "HeartbeatService");
            if (wakeLock != null) {
                wakeLock.acquire();// 获取电源锁
            }
        }
    }

    /**
     * 释放电源锁
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            Logger.d("释放电源锁");
            // Matches the single acquire in acquireWakeLock; nulling afterwards lets
            // acquireWakeLock create a new lock and turns a second release call into a no-op.
            wakeLock.release();
            wakeLock = null;
        }
    }

    public RequestQueue getQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * 获取Master
     */
    public static DaoMaster getDaoMaster(Context context) {
        // Opens or creates the dr_workbench database on the calling thread; because it uses
        // DevOpenHelper, a schema version change drops all tables.
        if (mDaoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
                    "dr_workbench", null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return mDaoMaster;
    }

    /**
     * 获取Session
     */
    public static DaoSession getDaoSession(Context context) {
        if (mDaoSession == null) {
            // getDaoMaster performs this check itself, so the inner test only skips a redundant
            // call.
            if (mDaoMaster == null) {
                mDaoMaster = getDaoMaster(context);
            }
            // A single Session-scoped session is shared app-wide, so every caller sees the same
            // cached entity objects.
            mDaoSession = mDaoMaster.newSession();
        }

        return mDaoSession;
    }
}
