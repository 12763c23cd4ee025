package cn.com.lannotro.swiftmedia.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.com.lannotro.commons.stream.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker for image URLs: downloads the image into a temporary file of its HTTP cache
 * folder, then decodes it scaled down towards the fetcher's size.
 */
public class ImageFetcher extends ImageWorker {
	private static final String TAG = "ImageFetcher";
	private static final int TIMEOUT = 30 * 1000;

	private int mImageWidth;
	private int mImageHeight;
	private final File mHttpCacheDir;

	public ImageFetcher(Context context, int imageWidth, int imageHeight, String httpCacheDir) {
		super(context);
		setImageSize(imageWidth, imageHeight);
		mHttpCacheDir = new File(Utils.getCachePath(context), httpCacheDir);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public int getImageWidth() {
		return mImageWidth;
	}

	public int getImageHeight() {
		return mImageHeight;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		File file = null;
		try {
			mHttpCacheDir.mkdirs();
			file = File.createTempFile("img", null, mHttpCacheDir);
			if (downloadUrlToFile(String.valueOf(data), file)) {
				return decodeSampledBitmapFromFile(file.getPath(), mImageWidth, mImageHeight);
			}
		} catch (IOException e) {
			Log.e(TAG, "processBitmap - " + e);
		} finally {
			if (file != null) {
				file.delete();
			}
		}
		return null;
	}

	private static boolean downloadUrlToFile(String urlString, File file) {
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
			urlConnection.setConnectTimeout(TIMEOUT);
			urlConnection.setReadTimeout(TIMEOUT);
			StreamUtil.saveStream(urlConnection.getInputStream(), file);
			return true;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Error in downloadBitmap - " + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return false;
	}

	/**
	 * Null, as BitmapFactory gives on a device, when the resource is no image (e.g. a colour).
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "decodeSampledBitmapFromResource - " + e);
			return null;
		}
	}

	private static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * The largest power of two that keeps the image at least as large as the requested size; a
	 * size of 0 or less (e.g. WRAP_CONTENT) sets no bound on that side.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 || reqHeight > 0) {
			while ((reqWidth <= 0 || options.outWidth / (inSampleSize * 2) >= reqWidth)
					&& (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
