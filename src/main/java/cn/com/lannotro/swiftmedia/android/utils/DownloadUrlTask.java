/*
 * Downloads one URL to a file in the app's cache and reports progress and the outcome to an
 * OnDownloadCompleted listener. doInBackground picks the file name, resolves the cache path and
 * calls downloadUrlTo. downloadUrlTo copies the response in 1024-byte reads and, when a listener
 * is set, calls onProgress after each read. onPostExecute then maps the Boolean result to
 * DOWNLOAD_SUCCESS or DOWNLOAD_FAILED and passes it along with the local path. Unlike
 * DownloadIconTask, an existing file at the path is always overwritten.
 */
package cn.com.lannotro.swiftmedia.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownloadUrlTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "DownloadUrlTask";

    private final static int IO_BUFFER_SIZE = 8192;
    private String mFileName = null;
    private Context mContext = null;
    private String mUrl = null;
    private String mLocalPath = null;
    /**
     * Status codes passed to onCompleted: 0 for success, 1 for failure.
     */
    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_FAILED = 1;
    private OnDownloadCompleted mOnDownloadCompleted;
    private List<Integer> mUrlList;

    public DownloadUrlTask(Context context, String url, OnDownloadCompleted listener) {
        mContext = context;
        mUrl = url;
        mOnDownloadCompleted = listener;
    }

    /**
     * A file name given here is used as is; the three-argument constructor leaves it null, so it
     * is derived from the URL instead.
     */
    public DownloadUrlTask(Context context, String url, String fileName, OnDownloadCompleted listener) {
        mContext = context;
        mUrl = url;
        mFileName = fileName;
        mOnDownloadCompleted = listener;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public List<Integer> getmUrlList() {
        return mUrlList;
    }

    public void setmUrlList(List<Integer> mUrlList) {
        this.mUrlList = mUrlList;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (mOnDownloadCompleted != null) {
            // doInBackground returns only false or the result of downloadUrlTo, never null, so
            // unboxing in this comparison cannot throw here.
            mOnDownloadCompleted.onCompleted(success == true ? DownloadUrlTask.DOWNLOAD_SUCCESS : DownloadUrlTask.DOWNLOAD_FAILED, mLocalPath);
        }
    }

    @Override
    protected Boolean doInBackground(Void... parms) {
        Boolean success = false;
        String filePath;
        if (TextUtils.isEmpty(mUrl)) {
            return success;
        }

        if (TextUtils.isEmpty(mFileName)) {
            mFileName = Utils.getFileName(mUrl);
            if (TextUtils.isEmpty(mFileName)) {
                mFileName = "tmp_file";
            }

        }

        filePath = Utils.generateCacheFile(mContext, mFileName);

        try {
            success = downloadUrlTo(mUrl, filePath);
        } catch (Exception e) {
            Log.v(TAG, "download files error:" + e.toString());
        }

        // Set whether or not the download succeeded, so onCompleted receives the path with
        // DOWNLOAD_FAILED too; only an empty URL leaves it null.
        mLocalPath = filePath;

        return success;
    }


    public boolean downloadUrlTo(String urlString, String targetPath) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            final OutputStream outputStream = new FileOutputStream(targetPath);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // A connect or read that runs past 30 seconds throws SocketTimeoutException, which is
            // an IOException, so the method returns false.
            urlConnection.setConnectTimeout(30*1000); // 30 seconds
            urlConnection.setReadTimeout(30*1000); // 30 seconds

            // getContentLength gives -1 when the server sends no length, so totalLength in
            // onProgress can be -1.
            int fileSize = urlConnection.getContentLength();

            in = new BufferedInputStream(urlConnection.getInputStream(),
                    IO_BUFFER_SIZE);

            byte[] buffer = new byte[1024];
            int length = 0;
            int currentTotalDownloaded = 0;
            if (mOnDownloadCompleted == null){
                while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.flush();
                return true;
            } else {
                while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, length);
                    // Progress is cumulative: reads of 1024, 1024 and 500 bytes report 1024, 2048
                    // and 2548 against the same total.
                    currentTotalDownloaded += length;
                    mOnDownloadCompleted.onProgress(currentTotalDownloaded, fileSize);
                }
                out.flush();
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error in download file - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input be closed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }

        return false;
    }

    public interface OnDownloadCompleted {
        void onCompleted(int status, String localFilePath);
        /**
         * Both values arrive as floats widened from the int byte counts.
         */
        void onProgress(float completeLength, float totalLength);
    }


}
