/*
 * Background task that checks the stored account token and, if the token is valid, fetches the
 * detail of the channel whose id is passed as the first parameter. The outcome of the check is
 * left in tokenValid for callers: null when the service gave an empty answer, true when the detail
 * was fetched, and false when a re-login was started on the UI thread. The detail stays null
 * unless the token was valid, and any exception is shown in a toast.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelDetail;
import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.DeviceClient;

import com.nexstreaming.nexplayerengine.NexPlayer;

import org.json.JSONObject;

public class GetChannelDetailTask extends AsyncTask<Integer, Void, LiveChannelDetail> {

    private static String TAG = GetChannelDetailTask.class.getSimpleName();
    private LiveChannelDetail liveChannelDetail = null;
    /**
     * Three-valued result of the token check, read with getTokenValid after the task runs; null
     * also means the check has not run.
     */
    private Boolean tokenValid = null;
    protected Activity mActivity = null;

    public GetChannelDetailTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected LiveChannelDetail doInBackground(Integer... params) {
        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager != null) {
            try {
                    if (!isCancelled()) {
                        Boolean mCheckResult = checkTokenValid(clientManager);
                        if (mCheckResult == null) {
                            setTokenValid(null);
                        } else if (mCheckResult) {
                            setTokenValid(true);
                            liveChannelDetail = getLiveChannelDetail(clientManager, params[0]);
                        } else {
                            setTokenValid(false);
                            // Re-login touches the UI, so it is posted to the activity's UI thread
                            // from this background thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.reLogin(mActivity);
                                }
                            });
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.toastErrorMessage(mActivity, e);
            }
        }

        return liveChannelDetail;
    }

    /**
     * Registers this device under the player's unique id. With no stored token it uses the
     * anonymous registration call; otherwise it also sends the user agent and MAC address. Only
     * the id and the service result are logged.
     */
    private void registerDevice(ClientManager clientManager) {
        Utils.printTimeStampLog(TAG, "start register device");
        final long timeStamp = System.currentTimeMillis();
        final NexPlayer nexPlayer = new NexPlayer();
        DeviceClient deviceClient = clientManager.getDeviceClient();
        if (deviceClient != null) {
            String deviceId = nexPlayer.getUniqueID(mActivity);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            String token = prefs.getString("account_token", "");
            String deviceInfo = Utils.getUserAgent();
            String macAddress = Utils.getLocalMacAddress(mActivity);
            String result = null;
            if (TextUtils.isEmpty(token)) {
                result = deviceClient.registerDeviceForAnonymityUser(deviceId, "WEB_ANDROID");
            } else {
                result = deviceClient.registerDevice(deviceId, "WEB_ANDROID", deviceInfo, macAddress);
            }
            Utils.showLog(TAG, "Register Device", "Device ID", deviceId);
            Utils.showLog(TAG, "Register Device", "Result", result);
        }
        Utils.printTimeLength(TAG, "end register device", timeStamp);
    }

    /**
     * Maps the service reply to three values. An empty reply gives null; a JSON field valid of 1
     * gives true; 0 gives false and toasts the reply's message field; any other number gives
     * false. An empty stored token is still sent, as an empty string.
     */
    private Boolean checkTokenValid(ClientManager clientManager) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        AccountService accountService = clientManager.getAccountService();
        Boolean result = true;
        try {
            String mResult = accountService.checkTokenValidity(prefs.getString("account_token", ""));
            if (TextUtils.isEmpty(mResult)) {
                result = null;
            } else {
                JSONObject jsonObject = new JSONObject(mResult);
                int valid = jsonObject.getInt("valid");
                switch (valid) {
                    case 0:
                        result = false;
                        Utils.toastMessage(mActivity, mResult, "message");
                        break;
                    case 1:
                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    /**
     * Logs the elapsed time of the service call around the fetch.
     */
    public LiveChannelDetail getLiveChannelDetail(ClientManager clientManager, int id) {
        Utils.printTimeStampLog(TAG, "start get channel detail");
        long currentTime = System.currentTimeMillis();
        AccountService accountService = clientManager.getAccountService();
        LiveChannelDetail channelDetail = accountService.getChannelDetail(id);
        Utils.printTimeLength(TAG, "end get channel detail", currentTime);

        return channelDetail;
    }

    public Boolean getTokenValid() {
        return tokenValid;
    }

    public void setTokenValid(Boolean tokenValid) {
        this.tokenValid = tokenValid;
    }
}
