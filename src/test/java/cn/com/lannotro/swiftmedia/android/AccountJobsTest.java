/*
 * Robolectric tests that drive the app's account screens from a cold launch against a StubServer
 * started fresh for each test: sign in, sign up with the terms page and SMS code, and forgot and
 * reset password. Each flow fills EditTexts, taps buttons, follows the started activities, and
 * reads toasts, dialogs, shared preferences and the SMS codes the stub server recorded. A
 * successful flow must end on MainActivity with the account name and a token the server accepts
 * stored in the default preferences. ClientManager's statics are cleared before and after each
 * test, because Robolectric keeps statics between tests.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.com.lannotro.swiftmedia.android.AppTests.follow;
import static cn.com.lannotro.swiftmedia.android.AppTests.nextStarted;
import static cn.com.lannotro.swiftmedia.android.AppTests.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.lannotro.swiftmedia.android.manager.ClientManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ph.com.smart.viewstream.R;
import stubs.server.StubServer;

/** Sign in, sign up (with the terms page), forgot / reset password, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A number that receives reset codes and whose old password is "viewer456".
     */
    static final String BEN = "9181234567";
    /**
     * A number with no account, used for sign-up and for the unregistered-number check.
     */
    static final String NEW_NUMBER = "9191234567";
    StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new stub server per test, so SMS codes and accounts created by one test do not reach
        // the next.
        server = StubServer.start();
        newProcess();
    }

    /** Robolectric keeps statics between tests: drops ClientManager and its clients, as a new process would. */
    static void newProcess() throws Exception {
        // Sets sInitialed back to false and sInstance to null, so the next use builds
        // ClientManager and its clients again.
        for (String name : new String[] {"sInitialed", "sInstance"}) {
            Field field = ClientManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("sInitialed") ? false : null);
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Runs again after the server stops, so no client bound to the stopped server outlives the
        // test.
        newProcess();
    }

    @Test
    public void signInOpensTheMainScreenSignedIn() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.account_name, AppTests.ANA);
        type(login, R.id.password, AppTests.ANA_PASSWORD);
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        login.findViewById(R.id.login_btn).performClick();

        assertMainScreenSignedIn(login, AppTests.ANA);
        // The progress dialog shown during sign-in is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signInShowsWrongPasswordAndEmptyField() {
        LoginActivity login = openLogin();
        type(login, R.id.account_name, AppTests.ANA);
        // With a field empty the button stays off, and the click handler's own check answers too.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        assertEquals(login.getString(R.string.empty_pass_word), toastAfterClick(login, R.id.login_btn));

        type(login, R.id.password, "wrong1");
        // The server's error text is shown as it is in the toast.
        assertEquals("Wrong account or password", toastAfterClick(login, R.id.login_btn));
        // The request runs off the main thread, so the test waits up to 5 s for its dialog to
        // close.
        assertTrue(AppTests.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in leaves no token stored.
        assertEquals("", prefs().getString("account_token", ""));
    }

    @Test
    public void signUpWithTermsOpensTheMainScreenSignedIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.sign_up).performClick();
        SignupFirstActivity first = follow(login, SignupFirstActivity.class);

        first.findViewById(R.id.terms_conditions).performClick();
        TermsConditionActivity terms = follow(first, TermsConditionActivity.class);
        // The terms are loaded from a page bundled in the app's assets.
        assertEquals("file:///android_asset/terms_and_conditions.html",
                shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());

        SignupSecondActivity second = toSecondScreen(first, NEW_NUMBER);
        // The screen shows the number with the +63 prefix, and the stub server files codes under
        // "63" followed by the number.
        assertEquals("+63 " + NEW_NUMBER, text(second, R.id.phone_number));
        String firstCode = server.lastSmsCode("63" + NEW_NUMBER);

        // Resend: a new code, then 30 s during which a tap sends none.
        second.findViewById(R.id.resend_code).performClick();
        // Waits for the resend to deliver a new code before checking the button text.
        assertTrue(AppTests.waitFor(() -> !firstCode.equals(server.lastSmsCode("63" + NEW_NUMBER)), 5000));
        assertEquals(second.getString(R.string.wait_code), text(second, R.id.resend_code));
        String code = server.lastSmsCode("63" + NEW_NUMBER);
        second.findViewById(R.id.resend_code).performClick();
        // An idle 300 ms lets any request from the second tap arrive before the code is compared.
        AppTests.waitFor(() -> false, 300);
        assertEquals(code, server.lastSmsCode("63" + NEW_NUMBER));

        type(second, R.id.verification_code, code);
        second.findViewById(R.id.sign_up).performClick();
        assertMainScreenSignedIn(second, NEW_NUMBER);
    }

    @Test
    public void signUpShowsPasswordRulesRegisteredNumberAndWrongCode() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.sign_up).performClick();
        SignupFirstActivity first = follow(login, SignupFirstActivity.class);

        fillSignUp(first, NEW_NUMBER, "secret1", "secret2");
        assertEquals(first.getString(R.string.not_same_password), toastAfterClick(first, R.id.next_button));

        // The passwords match but do not fit the pattern, so a rule dialog opens instead of a
        // toast.
        fillSignUp(first, NEW_NUMBER, "secret", "secret");
        first.findViewById(R.id.next_button).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        assertEquals(first.getString(R.string.password_pattern), text(rule.getWindow().getDecorView(), R.id.dialog_message));

        // ANA already has an account, so sign-up stops with a toast and starts no screen.
        fillSignUp(first, AppTests.ANA, "secret1", "secret1");
        assertEquals(first.getString(R.string.mobile_number_exist), toastAfterClick(first, R.id.next_button));
        assertNull(shadowOf(first).getNextStartedActivity());

        SignupSecondActivity second = toSecondScreen(first, NEW_NUMBER);
        String code = server.lastSmsCode("63" + NEW_NUMBER);
        // Picks a six-digit code that is certain to differ from the real one.
        type(second, R.id.verification_code, code.equals("000000") ? "111111" : "000000");
        assertEquals(second.getString(R.string.invalid_verification), toastAfterClick(second, R.id.sign_up));
        AppTests.waitFor(() -> false, 300);
        assertNull(shadowOf(second).getNextStartedActivity());
        assertEquals("", prefs().getString("account_token", ""));
    }

    @Test
    public void resetPasswordOpensTheMainScreenAndTheNewPasswordSignsIn() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.account_name, BEN);
        login.findViewById(R.id.forgot_psw).performClick();
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        assertEquals(BEN, text(forgot, R.id.mobile_number));

        forgot.findViewById(R.id.get_code).performClick();
        assertTrue(AppTests.waitFor(() -> server.lastSmsCode("63" + BEN) != null, 5000));
        type(forgot, R.id.verification_code, server.lastSmsCode("63" + BEN));
        forgot.findViewById(R.id.set_password).performClick();
        ResetPasswordActivity reset = follow(forgot, ResetPasswordActivity.class);

        type(reset, R.id.password, "newpass7");
        type(reset, R.id.confirm_password, "newpass7");
        reset.findViewById(R.id.set_password).performClick();
        assertMainScreenSignedIn(reset, BEN);

        // Removing the token and rebuilding the client signs the app out, so the launch below
        // opens the login screen again.
        prefs().edit().remove("account_token").commit();
        ClientManager.getInstance().refreshClient();
        LoginActivity again = openLogin();
        type(again, R.id.account_name, BEN);
        // The old password no longer works after the reset.
        type(again, R.id.password, "viewer456");
        assertEquals("Wrong account or password", toastAfterClick(again, R.id.login_btn));
        type(again, R.id.password, "newpass7");
        again.findViewById(R.id.login_btn).performClick();
        assertMainScreenSignedIn(again, BEN);
    }

    @Test
    public void forgotPasswordShowsUnregisteredNumberAndWrongCode() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgot_psw).performClick();
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        assertFalse(forgot.findViewById(R.id.get_code).isEnabled());

        type(forgot, R.id.mobile_number, NEW_NUMBER);
        assertEquals(forgot.getString(R.string.unresiger_phone_num), toastAfterClick(forgot, R.id.get_code));
        assertNull(server.lastSmsCode("63" + NEW_NUMBER));

        type(forgot, R.id.mobile_number, BEN);
        type(forgot, R.id.verification_code, "123456");
        assertEquals(forgot.getString(R.string.invalid_verification), toastAfterClick(forgot, R.id.set_password));
        AppTests.waitFor(() -> false, 300);
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    /** Signed out, the launcher start opens the login screen, with the splash on top. */
    private static LoginActivity openLogin() {
        // The launcher start leads to the login screen when signed out, and the login screen in
        // turn starts the splash.
        LoginActivity login = follow(AppTests.launch(), LoginActivity.class);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        return login;
    }

    /** Fills the first sign-up screen with a valid password, taps Next and opens the code screen. */
    private SignupSecondActivity toSecondScreen(SignupFirstActivity first, String number) {
        // "secret1" passes the password rule that "secret" fails, so Next goes on to the code
        // screen.
        fillSignUp(first, number, "secret1", "secret1");
        first.findViewById(R.id.next_button).performClick();
        SignupSecondActivity second = follow(first, SignupSecondActivity.class);
        assertNotNull(server.lastSmsCode("63" + number));
        return second;
    }

    private static void fillSignUp(SignupFirstActivity first, String number, String password, String confirm) {
        type(first, R.id.mobile_number, number);
        type(first, R.id.password, password);
        type(first, R.id.confirm_password, confirm);
        ((CheckBox) first.findViewById(R.id.check_box)).setChecked(true);
        assertTrue(first.findViewById(R.id.next_button).isEnabled());
    }

    /** The main screen was started over a cleared task, with the account stored and its token valid. */
    private static void assertMainScreenSignedIn(Activity from, String number) throws Exception {
        Intent main = nextStarted(from);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is asked to show the splash, with 1 as the flag value.
        assertEquals(1, main.getIntExtra("start_splash", 0));
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking with the two flags checks that both are set, whatever other flags the intent
        // has.
        assertEquals(flags, main.getFlags() & flags);
        assertEquals(number, prefs().getString("account_name", ""));
        assertNotEquals("", prefs().getString("account_token", ""));
        // The stored token is one that the server accepts.
        assertEquals(1, new JSONObject(ClientManager.getInstance().getAccountService()
                .checkTokenValidity(prefs().getString("account_token", ""))).getInt("valid"));
    }

    /** Taps the view and returns the toast it brings. */
    private static String toastAfterClick(Activity screen, int id) {
        // The toast count before the tap; a higher count afterwards means the tap produced a new
        // toast.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        assertTrue(AppTests.waitFor(() -> ShadowToast.shownToastCount() > shown, 5000));
        return ShadowToast.getTextOfLatestToast();
    }

    private static SharedPreferences prefs() {
        // The app stores account_name and account_token in the default shared preferences.
        return PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
