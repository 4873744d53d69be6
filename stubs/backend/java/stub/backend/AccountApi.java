/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * The account and "me" calls: public/ping and app_info, statistics, users/{uid} (memberships,
 * devices, terminate) and v2/me (memberships_available, invites, invite_requests, the caller's
 * memberships and family members, and the caller's events).
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AccountApi {

    private AccountApi() {
    }

    static void register(Router router) {
        router.open("GET", "public/ping", call -> null);
        router.open("GET", "public/app_info", AccountApi::appInfo);
        router.open("POST", "statistics", call -> statistics(call, null));
        router.open("POST", "communities/{cid}/statistics", call -> statistics(call, call.param("cid")));

        router.post("users/{uid}/terminate", AccountApi::terminate);
        router.post("users/{uid}/memberships", AccountApi::registerMembership);
        router.delete("users/{uid}/memberships/{membershipId}", AccountApi::deleteMembership);
        router.post("users/{uid}/devices", AccountApi::registerDevice);
        router.delete("users/{uid}/devices", AccountApi::unregisterDevice);

        router.get("v2/me/memberships_available", AccountApi::membershipsAvailable);
        router.get("v2/me/invites/{code}", AccountApi::getInvite);
        router.post("v2/me/invites/{code}", AccountApi::postInvite);
        router.get("v2/me/invite_requests", AccountApi::inviteRequests);
        router.delete("v2/me/invite_requests/{id}", AccountApi::deleteInviteRequest);
        router.get("v2/me/communities/{cid}/memberships", AccountApi::myMemberships);
        router.get("v2/me/communities/{cid}/memberships/{id}", AccountApi::myMembership);
        router.get("v2/me/communities/{cid}/memberships/{id}/family_members", AccountApi::familyMembers);
        router.get("v2/me/communities/{cid}/events", AccountApi::myEvents);
    }

    /** The app information for the calling platform (Platform header), else the first one. */
    private static Object appInfo(Call call) {
        String platform = String.valueOf(call.header("Platform")).toLowerCase(Locale.ROOT);
        ObjectNode info = call.store.get("appInfo", platform);
        if (info == null) {
            info = call.store.first("appInfo", doc -> true);
        }
        if (info == null) {
            throw HttpError.notFound();
        }
        ObjectNode view = (ObjectNode) Json.publicCopy(info);
        view.remove("_id");
        return view;
    }

    private static Object statistics(Call call, String communityId) {
        ObjectNode entry = call.body().isObject() ? ((ObjectNode) call.body()).deepCopy() : Json.obj();
        entry.remove("_id");
        entry.put("community_id", communityId);
        ObjectNode user = call.userOrNull();
        entry.put("user_id", user == null ? null : Json.str(user, "_id"));
        entry.put("membership_id", call.header("membership_id"));
        entry.put("platform", call.header("Platform"));
        call.store.insert("statistics", entry);
        return null;
    }

    /** The {uid} of a users/ call must be the caller. */
    private static ObjectNode self(Call call) {
        ObjectNode user = call.user();
        if (!Json.str(user, "_id").equals(call.param("uid"))) {
            throw HttpError.forbidden();
        }
        return user;
    }

    /** Ends the account: checks the password, removes the user, its guest memberships, devices and sessions. */
    private static Object terminate(Call call) {
        ObjectNode user = self(call);
        if (!AuthApi.passwordMatches(user, Json.chars(call.body(), "password"))) {
            throw new HttpError(401, "The password is incorrect.");
        }
        String userId = Json.str(user, "_id");
        for (ObjectNode membership : call.store.where("memberships", "user_id", userId)) {
            unlink(call.store, membership);
        }
        call.store.removeWhere("devices", device -> userId.equals(Json.str(device, "user_id")));
        call.store.removeWhere("inviteRequests", request -> userId.equals(Json.str(request, "user_id")));
        call.tokens.revokeAll(userId);
        call.store.remove("users", userId);
        return null;
    }

    /** A guest membership goes away with its user; a club membership stays, without the account. */
    private static void unlink(Store store, ObjectNode membership) {
        if (Views.isGuest(membership)) {
            store.remove("memberships", Json.str(membership, "_id"));
        } else {
            membership.remove("user_id");
        }
    }

    /** Joins a community as a guest (when it allows guests); an existing membership there is returned instead. */
    private static Object registerMembership(Call call) {
        ObjectNode user = self(call);
        String communityId = call.field("community_id");
        ObjectNode community = call.store.get("communities", communityId);
        if (community == null) {
            throw HttpError.notFound();
        }
        ObjectNode existing = call.me(communityId);
        if (existing == null) {
            if (!Json.bool(community, "isGuestAllowed")) {
                throw HttpError.forbidden();
            }
            existing = Json.obj();
            existing.put("community_id", communityId);
            existing.put("user_id", Json.str(user, "_id"));
            existing.putArray("@roles").add("guest");
            ObjectNode person = existing.putObject("person");
            String email = Json.str(user, "email");
            person.put("firstName", email.substring(0, email.indexOf('@')));
            person.put("emailAddress", email);
            existing.putObject("extraFields");
            existing.putObject("preferences").put("isPushEnabled", true).put("isEventsRegisterReminderDisabled", false);
            call.store.insert("memberships", existing);
        }
        ObjectNode keyId = Json.obj();
        keyId.put("_id", Json.str(existing, "_id"));
        return keyId;
    }

    private static Object deleteMembership(Call call) {
        ObjectNode user = self(call);
        ObjectNode membership = call.store.require("memberships", call.param("membershipId"));
        if (!Json.str(user, "_id").equals(Json.str(membership, "user_id"))) {
            throw HttpError.notFound();
        }
        unlink(call.store, membership);
        return null;
    }

    /** Registers a device for push messages; the same firebase token replaces its earlier entry. */
    private static Object registerDevice(Call call) {
        ObjectNode user = self(call);
        ObjectNode device = call.body().isObject() ? ((ObjectNode) call.body()).deepCopy() : Json.obj();
        device.remove("_id");
        device.put("user_id", Json.str(user, "_id"));
        String token = Json.str(device, "firebaseToken");
        call.store.removeWhere("devices", old -> token != null && token.equals(Json.str(old, "firebaseToken")));
        call.store.insert("devices", device);
        ObjectNode keyId = Json.obj();
        keyId.put("_id", Json.str(device, "_id"));
        return keyId;
    }

    private static Object unregisterDevice(Call call) {
        ObjectNode user = self(call);
        String token = call.query("firebaseToken");
        call.store.removeWhere("devices", device -> Json.str(user, "_id").equals(Json.str(device, "user_id"))
                && (token == null || token.equals(Json.str(device, "firebaseToken"))));
        return null;
    }

    // ---- v2/me

    /** UserMemberships: the caller's memberships grouped per community. */
    private static Object membershipsAvailable(Call call) {
        ObjectNode user = call.user();
        Map<String, ObjectNode> perCommunity = new LinkedHashMap<>();
        for (ObjectNode membership : call.store.where("memberships", "user_id", Json.str(user, "_id"))) {
            String communityId = Json.str(membership, "community_id");
            ObjectNode community = call.store.get("communities", communityId);
            if (community == null) {
                continue;
            }
            ObjectNode entry = perCommunity.computeIfAbsent(communityId, id -> {
                ObjectNode created = Json.obj();
                created.putArray("memberships");
                created.set("community", Views.communityRef(community));
                created.set("customization", Views.customizationRef(call.store, id));
                return created;
            });
            ObjectNode available = ((ArrayNode) entry.get("memberships")).addObject();
            available.put("isGuest", Views.isGuest(membership));
            available.put("emailAddress", Json.str(membership.path("person"), "emailAddress"));
            available.set("appendedMembership", Views.appendedMembership(membership));
        }
        return new ArrayList<>(perCommunity.values());
    }

    private static ObjectNode invite(Call call) {
        String code = call.param("code");
        ObjectNode invite = call.store.first("invites", doc -> code.equalsIgnoreCase(String.valueOf(Json.str(doc, "code"))));
        if (invite == null || call.store.get("communities", Json.str(invite, "community_id")) == null) {
            throw new HttpError(404, "This invite code is not valid.");
        }
        return invite;
    }

    /** A club membership of the community, not yet tied to an account, with the caller's email address. */
    private static ObjectNode availableMembership(Call call, String communityId) {
        String email = String.valueOf(Json.str(call.user(), "email")).toLowerCase(Locale.ROOT);
        return call.store.first("memberships", m -> communityId.equals(Json.str(m, "community_id"))
                && !m.hasNonNull("user_id")
                && email.equals(String.valueOf(Json.str(m.path("person"), "emailAddress")).toLowerCase(Locale.ROOT)));
    }

    /** InviteResponse: the community of an invite code and how joining works. */
    private static Object getInvite(Call call) {
        ObjectNode invite = invite(call);
        String communityId = Json.str(invite, "community_id");
        ObjectNode view = Json.obj();
        view.set("community", Views.communityRef(call.store.get("communities", communityId)));
        view.put("becomeMember", Json.str(invite, "becomeMember"));
        view.set("additionalInfo", invite.get("additionalInfo"));
        view.set("customization", Views.customizationRef(call.store, communityId));
        view.put("afterRequestText", Json.str(invite, "afterRequestText"));
        // the caller's own membership there: the app then offers to open the community instead of joining
        ObjectNode own = call.me(communityId);
        view.put("availableMembership_id", own == null || Views.isGuest(own) ? null : Json.str(own, "_id"));
        return view;
    }

    /**
     * Uses an invite code. INSTANT: the caller becomes a member at once (taking over a club
     * membership with the caller's email address, if there is one) and gets the membership id.
     * Otherwise a request for access is filed and its id returned.
     */
    private static Object postInvite(Call call) {
        ObjectNode user = call.user();
        ObjectNode invite = invite(call);
        String communityId = Json.str(invite, "community_id");
        JsonNode input = call.body();
        if (Json.str(input, "firstName") == null || Json.str(input, "lastName") == null) {
            throw HttpError.badRequest("Please enter your first and last name.");
        }
        JsonNode additional = invite.path("additionalInfo");
        String additionalValue = Json.str(input, "additionalInfoValue");
        if (Json.bool(additional, "isMandatory") && (additionalValue == null || additionalValue.trim().isEmpty())) {
            throw HttpError.badRequest("Please fill in " + Json.str(additional, "label") + ".");
        }
        ObjectNode result = Json.obj();
        if ("INSTANT".equals(Json.str(invite, "becomeMember"))) {
            ObjectNode membership = call.me(communityId);
            if (membership == null || Views.isGuest(membership)) {
                ObjectNode available = availableMembership(call, communityId);
                if (available != null) {
                    membership = available;
                } else {
                    membership = Json.obj();
                    membership.put("community_id", communityId);
                    ObjectNode person = membership.putObject("person");
                    for (String field : new String[]{"firstName", "middleName", "lastName"}) {
                        person.put(field, Json.str(input, field));
                    }
                    person.put("emailAddress", Json.str(user, "email"));
                    membership.putObject("extraFields");
                    membership.putObject("preferences").put("isPushEnabled", true).put("isEventsRegisterReminderDisabled", false);
                    call.store.insert("memberships", membership);
                }
                membership.put("user_id", Json.str(user, "_id"));
                membership.putArray("@roles").add("user");
                if (additionalValue != null) {
                    membership.put("@additionalInfo", additionalValue);
                }
            }
            result.put("_id", Json.str(membership, "_id"));
        } else {
            ObjectNode membership = call.me(communityId);
            if (membership != null && !Views.isGuest(membership)) {
                throw new HttpError(409, "You are already a member of " + Json.str(call.store.get("communities", communityId), "name") + ".");
            }
            ObjectNode request = call.store.first("inviteRequests", r -> communityId.equals(Json.str(r, "community_id"))
                    && Json.str(user, "_id").equals(Json.str(r, "user_id")));
            if (request == null) {
                request = Json.obj();
                request.put("community_id", communityId);
                request.put("user_id", Json.str(user, "_id"));
                call.store.insert("inviteRequests", request);
            }
            request.put("status", "REQUESTED_ACCESS");
            request.put("invite_id", Json.str(invite, "_id"));
            for (String field : new String[]{"firstName", "middleName", "lastName", "additionalInfoValue"}) {
                request.put(field, Json.str(input, field));
            }
            result.put("_id", Json.str(request, "_id"));
        }
        return result;
    }

    /** InviteRequestResponse[]: the caller's requests for access, optionally of one status. */
    private static Object inviteRequests(Call call) {
        String status = call.query("status");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode request : Lists.sort(call.store.where("inviteRequests", "user_id", call.userId()), "created:desc")) {
            if (status != null && !status.equalsIgnoreCase(Json.str(request, "status"))) {
                continue;
            }
            String communityId = Json.str(request, "community_id");
            ObjectNode invite = call.store.get("invites", Json.str(request, "invite_id"));
            ObjectNode view = Json.obj();
            view.set("community", Json.pick(call.store.get("communities", communityId), "_id", "name"));
            view.set("customization", Views.customizationRef(call.store, communityId));
            view.put("status", Json.str(request, "status"));
            view.put("afterRequestText", Json.str(invite, "afterRequestText"));
            views.add(view);
        }
        return views;
    }

    /** Withdraws a request for access; the app passes the community id, the request id works too. */
    private static Object deleteInviteRequest(Call call) {
        String id = call.param("id");
        String userId = call.userId();
        ObjectNode request = call.store.first("inviteRequests", r -> userId.equals(Json.str(r, "user_id"))
                && (id.equals(Json.str(r, "_id")) || id.equals(Json.str(r, "community_id"))));
        if (request == null) {
            throw HttpError.notFound();
        }
        call.store.remove("inviteRequests", Json.str(request, "_id"));
        // no content: the app reads the answer as Void
        return null;
    }

    /** Membership[]: the caller's memberships in the community. */
    private static Object myMemberships(Call call) {
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode membership : call.store.where("memberships", "user_id", call.userId())) {
            if (call.param("cid").equals(Json.str(membership, "community_id"))) {
                views.add(Views.membership(membership));
            }
        }
        return views;
    }

    private static ObjectNode ownMembership(Call call) {
        ObjectNode membership = call.store.get("memberships", call.param("id"));
        if (membership == null || !call.userId().equals(Json.str(membership, "user_id"))
                || !call.param("cid").equals(Json.str(membership, "community_id"))) {
            throw HttpError.notFound();
        }
        return membership;
    }

    private static Object myMembership(Call call) {
        return Views.membership(ownMembership(call));
    }

    /** AppendedMembership[]: the members of the membership's family, the membership itself included (the app looks for more than one). */
    private static Object familyMembers(Call call) {
        ObjectNode membership = ownMembership(call);
        String family = Json.str(membership, "@family");
        List<ObjectNode> views = new ArrayList<>();
        if (family != null) {
            for (ObjectNode other : call.store.where("memberships", "@family", family)) {
                views.add(Views.appendedMembership(other));
            }
        } else {
            views.add(Views.appendedMembership(membership));
        }
        return views;
    }

    /**
     * Event[]: the events of the community the caller signed up for (present or maybe). Without
     * a period the coming ones, soonest first; period=PAST the finished ones, latest first.
     */
    private static Object myEvents(Call call) {
        ObjectNode me = call.requireMe(call.param("cid"));
        boolean past = "PAST".equalsIgnoreCase(call.query("period"));
        Instant now = Instant.now();
        List<ObjectNode> events = new ArrayList<>();
        for (ObjectNode event : call.store.where("events", "community_id", call.param("cid"))) {
            String category = Views.registrationOf(call.store, Json.str(event, "_id"), me);
            Instant end = Json.date(event, "endDate") != null ? Json.date(event, "endDate") : Json.date(event, "beginDate");
            if (("PRESENT".equals(category) || "MAYBE".equals(category)) && end != null && end.isBefore(now) == past) {
                events.add(event);
            }
        }
        events = Lists.sort(call, events, past ? "beginDate:desc" : "beginDate:asc");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode event : Lists.page(call, events)) {
            views.add(Views.event(call.store, event, me));
        }
        return views;
    }
}
