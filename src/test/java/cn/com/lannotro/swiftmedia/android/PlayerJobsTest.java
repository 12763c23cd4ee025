/*
 * Plays a title from the home screen through DetailJobsTest helpers, against one StubServer shared
 * by the whole class, then drives the embedded player's controls, the settings and definition
 * dialogs, a full-screen player for a test URL and a tab switch. Player time moves only when
 * play(millis) idles the main Looper for that long, so each control action is followed by play or
 * AppTests.idle before the seek bar, the time text or a visibility is checked. touch sends raw
 * MotionEvents to the video view to test drag-to-seek and tap-to-toggle. orientation pairs a
 * Configuration with Robolectric qualifiers, so that configurationChange loads land or port
 * resources.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.main.TestUrlListActivity;
import cn.com.lannotro.swiftmedia.android.player.NexPlayerSample;

import java.time.Duration;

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

/** The player's controls and dialogs, and the full-screen player for a URL. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Started once for the class, so state one test leaves on the server is seen by later tests.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static ActivityController<MediaDetailFragmentActivity> playManilaSkyline() {
        // Signs in, opens the title from home, presses play and waits until the player is playing.
        MainActivity main = DetailJobsTest.homeSignedIn(server, AppTests.ANA);
        ActivityController<MediaDetailFragmentActivity> detail = DetailJobsTest.openFromHome(main, "Manila Skyline");
        detail.get().findViewById(R.id.play).performClick();
        DetailJobsTest.playing(detail.get());
        return detail;
    }

    /** Lets the engine's clock run, so the player's time callbacks update the bars. */
    static void play(long millis) {
        // idleFor moves Robolectric's clock forward by that amount and runs the main-thread tasks
        // that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int position(View player) {
        return ((SeekBar) player.findViewById(R.id.simple_seekbar)).getProgress();
    }

    static void touch(View view, int action, float x, long downTime) {
        // The events share one downTime so they form a single gesture; y is fixed at 100 and only
        // x varies.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 100, 0));
    }

    @Test
    public void controlsPauseSeekSkipGoFullScreenAndClose() {
        ActivityController<MediaDetailFragmentActivity> controller = playManilaSkyline();
        MediaDetailFragmentActivity detail = controller.get();
        View player = DetailJobsTest.playing(detail);

        View playPause = player.findViewById(R.id.simple_play_pause);
        playPause.performClick();
        play(1000);
        assertEquals(R.drawable.ic_media_play, shadowOf(playPause.getBackground()).getCreatedFromResId());
        // The position is taken while paused; after resuming and 600 ms of play it must be past
        // this value.
        int paused = position(player);
        playPause.performClick();
        play(600);
        assertEquals(R.drawable.ic_media_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());
        assertTrue(position(player) > paused);

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.simple_seekbar);
        // Progress is in milliseconds: 600000 reads as "10:00". Calling onStopTrackingTouch by
        // hand stands for the finger lifting off the bar.
        seekBar.setProgress(600000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        play(600);
        assertEquals("10:00", ((TextView) player.findViewById(R.id.simple_current_time)).getText().toString());
        // The readings are 10:00 before, 10:06 after fast-forward and 10:01 after rewind, each
        // taken after 600 ms of play.
        player.findViewById(R.id.fastforward_button).performClick();
        play(600);
        assertEquals("10:06", ((TextView) player.findViewById(R.id.simple_current_time)).getText().toString());
        player.findViewById(R.id.rewind_button).performClick();
        play(600);
        assertEquals("10:01", ((TextView) player.findViewById(R.id.simple_current_time)).getText().toString());

        // a drag to the right seeks forward (900 ms a pixel), a tap shows or hides the controls
        View video = player.findViewById(R.id.videoview);
        long down = SystemClock.uptimeMillis();
        touch(video, MotionEvent.ACTION_DOWN, 100, down);
        // The two moves add up to 100 px from the down point; at 900 ms a pixel that is 90000 ms,
        // so from about 601000 ms the position passes 640000.
        touch(video, MotionEvent.ACTION_MOVE, 150, down);
        touch(video, MotionEvent.ACTION_MOVE, 200, down);
        // The tip text is visible while the drag is still under way.
        assertEquals(View.VISIBLE, player.findViewById(R.id.tipTextView).getVisibility());
        touch(video, MotionEvent.ACTION_UP, 200, down);
        play(600);
        assertTrue(position(player) > 640000);
        // The visibility before the tap is saved, because a tap must flip it whichever way it was.
        int visibility = player.findViewById(R.id.visibility_layout).getVisibility();
        down = SystemClock.uptimeMillis();
        touch(video, MotionEvent.ACTION_DOWN, 100, down);
        touch(video, MotionEvent.ACTION_UP, 100, down);
        AppTests.idle();
        assertTrue(visibility != player.findViewById(R.id.visibility_layout).getVisibility());

        player.findViewById(R.id.simple_full_screen).performClick();
        // Requesting landscape does not rotate the activity in the test, so configurationChange is
        // used to deliver the new orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        controller.configurationChange(orientation(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_container).getVisibility());
        // In landscape the details are gone, there is no action bar and the controller stays
        // visible.
        assertNull(detail.getActionBar());
        assertEquals(View.VISIBLE, player.findViewById(R.id.controller_layout).getVisibility());
        player.findViewById(R.id.small_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        controller.configurationChange(orientation(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_container).getVisibility());

        player.findViewById(R.id.video_close).performClick();
        AppTests.idle();
        // Closing hides the player fragment and brings back the poster and the play button.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("media_player_fragment_tag").isHidden());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.poster).getVisibility());
    }

    static Configuration orientation(int orientation) {
        // Copies the app's current configuration and changes only its orientation; the "+land" or
        // "+port" qualifier is added to the current ones so matching resources load.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.orientation = orientation;
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        return config;
    }

    @Test
    public void settingsDefinitionAndContentInfoDialogs() {
        MediaDetailFragmentActivity detail = playManilaSkyline().get();
        View player = DetailJobsTest.playing(detail);

        player.findViewById(R.id.settings).performClick();
        AppTests.idle();
        DialogFragment settings = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("settingDialog");
        ViewGroup tabs = (ViewGroup) settings.getDialog().findViewById(R.id.tab_container);
        assertEquals("Subtitles", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Audio", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Brightness", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Clicking the third tab selects it, and its panel shows a brightness seek bar.
        tabs.getChildAt(2).performClick();
        AppTests.idle();
        assertTrue(tabs.getChildAt(2).isSelected());
        assertTrue(settings.getDialog().findViewById(R.id.brightness_seekbar) != null);
        settings.dismiss();

        // the definition popup lists the HLS profiles and "Auto"; a choice keeps the position
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.simple_seekbar);
        seekBar.setProgress(600000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        play(600);
        player.findViewById(R.id.definition_parent).performClick();
        // play(0) runs only the tasks due now, which is enough to show the popup.
        play(0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View hd = null;
        for (String name : new String[] {"SD", "HD", "Auto"}) {
            View item = DetailJobsTest.find(popup, name);
            // The walk goes up from the matched text to the nearest ancestor with a tag, taken as
            // the item row; a positive height shows that row was laid out.
            while (item.getTag() == null) {
                item = (View) item.getParent();
            }
            assertTrue(name, item.getHeight() > 0);
            hd = name.equals("HD") ? item : hd;
        }
        AppTests.tap(hd);
        // The wait ends once the seek bar has a positive max again after the switch.
        assertTrue(AppTests.waitFor(() -> ((SeekBar) player.findViewById(R.id.simple_seekbar)).getMax() > 0, 5000));
        play(600);
        assertEquals("HD", ((TextView) player.findViewById(R.id.definition)).getText().toString());
        // The position from before the switch is kept: 10:01 after 600 more ms.
        assertEquals("10:01", ((TextView) player.findViewById(R.id.simple_current_time)).getText().toString());

        player.findViewById(R.id.content_info_button).performClick();
        AppTests.idle();
        TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_info_text);
        assertTrue(info.getText().length() > 0);
    }

    @Test
    public void aTestUrlRowOpensTheFullScreenPlayerWhichMeetsTheDrmRefusal() {
        DetailJobsTest.launchSignedIn(server, AppTests.ANA);
        TestUrlListActivity urls = Robolectric.buildActivity(TestUrlListActivity.class).setup().get();
        ListView list = (ListView) urls.findViewById(R.id.data_list);
        // Row 1 is clicked, and its adapter item must come through as the theSimpleUrl extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent row = shadowOf(urls).getNextStartedActivity();
        assertEquals(NexPlayerSample.class.getName(), row.getComponent().getClassName());
        assertEquals(list.getAdapter().getItem(1), row.getStringExtra("theSimpleUrl"));

        // the rows name hosts of their own: the player is given the stand-in server's playlist
        row.putExtra("theSimpleUrl", "http://127.0.0.1:" + server.getPort() + "/media/e2011.m3u8");
        NexPlayerSample player = Robolectric.buildActivity(NexPlayerSample.class, row).setup().get();
        // this host sets up VM DRM first, and the licence stand-in refuses it: no play starts
        assertTrue(AppTests.waitFor(() -> player.findViewById(R.id.error_textview).getVisibility() == View.VISIBLE, 5000));
        // The error text reports the DRM setup failure together with the server's refusal message.
        assertEquals("initVMDRM Fail(The DRM licence server refused this device)", AppTests.text(player, R.id.error_textview));
        AppTests.idle();
        // No duration is shown, because playback never started.
        assertEquals("", AppTests.text(player, R.id.simple_duration));
        player.findViewById(R.id.video_close).performClick();
        // Closing finishes the full-screen activity.
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingTheLiveTabRecordsNothing() {
        MainActivity main = DetailJobsTest.launchSignedIn(server, AppTests.ANA);
        // The wait, up to 8000 ms, makes sure the first tab's title has loaded before switching;
        // switching to home must then show no toast.
        assertTrue(AppTests.waitFor(() -> main.findViewById(R.id.title_textview) != null
                && ((TextView) main.findViewById(R.id.title_textview)).getText().length() > 0, 8000));

        main.findViewById(R.id.main_tab_home).performClick();
        AppTests.idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
