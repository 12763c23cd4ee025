package cn.com.lannotro.swiftmedia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ph.com.smart.viewstream.R;

/**
 * A row of dots, one per page of a pager, with the current page's dot highlighted. Every child is
 * a dot, so getChildCount() is the number of dots and removeAllViews() clears them.
 */
public class SeekIndexView extends LinearLayout {

    private int mDotMargin;

    public SeekIndexView(Context context) {
        super(context);
        init();
    }

    public SeekIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mDotMargin = (int) (3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds an unselected dot at the given position.
     */
    public void addSeekPoint(int index) {
        ImageView dot = new ImageView(getContext());
        dot.setImageResource(R.drawable.seek_point_normal);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(mDotMargin, 0, mDotMargin, 0);
        addView(dot, index, params);
    }

    public void removeSeekPoint(int index) {
        removeViewAt(index);
    }

    /**
     * Redraws count dots from start; the dot at start + selected is highlighted, the others not.
     */
    public void updateSeekPoints(int start, int selected, int count) {
        int end = Math.min(start + count, getChildCount());
        for (int i = start; i < end; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == start + selected
                    ? R.drawable.seek_point_selected : R.drawable.seek_point_normal);
        }
    }
}
