/*
 * Small disk cache of JSON objects, one file per key inside an "ACache" folder of the app cache
 * directory. put writes the object's text as UTF-8, and getAsJSONObject reads the whole file back
 * and parses it. Both swallow failures, so a reader sees a failure as null.
 */
package cn.com.quamelio.runman.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 磁盘缓存：每个key对应缓存目录下的一个文件
 */
public class ACache {

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		mCacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		// Each call builds a new instance over the same directory, so instances share data only
		// through the files.
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/**
	 * 保存JSONObject到缓存
	 */
	public void put(String key, JSONObject value) {
		try {
			// The file name is the decimal hash code of the key; for example, key "a" gives file
			// "97". A later put for the same key overwrites that file.
			FileOutputStream out = new FileOutputStream(new File(mCacheDir, String.valueOf(key.hashCode())));
			try {
				out.write(value.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存的JSONObject，没有缓存时返回null
	 */
	public JSONObject getAsJSONObject(String key) {
		File file = new File(mCacheDir, String.valueOf(key.hashCode()));
		if (!file.exists()) {
			return null;
		}
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				// Reads the whole file into one buffer sized from its length.
				byte[] data = new byte[(int) in.length()];
				in.readFully(data);
				return new JSONObject(new String(data, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
