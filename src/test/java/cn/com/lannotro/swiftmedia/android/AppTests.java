package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.home.HomeFragmentFactory;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ph.com.smart.viewstream.R;

import stubs.server.StubServer;

/** Starts the app the way the launcher does and lets its background work finish. */
public final class AppTests {
    public static final String ANA = "9171234567";
    public static final String ANA_PASSWORD = "viewer123";

    private AppTests() {
    }

    public static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Does what a sign-in does: stores the account's token and name, and has the app's clients
     * (kept in statics, which outlive a test) built again with the new token.
     */
    public static void signIn(StubServer server, String number) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("account_token", server.issueToken("63" + number))
                .putString("account_name", number).commit();
        ClientManager.init(RuntimeEnvironment.getApplication());
        ClientManager.getInstance().refreshClient();
    }

    /** The next screen the activity starts, once its background work has started it. */
    public static Intent nextStarted(Activity from) {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
        return shadowOf(from).getNextStartedActivity();
    }

    /** The next screen the activity starts, which must be of that class. */
    public static Intent next(Activity from, Class<?> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the activity starts, which must be of that class. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /** The Home tab's list, once its rows are loaded (poster, Dailymotion and one per channel). */
    public static ListView homeList(MainActivity main) {
        Supplier<ListView> list = () -> (ListView) view(main.getSupportFragmentManager()
                .findFragmentByTag(HomeFragmentFactory.class.getName()), R.id.data_list);
        assertTrue(waitFor(() -> list.get().getCount() == 2 + 4, 5000));
        return list.get();
    }

    public static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the middle of the view as a finger does, through the touch handling of the window it shows in. */
    public static void tap(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background tasks post to it, for about two seconds. */
    public static void idle() {
        waitFor(() -> false, 2000);
    }

    /** Runs the main looper until the condition holds; false when it never does. A view or list not there yet counts as not yet. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (NullPointerException notYet) {
                // checked again on the next turn
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
