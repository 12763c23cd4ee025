/*
 * Holds one page of results as Jackson fills it: each field takes the JSON key named in its
 * annotation, and the getters hand the values back unchanged through the PagingList interface.
 * Nothing here derives or checks one field from another, so the totals, indexes and has-next flags
 * are only as consistent as the server sent them.
 */
package cn.com.lannotro.commons.paging;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One page of a longer list, with the totals of the whole list. Read from JSON as
 * {list, total_count, current_page_number, total_page_number, page_size, start_index, end_index,
 * has_next, has_pre}.
 */
public class PagingArrayList<E> implements PagingList<E> {
    /**
     * Starts as an empty list, so a page whose JSON has no list key reads as empty; an explicit
     * null in the JSON replaces it, which size() guards against by returning 0.
     */
    @JsonProperty("list")
    private List<E> list = new ArrayList<E>();
    @JsonProperty("current_page_number")
    private int currentPageNumber;
    @JsonProperty("total_page_number")
    private int totalPageNumber;
    @JsonProperty("page_size")
    private int pageSize;
    @JsonProperty("total_count")
    private int totalCount;
    @JsonProperty("start_index")
    private int startIndex;
    @JsonProperty("end_index")
    private long endIndex;
    @JsonProperty("has_next")
    private boolean hasNext;
    @JsonProperty("has_pre")
    private boolean hasPre;

    public PagingArrayList() {
    }

    @Override
    public List<E> getList() {
        return list;
    }

    @Override
    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    @Override
    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public long getEndIndex() {
        return endIndex;
    }

    @Override
    public boolean isHasNext() {
        return hasNext;
    }

    @Override
    public boolean isHasPre() {
        return hasPre;
    }

    @Override
    public int size() {
        return list == null ? 0 : list.size();
    }
}
