/*
 * Part of the stand-in backend server (see StubServer): sign-in, sign-out and the profile.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AccountHandlers {
    /** The key text the app encrypts the login with, kept as its placeholder. */
    static final String KEY = "<AES_KEY_PLACEHOLDER>";

    static void register(StubServer server) {
        server.route("POST", "/1/login", AccountHandlers::login);
        server.route("POST", "/1/logout", AccountHandlers::logout);
        server.route("GET", "/1/customer/view/profile", AccountHandlers::viewProfile);
        server.route("POST", "/1/customer/edit/profile", AccountHandlers::editProfile);
        server.route("POST", "/1/customer/change/password", AccountHandlers::changePassword);
    }

    /** user_name = AES(userName, KEY), password = AES(password, userName + KEY); answers {token}. */
    static Object login(Call c) {
        String userName = decrypt(c.text("user_name"), KEY);
        Store.Account account = c.store.account(userName);
        if (!account.password.equals(decrypt(c.text("password"), userName + KEY))) {
            throw new StubError(StubError.LOGIN_FAILED, "Wrong account or password");
        }
        return Map.of("token", c.store.issueToken(account));
    }

    static Object logout(Call c) {
        c.user();
        c.store.tokens.remove(c.header("X-Auth-Token"));
        return "ok";
    }

    /** {email, mobile, membership}: membership is the VIP plan the account holds, else null. */
    static Object viewProfile(Call c) {
        Store.Account account = c.user();
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("email", account.email);
        profile.put("mobile", account.mobile);
        Map<String, Object> vip = c.store.heldOrder(account, 2, -1);
        Map<String, Object> membership = null;
        if (vip != null) {
            membership = new LinkedHashMap<>();
            membership.put("name", vip.get("item_name"));
            membership.put("thumbnail_path", vip.get("thumbnail_path"));
        }
        profile.put("membership", membership);
        return profile;
    }

    static Object editProfile(Call c) {
        Store.Account account = c.user();
        if (c.param("email") != null) {
            account.email = c.param("email");
        }
        if (c.param("mobile") != null) {
            account.mobile = c.param("mobile");
        }
        return "ok";
    }

    static Object changePassword(Call c) {
        Store.Account account = c.user();
        if (!account.password.equals(c.text("old_password"))) {
            throw new StubError(StubError.WRONG_PASSWORD, "Old password is wrong");
        }
        account.password = c.text("new_password");
        return "ok";
    }

    /** Reverses the app's AES: AES-128/CBC/PKCS5, key = SHA-256(key text)[0..16], IV in front, Base64. */
    static String decrypt(String base64, String key) {
        try {
            byte[] all = Base64.getDecoder().decode(base64);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"),
                    new IvParameterSpec(Arrays.copyOf(all, 16)));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new StubError(StubError.LOGIN_FAILED, "Wrong account or password");
        }
    }
}
