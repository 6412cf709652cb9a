/*
 * Restarts a background service when told it was destroyed: each of the two action strings maps to
 * HeartbeatService or UploadPicService, which is started again with startService and the event is
 * logged.
 */
package cn.com.quamelio.runman.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.quamelio.runman.service.HeartbeatService;
import cn.com.quamelio.runman.service.UploadPicService;
import cn.com.quamelio.runman.utils.Logger;

/**
 * 服务销毁接收类
 */
public class ServiceDestoryReceiver extends BroadcastReceiver {
    // 心跳服务
    public static final String HEART_BEAT_SERVICE_DESTORY_ACTION = "heart_beat_service_destory_action";
    // 图片上传服务
    public static final String UPLOAD_PIC_SERVICE_DESTORY_ACTION = "upload_pic_service_destory_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an unknown action starts nothing.
        if (intent != null) {
            String action = intent.getAction();
            // Each destroy action restarts its own service.
            if (HEART_BEAT_SERVICE_DESTORY_ACTION.equals(action)) { // 心跳服务
                Intent serviceIntent = new Intent(context, HeartbeatService.class);
                // startService on a service that is already running does not create a second one;
                // it only delivers a new start command.
                context.startService(serviceIntent);
                Logger.d("心跳服务被杀");
            } else if (UPLOAD_PIC_SERVICE_DESTORY_ACTION.equals(action)) { // 图片上传服务被杀
                Intent uploadPicIntent = new Intent(context, UploadPicService.class);
                context.startService(uploadPicIntent);
                Logger.d("上传照片服务被杀");
            }
        }
    }

}
