/*
 * A video renderer view that passes each touch event first to an optional GestureDetector and, if
 * the detector does not consume it, hands releases to a second listener and everything else to the
 * base view. The Context saved by every constructor is later used to build the detector when
 * setOnGestureListener is called. The two listeners are independent: the detector runs first and
 * can claim an event, including an up, before the second listener ever sees it.
 */
package cn.com.lannotro.swiftmedia.android.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nexstreaming.nexplayerengine.NexVideoRenderer;

public class GestureVideoView extends NexVideoRenderer {
    private static final String TAG = "GestureVideoView";
    /**
     * Kept because setOnGestureListener needs a Context to build the detector long after
     * construction.
     */
    private Context mContext;
    private GestureDetector mGestureDetector = null;
    private GestureDetector.OnGestureListener mOnGestureListener;
    private OnGestureListener2 mOnGestureListener2;

    /**
     * Callback for releases the detector did not consume; its return value becomes the result of
     * onTouchEvent.
     */
    public interface OnGestureListener2{
        boolean onUp(MotionEvent event);
    }

    public GestureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    public GestureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    public GestureVideoView(Context context) {
        super(context);
        mContext = context;
    }
    public void setOnGestureListener(GestureDetector.OnGestureListener onGestureListener) {
        mOnGestureListener = onGestureListener;
        if (mOnGestureListener != null) {
            // A detector is built only for a non-null listener; passing null removes the earlier
            // detector and its listener.
            mGestureDetector = new GestureDetector(mContext, mOnGestureListener);
        } else {
            mGestureDetector = null;
        }
    }

    public void setOnGestureListener2(OnGestureListener2 onGestureListener) {
        mOnGestureListener2 = onGestureListener;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false unless the detector consumes the event; a false value falls through to the
        // base view below.
        boolean ret = false;
        // Be sure that the event is passed to the gesture detector.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            ret = true;
        } else {
            Log.i(TAG,"onTouchEvent event:"+event.toString());
            if(mOnGestureListener2 != null)
            {
                // Only ACTION_UP goes to the second listener; any other action, or an up with no
                // listener set, reaches the base view instead.
                switch (event.getAction()) 
                {
                    case MotionEvent.ACTION_UP:
                    {
                        // The up listener's result is final; the view itself does not see the event.
                        return mOnGestureListener2.onUp(event);
                    }
                }
            }
            if(!ret)
                ret = super.onTouchEvent(event);
        }
        return ret;
    }
}
