/*
 * Loads the home screen rows on the loader's background thread. It first tries to add one video
 * cluster, then adds one product cluster per channel in channel-list order. It returns null before
 * any request if the client manager, either client or the context is missing. A failure fetching
 * videos is logged and skipped, so the channel rows still load. If the channel list is null or
 * empty, the whole result becomes null, dropping any video cluster already built.
 */
package cn.com.lannotro.swiftmedia.android.home;

import android.content.Context;
import android.util.Log;

import cn.com.lannotro.swiftmedia.android.main.AsyncDataLoader;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.DailyMotionClient;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;
import cn.com.lannotro.swiftmedia.sdk.model.DailyMotionItem;
import cn.com.lannotro.swiftmedia.sdk.model.DailyMotionPage;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

public class HomeContentsLoader extends AsyncDataLoader<Object> {

	private static final String TAG = "HomeContentsLoader";
	private List<Product> contentList;
	private Context mContext;

	public HomeContentsLoader(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public List<Object> loadInBackground() {

		ClientManager cm = ClientManager.getInstance();
		if (cm == null) {
			return null;
		}

		ProductClient sclient = cm.getContentClient();
		DailyMotionClient dailyMotionClient = cm.getDailyMotionClient();
		if (sclient == null || dailyMotionClient == null) {
			return null;
		}

		if (mContext == null) {
			return null;
		}

		List<Object> clusterList = new ArrayList<Object>();

		try {
			// Any exception here is caught below, so the video row is just left out.
			DailyMotionPage dmPage = dailyMotionClient.getDMAllList(1, 5);
			if (dmPage != null && dmPage.getList() != null) {
				// The video cluster takes its channel item and title from Utils.getDMChannelItem.
				ChannelItem dmChannelItem = Utils.getDMChannelItem();

				HomeCluster<DailyMotionItem> dmClusterData = new HomeCluster<DailyMotionItem>();
				dmClusterData.setChannelItem(dmChannelItem);
				dmClusterData.setClusterName(dmChannelItem.getName());
				dmClusterData.setClusterDataList(dmPage.getList());
				clusterList.add(dmClusterData);
			}
		} catch (Exception e) {
			Log.e(TAG, "error : " + e);
		}

		try {
			List<ChannelItem> channelItemList = sclient.getChannelList();
			if (channelItemList != null && channelItemList.size() > 0) {

				for (ChannelItem channelItem : channelItemList) {

					HomeCluster<Product> clusterData = new HomeCluster<Product>();
					clusterData.setChannelItem(channelItem);
					clusterData.setClusterName(channelItem.getName());

					// One request per channel, made one after another. An exception on any channel
					// stops the loop, but the clusters built before it are still returned.
					List<Product> productList = sclient.listProducts(
							channelItem.getChannelId(), -1L, null, null, 0, 9);
					clusterData.setClusterDataList(productList);
					clusterList.add(clusterData);
				}
			} else {
				// Discards the video cluster too, so the loader reports no data at all.
				clusterList = null;
			}
		} catch (ScmsClientException e) {
			Log.e(TAG,
					"access error : " + e + " error code:" + e.getStatusCode());

		} catch (final Exception e) {
			Log.e(TAG, "error : " + e);
		}

		return clusterList;
	}

	/**
	 * Fills contentList with ten Product instances that carry only a category and a name: four
	 * with category 1 and six with category 2.
	 */
	private void testData() {

		contentList = new ArrayList<Product>();

		Product content = new Product();
		content.setCategory(1);
		content.setName("AAAAA");
		contentList.add(content);

		Product content1 = new Product();
		content1.setCategory(1);
		content1.setName("BBBB");
		contentList.add(content1);

		Product content2 = new Product();
		content2.setCategory(1);
		content2.setName("CCCC");
		contentList.add(content2);

		Product content3 = new Product();
		content3.setCategory(1);
		content3.setName("DDDD");
		contentList.add(content3);

		Product content4 = new Product();
		content4.setCategory(2);
		content4.setName("EEEE");
		contentList.add(content4);

		Product content5 = new Product();
		content5.setCategory(2);
		content5.setName("FFFF");
		contentList.add(content5);

		Product content6 = new Product();
		content6.setCategory(2);
		content6.setName("GGGG");
		contentList.add(content6);

		Product content7 = new Product();
		content7.setCategory(2);
		content7.setName("HHHHH");
		contentList.add(content7);

		Product content8 = new Product();
		content8.setCategory(2);
		content8.setName("IIII");
		contentList.add(content8);

		Product content9 = new Product();
		content9.setCategory(2);
		content9.setName("JJJJ");
		contentList.add(content9);
	}
}
