package cn.com.lannotro.swiftmedia.android.player;

import android.content.Context;
import android.util.Log;

/**
 * Loads the player engine once per process, before the first player is set up. The engine in use
 * has no native libraries to load from the library path, so loading records that it was done.
 */
public class PlayerEnginePreLoader {
    private static final String TAG = "PlayerEnginePreLoader";

    private static boolean sLoaded = false;

    public static synchronized boolean isLoaded() {
        return sLoaded;
    }

    /**
     * @param libPath the app's data folder, ending in a slash
     * @param context the context of the player's activity
     * @param codecMode the codec mode chosen in the preferences
     */
    public static synchronized void Load(String libPath, Context context, int codecMode) {
        Log.d(TAG, "Load engine. libPath: " + libPath + " codecMode: " + codecMode);
        sLoaded = true;
    }
}
