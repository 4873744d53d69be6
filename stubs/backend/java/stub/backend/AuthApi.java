/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Accounts and sign-in: v2/auth/login (with ?acceptPolicy=), register, refresh_token,
 * change_password, resend_validation and validate_email (the link the validation mail holds), and
 * public/socie_user_recover. Accounts live in the "users" collection with their password; mails
 * the real backend would send go to the "outbox" collection and are printed.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class AuthApi {

    private AuthApi() {
    }

    static void register(Router router) {
        router.open("POST", "v2/auth/login", AuthApi::login);
        router.open("POST", "v2/auth/register", AuthApi::registerUser);
        router.open("POST", "v2/auth/refresh_token", AuthApi::refresh);
        router.post("v2/auth/change_password", AuthApi::changePassword);
        router.get("v2/auth/resend_validation", AuthApi::resendValidation);
        router.open("GET", "v2/auth/validate_email", AuthApi::validateEmail);
        router.open("POST", "public/socie_user_recover", AuthApi::recover);
    }

    static ObjectNode userByEmail(Store store, String email) {
        if (email == null) {
            return null;
        }
        String wanted = email.trim().toLowerCase(Locale.ROOT);
        return store.first("users", user -> wanted.equals(String.valueOf(Json.str(user, "email")).toLowerCase(Locale.ROOT)));
    }

    static boolean passwordMatches(ObjectNode user, String password) {
        return user != null && password != null && password.equals(Json.str(user, "@password"));
    }

    /**
     * Wrong email or password: 401 with a message. A policy the account has not accepted yet
     * (listed under "@pendingPolicies" in the seed): 426 with the policy's type as errorMessage,
     * until the app logs in again with ?acceptPolicy=<that type>.
     */
    private static Object login(Call call) {
        ObjectNode user = userByEmail(call.store, call.field("email"));
        if (!passwordMatches(user, Json.chars(call.body(), "password"))) {
            throw new HttpError(401, "The email address or password is incorrect.");
        }
        acceptPolicy(user, call.query("acceptPolicy"));
        JsonNode pending = user.path("@pendingPolicies");
        if (pending.size() > 0) {
            // the app's policy screen hands the errorMessage back as the acceptPolicy type
            throw new HttpError(426, pending.get(0).asText());
        }
        return call.tokens.authResponse(user);
    }

    private static void acceptPolicy(ObjectNode user, String type) {
        if (type == null || !user.has("@pendingPolicies")) {
            return;
        }
        ArrayNode pending = (ArrayNode) user.get("@pendingPolicies");
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (pending.get(i).asText().equalsIgnoreCase(type.trim())) {
                pending.remove(i);
                user.withArray("@acceptedPolicies").add(type.trim().toUpperCase(Locale.ROOT));
            }
        }
    }

    private static Object registerUser(Call call) {
        String email = call.field("email");
        String password = Json.chars(call.body(), "password");
        if (email == null || !email.contains("@")) {
            throw HttpError.badRequest("Please enter a valid email address.");
        }
        if (password == null || password.length() < 6) {
            throw HttpError.badRequest("The password must be at least 6 characters long.");
        }
        if (userByEmail(call.store, email) != null) {
            throw new HttpError(409, "An account with this email address already exists.");
        }
        ObjectNode user = Json.obj();
        user.put("email", email.trim());
        user.put("@password", password);
        user.put("@isEmailVerified", false);
        user.put("@appType", call.field("appType"));
        call.store.insert("users", user);
        sendValidation(call, user);
        return call.tokens.authResponse(user);
    }

    private static Object refresh(Call call) {
        String userId = call.tokens.redeem(call.field("refreshToken"));
        ObjectNode user = call.store.get("users", userId);
        if (user == null) {
            throw new HttpError(401, "Your session has ended. Please log in again.");
        }
        acceptPolicy(user, call.query("acceptPolicy"));
        return call.tokens.authResponse(user);
    }

    /** The old password must match; other sessions end (their refresh tokens are revoked). */
    private static Object changePassword(Call call) {
        ObjectNode user = call.user();
        JsonNode body = call.body();
        String oldPassword = Json.chars(body, body.has("oldPassword") ? "oldPassword" : "currentPassword");
        String newPassword = Json.chars(body, "newPassword");
        if (!passwordMatches(user, oldPassword)) {
            throw new HttpError(401, "The current password is incorrect.");
        }
        if (newPassword == null || newPassword.length() < 6) {
            throw HttpError.badRequest("The new password must be at least 6 characters long.");
        }
        user.put("@password", newPassword);
        call.tokens.revokeAll(Json.str(user, "_id"));
        return call.tokens.authResponse(user);
    }

    private static Object resendValidation(Call call) {
        ObjectNode user = call.user();
        if (!Json.bool(user, "@isEmailVerified")) {
            sendValidation(call, user);
        }
        return null;
    }

    private static Object validateEmail(Call call) {
        ObjectNode user = call.store.first("users", u -> call.query("token") != null
                && call.query("token").equals(Json.str(u, "@validationToken")));
        if (user == null) {
            throw new HttpError(404, "This validation link is not valid (any more).");
        }
        user.put("@isEmailVerified", true);
        user.remove("@validationToken");
        return Reply.bytes("text/plain; charset=utf-8", "Your email address is confirmed. You can return to the app.".getBytes(StandardCharsets.UTF_8));
    }

    private static void sendValidation(Call call, ObjectNode user) {
        String token = Store.newId();
        user.put("@validationToken", token);
        mail(call.store, Json.str(user, "email"), "Confirm your email address",
                "Open this link to confirm your email address: " + host(call) + "v2/auth/validate_email?token=" + token);
    }

    /** Always answers 204, so the answer does not tell whether an account exists. */
    private static Object recover(Call call) {
        ObjectNode user = userByEmail(call.store, call.field("email"));
        if (user != null) {
            mail(call.store, Json.str(user, "email"), "Reset your password",
                    "A password reset was asked for this account (" + call.field("appType") + " app).");
        }
        return null;
    }

    /** The stand-in's mail: kept in the "outbox" collection and printed. */
    static void mail(Store store, String to, String subject, String text) {
        ObjectNode mail = Json.obj();
        mail.put("to", to);
        mail.put("subject", subject);
        mail.put("text", text);
        store.insert("outbox", mail);
        System.out.println("[mail to " + to + "] " + subject + ": " + text);
    }

    private static String host(Call call) {
        String host = call.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/";
    }
}
