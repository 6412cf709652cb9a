// Stand-in for the Qiniu storage SDK's ResponseInfo: the outcome of an upload, as an HTTP status.
package com.qiniu.android.http;

public class ResponseInfo {

    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isOK() {
        return statusCode == 200;
    }
}
