/*
 * Drives the personal tab of MainActivity under Robolectric, and the screens it opens, against a
 * StubServer that each test starts afresh. Each test first calls personalTab(), which signs ANA in
 * through AppTests, builds MainActivity, clears the activities it started while launching and
 * clicks the personal tab. That call sets the shared fields mainController and main, which the
 * test body then uses. Helpers click a view and follow the intent it started (open, next, follow)
 * or press a button in the latest dialog (answer). Results are read back from the default shared
 * preferences (pref) or from the server over HTTP (get), so a test can check both what a screen
 * shows and what the server holds.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.com.lannotro.swiftmedia.android.AppTests.follow;
import static cn.com.lannotro.swiftmedia.android.AppTests.next;
import static cn.com.lannotro.swiftmedia.android.AppTests.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.main.DeviceManagerActivity;
import cn.com.lannotro.swiftmedia.android.main.FavoriteListActivity;
import cn.com.lannotro.swiftmedia.android.main.PersonalFragmentFactory;
import cn.com.lannotro.swiftmedia.android.main.SettingActivity;
import cn.com.lannotro.swiftmedia.android.main.SmartSettingActivity;
import cn.com.lannotro.swiftmedia.android.main.TransactionListActivity;
import cn.com.lannotro.swiftmedia.android.main.WatchListActivity;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.model.ProductFavorite;
import cn.com.lannotro.swiftmedia.sdk.model.WatchRecord;

import com.nexstreaming.nexplayerengine.NexPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ph.com.smart.viewstream.R;
import stubs.server.StubServer;

/** The personal tab and the screens it opens, from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    /**
     * Started before each test and stopped after it, so favourites, watch records and purchases
     * added by one test do not reach the next.
     */
    StubServer server;
    /**
     * Set by personalTab(); tests that drive the lifecycle by hand, such as a pause followed by a
     * resume, use it.
     */
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = freshServer();
    }

    @After
    public void stopServer() {
        stop(server);
    }

    /** A server with fresh state; the app's clients made by an earlier test would still hold that test's token. */
    static StubServer freshServer() throws Exception {
        dropClients();
        return StubServer.start();
    }

    static void stop(StubServer server) {
        server.stop();
        // Clients are dropped after the stop as well as before each start, so whichever of the two
        // runs first leaves no client made for this server behind.
        dropClients();
    }

    static void dropClients() {
        // The null check covers a run in which no ClientManager exists yet; then there are no
        // clients to drop.
        if (ClientManager.getInstance() != null) {
            ClientManager.getInstance().refreshClient();
        }
    }

    /** Signs in, starts the app and opens the personal tab; answers the tab's view. */
    View personalTab() {
        AppTests.signIn(server, AppTests.ANA);
        // The MAIN/LAUNCHER intent starts the activity as a launcher would, and setup() takes it
        // through create, start and resume until it is visible.
        mainController = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        main = mainController.get();
        // Intents that MainActivity started while launching are cleared here, so the first intent
        // a test reads is one that its own click started.
        shadowOf(main).clearNextStartedActivities();
        return personalTab(main);
    }

    static View personalTab(MainActivity main) {
        main.findViewById(R.id.smart_tab_personal).performClick();
        // The condition is never true and the timeout is 0, so the call is made only for the
        // waiting it does: pending main-thread work runs and the fragment added by the click can
        // be found.
        AppTests.waitFor(() -> false, 0);
        // The fragment is looked up with the factory's class name as its tag; its root view is
        // what the tests search for entries and the account name.
        return main.getSupportFragmentManager().findFragmentByTag(PersonalFragmentFactory.class.getName()).getView();
    }

    /** Clicks the view and builds the activity it started, which must be of class cls. */
    static <T extends Activity> T open(Activity from, View view, Class<T> cls) {
        view.performClick();
        // follow checks that the intent started by the click names cls and builds that activity,
        // so the caller gets a live screen it can click in.
        return follow(from, cls);
    }

    /** Clicks a button of the dialog shown last. */
    static void answer(int buttonId) {
        // Only the most recent dialog is searched, so answer must come right after the click that
        // shows the dialog.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    static void longPress(AdapterView<?> list, int position) {
        // The listener is called directly with a null view and the position used as the id, so no
        // item views need to be laid out first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    static String cell(AdapterView<?> list, int position, int id) {
        // Passing null as convertView makes the adapter inflate a fresh row for that position, so
        // a cell can be read without the list being laid out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** The stand-in server's answer to a GET with the token. */
    String get(String path, String token) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
            http.setRequestProperty("X-Auth-Token", token);
            // On 200 the body is read from the input stream, otherwise from the error stream, so a
            // refused request still returns the server's body text.
            try (InputStream in = http.getResponseCode() == 200 ? http.getInputStream() : http.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Wrapped as unchecked so that test methods without a throws clause can call get,
            // including from inside wait conditions.
            throw new UncheckedIOException(e);
        }
    }

    static String pref(String key) {
        // Returns null when the key is missing; the sign-out tests rely on this to see that the
        // token was removed.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void personalTabShowsTheAccountAndOpensEachEntry() {
        View tab = personalTab();
        // The account name is shown as "63" followed by the signed-in phone number.
        assertEquals("63" + AppTests.ANA, text(tab, R.id.account_name));

        // Each pair is an entry's view id and the activity class its click must start, checked in
        // this order.
        Object[][] entries = {{R.id.member_ship_p, MySubscriptionActivity.class},
                {R.id.my_transaction_p, TransactionListActivity.class}, {R.id.my_watch_list_p, WatchListActivity.class},
                {R.id.my_favorite_p, FavoriteListActivity.class}, {R.id.device_manager_p, DeviceManagerActivity.class},
                {R.id.setting_btn, SmartSettingActivity.class}};
        for (Object[] entry : entries) {
            tab.findViewById((Integer) entry[0]).performClick();
            // Each click's intent is taken before the next click, so every check is paired with
            // its own entry.
            next(main, (Class<?>) entry[1]);
        }
        tab.findViewById(R.id.change_psw).performClick();
        // The change-password entry passes the bare phone number, without the "63" shown in the
        // account name.
        assertEquals(AppTests.ANA, next(main, ForgotPasswordActivity.class).getStringExtra(ForgotPasswordActivity.PHONE_NUMBER));
    }

    @Test
    public void settingsShowTheVersionCheckForUpgradeAndOpenContactUs() throws Exception {
        View tab = personalTab();
        SmartSettingActivity settings = open(main, tab.findViewById(R.id.setting_btn), SmartSettingActivity.class);
        assertEquals("Version 1.0", text(settings.getWindow().getDecorView(), R.id.version));

        settings.findViewById(R.id.check_upgrade).performClick();
        // The upgrade check answers asynchronously, so the test waits up to 5000 ms for the toast.
        assertTrue(AppTests.waitFor(() -> "You have the latest version.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ContactUsActivity contact = open(settings, settings.findViewById(R.id.contact_us), ContactUsActivity.class);
        // The contact screen loads a packaged asset; the asset file itself is then read to check
        // its heading.
        assertEquals("file:///android_asset/call_us.html",
                shadowOf((WebView) contact.findViewById(R.id.web_view)).getLastLoadedUrl());
        try (InputStream page = contact.getAssets().open("call_us.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Contact us</h1>"));
        }
    }

    @Test
    public void signOutAsksFirstThenLogsOutAndOpensLogin() {
        View tab = personalTab();
        // The token is saved first, so the test can check that it is kept after a cancel and then
        // ask the server whether it is still valid after sign-out.
        String token = pref("account_token");
        SmartSettingActivity settings = open(main, tab.findViewById(R.id.setting_btn), SmartSettingActivity.class);

        settings.findViewById(R.id.sign_out_btn).performClick();
        // Cancelling the confirmation must leave the stored token unchanged.
        answer(R.id.negative_button);
        assertEquals(token, pref("account_token"));

        settings.findViewById(R.id.sign_out_btn).performClick();
        answer(R.id.positive_button);
        assertTrue(AppTests.waitFor(() -> pref("account_token") == null, 5000));
        // The server reports the old token as invalid, which shows the sign-out reached the server
        // and did more than clear local preferences.
        assertTrue(get("/1/smart/token/validity", token).contains("\"valid\":0"));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, and a MainActivity built from that intent with no token
        // goes straight to LoginActivity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        next(again, LoginActivity.class);
    }

    @Test
    public void signedOutTheTabOffersLoginForTheNameAndEachEntry() {
        View tab = personalTab();
        Utils.reLogin(main); // as a screen does when the server refuses the token
        next(main, LoginActivity.class);
        mainController.pause().resume(); // back from the login screen

        // After the resume the tab shows the sign-in prompt in place of the account name.
        assertEquals("Tap to sign in", text(tab, R.id.account_name));
        // While signed out, each entry starts LoginActivity for a result with MainActivity's
        // request code instead of opening its own screen.
        for (int id : new int[] {R.id.account_name_p, R.id.member_ship_p, R.id.my_transaction_p, R.id.my_watch_list_p,
                R.id.my_favorite_p, R.id.device_manager_p}) {
            tab.findViewById(id).performClick();
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(MainActivity.START_ACTIVITY_FOR_LOGIN, login.requestCode);
        }

        // Settings still opens while signed out, and its sign-out button then goes straight to
        // login with no confirmation dialog.
        SmartSettingActivity settings = open(main, tab.findViewById(R.id.setting_btn), SmartSettingActivity.class);
        settings.findViewById(R.id.sign_out_btn).performClick();
        next(settings, LoginActivity.class);

        tab.findViewById(R.id.account_name_p).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        shadowOf(login).clearNextStartedActivities(); // its splash
        ((EditText) login.findViewById(R.id.account_name)).setText(AppTests.ANA);
        ((EditText) login.findViewById(R.id.password)).setText(AppTests.ANA_PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The login request runs asynchronously; the wait ends as soon as the login screen starts
        // any activity.
        assertTrue(AppTests.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 5000));
        MainActivity again = follow(login, MainActivity.class); // the login restarts the task
        // After signing in again, the rebuilt tab shows the account name once more.
        assertEquals("63" + AppTests.ANA, text(personalTab(again), R.id.account_name));
    }

    @Test
    public void settingScreenSavesWifiOnlyClearsTheCacheAndLogsOut() {
        personalTab();
        String token = pref("account_token");
        // SettingActivity is built directly from an intent, not reached through the tab.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(main, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.wifi_only).performClick();
        // wifi_only is stored as a boolean that defaults to false, so a single click must turn it
        // to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("wifi_only", false));

        View root = settings.getWindow().getDecorView();
        // The cache size is filled in asynchronously; the test waits for it before clearing, so
        // the later "0" comes from the clear and not from an empty first reading.
        assertTrue(AppTests.waitFor(() -> text(root, R.id.cached).startsWith("Image cache: "), 5000));
        settings.findViewById(R.id.cached).performClick();
        answer(R.id.positive_button);
        assertTrue(AppTests.waitFor(() -> text(root, R.id.cached).equals("Image cache: 0"), 5000));

        settings.findViewById(R.id.log_out).performClick();
        answer(R.id.positive_button);
        // Logging out removes both the token and the account name.
        assertTrue(AppTests.waitFor(() -> pref("account_token") == null && pref("account_name") == null, 5000));
        assertTrue(get("/1/smart/token/validity", token).contains("\"valid\":0"));
        settings.findViewById(R.id.log_out).performClick();
        // A second log-out with no account shows a toast instead of a confirmation dialog.
        assertEquals("You are not signed in.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesListOpenDeleteOneAndClearAll() {
        View tab = personalTab();
        // Each pair is a product id and an episode id, added through the app's client before the
        // screen opens, so the list loads them from the server.
        for (long[] ids : new long[][] {{101, -1}, {201, 2012}}) {
            ProductFavorite favorite = new ProductFavorite();
            favorite.setProductId(ids[0]);
            favorite.setEpisodeId(ids[1]);
            ClientManager.getInstance().getProductFavoriteClient().addFavorite(favorite);
        }
        FavoriteListActivity favorites = open(main, tab.findViewById(R.id.my_favorite_p), FavoriteListActivity.class);
        AdapterView<?> grid = (AdapterView<?>) favorites.findViewById(R.id.grid_list);
        assertTrue(AppTests.waitFor(() -> grid.getCount() == 2, 5000));
        // The favourite added later (201) comes first: position 1 is product 101, as the detail
        // intent below confirms.
        assertEquals("The Storm", cell(grid, 0, R.id.textView));
        assertEquals("Manila Skyline", cell(grid, 1, R.id.textView));

        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(favorites).getNextStartedActivity();
        assertEquals(MediaDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra("media_id", 0));

        longPress(grid, 0);
        // Deleting position 0 (product 201) leaves only Manila Skyline.
        answer(R.id.dialog_delete_item);
        assertTrue(AppTests.waitFor(() -> grid.getCount() == 1, 5000));
        assertEquals("Manila Skyline", cell(grid, 0, R.id.textView));

        favorites.findViewById(R.id.delete_btn).performClick();
        // Clear-all asks for confirmation first; after it, the grid is empty, the empty hint shows
        // and the server's list is "[]".
        answer(R.id.positive_button);
        assertTrue(AppTests.waitFor(() -> grid.getCount() == 0
                && favorites.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE, 5000));
        assertEquals("[]", get("/1/favorite/list", pref("account_token")));
    }

    @Test
    public void watchListShowsPlayedTimeOpensAtTheEpisodeDeletesAndClears() {
        View tab = personalTab();
        // Each triple is a product id, an episode id and the played time in seconds: 600 s for
        // product 201 is shown as 10:00.
        for (long[] ids : new long[][] {{101, 1011, 1200}, {201, 2012, 600}}) {
            WatchRecord record = new WatchRecord();
            record.setProductId(ids[0]);
            record.setEpisodeId(ids[1]);
            record.setPlayedTime(ids[2]);
            ClientManager.getInstance().getWatchListClient().addWatchRecord(record);
        }
        WatchListActivity watched = open(main, tab.findViewById(R.id.my_watch_list_p), WatchListActivity.class);
        AdapterView<?> list = (AdapterView<?>) watched.findViewById(R.id.data_list);
        assertTrue(AppTests.waitFor(() -> list.getCount() == 2, 5000));
        assertEquals("The Storm", cell(list, 0, R.id.name));
        // The 10:00 comes from the record's 600 seconds; the 45:00 total is not in the record and
        // comes from the server's data for that title.
        assertEquals("Watched 10:00 of 45:00", cell(list, 0, R.id.info));
        assertEquals("Manila Skyline", cell(list, 1, R.id.name));

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(watched).getNextStartedActivity();
        assertEquals(201L, detail.getLongExtra("media_id", 0));
        assertEquals(2012L, detail.getLongExtra("episode_id", 0));
        // The intent carries the product, the episode and the episode's sequence, so the detail
        // screen opens at that episode.
        assertEquals(2, detail.getIntExtra("episode_sequence", 0));

        longPress(list, 0);
        answer(R.id.dialog_delete_item);
        assertTrue(AppTests.waitFor(() -> list.getCount() == 1, 5000));
        assertEquals("Manila Skyline", cell(list, 0, R.id.name));

        watched.findViewById(R.id.delete_btn).performClick();
        answer(R.id.positive_button);
        assertTrue(AppTests.waitFor(() -> list.getCount() == 0
                && watched.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE, 5000));
        assertEquals("[]", get("/1/watchlist/list", pref("account_token")));
    }

    @Test
    public void deviceManagerListsThisDeviceFirstRenamesAndDeletes() {
        View tab = personalTab();
        String token = pref("account_token");
        // The device id comes from NexPlayer for this context; the server's device list is
        // expected to hold it under client_id.
        String thisDevice = new NexPlayer().getUniqueID(main);
        // registered at the start
        assertTrue(AppTests.waitFor(() -> get("/1/device/my_devices", token).contains("\"client_id\":\"" + thisDevice + "\""), 5000));

        DeviceManagerActivity devices = open(main, tab.findViewById(R.id.device_manager_p), DeviceManagerActivity.class);
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.data_list);
        // Two rows: this device and one other device that the server already holds for the
        // account.
        assertTrue(AppTests.waitFor(() -> list.getCount() == 2, 5000));
        assertEquals("This device", cell(list, 0, R.id.hierarchy_name));
        // This device is listed under its user agent string.
        assertEquals(Utils.getUserAgent(), cell(list, 0, R.id.name));
        assertEquals("Other devices", cell(list, 1, R.id.hierarchy_name));
        assertEquals("Ana's iPhone", cell(list, 1, R.id.name));

        longPress(list, 1);
        // The rename dialog takes the new name from input_message, and its positive button sends
        // it.
        answer(R.id.dialog_rename_item);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_message)).setText("Old phone");
        answer(R.id.positive_button);
        // After the rename the list still has two rows, and the second shows the new name.
        assertTrue(AppTests.waitFor(() -> list.getCount() == 2 && "Old phone".equals(cell(list, 1, R.id.name)), 5000));

        longPress(list, 1);
        answer(R.id.dialog_delete_item);
        assertTrue(AppTests.waitFor(() -> list.getCount() == 1, 5000));
        // After the delete, the server no longer lists the renamed device.
        assertFalse(get("/1/device/my_devices", token).contains("Old phone"));
    }

    @Test
    public void transactionsShowTheRowsTheScreenBuilds() {
        View tab = personalTab();
        TransactionListActivity transactions = open(main, tab.findViewById(R.id.my_transaction_p), TransactionListActivity.class);
        AdapterView<?> list = (AdapterView<?>) transactions.findViewById(R.id.data_list);
        // The count is checked without waiting, because the screen builds these rows itself
        // instead of loading them.
        assertEquals(7, list.getCount());
        View day = list.getAdapter().getView(0, null, list);
        assertEquals("22 JAN 2014", text(day, R.id.transaction_date));
        ViewGroup rows = (ViewGroup) day.findViewById(R.id.list_container);
        assertEquals(7, rows.getChildCount());
        // The seventh row of the first day, read as time, cost and product joined by spaces.
        assertEquals("18:45:07 $10 The Dark Knight", text(rows.getChildAt(6), R.id.time) + " "
                + text(rows.getChildAt(6), R.id.cost) + " " + text(rows.getChildAt(6), R.id.product));
    }

    @Test
    public void mySubscriptionsShowTheGoldVipPanelAndOpenTheTitles() {
        View tab = personalTab();
        // Payments are turned on at the server before the two purchases below.
        server.setPaymentsAccepted(true);
        for (int[] item : new int[][] {{1, 2}, {102, 1}}) { // Gold VIP, then a title
            get("/1/smart/63" + AppTests.ANA + "/vcode", pref("account_token"));
            ClientManager.getInstance().getAccountService().purchaseChannel(item[0], item[1], 1,
                    server.lastSmsCode("63" + AppTests.ANA));
        }
        MySubscriptionActivity subscriptions = open(main, tab.findViewById(R.id.member_ship_p), MySubscriptionActivity.class);
        AdapterView<?> list = (AdapterView<?>) subscriptions.findViewById(R.id.data_list);
        // Only the title is listed; the Gold VIP purchase shows in the VIP panel instead.
        assertTrue(AppTests.waitFor(() -> list.getCount() == 1, 5000));
        assertEquals("The Last Ferry", cell(list, 0, R.id.name));
        // The info cell holds a span written with " -- " between its two ends.
        assertTrue(cell(list, 0, R.id.info).contains(" -- "));
        assertEquals(View.VISIBLE, subscriptions.findViewById(R.id.vip_p).getVisibility());
        assertEquals(R.drawable.vip_golden, shadowOf(((ImageView) subscriptions.findViewById(R.id.vip_icon))
                .getDrawable()).getCreatedFromResId());
        assertTrue(text(subscriptions.getWindow().getDecorView(), R.id.valid_time).contains(" -- "));

        list.performItemClick(null, 0, 0);
        assertEquals(102L, shadowOf(subscriptions).getNextStartedActivity().getLongExtra("media_id", 0));
        // a reload that finds no orders empties the list
        ((MySubscriptionActivity.OrderListAdapter) list.getAdapter()).setDataList(new ArrayList<>());
        assertEquals(0, list.getCount());
    }

    @Test
    public void emptyListsShowTheirHintAndNoVipPanelIcon() {
        View tab = personalTab();
        // Both screens are opened before the loop and then checked the same way.
        for (Activity screen : new Activity[] {open(main, tab.findViewById(R.id.my_favorite_p), FavoriteListActivity.class),
                open(main, tab.findViewById(R.id.my_watch_list_p), WatchListActivity.class)}) {
            assertTrue(AppTests.waitFor(() -> screen.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE, 5000));
            screen.findViewById(R.id.delete_btn).performClick();
            // With nothing to delete, the delete button only shows a toast.
            assertEquals("Nothing here yet.", ShadowToast.getTextOfLatestToast());
        }

        MySubscriptionActivity subscriptions = open(main, tab.findViewById(R.id.member_ship_p), MySubscriptionActivity.class);
        assertTrue(AppTests.waitFor(() -> subscriptions.findViewById(R.id.vip_p).getVisibility() == View.VISIBLE, 5000));
        // Without a VIP purchase the panel stays visible but shows the default icon, and the order
        // list is empty.
        assertEquals(R.drawable.vip_default, shadowOf(((ImageView) subscriptions.findViewById(R.id.vip_icon))
                .getDrawable()).getCreatedFromResId());
        assertEquals(0, ((AdapterView<?>) subscriptions.findViewById(R.id.data_list)).getCount());
    }
}
