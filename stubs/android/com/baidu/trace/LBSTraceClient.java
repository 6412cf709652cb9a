// Stand-in for the Baidu trace SDK's LBSTraceClient: a trace service that keeps which trace is
// running and answers start and stop; no points are gathered or sent.
package com.baidu.trace;

import android.content.Context;

public class LBSTraceClient {

    private int mGatherInterval;// s
    private int mPackInterval;// s
    private Trace mRunning;

    public LBSTraceClient(Context context) {
    }

    public void setInterval(int gatherInterval, int packInterval) {
        mGatherInterval = gatherInterval;
        mPackInterval = packInterval;
    }

    public void startTrace(Trace trace, OnStartTraceListener listener) {
        mRunning = trace;
        listener.onTraceCallback(0, "轨迹服务已开启: " + trace.entityName + ", 采集" + mGatherInterval
                + "秒, 打包" + mPackInterval + "秒");
    }

    public void stopTrace(Trace trace, OnStopTraceListener listener) {
        if (trace != mRunning) {
            listener.onStopTraceFailed(1, "轨迹服务未开启: " + trace.entityName);
            return;
        }
        mRunning = null;
        listener.onStopTraceSuccess();
    }
}
