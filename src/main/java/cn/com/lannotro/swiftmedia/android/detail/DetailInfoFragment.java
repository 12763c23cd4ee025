/*
 * Shows a media item's details from the fragment's argument Bundle and keeps its rating and
 * favorite controls in step with the server. setUI fills the text views once and starts setRating
 * and setFavoriteView, whose tasks set the rating bar and favorite icon when they finish. Taps on
 * the icon only flip local flags, which are compared against mOnFavoriteOld from the last check.
 * commitFavorite turns the net change into an add or delete on every onPause. Without the
 * account_token preference, rating or adding a favorite opens LoginActivity with request code 1,
 * and its result reruns both checks.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.LoginActivity;
import cn.com.lannotro.swiftmedia.android.main.FavoriteListActivity;
import cn.com.lannotro.swiftmedia.android.view.PureDialog;

import java.util.Map;

import ph.com.smart.viewstream.R;

/**
 * 多媒体详细信息
 */
public class DetailInfoFragment extends Fragment {
    private static final String TAG = "DetailInfoFragment";

    /**
     * Kept for the tasks, dialogs and preference lookups that callbacks start after onCreateView.
     */
    private FragmentActivity mActivity;

    private LayoutInflater mLayoutInflater;
    private View mRootView;

    private ImageView mFavoriteView;
    private RatingBar mRatingBar;

    /**
     * Every shown value and the content_id sent to the tasks come from this Bundle; when it is
     * null, setUI draws nothing.
     */
    private Bundle mDetailInfo;

    // 用户是否点击了收藏或取消收藏
    private boolean mOnFavorite = false;
    /**
     * onFavorite and offFavorite each set one flag and clear the other, so at most one is true.
     * Both stay false until the icon is tapped, and a commit does not reset them.
     */
    private boolean mOffFavorite = false;
    // 已有收藏的ID
    private long mFavoriteId = -1;
    // 打开页面时是否已收藏
    private boolean mOnFavoriteOld = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {  
        // These fields are filled before setUI because it, and the tasks it starts, read
        // mRootView, mActivity and mDetailInfo.
        mActivity = getActivity();
        mLayoutInflater = inflater;
        mDetailInfo = getArguments();
        mRootView = inflater.inflate(R.layout.detail_info, null);

        setUI();

        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause, including leaving the page, sends any pending favorite change.
        commitFavorite();
    }

    /**
     * 设置UI的显示
     */
    public void setUI() {
        // Returning here leaves mFavoriteView and mRatingBar unset.
        if (mDetailInfo == null) {
            return;
        }

        Resources res = getResources();

        StringBuilder sb;

        // 设置收藏与否图标
        mFavoriteView = (ImageView) mRootView.findViewById(R.id.favorite);
        // The icon's image and click handling are set later, when the check task finishes.
        setFavoriteView();

        // 设置多媒体评分
        mRatingBar = (RatingBar) mRootView.findViewById(R.id.ratingbar);
        setRating();

        // 设置多媒体主演
        TextView tvStarring = (TextView) mRootView.findViewById(R.id.starring);
        // Names are joined with commas and no spaces, so {"A","B","C"} becomes "A,B,C". A missing
        // array leaves the view's text from the layout. The same join is repeated for directors
        // and genres.
        sb = new StringBuilder();
        String[] starrings = mDetailInfo.getStringArray("content_starring");
        if (starrings != null) {
            for (int i = 0; i < starrings.length; i++) {
                if (i == starrings.length - 1) {
                    sb.append(starrings[i]);
                } else {
                    sb.append(starrings[i]).append(",");
                }
            }
            tvStarring.setText(sb.toString());
        }

        // 设置多媒体导演
        sb = new StringBuilder();
        String[] directors = mDetailInfo.getStringArray("content_director");
        if (directors != null) {
            for (int i = 0; i < directors.length; i++) {
                if (i == directors.length - 1) {
                    sb.append(directors[i]);
                } else {
                    sb.append(directors[i]).append(",");
                }
            }
            TextView tvDirector = (TextView) mRootView.findViewById(R.id.director);
            tvDirector.setText(sb.toString());
        }

        // 设置多媒体发布年代
        TextView tvRelease_year = (TextView) mRootView.findViewById(R.id.release_year);
        // Bundle.getInt returns 0 for a missing key, so an absent year shows "0".
        tvRelease_year.setText(String.valueOf(mDetailInfo.getInt("content_release_time")));

        // 设置多媒体时间长度
        TextView tvRuntime = (TextView) mRootView.findViewById(R.id.runtime);
        // Category 2 swaps the title to episode count and shows episode_count. Any other category
        // formats content_runtime into the detail_runtime string.
        if (mDetailInfo.getInt("content_category") == 2) {
            // 若类别是Series，显示集数
            TextView tvTitle = (TextView) mRootView.findViewById(R.id.runtime_title);
            tvTitle.setText(R.string.episode_count);
            tvRuntime.setText(String.valueOf(mDetailInfo.getInt("episode_count")));
        } else {
            tvRuntime.setText(res.getString(R.string.detail_runtime,
                mDetailInfo.getInt("content_runtime")));
        }

        // 设置多媒体观看次数
        TextView tvView_times = (TextView) mRootView.findViewById(R.id.view_times);
        tvView_times.setText(String.valueOf(mDetailInfo.getLong("content_views")));

        // 设置多媒体风格
        sb = new StringBuilder();
        String[] genres = mDetailInfo.getStringArray("content_genre");
        if (genres != null) {
            for (int i = 0; i < genres.length; i++) {
                if (i == genres.length - 1) {
                    sb.append(genres[i]);
                } else {
                    sb.append(genres[i]).append(",");
                }
            }
            TextView tvGenre = (TextView) mRootView.findViewById(R.id.genre);
            tvGenre.setText(sb.toString());
        }

        // 设置多媒体制作地区
        TextView tvRegion = (TextView) mRootView.findViewById(R.id.region);
        tvRegion.setText(mDetailInfo.getString("content_region"));

        // 设置多媒体故事描述
        TextView tvStoryline = (TextView) mRootView.findViewById(R.id.story);
        tvStoryline.setText(mDetailInfo.getString("content_description"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from both login launches, and both controls are refreshed whatever
        // the result code.
        switch (requestCode) {
        case 1:
            // 登陆后设置评分
            setRating();
            setFavoriteView();
            break;
        default:
            break;
        }
    }

    /**
     * 设置视频的评分
     */
    public void setRating() {
        // The task's result map is read for has_rating. A nonzero value means the user has rated,
        // and the bar shows that rating read-only. Otherwise the bar shows the server rating, and
        // a tap opens the rating dialog.
        new GetRatingTask() {
            @Override
            protected void onPostExecute(Map result) {
                // 标记是否有评分
                boolean hasRated = false;

                if (result != null && ((Integer) result.get("has_rating")) != 0) {
                    hasRated = true;
                }

                float userRating = 0;
                if (!hasRated) {
                    // 获取服务器影片评分
                    userRating = mDetailInfo.getFloat("content_rating") / 2;
                    mRatingBar.setRating(userRating);
                    // The listener returns true for every event, so the bar cannot be dragged
                    // directly. Only ACTION_UP leads to the dialog or to login.
                    mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // 获取是否登陆标识
                                final boolean hasLogin = PreferenceManager
                                    .getDefaultSharedPreferences(mActivity).contains("account_token");
                                if (hasLogin) {
                                    onRating();
                                } else {
                                    Intent intent = new Intent(mActivity, 
                                            LoginActivity.class);
                                    startActivityForResult(intent, 1);
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    // 获取用户评分
                    try {
                        // The rating may arrive as Double, Float or Integer; any other type or a
                        // missing key leaves 0.
                        Object userMarked = result.get("rating");
                        if (userMarked instanceof Double) {
                            userRating = ((Double) userMarked).floatValue();
                        } else if (userMarked instanceof Float) {
                            userRating = ((Float) userMarked).floatValue();
                        } else if (userMarked instanceof Integer) {
                            userRating = ((Integer) userMarked).intValue();
                        }
                    } catch (Exception e) {
                        userRating = 0;
                        Log.e(TAG, e.toString());
                    }
                    // The rating is halved like the server rating, and the touch listener is
                    // removed so an existing rating cannot be changed here.
                    mRatingBar.setRating(userRating / 2);
                    mRatingBar.setOnTouchListener(null);
                }
            }
        }.execute(mDetailInfo.getLong("content_id", 0));
    }

    /**
     * 设置用户评分
     */
    public void onRating() {
        PureDialog.Builder builder = new PureDialog.Builder(mActivity);
        View dialogContentView = LayoutInflater.from(mActivity).inflate(
            R.layout.dialog_rating_item, null);
        final RatingBar ratingBar = (RatingBar) dialogContentView.findViewById(R.id.ratingbar);
        // The dialog starts from the server's halved rating, not from a rating the user gave.
        ratingBar.setRating(mDetailInfo.getFloat("content_rating") / 2);

        builder.setView(dialogContentView)
        .setTitle(R.string.rating)
        .setOnCancelListener(null)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The page bar is updated and locked at once, before SetRatingTask runs. The value
                // is doubled back to the stored scale and truncated to int, so 3.5 stars send 7.
                float rating = ratingBar.getRating();
                mRatingBar.setRating(rating);
                mRatingBar.setOnTouchListener(null);
                rating = rating * 2;
                new SetRatingTask(mActivity,
                    mDetailInfo.getLong("content_id"),
                    mDetailInfo.getLong("episode_id"), 
                    mDetailInfo.getInt("content_category"),
                    (int) rating).execute();
            }
        })
        .setNegativeButton(android.R.string.no , null);
        PureDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 设置收藏图标的状态
     */
    public void setFavoriteView() {
        // A nonzero has_marked means the item is already a favorite. In that case mOnFavoriteOld
        // becomes true and the result's id is kept in mFavoriteId for a later delete. Each check
        // resets mOnFavoriteOld, so it is the baseline that commitFavorite compares against.
        new CheckFavoriteTask() {
            @Override
            protected void onPostExecute(Map result) {
                // 标记是否已经收藏
                boolean isFavorite = false;

                if (result != null && ((Integer) result.get("has_marked")) != 0) {
                    isFavorite = true;
                    mOnFavoriteOld = true;
                }

                if (!isFavorite) {
                    // 更换为"未收藏"图标
                    mOnFavoriteOld = false;
                    mFavoriteView.setImageResource(R.drawable.favorite_no);
                    // Adding a favorite needs the account_token preference; without it,
                    // LoginActivity opens instead.
                    mFavoriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取是否登陆标识
                            final boolean hasLogin = PreferenceManager
                                .getDefaultSharedPreferences(mActivity).contains("account_token");
                            if (hasLogin) {
                                onFavorite();
                            } else {
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                startActivityForResult(intent, 1);
                            }
                        }
                    });
                } else {
                    // 更换为"已收藏"图标
                    mFavoriteId = ((Integer) result.get("id")).intValue();
                    mFavoriteView.setImageResource(R.drawable.favorite_yes);
                    // Removing calls offFavorite without checking the login preference.
                    mFavoriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            offFavorite();
                        }
                    });
                }
            }
        }.execute(mDetailInfo.getLong("content_id", 0));
    }

    /**
     * 设置为收藏
     */
    public void onFavorite() {
        // Only local state and the icon change here; nothing is sent until commitFavorite runs on
        // pause.
        mOnFavorite = true;
        mOffFavorite = false;
        mFavoriteView.setImageResource(R.drawable.favorite_yes);
        mFavoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offFavorite();
            }
        });
    }

    /**
     * 设置为未收藏
     */
    public void offFavorite() {
        mOnFavorite = false;
        mOffFavorite = true;
        mFavoriteView.setImageResource(R.drawable.favorite_no);
        mFavoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavorite();
            }
        });
    }

    /**
     * 新收藏与取消收藏
     */
    public void commitFavorite() {
        // Sends only the net change from the state at check time. Toggling back to the original
        // state sends nothing. The add uses content_id only, so its episode ID stays -1. After a
        // change the state (and id) is checked again, so the next pause sends nothing new.
        if (mOnFavorite && !mOnFavoriteOld) {
            // 新收藏
            new AddFavoriteTask(mActivity, mDetailInfo.getLong("content_id")).execute();
            setFavoriteView();
        } else if (mOffFavorite && mOnFavoriteOld) {
            // 删除旧的收藏
            new FavoriteListActivity.DeleteFavoriteTask(mActivity).execute(mFavoriteId);
            setFavoriteView();
        }
    }
}
