/*
 * Holds the app-wide image loaders: four ImageFetcher and ImageCache pairs for list thumbnails,
 * wide previews, second-size thumbnails and live icons, each with its own cache names. init(app)
 * must run before getInstance, which returns null until then and afterwards lazily creates one
 * shared instance. The init methods build each fetcher on first call; on later calls they
 * re-enable it. Every call attaches a cache through the given FragmentManager and stores it in the
 * matching cache field. Clearing the caches and measuring their size run as AsyncTasks on the
 * thread pool executor and report back through listener callbacks.
 */
package cn.com.lannotro.swiftmedia.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;

import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.ImageCache;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import ph.com.smart.viewstream.R;

public class LocalCacheManager {

	private static final String TAG = "LocalCacheManager";
	/**
	 * Cache names passed to ImageCacheParams; the HTTP names below go to each ImageFetcher
	 * instead.
	 */
	private static final String THUMB_CACHE_DIR = "thumb";
	private static final String THUMB_CACHE_DIR_2 = "thumb2";
	private static final String THUMB_CACHE_DIR_LIVE_ICON = "liveIcon";
	private static final String PREVIEW_CACHE_DIR = "preview";
	private static final String THUMB_HTTP_CACHE_DIR = "thumbHttp";
	private static final String THUMB_HTTP_CACHE_DIR_2 = "thumbHttp2";
	private static final String PREVIEW_HTTP_CACHE_DIR = "previewHttp";
	private static final String THUMB_HTTP_CACHE_DIR_LIVE_ICON = "liveIconHttp";

	private static Application sApp;
	private static LocalCacheManager sInstance;
	/**
	 * Set by init; getInstance checks it, so no instance exists before an Application has been
	 * supplied.
	 */
	private static boolean sInitialed = false;

	private ImageCache mImageThumbCache;
	private ImageCache mImagePreviewCache;
	private ImageCache mImageThumbCache2;
	private ImageCache mImageThumbCacheForLiveIcon;

	private ImageFetcher mImageThumbFetcher;
	private ImageFetcher mImagePreviewFetcher;
	private ImageFetcher mImageThumbFetcher2;
	private ImageFetcher mImageThumbFetcherForLiveIcon;

	public static int[] DEMO_IMAGE;

	private LocalCacheManager() {

	}

	public static void init(Application app) {
		sApp = app;
		sInitialed = true;
	}

	public Application getApplication() {
		return sApp;
	}

	/**
	 * Double-checked creation: the outer null check skips locking once the instance exists, and
	 * the inner check stops two racing threads from each constructing one.
	 */
	public static LocalCacheManager getInstance() {
		if (!sInitialed) {
			return null;
		}
		if (sInstance == null) {
			synchronized (LocalCacheManager.class) {
				if (sInstance == null) {
					sInstance = new LocalCacheManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns at once; the caches are cleared on a pool thread, and listener is called afterwards
	 * only if it is non-null.
	 */
	public void clearCache(OnClearCacheListener listener) {
		ClearCacheTask task = new ClearCacheTask();
		task.setOnClearCacheListener(listener);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public ImageFetcher getImageThumbFetcher() {
		return mImageThumbFetcher;
	}

	public ImageFetcher getImagePreviewFetcher() {
		return mImagePreviewFetcher;
	}

	public ImageFetcher getImageThumbFetcher2() {
		return mImageThumbFetcher2;
	}

	public ImageFetcher getImageThumbFetcherForLiveIcon() {
		return mImageThumbFetcherForLiveIcon;
	}

	/**
	 * Runs the four initializers in a fixed order; each is synchronized and can be called again to
	 * attach fresh caches to existing fetchers.
	 */
	public void initImageFetcher(Context context,FragmentManager fm) {
		this.initThumbImageFetcherAndCache(context, fm);
		this.initPreviewImageFetcherAndCache(context,fm);
		this.initThumbImageFetcherAndCache2(context, fm);
		this.initThumbImageFetcherAndCacheForLiveIcon(context, fm);
	}

	public synchronized void initThumbImageFetcherAndCache(Context activity,FragmentManager fm) {
		final String cacheName = THUMB_CACHE_DIR;
		int width;
		int height;
		// The fetcher is built only once; later calls keep its size and loading image and just set
		// exit-tasks-early back to false.
		if (mImageThumbFetcher == null) {
			Resources res = activity.getResources();
			// Dimension resources come back as float pixels; rounding gives the integer target
			// size, which is also used to decode the placeholder.
			width = Math.round(res
					.getDimension(R.dimen.item_thumb_width));
			height = Math
					.round(res.getDimension(R.dimen.item_thumb_height));
			mImageThumbFetcher = new ImageFetcher(activity, width,
					height, THUMB_HTTP_CACHE_DIR);
			mImageThumbFetcher.setImageFadeIn(true);
			mImageThumbFetcher.setLoadingImage(ImageFetcher
					.decodeSampledBitmapFromResource(res,
							R.drawable.default_img, width, height));
		} else {
			mImageThumbFetcher.setExitTasksEarly(false);
		}

		// New params and addImageCache run on every call, and the resulting cache is stored so
		// clearCache and getCacheUsage can reach it.
		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(activity, cacheName);
		// 0.2f is passed as this cache's memory share, twice the 0.1f used by the preview and
		// second thumbnail caches.
		imageCacheParams.setMemCacheSizePercent(activity, 0.2f);

		mImageThumbFetcher.addImageCache(fm, imageCacheParams);

		mImageThumbCache = mImageThumbFetcher.getImageCache();
	}

	public synchronized void initPreviewImageFetcherAndCache(Context context,FragmentManager fm) {
		final String cacheName = PREVIEW_CACHE_DIR;
		int width;
		int height;
		if (mImagePreviewFetcher == null) {
			Resources res = context.getResources();
			DisplayMetrics dm = context.getResources()
					.getDisplayMetrics();
			if (Utils.hasIcecreamSandwich()) {
				width = dm.widthPixels;
			} else {
				width = dm.widthPixels;

			}
			// Height keeps a 16:9 ratio with integer division: a 1080-pixel-wide screen gives 1080
			// * 9 / 16 = 607.
			height = width * 9 / 16;
			mImagePreviewFetcher = new ImageFetcher(context, width,
					height, PREVIEW_HTTP_CACHE_DIR);
			mImagePreviewFetcher.setImageFadeIn(true);
			mImagePreviewFetcher.setLoadingImage(ImageFetcher
					.decodeSampledBitmapFromResource(res,
							R.drawable.default_img_big, width, height));
		} else {
			mImagePreviewFetcher.setExitTasksEarly(false);
		}

		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(
				context, cacheName);
		imageCacheParams.setMemCacheSizePercent(context, 0.1f);

		mImagePreviewFetcher.addImageCache(fm, imageCacheParams);
		mImagePreviewCache = mImagePreviewFetcher.getImageCache();

	}

	public synchronized void initThumbImageFetcherAndCache2(Context activity,FragmentManager fm) {
		final String cacheName = THUMB_CACHE_DIR_2;
		int width;
		int height;
		if (mImageThumbFetcher2 == null) {
			Resources res = activity.getResources();
			width = Math.round(res
					.getDimension(R.dimen.item_thumb_2_width));
			height = Math
					.round(res.getDimension(R.dimen.item_thumb_2_height));
			mImageThumbFetcher2 = new ImageFetcher(activity, width,
					height, THUMB_HTTP_CACHE_DIR_2);
			mImageThumbFetcher2.setImageFadeIn(true);
			mImageThumbFetcher2.setLoadingImage(ImageFetcher
					.decodeSampledBitmapFromResource(res,
							R.drawable.default_img_16_9, width, height));
		} else {
			mImageThumbFetcher2.setExitTasksEarly(false);
		}

		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(activity, cacheName);
		imageCacheParams.setMemCacheSizePercent(activity, 0.1f);

		mImageThumbFetcher2.addImageCache(fm, imageCacheParams);
		mImageThumbCache2 = mImageThumbFetcher2.getImageCache();
	}

	public synchronized void initThumbImageFetcherAndCacheForLiveIcon(
			Context activity,FragmentManager fm) {
		final String cacheName = THUMB_CACHE_DIR_LIVE_ICON;
		int width;
		int height;
		if (mImageThumbFetcherForLiveIcon == null) {
			Resources res = activity.getResources();
			width = Math.round(res.getDimension(R.dimen.setting_item_height));
			height = Math.round(res.getDimension(R.dimen.setting_item_height));;
			// The width passed is the WRAP_CONTENT constant rather than a measured size; only the
			// height comes from the setting item dimension.
			mImageThumbFetcherForLiveIcon = new ImageFetcher(activity,
					LayoutParams.WRAP_CONTENT, height,
					THUMB_HTTP_CACHE_DIR_LIVE_ICON);
			mImageThumbFetcherForLiveIcon.setImageFadeIn(true);
			mImageThumbFetcherForLiveIcon.setLoadingImage(ImageFetcher
					.decodeSampledBitmapFromResource(res,
							R.color.viewstream_tab_normal,
							LayoutParams.WRAP_CONTENT, height));
		} else {
			mImageThumbFetcherForLiveIcon.setExitTasksEarly(false);
		}

		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(activity, cacheName);
		imageCacheParams.setMemCacheSizePercent(activity, 0.2f);

		mImageThumbFetcherForLiveIcon.addImageCache(fm, imageCacheParams);
		mImageThumbCacheForLiveIcon = mImageThumbFetcherForLiveIcon.getImageCache();
	}

	/**
	 * doInBackground resolves clearCache() to the outer class's no-argument overload, not the
	 * public listener one. onPostExecute then notifies the listener if one was set.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Void> {
		private OnClearCacheListener mOnClearListener;

		public void setOnClearCacheListener(OnClearCacheListener listener) {
			mOnClearListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mOnClearListener != null) {
				mOnClearListener.onCompelete();
			}
		}

	}

	/**
	 * Clears each cache that has been initialized and skips null ones; the result is always true.
	 */
	private boolean clearCache() {
		if (mImageThumbCache != null) {
			mImageThumbCache.clearCache();
		}
		if (mImagePreviewCache != null) {
			mImagePreviewCache.clearCache();
		}
		if (mImageThumbCache2 != null) {
			mImageThumbCache2.clearCache();
		}
		if (mImageThumbCacheForLiveIcon != null) {
			mImageThumbCacheForLiveIcon.clearCache();
		}
			return true;
	}

	/**
	 * Sums only initialized caches, so the total is 0 before any init method runs; two caches
	 * reporting 100 and 50, with the other two null, give 150.
	 */
	private long getCacheUsage() {
		long lSize = 0;
		if (mImageThumbCache != null) {
			lSize += mImageThumbCache.getCacheUsage();
		}
		if (mImagePreviewCache != null) {
			lSize += mImagePreviewCache.getCacheUsage();
		}
		if (mImageThumbCache2 != null) {
			lSize += mImageThumbCache2.getCacheUsage();
		}
		if (mImageThumbCacheForLiveIcon != null){
			lSize += mImageThumbCacheForLiveIcon.getCacheUsage();
		}
		return lSize;
	}

	/**
	 * Like clearCache, returns at once; the total from getCacheUsage reaches the listener in
	 * onPostExecute, only if the listener is non-null.
	 */
	public void getCacheSize(OnGetCacheUsageListener listener) {
		GetCacheUsageTask task = new GetCacheUsageTask();
		task.setOnGetCacheListener(listener);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private class GetCacheUsageTask extends AsyncTask<Void, Void, Long> {
		private OnGetCacheUsageListener mListener;

		public void setOnGetCacheListener(OnGetCacheUsageListener listener) {
			mListener = listener;
		};

		@Override
		protected Long doInBackground(Void... params) {
			return getCacheUsage();
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (null != mListener) {
				mListener.onCompelete(result);
			}
		}
	}
	
	/**
	 * Receives the summed usage of every initialized cache.
	 */
	public interface OnGetCacheUsageListener {
		void onCompelete(long cacheUsage);
	}

	public interface OnClearCacheListener {
		void onCompelete();
	}
}
