// Stand-in for the Baidu trace SDK's OnStopTraceListener: the answer to LBSTraceClient.stopTrace.
package com.baidu.trace;

public interface OnStopTraceListener {

    void onStopTraceSuccess();

    void onStopTraceFailed(int errorNo, String msg);
}
