package cn.com.lannotro.swiftmedia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ph.com.smart.viewstream.R;

/**
 * A ListView with a hidden header row above the first item. Pulling the list down while it is at
 * the top brings the header in; released once the header is fully shown, the list refreshes: the
 * header stays with a loading text and OnRefreshListener.onRefresh is called, until
 * onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** The header moves half as far as the finger. */
    private static final int PULL_RESISTANCE = 2;

    private View mHeaderView;
    private View mProgressView;
    private TextView mHintView;
    private int mHeaderHeight;
    private int mHeaderPaddingTop;

    private boolean mProgressIconVisible = true;
    private OnRefreshListener mOnRefreshListener;
    private int mState = STATE_DONE;
    /** Where the pull started; negative while no pull is under way. */
    private float mStartY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this,
                false);
        mProgressView = mHeaderView.findViewById(R.id.ptr_progress);
        mHintView = (TextView) mHeaderView.findViewById(R.id.ptr_text);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(unspecified, unspecified);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        mHeaderPaddingTop = mHeaderView.getPaddingTop();
        addHeaderView(mHeaderView, null, false);
        setState(STATE_DONE);
    }

    /**
     * Whether the spinner shows in the header while refreshing.
     */
    public void setProgressIconVisibility(boolean visible) {
        mProgressIconVisible = visible;
        mProgressView.setVisibility(visible && mState == STATE_REFRESHING ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        setState(STATE_DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_REFRESHING) {
                    break;
                }
                // A pull may also begin when an upward scroll reaches the top.
                if (mStartY < 0 && isAtTop()) {
                    mStartY = ev.getY();
                }
                if (mStartY >= 0) {
                    int pull = (int) (ev.getY() - mStartY) / PULL_RESISTANCE;
                    if (pull > 0) {
                        setState(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                        showHeader(pull);
                    } else if (mState != STATE_DONE) {
                        setState(STATE_DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStartY = -1;
                if (mState == STATE_RELEASE) {
                    setState(STATE_REFRESHING);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                } else if (mState == STATE_PULL) {
                    setState(STATE_DONE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    /**
     * Shows the given height of the header by moving its top padding.
     */
    private void showHeader(int height) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(),
                mHeaderPaddingTop + height - mHeaderHeight, mHeaderView.getPaddingRight(),
                mHeaderView.getPaddingBottom());
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_DONE:
                mHintView.setText(R.string.pull_to_refresh);
                showHeader(0);
                break;
            case STATE_PULL:
                mHintView.setText(R.string.pull_to_refresh);
                break;
            case STATE_RELEASE:
                mHintView.setText(R.string.release_to_refresh);
                break;
            case STATE_REFRESHING:
                mHintView.setText(R.string.loading);
                showHeader(mHeaderHeight);
                break;
        }
        mProgressView.setVisibility(mProgressIconVisible && state == STATE_REFRESHING
                ? VISIBLE : GONE);
    }
}
