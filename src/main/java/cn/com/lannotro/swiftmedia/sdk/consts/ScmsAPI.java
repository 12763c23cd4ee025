/*
 * Collects the server endpoint paths as string constants, with nested KEYS holding field-name
 * strings and VALUES holding shared defaults and flags. The paths carry no scheme or host, only a
 * leading slash and a version segment, so a base address has to be joined in front of them. Paths
 * that look alike are separate constants: a paging variant and its plain twin can be changed
 * independently.
 */
package cn.com.lannotro.swiftmedia.sdk.consts;

public interface ScmsAPI {
    String REGISTER_DEVICE = "/1/devices";
    String REGISTER_DEVICE_FOR_ANONYMITY_USER = "/1/anonymity/devices";
    String LOGIN = "/1/login";
    String LOGOUT = "/1/logout";

    /**
     * Catalog paths; the paging_ variants such as PAGE_LIST_PRODUCT and PAGE_FILTER_PRODUCT are
     * separate routes beside LIST_PRODUCT and FILTER_PRODUCT, not query options on them.
     */
    String LIST_CHANNEL = "/1/channel";
    String LIST_POSTER = "/1/poster";
    String LIST_POSTER_ID = "/1/poster/product/id";
    String LIST_PRODUCT = "/1/product/list";
    String LIST_EPISODE = "/1/episode/list";
    String LIST_FREE_PRODUCT = "/1/product/list/free";
    String LIST_POPULAR_PRODUCT = "/1/product/list/popular";
    String LIST_RECOMMENDATION = "/1/product/list/recommendation";
    /**
     * Although listed with the catalog paths, this one sits under the /1/order prefix.
     */
    String LIST_VIP_PLAN = "/1/order/list/vip_plan";
    String VIEW_PRODUCT_DETAIL = "/1/product/view";
    String FILTER_PRODUCT = "/1/product/filter";
    String LIST_PRODUCT_BY_CHANNEL = "/1/product/channel";
    String SEARCH_PRODUCT = "/1/product/search";
    String OFFLINE_DOWNLOAD_PRODUCT = "/1/product/offline_download";
    String PAGE_FILTER_PRODUCT = "/1/product/paging_filter";
    String PAGE_LIST_PRODUCT = "/1/product/paging_list";
    String PAGE_LIST_FREE_PRODUCT = "/1/product/list/paging_free";

    String GROUP_PRODUCT_TAG = "/1/tag/list/group";
    String GET_PLAY_URL = "/1/episode/play";

    String ADD_RATING = "/1/rating/add";
    String GET_RATING = "/1/rating/get";

    /**
     * Order paths; CHECK_DISCOUNT and LIST_DISCOUNT_INFO further down also live under the /1/order
     * prefix.
     */
    String ORDER_LIST = "/1/order/list";
    String PAGE_ORDER_LIST = "/1/order/paging_list";
    String ORDER_CANCEL = "/1/order/cancel";
    String ORDER_PAY = "/1/order/pay";
    String ORDER_PURCHASE = "/1/order/purchase";
    String LIST_BEST_PAID = "/1/order/best_paid";
    String GET_ORDER_ITEM_INFO = "/1/order/info";

    String ADD_FAVORITE = "/1/favorite/mark";
    String CHECK_FAVORITE = "/1/favorite/has_marked";
    String DELETE_FAVORITE = "/1/favorite/delete";
    String LIST_FAVORITE = "/1/favorite/list";
    String PAGE_LIST_FAVORITE = "/1/favorite/paging_list";
    String EMPTY_FAVORITE = "/1/favorite/empty";

    String VIEW_PROFILE = "/1/customer/view/profile";
    String EDIT_PROFILE = "/1/customer/edit/profile";
    String DELETE_DEVICE = "/1/device/delete";
    String GET_MY_DEVICE_LIST = "/1/device/my_devices";
    String CHANGE_PASSWORD = "/1/customer/change/password";
    String RENAME_DEVICE = "/1/device/rename";

    String CHECK_DISCOUNT = "/1/order/pricing";
    String LIST_DISCOUNT_INFO = "/1/order/discount_info";

    /**
     * The only path under the version-2 prefix; every other constant here starts with /1.
     */
    String CHECK_CLIENT_VERSION = "/2/client/version";

    String LIST_WATCHLIST = "/1/watchlist/list";
    String PAGE_LIST_WATCHLIST = "/1/watchlist/paging_list";
    String VIEW_LAST_WATCHLIST = "/1/watchlist/view/last";
    String ADD_WATCHLIST = "/1/watchlist/add";
    String DELETE_WATCHLIST = "/1/watchlist/delete";
    String EMPTY_WATCHLIST = "/1/watchlist/empty";

    String INITDRM_LOGGING = "/1/device/init_drm_log";

    String CDN_LOGGING = "/1/smart/live/cdn_logging";
    String CLIENT_ERROR_LOG = "/1/client/log";

    String SMART_DRM_REGISTER_DEVICE = "/1/smart/drm/register_device";

    /**
     * Field-name strings; constant names do not always match their values, e.g. USER_PASSWORD is
     * "password", USER_TOKEN is "token" and RATING_NUMBER is "rating", so search by the string
     * when tracing a key.
     */
    interface KEYS {
        String USER_NAME = "user_name";
        String USER_PASSWORD = "password";
        String CLIENT_ID = "client_id";
        String EQUIPMENT_NAME = "equipment_name";
        String DEVICE_TYPE = "device_type";
        String USER_TOKEN = "token";
        String DEVICE_ID = "device_id";
        String MAC = "mac";
        String DEVICE = "device";

        String PRODUCT_ID = "product_id";
        String PRODUCT_TYPE = "product_type";
        String CATEGORY_ID="category_id";
        String LENGTH = "length";
        String EPISODE_ID = "episode_id";
        String OFFSET = "offset";
        String TAG_IDS = "tag_ids";

        String CATEGORY = "category";

        String SORT_FIELD = "sort_field";
        String SORT_TYPE = "sort_type";
        String CHANNEL_ID = "channel_id";

        String CUSTOMER_ID = "customer_id";
        String ID = "id";

        String SEARCH_WORDS = "search_words";
        String SIZE = "size";
        String FAVORITE_IDS = "favorite_ids";
        String ITEM_ID = "item_id";
        String ITEM_TYPE = "item_type";
        /**
         * ORDERS_ID carries the plural key "order_ids", unlike ORDER_ID below with "order_id";
         * choose by the key string, not by the constant name.
         */
        String ORDERS_ID = "order_ids";
        String ITEM_IDS = "item_ids";
        String RECORD_IDS = "record_ids";
        String ORDER_ID = "order_id";
        String TRANS_NO = "trans_no";
        String PAYMENT_TYPE = "payment_type";
        String PRICE_TYPE = "price_type";

        String RATING_NUMBER = "rating";

        String NAME = "name";
        String EMAIL = "email";
        String AMOUNT = "amount";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String MOBILE = "mobile";
        String NEW_NAME = "new_name";

        String OLD_PASSWORD = "old_password";
        String NEW_PASSWORD = "new_password";

        String PWD_FLAG = "pwd_flag";

        String PLAYED_TIME = "played_time";
    }

    /**
     * The two flags are the strings "0" and "1", not booleans or ints, so they must be compared as
     * strings.
     */
    interface VALUES {
        /**
         * OFFSET_DEFAULT and LENGTH_DEFAULT share the value -1, so the two cannot be told apart by
         * value alone.
         */
        int OFFSET_DEFAULT = -1;
        int LENGTH_DEFAULT = -1;
        String FLAG_FALSE = "0";
        String FLAG_TRUE = "1";
    }
}
