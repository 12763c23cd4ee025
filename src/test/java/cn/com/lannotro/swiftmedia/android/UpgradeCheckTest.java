/*
 * Tests the version check the app runs when it starts and when asked from settings, against a
 * fresh server whose two client versions are set per test. ("1.1", "0.9") produces an optional
 * dialog that can be put off. ("1.1", "1.1") produces a forced dialog with no negative button that
 * finishes the activity once accepted. Accepting either dialog downloads the package into the
 * cache path as swiftmedia_1.1.apk. upgradeDialog() is shared: it waits for the dialog and checks
 * its title and message.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.main.SmartSettingActivity;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import ph.com.smart.viewstream.R;
import stubs.server.StubServer;

/** The upgrade check at the start and from settings, with the optional and forced dialogs and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        // The server and its stop routine come from PersonalJobsTest, so both test classes set up
        // and tear down in the same way.
        server = PersonalJobsTest.freshServer();
        AppTests.signIn(server, AppTests.ANA);
    }

    @After
    public void stopServer() {
        PersonalJobsTest.stop(server);
    }

    /** Waits for the upgrade dialog of the check just started. */
    static Dialog upgradeDialog() {
        // Waits until the latest dialog exists and is showing, then checks the title and message
        // the server sent.
        assertTrue(AppTests.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("App update", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Faster start", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void optionalUpgradeCanWaitAndDownloadsWithItsNotification() throws Exception {
        server.setClientVersions("1.1", "0.9");
        MainActivity main = AppTests.launch();
        upgradeDialog().findViewById(R.id.negative_button).performClick(); // remind me later
        // Putting it off stores false under a preference key equal to the offered version; the
        // default of true makes the check fail if nothing was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("1.1", true));

        // The reset clears the first launch's dialog, so a null latest dialog after the second
        // launch shows that no new one was opened.
        ShadowDialog.reset();
        MainActivity again = AppTests.launch();
        AppTests.idle();
        assertEquals(null, ShadowDialog.getLatestDialog());

        SmartSettingActivity settings = PersonalJobsTest.open(again,
                PersonalJobsTest.personalTab(again).findViewById(R.id.setting_btn), SmartSettingActivity.class);
        // The check from settings shows the dialog even though the startup check skipped it.
        settings.findViewById(R.id.check_upgrade).performClick();
        upgradeDialog().findViewById(R.id.positive_button).performClick(); // update now
        ShadowNotificationManager notifications = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE));
        // The download notification is looked up by the id R.string.upgrade_title.
        assertEquals("Downloading the update…", notifications.getNotification(R.string.upgrade_title).tickerText.toString());

        File apk = new File(Utils.getCachePath(settings), "swiftmedia_1.1.apk");
        // the stand-in file is no installable package of this app, so the notification goes when it is in
        assertTrue(AppTests.waitFor(() -> notifications.size() == 0, 5000));
        // Reading the file back as UTF-8 confirms the download wrote the server's bytes to the
        // expected path.
        assertEquals("Stand-in upgrade package, version 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void forcedUpgradeCannotBeDismissedAndClosesTheApp() {
        server.setClientVersions("1.1", "1.1");
        MainActivity main = AppTests.launch();
        Dialog dialog = upgradeDialog();
        // A forced dialog can't be cancelled and hides its negative button, so accepting is the
        // only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.negative_button).getVisibility());

        dialog.findViewById(R.id.positive_button).performClick();
        // Accepting finishes the main activity, and the download still completes afterwards.
        assertTrue(main.isFinishing());
        assertTrue(AppTests.waitFor(() -> new File(Utils.getCachePath(main), "swiftmedia_1.1.apk").exists(), 5000));
    }
}
