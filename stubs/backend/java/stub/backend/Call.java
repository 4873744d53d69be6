/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * One request as the handlers see it: method, the path parameters of the matched route, the query
 * (decoded leniently, since the app sends some values unencoded), headers, the body, and the
 * caller (from the bearer token in the Authorization header or query parameter).
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Call {

    public final String method;
    public final String path;
    public final Store store;
    public final Tokens tokens;
    final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, List<String>> query = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final byte[] body;
    private final String contentType;
    private JsonNode json;
    private ObjectNode user;
    private boolean userRead;

    Call(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] body,
         Store store, Tokens tokens) {
        this.method = method;
        this.path = path;
        this.store = store;
        this.tokens = tokens;
        this.body = body == null ? new byte[0] : body;
        headers.forEach((name, values) -> {
            if (name != null && !values.isEmpty()) {
                this.headers.put(name.toLowerCase(Locale.ROOT), values.get(0));
            }
        });
        this.contentType = header("Content-Type");
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
            }
        }
    }

    /** Decodes %xx and +; a value that is not validly encoded is taken as it is. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** A path parameter of the matched route ("{cid}" -> param("cid")). */
    public String param(String name) {
        return params.get(name);
    }

    /** The first value of a query parameter, or null. */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public String contentType() {
        return contentType;
    }

    public byte[] bytes() {
        return body;
    }

    /** The JSON body; an empty object when there is none or it is not JSON. */
    public JsonNode body() {
        if (json == null) {
            try {
                json = body.length == 0 ? Json.obj() : Json.MAPPER.readTree(body);
            } catch (Exception e) {
                json = Json.obj();
            }
            if (json == null || json.isMissingNode() || json.isNull()) {
                json = Json.obj();
            }
        }
        return json;
    }

    /** A text field of the JSON body, or null. */
    public String field(String name) {
        return Json.str(body(), name);
    }

    /** The bearer token from the Authorization header, or from the query as the video player sends it. */
    public String bearer() {
        String auth = header("Authorization");
        if (auth == null) {
            auth = query("Authorization");
        }
        if (auth == null) {
            return null;
        }
        auth = auth.trim();
        return auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7).trim() : auth;
    }

    /** The signed-in user, or null when there is no valid access token. */
    public ObjectNode userOrNull() {
        if (!userRead) {
            userRead = true;
            ObjectNode payload = tokens.verify(bearer());
            user = payload == null ? null : store.get("users", Json.str(payload, "user_id"));
        }
        return user;
    }

    /** The signed-in user; a bare 401 without a valid access token. */
    public ObjectNode user() {
        ObjectNode found = userOrNull();
        if (found == null) {
            throw new HttpError(401, null);
        }
        return found;
    }

    public String userId() {
        return Json.str(user(), "_id");
    }

    /**
     * The caller's membership in a community: the one named by the membership_id header when it
     * is the caller's and in that community, else the caller's first membership there, else null.
     */
    public ObjectNode me(String communityId) {
        String userId = userId();
        ObjectNode chosen = store.get("memberships", header("membership_id"));
        if (chosen != null && userId.equals(Json.str(chosen, "user_id"))
                && (communityId == null || communityId.equals(Json.str(chosen, "community_id")))) {
            return chosen;
        }
        return store.first("memberships", m -> userId.equals(Json.str(m, "user_id"))
                && (communityId == null || communityId.equals(Json.str(m, "community_id"))));
    }

    /** Like me(communityId), but a 403 when the caller has no membership there. */
    public ObjectNode requireMe(String communityId) {
        ObjectNode membership = me(communityId);
        if (membership == null) {
            throw HttpError.forbidden();
        }
        return membership;
    }

    /** Whether the caller's membership in the community holds the role ("admin", "user", "guest"). */
    public boolean hasRole(String communityId, String role) {
        ObjectNode membership = me(communityId);
        return membership != null && Views.roles(membership).stream().anyMatch(held -> held.equalsIgnoreCase(role));
    }
}
