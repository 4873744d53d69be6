/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Lookups and checks the content and partner calls share: the community, module and page of a
 * path, the caller's membership and admin role, documents that must belong to the community,
 * and the small {_id} answers (KeyId, ObjectId).
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

final class Access {

    private Access() {
    }

    /** The caller's membership in the path's community {cid}; a 403 without one. */
    static ObjectNode me(Call call) {
        CommunityApi.community(call);
        return call.requireMe(call.param("cid"));
    }

    static boolean isAdmin(Call call) {
        return call.hasRole(call.param("cid"), "admin");
    }

    static void requireAdmin(Call call) {
        if (!isAdmin(call)) {
            throw HttpError.forbidden();
        }
    }

    /** The module {mid} of the community {cid}, after checking the caller is a member there. */
    static ObjectNode module(Call call) {
        me(call);
        return CommunityApi.module(call);
    }

    /** The community's module of a type, or a 404. */
    static ObjectNode moduleOfType(Call call, String type) {
        ObjectNode module = call.store.first("modules", m -> call.param("cid").equals(Json.str(m, "community_id"))
                && type.equals(Json.str(m, "type")));
        if (module == null) {
            throw HttpError.notFound();
        }
        return module;
    }

    /** The page {pid} of the module {mid}, or a 404. */
    static ObjectNode page(Call call) {
        ObjectNode page = call.store.get("pages", call.param("pid"));
        if (page == null || !call.param("mid").equals(Json.str(page, "module_id"))) {
            throw HttpError.notFound();
        }
        return page;
    }

    /** A document of the collection that belongs to the community {cid}, or a 404. */
    static ObjectNode inCommunity(Call call, String collection, String id) {
        ObjectNode doc = call.store.get(collection, id);
        if (doc == null || !call.param("cid").equals(Json.str(doc, "community_id"))) {
            throw HttpError.notFound();
        }
        return doc;
    }

    /** The documents of a collection that belong to the module {mid} (and to page {pid} when the path has one). */
    static List<ObjectNode> ofModule(Call call, String collection) {
        String pageId = call.param("pid");
        return call.store.find(collection, doc -> call.param("mid").equals(Json.str(doc, "module_id"))
                && (pageId == null || pageId.equals(Json.str(doc, "page_id"))));
    }

    /** A member of the community {cid} by membership id, or a 404. */
    static ObjectNode membership(Call call, String membershipId) {
        return inCommunity(call, "memberships", membershipId);
    }

    /** A member of the community {cid} by external reference (the partner systems' id), or null. */
    static ObjectNode byExternalReference(Call call, String reference) {
        if (reference == null) {
            return null;
        }
        return call.store.first("memberships", m -> call.param("cid").equals(Json.str(m, "community_id"))
                && reference.equals(Json.str(m, "externalReference")));
    }

    /** The caller, or one of the caller's family, may act for the membership; admins for anyone. */
    static boolean mayActFor(Call call, ObjectNode me, ObjectNode membership) {
        if (Json.str(me, "_id").equals(Json.str(membership, "_id")) || isAdmin(call)) {
            return true;
        }
        String family = Json.str(me, "@family");
        return family != null && family.equals(Json.str(membership, "@family"));
    }

    static ObjectNode keyId(String id) {
        ObjectNode keyId = Json.obj();
        keyId.put("_id", id);
        return keyId;
    }

    static ObjectNode keyId(ObjectNode doc) {
        return keyId(Json.str(doc, "_id"));
    }

    /** The body as a new document, without _id, created and modified (the store sets those). */
    static ObjectNode input(Call call) {
        JsonNode body = call.body();
        ObjectNode doc = body.isObject() ? ((ObjectNode) body).deepCopy() : Json.obj();
        doc.remove("_id");
        doc.remove("created");
        doc.remove("modified");
        return doc;
    }

    /** The ids of a list of KeyIds or plain id strings in the body. */
    static List<String> ids(JsonNode list) {
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (JsonNode item : list) {
                String id = item.isObject() ? Json.str(item, "_id") : item.asText(null);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /** The base URL the caller reached this server on, ending in "/". */
    static String host(Call call) {
        String host = call.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/";
    }

    /** Text of a body field that must be present; a 400 naming it otherwise. */
    static String required(Call call, String field) {
        String value = call.field(field);
        if (value == null || value.trim().isEmpty()) {
            throw HttpError.badRequest("Please fill in " + field + ".");
        }
        return value;
    }
}
