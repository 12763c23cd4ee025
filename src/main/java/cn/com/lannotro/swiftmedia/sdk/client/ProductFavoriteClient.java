package cn.com.lannotro.swiftmedia.sdk.client;

import cn.com.lannotro.commons.paging.PagingList;
import cn.com.lannotro.swiftmedia.sdk.model.ProductFavorite;

import java.util.List;
import java.util.Map;

/**
 * Favorites of the current user, addressed by product and series IDs.
 */
public interface ProductFavoriteClient {

   /**
    * Adds one favorite. The result comes back as an untyped Map, so callers read its entries by
    * key.
    */
   public Map addFavorite(ProductFavorite productFavorite);

    /**
     * Check whether the product is marked as favorite by the current user.
     *
     * @param productId Product ID.
     * @param seriesId Series ID.
     * @return Check result.
     */
    Map checkMarkedFavorite(long productId, long seriesId);

    /**
     * Return current user's favorites list.
     *
     * @return ProductFavorite list.
     */
    List<ProductFavorite> listFavorites(long seriesId, int page, int pageSize);

    /**
     * Paging and Return current user's favorites list.
     *
     * @param seriesId Series ID.
     * @param page Page index, start from 1.
     * @param pageSize Max record on page.
     * @return ProductFavorite list.
     */
    PagingList<ProductFavorite> pagingListFavorites(long seriesId, int page, int pageSize);

    /**
     * Remove favorites by passed ids.
     *
     * @param ids Favorites ID list.
     */
    void removeFavorites(long[] ids);

    /**
     * Delete the given user's favorite list.
     *
     */
    void emptyFavorites();
}
