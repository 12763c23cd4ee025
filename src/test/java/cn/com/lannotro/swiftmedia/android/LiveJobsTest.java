/*
 * Checks the Live tab of the main screen: channel and sub-channel tabs, the programme guide for
 * seven dates, preview playback, locked channels, the countdown before a channel starts, buying a
 * channel and signing out when the token dies. Unlike the detail tests, each test starts its own
 * stub server and signs in before launching, so counters such as livePlays start at zero and
 * payments start refused. The static helpers read the live fragment's state from its views, its
 * child fragments and, through reflection, the player engine and the countdown field. A channel
 * counts as playing only when the engine is in its play state, and plays also needs the player's
 * title to match the programme marked current in today's guide.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.com.lannotro.swiftmedia.android.AppTests.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.live.DateItemFragment;
import cn.com.lannotro.swiftmedia.android.live.LiveChannelFragmentFactory;
import cn.com.lannotro.swiftmedia.android.player.NexPlayerFragment;

import com.nexstreaming.nexplayerengine.NexPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ph.com.smart.viewstream.R;
import stubs.server.StubServer;

/** The Live tab and buying a live channel, from the app's start with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    /**
     * The number the stub server files SMS codes under for ANA.
     */
    static final String NUMBER = "63" + AppTests.ANA;
    StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start();
        AppTests.signIn(server, AppTests.ANA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Fragment live(MainActivity main) {
        // The live fragment is added under its factory's class name as tag.
        return main.getSupportFragmentManager().findFragmentByTag(LiveChannelFragmentFactory.class.getName());
    }

    static View tab(Fragment live, int row, int index) {
        // The child at index in a row container, 0-based, so index 3 is the fourth channel.
        return ((ViewGroup) view(live, row)).getChildAt(index);
    }

    static boolean offered(Fragment live) {
        // A visible subscribe button is the sign that the channel is locked and offered for sale.
        return view(live, R.id.subscribe_btn).getVisibility() == View.VISIBLE;
    }

    /** A shown player in the preview whose engine plays. */
    static boolean playing(Fragment live) {
        Fragment player = live.getChildFragmentManager().findFragmentById(R.id.preview);
        // A hidden player fragment or another fragment in the preview slot counts as not playing.
        if (!(player instanceof NexPlayerFragment) || !player.isVisible()) {
            return false;
        }
        // The engine is reached through its private field; a player not yet set up has none and
        // counts as not playing.
        NexPlayer engine = ReflectionHelpers.getField(player, "mNexPlayer");
        return engine != null && engine.getState() == NexPlayer.NEXPLAYER_STATE_PLAY;
    }

    /** The programme list of a date page (0 = today) once it has programmes, else null. */
    static ListView page(Fragment live, int offset) {
        List<Fragment> pages = live.getChildFragmentManager().getFragments();
        // getFragments may return null while nothing has been added, hence the empty list.
        for (Fragment f : pages == null ? new ArrayList<Fragment>() : pages) {
            // Each date page carries its offset from today as the date_offset argument; pages
            // whose view is not yet created are skipped.
            if (f instanceof DateItemFragment && f.getView() != null && f.getArguments().getInt("date_offset") == offset) {
                ListView list = (ListView) view(f, R.id.data_list);
                // An empty or unset adapter gives null, so waitFor can poll until the programmes
                // arrive.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
            }
        }
        return null;
    }

    /** Today's programme marked as the current one, or null. */
    static DateItemFragment.DateItem current(Fragment live) {
        ListView today = page(live, 0);
        // Stops at once if today's page is not loaded, and returns the first item marked selected.
        for (int i = 0; today != null && i < today.getAdapter().getCount(); i++) {
            DateItemFragment.DateItem item = (DateItemFragment.DateItem) today.getAdapter().getItem(i);
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /** Plays, with the current programme of the channel's EPG as the player's title. */
    static boolean plays(Fragment live) {
        DateItemFragment.DateItem now = current(live);
        Fragment player = live.getChildFragmentManager().findFragmentById(R.id.preview);
        return playing(live) && now != null
                && now.getContentName().equals(((TextView) view(player, R.id.title_textview)).getText().toString());
    }

    @Test
    public void theLiveTabPlaysChannelsWithTheirProgrammes() {
        // Formats an hour as for example "14:00", with the minutes fixed at 00, as the guide's
        // programme times are.
        SimpleDateFormat hour = new SimpleDateFormat("HH':00'");
        // Taken before launch, so a run that crosses the hour still accepts the earlier hour.
        String hourBefore = hour.format(new Date());
        MainActivity main = AppTests.launch();
        Fragment live = live(main);
        assertTrue(AppTests.waitFor(() -> plays(live), 10000));
        assertEquals(4, ((ViewGroup) view(live, R.id.channel_tab_container)).getChildCount());
        assertTrue(tab(live, R.id.channel_tab_container, 0).isSelected());
        assertFalse(offered(live));
        // Today's guide holds 25 programmes for the first channel.
        assertEquals(25, page(live, 0).getAdapter().getCount());
        // the hour the programme was marked in: the one the test began in, or the one it is now
        String shown = current(live).getDate();
        assertTrue(shown, shown.equals(hourBefore) || shown.equals(hour.format(new Date())));

        ViewGroup dates = (ViewGroup) view(live, R.id.date_tab_container);
        assertEquals(7, dates.getChildCount());
        assertEquals(main.getString(R.string.today), ((TextView) dates.getChildAt(0)).getText().toString());
        dates.getChildAt(1).performClick();
        assertTrue(AppTests.waitFor(() -> page(live, 1) != null, 5000));

        // A channel with sub-channels shows their row; each pick plays and is recorded.
        tab(live, R.id.channel_tab_container, 3).performClick();
        // Exactly 1, because the server is new for this test, so one play request was sent for id
        // 4.
        assertTrue(AppTests.waitFor(() -> plays(live) && server.livePlays(4) == 1, 10000));
        assertEquals(2, ((ViewGroup) view(live, R.id.extra_tab_container)).getChildCount());
        tab(live, R.id.extra_tab_container, 0).performClick();
        assertTrue(AppTests.waitFor(() -> plays(live) && server.livePlays(41) == 1, 10000));
        // No toast at any point: switching channels and sub-channels shows no error.
        assertEquals(0, ShadowToast.shownToastCount());

        // Another main tab stops the player; back on the Live tab the channel plays again.
        main.findViewById(R.id.main_tab_home).performClick();
        // Leaving the tab hides the live fragment and stops the engine, not just the view.
        assertTrue(AppTests.waitFor(() -> live.isHidden() && !playing(live), 5000));
        main.findViewById(R.id.smart_tab_live).performClick();
        assertTrue(AppTests.waitFor(() -> plays(live), 10000));
    }

    @Test
    public void chargedUnpaidChannelsShowThePosterAndTheSubscribeButton() {
        MainActivity main = AppTests.launch();
        Fragment live = live(main);
        assertTrue(AppTests.waitFor(() -> playing(live), 10000));

        tab(live, R.id.channel_tab_container, 1).performClick();
        // A play request is still made for the locked channel, counted once for id 2, before the
        // poster and subscribe button are shown instead of the player.
        assertTrue(AppTests.waitFor(() -> offered(live) && server.livePlays(2) == 1, 10000));
        assertFalse(playing(live));
        assertEquals(View.VISIBLE, view(live, R.id.poster).getVisibility());

        tab(live, R.id.channel_tab_container, 3).performClick();
        assertTrue(AppTests.waitFor(() -> playing(live), 10000));
        tab(live, R.id.extra_tab_container, 1).performClick();
        // A sub-channel can be locked by itself: the second sub-channel of the fourth channel is
        // offered while the first plays.
        assertTrue(AppTests.waitFor(() -> offered(live) && server.livePlays(42) == 1, 10000));
        assertFalse(playing(live));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aChannelNotStartedShowsThePosterAndCountsDown() {
        MainActivity main = AppTests.launch();
        Fragment live = live(main);
        assertTrue(AppTests.waitFor(() -> playing(live), 10000));

        tab(live, R.id.channel_tab_container, 2).performClick();
        assertTrue(AppTests.waitFor(() -> offered(live), 10000));
        assertFalse(playing(live));
        assertEquals(View.VISIBLE, view(live, R.id.poster).getVisibility());
        // Seconds left before the channel starts, read from the fragment's private field; the
        // stub's start time puts it just above 7000.
        long waiting = ReflectionHelpers.getField(live, "mWaitingTime");
        assertTrue(waiting > 7000 && waiting <= 7200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time take three off the count, so it falls by one per second.
        assertEquals(waiting - 3, (long) ReflectionHelpers.getField(live, "mWaitingTime"));

        // back from another tab the detail is loaded again, and one countdown runs on
        main.findViewById(R.id.main_tab_home).performClick();
        AppTests.idle();
        main.findViewById(R.id.smart_tab_live).performClick();
        assertTrue(AppTests.waitFor(() -> offered(live), 10000));
        AppTests.idle();
        long again = ReflectionHelpers.getField(live, "mWaitingTime");
        // Five seconds must take off exactly five; if the earlier countdown were still running
        // beside the new one, it would fall by ten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(again - 5, (long) ReflectionHelpers.getField(live, "mWaitingTime"));
    }

    /** From channel 2's subscribe button to the subscription screen, with an SMS code sent. */
    SubscriptionChannelActivity subscribe(MainActivity main, Fragment live) {
        assertTrue(AppTests.waitFor(() -> playing(live), 10000));
        tab(live, R.id.channel_tab_container, 1).performClick();
        assertTrue(AppTests.waitFor(() -> offered(live), 10000));
        view(live, R.id.subscribe_btn).performClick();
        // Peeked and not taken, so the test can later take the same request and answer it with
        // receiveResult.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(2, intent.getIntExtra("channel_id", -1));
        // The main screen's request is only recorded, so the subscription activity is built from
        // its intent here.
        SubscriptionChannelActivity sub = Robolectric.buildActivity(SubscriptionChannelActivity.class, intent).setup().get();
        sub.findViewById(R.id.get_code).performClick();
        assertTrue(AppTests.waitFor(() -> server.lastSmsCode(NUMBER) != null, 5000));
        return sub;
    }

    static void enter(Activity sub, String code) {
        ((EditText) sub.findViewById(R.id.verification_code)).setText(code);
        sub.findViewById(R.id.subscribe_now).performClick();
    }

    @Test
    public void buyingAChargedChannelPlaysIt() {
        // Set before launch, so the first attempt is accepted.
        server.setPaymentsAccepted(true);
        MainActivity main = AppTests.launch();
        Fragment live = live(main);
        SubscriptionChannelActivity sub = subscribe(main, live);
        // The price text must include the channel's price of 30.0.
        assertTrue(((TextView) sub.findViewById(R.id.price)).getText().toString().contains("30.0"));

        enter(sub, server.lastSmsCode(NUMBER));
        assertTrue(AppTests.waitFor(sub::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Delivers the subscription's result to the main screen the way the platform would;
        // without it the live fragment would not learn of the purchase.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(AppTests.waitFor(() -> plays(live), 10000));
        assertFalse(offered(live));
    }

    @Test
    public void aWrongCodeOrARefusedPaymentLeavesTheChannelLocked() {
        MainActivity main = AppTests.launch();
        Fragment live = live(main);
        SubscriptionChannelActivity sub = subscribe(main, live);

        // A code the server did not send is rejected before any payment is tried.
        enter(sub, "000000");
        assertTrue(AppTests.waitFor(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The right code then reaches billing, which refuses it because payments were never turned
        // on in this test.
        enter(sub, server.lastSmsCode(NUMBER));
        assertTrue(AppTests.waitFor(() -> "The payment was not accepted".equals(ShadowToast.getTextOfLatestToast())
                && sub.findViewById(R.id.subscribe_now).isEnabled(), 5000));
        assertFalse(sub.isFinishing());

        sub.finish();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Cancelling, as a back press would, must leave the channel locked.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppTests.idle();
        assertTrue(offered(live));
        assertFalse(playing(live));
    }

    void endSession(Activity main) throws Exception {
        // Logs the session out on the stub server directly, so the app's token turns invalid
        // without the app knowing.
        HttpURLConnection logout = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/1/logout").openConnection();
        logout.setRequestMethod("POST");
        // The session to end is picked by the token the app stored.
        logout.setRequestProperty("X-Auth-Token", PreferenceManager.getDefaultSharedPreferences(main).getString("account_token", ""));
        assertEquals(200, logout.getResponseCode());
    }

    static void assertSignedOut(MainActivity main) {
        // A dead token finishes the main screen, opens the login screen and removes the stored
        // token.
        assertTrue(AppTests.waitFor(main::isFinishing, 5000));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("account_token", null));
    }

    @Test
    public void aTokenThatTurnsInvalidSignsOutWithinAMinute() throws Exception {
        MainActivity main = AppTests.launch();
        assertTrue(AppTests.waitFor(() -> playing(live(main)), 10000));
        // Drops the first started activity, so the one read in assertSignedOut is the login
        // screen.
        shadowOf(main).getNextStartedActivity();
        endSession(main);
        // Sixty seconds of main-looper time are enough for the app's token check to run and
        // notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertSignedOut(main);
    }

    @Test
    public void theTokenIsNotCheckedWhileTheAppIsAway() throws Exception {
        // Built here rather than through AppTests.launch so that the test holds the controller and
        // can stop and restart the activity.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity main = app.get();
        assertTrue(AppTests.waitFor(() -> playing(live(main)), 10000));
        shadowOf(main).getNextStartedActivity();
        // Stopped before the logout, so any check would find the token dead while the app is in
        // the background.
        app.pause().stop();
        endSession(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        AppTests.idle();
        // After two minutes in the background nothing was started, so no check ran.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Coming back to the front checks the token at once and signs out.
        app.start();
        assertSignedOut(main);
    }
}
