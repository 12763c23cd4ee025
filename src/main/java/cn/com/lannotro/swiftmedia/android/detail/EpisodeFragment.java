/*
 * Shows a media item's episodes in a grid and starts playback of the tapped one. onCreateView runs
 * GetTrailersTask for content_id and shows the loading bar until it finishes, and the listener
 * hands the returned episodes to EpisodeAdapter. The adapter highlights one current episode. On a
 * tap it checks the network and the wifi_only preference, writes the episode's ID, name and
 * thumbnail into the fragment's argument Bundle, and runs StartPlayTask. That task's result is
 * added to the same Bundle and passed to MediaDetailFragmentActivity.setPreview.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.Constants;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.model.Episode;
import cn.com.lannotro.swiftmedia.sdk.model.EpisodeVO;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

/**
 * 多媒体详细的剧集列表
 */
public class EpisodeFragment extends Fragment {
    private Activity mActivity;
    private View mProgressBar;
    private EpisodeAdapter mEpisodeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;
        Bundle detailInfoBundle = getArguments();

        // Without arguments, nothing is inflated and null is returned as the view.
        if(detailInfoBundle != null) {
            mActivity = getActivity();

            rootView = inflater.inflate(R.layout.detail_episode, null);
            mProgressBar = rootView.findViewById(R.id.loading_bar);

            GridView episodeGridView = (GridView) rootView.findViewById(R.id.episode_grid);

            // 设置适配器
            mEpisodeAdapter = new EpisodeAdapter(mActivity, detailInfoBundle);
            episodeGridView.setAdapter(mEpisodeAdapter);

            // 获取当前多媒体的剧集
            long contentId = detailInfoBundle.getLong("content_id");

            // Only the episode list is used: currentEpisodeId is ignored, and a null result leaves
            // the grid unchanged.
            GetTrailersTask.OnGetEpisodeListener onGetEpisodeListener = 
                    new GetTrailersTask.OnGetEpisodeListener() {
                
                @Override
                public void onGetEpisodes(EpisodeVO episodes, int currentEpisodeId) {
                    if (episodes != null) {
                        mEpisodeAdapter.setData(episodes.getEpisodes());
                    }
                }
            };

            GetTrailersTask getEpisode = new GetTrailersTask(mActivity) {
                @Override
                protected void onPreExecute() {
                    showProgress(true);
                }

                @Override
                protected void onPostExecute(final EpisodeVO episodes) {
                    super.onPostExecute(episodes);
                    showProgress(false);
                }
            };

            getEpisode.setOnGetEpisodeListener(onGetEpisodeListener);
            getEpisode.execute(contentId);
        }
        return rootView;
    }

    /**
     * 显示或隐藏进度条
     * @param show - 显示或隐藏进度条
     */
    private void showProgress(final boolean show) {
        // mProgressBar is set in onCreateView only when arguments exist, which is also the only
        // case that starts the task calling this.
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 分集适配器对象
     */
    protected static class EpisodeAdapter extends BaseAdapter {
        // 数据列表
        ArrayList<Episode> mDataList = new ArrayList<Episode>();
        /**
         * This is the position of the highlighted episode, or a value below 0 when there is none
         * yet. episode_sequence is 1-based, so sequence 3 gives index 2, and a missing sequence
         * gives -2.
         */
        int mCurrentIndex = -1;
        /**
         * This is the fragment's own argument Bundle; each tap overwrites its episode keys.
         */
        Bundle mArgs;

        Activity mActivity;

        private LayoutInflater mLayoutInflater;

        /**
         * 初始化适配器
         * @param context - 上下文
         * @param args - 多媒体详细信息
         */
        public EpisodeAdapter(Activity context, Bundle args) {
            this.mArgs = args;
            if (mArgs != null) {
                mCurrentIndex = mArgs.getInt("episode_sequence", -1);
                mCurrentIndex--;
            } 
            this.mActivity = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Appends and refreshes; a null list is ignored without a refresh.
         */
        public void addData(List<Episode> dataList) {
            if (dataList != null) {
                mDataList.addAll(dataList);
                notifyDataSetChanged();
            }
        }

        /**
         * 把数据设置变更
         * @param dataList
         */
        public void setData(List<Episode> dataList) {
            // Replaces the list and always refreshes, so null empties the grid. mCurrentIndex is
            // kept as it is.
            mDataList.clear();
            if (dataList != null) {
                mDataList.addAll(dataList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mDataList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view still gets its text, background and click listener set again below,
            // because it may carry another episode's.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_episode, null);
            }
            // Copied into a final so the click listener keeps this row's position.
            final int index = position;
            final Episode episode = mDataList.get(index);

            TextView textView = (TextView) convertView.findViewById(R.id.name);
            textView.setText(String.valueOf(episode.getSequence()));

            // With no current index yet, the first started episode drawn becomes current, and
            // started episodes drawn after it get the normal background.
            if (mCurrentIndex < 0) {
                if (episode.isStarted()) {
                    // 去掉之前状态的剧集，改为当前剧集状态
                    mCurrentIndex = index;
                    // 当前剧集的背景
                    textView.setBackgroundResource(R.drawable.episode_current_bg);
                } else {
                    // 剧集的正常背景
                    textView.setBackgroundResource(R.drawable.episode_normal_bg);
                }
            } else {
                if (mCurrentIndex==index) {
                    // 当前剧集的背景
                    textView.setBackgroundResource(R.drawable.episode_current_bg);
                } else {
                    // 剧集的正常背景
                    textView.setBackgroundResource(R.drawable.episode_normal_bg);
                }
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // wifi_only defaults to false, so mobile data plays unless the user turned the
                    // setting on.
                    boolean isWifiAllowed = PreferenceManager.getDefaultSharedPreferences(mActivity)
                        .getBoolean("wifi_only", false);
                    // -1 shows the no-network message. With wifi_only set, 0 (mobile) only shows a
                    // hint; otherwise it plays like every other value.
                    switch (Utils.detectNetwork(mActivity)) {
                    case Constants.NET_LINK_TYPE_ERROR:
                        Toast toast = Toast.makeText(mActivity, 
                                R.string.net_unavailable , Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    case Constants.NET_LINK_TYPE_MOBILE:
                        if (isWifiAllowed) {
                            toast = Toast.makeText(mActivity, 
                                    R.string.wifi_only_hint , Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // This break sits inside the if, so without wifi_only the mobile case
                            // falls through into default.
                            break;
                        }
                    default:
                        // 设置为当前点击的剧集
                        episode.setStarted(true);

                        // 去掉之前状态的剧集
                        if (mCurrentIndex >= 0 && mCurrentIndex < mDataList.size()) {
                            // The bounds check covers an index left over from an earlier list,
                            // because setData does not reset mCurrentIndex.
                            mDataList.get(mCurrentIndex).setStarted(false);
                        }

                        // 获取剧集id
                        mCurrentIndex = index;
                        // The index is moved before playback starts, so the redraw below
                        // highlights the tapped episode.
                        long episodeId = episode.getId();

                        // These keys overwrite the previous tap's values in the shared Bundle that
                        // StartPlayTask receives.
                        mArgs.putLong("episode_id", episodeId);
                        // The name uses getSequence(), the same number that is shown in the
                        // grid.
                        mArgs.putString("episode_name", 
                                mArgs.getString("content_name") 
                                + " " + episode.getSequence());
                        mArgs.putString("content_thumbnail_url", 
                                episode.getThumbnailPath());

                        // Runs with content_id and the episode ID; the Bundle is also given to the
                        // constructor.
                        new StartPlayTask(mActivity, mArgs){
                            @Override
                            protected void onPostExecute (final Bundle obj) {
                                super.onPostExecute(obj);

                                // A null result leaves the page as it is. Otherwise the playback
                                // details, selectedItem 0 and the HLS profile list are copied into
                                // mArgs before setPreview. The cast requires the adapter's
                                // activity to be a MediaDetailFragmentActivity.
                                if (obj != null) {
                                    mArgs.putString("theSimpleUrl", 
                                        obj.getString("url"));
                                    mArgs.putInt("selectedItem", 0);
                                    mArgs.putInt("isVMContent", 
                                            obj.getInt("is_vm_content"));
                                    mArgs.putInt("played_time", 
                                            obj.getInt("played_time"));
                                    mArgs.putParcelableArrayList("hls_profile_list", 
                                        obj.getParcelableArrayList("hls_profile_list"));
                                    ((MediaDetailFragmentActivity) EpisodeAdapter.this.mActivity).setPreview(mArgs);
                                }
                            }
                        }.execute(mArgs.getLong("content_id"), episodeId);

                        // 更新数据显示
                        notifyDataSetChanged();
                        break;
                    }
                }
            });
            return convertView;
        }
    }
}
