package cn.com.lannotro.swiftmedia.sdk.client;

import cn.com.lannotro.commons.paging.PagingList;
import cn.com.lannotro.swiftmedia.sdk.consts.ServicePlanType;
import cn.com.lannotro.swiftmedia.sdk.model.BestPaid;
import cn.com.lannotro.swiftmedia.sdk.model.PaymentVO;
import cn.com.lannotro.swiftmedia.sdk.model.PriceVO;
import cn.com.lannotro.swiftmedia.sdk.model.Subscription;

import java.util.List;

/**
 * Subscription service related client
 */
public interface SubscriptionClient {

    /**
     * Activate the free TVOD subscriptions generated after passing through the subscribeProduct() function
     * @param productId
     */
    void activateSubscription(long productId);

    /**
     * Overload that also passes a serial number, a price and a status besides the product ID. The
     * price here is a float, while checkDiscount takes its price as a double, so values can differ
     * in precision between the two calls.
     */
    void activateSubscription(long productId, long serialnumber, float price, int status);
    /**
     * Do a TVOD order
     *
     * @param productId
     * @param planCode   Service plan code
     * @return
     */
    Subscription subscribeProduct(int productId, ServicePlanType planCode);

    /**
     * Do a ServicePlan order
     *
     * @param planCode    Service plan code
     * @return
     */
    Subscription subscribeProduct(long[] planCode, ServicePlanType servicePlanType );

    /**
     * Cancel a product subscriptions
     *
     * @param ids Subscription ID array
     */

    void cancelSubscription(long[] ids);

    /**
     * Check the discounted price
     *
     * @param productId
     * @param quantity
     * @param price
     * @param discountDetailId
     * @return
     */
    PriceVO checkDiscount(long productId, int quantity, double price, int discountDetailId);

    /**
     * Query the discount information
     *
     * @param portalProductCode
     * @param code
     * @return
     */
    List<PaymentVO> listDiscountInfo(long portalProductCode, int code);

    /**
     * The best payment VIP or single episode query, introdu, product name, price, payment type
     * @param portalProductCode
     * @param code
     * @return
     */
    List<BestPaid> listBestPaid(long portalProductCode, int code);

    /**
     * Query the benefits of VIP package (introduction) + introduction + payment mode + type (vip) + price
     *
     * @return
     */
    List<BestPaid> listVIPPlan();

    /**
     * Query order product code, discount type, whether to use points
     *
     * @param orderItemId
     * @param portalProductCode
     * @return
     */
    BestPaid getOrderItemInfo(long orderItemId, int portalProductCode);


    /**
     * Paging and list of service subscription records
     * @param page The current page number
     * @param pageSize
     * @return The service subscription records
     */
    List<Subscription> listSubscriptions(int page, int pageSize);

    /**
     * Paging and list of service subscription records
     * @param page Page index, start from 1.
     * @param pageSize The max record on page.
     * @return The service subscription records
     */
    PagingList<Subscription> pageListSubscriptions(int page, int pageSize);

}
