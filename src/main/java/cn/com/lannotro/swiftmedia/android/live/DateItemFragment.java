/*
 * Shows one day's programme guide for a channel as a list and, on today's page, keeps the
 * programme airing now highlighted. onCreateView builds a guide file URL from the channel path
 * argument and the date shifted by the offset argument. ParseDateListTask downloads that file into
 * a cache file on a background thread and splits each line into a DateItem. The loaded list is
 * wrapped in DateItemAdapter; for offset 0 its checkCurrentItem picks the current programme, and
 * mUpdateItem repeats that check every minute on a private HandlerThread. Visibility and
 * view-destruction callbacks stop, restart or clean up that loop and the cached file.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ph.com.smart.viewstream.R;

public class DateItemFragment extends Fragment {

    /**
     * Argument keys: CHANNEL_NAME holds the base path that the day's file name is appended to, and
     * DATE_OFFSET holds the number of days from today.
     */
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_ID = "channel_id";
    public static final String DATE_OFFSET = "date_offset";
    private static final String TAG = "DateItemFragment";
    /**
     * Delay between re-checks of the current programme, in milliseconds (one minute).
     */
    private static final int UPDATE_TIME = 60 * 1000;
    private static final String CHANNEL_URL = "http://cdn.example/channelepg";

    private Activity mActivity = null;
    private View mRootView = null;
    private DateItemAdapter mDateItemAdapter = null;
    private ListView mListView = null;
    /**
     * Days added to today's date; 0 marks the page that tracks the live programme.
     */
    private int mDateOffset = 0;
    /**
     * Date string of this page, fixed at creation and compared with the live date in
     * checkCurrentItem.
     */
    private String mCurrentDate = null;
    /**
     * Handler on a background looper, used only to schedule mUpdateItem; the UI work itself is
     * sent back with runOnUiThread.
     */
    private Handler mThreadHandler = null;
    /**
     * Index of the item last marked selected; it starts at -1, so the first check always counts as
     * a programme change and notifies the listener.
     */
    private int mCurrentFocusItemIndex = -1;
    private OnProgramChangedListener mProgramChangedListener = null;
    /**
     * Full guide URL, kept so setUserVisibleHint can reload or delete the same day's file later;
     * it stays null when there are no arguments or no path.
     */
    private String urlEPG = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.date_list, null);
        setUI();

        // Each created view gets its own looper thread, which onDestroyView quits.
        HandlerThread handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        mThreadHandler = new Handler(handlerThread.getLooper());

        Bundle args = getArguments();
        if (args != null) {
            mDateOffset = args.getInt(DATE_OFFSET, 0);
            // Shifting the calendar by the offset means that, for example, an offset of -1 loads
            // yesterday's file.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, mDateOffset);
            mCurrentDate = Utils.getSimpleDate(calendar.getTimeInMillis());
            Log.i(TAG, "EPG CurrentDate: " + mCurrentDate);
            StringBuilder strBuilder = new StringBuilder();
            String epgPath = args.getString(CHANNEL_NAME);
            strBuilder.append(epgPath);
            // Without a channel path nothing is loaded and the list is left without an adapter.
            if (epgPath == null) return mRootView;

            // A separator is added only when the path lacks one, so both "a/b" and "a/b/" become
            // "a/b/<date>.txt".
            if (epgPath.endsWith(File.separator)) {
                strBuilder.append(mCurrentDate).append(".txt");
            } else {
                strBuilder.append("/").append(mCurrentDate).append(".txt");
            }
            urlEPG = strBuilder.toString();
            Log.i(TAG, "EPG: " + urlEPG);
            // The anonymous subclass supplies the UI-side step, because ParseDateListTask's own
            // onPostExecute does nothing.
            new ParseDateListTask(mActivity) {
                @Override
                protected void onPostExecute(List<DateItem> dateItems) {
                    mDateItemAdapter = new DateItemAdapter(mActivity, dateItems);
                    mListView.setAdapter(mDateItemAdapter);
                    // Only today's page highlights and scrolls to the airing programme and starts
                    // the one-minute refresh; pages for other days just show the list.
                    if (mDateOffset == 0) {
                        mCurrentFocusItemIndex = mDateItemAdapter.checkCurrentItem();
                        mDateItemAdapter.notifyDataSetChanged();
                        mListView.setSelection(mCurrentFocusItemIndex);
                        mThreadHandler.postDelayed(mUpdateItem, UPDATE_TIME);
                    }
                }
            }.execute(strBuilder.toString());
        }

        return mRootView;
    }

    public void setOnProgramChangedListener(OnProgramChangedListener listener) {
        mProgramChangedListener = listener;
    }

    /**
     * Must run after mRootView is inflated, because it looks the list up inside that view.
     */
    public void setUI() {
        mListView = (ListView) mRootView.findViewById(R.id.data_list);
    }

    /**
     * Background loader: the URL in params[0] is fetched into a cache file named from it, then
     * parsed. Any exception leaves the result null, which DateItemAdapter turns into an empty
     * list.
     */
    static class ParseDateListTask extends AsyncTask<String, Void, List<DateItem>> {

        private Activity mActivity = null;

        public ParseDateListTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected List<DateItem> doInBackground(String[] params) {
            List<DateItem> dataList = null;
            if (!TextUtils.isEmpty(params[0])) {
                // The cache file name is derived from the URL, so each channel and date maps to
                // its own file.
                String fileName = Utils.getParentFileName(params[0]);
                if (!TextUtils.isEmpty(fileName)) {
                    String file = Utils.generateCacheFile(mActivity, fileName);
                    if (!TextUtils.isEmpty(file)) {
                        File epg;
                        try {
                            epg = new File(file);
                            if (epg.exists()) {
                                epg.delete();
                            }
                            if (epg.exists() && epg.length() > 0) {
                                dataList = parseFile(epg);
                            } else {
                                // The download's return value is not checked; parsing depends only
                                // on whether the file exists afterwards. downloadUrlTo creates the
                                // file before connecting, so a failed request can leave an empty
                                // or partial file, which parses to an empty or partial list.
                                downloadUrlTo(params[0], file);
                                epg = new File(file);
                                if (epg.exists()) {
                                    dataList = parseFile(epg);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return dataList;
        }

        @Override
        protected void onPostExecute(List<DateItem> dateItems) {
        }

        /**
         * Reads lines until the first empty line or the end of the file, and each line needs two
         * tabs. For example, "20:00\t60\tNews" gives date "20:00", duration "60" and content name
         * "News". A line with fewer tabs makes indexOf return -1, so substring throws, and only
         * the items read before that line are returned.
         */
        public List<DateItem> parseFile(File file) {
            FileReader fr = null;
            BufferedReader br = null;
            List<DateItem> dataList = new ArrayList<DateItem>();
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                String strLine;
                // Each line holds start time, duration and content name, separated by tabs
                while (true) {
                    strLine = br.readLine();
                    if (TextUtils.isEmpty(strLine)) break;
                    DateItem dateItem = new DateItem();
                    int index = strLine.indexOf("\t");
                    dateItem.setDate(strLine.substring(0, index));
                    String strTmp = strLine.substring(index + 1);
                    index = strTmp.indexOf("\t");
                    dateItem.setDuration(strTmp.substring(0, index));
                    dateItem.setContentName(strTmp.substring(index + 1));
                    dataList.add(dateItem);
                }

                return dataList;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return dataList;
        }

        private static final int IO_BUFFER_SIZE = 2048;

        /**
         * Streams the response body into filename in 1024-byte chunks and returns true after the
         * body is fully copied and flushed. An IOException is logged and yields false, but the
         * output file has already been created by then.
         */
        public boolean downloadUrlTo(String urlString, String filename) {
            final File file = new File(filename);
            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            BufferedInputStream in = null;

            try {
                final OutputStream outputStream = new FileOutputStream(file);
                out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
                final URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);

                byte [] cnt = new byte [1024];
                int read;
                while ((read = in.read(cnt, 0, 1024)) != -1) {
                    out.write(cnt, 0, read);
                }
                out.flush();

                return true;
            } catch (final IOException e) {
                Log.e(TAG, "Error in download file - " + e);
            } finally {
                // The connection is released and both streams are closed on every path; errors
                // while closing are ignored.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (final IOException e) {
                }
            }

            return false;
        }
    }

    /**
     * One guide entry parsed from a file line. The selected flag is the highlight that
     * checkCurrentItem sets and getView reads.
     */
    public static class DateItem {

        private String date;
        private String duration;
        private String contentName;
        private boolean selected = false;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getContentName() {
            return contentName;
        }

        public void setContentName(String contentName) {
            this.contentName = contentName;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * An inner, non-static class, because checkCurrentItem reads the fragment's mDateOffset,
     * mCurrentDate, mCurrentFocusItemIndex and listener.
     */
    public class DateItemAdapter extends BaseAdapter {

        private List<DateItem> mDateItemList;
        private Activity mActivity;
        private Resources resources;

        public DateItemAdapter(Activity activity, List<DateItem> dateItems) {
            mActivity = activity;
            resources = mActivity.getResources();
            // A null list from a failed load becomes an empty one, so getCount returns 0 instead
            // of failing.
            if (dateItems == null) {
                mDateItemList = new ArrayList<DateItem>();
            } else {
                mDateItemList = dateItems;
            }
        }

        /**
         * Returns the index of the programme airing now, or -1 when this page's date is earlier
         * than the live date. It walks the start times in list order to the first one later than
         * the current hour and minute, then takes the entry before it. With starts 08:00, 09:30
         * and 11:00 at 10:15, i stops at 2 and index 1 is chosen. Before the first start, index 0
         * is kept; past the last, i reaches the size and the last entry is chosen. An empty list
         * returns 0 and selects nothing.
         */
        public int checkCurrentItem() {
            int currentItemIndex = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, mDateOffset);
            String currentDate = Utils.getSimpleDate(calendar.getTimeInMillis());
            // Dates and times are compared as strings. The page date was fixed when the view was
            // created, so after the day rolls over, today's page falls into the -1 branch.
            if (mCurrentDate.compareTo(currentDate) >= 0) {
                String currentHourMinute = Utils.getHourMinute(calendar.getTimeInMillis());
                int dateListSize = mDateItemList.size();
                for (int i = 0; i <= dateListSize && dateListSize > 0; i++) {
                    if (i == dateListSize
                            || currentHourMinute.compareTo(mDateItemList.get(i).getDate()) < 0) {
                        if (i > 0) {
                            currentItemIndex = i - 1;
                        }
                        mDateItemList.get(currentItemIndex).setSelected(true);
                        // Only when the index changes is the old highlight cleared (if its index
                        // is in range) and the listener told the new programme's name, so the
                        // listener is not called on every minute tick.
                        if (mCurrentFocusItemIndex != currentItemIndex) {
                            if (mCurrentFocusItemIndex >= 0 && mCurrentFocusItemIndex < dateListSize) {
                                mDateItemList.get(mCurrentFocusItemIndex).setSelected(false);
                            }
                            if (mProgramChangedListener != null) {
                                mProgramChangedListener.onProgramChanged(mDateItemList.get
                                        (currentItemIndex).getContentName());
                            }
                        }
                        break;
                    }
                }
            } else {
                currentItemIndex = -1;
            }

            return currentItemIndex;
        }

        @Override
        public int getCount() {
            return mDateItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDateItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the tag. Both the background and
         * the text colours are set from the selected flag on every bind, so a recycled row never
         * keeps its old state.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.item_date_program, null);
                holder = new ViewHolder();
                holder.startTimeView = (TextView) view.findViewById(R.id.start_time);
                holder.contentNameView = (TextView) view.findViewById(R.id.content_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            DateItem dateItem = mDateItemList.get(i);
            holder.startTimeView.setText(dateItem.getDate());
            holder.contentNameView.setText(dateItem.getContentName());
            if (dateItem.isSelected()) {
                view.setBackgroundResource(R.color.viewstream_list_item_selected);
                holder.startTimeView.setTextColor(resources.getColor(R.color.date_item_focus));
                holder.contentNameView.setTextColor(resources.getColor(R.color.date_item_focus));
            } else {
                view.setBackgroundResource(R.color.translucent);
                holder.startTimeView.setTextColor(resources.getColor(R.color.date_item_normal));
                holder.contentNameView.setTextColor(resources.getColor(R.color.date_item_normal));
            }
            return view;
        }
    }

    static class ViewHolder {
        public TextView startTimeView;
        public TextView contentNameView;
    }

    /**
     * Runs on the handler thread and hands the re-check to the UI thread, because it touches the
     * adapter and the list. It reschedules itself every UPDATE_TIME until the activity is
     * finishing, then stops.
     */
    private Runnable mUpdateItem = new Runnable() {
        @Override
        public void run() {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentFocusItemIndex = mDateItemAdapter.checkCurrentItem();
                        mDateItemAdapter.notifyDataSetChanged();
                        mListView.setSelection(mCurrentFocusItemIndex);
                    }
                });
                mThreadHandler.postDelayed(mUpdateItem, UPDATE_TIME);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Pending ticks are dropped before the looper quits, so no queued mUpdateItem runs after
        // the view is gone.
        mThreadHandler.removeCallbacksAndMessages(null);
        mThreadHandler.getLooper().quit();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Removing the callback first keeps at most one tick pending. The loop restarts only when
        // the page is shown again and a list has loaded.
        mThreadHandler.removeCallbacks(mUpdateItem);
        if (!hidden && mDateItemAdapter != null) {
            mThreadHandler.postDelayed(mUpdateItem, UPDATE_TIME);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before onCreateView (the pager's first call) urlEPG is unset: onCreateView parses the page.
        if (isVisibleToUser && urlEPG != null) {
            // Becoming visible again downloads and parses the page afresh and replaces the
            // adapter.
            new ParseDateListTask(mActivity) {
                @Override
                protected void onPostExecute(List<DateItem> dateItems) {
                    mDateItemAdapter = new DateItemAdapter(mActivity, dateItems);
                    mListView.setAdapter(mDateItemAdapter);
                    if (mDateOffset == 0) {
                        mCurrentFocusItemIndex = mDateItemAdapter.checkCurrentItem();
                        mDateItemAdapter.notifyDataSetChanged();
                        mListView.setSelection(mCurrentFocusItemIndex);
                        mThreadHandler.postDelayed(mUpdateItem, UPDATE_TIME);
                    }
                }
            }.execute(urlEPG);
        } else {
            // When the page is not visible to the user, its cache file is deleted.
            String fileName = Utils.getParentFileName(urlEPG);
            if (fileName != null) {
                String file = Utils.generateCacheFile(mActivity, fileName);
                File epg = new File(file);
                if (epg.exists()) {
                    Log.i(TAG, "==== Delete file exists ====");
                    Log.i(TAG, file);
                    epg.delete();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
