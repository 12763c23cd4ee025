/*
 * Builds the body view for a dialog, showing either a single-choice list or a hint text when there
 * is nothing to list. A caller supplies items through setSingleChoiceItems and a hint through
 * either setEmptyHint overload, then calls createView, which inflates the data_list layout and
 * fills either its list or its empty_text view. The list's adapter keeps the checked position
 * itself. Tapping a row updates that position, reports it to the listener and redraws the list so
 * only that row's radio button is checked.
 */
package cn.com.lannotro.swiftmedia.android.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import ph.com.smart.viewstream.R;

public class DialogContentPanel {

    private Activity mActivity = null;

    private String mEmptyHint = null;

    /**
     * -1 means no resource id; createView uses this only when it is above zero and no non-empty
     * hint string is set.
     */
    private int mEmptyHintResourceId = -1;

    private ListAdapter mListAdapter;

    public DialogContentPanel(Activity context) {
        mActivity = context;
    }

    public void setSingleChoiceItems(CharSequence[] contents, int checkedItem,
            OnItemClickListener listener) {

        // Replaces any earlier adapter, so call this before createView or the new items are not
        // shown.
        mListAdapter = new SingleChoiceAdapter(mActivity, contents, checkedItem, listener);
    }

    public void setEmptyHint(String emptyHint) {
        mEmptyHint = emptyHint;
    }

    public void setEmptyHint(int emptyHintResource) {
        mEmptyHintResourceId = emptyHintResource;
    }

    public View createView() {

        View dialogContent = LayoutInflater.from(mActivity).inflate(R.layout.data_list, null);

        // A missing adapter and an empty item array both fall through to the hint branch, since
        // getCount() is 0 for an empty array.
        if(mListAdapter != null && mListAdapter.getCount() > 0) {
        ListView listView = (ListView)dialogContent.findViewById(R.id.data_list);

            listView.setAdapter(mListAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        else {
            TextView hintTextView = (TextView)dialogContent.findViewById(R.id.empty_text);
            hintTextView.setVisibility(View.VISIBLE);
            // A non-empty string hint wins over the resource id; with neither set, the text view
            // is still made visible with whatever text the layout gives it.
            if(!TextUtils.isEmpty(mEmptyHint)) {
                hintTextView.setText(mEmptyHint);
            }
            else if(mEmptyHintResourceId > 0) {
                hintTextView.setText(mEmptyHintResourceId);
            }
        }

        return dialogContent;
    }

    public static class ViewHolder {
        public TextView textView;

        public RadioButton radioButton;
    }

    public static class SingleChoiceAdapter extends BaseAdapter {

        private CharSequence mContents[];

        private Activity mActivity = null;
        private LayoutInflater mLayoutInflater;

        /**
         * Position drawn as checked; a value that matches no position, such as -1, leaves every
         * row unchecked.
         */
        int mCheckedItemIndex = 0;

        OnItemClickListener mOnItemClickListener = null;

        public SingleChoiceAdapter(Activity context, CharSequence[] contents, int checkedItem,
                OnItemClickListener listener) {
            mActivity = context;
            mLayoutInflater = LayoutInflater.from(mActivity);
            mContents = contents;

            mCheckedItemIndex = checkedItem;

            mOnItemClickListener = listener;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public int getCount() {
            return mContents.length;
        }

        @Override
        public Object getItem(int position) {
            return mContents[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            View view;

            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so the child lookups run once
            // per inflated row.
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.item_single_choice, null);

                holder = new ViewHolder();
                holder.textView = (TextView)view.findViewById(R.id.name);
                holder.radioButton = (RadioButton)view.findViewById(R.id.choice);

                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder)convertView.getTag();
            }

            // The click listener is set on every bind because a recycled row may now show a
            // different position, and the closure must capture the current i.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The index is updated before the redraw so that getView sees the new row as
                    // checked.
                    mCheckedItemIndex = i;

                    mOnItemClickListener.onClicked(i);

                    // Notice data set change
                    notifyDataSetChanged();
                }
            });

            holder.textView.setText(mContents[i]);

            // Both branches are needed because a recycled row may still carry the check from the
            // position it showed before.
            if (mCheckedItemIndex == i) {
                holder.radioButton.setChecked(true);
            }
            else {
                holder.radioButton.setChecked(false);
            }

            return view;
        }
    }

    public interface OnItemClickListener {
        public void onClicked(int position);
    }
}
