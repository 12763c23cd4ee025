/*
 * Gathers the app's shared constant values: build switches, item and loader types, network link
 * states, intent extra and preference keys, ad ids, upgrade states and server error codes.
 * fromContent copies a Product into a Bundle under the content keys and uses fromList to flatten
 * each Tag list into an array of tag names. Screens that read this Bundle must call the getter
 * that matches each put call's type. A key stored as a long, int or float returns the default
 * value, not the stored one, when read with another getter.
 */
package cn.com.lannotro.swiftmedia.android;

import android.os.Bundle;
import android.util.Log;

import cn.com.lannotro.swiftmedia.sdk.model.Product;
import cn.com.lannotro.swiftmedia.sdk.model.Tag;

import java.util.List;

public class Constants {
    /**
     * Log tag used by the Log.i call in fromContent.
     */
    public static final String                      TAG                       = "Constants";
    public static final int         			CHIKKA    				  = 0;
    public static final int		CDN_SELECTION = 0;// 0=UCDN;1=DCDN

//  **********************************************************

    public final static int ENVERIONMENT    =  0; //0 = testing environment ;1 = real environment
    /**
     * Item type codes for VOD and GVIP entries. The two values must stay distinct wherever an item
     * type is compared.
     */
    public static final int ITEM_TYPE_VOD = 1;
    public static final int ITEM_TYPE_GVIP = 2;
    public static final String CHANNEL = "channel";
    public static final int SIMULATE_OPERATOR_RANDOM = 0;

    public final static int NET_LINK_TYPE_MOBILE = 0;  // using mobile network
    public final static int NET_LINK_TYPE_WIFI   = 1;  // using wifi
    public final static int NET_LINK_TYPE_ERROR  = -1; // can not use both wifi and mobile network environment

    /**
     * Package name and full activity class name of the Android store app, kept together because an
     * explicit component needs both.
     */
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    public static final String GOOGLE_PLAY_CLASS_NAME = "com.android.vending.AssetBrowserActivity";

    /*HOT GET Popular*/
    public static final int LOADER_TYPE_FREE =0;
    /**
     * Loader type codes 0, 1 and 2 for free, suggestion and popular lists, which must stay
     * distinct.
     */
    public static final int LOADER_TYPE_SUGGESTION =1;
    public static final int LOADER_TYPE_POPULAR =2;
    /*Default Home cluster length*/
    public static final int DEFAULT_HOME_CLUSTER_LENGTH = 10;
    /*Default Episode count*/
    public static final int DEFAULT_LENGTH = 21;

    // 0=debugging /development; 1=log to local/staging; 2=log to cloud/production
    public final static int    WRITE_LOG_TO_LOCAL       = 1;

    // the launch mode. 0=launch direct to video list,1=launch to front page
    public final static int                         LAUNCH_PAGE                                          = 1;

    /**
     * Like every static final primitive and string here, this is a compile-time constant that is
     * copied into the classes that read it, so changing it needs those classes recompiled.
     */
    public final static int                         REGISTER_SWITCH                                      = 1;

    /**
     * Bundle key under which fromContent stores the hero shot path as a string.
     */
    public final static String HERO_SHOT_PATH = "hero_shot_path";


    // 版本标识
    public static final String    VERSION_LOCAL    = "_DEV_build1";
    /**
     * Each version suffix begins with an underscore, followed by a stage and build label.
     */
    public static final String    VERSION_DEV      = "_DEV_Alex";
    public static final String    VERSION_TEST     = "_SIT_build4";
    public static final String    VERSION_STAGING  = "_POC_build3";
    public static final String    VERSION_STAGING_2     = "_staging_build2";

    // 演示环境
    public static final String    VERSION_DEMO     = "";
    public final static String WIFI_ONLY ="wifi_only";

    public final static int    CONTENT_FREE             = 0;  // price type: FREE
    public final static int    CONTENT_PREMIUM          = 2;  // price type: PREMIUM

    // Intent extra key
    public static final String CONTENT_ID               = "content_id";
    public static final String CHANNEL_ID               = "channel_id";
    public static final String EPISODE_LIST             = "content_episode_list";
    public static final String TRAILER_LIST             = "content_trailer_list";
    public static final String CONTENT_NAME             = "content_name";
    /**
     * fromContent stores category, price type, release time, runtime and episode count as ints, so
     * read them with getInt.
     */
    public static final String CONTENT_CATEGORY         = "content_category";
    /**
     * The genre, starring and director keys hold String arrays of tag names. They are written only
     * when the source list is non-null, and an empty list stores a null array.
     */
    public static final String CONTENT_GENRE            = "content_genre";
    public static final String CONTENT_STARRING         = "content_starring";
    public static final String CONTENT_DESCRIPTION      = "content_description";
    /**
     * Filled from the product's country value, not from a separate region field.
     */
    public static final String CONTENT_REGION           = "content_region";
    /**
     * Holds the release year as an int, not a date or timestamp.
     */
    public static final String CONTENT_RELEASE_TIME     = "content_release_time";
    public static final String CONTENT_RUNTIME          = "content_runtime";
    public static final String CONTENT_RATING           = "content_rating";
    /**
     * fromContent stores price and rating as floats, so getDouble does not return them.
     */
    public static final String CONTENT_PRICE            = "content_price";
    public static final String CONTENT_PRICE_TYPE       = "content_price_type";
    /**
     * Views, like the content id and the event release date, is stored as a long.
     */
    public static final String CONTENT_VIEWS            = "content_views";
    public static final String CONTENT_SUMMARY          = "content_summary";
    public static final String CONTENT_DIRECTOR         = "content_director";
    public static final String CONTENT_PRODUCER         = "content_producer";
    public static final String CONTENT_SCREENPLAY       = "content_screenplay";
    public static final String CONTENT_EXECUTIVE_PRODUCER = "content_executive_producer";
    public static final String CONTENT_THUMBNAIL_URL    = "content_thumbnail_url";
    public static final String EPISODE_COUNT            = "episode_count";

    /*HLS Definition*/
    public static final String HLS_DEFINITION             = "hls_profile_list";
    public static final String HLS_DEFINITION_PATH        = "hls_path";
    public static final String HLS_DEFINITION_NAME        = "hls_profile_name";

    /*Event*/
    public static final String EVENT_RELEASE_DATE = "event_release_date";
    public static final String EVENT_CREATOR = "event_creator";
    public static final String IS_VM_CONTENT = "is_vm_content";

    public static final String PLAY_URL                 = "url";

    public static final String PLAY_PRICE               = "price";
    public static final String EPISODE_NAME             = "episode_name";
    public static final String EPISODE_ID               = "episode_id";
    public static final String HAS_MARKED_FAVORITE      = "has_marked";
    /**
     * Value meaning false for the favourite-marked key above; no matching true constant is defined
     * here.
     */
    public static final int    HAS_MARKED_FAVORITE_FALSE = 0;

    public static final String HAS_RATING               = "has_rating";
    /**
     * As with the favourite flag, 0 is the false value for HAS_RATING.
     */
    public static final int    HAS_RATING_FALSE         = 0;

    public static final String RATING_VALUE             = "rating";

    public static final String CATEGORY_ID             = "category_id";

    /**
     * The interstitial, rectangle and banner ids are stored as strings, not ints.
     */
    public static final String INTERSTITIAL_APID_VIDEO = "177409";
    public static final String INTERSTITIAL_APID       = "181498";
    public static final String RECTANGLE_APID       = "181496";
    public static final String BANNER_APID = "183942";
    /**
     * Stored as digits only, without a leading plus sign.
     */
    public static final String PHONE_PREFIX = "63";

    // Preference key
    public static final String    ACCOUNT_NAME             = "account_name";
    /**
     * Preference keys are plain strings and must not collide with other keys in the same
     * preference store.
     */
    public static final String    ACCOUNT_TOKEN            = "account_token";
    public static final String    DEVICE_ID                = "device_id";
    public static final String DRM = "drm";
    public static final String PLAY_URL_VALID = "valid";
    public static final String PLAY_URL_TYPE = "play_url_type";
    /**
     * Value for PLAY_URL_TYPE that marks a trailer URL; it is the only type value defined here.
     */
    public static final int    PLAY_URL_TYPE_TRAILER    = 1;
    /**
     * Start offset and played time are only keys; their units are not fixed in this class.
     */
    public static final String START_OFFSET = "start_offset";
    public static final String INIT_PLAYER="init_player";
    public static final String PLAYED_TIME="played_time";

    public static final String POLICY_LIFE_TIME              = "policy_life_time";

    public static final String LOAD_COUNT = "load_count";

    public static final String SUBSCRIBE_PAGE = "subscribe_page";

    /**
     * Returns null for a null product. Otherwise every scalar field is written even when its value
     * is null, while each of the three tag lists is written only when it is non-null.
     */
    public static Bundle fromContent(Product content) {
        Bundle bundle = null;
        if (content != null) {
            bundle = new Bundle();
            bundle.putLong(CONTENT_ID, content.getId());
            bundle.putString(CONTENT_NAME, content.getName());
            bundle.putInt(CONTENT_CATEGORY, content.getCategory());
            bundle.putInt(CONTENT_PRICE_TYPE, content.getPriceType());
            bundle.putFloat(CONTENT_PRICE, content.getPrice());
            bundle.putString(CONTENT_SUMMARY, content.getSummary());
            bundle.putString(CONTENT_DESCRIPTION, content.getDescription());
            bundle.putLong(CONTENT_VIEWS, content.getViews());
            bundle.putFloat(CONTENT_RATING, content.getRating());
            bundle.putString(CONTENT_REGION, content.getCountry());
            bundle.putString(CONTENT_THUMBNAIL_URL, content.getThumbnailPath());
            // dataList is reused for genres, starrings and directors, and each list gets its own
            // null check.
            List<Tag> dataList = content.getGenres();
            if (dataList != null) {
                bundle.putStringArray(CONTENT_GENRE, fromList(dataList));
            }
            dataList = content.getStarrings();
            if (dataList != null) {
                bundle.putStringArray(CONTENT_STARRING, fromList(dataList));
            }
            dataList = content.getDirectors();
            if (dataList != null) {
                bundle.putStringArray(CONTENT_DIRECTOR, fromList(dataList));
            }

            bundle.putInt(CONTENT_RELEASE_TIME, content.getReleaseYear());
            bundle.putInt(CONTENT_RUNTIME, content.getRuntime());

            bundle.putInt(EPISODE_COUNT, content.getEpisodesCount());
            bundle.putString(HERO_SHOT_PATH, content.getHeroShotPath());
            // Logs the path at info level on every call, under the Constants tag.
            Log.i(TAG, "hero shot path:" + content.getHeroShotPath());

            /*Event*/
            bundle.putLong(EVENT_RELEASE_DATE, content.getEventReleaseDate());
            bundle.putString(EVENT_CREATOR, content.getEventCreator());
        }
        return bundle;
    }

    /**
     * Returns null for a null or empty list, so callers never get an empty array. Otherwise
     * element i of the result is the name of tag i; for example, tags named Drama and Comedy give
     * {Drama, Comedy}.
     */
    public static String[] fromList(List<Tag> tagList) {
        String[] strArray = null;
        if (tagList != null && tagList.size() > 0) {
            int iSize = tagList.size();
            strArray = new String[iSize];
            for (int i = 0; i < iSize; i++) {
                strArray[i] = tagList.get(i).getName();
            }
        }
        return strArray;
    }

    /**
     * Upgrade states none, available and forced, as 0, 1 and 2; callers compare by value, so the
     * codes must stay distinct.
     */
    public static final int UPGRADE_NO = 0;
    public static final int UPGRADE_AVAILABLE = 1;
    public static final int UPGRADE_FORCE = 2;
    public static final String LIVE_CHANNEL_PACKAGE = "live_channel_package";


    // error code
    public final static int INVALID_TOKEN_CODE = 201308;

    public final static int LOGIN_ACCOUNT_PSW_ERROR = 500;

    public final static int ORDER_EXPIRED = 6;
    public static final String WEB_ANDROID = "WEB_ANDROID";
}
