/*
 * Drives the QR capture screen under Robolectric. scan() builds the activity, takes the camera
 * intent it has started, writes a JPEG to the file that intent names as its output, then answers
 * with RESULT_OK so the screen decodes that file. One test encodes a JSON string as a 400 by 400
 * QR image and expects it back as the "result" extra. The other gives a blank picture and expects
 * a cancel with the no-code toast.
 */
package cn.com.quamelio.runman.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.FieldTestCase;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The scan decodes the camera's real JPEG, so BitmapFactory needs real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest extends FieldTestCase {

	/** The camera photographs this picture; the scanner gives back its result. */
	private static CaptureActivity scan(BufferedImage picture) throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// setup() runs the screen through onResume, so the camera intent has already been started
		// here; its EXTRA_OUTPUT URI is the file the screen will read.
		Intent camera = shadowOf(capture).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(picture, "jpg", new File(output.getPath()));
		// The reply intent carries no data, so the screen can only find the photo in the output
		// file; that is why the JPEG is written before the result is delivered.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return capture;
	}

	@Test
	public void readsTheQrCodeOnThePhoto() throws Exception {
		String code = "{\"plan_id\":\"102\",\"master\":\"1001\"}";
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
		BufferedImage photo = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 400; y++) {
				// qr.get(x, y) is true for a dark module, which is painted black (0); every other
				// pixel is white (0xFFFFFF).
				photo.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		CaptureActivity capture = scan(photo);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(code, shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aPhotoWithoutACodeIsCancelled() throws Exception {
		// A new TYPE_INT_RGB image starts with all pixels 0, so this photo is plain black and
		// holds no code.
		CaptureActivity capture = scan(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertEquals(app.getString(R.string.toast_no_qr_code), ShadowToast.getTextOfLatestToast());
	}
}
