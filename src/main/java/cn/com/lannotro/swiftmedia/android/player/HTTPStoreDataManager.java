/*
 * Loads the same native library as the retrieve manager and exposes its native setup, plus a Java
 * helper that empties a cache folder.
 */
package cn.com.lannotro.swiftmedia.android.player;

import android.util.Log;

import java.io.File;

public class HTTPStoreDataManager {
    private static final String TAG = "HTTPStoreDataManager";

    static 
    {
        System.loadLibrary("HttpRetrieveStoreDataCallbackSample_jni");
    }

    public static native int initManager(String srvAddr, String localPath);

    /**
     * Deletes each direct entry of the folder and logs it; a path that is not a directory is only
     * logged. Returns 0 in every case, and File.delete removes a subfolder only if it is empty.
     */
    public static int deleteAllCachData(String folderPath)
    {
        File cachFolder = new File(folderPath);
        File   arrFile[]; 

        if(    cachFolder.isDirectory() == true)
        {
            arrFile = cachFolder.listFiles();

            Log.d("OLP", "Included file number : " + arrFile.length);

            for(int i = 0; i < arrFile.length; i++)
            {
                Log.d("OLP", "File[" + i + "] " + arrFile[i].getName() + " is deleted.");
                arrFile[i].delete();
            }
        }
        else
        {
            Log.e("OLP", "CacheFolder:" + folderPath + " is not exist or not folder.");
        }
        return 0;
    }
}
