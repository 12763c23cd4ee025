/*
 * Builds dialogs in the app's own look from a single inflated layout. Builder records resource
 * ids, an optional custom view, cancel settings and two button slots, and create() turns them into
 * a new PureDialog. create() fills or hides the title and message, inserts or hides the custom
 * view container, and wires each button so a click calls its listener with the matching
 * DialogInterface constant and then dismisses. The dialog comes back unshown, so the caller must
 * show it.
 */
package cn.com.lannotro.swiftmedia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ph.com.smart.viewstream.R;

/**
 * Dialog in the app's own look: a title, a message or a custom view, and up to two buttons.
 * Built with PureDialog.Builder.
 */
public class PureDialog extends Dialog {

    public PureDialog(Context context) {
        super(context);
        // This must run before setContentView, which create() calls later. It drops the platform
        // title bar, so only the layout's own title appears.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects the parts and makes the dialog in create(). Parts that are not set are hidden; a
     * button is shown only when its text is set.
     */
    public static class Builder {

        private Context mContext;

        /**
         * Zero means not set: setText hides the view for id 0, and no Android resource uses id 0.
         */
        private int mTitleId;

        private int mMessageId;

        private View mContentView;

        private boolean mCancelable = true;

        /**
         * This may stay null; create() passes it to the dialog unchanged.
         */
        private DialogInterface.OnCancelListener mOnCancelListener;

        /**
         * Zero leaves the positive button hidden; the negative pair below follows the same rule.
         */
        private int mPositiveTextId;

        private DialogInterface.OnClickListener mPositiveListener;

        private int mNegativeTextId;

        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder setView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        /**
         * The listener may be null; the button then only closes the dialog.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveTextId = textId;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeTextId = textId;
            mNegativeListener = listener;
            return this;
        }

        public PureDialog create() {
            PureDialog dialog = new PureDialog(mContext);
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pure_dialog, null);

            setText((TextView) rootView.findViewById(R.id.dialog_title), mTitleId);
            setText((TextView) rootView.findViewById(R.id.dialog_message), mMessageId);

            ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.dialog_content);
            if (mContentView != null) {
                // The custom view must not have a parent yet, or ViewGroup.addView throws
                // IllegalStateException. After setView, a second create() on the same builder
                // therefore fails, because the view already sits in the first dialog's layout.
                contentView.addView(mContentView);
            } else {
                contentView.setVisibility(View.GONE);
            }

            // The which value lets one listener serve both buttons and tell them apart.
            setButton(dialog, (TextView) rootView.findViewById(R.id.positive_button),
                    mPositiveTextId, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (TextView) rootView.findViewById(R.id.negative_button),
                    mNegativeTextId, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(rootView);
            dialog.setCancelable(mCancelable);
            // Buttons end with dismiss(), which does not call this listener. It fires only when
            // the dialog is cancelled, for example by the back key while the dialog is cancelable.
            dialog.setOnCancelListener(mOnCancelListener);
            return dialog;
        }

        /**
         * Title, message and both buttons go through here, so any part whose id is 0 takes up no
         * space (GONE, not INVISIBLE).
         */
        private void setText(TextView textView, int textId) {
            if (textId != 0) {
                textView.setText(textId);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        /**
         * The listener is told first, then the dialog is dismissed.
         */
        private void setButton(final PureDialog dialog, TextView button, int textId,
                final DialogInterface.OnClickListener listener, final int which) {
            setText(button, textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // This runs whether or not a listener is set, so a listener cannot keep the
                    // dialog open.
                    dialog.dismiss();
                }
            });
        }
    }
}
