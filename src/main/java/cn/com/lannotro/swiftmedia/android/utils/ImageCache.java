package cn.com.lannotro.swiftmedia.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import cn.com.lannotro.commons.cypto.EncryptionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Memory cache (LruCache) and disk cache (one file per image in a folder of the app's cache) of
 * the bitmaps an ImageWorker has loaded. A headless retained fragment keeps the instance, and with
 * it the memory cache, for as long as the FragmentManager's activity lives.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;
	private final Object mDiskLock = new Object();

	private ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * The cache of params' folder held by fm, made and put there on the first call.
	 */
	static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		String tag = TAG + "_" + params.diskCacheDir.getName();
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new RetainFragment();
			fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		if (fragment.mCache == null) {
			fragment.mCache = new ImageCache(params);
		}
		return fragment.mCache;
	}

	Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	Bitmap getBitmapFromDiskCache(String key) {
		synchronized (mDiskLock) {
			File file = new File(mDiskCacheDir, EncryptionUtil.md5Encrypt(key));
			return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		}
	}

	void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
		synchronized (mDiskLock) {
			File file = new File(mDiskCacheDir, EncryptionUtil.md5Encrypt(key));
			if (file.exists()) {
				return;
			}
			mDiskCacheDir.mkdirs();
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
			} catch (IOException e) {
				Log.e(TAG, "addBitmapToCache - " + e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Empties the memory cache and deletes the disk cache's files.
	 */
	public void clearCache() {
		mMemoryCache.evictAll();
		synchronized (mDiskLock) {
			File[] files = mDiskCacheDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Bytes the disk cache takes.
	 */
	public long getCacheUsage() {
		long size = 0;
		synchronized (mDiskLock) {
			File[] files = mDiskCacheDir.listFiles();
			if (files != null) {
				for (File file : files) {
					size += file.length();
				}
			}
		}
		return size;
	}

	public static class ImageCacheParams {
		private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;

		private File diskCacheDir;
		private int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

		/**
		 * The disk cache goes in the folder of that name in the app's cache folder.
		 */
		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(Utils.getCachePath(context), diskCacheDirectoryName);
		}

		/**
		 * The memory cache gets this share (e.g. 0.2) of the app's memory class.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			memCacheSize = Math.round(percent * am.getMemoryClass() * 1024 * 1024);
		}
	}

	/**
	 * Holds the cache across the activity's configuration changes.
	 */
	public static class RetainFragment extends Fragment {
		private ImageCache mCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
