package cn.com.lannotro.swiftmedia.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.Constants;
import cn.com.lannotro.swiftmedia.android.LoginActivity;
import cn.com.lannotro.swiftmedia.android.main.AbstractFragmentFactory;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import ph.com.smart.viewstream.R;

/**
 * Static helpers shared by the screens and tasks: network state, device data, dates, cache files,
 * fragments, messages and logging.
 */
public class Utils {
	private static final String TAG = "Utils";

	/**
	 * The rule R.string.password_pattern states: 6 to 16 letters and digits, at least one of each.
	 */
	private static final String PASSWORD_PATTERN = "^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,16}$";

	private static final String[] ANDROID_VERSION_NAMES = { "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1",
			"2.2", "2.3", "2.3.3", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W", "5.0",
			"5.1", "6.0", "7.0", "7.1", "8.0", "8.1", "9", "10", "11", "12", "12L", "13", "14", "15" };

	// ---- logging ----

	public static void showLog(String tag, String title, String key, String value) {
		Log.i(tag, title + " - " + key + ": " + value);
	}

	public static void printTimeStampLog(String tag, String msg) {
		Log.i(tag, msg + " at " + System.currentTimeMillis());
	}

	/**
	 * Logs the time passed since startTime (ms).
	 */
	public static void printTimeLength(String tag, String msg, long startTime) {
		Log.i(tag, msg + " in " + (System.currentTimeMillis() - startTime) + " ms");
	}

	// ---- messages ----

	/**
	 * Readable text from an error message: the "message" field when the text is a JSON error body,
	 * else the text itself.
	 */
	public static String retrieveMessage(String message) {
		if (message != null && message.trim().startsWith("{")) {
			try {
				String text = new JSONObject(message).optString("message");
				if (!TextUtils.isEmpty(text)) {
					return text;
				}
			} catch (Exception e) {
				// not JSON: the text itself is shown
			}
		}
		return message;
	}

	/**
	 * May be called off the UI thread: the toast is posted to it.
	 */
	public static void toastErrorMessage(Activity activity, Exception e) {
		postToast(activity, retrieveMessage(e.getMessage()));
	}

	/**
	 * Toasts the value of key in a JSON reply; may be called off the UI thread.
	 */
	public static void toastMessage(Activity activity, String json, String key) {
		String text = null;
		try {
			text = new JSONObject(json).optString(key);
		} catch (Exception e) {
			Log.w(TAG, "toastMessage: " + e);
		}
		postToast(activity, text);
	}

	private static void postToast(final Activity activity, final String text) {
		if (activity == null || TextUtils.isEmpty(text)) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Drops the stored token and the clients built with it, then opens the login screen. The
	 * caller finishes its own screen.
	 */
	public static void reLogin(Activity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("account_token").commit();
		ClientManager cm = ClientManager.getInstance();
		if (cm != null) {
			cm.refreshClient();
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("start_splash", 1);
		activity.startActivity(intent);
	}

	/**
	 * Returns a progress dialog that is already showing.
	 */
	public static ProgressDialog showProgress(Context context, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.loading));
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	// ---- device and network ----

	public static String getUserAgent() {
		return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + " Build/"
				+ Build.ID;
	}

	/**
	 * The ANDROID_ID, or a random id when the system gives none (the caller stores it once).
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
		}
		return id;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * The release name of an API level, e.g. "4.4" for 19.
	 */
	public static String getAndroidVersionName(int sdkInt) {
		if (sdkInt >= 1 && sdkInt <= ANDROID_VERSION_NAMES.length) {
			return ANDROID_VERSION_NAMES[sdkInt - 1];
		}
		return Build.VERSION.RELEASE;
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean checkNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Constants.NET_LINK_TYPE_ERROR (-1) without a connection, NET_LINK_TYPE_MOBILE (0) on mobile
	 * data, NET_LINK_TYPE_WIFI (1) on any other connection.
	 */
	public static int detectNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return Constants.NET_LINK_TYPE_ERROR;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? Constants.NET_LINK_TYPE_MOBILE
				: Constants.NET_LINK_TYPE_WIFI;
	}

	/**
	 * The active network's type and subtype, e.g. "MOBILE LTE" or "WIFI"; "NONE" without one.
	 */
	public static String getNetworkInfo(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "NONE";
		}
		String subtype = info.getSubtypeName();
		return TextUtils.isEmpty(subtype) ? info.getTypeName() : info.getTypeName() + " " + subtype;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasIcecreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	// ---- dates and sizes ----

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
	}

	/**
	 * "MM-dd" of the day dayOffset days after ms; ms 0 means now.
	 */
	public static String getMonthDateString(long ms, int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		if (ms != 0) {
			calendar.setTimeInMillis(ms);
		}
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return format("MM-dd", calendar.getTimeInMillis());
	}

	/**
	 * "HH:mm", the form of the EPG start times it is compared with.
	 */
	public static String getHourMinute(long ms) {
		return format("HH:mm", ms);
	}

	/**
	 * "yyyyMMdd": sorts like the dates and names the EPG file of a day.
	 */
	public static String getSimpleDate(long ms) {
		return format("yyyyMMdd", ms);
	}

	public static String getFormatTime(long ms) {
		return format("yyyy-MM-dd HH:mm:ss", ms);
	}

	public static String getFormatDate(long ms) {
		return format("yyyy-MM-dd", ms);
	}

	public static String getFormatTimeToMinute(long ms) {
		return format("yyyy-MM-dd HH:mm", ms);
	}

	/**
	 * "h:mm:ss", or "mm:ss" under an hour.
	 */
	public static String stringForTimeSecond(long seconds) {
		long hours = seconds / 3600;
		long minutes = (seconds / 60) % 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/**
	 * Bytes as text, e.g. "512 B", "1.5 MB".
	 */
	public static String getDisplaySize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double size = bytes / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	// ---- files ----

	/**
	 * The app's cache folder: on external storage when mounted, else internal.
	 */
	public static String getCachePath(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getPath();
	}

	/**
	 * The path of a file of that name in the cache folder.
	 */
	public static String generateCacheFile(Context context, String fileName) {
		File dir = new File(getCachePath(context));
		dir.mkdirs();
		return new File(dir, fileName).getPath();
	}

	private static String stripQuery(String url) {
		int end = url.length();
		int query = url.indexOf('?');
		int fragment = url.indexOf('#');
		if (query >= 0) {
			end = query;
		}
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		return url.substring(0, end);
	}

	/**
	 * The last path segment of a URL; empty when it ends with "/", null for null.
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		String path = stripQuery(url);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The file name with the folders before it (host included), as one name: URLs that differ only
	 * in a folder, like the EPG files of two channels, give different names. Null without a name.
	 */
	public static String getParentFileName(String url) {
		String name = getFileName(url);
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		String path = stripQuery(url);
		int start = path.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = path.lastIndexOf('/');
		if (end <= start) {
			return name;
		}
		return path.substring(start, end).replaceAll("[^A-Za-z0-9.-]", "_") + "_" + name;
	}

	// ---- fragments and others ----

	/**
	 * A new instance of the named support Fragment class, or null.
	 */
	public static Fragment instantiateFragment(String className) {
		try {
			return (Fragment) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "instantiateFragment " + className + ": " + e);
			return null;
		}
	}

	/**
	 * The fragment made by the named AbstractFragmentFactory, or null.
	 */
	public static Fragment getFragment(String factoryClassName) {
		try {
			return ((AbstractFragmentFactory) Class.forName(factoryClassName).newInstance()).newFragment();
		} catch (Exception e) {
			Log.e(TAG, "getFragment " + factoryClassName + ": " + e);
			return null;
		}
	}

	/**
	 * The DailyMotion channel, which the lists show beside the server's channels (id -1).
	 */
	public static ChannelItem getDMChannelItem() {
		ChannelItem item = new ChannelItem();
		item.setChannelId(-1);
		item.setName("DailyMotion");
		return item;
	}

	public static boolean validatePassword(String password) {
		return password != null && password.matches(PASSWORD_PATTERN);
	}

	/**
	 * The order in which to try the live CDNs: the first given, then the second as the fallback.
	 */
	public static List<Integer> chooseLiveChannelPlayURL(Context context, int firstCdn, int secondCdn) {
		List<Integer> order = new ArrayList<Integer>();
		order.add(firstCdn);
		order.add(secondCdn);
		return order;
	}
}
