/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Access and refresh tokens. The access token is a JWT (URL-safe Base64 header.payload.signature,
 * HMAC-SHA256 with a secret made at server start) whose payload carries what the app's
 * SocieAuthHandler reads: user_id, email and roles {communityId: {membershipId: [roles]}}, plus
 * iat and exp. Refresh tokens are random, kept in the store's "refreshTokens" collection, and
 * rotate: each one can be used once.
 */
package stub.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Tokens {

    /** Lifetime of an access token in seconds (the app refreshes past half of it). */
    public static final long ACCESS_SECONDS = 3600;

    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();
    private static final Base64.Decoder DECODER = Base64.getUrlDecoder();

    private final Store store;
    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();

    Tokens(Store store) {
        this.store = store;
        random.nextBytes(secret);
    }

    /** The roles claim, read from the user's memberships. */
    public ObjectNode roles(String userId) {
        ObjectNode roles = Json.obj();
        for (ObjectNode membership : store.where("memberships", "user_id", userId)) {
            ObjectNode community = roles.has(Json.str(membership, "community_id"))
                    ? (ObjectNode) roles.get(Json.str(membership, "community_id"))
                    : roles.putObject(Json.str(membership, "community_id"));
            ArrayNode list = community.putArray(Json.str(membership, "_id"));
            Views.roles(membership).forEach(list::add);
        }
        return roles;
    }

    /** A fresh AuthResponse for the user: a new access token and a new refresh token. */
    public ObjectNode authResponse(ObjectNode user) {
        long now = System.currentTimeMillis() / 1000;
        ObjectNode payload = Json.obj();
        payload.put("user_id", Json.str(user, "_id"));
        payload.put("email", Json.str(user, "email"));
        payload.set("roles", roles(Json.str(user, "_id")));
        payload.put("iat", now);
        payload.put("exp", now + ACCESS_SECONDS);

        ObjectNode refresh = Json.obj();
        byte[] refreshBytes = new byte[32];
        random.nextBytes(refreshBytes);
        refresh.put("_id", ENCODER.encodeToString(refreshBytes));
        refresh.put("user_id", Json.str(user, "_id"));
        store.insert("refreshTokens", refresh);

        ObjectNode response = Json.obj();
        response.put("accessToken", sign(payload));
        response.put("refreshToken", Json.str(refresh, "_id"));
        response.put("expiresIn", ACCESS_SECONDS);
        response.put("isEmailVerified", Json.bool(user, "@isEmailVerified"));
        return response;
    }

    /** The user a refresh token belongs to, or null; the token is used up either way. */
    public String redeem(String refreshToken) {
        ObjectNode refresh = store.remove("refreshTokens", refreshToken);
        return refresh == null ? null : Json.str(refresh, "user_id");
    }

    public void revokeAll(String userId) {
        store.removeWhere("refreshTokens", token -> userId.equals(Json.str(token, "user_id")));
    }

    /** The payload of a valid, unexpired access token made by this server, or null. */
    public ObjectNode verify(String jwt) {
        if (jwt == null) {
            return null;
        }
        String[] parts = jwt.trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] expected = hmac(parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, DECODER.decode(parts[2]))) {
                return null;
            }
            ObjectNode payload = (ObjectNode) Json.MAPPER.readTree(DECODER.decode(parts[1]));
            if (payload.path("exp").asLong() < System.currentTimeMillis() / 1000) {
                return null;
            }
            return payload;
        } catch (Exception e) {
            return null;
        }
    }

    private String sign(ObjectNode payload) {
        try {
            String header = ENCODER.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            String body = ENCODER.encodeToString(Json.MAPPER.writeValueAsBytes(payload));
            return header + "." + body + "." + ENCODER.encodeToString(hmac(header + "." + body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.US_ASCII));
    }
}
