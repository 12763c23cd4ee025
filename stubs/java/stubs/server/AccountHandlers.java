/*
 * Part of the stand-in backend server (see StubServer): sign-in, sign-out and the profile; sign-up,
 * password reset and purchases by mobile number with SMS codes (the SMS stand-in is in Store).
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
        server.route("GET", "/1/smart/{number}/check", c -> Map.of("result", check(c.store, c.var("number"))));
        server.route("GET", "/1/smart/{number}/vcode", AccountHandlers::sendCode);
        server.route("POST", "/1/smart/{number}/vcode", AccountHandlers::verifyCode);
        server.route("POST", "/1/smart/{number}", AccountHandlers::signUp);
        server.route("PUT", "/1/smart/{number}/password", AccountHandlers::resetPassword);
        server.route("GET", "/1/smart/token/validity", c -> c.userOrNull() != null ? Map.of("valid", 1)
                : Map.of("valid", 0, "message", "Your session has expired, please sign in again"));
    }

    /** 1: a new number ("63" and 10 digits), 2: not a valid number, 3: already registered. */
    static int check(Store store, String number) {
        return !number.matches("63\\d{10}") ? 2 : store.accounts.containsKey(number) ? 3 : 1;
    }

    static Object sendCode(Call c) {
        String number = c.var("number");
        if (check(c.store, number) == 2) {
            throw new StubError(StubError.NUMBER_INVALID, "Invalid mobile number");
        }
        c.store.sendSms(number);
        return "ok";
    }

    /** result 1 if v_code is the number's last code (it then counts as verified), else 2. */
    static Object verifyCode(Call c) {
        String number = c.var("number");
        boolean ok = c.store.useSmsCode(number, c.param("v_code"), false, false);
        if (ok) {
            c.store.verifiedNumbers.add(number);
        }
        return Map.of("result", ok ? 1 : 2);
    }

    /** Registers a new number whose SMS code was verified; password = AES(password, number + "SmArt"). */
    static Object signUp(Call c) {
        String number = c.var("number");
        int check = check(c.store, number);
        if (check != 1) {
            throw new StubError(check == 2 ? StubError.NUMBER_INVALID : StubError.NUMBER_REGISTERED,
                    check == 2 ? "Invalid mobile number" : "This number is already registered");
        }
        String password = decrypt(c.text("password"), number + "SmArt");
        if (!password.equals(decrypt(c.text("confirm_pwd"), number + "SmArt"))) {
            throw new StubError(StubError.BAD_REQUEST, "The passwords differ");
        }
        if (!c.store.verifiedNumbers.contains(number)) {
            throw new StubError(StubError.SMS_CODE_INVALID, "Verify the SMS code first");
        }
        c.store.useSmsCode(number, c.store.smsCodes.get(number), true, true);
        Store.Account account = new Store.Account(number);
        account.id = c.store.newId();
        account.password = password;
        account.mobile = "0" + number.substring(2);
        c.store.accounts.put(number, account);
        return Map.of("user_id", account.id, "token", c.store.issueToken(account));
    }

    /** New password of a registered number, with its verified SMS code as validation_code; signs in. */
    static Object resetPassword(Call c) {
        String number = c.var("number");
        Store.Account account = c.store.accounts.get(number);
        if (account == null) {
            throw new StubError(StubError.NOT_FOUND, "This number is not registered");
        }
        String password = decrypt(c.text("new_password"), number + "SmArt");
        if (!c.store.useSmsCode(number, c.param("validation_code"), true, true)) {
            throw new StubError(StubError.SMS_CODE_INVALID, "Invalid verification code");
        }
        account.password = password;
        return Map.of("token", c.store.issueToken(account));
    }

    /** Spends validation_code if it is the last SMS code sent to the signed-in account's own number. */
    static Store.Account userWithCode(Call c) {
        Store.Account user = c.user();
        if (!c.store.useSmsCode(user.userName, c.param("validation_code"), false, true)) {
            throw new StubError(StubError.SMS_CODE_INVALID, "Invalid verification code");
        }
        return user;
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
