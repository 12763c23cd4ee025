/*
 * Shows a transaction history screen: a title bar with a back button and a hidden delete button,
 * above a list of date groups. Each ListView row is one date group whose LinearLayout gets one
 * child view per entry in mDataList, so every group shows as many transactions as the list holds.
 * Holders kept in view tags let recycled rows and their children skip repeated findViewById calls.
 * The date, time, cost and product texts are fixed strings; mDataList only decides how many rows
 * and children appear.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class TransactionListActivity extends FragmentActivity {

    private TransactionListAdapter mTransactionListAdapter;
    private List<String> mDataList;

    private View mProgressBar;
    /**
     * Shared click handler; only back_btn is handled and closes the activity, and any other id is
     * ignored.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_list);

        // Created before testData appends to it and before the adapter reads its size.
        mDataList = new ArrayList<String>();
        testData();

        mProgressBar = findViewById(R.id.loading_bar);
        findViewById(R.id.back_btn).setOnClickListener(mClickListener);
        // INVISIBLE hides the button but still keeps its space in the layout, unlike GONE.
        findViewById(R.id.delete_btn).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.my_transaction);

        mTransactionListAdapter = new TransactionListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.data_list);
        listView.setAdapter(mTransactionListAdapter);
    }
    
    /**
     * TEST ONLY
     */
    private void testData(){
        mDataList.add("a");
        mDataList.add("a");
        mDataList.add("a");
        mDataList.add("a");
        mDataList.add("a");
        mDataList.add("a");
        mDataList.add("a");
    }

    /**
     * Caches the three text fields of one transaction child so they are found only once per child.
     */
    private static class ItemHolder {
        public TextView time, cost, product;
    }

    /**
     * Caches the date label and the container for transaction children of one group row.
     */
    private static class ViewHolder {
        public LinearLayout linearLayout;
        public TextView textView;
    }

    /**
     * Both getCount and getView read mDataList, so with the seven placeholder entries the list
     * shows seven groups, each holding seven transaction children.
     */
    public class TransactionListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public TransactionListAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows look up their views once and store the holder as the tag; recycled rows
            // read it back.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_transaction_cluster, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.transaction_date);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.list_container);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText("22 JAN 2014");
            // The container may be recycled from another row, so its children are resized to fit
            // and refilled instead of being added again.
            setTransactionItems(holder.linearLayout, mDataList);

            return convertView;
        }

        /**
         * Makes the container hold exactly data.size() children, then writes text into each; null
         * arguments or an empty list leave the container as it is.
         */
        private void setTransactionItems(LinearLayout linearLayout, List<String> data) {
            if (linearLayout == null || data == null) {
                return;
            }

            int size = data.size();
            if (size > 0) {
                ItemHolder itemHolder = null;
                int count = linearLayout.getChildCount();

                // Example: 3 existing children and 7 entries inflate 4 more, each with its holder
                // attached as a tag.
                if (count < size) {// Add more
                    for (int i = count; i < size; i++) {
                        View child = mLayoutInflater.inflate(R.layout.item_transaction, null);
                        itemHolder = new ItemHolder();
                        itemHolder.time = (TextView) child.findViewById(R.id.time);
                        itemHolder.cost = (TextView) child.findViewById(R.id.cost);
                        itemHolder.product = (TextView) child.findViewById(R.id.product);

                        child.setTag(itemHolder);
                        linearLayout.addView(child);
                    }
                } else if (count > size) {// Remove unused
                    // Example: 9 children and 7 entries run the loop twice, removing index 0 each
                    // time, so the remaining children shift down to indexes 0 to 6.
                    for (int i = count; i > size; i--) {
                        linearLayout.removeViewAt(0);
                    }
                }

                for (int i = 0; i < size; i++) {
                    View child = linearLayout.getChildAt(i);
                    Object obj = child.getTag();
                    // Children added above carry an ItemHolder tag; a child without one keeps the
                    // holder taken from an earlier child in this loop.
                    if (obj != null) {
                        itemHolder = (ItemHolder) obj;
                    }
                    // A holder is built and attached only when no tagged child has been seen yet
                    // in this call.
                    if (itemHolder == null) {
                        itemHolder = new ItemHolder();
                        itemHolder.time = (TextView) child.findViewById(R.id.time);
                        itemHolder.cost = (TextView) child.findViewById(R.id.cost);
                        itemHolder.product = (TextView) child.findViewById(R.id.product);
                        child.setTag(itemHolder);
                    }
                    // Every child gets the same fixed text; the entries' own strings are never
                    // shown.
                    itemHolder.time.setText("18:45:07");
                    itemHolder.cost.setText("$10");
                    itemHolder.product.setText("The Dark Knight");
                }
            }

        }

    }
}
