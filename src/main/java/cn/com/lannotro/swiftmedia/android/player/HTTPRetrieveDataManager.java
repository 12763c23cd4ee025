/*
 * Loads a native library when the class initializes and exposes one native setup call, given a
 * server address and output path.
 */
package cn.com.lannotro.swiftmedia.android.player;

public class HTTPRetrieveDataManager {
    private static final String TAG = "HTTPRetrieveDataManager";

    static 
    {
        System.loadLibrary("HttpRetrieveStoreDataCallbackSample_jni");
    }

    public static native int initManager(String srvAddr, String outputPath);
}
