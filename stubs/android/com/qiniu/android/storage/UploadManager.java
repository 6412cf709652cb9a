// Stand-in for the Qiniu storage SDK's UploadManager: stores each file under its key in a local
// bucket folder (system property qiniu.bucket, else <java.io.tmpdir>/qiniu-bucket) and answers the
// handler on the main looper. A missing file or an empty token fails.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
    }

    public void put(String filePath, final String key, String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        int status = 200;
        JSONObject response = null;
        if (token == null || token.isEmpty()) {
            status = 401;
        } else if (filePath == null || !new File(filePath).isFile()) {
            status = 400;
        } else {
            // A null key makes new File(bucket, key) throw, while the Qiniu service names a file
            // uploaded without a key by its content hash.
            File bucket = new File(System.getProperty("qiniu.bucket",
                    System.getProperty("java.io.tmpdir") + "/qiniu-bucket"));
            try {
                copy(new File(filePath), new File(bucket, key));
                response = new JSONObject().put("key", key);
            } catch (IOException | JSONException e) {
                Log.w("UploadManager", key + ": " + e.getMessage());
                status = 500;
            }
        }
        final ResponseInfo info = new ResponseInfo(status);
        final JSONObject answer = response;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, answer);
            }
        });
    }

    private static void copy(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
