/*
 * Runs one background thread that appends the output of a spawned logcat process to a dated file
 * until that process ends. onStartCommand starts the thread, and onDestroy and writeLog share
 * mLogcat and mDestroyed under the service's lock, so a destroy that comes before or after the
 * process is spawned still ends it.
 */
package cn.com.lannotro.swiftmedia.android.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.com.lannotro.swiftmedia.android.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * With Constants.WRITE_LOG_TO_LOCAL at 1 (log to local), copies the app's log (logcat) into a
 * file of the day, "yyyyMMdd.log" in the "log" folder of the app's files, for as long as the
 * service lives. Starting it again while it copies does nothing.
 */
public class LogService extends Service {
	private static final String TAG = "LogService";
	private static final String LOG_DIR = "log";

	private Thread mLogThread;
	private Process mLogcat;
	private boolean mDestroyed;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// mLogThread is never cleared, so later start commands on the same instance spawn no
		// second reader.
		if (Constants.WRITE_LOG_TO_LOCAL == 1 && mLogThread == null) {
			mLogThread = new Thread(new Runnable() {
				@Override
				public void run() {
					writeLog();
				}
			}, TAG);
			mLogThread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			mDestroyed = true;
			if (mLogcat != null) {
				// Destroying the process closes its output, so readLine returns null and the copy
				// loop ends.
				mLogcat.destroy();
			}
		}
		super.onDestroy();
	}

	private void writeLog() {
		// getExternalFilesDir gives null when external storage is unavailable; internal files are
		// used then.
		File dir = getExternalFilesDir(LOG_DIR);
		if (dir == null) {
			dir = new File(getFilesDir(), LOG_DIR);
		}
		dir.mkdirs();
		long now = System.currentTimeMillis();
		File file = new File(dir, Utils.getSimpleDate(now) + ".log");
		Writer writer = null;
		BufferedReader reader = null;
		try {
			// Append mode: each start on the same day adds a marked section to one file.
			writer = new FileWriter(file, true);
			writer.write("==== log start " + Utils.getFormatTime(now) + " ====\n");
			writer.flush();
			Process logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
			synchronized (this) {
				mLogcat = logcat;
				// If onDestroy ran before mLogcat was set, it found null; this check ends the
				// process it could not reach.
				if (mDestroyed) {
					logcat.destroy();
				}
			}
			reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				writer.write(line);
				writer.write('\n');
				// Flushing each line keeps the file current if the process is killed.
				writer.flush();
			}
		} catch (IOException e) {
			Log.w(TAG, "log to " + file + " stopped: " + e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
