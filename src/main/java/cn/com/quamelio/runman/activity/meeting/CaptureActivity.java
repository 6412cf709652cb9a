/*
 * Starts the camera with a timestamped JPEG under external storage as its output, waits for the
 * camera result, then decodes a QR code from that file with ZXing and deletes the file. The
 * decoded text goes back to the caller as the "result" extra with RESULT_OK; any other outcome
 * returns RESULT_CANCELED. The output file field is saved in the instance state, so the photo can
 * still be found if the activity is recreated while the camera is open.
 */
package cn.com.quamelio.runman.activity.meeting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.com.quamelio.runman.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码签到：用相机拍下会议二维码，识别后把二维码内容作为 "result" 返回（RESULT_OK）；
 * 没拍照或照片中没有二维码时返回 RESULT_CANCELED。
 */
public class CaptureActivity extends Activity {

    /**
     * Request code that lets onActivityResult tell the camera's reply apart from any other result.
     */
    private static final int GET_IMAGE_VIA_CAMERA = 210;

    /**
     * Evaluated once per instance when the field is initialised; openCamera creates the folder on
     * demand.
     */
    private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/workbench_photo";    //图片保存路径

    /**
     * Set by openCamera or restored from the saved state; stays null when openCamera finishes
     * early because storage is not mounted.
     */
    private File file;                                                                     //相机输出文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时相机已经打开，只恢复输出文件
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        } else {
            openCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    /**
     * 启动摄像头拍摄二维码
     */
    private void openCamera() {
        // With no mounted external storage the camera has nowhere to write, so the activity ends
        // with no result set and the caller sees the default RESULT_CANCELED.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.toast_sdcard_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp in the file name gives each capture its own file.
        file = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = null;
        // 相机把照片写进 EXTRA_OUTPUT 指定的文件，文件存在才识别
        if (requestCode == GET_IMAGE_VIA_CAMERA && file != null && file.exists()) {
            result = decodeQRCode(file.getPath());
            // Deleted after decoding whether or not a code was found, so captures do not pile up
            // in the folder.
            file.delete();
            if (result == null) {
                Toast.makeText(this, R.string.toast_no_qr_code, Toast.LENGTH_SHORT).show();
            }
        }
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 识别图片中的二维码，没有二维码时返回 null
     */
    private String decodeQRCode(String path) {
        // 大照片按比例缩小到长边约 1600 像素再识别
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Integer division gives the step: a 4000x3000 photo gives 4000/1600 = 2, which halves
        // both sides; a 1200x900 photo gives 0, and max lifts it to 1, meaning no scaling.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null bitmap means the file could not be decoded as an image, which is treated the same
        // as finding no code.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies ARGB ints row by row with a stride of width, so the bitmap can be recycled right
        // after to release its pixel memory.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER spends more time searching the image; CHARACTER_SET tells the reader to treat
        // byte-mode content as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            // ReaderException covers a code that is not found, fails its checksum or is badly
            // formatted, and all of these map to null.
            return null;
        }
    }
}
