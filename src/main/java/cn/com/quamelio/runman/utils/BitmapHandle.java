/*
 * Loads an image file at reduced resolution. It first reads only the dimensions, then picks a
 * power-of-two sample size, then decodes again with it.
 */
package cn.com.quamelio.runman.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片处理类
 */
public class BitmapHandle {

	// 小图的最大宽高
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 按比例缩小读取图片，宽高不超过480x800左右
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The shorter side is compared with 480 and the longer side with 800, so portrait and
		// landscape images are treated alike.
		int width = Math.min(options.outWidth, options.outHeight);
		int height = Math.max(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		// Doubles the sample size while halving again would keep both sides at or above the
		// limits. For 3000x4000, sizes 2 (1500x2000) and 4 (750x1000) pass, but 8 fails (375 <
		// 480), so the image decodes at 750x1000.
		while (width / (inSampleSize * 2) >= MAX_WIDTH && height / (inSampleSize * 2) >= MAX_HEIGHT) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
