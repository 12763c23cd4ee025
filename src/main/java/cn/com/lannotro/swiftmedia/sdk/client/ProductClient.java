package cn.com.lannotro.swiftmedia.sdk.client;

import cn.com.lannotro.commons.paging.PagingList;
import cn.com.lannotro.swiftmedia.sdk.consts.ProductCategory;
import cn.com.lannotro.swiftmedia.sdk.consts.ProductSortField;
import cn.com.lannotro.swiftmedia.sdk.consts.SortType;
import cn.com.lannotro.swiftmedia.sdk.model.CategoryItem;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;
import cn.com.lannotro.swiftmedia.sdk.model.EpisodeVO;
import cn.com.lannotro.swiftmedia.sdk.model.PosterItem;
import cn.com.lannotro.swiftmedia.sdk.model.Product;
import cn.com.lannotro.swiftmedia.sdk.model.TagGroup;

import java.util.List;
import java.util.Map;

/**
 * VOD operation client class for some interactive operations between UI and server.<br>
 * These operations are support by ConvSwiftMedia server.
 */
public interface ProductClient {

    /**
     * List  items in VOD TV home page.
     *
     * @return Home page item list.
     */
    List<PosterItem> getPostItems();

    /**
     * List  Poster id
     *
     * @return Poster id
     */
    Map listPosterID();

    /**
     * List the sub title channel of category.
     *
     * @return sub title channel list.
     */
    List<ChannelItem> getChannelList();

    /**
     * @param productId VOD product ID.
     * @param episodeId Episode ID.
     * @return Play  URL.
     */
    Map getPlayUrl(long productId, long episodeId);

    /**
     * List the sub category of category.
     *
     * @param channelId The channel id of the channel.
     * @return Category list.
     */
    List<CategoryItem> getCategoryList(long channelId);

    /**
     * List the tags for a given type.
     *
     * @param count Filter out tags use in less products than count.
     * @return Tags list.
     */
    List<TagGroup> listProductTag(int count);


    /**
     * List the VOD products list already ordered by ProductItem#sortCode.
     *
     * @param count
     * @param sortField
     * @param sortType
     * @param page
     * @param pageSize
     * @return VOD products list.
     */
    List<Product> listProducts(int count, ProductSortField sortField, SortType sortType, int page, int pageSize);


    /**
     * List the VOD products list already ordered by ProductItem#sortCode.
     *
     * @param channelId
     * @param categoryId
     * @param sortField
     * @param sortType
     * @param page
     * @param pageSize
     * @return VOD products list.
     */
    List<Product> listProducts(long channelId, long categoryId, ProductSortField sortField, SortType sortType, int page, int pageSize);


    /**
     * List the VOD products searched by keyword.
     *
     * @param keyword Keyword for searching.
     * @param sortField Fields for sort.
     * @param page Page index, start from 1.
     * @param pageSize Max record on page.
     * @return VOD products list.
     */
    PagingList<Product> searchProducts(String keyword, ProductSortField sortField, int page, int pageSize);

    /**
     * List the VOD products searched by keyword and category.
     *
     * @param keyword Keyword for searching.
     * @param sortField Fields for sort.
     * @param page Page index, start from 1.
     * @param pageSize Max record on page.
     * @return VOD products list.
     */
    PagingList<Product> searchCategoryProducts(String keyword, ProductSortField sortField, int categoryId, int page, int pageSize);

    /**
     * Filter VOD products list.
     *
     * @param productCategory 内容类型
     * @param productIds 按区域排除或包含
     * @param page 页码
     * @param pageSize 每一页数据最大条目数
     * @return VOD products list.
     */
    List<Product> filterProducts(ProductCategory productCategory, long[] productIds, int page, int pageSize);

    /**
     * Paging Filter VOD products list.
     *
     * @param productCategory ProductCategory
     * @param productIds 按区域排除或包含
     * @param count 关键字类型
     * @param sortField 排序字段
     * @param sortType 排序类型
     * @param page 页码
     * @param pageSize 每一页数据最大条目数
     * @return VOD products list.
     */
    PagingList<Product> pagingFilterProducts(int productCategory,long[] productIds,int count,ProductSortField sortField, SortType sortType,
                                             int page, int pageSize);

    /**
     * Get the details of one VOD product.
     *
     * @param productId VOD product ID.
     * @return Details of the VOD product.
     */
    Product showProductDetails(long productId);


    /**
     * Get the details of TV series.
     *
     * @param productId VOD product ID.
     * @return Details of the VOD product.
     */
    EpisodeVO listEpisodes(long productId);



    /**
     * List the VOD free available products
     *
     * @param count 推荐类型, 1 最新上架, 2 收视统计季度热门, 3 收视统计周热门, 4 周播放量大于30的列表
     * @param sortField 排序字段
     * @param sortType 排序方式
     * @param page 页码
     * @param pageSize 每一页最多条目
     * @return VOD products free available list
     */
    List<Product> listFreeProducts(int count, ProductSortField sortField, SortType sortType, int page, int pageSize);

    /**
     * Paging and List the VOD free available products
     *
     * @param count 推荐类型, 1 最新上架, 2 收视统计季度热门, 3 收视统计周热门, 4 周播放量大于30的列表
     * @param sortField 排序字段
     * @param sortType 排序方式
     * @param page 页码
     * @param pageSize 每一页最多条目
     * @return VOD products free available list
     */
    PagingList<Product> pagingListFreeProducts(int count, ProductSortField sortField,
                                               SortType sortType, int page, int pageSize);

    /**
     * Record the start of playing for calculating popularity and user behavior.
     *
     * @param productId ID of the product whose play starts.
     */
    void recordPlay(int productId);

    /**
     * List the VOD popular products including recommended products and self-built popularity list
     *
     * @param count 推荐规则, 1 只请求推荐, 2 只请求收视率, 3 请求推荐及收视率
     * @param page 页码
     * @param pageSize 每页最大条目
     * @return VOD products list
     */
    List<Product> listPopularProducts(int count, int page, int pageSize);

    /**
     *
     * @param count 推荐规则, 1 只请求推荐, 2 只请求收视率, 3 请求推荐及收视率
     * @param page 页码
     * @param pageSize 每页最大条目
     * @return VOD products list
     */
    List<Product> listRecommendations(int count, int page, int pageSize);

    /**
     * @param episodeId Episode ID.
     * @return Episode info for offline download.
     */
    EpisodeVO offlineDownload(long episodeId);


    /**
     * Paging variant of listProducts(int, ProductSortField, SortType, int, int), taking the same
     * parameters. It returns a PagingList instead of a plain List, the same way
     * pagingListFreeProducts pairs with listFreeProducts.
     */
    PagingList<Product> pagingListProducts(int count, ProductSortField sortField,
                                           SortType sortType, int page, int pageSize);
}
