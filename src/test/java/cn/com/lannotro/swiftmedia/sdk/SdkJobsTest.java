/*
 * Runs each SDK client that ScmsClient's factory methods hand out against one StubServer, which is
 * started once for the whole class and reached at the URL ScmsConfigUtil reports. s1 gets its
 * token by logging in; the others get one from server.issueToken. The class shares one server, so
 * changes a test makes, such as view counts, favourites, watch records and orders, stay in place
 * for any test that runs after it. Server errors are expected as HttpClientException, checked
 * either directly or through SdkRulesTest.assertFails.
 */
package cn.com.lannotro.swiftmedia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.sdk.client.DeviceClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductFavoriteClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductRatingClient;
import cn.com.lannotro.swiftmedia.sdk.client.SubscriptionClient;
import cn.com.lannotro.swiftmedia.sdk.client.UserClient;
import cn.com.lannotro.swiftmedia.sdk.client.WatchlistClient;
import cn.com.lannotro.swiftmedia.sdk.consts.ProductCategory;
import cn.com.lannotro.swiftmedia.sdk.consts.ProductSortField;
import cn.com.lannotro.swiftmedia.sdk.consts.ServicePlanType;
import cn.com.lannotro.swiftmedia.sdk.consts.SortType;
import cn.com.lannotro.swiftmedia.sdk.model.Customer;
import cn.com.lannotro.swiftmedia.sdk.model.EpisodeVO;
import cn.com.lannotro.swiftmedia.sdk.model.Product;
import cn.com.lannotro.swiftmedia.sdk.model.ProductFavorite;
import cn.com.lannotro.swiftmedia.sdk.model.Subscription;
import cn.com.lannotro.swiftmedia.sdk.model.WatchRecord;
import cn.com.lannotro.swiftmedia.sdk.util.ScmsConfigUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The SDK's jobs, through ScmsClient against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    static final String ANA = "639171234567";
    static final String BEN = "639181234567";
    static final String UA = "test-agent";
    static String url;
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // Read only after the server has started.
        url = ScmsConfigUtil.getServerUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * With a null token the overload without a token gives an anonymous product client.
     */
    static ProductClient products(String token) {
        return token == null ? ScmsClient.getProductClient(url, "device-1", UA, 10, 20)
                : ScmsClient.getProductClient(url, token, "device-1", UA, 10, 20);
    }

    @Test
    public void s1_accounts() {
        String token = ScmsClient.getUserClient(url, UA, 10, 20).login(BEN, "viewer456").getToken();
        UserClient user = ScmsClient.getUserClient(url, token, UA, 10, 20);
        Customer edit = new Customer();
        edit.setEmail("ben@example.org");
        edit.setMobile("09180000000");
        user.editProfile(edit);
        assertEquals("ben@example.org", user.viewProfile().getEmail());
        user.changePassword("viewer456", "newpass1");
        // A non-empty token from logging in with the new password proves the change took effect.
        assertFalse(ScmsClient.getUserClient(url, UA, 10, 20).login(BEN, "newpass1").getToken().isEmpty());
        user.logout();
        // After logout the same client's token is refused with status 101110.
        try {
            user.viewProfile();
            fail("a signed-out token still works");
        } catch (HttpClientException e) {
            assertEquals(101110, e.getStatusCode());
        }
    }

    @Test
    public void s2_catalogue() throws Exception {
        ProductClient pc = products(null);
        assertEquals(1, pc.getChannelList().get(0).getChannelId());
        assertEquals(2, pc.getCategoryList(2).size());
        assertEquals("x8m2k4q", pc.getPostItems().get(3).getWebId());
        List<Product> movies = pc.listProducts(1L, -1L, null, null, 0, 9);
        assertEquals(105, movies.get(0).getId());
        assertEquals(2, pc.listProducts(1L, 12L, ProductSortField.VIEWS, SortType.ASC, 0, 9).size());
        Product detail = pc.showProductDetails(102);
        assertEquals(49.0f, detail.getPrice(), 0.001);
        assertEquals("Romance", detail.getGenres().get(1).getName());
        // Every free product must have price type 0; an empty list would pass this loop.
        for (Product free : pc.listFreeProducts(0, null, null, 0, 21)) {
            assertEquals(0, free.getPriceType());
        }
        assertEquals(302, pc.listPopularProducts(0, 0, 1).get(0).getId());
        assertEquals(105, pc.filterProducts(ProductCategory.MOVIE, new long[] {1, 9}, 0, 10).get(0).getId());
        assertEquals(2, pc.searchProducts("mia santos", null, 0, 21).getTotalCount());

        EpisodeVO episodes = pc.listEpisodes(201);
        assertEquals(3, episodes.getEpisodes().size());
        assertEquals(1, episodes.getTrailers().size());
        // The play map for the second episode is valid, and its url is fetched to check it is a
        // complete HLS playlist, opening with #EXTM3U and ending with #EXT-X-ENDLIST.
        Map play = pc.getPlayUrl(201, episodes.getEpisodes().get(1).getId());
        assertEquals(1, play.get("valid"));
        String playlist = IOUtils.toString(new URL((String) play.get("url")), StandardCharsets.UTF_8);
        assertTrue(playlist.startsWith("#EXTM3U") && playlist.trim().endsWith("#EXT-X-ENDLIST"));
        // Product 302 is not playable for an anonymous client.
        assertEquals(0, pc.getPlayUrl(302, -1).get("valid"));

        long views = pc.showProductDetails(101).getViews();
        pc.recordPlay(101);
        // recordPlay raises the view count by exactly one.
        assertEquals(views + 1, pc.showProductDetails(101).getViews());
    }

    @Test
    public void s3_favouritesRatingsWatchList() {
        String token = server.issueToken(ANA);
        ProductFavoriteClient fc = ScmsClient.getProductFavoriteClient(url, token, UA, 10, 20);
        ProductFavorite favorite = new ProductFavorite();
        favorite.setProductId(201);
        favorite.setEpisodeId(-1);
        fc.addFavorite(favorite);
        Map marked = fc.checkMarkedFavorite(201, -1);
        assertEquals(1, marked.get("has_marked"));
        // Numbers in the returned map arrive as Integer, so the id is widened to long before it is
        // compared with the favourite's id.
        assertEquals(((Integer) marked.get("id")).longValue(), fc.listFavorites(0, 0, 21).get(0).getId());
        fc.removeFavorites(new long[] {(Integer) marked.get("id")});
        assertEquals(0, fc.checkMarkedFavorite(201, -1).get("has_marked"));

        ProductRatingClient rc = ScmsClient.getProductRatingClient(url, token, UA, 10, 20);
        rc.addRating(103, 1, -1, 8);
        assertEquals(8, rc.getRating(103).get("rating"));

        WatchlistClient wc = ScmsClient.getWatchlistClient(url, token, UA, 10, 20);
        WatchRecord record = new WatchRecord();
        record.setProductId(201);
        record.setEpisodeId(2012);
        record.setPlayedTime(600L);
        wc.addWatchRecord(record);
        assertEquals("The Storm", wc.listWatchRecords(0, 21).get(0).getEpisodeName());
        assertEquals(1, wc.pagingListWatchRecords(0, 21).getTotalCount());
        // The saved played time of 600 comes back with the episode's play URL, and that episode
        // now lists as started.
        assertEquals(600, products(token).getPlayUrl(201, 2012).get("played_time"));
        assertTrue(products(token).listEpisodes(201).getEpisodes().get(1).isStarted());
        wc.removeWatchRecords(new long[] {wc.getLastWatchRecord().getId()});
        // Removing the only record leaves no last record.
        assertNull(wc.getLastWatchRecord());
    }

    @Test
    public void s4_devices() {
        String token = server.issueToken(ANA);
        DeviceClient dc = ScmsClient.getDeviceClient(url, token, UA, 10, 20);
        // The id comes back as a string; a count of 2 means the account already had one device
        // before this one.
        long id = Long.parseLong(dc.registerDevice("NEX-123", "WEB_ANDROID", "Pixel", "02:00:00:00:00:00"));
        assertEquals(2, dc.getMyDevices().size());
        dc.rename(id, "Living room");
        assertEquals("Living room", dc.getMyDevices().get(1).getName());
        dc.delete(id);
        assertEquals(1, dc.getMyDevices().size());
        // Devices can also be registered without an account, and that call returns a non-empty
        // string.
        assertFalse(ScmsClient.getDeviceClientForAnonymityUser(url, UA, 10, 20)
                .registerDeviceForAnonymityUser("NEX-999", "WEB_ANDROID").isEmpty());
    }

    @Test
    public void s5_orders() {
        String token = server.issueToken(ANA);
        SubscriptionClient sc = ScmsClient.getSubscriptionClient(url, token, "device-1", UA, 10, 20);
        assertEquals("Gold VIP", sc.listVIPPlan().get(0).getName());
        assertEquals(2, sc.listDiscountInfo(102, 1).size());
        assertEquals(49.0, sc.listBestPaid(102, 1).get(0).getPrice(), 0.001);
        assertEquals("The Last Ferry", sc.getOrderItemInfo(102, 1).getName());

        Subscription order = sc.subscribeProduct(102, ServicePlanType.PRODUCT);
        // With payments refused, activation fails with 102003, the order stays at status 0 and the
        // product still can't play.
        SdkRulesTest.assertFails(102003, "The payment was not accepted", () -> sc.activateSubscription(order.getId()));
        assertEquals(0, sc.listSubscriptions(0, 10).get(0).getStatus());
        assertEquals(0, products(token).getPlayUrl(102, -1).get("valid"));
        // Payments are accepted only for this one call, and the finally block turns acceptance off
        // again even if the call throws, so later tests still see refusals.
        server.setPaymentsAccepted(true);
        try {
            sc.activateSubscription(order.getId(), 1L, 49.0f, 1);
        } finally {
            server.setPaymentsAccepted(false);
        }
        // After payment the order's status is 1 and the product plays.
        assertEquals(1, sc.pageListSubscriptions(0, 10).getList().get(0).getStatus());
        assertEquals(1, products(token).getPlayUrl(102, -1).get("valid"));

        Subscription other = sc.subscribeProduct(new long[] {1}, ServicePlanType.CONTRACT);
        sc.cancelSubscription(new long[] {other.getId()});
        // The cancelled order, listed first, has status 2.
        assertEquals(2, sc.listSubscriptions(0, 10).get(0).getStatus());
    }

    @Test
    public void s6_clientVersion() {
        // A client reporting version 0.9.5 is told an upgrade is available, signalled by 1.
        assertEquals(1, ScmsClient.getVersionClient(url, UA, 10, 20).getCurrentVersion("ANDROID", "0.9.5", "15", "x").getUpgrade());
    }
}
