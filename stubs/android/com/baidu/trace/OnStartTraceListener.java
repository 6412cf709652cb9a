// Stand-in for the Baidu trace SDK's OnStartTraceListener: the answer to LBSTraceClient.startTrace.
package com.baidu.trace;

public interface OnStartTraceListener {

    void onTraceCallback(int state, String msg);

    void onTracePushCallback(byte state, String msg);
}
