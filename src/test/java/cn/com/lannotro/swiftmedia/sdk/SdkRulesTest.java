/*
 * Checks the conventions the SDK jobs rely on. Server errors reach the caller as
 * HttpClientException carrying the server's status code and message. Calls that need a token
 * refuse a missing or unknown one with 101110, and the favourite client factory refuses an empty
 * token before any request, throwing ScmsClientException. Asking for a page past the end gives an
 * empty page that still carries the total.
 */
package cn.com.lannotro.swiftmedia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.commons.paging.PagingList;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.Product;
import cn.com.lannotro.swiftmedia.sdk.util.ScmsConfigUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The rules and error paths the SDK jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    static String url;
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        url = ScmsConfigUtil.getServerUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Also used by SdkJobsTest. Only HttpClientException is caught, so fail() and any other
     * exception still fail the calling test.
     */
    static void assertFails(int code, String message, Runnable call) {
        try {
            call.run();
            fail("no error");
        } catch (HttpClientException e) {
            assertEquals(code, e.getStatusCode());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void serverErrorsArriveWithTheirCodeAndMessage() {
        assertFails(404, "No such product: 999",
                () -> ScmsClient.getProductClient(url, "d", "ua", 10, 20).showProductDetails(999));
        assertFails(500, "Wrong account or password",
                () -> ScmsClient.getUserClient(url, "ua", 10, 20).login("639171234567", "wrong"));
        // A keyword made only of a space counts as empty.
        assertFails(101120, "Search keyword is empty",
                () -> ScmsClient.getProductClient(url, "d", "ua", 10, 20).searchProducts(" ", null, 0, 21));
    }

    @Test
    public void callsNeedingATokenRefuseAMissingOrUnknownOne() {
        assertFails(101110, "Token required", () -> ScmsClient.getUserClient(url, "ua", 10, 20).viewProfile());
        assertFails(101110, "Token invalid or expired",
                () -> ScmsClient.getWatchlistClient(url, "not-a-token", "ua", 10, 20).listWatchRecords(0, 21));
        try {
            // The factory itself throws, so no client is made and no request is sent.
            ScmsClient.getProductFavoriteClient(url, "", "ua", 10, 20);
            fail("a favourite client without a token");
        } catch (ScmsClientException e) {
            assertEquals(101110, e.getStatusCode());
        }
    }

    @Test
    public void pagingPastTheEndGivesAnEmptyPageWithTheTotals() {
        // With two matches and a page size of 1, page 1 holds the second match and reports a
        // previous page.
        PagingList<Product> page = ScmsClient.getProductClient(url, "d", "ua", 10, 20).searchProducts("santos", null, 1, 1);
        assertEquals(1, page.size());
        assertTrue(page.isHasPre());
        // Page 21 is past the end: it is empty but still reports the total of 2 and no next page.
        page = ScmsClient.getProductClient(url, "d", "ua", 10, 20).searchProducts("santos", null, 21, 21);
        assertEquals(0, page.size());
        assertEquals(2, page.getTotalCount());
        assertFalse(page.isHasNext());
    }
}
