/*
 * In-memory bitmap cache handed to Volley's ImageLoader, shared as one lazily created instance.
 * Entries are weighed in kilobytes against a budget of one eighth of the VM's maximum heap.
 * LruCache evicts the least recently used bitmaps once the total goes over that budget.
 */
package cn.com.quamelio.runman.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片加载的内存缓存
 */
public class LruImageCache implements ImageLoader.ImageCache {

	private static LruImageCache instance;

	private LruCache<String, Bitmap> mMemoryCache;

	private LruImageCache() {
		// 使用最大可用内存的1/8作为缓存(KB)
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Must use the same unit as the budget (KB). A 1000x1000 ARGB_8888 bitmap is
				// 4,000,000 bytes, counted as 3906.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Synchronized so two threads calling it at the same first moment cannot build two caches.
	 */
	public static synchronized LruImageCache getInstance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}
}
