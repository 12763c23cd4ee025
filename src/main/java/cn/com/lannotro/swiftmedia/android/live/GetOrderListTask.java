/*
 * Fetches the order list of a given type from the account service, publishes each order with item
 * type 2 and item id 1 as progress, and returns the rest. If nothing matches, or the list is
 * empty, one null progress value is published instead. If there is no client manager, null is
 * returned and nothing is published.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;

import cn.com.lannotro.swiftmedia.android.live.model.SubscriptionResult;
import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GetOrderListTask extends AsyncTask<Integer, SubscriptionResult, List<SubscriptionResult>> {

	private Activity mActivity;

	public GetOrderListTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected List<SubscriptionResult> doInBackground(Integer... params) {
		List<SubscriptionResult> orderList = null;
		ClientManager clientManager = ClientManager.getInstance();
		if (clientManager != null) {
			// The type defaults to 1 when the caller passes no argument.
			int type = 1;
			if (params != null && params.length > 0) {
				type = params[0];
			}
			AccountService accountService = clientManager.getAccountService();
			try {
				// Matches are gathered here and removed after the loop, because removing them
				// inside the for-each would break the list's iterator.
				List<SubscriptionResult> removedList = new ArrayList<SubscriptionResult>();
				orderList = accountService.getOrderList(type);
				if (orderList != null && orderList.size() > 0) {
					for (SubscriptionResult order : orderList) {
						if (order.getItemType() == 2 && order.getItemId() == 1) {
							publishProgress(order);
							removedList.add(order);
						}
					}
					if (removedList.size() > 0) {
						for (SubscriptionResult order : removedList) {
							orderList.remove(order);
						}
					} else {
						publishProgress(null);
					}
				} else {
					publishProgress(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toastErrorMessage(mActivity, e);
			}
		}
		return orderList;

	}
}
