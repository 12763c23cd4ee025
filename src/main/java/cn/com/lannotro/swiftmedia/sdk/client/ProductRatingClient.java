package cn.com.lannotro.swiftmedia.sdk.client;

import java.util.Map;

/**
 * Product rating client for interactive operations.<br>
 * These operations are support by ConvSwiftMedia servlet.
 */
public interface ProductRatingClient {


    /**
     * Add the current user's rating of a product or one of its episodes.
     *
     * @param productId Product ID.
     * @param productType Product category.
     * @param episodeId Episode ID, -1 for the product itself.
     * @param rating Rating, 0 to 10 (stars x 2).
     */
    void addRating(long productId, int productType, long episodeId, int rating) ;


    /**
     * Get the rating of a product.
     *
     * @param productId Product ID.
     * @return Product rating.
     */
    Map getRating(long productId);



}
