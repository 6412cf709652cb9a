/*
 * Counts steps by feeding the accelerometer to a StepDetector created on a worker thread, and
 * copies the shared static StepDetector.CURRENT_STEP into UserPreferences at two moments. When one
 * of seven start actions is broadcast, RecordStepReceiver stores the current count as that task's
 * start step. When the service is destroyed, the count is saved only if at least one start step is
 * nonzero, and that saved count is restored on the next start.
 */
package cn.com.quamelio.runman.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

/**
 * Description 记步器服务
 * 功能说明和描述
 * 1.服务启动时启动记步器
 * 2.服务销毁时记录当前的步数到配置文件中
 */
public class StepService extends Service {

    /**
     * One of seven broadcast actions, each tied to its own start-step setter in
     * RecordStepReceiver, so a new action needs both a filter entry in onCreate and a branch in
     * onReceive.
     */
    public static final String PROGANDA_START_ACTION = "proganda_start_action";

    public static final String INSTALL_START_ACTION = "install_start_action";

    public static final String MAINTAIN_START_ACTION = "maintain_start_action";

    public static final String REPAIR_START_ACTION = "repair_start_action";

    public static final String RENEW_START_ACTION = "renew_start_action";

    public static final String REFORM_ROOM_START_ACTION = "reform_room_start_action";

    public static final String RUSHREPAIR_START_ACTION = "rushrepair_start_action";

    private RecordStepReceiver mRecordStepReceiver;
    // 定义SensorManager
    private SensorManager sensorManager;
    // 定义stepDetector实例
    private StepDetector stepDetector;
    private UserPreferences mPre;
    /**
     * Public and static: startStepDetector sets it true on the worker thread and onDestroy sets it
     * false.
     */
    public static Boolean flag = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPre = new UserPreferences(this.getApplicationContext());
        mRecordStepReceiver = new RecordStepReceiver(this.getApplicationContext());
        // new Thread实现runnable
        new Thread(new Runnable() {
            public void run() {
                startStepDetector();
            }
        }).start();
        //注册记录gps闭环点开始的时候步数广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PROGANDA_START_ACTION);
        intentFilter.addAction(INSTALL_START_ACTION);
        intentFilter.addAction(MAINTAIN_START_ACTION);
        intentFilter.addAction(REPAIR_START_ACTION);
        intentFilter.addAction(RENEW_START_ACTION);
        intentFilter.addAction(REFORM_ROOM_START_ACTION);
        intentFilter.addAction(RUSHREPAIR_START_ACTION);
        // Registered after mPre is created because onReceive writes through it; onDestroy
        // unregisters it once.
        registerReceiver(mRecordStepReceiver, intentFilter);
    }

    /**
     * 该服务启动时启动记步器
     */
    private void startStepDetector() {
        flag = true;
        // 得到一个stepDetector的实例
        stepDetector = new StepDetector(this);
        // A stored count of 0 counts as nothing to restore, so CURRENT_STEP keeps whatever value
        // it already holds in this process.
        if (mPre.getCurrentStep() != 0) {
            StepDetector.CURRENT_STEP = mPre.getCurrentStep();
        }
        // 获取传感器管理器的实例
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 得到一个加速度传感器
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 注册listener，第三个参数表示采样频率
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * 服务销毁时记录步数
     * 1.判断各个开始步数是否都为0
     * 2.是则设置为0
     * 3.否则记录步数
     * 4.关闭传感器服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        flag = false;
        unregisterReceiver(mRecordStepReceiver);
        // Skips saving and releasing the sensor if the worker thread has not created the detector yet.
        if (stepDetector != null) {
            // If every start step is 0 the saved count is reset to 0; with, say, the repair start
            // at 120 and CURRENT_STEP at 450, 450 is saved and restored on the next start.
            if (mPre.getProgandaStartStep() == 0 &&
                    mPre.getMaintainStartStep() == 0 &&
                    mPre.getRepairStartStep() == 0 &&
                    mPre.getRenewStartStep() == 0 &&
                    mPre.getInstallStartStep() == 0 &&
                    mPre.getReformRoomStartStep() == 0 &&
                    mPre.getRushRepairStartStep() == 0
                    ) {
                mPre.setCurrentStep(0);
            } else {
                mPre.setCurrentStep(StepDetector.CURRENT_STEP);
            }
            // Kept inside the null check, since sensorManager is assigned on the same worker
            // thread as stepDetector.
            sensorManager.unregisterListener(stepDetector);
        }
    }

    /**
     * 计算每个点开始的时候对应的步数
     */
    public class RecordStepReceiver extends BroadcastReceiver {

        /**
         * The context argument is not used; the receiver writes through the enclosing service's
         * mPre.
         */
        public RecordStepReceiver(Context context) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null or empty action is ignored, and an action outside the seven matches no branch
            // and writes nothing. A repeated broadcast of the same action overwrites that start
            // step with the count at that moment.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(PROGANDA_START_ACTION)) {
                    mPre.setProgandaStartStep(StepDetector.CURRENT_STEP);
                } else if (action.equals(INSTALL_START_ACTION)) {
                    mPre.setInstallStartStep(StepDetector.CURRENT_STEP);
                } else if (action.equals(MAINTAIN_START_ACTION)) {
                    mPre.setMaintainStartStep(StepDetector.CURRENT_STEP);
                } else if (action.equals(REPAIR_START_ACTION)) {
                    mPre.setRepairStartStep(StepDetector.CURRENT_STEP);
                } else if (action.equals(RENEW_START_ACTION)) {
                    mPre.setRenewStartStep(StepDetector.CURRENT_STEP);
                } else if (action.equals(REFORM_ROOM_START_ACTION)) {
                    mPre.setReformRoomStartStep(StepDetector.CURRENT_STEP);
                } else if (action.equals(RUSHREPAIR_START_ACTION)) {
                    mPre.setRushRepairStartStep(StepDetector.CURRENT_STEP);
                }
            }
        }
    }
}
