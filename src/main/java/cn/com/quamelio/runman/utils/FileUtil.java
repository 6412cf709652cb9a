/*
 * Two file helpers: one removes a file by path, the other writes a bitmap to a path after creating
 * its parent folders.
 */
package cn.com.quamelio.runman.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 删除文件
	 */
	public static void remove(String path) {
		if (path != null) {
			// The delete result is ignored, so a missing file is not reported.
			new File(path).delete();
		}
	}

	/**
	 * 将图片按格式保存到指定路径(目录不存在时创建)
	 */
	public static void createImageFile(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 100 is the highest JPEG or WEBP setting, and PNG ignores it. Write
				// errors are only printed.
				bitmap.compress(format, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
