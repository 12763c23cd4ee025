/*
 * Shows the trailers of one content item in a grid and starts preview playback when one is tapped.
 * onCreateView copies the fragment arguments into mArgs, then runs GetTrailersTask with
 * "content_id" and passes its trailer list to TrailerAdapter. A tap calls startPlay. startPlay
 * checks the network and the "wifi_only" preference, writes the tapped episode's fields into mArgs
 * and runs StartPlayTask. On a result, it adds the play URL and flags and hands the bundle to the
 * hosting activity's setPreview. The adapter then marks the tapped cell as highlighted.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.Constants;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.model.Episode;
import cn.com.lannotro.swiftmedia.sdk.model.EpisodeVO;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class TrailerFragment extends Fragment {

	/**
	 * Set in onCreateView and used later by startPlay to read preferences, detect the network and
	 * show toasts.
	 */
	private Activity mActivity = null;
	/**
	 * Shared by every play request: each tap overwrites the episode and playback keys in this same
	 * bundle, so keys that a tap does not set keep their values from earlier taps.
	 */
	private Bundle mArgs = null;
	private View mProgressBar;

	private TrailerAdapter mTrailerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null when the fragment has no arguments; in that case no grid is built and no
		// trailer fetch starts.
		View rootView = null;
		mActivity = getActivity();
		Bundle info = getArguments();
		if (info != null) {
			// The Bundle copy constructor is used so that keys added later by startPlay go into
			// this copy and not into getArguments().
			mArgs = new Bundle(info);
			rootView = inflater.inflate(R.layout.detail_trailer, null);
			mProgressBar = rootView.findViewById(R.id.loading_bar);

			GridView gridView = (GridView) rootView.findViewById(R.id.trailer_grid);

			mTrailerAdapter = new TrailerAdapter(mActivity, info);
			gridView.setAdapter(mTrailerAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// startPlay runs before the highlight update, so the tapped cell is
					// highlighted even when playback is refused for lack of network or because of
					// the Wi-Fi setting.
					startPlay(position);
					mTrailerAdapter.onItemClicked(position);

				}
			});
			// The progress bar stays visible until the fetch ends; a null result leaves the grid
			// unchanged, which means empty on first load.
			GetTrailersTask task = new GetTrailersTask(mActivity) {
				@Override
				protected void onPreExecute() {
					showProgress(true);
				};

				@Override
				protected void onPostExecute(EpisodeVO result) {
					showProgress(false);
					if (result != null) {
						mTrailerAdapter.setData(result.getTrailers());
					}

				}
			};
			// Bundle.getLong returns 0 when "content_id" is missing.
			task.execute(info.getLong("content_id"));
		}
		return rootView;
	}

	private void showProgress(boolean show) {
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}

	}

	private void startPlay(int index) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		boolean wifiOnly = prefs.getBoolean("wifi_only", false);
		// -1 never plays; 0 plays unless wifi_only is set, by falling through to the default
		// branch.
		int networkState = Utils.detectNetwork(mActivity);
		// -1: no network, 0: mobile network
		switch (networkState) {
		case Constants.NET_LINK_TYPE_ERROR:
			Toast toast = Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		case Constants.NET_LINK_TYPE_MOBILE:
			if (wifiOnly) {
				toast = Toast.makeText(mActivity, R.string.wifi_only_hint, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
		default:
			Episode detail = (Episode) mTrailerAdapter.getItem(index);
			long episodeId = detail.getId();
			mArgs.putLong("episode_id", episodeId);
			mArgs.putString("episode_name", detail.getEpisodeTitle());
			mArgs.putInt("content_runtime", detail.getRuntime());
			mArgs.putString("content_thumbnail_url", detail.getThumbnailPath());

			// Needs the hosting activity to be a MediaDetailFragmentActivity for the cast below;
			// if the result is null, the bundle has the episode keys but no new URL, and
			// setPreview is not called.
			new StartPlayTask(mActivity, mArgs) {
				@Override
				protected void onPostExecute(Bundle result) {
					super.onPostExecute(result);
					if (result != null) {
						mArgs.putString("theSimpleUrl", result.getString("url"));
						mArgs.putInt("selectedItem", 0);
						mArgs.putInt("isVMContent", result.getInt("is_vm_content"));
						mArgs.putInt("play_url_type", 1);
						((MediaDetailFragmentActivity) mActivity).setPreview(mArgs);
					}
				}
			}.execute(mArgs.getLong("content_id"), episodeId);
			break;
		}
	}

	protected static class TrailerAdapter extends BaseAdapter {
		private ArrayList<Episode> mDataList = new ArrayList<Episode>();
		private Bundle mArgs;
		private Activity mActivity;
		private LayoutInflater mLayoutInflater;
		private ImageFetcher mImageFetcher;

		/**
		 * -1 matches no grid position, so no cell is highlighted until the first tap.
		 */
		private int mFocusedIndex = -1;
		private String mThumbUriTail;

		public TrailerAdapter(Activity context, Bundle args) {
			this.mArgs = args;
			this.mActivity = context;
			mLayoutInflater = LayoutInflater.from(mActivity);
			LocalCacheManager localCacheManager = LocalCacheManager.getInstance();
			if (localCacheManager != null)
				mImageFetcher = localCacheManager.getImageThumbFetcher();
			StringBuilder strBuilder = new StringBuilder();
			Resources resources = mActivity.getResources();
			// Builds a suffix of the form "_width_height" from pixel dimensions truncated to int;
			// 160.0 and 90.0 give "_160_90", which getView appends to each thumbnail path.
			strBuilder.append("_").append((int) resources.getDimension(R.dimen.thumb_width_for_server)).append("_")
					.append((int) resources.getDimension(R.dimen.thumb_height_for_server));
			mThumbUriTail = strBuilder.toString();
		}

		public void onItemClicked(int index) {
			mFocusedIndex = index;
			// A full redraw both clears the old highlight and draws the new one, because getView
			// checks mFocusedIndex for every cell.
			notifyDataSetChanged();
		}

		public void addData(List<Episode> data) {
			if (data != null) {
				// Appends to the current list; a null list is ignored and no redraw is triggered.
				mDataList.addAll(data);
				notifyDataSetChanged();
			}
		}

		public void setData(List<Episode> data) {
			// Replaces the list: a null argument leaves the grid empty but still redraws it.
			mDataList.clear();
			if (data != null) {
				mDataList.addAll(data);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int index) {
			return mDataList.get(index);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable if the list changes.
			return position;
		}

		private static class ViewHolder {
			public ImageView imageView;
			public TextView textView;
			public ImageView imageViewBg;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			final Episode data = (Episode) mDataList.get(index);
			ViewHolder holder;
			// A new cell is inflated only when the grid has no recycled view; its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				FrameLayout frameLayout = (FrameLayout) mLayoutInflater.inflate(R.layout.image_cover, null);
				ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageView);
				TextView textView = (TextView) frameLayout.findViewById(R.id.textView);
				holder = new ViewHolder();
				holder.imageView = imageView;
				holder.textView = textView;
				holder.imageViewBg = (ImageView) frameLayout.findViewById(R.id.image_bg);
				holder.imageViewBg.setBackgroundResource(R.color.transparent);
				frameLayout.setTag(holder);
				convertView = frameLayout;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the background, because a recycled cell may still show the
			// highlight of the position it showed before.
			if (mFocusedIndex == index) {
				holder.imageViewBg.setBackgroundResource(R.drawable.grid_item_rect_bg);
				holder.imageViewBg.setSelected(true);
			} else {
				holder.imageViewBg.setBackgroundResource(R.color.transparent);
				holder.imageViewBg.setSelected(false);
			}
			// A path "p" with the tail "_160_90" requests "p_160_90".
			mImageFetcher.loadImage(data.getThumbnailPath() + mThumbUriTail, holder.imageView);
			String text = data.getEpisodeTitle();
			if (TextUtils.isEmpty(text)) {
				// INVISIBLE rather than GONE keeps the text's space, so cells with and without
				// titles keep the same layout.
				holder.textView.setVisibility(View.INVISIBLE);
			} else {
				holder.textView.setVisibility(View.VISIBLE);
				holder.textView.setText(text);
			}

			return convertView;
		}
	}
}
