package cn.com.lannotro.commons.paging;

import java.util.List;

/**
 * List for paging
 * 
 */
public interface PagingList<E> {

    /**
     * return the result list
     * 
     * @return
     */
    public List<E> getList();

    /**
     * get the current page number
     * 
     * @return
     */
    public int getCurrentPageNumber();

    /**
     * get the total page number
     * 
     * @return
     */
    public int getTotalPageNumber();

    /**
     * get the page size of the pagination
     * 
     * @return
     */
    public int getPageSize();

    /**
     * get the total count of the pagination
     * 
     * @return
     */
    public int getTotalCount();

    /**
     * get the start index of the pagination
     * 
     * @return
     */
    public int getStartIndex();

    /**
     * get the end index of the pagination
     * 
     * @return
     */
    public long getEndIndex();

    /**
     * get if has next pagination
     * 
     * @return
     */
    public boolean isHasNext();

    /**
     * get if has previous pagination
     * 
     * @return
     */
    public boolean isHasPre();

    /**
     * return the result list size
     * 
     * @return
     */
    public int size();
}
