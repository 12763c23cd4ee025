package cn.com.lannotro.swiftmedia.sdk.client;

import cn.com.lannotro.commons.paging.PagingList;
import cn.com.lannotro.swiftmedia.sdk.model.WatchRecord;

import java.util.List;

/**
 * Watchlist operation client class.<br>
 * These operations are support by ConvSwiftMedia servlet.
 */
public interface WatchlistClient {

    /**
     * Save one watchrecord
     * @param record
     */
    String addWatchRecord(WatchRecord record);

    /**
     * Return current user's watchlist.
     * @param page Page index, start from 1.
     * @param pageSize Max record on page.
     * @return WatchRecord list.
     */
    List<WatchRecord> listWatchRecords(int page, int pageSize);


    /**
     * Paging and Return the current user's watchlist.
     * @param page Page index, start from 1.
     * @param pageSize Max record on page.
     * @return WatchRecord list.
     */
    PagingList<WatchRecord> pagingListWatchRecords(int page, int pageSize);

    /**
     * Remove watch records by passed ids.
     * @param ids Watch record id list
     */
    void removeWatchRecords(long[] ids);

    /**
     * Delete the current user's watchlist.
     */
    void emptyWatchRecords();
    /**
     * Return current user's last watch record.
     */
    WatchRecord getLastWatchRecord();


}
