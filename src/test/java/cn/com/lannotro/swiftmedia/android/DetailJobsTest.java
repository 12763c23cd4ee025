/*
 * Drives the media detail screen end to end under Robolectric, against one stub server that every
 * test in the class shares. Each test signs a user in, lands on Home and uses openFromHome to tap
 * a title's cell and build the detail activity from the intent that tap started. The tests then
 * check the tabs, price and layout, or start playback, or go through the subscription screen with
 * buy. The server's record of ratings, favourites, view counts and watch records is the evidence
 * in each case. Payments are turned on only inside try/finally blocks, so every other test meets a
 * refused payment.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.com.lannotro.swiftmedia.android.AppTests.homeList;
import static cn.com.lannotro.swiftmedia.android.AppTests.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.sdk.model.WatchRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ph.com.smart.viewstream.R;
import stubs.server.StubServer;

/** Media detail, playing a title, an episode or a trailer, and buying. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * A second account for the VIP purchase, kept apart from AppTests.ANA so that buying does not
     * change what ANA's tests see.
     */
    static final String BEN = "9181234567";
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app started by a signed-in user, on the Home tab with its rows loaded. */
    static MainActivity homeSignedIn(StubServer server, String number) {
        // Signs in on the stub server before launching, so the app starts with a token and shows
        // its tabs rather than the login screen.
        MainActivity main = launchSignedIn(server, number);
        main.findViewById(R.id.main_tab_home).performClick();
        // Called for its wait: it returns once the Home rows are loaded, and the result is not
        // needed here.
        homeList(main);
        // Empties the queue of started activities, so that the next getNextStartedActivity in
        // openFromHome returns the detail intent and not something launched at start-up.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the splash screen and the like
        }
        return main;
    }

    static MainActivity launchSignedIn(StubServer server, String number) {
        AppTests.signIn(server, number);
        return AppTests.launch();
    }

    /** Taps the title's cell in its Home row and opens the detail screen it starts. */
    static ActivityController<MediaDetailFragmentActivity> openFromHome(MainActivity main, String title) {
        ListView list = homeList(main);
        View cell = null;
        // Asks the adapter to build a fresh view for every row, so titles in rows that are not
        // laid out on screen are found too; the title must appear in some row, or cell stays null.
        for (int i = 0; cell == null && i < list.getCount(); i++) {
            cell = find(list.getAdapter().getView(i, null, list), title);
        }
        // Climbs from the matching TextView to the direct child of cluster_container, the cell
        // that carries the click handler, whatever the cell's nesting depth.
        while (((View) cell.getParent()).getId() != R.id.cluster_container) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // The click only records an intent under Robolectric, so the detail activity is built from
        // it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<MediaDetailFragmentActivity> detail =
                Robolectric.buildActivity(MediaDetailFragmentActivity.class, intent).setup();
        // The tab row is filled only after the details load, so the screen counts as open once at
        // least one tab exists.
        assertTrue(AppTests.waitFor(() -> !tabs(detail.get()).isEmpty(), 5000));
        // Not asserted: a title whose price stays empty still opens after the 3 s wait, and tests
        // that care check price_view themselves.
        AppTests.waitFor(() -> text(detail.get(), R.id.price_view).length() > 0, 3000);
        return detail;
    }

    /** The first view showing the text, in the tree under root. */
    static View find(View root, String text) {
        // Matches the whole text exactly and checks the root before its children, so the search is
        // depth-first pre-order and the first match in that order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // A leaf that is neither a match nor a ViewGroup ends the loop at once and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the tab labels in their on-screen order, for example [Details, Trailers] for a movie;
     * it relies on every child of tab_container being a TextView, since the cast fails otherwise.
     */
    static List<String> tabs(Activity detail) {
        ViewGroup container = (ViewGroup) detail.findViewById(R.id.tab_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            names.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** The player screen inside the detail screen, once it shows the content's duration. */
    static View playing(MediaDetailFragmentActivity detail) {
        // A non-empty duration is the sign that the player has received the content's metadata;
        // before that the view may not exist, so null is checked first.
        assertTrue(AppTests.waitFor(() -> {
            View player = detail.findViewById(R.id.simple_duration);
            return player != null && ((TextView) player).length() > 0;
        }, 5000));
        // The view of the fragment found by its tag, so callers search the player's own views such
        // as title_textview.
        return detail.getSupportFragmentManager().findFragmentByTag("media_player_fragment_tag").getView();
    }

    static List<String> watchRecords() {
        List<String> records = new ArrayList<>();
        // Only the first 50 records are read, which is enough for the few titles the tests play.
        for (WatchRecord record : ClientManager.getInstance().getWatchListClient().listWatchRecords(0, 50)) {
            // Formats each record as product/episode, so playing episode 1011 of product 101 gives
            // "101/1011".
            records.add(record.getProductId() + "/" + record.getEpisodeId());
        }
        return records;
    }

    static void tapTab(Activity detail, String name) {
        // Finds the tab by its label, then idles so that the tab's content is in place before the
        // caller looks for it.
        find(detail.findViewById(R.id.tab_container), name).performClick();
        AppTests.idle();
    }

    @Test
    public void detailShowsTabsByCategoryThePriceAndNoBanner() {
        MainActivity main = homeSignedIn(server, AppTests.ANA);

        MediaDetailFragmentActivity movie = openFromHome(main, "Manila Skyline").get();
        assertEquals("Manila Skyline", text(movie, R.id.title));
        // The tab set depends on the category: a movie has Details and Trailers, a series adds
        // Episodes, and the event has Details only.
        assertEquals(List.of("Details", "Trailers"), tabs(movie));
        assertEquals("Free", text(movie, R.id.price_view));
        assertEquals("Paolo Reyes,Mia Santos", text(movie, R.id.starring));
        // GONE rather than INVISIBLE, so the banner takes no room in the layout.
        assertEquals(View.GONE, movie.findViewById(R.id.ad_banner_p).getVisibility());
        assertFiveStars(movie);

        MediaDetailFragmentActivity series = openFromHome(main, "Office Hours").get();
        assertEquals(List.of("Details", "Episodes", "Trailers"), tabs(series));
        assertEquals("P99", text(series, R.id.price_view));

        MediaDetailFragmentActivity event = openFromHome(main, "Summer Concert 2024").get();
        assertEquals(List.of("Details"), tabs(event));
        assertEquals("City Arts Council", text(event, R.id.creator));
        assertFiveStars(event);
    }

    /** The rating bar is as wide as its five stars, and clear of the favourite image. */
    static void assertFiveStars(Activity detail) {
        RatingBar bar = (RatingBar) detail.findViewById(R.id.ratingbar);
        int shown = bar.getWidth();
        // Measuring without constraints gives the width the stars need; if it equals the laid-out
        // width, the bar is neither clipped nor stretched.
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(bar.getMeasuredWidth(), shown);
        // Right edge at or before the favourite's left edge means the two do not overlap.
        assertTrue(bar.getRight() <= detail.findViewById(R.id.favorite).getLeft());
    }

    @Test
    public void ratingAndFavouriteAreSavedOnTheServer() {
        MainActivity main = homeSignedIn(server, AppTests.ANA);
        ActivityController<MediaDetailFragmentActivity> controller = openFromHome(main, "Laugh Track");
        MediaDetailFragmentActivity detail = controller.get();
        // Lets the detail load finish, so the rating bar and favourite carry the server's state
        // before they are touched.
        AppTests.idle();

        RatingBar bar = (RatingBar) detail.findViewById(R.id.ratingbar);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (1,1) is enough to open the rating dialog; no ACTION_DOWN is sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
        dialog.findViewById(R.id.positive_button).performClick();
        // After four stars are picked, the server is expected to hold 8 for product 104.
        assertTrue(AppTests.waitFor(() -> ((Integer) ClientManager.getInstance().getProductRatingClient()
                .getRating(104).get("rating")) == 8, 5000));

        // the star is saved when the screen is left, and taken back the same way
        detail.findViewById(R.id.favorite).performClick();
        // Pausing is what sends the favourite, so a pause and a resume are needed after each tap.
        controller.pause().resume();
        assertTrue(AppTests.waitFor(() -> marked(104), 5000));
        AppTests.idle();
        detail.findViewById(R.id.favorite).performClick();
        controller.pause().resume();
        assertTrue(AppTests.waitFor(() -> !marked(104), 5000));
        // A further pause and resume with no tap must not mark the title again.
        controller.pause().resume();
        AppTests.idle();
        assertFalse(marked(104));
    }

    static boolean marked(long productId) {
        // Reads the server's has_marked flag, where 1 means marked.
        return (Integer) ClientManager.getInstance().getProductFavoriteClient()
                .checkMarkedFavorite(productId, -1).get("has_marked") == 1;
    }

    @Test
    public void aFreeTitlePlaysWithPlayLogAndWatchRecord() {
        MainActivity main = homeSignedIn(server, AppTests.ANA);
        // Views before playing, so that exactly one more view can be expected once playback
        // starts.
        long views = ClientManager.getInstance().getContentClient().showProductDetails(101).getViews();
        ActivityController<MediaDetailFragmentActivity> controller = openFromHome(main, "Manila Skyline");
        MediaDetailFragmentActivity detail = controller.get();

        detail.findViewById(R.id.play).performClick();
        View player = playing(detail);
        assertEquals("Manila Skyline", ((TextView) player.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("/1:45:00", ((TextView) player.findViewById(R.id.simple_duration)).getText().toString());
        // The poster is hidden but keeps its space while the player shows.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.poster).getVisibility());
        assertTrue(AppTests.waitFor(() -> ClientManager.getInstance().getContentClient()
                .showProductDetails(101).getViews() == views + 1, 5000));

        // The watch record is written on pause, so the check for episode 1011 of 101 comes after
        // it.
        controller.pause();
        assertTrue(watchRecords().toString(), AppTests.waitFor(() -> watchRecords().contains("101/1011"), 5000));
    }

    @Test
    public void anEpisodeTappedBeforePlayPlaysOnAMobileNetworkAndIsRecorded() {
        MainActivity main = homeSignedIn(server, AppTests.ANA);
        ActivityController<MediaDetailFragmentActivity> controller = openFromHome(main, "Island Hearts");
        MediaDetailFragmentActivity detail = controller.get();
        // Episodes sit on their own tab, and its grid exists only once the tab is shown.
        tapTab(detail, "Episodes");

        // Episodes are labelled by number; "2" is the one recorded below as 2012 of product 201.
        find(detail.findViewById(R.id.episode_grid), "2").performClick();
        View player = playing(detail);
        assertEquals("/45:00", ((TextView) player.findViewById(R.id.simple_duration)).getText().toString());

        controller.pause();
        assertTrue(AppTests.waitFor(() -> watchRecords().contains("201/2012"), 5000));
    }

    @Test
    public void aTrailerPlaysWithoutWatchRecord() {
        MainActivity main = homeSignedIn(server, AppTests.ANA);
        ActivityController<MediaDetailFragmentActivity> controller = openFromHome(main, "Manila Skyline");
        MediaDetailFragmentActivity detail = controller.get();
        tapTab(detail, "Trailers");

        AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.trailer_grid);
        // Clicks the first trailer through the adapter's item-click path, position 0, the way a
        // real tap would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        View player = playing(detail);
        assertEquals("/02:00", ((TextView) player.findViewById(R.id.simple_duration)).getText().toString());

        controller.pause();
        // Idles after pausing so that any record the pause would send has gone out before its
        // absence is checked.
        AppTests.idle();
        assertFalse(watchRecords().contains("101/1019"));
    }

    @Test
    public void drmContentMeetsTheEnginesRefusal() {
        MainActivity main = homeSignedIn(server, AppTests.ANA);
        MediaDetailFragmentActivity detail = openFromHome(main, "Harbor Lights").get();

        detail.findViewById(R.id.play).performClick();
        // The error view may be created late, so it is null-checked before its visibility.
        assertTrue(AppTests.waitFor(() -> detail.findViewById(R.id.error_textview) != null
                && detail.findViewById(R.id.error_textview).getVisibility() == View.VISIBLE, 5000));
        assertEquals("initVMDRM Fail(The DRM licence server refused this device)", text(detail, R.id.error_textview));
        AppTests.idle();
        // No duration is ever shown, which means playback never started.
        assertEquals("", text(detail, R.id.simple_duration));
    }

    @Test
    public void anUnpaidTitleOpensTheSubscriptionAndOnceBoughtPlays() {
        MainActivity main = homeSignedIn(server, AppTests.ANA);
        // Views before any tap, because the two plays that are sent to the subscription screen
        // must not count.
        long views = ClientManager.getInstance().getContentClient().showProductDetails(102).getViews();
        MediaDetailFragmentActivity detail = openFromHome(main, "The Last Ferry").get();
        assertEquals("P49", text(detail, R.id.price_view));

        detail.findViewById(R.id.play).performClick();
        // Peeking does not consume the intent, so it can be waited for and then taken once with
        // getNextStartedActivity.
        assertTrue(AppTests.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        // The title's product id travels to the subscription screen as item_id.
        assertEquals(102L, intent.getLongExtra("item_id", 0));

        // billing refuses the payment: the screen says so and stays, and the title stays locked
        SubscriptionActivity refused = buy(intent, AppTests.ANA);
        assertEquals("The payment was not accepted", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        // Still locked: a second play goes to the subscription screen again, not to the player.
        detail.findViewById(R.id.play).performClick();
        assertTrue(AppTests.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Turned back off in finally, so a failed assertion cannot leave payments on for the rest
        // of the shared server's tests.
        server.setPaymentsAccepted(true);
        try {
            buy(intent, AppTests.ANA);
        } finally {
            server.setPaymentsAccepted(false);
        }
        // The detail screen is not told of the purchase, so the play must look up the rights
        // again.
        detail.findViewById(R.id.play).performClick();
        assertEquals("/1:58:00", ((TextView) playing(detail).findViewById(R.id.simple_duration)).getText().toString());
        // only the play that started is logged, not the two that went to the subscription
        assertTrue(AppTests.waitFor(() -> ClientManager.getInstance().getContentClient()
                .showProductDetails(102).getViews() == views + 1, 5000));
    }

    /** Buys on the subscription screen with the SMS code sent to the account's own number. */
    static SubscriptionActivity buy(Intent intent, String number) {
        // A new activity is built on each call, so one intent can be bought twice with different
        // outcomes.
        SubscriptionActivity buying = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        buying.findViewById(R.id.get_code).performClick();
        // The stub server keeps the last code it sent to each number, keyed as "63" plus the
        // account number; polling it shows that the code has been sent.
        assertTrue(AppTests.waitFor(() -> server.lastSmsCode("63" + number) != null, 5000));
        ((TextView) buying.findViewById(R.id.verification_code)).setText(server.lastSmsCode("63" + number));
        buying.findViewById(R.id.subscribe_now).performClick();
        // The purchase ends either by finishing, on success, or by enabling subscribe_now again,
        // on failure; the caller tells which.
        assertTrue(AppTests.waitFor(() -> buying.isFinishing() || buying.findViewById(R.id.subscribe_now).isEnabled(), 5000));
        return buying;
    }

    @Test
    public void goldVipIsCheckedAfterBuyingAndCoversPremiumTitles() {
        homeSignedIn(server, BEN);
        // A purchase opened by itself with item_id 2 and vod_enabled false, not from a title's
        // detail screen.
        Intent vip = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)
                .putExtra("item_id", 2).putExtra("vod_enabled", false);

        SubscriptionActivity unpaid = buy(vip, BEN);
        // A refused payment leaves the screen open and ready for another try.
        assertFalse(unpaid.isFinishing());
        assertTrue(unpaid.findViewById(R.id.subscribe_now).isEnabled());

        server.setPaymentsAccepted(true);
        try {
            SubscriptionActivity paid = buy(vip, BEN);
            assertTrue(paid.isFinishing());
            // RESULT_OK is what the caller of the subscription screen receives on success.
            assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        } finally {
            server.setPaymentsAccepted(false);
        }
        // Once paid, the play URL for product 202 is reported valid, 1, without going through any
        // detail screen.
        assertEquals(1, ClientManager.getInstance().getContentClient().getPlayUrl(202, -1).get("valid"));
    }

    @Test
    public void anUnpaidTitleSignedOutAsksToSignIn() {
        MainActivity main = homeSignedIn(server, AppTests.ANA);
        MediaDetailFragmentActivity detail = openFromHome(main, "Seoul Night Run").get();
        // signed out meanwhile, as the app does when a session expires (Utils.reLogin)
        PreferenceManager.getDefaultSharedPreferences(detail).edit().remove("account_token").commit();
        // Rebuilds the client so that it no longer sends the removed token.
        ClientManager.getInstance().refreshClient();

        detail.findViewById(R.id.play).performClick();
        assertTrue(AppTests.waitFor(() -> "Please sign in to watch this title.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
