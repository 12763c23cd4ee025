package cn.com.lannotro.swiftmedia.sdk.client;

import java.util.Map;

/**
 * Product rating client for interactive operations.<br>
 * These operations are support by ConvSwiftMedia servlet.
 */
public interface ProductRatingClient {


    /**
     * Add a new rating based on the score provided. Score could only be in range of 1 to 5.
     *
     * @param productId Product ID.
     * @param rating Product rating score.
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
