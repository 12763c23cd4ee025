/*
 * Works out what to play for a product and packs it into a Bundle. It first checks the stored
 * account token, then takes a product and episode id from the execute values or the args Bundle.
 * It asks the content client for a play map and turns it into the url, drm flag, resume position
 * and HLS profiles. When the map marks the content as not valid, it returns null and instead
 * updates the price view in UI-only mode, or opens the subscription or login screen. The fields
 * subscribePage, policyLifeTime and liveChannelPackage are filled while the map is parsed, then
 * read by the Runnable posted to the UI thread. The token result is kept in tokenValid for callers
 * to read afterwards.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.LoginActivity;
import cn.com.lannotro.swiftmedia.android.SubscriptionActivity;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelPackage;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelPackageItem;
import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.player.NexPlayerSample;
import cn.com.lannotro.swiftmedia.android.player.NxbInfo;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.DeviceClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.model.Episode;
import cn.com.lannotro.swiftmedia.sdk.model.EpisodeVO;

import com.nexstreaming.nexplayerengine.NexPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ph.com.smart.viewstream.R;

public class StartPlayTask extends AsyncTask<Long, Void, Bundle> {

    private static final String TAG = "StartPlayTask";

    private static final String VM_KEY = "CAB/keyfile";

    /**
     * Fallback source for content_id and episode_id, and the only source for content_category and
     * content_name.
     */
    protected Bundle mArgs;

    private Activity mActivity;

    private ProgressDialog mProgressDialog = null;

    private int mIsVMContent = 0;

    /**
     * When true, the task only updates the price view on MediaDetailFragmentActivity. It then
     * never opens the subscription or login screens and never shows the play-url error toast.
     */
    private boolean mOnlySetUI = false;

    /**
     * This field and the next three are written during parsing in doInBackground and later read by
     * the UI Runnable that fills the SubscriptionActivity extras.
     */
    private String subscribePage = null;

    private int policyLifeTime = 0;

    private Object liveChannelPackageMap = null;

    private LiveChannelPackage liveChannelPackage = null;

    /**
     * Has three states: null when the token check response is empty or fails, true when valid, and
     * false when invalid, which also starts Utils.reLogin.
     */
    private Boolean tokenValid = null;

    public StartPlayTask(Activity activity, Bundle args) {
        mActivity = activity;
        mArgs = args;
    }

    public StartPlayTask(Activity activity, Bundle args, boolean isOnlySetUI) {
        mActivity = activity;
        mArgs = args;
        mOnlySetUI = isOnlySetUI;
    }

    /**
     * Execute values work as follows: one value is the product id, and two values are the product
     * id and the episode id. Any negative value falls back to mArgs. With no values, or more than
     * two, the id stays -1 and the task returns null. Every path that does not lead to playback
     * returns null.
     */
    @Override
    protected Bundle doInBackground(Long... params) {

        ClientManager cm = ClientManager.getInstance();
        if (cm == null) {
            return null;
        }

        ProductClient pc = cm.getContentClient();
        if (pc == null) {
            return null;
        }

        try {
            // check token whether is valid
            Boolean mCheckResult = checkTokenValid(cm);
            // An invalid token posts a re-login to the UI thread, but the code does not return
            // here, so the play lookup still runs.
            if (mCheckResult == null) {
                setTokenValid(null);
            } else if (mCheckResult) {
                setTokenValid(true);
            } else {
                setTokenValid(false);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.reLogin(mActivity);
                    }
                });
            }

            long id = -1;
            long episodeId = -1;
            // For example, execute(-1L, 42L) takes the product id from content_id in mArgs and
            // uses episode 42 as given.
            if (params.length == 1) {
                id = params[0];
                if (id < 0) {
                    id = mArgs.getLong("content_id", -1L);
                }
            } else if (params.length == 2) {
                id = params[0];
                if (id < 0) {
                    id = mArgs.getLong("content_id", -1L);
                }

                episodeId = params[1];
                if (episodeId < 0) {
                    episodeId = mArgs.getLong("episode_id", -1L);
                }
            }
            if (id < 0) {
                return null;
            }

            int category = mArgs.getInt("content_category", -1);
            // Category 3 skips the episode lookup, so its episodeId can stay -1 and is passed to
            // getPlayUrl as is. Otherwise the first episode is the default, replaced by the first
            // later one that has started. For episodes [A, B started, C started] this picks B, and
            // when no later episode has started it picks A. The loop starts at index 1, so the
            // first episode's started flag is never checked. An empty or missing list ends the
            // task with null.
            if ((category != 3) && (episodeId < 0)) {
                // default to the first episode, prefer the first later one which is started
                EpisodeVO evo = pc.listEpisodes(id);
                List<Episode> episodes = evo.getEpisodes();
                if (episodes != null && episodes.size() > 0) {
                    Episode episode = episodes.get(0);
                    episodeId = episode.getId();
                    int length = episodes.size();
                    for (int i = 1; i < length; i++) {
                        episode = episodes.get(i);
                        if (episode.isStarted()) {
                            episodeId = episode.getId();
                            break;
                        }
                    }
                } else {
                    return null;
                }
            }

            Log.i(TAG, "----------- play map -------------");
            Log.i(TAG, "product id: " + id);
            Log.i(TAG, "episode id: " + episodeId);

            Map map = pc.getPlayUrl(id, episodeId);

            // In UI-only mode a null map gives no toast here.
            if (map == null && !mOnlySetUI) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, R.string.play_url_error, Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            } else if (map != null) {
                Log.i(TAG, "play map:" + map);
            }

            Bundle argsBundle = new Bundle();

            argsBundle.putLong("episode_id", episodeId);

            // Both values are unboxed from Integer, so a missing key throws and ends in the
            // generic catch below with a null result.
            int valid = (Integer) map.get("valid");
            int drm = (Integer) map.get("drm");

            // These optional values have their own try, so a failure is only logged. The fields
            // keep their earlier values from the point of failure onward. For example, a missing
            // policy_life_time makes the int cast throw, so live_channel_package is never read.
            try {
                subscribePage = (String) map.get("subscribe_page");
                policyLifeTime = (int) map.get("policy_life_time");
                liveChannelPackageMap = map.get("live_channel_package");
            } catch (Exception e) {
                Log.e(TAG, "error message: " + e.getMessage());
            }

            Log.i(TAG, "----------- parse map ------------");

            // The package map is turned into a LiveChannelPackage for the subscription screen.
            // Item prices arrive as Double and are narrowed to float. A missing or empty item list
            // leaves the item array null.
            if (null != liveChannelPackageMap) {
                Map _liveChannelPackage = (Map) liveChannelPackageMap;
                String packageName = (String) _liveChannelPackage.get("name");
                int livePackageId = (int) _liveChannelPackage.get("live_channel_package_id");
                ArrayList<Map> mapItems =
                        (ArrayList<Map>) _liveChannelPackage.get("live_channel_package_items");
                LiveChannelPackageItem[] itemlist = null;
                if (mapItems != null && mapItems.size() > 0) {
                    int length = mapItems.size();
                    itemlist = new LiveChannelPackageItem[length];

                    for (int i = 0; i < length; i++) {
                        Map item = mapItems.get(i);
                        LiveChannelPackageItem lcpi = new LiveChannelPackageItem();
                        lcpi.setLiveChannelPackageItemId(
                                (int) item.get("live_channel_package_item_id"));
                        lcpi.setName((String) item.get("name"));
                        lcpi.setPrice((float) ((double) item.get("price")));
                        lcpi.setSubscribePage((String) item.get("subscribe_page"));
                        lcpi.setTimeUnit((int) item.get("time_unit"));
                        lcpi.setTimeUnitName((String) item.get("time_unit_name"));
                        itemlist[i] = lcpi;
                    }
                }
                liveChannelPackage = new LiveChannelPackage();
                liveChannelPackage.setLiveChannelPackageId(livePackageId);
                liveChannelPackage.setName(packageName);
                liveChannelPackage.setLiveChannelPackageItems(itemlist);
            }

            // valid == 0 means the content cannot be played yet. A missing price becomes 0f. The
            // id is copied into a final local so the Runnable can capture it.
            if (valid == 0) {
                Double price = (Double) map.get("price");
                final float price2 = price!=null ? price.floatValue() : 0f;
                final long content_id = id;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // UI-only mode shows the price with the flag true, meaning purchase is
                        // needed.
                        if (mOnlySetUI) {
                            if (mActivity instanceof MediaDetailFragmentActivity) {
                                ((MediaDetailFragmentActivity) mActivity).setPriceView(price2, true);
                            }
                        } else {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                            Toast msg = null;

                            // Whether an account_token key exists in default preferences decides
                            // between the subscription screen and the login screen.
                            if (sp.contains("account_token")) {
                                Intent intent = new Intent(mActivity, SubscriptionActivity.class);
                                intent.putExtra("item_id", content_id);
                                intent.putExtra("item_type", 1);
                                intent.putExtra("item_title", mArgs.getString("content_name"));
                                intent.putExtra("content_price", price2);
                                intent.putExtra("subscribe_page", subscribePage);
                                intent.putExtra("policy_life_time", policyLifeTime);
                                if (liveChannelPackage == null) {
                                    Log.e(TAG, "---------- live channel package is null -----------");
                                }
                                // The package is passed even when it is null; the log above only
                                // records that case.
                                intent.putExtra("live_channel_package", liveChannelPackage);
                                mActivity.startActivity(intent);
                            } else {
                                msg = Toast.makeText(mActivity, R.string.play_error_not_login, Toast.LENGTH_SHORT);
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                mActivity.startActivity(intent);
                            }

                            // msg is set only in the login branch, so only that path shows a
                            // toast. It is placed at the top, offset by the
                            // detail_toast_margin_top dimension.
                            if (msg != null) {
                                int offset = (int) mActivity.getResources().getDimension(R.dimen.detail_toast_margin_top);
                                msg.setGravity(Gravity.TOP, 0, offset);
                                msg.show();
                            }
                        }
                    }
                });

                return null;
            } else if (mOnlySetUI) {
                if (mActivity instanceof MediaDetailFragmentActivity) {
                    ((MediaDetailFragmentActivity) mActivity).setPriceView(0f, false);
                }
                return null;
            }

            String url = (String) map.get("url");

            Log.i(TAG, "---------------- mIsVMContent -------------------");
            Log.i(TAG, "mIsVMContent: " + drm);

            // The map's drm value is stored under is_vm_content, which the log above labels
            // mIsVMContent.
            argsBundle.putInt("is_vm_content", drm);

            argsBundle.putString("url", url);
            argsBundle.putInt("valid", valid);
            // A missing played_time becomes 0, so playback starts from the beginning.
            Object tmp = map.get("played_time");
            if (tmp != null) {
                argsBundle.putInt("played_time", (Integer) tmp);
            } else {
                argsBundle.putInt("played_time", 0);
            }
            // bit rate profiles of the HLS stream
            Object obtainHLSList = map.get("hls_profile_list");
            // Each profile keeps its name and path. The list is added to the Bundle only when it
            // has at least one entry.
            if( null != obtainHLSList){
                ArrayList<Map> mapItems = (ArrayList<Map>)obtainHLSList;
                ArrayList<HLSDefinitionInfo> hlsDefinitionInfo = new ArrayList<HLSDefinitionInfo>();
                if (mapItems != null && mapItems.size() > 0) {
                    int length = mapItems.size();
                    for (int i = 0; i < length; i++) {
                        Map item = mapItems.get(i);
                        HLSDefinitionInfo hlsItem = new HLSDefinitionInfo();
                        hlsItem.setHLSProfileName((String) item.get("hls_profile_name"));
                        hlsItem.setHLSPath((String) item.get("hls_path"));
                        hlsDefinitionInfo.add(hlsItem);
                    }
                    argsBundle.putParcelableArrayList("hls_profile_list", hlsDefinitionInfo);
                }
            }

            // Holds episode_id, is_vm_content, url, valid, played_time and, when present,
            // hls_profile_list.
            return argsBundle;
        } catch (final HttpClientException e) {
            Log.e(TAG, " error:" + e.toString() + " error code:" + e.getStatusCode());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast msg = Toast.makeText(mActivity, Utils.retrieveMessage(e.getMessage()), Toast.LENGTH_SHORT);
                    msg.setGravity(Gravity.CENTER, 0, 0);
                    msg.show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error : " + e);
        }

        return null;
    }

    /**
     * Only dismisses the progress dialog if one is set. The result Bundle is not used here.
     */
    @Override
    protected void onPostExecute(Bundle result) {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Opens NexPlayerSample with the url, the list of entries, the selected index and the
     * VM-content flag. A null url opens nothing.
     */
    private void play(String url, int isVMContent, ArrayList<NxbInfo> stringList, int selectedItem) {
        if (url != null) {
            mActivity.startActivity(new Intent()
                    .setClass(mActivity, NexPlayerSample.class)
                    .putExtra("theSimpleUrl", url)
                    .putParcelableArrayListExtra("wholelist", stringList)
                    .putExtra("selectedItem", selectedItem)
                    .putExtra("isVMContent", isVMContent));
        }
    }

    /**
     * Downloads a master M3U8 playlist and collects the line after each #EXT-X-STREAM-INF tag,
     * which is the variant stream URI. For example, a tag line followed by "low/index.m3u8" adds
     * "low/index.m3u8", and an empty following line adds nothing. An empty url returns null. An
     * IOException returns whatever was collected before it, possibly an empty list.
     */
    private List<String> parseMasterM3u8(String m3uUrl) {

        if (TextUtils.isEmpty(m3uUrl)) {
            return null;
        }

        List<String> list = new ArrayList<String>();
        HttpURLConnection uRLConnection = null;
        BufferedReader bReader = null;
        try {
            URL url = new URL(m3uUrl);
            String str;
            uRLConnection = (HttpURLConnection) url.openConnection();
            InputStream is = uRLConnection.getInputStream();
            bReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((str = bReader.readLine()) != null) {
                // The second readLine consumes the URI line, so the outer loop resumes at the line
                // after it.
                if (str.contains("#EXT-X-STREAM-INF")) {
                    str = bReader.readLine();
                    if (!TextUtils.isEmpty(str)) {
                        list.add(str);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (uRLConnection != null) {
                uRLConnection.disconnect();
            }
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {

                }
            }

        }

        return list;
    }

    /**
     * Returns the whole first line containing #EXT-X-KEY and stops reading there. It returns null
     * when no such line exists, when the url is empty, or after an IOException.
     */
    private String getKey(String m3uUrl) {

        if (TextUtils.isEmpty(m3uUrl)) {
            return null;
        }

        String key = null;
        String str;
        HttpURLConnection uRLConnection = null;
        BufferedReader bReader = null;
        try {
            URL url = new URL(m3uUrl);
            uRLConnection = (HttpURLConnection) url.openConnection();
            InputStream is = uRLConnection.getInputStream();
            bReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            boolean bEnd = false;
            while (!bEnd && (str = bReader.readLine()) != null) {
                if (str.contains("#EXT-X-KEY")) {
                    key = str;
                    bEnd = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (uRLConnection != null) {
                uRLConnection.disconnect();
            }

            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                }
            }
        }

        return key;
    }

    /**
     * Registers this device under the player library's unique ID with platform "WEB_ANDROID".
     * Without a stored token it uses the anonymous call. With a token it also sends the user agent
     * and MAC address. The elapsed time is logged from the begin timestamp.
     */
    private void registerDevice(ClientManager cm) {
        Utils.printTimeStampLog(TAG, "start register device");
        long begin = System.currentTimeMillis();

        NexPlayer np = new NexPlayer();
        DeviceClient dc = cm.getDeviceClient();
        if (dc != null) {
            String uniqueId = np.getUniqueID(mActivity);

            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            String token = sp.getString("account_token", "");
            String res = "";
            String userAgent = Utils.getUserAgent();
            String mac = Utils.getLocalMacAddress(mActivity);
            if (TextUtils.isEmpty(token)) {
                res = dc.registerDeviceForAnonymityUser(uniqueId, "WEB_ANDROID");
            } else {
                res = dc.registerDevice(uniqueId, "WEB_ANDROID", userAgent, mac);
            }
            Utils.showLog(TAG, "Register Device", "Device ID", uniqueId);
            Utils.showLog(TAG, "Register Device", "Result", res);
        }

        Utils.printTimeLength(TAG, "end register device", begin);
    }

    /**
     * Sends the stored token, or an empty string when none exists, to the account service and
     * reads the "valid" field of the JSON response. 1 gives true. 0 gives false and toasts the
     * response's "message" field. Any other value gives false. An empty response or any exception,
     * including malformed JSON, gives null.
     */
    private Boolean checkTokenValid(ClientManager cm) {

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        AccountService acService = cm.getAccountService();
        String resultInfo = "";
        Boolean mHasValid = null;

        try {

            resultInfo = acService.checkTokenValidity(sp.getString(
                    "account_token", ""));
            if (TextUtils.isEmpty(resultInfo)) {
                return mHasValid;
            }

            JSONObject tokenResItem = new JSONObject(resultInfo);
            final int valid = tokenResItem.getInt("valid");

            switch (valid) {
                case 1:
                    mHasValid = true;
                    break;
                case 0:
                    Utils.toastMessage(mActivity, resultInfo, "message");
                    mHasValid = false;
                    break;
                default:
                    mHasValid = false;
                    break;
            }

            return mHasValid;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stays null until doInBackground has run the token check, so read it only after the task
     * finishes.
     */
    public Boolean getTokenValid() {
        return tokenValid;
    }

    public void setTokenValid(Boolean valid) {
        tokenValid = valid;
    }

}
