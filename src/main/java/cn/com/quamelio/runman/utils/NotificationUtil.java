/*
 * Posts and cancels status-bar notifications through a NotificationManager that getInstance caches
 * in a static field on its first call. The two resident-notification builders both post under
 * RESIDENT_NOTIFY_ID, so each replaces whatever the other showed, and removeResidentNotification
 * cancels that id. New-task notifications always use NORMAL_NOTIFY_ID and carry the push payload
 * into HomePageActivity. A tap on any of these notifications opens HomePageActivity.
 */
package cn.com.quamelio.runman.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.NotificationCompat;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.bean.PayLoadBean;

/**
 * 通知工具，自带状态栏通知，马上可以拿来使用<br>
 */
@SuppressLint("NewApi")
public class NotificationUtil {

    /**
     * 普通通知的ID
     */
    public static final int NORMAL_NOTIFY_ID = 0;

    /**
     * 自定义通知栏的标志id
     */
    public static final int CUSTOM_NOTIFY_ID = 2;
    /**
     * 常驻通知的ID
     */
    public static final int RESIDENT_NOTIFY_ID = 5;
    /**
     * 传送的数据的数据标识tag
     */
    public static final String OPERATION_TAG = "operataion_tag";
    /**
     * 到testActivity的通知操作tag
     */
    public static final int TO_TESTACTIVITY_TAG = 120;
    /**
     * Set together with mNotificationManager on the first getInstance call, and both stay set for
     * the life of the process.
     */
    private static NotificationUtil mInstance;
    private static NotificationManager mNotificationManager;

    private NotificationUtil() {
    }

    /**
     * 获取实例
     */
    public static NotificationUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationUtil();
            // The manager is looked up from the application context only once; contexts passed to
            // later getInstance calls are not used.
            mNotificationManager = (NotificationManager) context
                    .getApplicationContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
        }
        return mInstance;
    }

    /**
     * 移除id对应的通知栏
     */
    public void removeNotify(int id) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(id);
        }
    }

    /**
     * 创建一个常驻通知
     * 
     * @param con
     *            apllication context
     */
    public void createResidentNotification(Context con) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                con);
        // The notification is ongoing and not auto-cancelled, so it stays after a tap and
        // disappears only when RESIDENT_NOTIFY_ID is cancelled.
        mBuilder.setContentTitle(con.getString(R.string.app_name))
                .setAutoCancel(false)
                .setContentText(con.getString(R.string.app_name))
                .setTicker(con.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true).setSmallIcon(R.drawable.app_icon);

        Intent resultIntent = new Intent(con, HomePageActivity.class);
        // With SINGLE_TOP, a tap reuses HomePageActivity when it is already on top instead of
        // stacking a new copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPending = PendingIntent.getActivity(con, 0,
                resultIntent, 0);
        mBuilder.setContentIntent(resultPending);
        mNotificationManager.notify(RESIDENT_NOTIFY_ID, mBuilder.build());
    }

    /**
     * 移除常驻的通知
     */
    public void removeResidentNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(RESIDENT_NOTIFY_ID);
        }
    }

    /**
     * 常驻通知栏<br> 弹出一个通知,点击的时候跳转到首页
     * @param con
     *            apllication context
     */
    public void residentNotification(Context con) {
        // This local manager shadows the cached field and is fetched from the context passed in,
        // so this method does not depend on getInstance's manager.
        NotificationManager mNotificationManager = (NotificationManager) con
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(con);
        builder.setContentTitle(con.getString(R.string.app_name))
                .setContentText(con.getString(R.string.click_start_app))
                .setTicker(con.getString(R.string.start_work))
                .setContentIntent(getPendingIntent(con))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false).setOngoing(true)
                .setSmallIcon(R.drawable.app_icon);
        
        Notification notification = builder.build();
        // This replaces the notification from createResidentNotification instead of adding a
        // second one.
        mNotificationManager.notify(RESIDENT_NOTIFY_ID, notification);
    }

    /**
     * 获取PendingIntent
     * 
     * @param con
     *            Context
     * @return PendingIntent
     */
    private PendingIntent getPendingIntent(Context con) {
        // Request code 0 and the same target intent on every call, so repeated calls resolve to
        // one matching PendingIntent for HomePageActivity.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(con, 0, new Intent(con, HomePageActivity.class),
                        2);
        return pendingIntent;
    }

    /**
     * 新建任务的时候，显示新建任务的内容<br> 点击的时候，跳转到当前APP中
     * @param con
     *            Context
     */
    public void buildCreateNewTaskNotification(Context con,
            PayLoadBean payloadBean) {
        // A null payload posts nothing.
        if (payloadBean != null) {
            Intent resultIntent = new Intent(con, HomePageActivity.class);
            // The push flag and the whole payload travel as intent extras, so HomePageActivity
            // receives them under these two keys.
            resultIntent.putExtra("isPush", true);
            resultIntent.putExtra("payload_bean", payloadBean);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using uptime millis as the request code gives each post its own PendingIntent, so a
            // tap delivers that post's payload; FLAG_UPDATE_CURRENT refreshes the extras if two
            // codes ever match. The int cast wraps past 2,147,483,647 ms, so 3,000,000,000 becomes
            // -1,294,967,296, which still works as a request code.
            int requestCode = (int) SystemClock.uptimeMillis();
            PendingIntent resultPending = PendingIntent.getActivity(con,
                    requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A new task notification replaces the previous one.
            Notification mNotification = new Notification.Builder(con)
                    .setSmallIcon(R.drawable.app_icon)
                    .setTicker(payloadBean.getTitle())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentTitle(payloadBean.getTitle())
                    .setContentText(payloadBean.getContent())
                    .setContentIntent(resultPending).build();
            // 显示通知
            mNotificationManager.notify(NORMAL_NOTIFY_ID, mNotification);
        }
        
    }
}
