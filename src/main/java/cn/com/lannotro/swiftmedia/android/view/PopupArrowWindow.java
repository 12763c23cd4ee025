/*
 * Wraps a caller's content view in a pane that has an arrow and shows it in a PopupWindow next to
 * an anchor view, kept inside caller-given edges. The constructor picks the pane layout for the
 * arrow direction, puts the content into its popup_content frame and measures the pane with no
 * size limit, so the width and height are known before placement. show() reads the anchor's
 * position on screen, tests whether the natural placement fits inside the edges, and when it does
 * not, pins the pane to the edge it crosses and moves the arrow's margin so the arrow still points
 * at the anchor's center. If the content view is null, the constructor returns early and show()
 * returns null.
 */
package cn.com.lannotro.swiftmedia.android.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ph.com.smart.viewstream.R;

public class PopupArrowWindow {

    public static final int LEFT_ARROW = 1;

    public static final int RIGHT_ARROW = 2;

    public static final int UP_ARROW = 3;

    public static final int DOWN_ARROW = 4;

    // /////////////////////// Animations Type /////////
    protected static final int ANIM_GROW_FROM_LEFT = 1;

    protected static final int ANIM_GROW_FROM_RIGHT = 2;

    protected static final int ANIM_GROW_FROM_CENTER = 3;

    private static final String TAG = "PopupArrowWindow";

    private Activity mContext;

    private LayoutInflater mLayoutInflater;

    private View mContentView;

    private View mPopupPaneView;

    private View mAnchorView;

    private int mDirection;

    /**
     * The four edges are compared with getLocationOnScreen results, so they are in screen pixels.
     */
    private int mTopEdge;

    private int mLeftEdge;

    private int mRightEdge;

    private int mBottomEdge;

    /**
     * Measured in the constructor; show() uses this width and the height below for all of its
     * placement math.
     */
    private int mPopupWindowWidth;

    private int mPopupWindowHeight;

    public PopupArrowWindow(Activity context, View contentView, View anchorView, int direction,
            int leftEdge, int topEdge, int rightEdge, int bottomEdge) {
        // Returning here leaves mContext null, and show() tests for that to return null without
        // showing anything.
        if (null == contentView) {
            return;
        }

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mContentView = contentView;
        mAnchorView = anchorView;

        mDirection = direction;

        mTopEdge = topEdge;
        mLeftEdge = leftEdge;
        mRightEdge = rightEdge;
        mBottomEdge = bottomEdge;

        switch (mDirection) {
            case LEFT_ARROW:
                break;

            case RIGHT_ARROW:
                mPopupPaneView = mLayoutInflater
                        .inflate(R.layout.popup_window_right_arrow, null);
                break;

            case UP_ARROW:
                mPopupPaneView = mLayoutInflater.inflate(R.layout.popup_window_up_arrow, null);
                break;

            case DOWN_ARROW:
                mPopupPaneView = mLayoutInflater.inflate(R.layout.popup_window_down_arrow, null);
                break;

            default:
                break;
        }

        FrameLayout contentContainer = (FrameLayout)mPopupPaneView.findViewById(R.id.popup_content);
        contentContainer.addView(mContentView);

        // UNSPECIFIED with size 0 lets the pane report its natural size, which show() later treats
        // as the popup's size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mPopupPaneView.measure(widthSpec, heightSpec);

        mPopupWindowWidth = mPopupPaneView.getMeasuredWidth();
        mPopupWindowHeight = mPopupPaneView.getMeasuredHeight();
    }

    public PopupWindow show() {
        if (null == mContext) {
            return null;
        }

        Resources resources = mContext.getResources();

        PopupWindow popupWindow = new PopupWindow(mPopupPaneView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set along with outside touchability so that touches outside the
        // pane can dismiss it.
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.color.transparent));
        popupWindow.update();

        int[] location = new int[2];
        mAnchorView.getLocationOnScreen(location);

        int anchorViewHeight = mAnchorView.getHeight();
        int anchorViewWidth = mAnchorView.getWidth();

        final int arrowHeight = (int)resources.getDimension(R.dimen.popup_arrow_height);
        final int arrowWidth = (int)resources.getDimension(R.dimen.popup_arrow_width);

        // One dp in pixels, used as the gap from the screen side when an up-arrow pane is pinned
        // to the left or right, and when a down-arrow pane is pinned to the left.
        float margin = ((int)resources.getDimension(R.dimen.one_dp));

        // The up-arrow fit test assumes the pane's left edge sits at the anchor's left edge. For
        // example, an anchor at x=600 with a pane 300 wide and a right edge of 720 gives a right
        // of 900, which takes the right-aligned branch.
        int rawPopupWindowLeft = location[0];
        int rawPopupWindowRight = location[0] + mPopupWindowWidth;

        ImageView arrowImage = (ImageView)mPopupPaneView.findViewById(R.id.arrow);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);

        // 箭头方向区分
        switch (mDirection) {
            case LEFT_ARROW:
                break;

            case RIGHT_ARROW:
                popupWindow.setAnimationStyle(R.style.AnimationsRightToLeft);

                // The right-arrow pane is centered vertically on the anchor; for example, an
                // anchor at y=400 that is 100 high with a pane 300 high gives a top of 300 and a
                // bottom of 600.
                int rawPopupWindowTop = location[1] + anchorViewHeight / 2 - mPopupWindowHeight / 2;
                int rawPopupWindowBottom = location[1] + anchorViewHeight / 2 + mPopupWindowHeight
                        / 2;

                if (rawPopupWindowTop >= mTopEdge && rawPopupWindowBottom <= mBottomEdge) {
                    // 直接显示在右角中心
                    params.topMargin = mPopupWindowHeight / 2 - arrowHeight / 2;
                    arrowImage.setLayoutParams(params);

                    // With Gravity.RIGHT the x offset is measured from the right side of the
                    // window, so the pane's right side sits the anchor's width in from that side.
                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.RIGHT,
                            mAnchorView.getWidth(), rawPopupWindowTop);
                }
                else if (rawPopupWindowTop < mTopEdge) {
                    // popWindow下移到上边界，并将箭头往上移动
                    params.topMargin = (location[1] - mTopEdge) + (anchorViewHeight - arrowHeight)
                            / 2;
                    // The pane top is pinned at mTopEdge, so the arrow margin is the anchor center
                    // less that edge less half the arrow; for example, anchor y=100, height 60,
                    // top edge 80 and arrow 20 give 20+20=40, which puts the arrow's center at 50,
                    // level with the anchor center at 130.
                    arrowImage.setLayoutParams(params);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.RIGHT,
                            mAnchorView.getWidth(), mTopEdge);
                }
                else if (rawPopupWindowBottom > mBottomEdge) {
                    // popWindow上移到下边界，并将箭头往下移动
                    params.topMargin = (location[1] - (mBottomEdge - mPopupWindowHeight))
                            + (anchorViewHeight - arrowHeight) / 2;
                    // The pane top is now mBottomEdge minus its height, and the arrow margin is
                    // measured from that top in the same way.
                    arrowImage.setLayoutParams(params);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.RIGHT,
                            mAnchorView.getWidth(), mBottomEdge - mPopupWindowHeight);
                }
                break;

            case UP_ARROW:
                popupWindow.setAnimationStyle(R.style.AnimationsTopToBottom);

                if (rawPopupWindowLeft >= mLeftEdge && rawPopupWindowRight <= mRightEdge) {
                    // 直接显示在下面中间
                    params.leftMargin = Math.min(mPopupWindowWidth, anchorViewWidth) / 2 - arrowWidth / 2;
                    // Centers the arrow on the narrower of pane and anchor, both starting at the
                    // anchor's left; for example, pane 300 and anchor 100 put the arrow's center
                    // at x 50, the anchor's middle.
                    arrowImage.setLayoutParams(params);

                    popupWindow.showAsDropDown(mAnchorView);
                }
                else if (rawPopupWindowLeft < mLeftEdge) {
                    // 显示在下面左边，并将箭头往左移动
                    params.leftMargin = location[0] + anchorViewWidth / 2 - arrowWidth / 2;
                    // The pane is pinned one dp from the screen's left, so the margin is the
                    // anchor center's screen x less half the arrow; for example, anchor x=10,
                    // width 80 and arrow 20 give 40.
                    arrowImage.setLayoutParams(params);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT,
                            (int)margin, location[1] + anchorViewHeight);
                }
                else if (rawPopupWindowRight > mRightEdge) {
                    // 显示在下面右边，并将箭头往右移动
                    params.leftMargin = mPopupWindowWidth
                            - (mRightEdge - (location[0] + anchorViewWidth / 2)) - arrowWidth / 2;
                    // The margin assumes the pane's right side is at mRightEdge; for example, pane
                    // 300, right edge 720 and anchor center 640 give 300-80-10=210 with a 20-wide
                    // arrow.
                    arrowImage.setLayoutParams(params);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.RIGHT,
                            (int)margin, location[1] + anchorViewHeight);
                }
                else {
                    popupWindow.showAsDropDown(mAnchorView);
                }
                break;

            case DOWN_ARROW:
                popupWindow.setAnimationStyle(R.style.AnimationsBottomToTop);
                // The down-arrow pane is centered horizontally on the anchor, unlike the up-arrow
                // test; for example, anchor x=200, width 100 and pane 300 give left 100 and right
                // 400.
                rawPopupWindowLeft = location[0] + anchorViewWidth / 2 - mPopupWindowWidth / 2;
                rawPopupWindowRight = rawPopupWindowLeft + mPopupWindowWidth;

                if (rawPopupWindowLeft >= mLeftEdge && rawPopupWindowRight <= mRightEdge) {
                    // 直接显示在上面中间
                    params.leftMargin = mPopupWindowWidth / 2 - arrowWidth / 2;
                    arrowImage.setLayoutParams(params);
                    int xPosX = location[0] + anchorViewWidth / 2 - mPopupWindowWidth / 2;
                    // A y of the anchor top minus the pane height puts the pane's bottom, where
                    // the arrow is, right on the anchor's top.
                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT, xPosX,
                            location[1] - mPopupWindowHeight);
                }
                else if (rawPopupWindowLeft < mLeftEdge) {
                    // 显示在上面左边，并将箭头往左移动
                    params.leftMargin = location[0] + anchorViewWidth / 2 - arrowWidth / 2;
                    arrowImage.setLayoutParams(params);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT,
                            (int)margin, location[1] - mPopupWindowHeight);
                }
                else if (rawPopupWindowRight > mRightEdge) {
                    // 显示在上面右边，并将箭头往右移动
                    params.leftMargin = mPopupWindowWidth
                            - (mRightEdge - (location[0] + anchorViewWidth / 2)) - arrowWidth / 2;
                    arrowImage.setLayoutParams(params);
                    // Pins the pane's right side at mRightEdge, which matches the arrow margin
                    // computed above.
                    int xPosX = mRightEdge - mPopupWindowWidth;
                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT, xPosX,
                            location[1] - mPopupWindowHeight);
                }
                else {
                    params.leftMargin = mPopupWindowWidth / 2 - arrowWidth / 2;
                    arrowImage.setLayoutParams(params);
                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT,
                            location[0], location[1] - mPopupWindowHeight);
                }
                break;

            default:
                break;
        }

        // The popup is returned so the caller can dismiss it or attach listeners; it is null only
        // when the constructor returned early.
        return popupWindow;
    }
}
