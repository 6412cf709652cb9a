// Stand-in for the Qiniu storage SDK's UploadOptions: only the type of put's last argument, which
// the app passes as null.
package com.qiniu.android.storage;

public final class UploadOptions {

    private UploadOptions() {
    }
}
