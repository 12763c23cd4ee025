/*
 * Shows an event's detail panel from the fragment's argument bundle and lets a logged-in user rate
 * the event once and toggle it as a favorite. Each call to setRating and setFavoriteView asks the
 * server for the current state in the background, and the result decides which touch or click
 * listener goes on the rating bar or favorite icon. Favorite taps only flip local flags. When the
 * fragment pauses, commitFavorite compares those flags with the state the server last reported and
 * sends at most one add or delete request. A user without an "account_token" preference is sent to
 * the login screen with request code 1, and onActivityResult then queries both states again.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PureDialog;

import java.util.Map;

import ph.com.smart.viewstream.R;

public class EventDetailInfoFragment extends Fragment {
    private static final String TAG = "DetailInfoFragment";
    private ImageView mFavoriteView;
    private RatingBar mRatingBar;

    private FragmentActivity mActivity;
    private Bundle mDetailInfo;
    private LayoutInflater mLayoutInflater;
    private View mRootView;

    /**
     * The user's latest local choice: onFavorite sets this and clears mOffFavorite, and
     * offFavorite does the reverse. Both start false, so if the user never taps, commitFavorite
     * sends nothing.
     */
    private boolean mOnFavorite = false;
    private boolean mOffFavorite = false;
    /**
     * Server id of the favorite record, taken from the "id" field of the last check that reported
     * a mark; the delete request in commitFavorite uses it. It stays -1 until such a check
     * succeeds.
     */
    private long mFavoriteId = -1;
    /**
     * What the server reported at the last favorite check. commitFavorite compares the local flags
     * against this value.
     */
    private boolean mOnFavoriteOld = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mLayoutInflater = inflater;
        mDetailInfo = getArguments();
        // The view is inflated without a parent and returned, and the framework attaches it to the
        // container. setUI needs mRootView and mDetailInfo to be set first.
        mRootView = inflater.inflate(R.layout.detail_info_event, null);

        setUI();
        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so a favorite change goes out when the user leaves the screen, not
        // when they tap.
        commitFavorite();
    }

    /**
     * 设置UI
     */
    public void setUI() {
        // Without arguments nothing is filled in and no listeners are installed, so the favorite
        // icon and rating bar do nothing.
        if (mDetailInfo != null) {
            Resources resources = getResources();
            StringBuilder s = new StringBuilder();

            mFavoriteView = (ImageView) mRootView.findViewById(R.id.favorite);
            // mFavoriteView has to be assigned before this call, because the background callback
            // sets its image and click listener.
            setFavoriteView();

            mRatingBar = (RatingBar) mRootView.findViewById(R.id.ratingbar);
            setRating();

            String creator = mDetailInfo.getString("event_creator");
            TextView creatorView = (TextView) mRootView.findViewById(R.id.creator);
            creatorView.setText(creator);

            TextView viewTimesView = (TextView) mRootView.findViewById(R.id.view_times);
            viewTimesView.setText(String.valueOf(mDetailInfo.getLong("content_views")));

            TextView releaseDateView = (TextView) mRootView.findViewById(R.id.release_date);
            // The stored value is multiplied by 1000 before formatting, which treats it as seconds
            // and passes milliseconds, e.g. 1,500 becomes 1,500,000.
            releaseDateView.setText(Utils.getFormatDate(mDetailInfo.getLong("event_release_date") * 1000));

            TextView runtimeView = (TextView) mRootView.findViewById(R.id.runtime);
            // The runtime integer is inserted into the detail_runtime format string.
            runtimeView.setText(resources.getString(R.string.detail_runtime, mDetailInfo.getInt("content_runtime")));

            TextView storyView = (TextView) mRootView.findViewById(R.id.story);
            storyView.setText(mDetailInfo.getString("content_description"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is what both login launches in this fragment use. resultCode is not
        // checked, so both states are queried again even if the login was cancelled.
        switch (requestCode) {
            case 1:
                // 从登录页面返回之后，刷新一下评分和喜欢
                setRating();
                setFavoriteView();
                break;
            default:
                break;
        }
    }

    /**
     * 设置评分
     * 1. 还没评过分
     *      1.1 在之前 已评过分(未提交)
     *      1.2 显示默认的分数，允许修改评分（未提交之前不会生效）
     * 2. 已评分
     *      2.1 提交成功后 查询到评分
     *      2.1 显示评过的分数，不允许修改评分
     */
    public void setRating() {
        GetRatingTask task = new GetRatingTask() {
            @Override
            protected void onPostExecute(Map rating_result) {
                // A non-zero "has_rating" means the user already rated this content, so the bar
                // shows the stored score. A null map, from a failed request, falls through to the
                // unrated branch.
                if (rating_result != null && ((Integer)rating_result.get("has_rating")) != 0) {
                    float rating = 0;
                    try {
                        Object obj = rating_result.get("rating");
                        // The number can come back as Double, Float or Integer. Any other type
                        // leaves the rating at 0.
                        if (obj instanceof Double) {
                            rating = ((Double)obj).floatValue();
                        } else if (obj instanceof Float) {
                            rating = (Float)obj;
                        } else if (obj instanceof Integer) {
                            rating = (Integer)obj;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                        // Server scores use twice the bar's scale, e.g. a stored 7 shows as 3.5
                        // stars. onRating doubles the value on the way back.
                        mRatingBar.setRating(rating / 2);
                        // Removes any listener left from an earlier unrated result, so taps no
                        // longer open the rating dialog or the login screen.
                        mRatingBar.setOnTouchListener(null);
                } else {
                    // Unrated: the bar shows the content's overall rating, halved to the same
                    // scale.
                    mRatingBar.setRating(mDetailInfo.getFloat("content_rating") / 2);
                    // The listener returns true for every event and consumes them all, so touching
                    // never moves the bar itself. Only the finger lift acts, and it opens either
                    // the dialog or the login screen.
                    mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP)  {
                                boolean hasLogin = false;
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                // Login is judged only by whether the "account_token" key exists,
                                // not by its value.
                                hasLogin = preferences.contains("account_token");

                                if (hasLogin) {
                                    onRating();
                                } else {
                                    // 先登录，回来再选星
                                    Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                                    // Code 1 brings control back to onActivityResult, which
                                    // queries the rating and favorite state again.
                                    startActivityForResult(loginIntent, 1);
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        };
        // A missing content_id is sent as 0.
        task.execute(mDetailInfo.getLong("content_id", (long)0));
    }

    /**
     * 评分对话框
     */
    public void onRating() {
        PureDialog.Builder builder = new PureDialog.Builder(mActivity);
        View dialogContentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_rating_item, null);
        final RatingBar ratingBar = (RatingBar) dialogContentView.findViewById(R.id.ratingbar);
        // The dialog starts at the content's overall rating, not at any earlier choice by the
        // user.
        ratingBar.setRating(mDetailInfo.getFloat("content_rating") / 2);
        builder.setView(dialogContentView)
                .setTitle(R.string.rating)
                .setOnCancelListener(null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        float rating = ratingBar.getRating();
                        // The main bar shows the chosen value at once, without waiting for
                        // SetRatingTask to finish, and its listener is removed so the user can't
                        // rate twice.
                        mRatingBar.setRating(rating);
                        mRatingBar.setOnTouchListener(null);
                        // Converts back to the server scale before sending, and the int cast
                        // truncates: 3.5 stars becomes 7, and 3.7 becomes 7.4, which is sent as 7.
                        rating *= 2;

                        // Besides the content id, the request carries episode_id and
                        // content_category from the arguments bundle.
                        SetRatingTask task = new SetRatingTask(mActivity, mDetailInfo.getLong("content_id"), mDetailInfo.getLong("episode_id"), mDetailInfo.getInt("content_category"), (int) rating);
                        task.execute();
                    }
                })
                .setNegativeButton(android.R.string.no, null);
        PureDialog mentionDialog = builder.create();
        mentionDialog.show();
    }

    /**
     * 设置喜爱界面
     */
    public void setFavoriteView() {
        CheckFavoriteTask favorite_task = new CheckFavoriteTask() {
            // 如果已经收藏了，那显示已收藏状态，反之显示未收藏状态
            @Override
            protected void onPostExecute(Map favorite_check_result) {
                // A non-zero "has_marked" means the content is already a favorite. A null result,
                // from a failed check, is shown as not marked.
                if (favorite_check_result != null && ((Integer) favorite_check_result.get("has_marked")) != 0) {
                    mOnFavoriteOld = true;
                    // The id arrives as an Integer and is widened to long for the delete request.
                    mFavoriteId = ((Integer) favorite_check_result.get("id"));
                    mFavoriteView.setImageResource(R.drawable.favorite_yes);

                    // 设置点击事件
                    mFavoriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            offFavorite();
                        }
                    });
                } else {
                    // mFavoriteId is not reset here, so it keeps the id from any earlier check
                    // that reported a mark.
                    mOnFavoriteOld = false;
                    mFavoriteView.setImageResource(R.drawable.favorite_no);

                    // 设置点击事件
                    mFavoriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean hasLogin = false;
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                            hasLogin = preferences.contains("account_token");

                            if (hasLogin) {
                                onFavorite();
                            } else {
                                Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                                startActivityForResult(loginIntent, 1);
                            }
                        }
                    });
                }
            }
        };
        favorite_task.execute(mDetailInfo.getLong("content_id", (long)0));
    }

    /**
     * 喜欢
     */
    public void onFavorite() {
        // Only the local state and icon change here. Nothing is sent to the server until
        // commitFavorite runs on pause.
        mOnFavorite = true;
        mOffFavorite = false;
        mFavoriteView.setImageResource(R.drawable.favorite_yes);

        // 设置点击事件
        mFavoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offFavorite();
            }
        });
    }

    /**
     * 不喜欢
     */
    public void offFavorite() {
        // Mirror of onFavorite. Tapping the icon again re-marks it through onFavorite with no
        // login check, because this is reached only from a marked state.
        mOnFavorite = false;
        mOffFavorite = true;
        mFavoriteView.setImageResource(R.drawable.favorite_no);

        // 设置点击事件
        mFavoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavorite();
            }
        });
    }

    /**
     * 提交喜欢的内容
     */
    public void commitFavorite() {
        // A request is sent only when the final choice differs from the server state. Tapping on
        // and then off again sends nothing. After a change the state (and id) is checked again, so
        // the next pause sends nothing new.
        if (mOnFavorite && !mOnFavoriteOld) {
            // 本身没有被喜欢，现在选为喜欢
            AddFavoriteTask task = new AddFavoriteTask(mActivity, mDetailInfo.getLong("content_id"));
            task.execute();
            setFavoriteView();
        } else if (mOffFavorite && mOnFavoriteOld) {
            // 本身已被喜欢，现在选为不喜欢
            FavoriteListActivity.DeleteFavoriteTask task = new FavoriteListActivity.DeleteFavoriteTask(mActivity);
            // Deletes using the id from the last check that reported a mark.
            task.execute(mFavoriteId);
            setFavoriteView();
        }
    }
}
