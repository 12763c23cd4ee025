/*
 * Downloads an image into the app's cache in a background task and shows it in an ImageView.
 * doInBackground derives a cache file name from the URL. It downloads only when that file is
 * absent, then decodes the file into mBitmap. onPostExecute puts mBitmap into the view if the view
 * still exists; the view is held weakly so a pending task does not keep it alive.
 */
package cn.com.lannotro.swiftmedia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIconTask extends AsyncTask<String, String, String> {

	private final static int IO_BUFFER_SIZE = 4 * 1024;
    private String TAG = "DownloadIconTask";

	private WeakReference<ImageView> mImageViewWRF = null;
	private String mUrl = null;
	private Context mContext = null;
	private String mFileName = null;
	private Bitmap mBitmap = null;

	public DownloadIconTask(Context context, String url, ImageView iv){
		mImageViewWRF = new WeakReference<ImageView>(iv);
		mUrl = url;
		mContext = context;
	}

	@Override
	protected void onPostExecute(String res) {
		ImageView iv = mImageViewWRF.get();
        if ( iv != null ){
            if ( mBitmap != null )
                iv.setImageBitmap(mBitmap);
        }
	}

	@Override
	protected String doInBackground(String... params) {
        String localPath = null;
		// With no URL nothing is read or decoded, so mBitmap stays null and the view is left
		// unchanged.
		if (TextUtils.isEmpty(mUrl)) {
			return localPath;
		}

		if (TextUtils.isEmpty(mFileName)) {
			mFileName = Utils.getFileName(mUrl);
			if (TextUtils.isEmpty(mFileName)) {
				// Every URL that yields no file name maps to this same cache file.
				mFileName = "tmp_file";
			}
		}

		localPath = Utils.generateCacheFile(mContext, mFileName);

		try{
			File file = new File(localPath);
			// An existing cached file is reused as is, so each URL is fetched at most once per
			// cache file.
			if (!file.exists()) {
				if (!downloadUrlTo(mUrl, localPath)) {
					// Removing the partial file keeps a later run from treating it as already
					// cached.
					file.delete();
				}
			}else{
                Log.d(TAG, "image file exists!");
            }
		}catch(Exception e){
			Log.v(TAG,"download files error:"+e.toString());
		}

		// BitmapFactory.decodeFile returns null when the file is missing or not an image, which
		// leaves the view untouched in onPostExecute.
		mBitmap = BitmapFactory.decodeFile(localPath);

		return localPath;
	}

	/**
	 * Returns true only after the whole response is copied and flushed; any IOException, including
	 * failing to open the target file, yields false.
	 */
	public boolean downloadUrlTo(String urlString, String filename) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;

		try {
			final OutputStream outputStream = new FileOutputStream(filename);
			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream(),
					IO_BUFFER_SIZE);

			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();

			return true;
		} catch (IOException e) {
			Log.e(TAG, "Error in download file - " + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
		}

		return false;
	}
}
