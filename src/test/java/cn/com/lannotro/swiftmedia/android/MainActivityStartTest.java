/*
 * Tests what the launcher start of the main activity does with and without a stored token. With no
 * token it hands over to the login screen and finishes; after signing in on the stub server it
 * starts the splash screen and opens on the Live tab with its fragment added. One stub server is
 * shared by the whole class.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.com.lannotro.swiftmedia.android.live.LiveChannelFragmentFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ph.com.smart.viewstream.R;
import stubs.server.StubServer;

/** The launcher start, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void withoutTokenTheLoginScreenOpens() {
        // No signIn has run, so the app starts without a token.
        MainActivity main = AppTests.launch();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The main screen finishes itself, so back from login does not return to it.
        assertTrue(main.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
        assertNotNull(login.findViewById(R.id.account_name));
    }

    @Test
    public void withTokenTheTabsShowWithTheLiveTab() {
        AppTests.signIn(server, AppTests.ANA);
        MainActivity main = AppTests.launch();
        // Idles so that the tab setup and the splash start have run before they are checked.
        AppTests.idle();

        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.smart_bottom_bar).getVisibility());
        // the app draws its own title bars: the platform's action bar is not shown
        assertNull(main.getActionBar());
        // Live is the tab selected at start, and its fragment is added at once, not on first tap.
        assertTrue(main.findViewById(R.id.smart_tab_live).isSelected());
        assertTrue(main.getSupportFragmentManager()
                .findFragmentByTag(LiveChannelFragmentFactory.class.getName()).isAdded());
    }
}
