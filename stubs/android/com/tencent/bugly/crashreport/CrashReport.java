// Stand-in for the Bugly crash-report SDK's CrashReport: reports nothing anywhere; it only logs
// that it was set up.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d("CrashReport", "crash reports off (app id " + appId + ", debug " + isDebug + ")");
    }
}
