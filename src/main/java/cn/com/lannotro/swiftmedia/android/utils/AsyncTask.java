package cn.com.lannotro.swiftmedia.android.utils;

/**
 * The base of the app's background tasks: android.os.AsyncTask as it is, so its Status,
 * THREAD_POOL_EXECUTOR and methods serve the subclasses under this one name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
