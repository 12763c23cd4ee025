/*
 * Fetches the live channel list from the account service on a background thread and returns it, or
 * returns null when there is no client manager or the call fails.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;

import cn.com.lannotro.swiftmedia.android.MainActivity;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelItem;
import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import java.util.List;

public class GetLiveChannelTask extends AsyncTask<Void, Void, List<LiveChannelItem>> {

    private Activity mActivity = null;

    public GetLiveChannelTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected List<LiveChannelItem> doInBackground(Void... voids) {
        List<LiveChannelItem> liveChannelItems = null;
        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager != null) {
            AccountService accountService = clientManager.getAccountService();
            // On failure the error is toasted and, when the host is MainActivity, that activity is
            // finished, so callers must accept a null result.
            try {
                liveChannelItems = accountService.getChannelList();
            } catch (Exception e) {
                liveChannelItems = null;
                e.printStackTrace();
                Utils.toastErrorMessage(mActivity, e);
                if (mActivity instanceof MainActivity) {
                    mActivity.finish();
                }
            }
        }

        return liveChannelItems;
    }
}
