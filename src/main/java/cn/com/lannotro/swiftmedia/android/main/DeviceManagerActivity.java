/*
 * Shows the user's registered devices in a list, with the device this app runs on pinned first,
 * and lets the user rename or delete an entry by long-pressing its row. A support Loader
 * (DeviceListLoader) fetches the list off the main thread through ClientManager's device client.
 * The activity's loader callbacks toggle the progress bar and empty view and hand the result to
 * DeviceListAdapter, which copies it and draws section headers for the first two rows. Rename and
 * delete run as background tasks that show a progress dialog and, when done, call onRefreshData.
 * That call clears the adapter and restarts the loader under the same id, so a fresh list is
 * fetched.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.MyDevice;
import cn.com.lannotro.swiftmedia.android.manager.MyDeviceClient;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PureDialog;

import com.nexstreaming.nexplayerengine.NexPlayer;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class DeviceManagerActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<List<MyDevice>> {

    /**
     * Fixed id under which the support LoaderManager keeps the device loader; initLoader reuses an
     * existing loader with this id (for example after rotation) while restartLoader replaces it,
     * so both calls must use the same value.
     */
    private static final int LOADER_ID = 1231234;
    /**
     * Holds the long-press menu currently shown so the row buttons' click handlers, created before
     * the dialog is built, can dismiss it; it is assigned before show(), so it is set by the time
     * a button can be clicked.
     */
    private PureDialog pureDialog;
    private DeviceListAdapter mDeviceListAdapter;
    private View mProgressBar;
    private View mEmptyView;

    /**
     * Only the header's back button is routed here, and it closes the activity.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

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

    /**
     * The layout must be set before setUI looks up views, and setUI must run before initLoader
     * because the loader callbacks use the adapter, progress bar and empty view it assigns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manager);
        setUI();
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Runs when the loader is first created or restarted, so the progress bar is shown for every
     * fetch, including those started by onRefreshData; both call sites pass null args.
     */
    public Loader<List<MyDevice>> onCreateLoader(int id, Bundle args) {
        showProgress(true);
        return new DeviceListLoader(this, args);
    }

    /**
     * Hides the progress bar and fills the adapter; a null result (no network, no client, or an
     * empty server list) and an empty list both show the empty-text view.
     */
    public void onLoadFinished(Loader<List<MyDevice>> loader, List<MyDevice> dataList) {
        showProgress(false);
        mDeviceListAdapter.setDataList(dataList);
        if (dataList == null || dataList.size() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the adapter so it stops showing rows produced by the discarded loader.
     */
    public void onLoaderReset(Loader<List<MyDevice>> loader) {
        mDeviceListAdapter.setDataList(null);
    }

    /**
     * Clears the rows first so stale entries are not shown, then restartLoader discards the
     * current loader and onCreateLoader starts a new fetch.
     */
    public void onRefreshData() {
        mDeviceListAdapter.setDataList(null);
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    private void setUI() {
        mProgressBar = findViewById(R.id.loading_bar);
        mEmptyView = findViewById(R.id.empty_text);
        findViewById(R.id.back_btn).setOnClickListener(mClickListener);
        // The delete button in the shared header is hidden with INVISIBLE, which keeps its layout
        // space.
        findViewById(R.id.delete_btn).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.device_manager);
        mDeviceListAdapter = new DeviceListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.data_list);
        listView.setAdapter(mDeviceListAdapter);
        // Long-pressing a row opens a menu dialog with rename and delete actions for that row's
        // device.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {

                final MyDevice myDevice = (MyDevice) mDeviceListAdapter.getItem(position);
                // Slot 0 holds null when no device matched this one, so a long press there is not
                // consumed and opens no menu.
                if (myDevice == null) {
                    return false;
                }
                PureDialog.Builder builder = new PureDialog.Builder(DeviceManagerActivity.this);

                View contentView = getLayoutInflater().inflate(R.layout.dialog_device_item, null);
                contentView.findViewById(R.id.dialog_rename_item).setOnClickListener(
                        new View.OnClickListener() {

                            public void onClick(View v) {
                                // Dismisses the menu before opening the rename dialog so only one
                                // dialog is on screen.
                                pureDialog.dismiss();
                                renameDevice(myDevice);
                            }
                        });

                contentView.findViewById(R.id.dialog_delete_item).setOnClickListener(
                        new View.OnClickListener() {

                            public void onClick(View v) {
                                pureDialog.dismiss();
                                // Deletes by device id in the background; onPostExecute reloads
                                // the list whether or not the delete succeeded, because
                                // DeleteDeviceTask logs failures and returns null in every case.
                                new DeleteDeviceTask() {
                                    ProgressDialog progressBar;

                                    @Override
                                    protected void onPreExecute() {
                                        progressBar = Utils.showProgress(DeviceManagerActivity.this,
                                                false);
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        progressBar.dismiss();
                                        onRefreshData();
                                    }

                                }.execute(myDevice.getId());
                            }
                        });

                builder.setView(contentView).setTitle(R.string.device_manager)
                        .setOnCancelListener(null);
                pureDialog = builder.create();
                pureDialog.show();
                // Returning true consumes the long press so no regular item click follows it.
                return true;
            }
        });
    }

    /**
     * Opens an input dialog prefilled with the current name and starts a rename task only when the
     * entered text is non-empty and differs from that name.
     */
    private void renameDevice(final MyDevice myDevice) {
        PureDialog.Builder builder = new PureDialog.Builder(this);
        builder.setTitle(R.string.rename);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.show_input_dialog, null, false);
        builder.setView(v);
        builder.setOnCancelListener(null);

        final EditText inputText = (EditText) v.findViewById(R.id.input_message);
        inputText.setText(myDevice.getName());
        // Moves the cursor to the end of the prefilled name, for example after the sixth character
        // of a six-letter name, so typing appends instead of inserting at the start.
        int length = inputText.length();
        if (length > 0) {
            Editable etext = inputText.getText();
            Selection.setSelection(etext, length);
        }
        inputText.requestFocus();

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newName = inputText.getText().toString();
                // An empty entry only shows a centered toast and sends no request.
                if (TextUtils.isEmpty(newName)) {
                    Toast toast = Toast.makeText(DeviceManagerActivity.this,
                            R.string.empty_content_hint, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (!newName.equals(myDevice.getName())) {
                    // The id and new name go in through the constructor, so execute() is called
                    // without parameters; once the task finishes the list is reloaded to show the
                    // new name.
                    new RenameDeviceTask(myDevice.getId(), newName) {

                        ProgressDialog progressBar;

                        @Override
                        protected void onPreExecute() {
                            progressBar = Utils.showProgress(DeviceManagerActivity.this, false);
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            progressBar.dismiss();
                            onRefreshData();
                        }

                    }.execute();
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        builder.create().show();

    }

    private void showProgress(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip repeated findViewById
     * lookups.
     */
    public static class ViewHolder {
        public View hierarchyTitle;
        public TextView hierarchyName;
        public ImageView imageView;
        public TextView name;
        public TextView info;
    }

    /**
     * Adapter over its own list: setDataList copies the given entries, so the rows change only
     * when setDataList is called again, not when the loader later builds a new list.
     */
    public static class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<MyDevice> mDataList;
        private FragmentActivity mActivity;

        public DeviceListAdapter(FragmentActivity context) {
            mActivity = context;
            mLayoutInflater = LayoutInflater.from(mActivity);

            mDataList = new ArrayList<MyDevice>();
        }

        /**
         * Null or empty input leaves the adapter empty; notifyDataSetChanged makes the ListView
         * redraw in both cases.
         */
        public void setDataList(List<MyDevice> list) {
            mDataList.clear();
            if (list != null && list.size() > 0) {
                mDataList.addAll(list);
            }
            notifyDataSetChanged();
        }

        public int getCount() {
            return mDataList.size();
        }

        public Object getItem(int position) {
            return mDataList.get(position);
        }

        /**
         * The row position doubles as the id, so ids follow list order rather than the devices'
         * own ids.
         */
        public long getItemId(int position) {
            return position;
        }

        /** Make a view to hold each row. */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_device, null);
                holder = new ViewHolder();
                holder.hierarchyTitle = convertView.findViewById(R.id.hierarchy_title);
                holder.hierarchyName = (TextView) convertView.findViewById(R.id.hierarchy_name);
                holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row 0 carries the current-device header and row 1 the devices header, matching the
            // loader's layout of this device in slot 0 followed by the rest; other rows hide the
            // header because a recycled view may still show one.
            if (position == 0) {
                holder.hierarchyTitle.setVisibility(View.VISIBLE);
                holder.hierarchyName.setText(R.string.current_device);
            } else if (position == 1) {
                holder.hierarchyTitle.setVisibility(View.VISIBLE);
                holder.hierarchyName.setText(R.string.devices);
            } else {
                holder.hierarchyTitle.setVisibility(View.GONE);
            }

            MyDevice currentDevice = mDataList.get(position);
            // The null placeholder in slot 0, left when no device matched this one, renders as a
            // blank row under the current-device header.
            if (currentDevice == null) {
                holder.imageView.setImageBitmap(null);
                holder.name.setText("");
                holder.info.setText("");
            } else {
                holder.name.setText(currentDevice.getName());
                holder.info.setText(Utils.getFormatTime(currentDevice.getCreateTime().getTime() * 1000));
                // The type is lower-cased and matched by substring in this order, so
                // "Android_Tablet" becomes "android_tablet" and gets the Android icon; a type
                // matching none of the four keys gets no image.
                String deviceType = currentDevice.getDeviceType().toLowerCase();
                if (deviceType.contains("android")) {
                    holder.imageView.setImageResource(R.drawable.ic_android);
                } else if (deviceType.contains("iphone")) {
                    holder.imageView.setImageResource(R.drawable.ic_ios);
                } else if (deviceType.contains("web_pc")) {
                    holder.imageView.setImageResource(R.drawable.ic_win);
                } else if (deviceType.contains("web_mac")) {
                    holder.imageView.setImageResource(R.drawable.ic_mac);
                } else {
                    holder.imageView.setImageBitmap(null);
                }
            }
            return convertView;
        }

    }

    /**
     * Fetches the device list in loadInBackground, which the support loader runs off the main
     * thread, and reorders it so this device comes first.
     */
    public static class DeviceListLoader extends AsyncDataLoader<MyDevice> {
        private static final String TAG = "DeviceListLoader";
        private Bundle mOptions;
        private Activity mActivity;
        /**
         * Last list built by loadInBackground; isBottomReached reads it.
         */
        private List<MyDevice> mDataList;

        public DeviceListLoader(Activity context, Bundle args) {
            super(context);
            mActivity = context;
            mOptions = args;
        }

        @Override
        public List<MyDevice> loadInBackground() {
            // Each early null return reaches onLoadFinished as null, which shows the empty view.
            if (!Utils.checkNetwork(mActivity)) {
                return null;
            }

            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return null;
            }

            MyDeviceClient channelClient = clientManager.getMyDeviceClient();
            if (channelClient == null) {
                return null;
            }

            if (mOptions != null) {
                mOptions.getInt("start_offset", 0);
                mOptions.getInt("load_count", 21);
            }

            try {
                List<MyDevice> dataList = channelClient.getMyDevices();
                if (dataList == null || dataList.size() <= 0) {
                    return null;
                }
                int listSize = dataList.size();
                // Capacity matches the server count, since the result holds those same devices
                // plus at most the slot-0 placeholder.
                mDataList = new ArrayList<MyDevice>(listSize);
                // Slot 0 is reserved for the device this app runs on
                mDataList.add(null);
                // The app's unique id from NexPlayer.getUniqueID is compared case-insensitively
                // with each device's client id; the match replaces the null in slot 0 and the rest
                // keep their server order, so [A, B(this), C] becomes [B, A, C], and with no match
                // [A, B, C] becomes [null, A, B, C].
                NexPlayer nexPlayer = new NexPlayer();
                String currentId = nexPlayer.getUniqueID(mActivity);
                
                for (int i = 0; i < listSize; i++) {
                    MyDevice device = dataList.get(i);
                    String clientId = device.getClientId();
                    if (clientId.equalsIgnoreCase(currentId)) {
                        mDataList.set(0, device);
                    } else {
                        mDataList.add(device);
                    }
                }
                return mDataList;
            } catch (HttpClientException e) {
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return mDataList;
        }

        /**
         * Reports whether fewer entries than the page size are held, with the size read from the
         * options' load_count and 21 by default; a null list, or for example 5 entries against 21,
         * gives true.
         */
        public boolean isBottomReached() {

            int count = 21;

            if (mOptions != null) {
                count = mOptions.getInt("load_count", 21);
            }

            return mDataList == null || (mDataList != null && mDataList.size() < count);
        }
    }

    /**
     * Takes the device id as the first execute argument; a missing client or missing arguments end
     * the task without a request, and request errors are logged rather than rethrown, so callers
     * cannot tell success from failure.
     */
    public static class DeleteDeviceTask extends AsyncTask<Long, Void, Void> {

        private static final String TAG = "DeleteDeviceTask";

        @Override
        protected Void doInBackground(Long... params) {
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return null;
            }

            MyDeviceClient deviceClient = clientManager.getMyDeviceClient();
            if (deviceClient == null || params == null || params.length <= 0) {
                return null;
            }

            try {
                deviceClient.deleteDevice(params[0]);
            } catch (HttpClientException e) {
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            return null;
        }

    }

    /**
     * Unlike DeleteDeviceTask, the id and new name are fixed at construction and any execute
     * arguments are ignored; errors are logged and swallowed in the same way.
     */
    public static class RenameDeviceTask extends AsyncTask<Long, Void, Void> {

        private static final String TAG = "DeleteDeviceTask";
        private long mDeviceId;
        private String mNewName;

        public RenameDeviceTask(long id, String newName) {
            this.mDeviceId = id;
            this.mNewName = newName;
        }

        @Override
        protected Void doInBackground(Long... params) {
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return null;
            }

            MyDeviceClient deviceClient = clientManager.getMyDeviceClient();
            if (deviceClient == null) {
                return null;
            }

            try {
                deviceClient.renameDevice(mDeviceId, mNewName);
            } catch (HttpClientException e) {
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return null;
        }

    }

}
