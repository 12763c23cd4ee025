/*
 * Background task that lists a product's episodes through the content client and passes the
 * resulting EpisodeVO, with a current-episode index, to an optional listener on the UI thread. The
 * listener has to be registered with setOnGetEpisodeListener before execute so onPostExecute can
 * find it. Any failure, or a missing manager or client, still reaches the listener, as a null
 * EpisodeVO.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.com.lannotro.swiftmedia.android.SwiftMediaContentProvider;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.Episode;
import cn.com.lannotro.swiftmedia.sdk.model.EpisodeVO;

import java.util.ArrayList;
import java.util.List;

public class GetTrailersTask extends AsyncTask<Long, Void, EpisodeVO> {
    private static final String TAG = "GetTrailersTask";

    private List<Episode> mDataList = new ArrayList<Episode>();
    private Context mContext;
    /**
     * Optional callback. If it is null the fetched result is dropped.
     */
    private OnGetEpisodeListener mOnGetEpisodeListener;
    private EpisodeVO        mEpisodeVO   =   null;
    /**
     * Passed to the listener with every result. It starts at 0.
     */
    private int              mCurrentEpisodeIndex = 0;
    /**
     * Product id from the first execute parameter. It is -1 until doInBackground runs.
     */
    private long             mProductId = -1;

    public GetTrailersTask(Context context) {
        mContext = context;
    }

    public interface OnGetEpisodeListener{
        void onGetEpisodes(EpisodeVO episodeVO, int curEpisodeIndex);
    }

    public void setOnGetEpisodeListener(OnGetEpisodeListener onGetEpisodeListener){
        mOnGetEpisodeListener = onGetEpisodeListener;
    }

    @Override
    protected EpisodeVO doInBackground(Long ... params) {

        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager != null) {
            ProductClient contentClient = clientManager.getContentClient();
            if (contentClient != null) {
                // params[0] is read without a length check, so execute has to be given an id; an
                // empty call throws here.
                mProductId = params[0];
                // Cleared first, so a failed fetch returns null instead of a result from an
                // earlier run.
                mEpisodeVO = null;
                try{
                    mEpisodeVO  =   contentClient.listEpisodes(mProductId);
                    // If listEpisodes returns null, toString throws a NullPointerException. The
                    // generic catch below logs it and the task returns null.
                    Log.i(TAG, mEpisodeVO.toString());
                } catch(ScmsClientException error) {
                    Log.e(TAG, "access error : " + error + " error code:" + error.getStatusCode());
                } catch(Exception error) {
                    Log.e(TAG, "error : " + error);
                }

                return mEpisodeVO;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(EpisodeVO episodeVO){
        // Runs on the UI thread with the doInBackground result, which is null on any failure.
        if(null != mOnGetEpisodeListener){
            mOnGetEpisodeListener.onGetEpisodes(episodeVO, mCurrentEpisodeIndex);
        }
    }

    private void updateDataBase(){
        if(null == mEpisodeVO){
            return;
        }

        List<Episode>  episodeList  =   mEpisodeVO.getEpisodes();
        if(null == episodeList){
            return;
        }

        int size  =  episodeList.size();
        if(size <= 0){
            return;
        }
        String whereClause = "";
        StringBuilder sb   =   new StringBuilder();
        sb.append("product_id")
                .append(" = ")
                .append("'")
                .append(mProductId + "")
                .append("'");
        whereClause =  sb.toString();

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(SwiftMediaContentProvider.WatchHistoryColumn.CONTENT_URI,
                null,
                whereClause,
                null,
                null
        );
        if(cursor == null || cursor.getCount() != size){
            contentResolver.delete(SwiftMediaContentProvider.WatchHistoryColumn.CONTENT_URI, whereClause, null);
            for(int i = 0; i < size; i++){
                Episode episode  =   episodeList.get(i);
                ContentValues values = new ContentValues();
                values.put("product_id", mProductId);
                values.put("category", 2);
                values.put("episode_name", episode.getEpisodeTitle());
                values.put("title", episode.getEpisodeTitle());
                values.put("src_path", episode.getSrcPath());
                values.put("hls_path", episode.getHlsPath());
                values.put("episode_index", episode.getSequence());
                contentResolver.insert(SwiftMediaContentProvider.WatchHistoryColumn.CONTENT_URI, values);
            }
        }else{
            cursor.moveToFirst();
            mCurrentEpisodeIndex = cursor.getInt(cursor.getColumnIndex("episode_index"));

            for(int i = 0; i < size; i++){
                Episode episode  =   episodeList.get(i);
                ContentValues values = new ContentValues();
                values.put("src_path", episode.getSrcPath());
                values.put("hls_path", episode.getHlsPath());
                values.put("category", 2);
                values.put("episode_name", episode.getEpisodeTitle());
                values.put("title", episode.getEpisodeTitle());

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("product_id")
                        .append(" = ")
                        .append("'")
                        .append(mProductId + "")
                        .append("'")
                        .append(" AND ")
                        .append("episode_index")
                        .append(" = ")
                        .append("'")
                        .append(episode.getSequence())
                        .append("'");
                whereClause = stringBuilder.toString();

                contentResolver.update(SwiftMediaContentProvider.WatchHistoryColumn.CONTENT_URI, values, whereClause, null);
            }
        }
        if(cursor != null){
            cursor.close();
        }
    }

    protected void addData() {

        Episode episode01   =   new Episode();
        episode01.setEpisodeTitle("11111111111111111");
        episode01.setSequence(0);
        mDataList.add(episode01);
        Episode episode11   =   new Episode();
        episode11.setEpisodeTitle("aaaaaaaaaaaaaaaaa");
        episode11.setSequence(1);
        mDataList.add(episode11);

        Episode episode02   =   new Episode();
        episode02.setEpisodeTitle("22222222222222222");
        episode02.setSequence(2);
        mDataList.add(episode02);
        Episode episode12   =   new Episode();
        episode12.setEpisodeTitle("BBBBBBBBBBBBBBBB");
        episode12.setSequence(3);
        mDataList.add(episode12);

        Episode episode03   =   new Episode();
        episode03.setEpisodeTitle("33333333333333333");
        episode03.setSequence(4);
        mDataList.add(episode03);
        Episode episode13   =   new Episode();
        episode13.setEpisodeTitle("ccccccccccccccccc");
        episode13.setSequence(5);
        mDataList.add(episode13);

        Episode episode04   =   new Episode();
        episode04.setEpisodeTitle("44444444444444444");
        episode04.setSequence(6);
        mDataList.add(episode04);
        Episode episode14   =   new Episode();
        episode14.setEpisodeTitle("ddddddddddddddddd");
        episode14.setSequence(7);
        mDataList.add(episode14);

        Episode episode05   =   new Episode();
        episode05.setEpisodeTitle("55555555555555555");
        episode05.setSequence(8);
        mDataList.add(episode05);
        Episode episode15   =   new Episode();
        episode15.setEpisodeTitle("GGGGGGGGGGGG");
        episode15.setSequence(9);
        mDataList.add(episode15);

        Episode episode06   =   new Episode();
        episode06.setEpisodeTitle("HHHHHHH");
        episode06.setSequence(10);
        mDataList.add(episode06);
    }
}
