/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Members and memberships: the members list (with index letter and subtitle), search, the map of
 * member locations, a member's profile (shown as that member's privacy settings allow), the
 * editable membership (person, address, extra fields) and its privacy, the church variant
 * (editable_scipio_memberships), the caller's preferences, mentionable members, the community's
 * extra field definitions ("extraFields" collection) and advertisements.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers the member, membership and community-data routes. canSee() decides whether a viewer
 * sees a member at all: self and admins always, then guests never, then as privacy.visibilityLevel
 * and shared groups allow. fieldVisible() hides single person, address or extra fields marked
 * HIDDEN. address() rebuilds fullAddress from the visible parts and drops lat and lng when any
 * part is hidden, so locations() lists only members whose whole address is visible and has
 * coordinates. Edits go through editableMembership(), which requires Access.mayActFor, and each
 * patch handler changes the membership node in place and stamps modified.
 */
final class MembersApi {

    private static final String A = "v2/app/communities/{cid}/";
    private static final String M = A + "modules/{mid}/";
    private static final String[] PERSON_FIELDS = {"photo", "gender", "emailAddress", "mobileNumber", "phoneNumber", "birthDate", "about"};
    private static final String[] ADDRESS_FIELDS = {"streetName", "houseNumber", "addition", "postalCode", "city", "country"};

    private MembersApi() {
    }

    static void register(Router router) {
        router.get(M + "memberships/{id}", MembersApi::profile);
        router.get(M + "members", MembersApi::members);
        router.get(M + "members/search", MembersApi::members);
        router.get(M + "members/locations", MembersApi::locations);
        router.get(M + "mentionable_memberships/search", MembersApi::mentionable);
        router.get(A + "editable_memberships/{id}", call -> editable(call, editableMembership(call)));
        router.patch(A + "editable_memberships/{id}", MembersApi::patchEditable);
        router.get(A + "editable_memberships/{id}/privacy", call -> privacy(call, editableMembership(call)));
        router.patch(A + "editable_memberships/{id}/privacy", MembersApi::patchPrivacy);
        router.get(A + "editable_scipio_memberships/{id}", call -> scipio(editableMembership(call)));
        router.patch(A + "editable_scipio_memberships/{id}", MembersApi::patchScipio);
        router.get(A + "editable_scipio_memberships/{id}/privacy", call -> privacy(call, editableMembership(call)));
        router.patch(A + "editable_scipio_memberships/{id}/privacy", MembersApi::patchPrivacy);
        router.patch(A + "editable_memberships/{id}/preferences", MembersApi::patchPreferences);
        router.get("communities/{cid}/extrafields", MembersApi::extraFieldDefinitions);
        router.get(A + "advertisements", MembersApi::advertisements);
    }

    // ---- privacy

    /** Whether the viewer may see the member at all: self, admins, and as the member's visibility level allows. */
    static boolean canSee(Call call, ObjectNode member, ObjectNode viewer) {
        if (Json.str(member, "_id").equals(Json.str(viewer, "_id")) || Access.isAdmin(call)) {
            return true;
        }
        if (Views.isGuest(member)) {
            return false;
        }
        JsonNode privacy = member.path("privacy");
        switch (String.valueOf(Json.str(privacy, "visibilityLevel"))) {
            case "HIDDEN":
                return false;
            case "MY_GROUPS":
                return sharesGroup(call.store, member, viewer, null);
            case "SPECIFIED_GROUPS":
                return sharesGroup(call.store, member, viewer, Access.ids(privacy.path("visibilityGroupIds")));
            default:
                return true;
        }
    }

    private static boolean sharesGroup(Store store, ObjectNode member, ObjectNode viewer, List<String> onlyGroups) {
        for (ObjectNode groupMembership : store.where("groupMemberships", "membership_id", Json.str(member, "_id"))) {
            String groupId = Json.str(groupMembership, "group_id");
            if ((onlyGroups == null || onlyGroups.contains(groupId)) && Views.isGroupMember(store, groupId, viewer)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a person or address field of the member is shown to the viewer. */
    private static boolean fieldVisible(Call call, ObjectNode member, ObjectNode viewer, String field) {
        return Json.str(member, "_id").equals(Json.str(viewer, "_id")) || Access.isAdmin(call)
                || !"HIDDEN".equals(Json.str(member.path("privacy"), field));
    }

    /** The members of the community the viewer may see (no guests). */
    private static List<ObjectNode> visibleMembers(Call call, ObjectNode me) {
        List<ObjectNode> members = new ArrayList<>();
        for (ObjectNode member : call.store.where("memberships", "community_id", call.param("cid"))) {
            if (!Views.isGuest(member) && canSee(call, member, me)) {
                members.add(member);
            }
        }
        return members;
    }

    /** The address as the viewer may see it, with the full address rebuilt from the visible parts. */
    private static ObjectNode address(Call call, ObjectNode member, ObjectNode viewer) {
        JsonNode stored = member.get("address");
        if (stored == null || !stored.isObject()) {
            return null;
        }
        ObjectNode address = Json.pick(stored, "type", "lat", "lng");
        boolean complete = true;
        for (String field : ADDRESS_FIELDS) {
            if (fieldVisible(call, member, viewer, field)) {
                address.put(field, Json.str(stored, field));
            } else {
                complete = false;
            }
        }
        if (complete) {
            address.put("fullAddress", Json.str(stored, "fullAddress"));
        } else {
            address.remove("lat");
            address.remove("lng");
            String street = (String.valueOf(Json.str(address, "streetName")) + " " + String.valueOf(Json.str(address, "houseNumber"))).replace("null", "").trim();
            String place = (String.valueOf(Json.str(address, "postalCode")) + " " + String.valueOf(Json.str(address, "city"))).replace("null", "").trim();
            address.put("fullAddress", (street + (street.isEmpty() || place.isEmpty() ? "" : ", ") + place).trim());
        }
        return address;
    }

    /** The subtitle of a member in lists, as the module's subLabel asks (the place by default). */
    private static String subtitle(Call call, ObjectNode module, ObjectNode member, ObjectNode viewer) {
        ObjectNode address = address(call, member, viewer);
        String subLabel = Json.str(module.path("preferences"), "subLabel");
        if ("EMAIL".equals(subLabel)) {
            return fieldVisible(call, member, viewer, "emailAddress") ? Json.str(member.path("person"), "emailAddress") : null;
        }
        return address == null ? null : "ADDRESS".equals(subLabel) ? Json.str(address, "fullAddress") : Json.str(address, "city");
    }

    // ---- lists

    private static ObjectNode membersResponse(Call call, ObjectNode module, ObjectNode member, ObjectNode me) {
        boolean byFirstName = "FIRSTNAME".equals(Json.str(module.path("preferences"), "groupBy"));
        String name = Json.str(member.path("person"), byFirstName ? "firstName" : "lastName");
        ObjectNode view = Json.obj();
        view.put("_id", Json.str(member, "_id"));
        view.put("section", name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.ROOT));
        view.put("subtitle", subtitle(call, module, member, me));
        view.set("appendedMembership", Views.appendedMembership(member));
        view.set("address", address(call, member, me));
        return view;
    }

    /** MembersResponse[]: the members the caller may see, by last (or first) name; q searches names and places. */
    private static Object members(Call call) {
        ObjectNode module = Access.module(call);
        ObjectNode me = Access.me(call);
        boolean byFirstName = "FIRSTNAME".equals(Json.str(module.path("preferences"), "groupBy"));
        List<ObjectNode> members = Lists.search(call, visibleMembers(call, me), "person.firstName", "person.middleName", "person.lastName", "address.city");
        members = Lists.sort(call, members, byFirstName ? "person.firstName:asc,person.lastName:asc" : "person.lastName:asc,person.firstName:asc");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode member : Lists.page(call, members)) {
            views.add(membersResponse(call, module, member, me));
        }
        return views;
    }

    /** MembersResponse[]: the members whose full address (with coordinates) the caller may see. */
    private static Object locations(Call call) {
        ObjectNode module = Access.module(call);
        ObjectNode me = Access.me(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode member : visibleMembers(call, me)) {
            ObjectNode view = membersResponse(call, module, member, me);
            if (view.path("address").hasNonNull("lat")) {
                views.add(view);
            }
        }
        return views;
    }

    /** MentionableMembershipResponse[]: community members (no guests) whose name holds q. */
    private static Object mentionable(Call call) {
        Access.module(call);
        ObjectNode me = Access.me(call);
        List<ObjectNode> members = Lists.search(call, visibleMembers(call, me), "person.firstName", "person.middleName", "person.lastName");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode member : Lists.page(call, Lists.sort(members, "person.firstName:asc,person.lastName:asc"))) {
            ObjectNode view = Json.obj();
            view.put("_id", Json.str(member, "_id"));
            view.put("role", Views.roles(member).contains("admin") ? "admin" : "user");
            view.put("title", Json.str(member, "title"));
            view.set("appendedMembership", Views.appendedMembership(member));
            views.add(view);
        }
        return views;
    }

    // ---- profile

    /** The partner leagues of a member: the tennis union number and ratings held in its extra fields. */
    private static ArrayNode leagues(ObjectNode member) {
        ArrayNode leagues = Json.arr();
        JsonNode extra = member.path("extraFields");
        String number = Json.str(extra, "tennisBondsnummer");
        if (number != null) {
            ObjectNode league = leagues.addObject();
            league.put("leagueId", "KNLTB");
            league.put("name", "KNLTB");
            league.put("number", number);
            league.put("ratingSingle", Json.str(extra, "tennisRatingSingle"));
            league.put("ratingDouble", Json.str(extra, "tennisRatingDouble"));
            league.put("ratingPadel", Json.str(extra, "tennisRatingPadel"));
        }
        return leagues;
    }

    /** CommunityMembershipResponse: a member as the caller may see it, with groups, leagues and family. */
    private static Object profile(Call call) {
        ObjectNode module = Access.module(call);
        ObjectNode me = Access.me(call);
        ObjectNode member = Access.membership(call, call.param("id"));
        if (!canSee(call, member, me)) {
            throw HttpError.forbidden();
        }
        ObjectNode view = Json.obj();
        view.put("_id", Json.str(member, "_id"));
        view.put("community_id", Json.str(member, "community_id"));
        view.put("user_id", Json.str(member, "user_id"));
        JsonNode storedPerson = member.path("person");
        ObjectNode person = Json.pick(storedPerson, "image_id", "firstName", "middleName", "lastName", "iban");
        for (String field : PERSON_FIELDS) {
            if (fieldVisible(call, member, me, field) && storedPerson.has(field)) {
                person.set(field, storedPerson.get(field));
            }
        }
        if (!Json.str(member, "_id").equals(Json.str(me, "_id"))) {
            person.remove("iban");
        }
        view.set("person", person);
        view.set("address", address(call, member, me));
        view.put("subtitle", subtitle(call, module, member, me));
        ObjectNode extra = Json.obj();
        member.path("extraFields").fields().forEachRemaining(field -> {
            ObjectNode definition = call.store.get("extraFields", field.getKey());
            if ((definition == null || !Json.bool(definition, "isHidden")) && fieldVisible(call, member, me, field.getKey())
                    && !"HIDDEN".equals(Json.str(member.path("privacy").path("extraFields"), field.getKey()))) {
                extra.set(field.getKey(), field.getValue());
            }
        });
        view.set("extraFields", extra);
        ArrayNode groups = view.putArray("appendedGroups");
        for (ObjectNode groupMembership : call.store.where("groupMemberships", "membership_id", Json.str(member, "_id"))) {
            ObjectNode group = call.store.get("groups", Json.str(groupMembership, "group_id"));
            if (group != null && (!"HIDDEN".equals(Json.str(group, "visibility")) || Views.isGroupMember(call.store, Json.str(group, "_id"), me))) {
                groups.add(Views.appendedGroup(call.store, group, me));
            }
        }
        view.set("allUnitedLeagues", leagues(member));
        ArrayNode family = view.putArray("appendedFamilyMembers");
        String familyName = Json.str(member, "@family");
        if (familyName != null) {
            for (ObjectNode other : call.store.where("memberships", "@family", familyName)) {
                if (!Json.str(other, "_id").equals(Json.str(member, "_id"))) {
                    family.add(Views.appendedMembership(other));
                }
            }
        }
        view.set("appendedMembership", Views.appendedMembership(member));
        return view;
    }

    // ---- editable membership

    /** The membership {id} of the community, which the caller may edit (self, family, admins). */
    private static ObjectNode editableMembership(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode member = Access.membership(call, call.param("id"));
        if (!Access.mayActFor(call, me, member)) {
            throw HttpError.forbidden();
        }
        return member;
    }

    private static boolean membershipEditable(Call call) {
        JsonNode preferences = CommunityApi.community(call).path("memberSettings").path("preferences");
        return !preferences.has("isMembershipEditable") || Json.bool(preferences, "isMembershipEditable");
    }

    /** CommunityEditableMembership: person, address and the community's extra fields with this member's values. */
    private static ObjectNode editable(Call call, ObjectNode member) {
        ObjectNode view = Json.obj();
        view.put("_id", Json.str(member, "_id"));
        view.set("person", Json.publicCopy(member.path("person").isObject() ? member.get("person") : Json.obj()));
        view.set("address", member.has("address") ? Json.publicCopy(member.get("address")) : Json.obj());
        view.put("isMembershipEditable", membershipEditable(call));
        ArrayNode fields = view.putArray("extraFields");
        for (ObjectNode definition : call.store.where("extraFields", "community_id", call.param("cid"))) {
            String id = Json.str(definition, "_id");
            ObjectNode field = fields.addObject();
            field.put("_id", id);
            field.put("fieldName", Json.str(definition, "fieldName"));
            field.put("key", id);
            field.put("placeholder", Json.str(definition, "@placeholder"));
            JsonNode value = member.path("extraFields").get(id);
            field.put("value", value == null || value.isNull() ? null : value.asText());
            field.put("isEditable", Json.bool(definition, "@isEditable"));
        }
        return view;
    }

    /** Sets the given person and address fields and the editable extra fields; the full address follows. */
    private static Object patchEditable(Call call) {
        ObjectNode member = editableMembership(call);
        if (!membershipEditable(call) && !Access.isAdmin(call)) {
            throw HttpError.forbidden();
        }
        JsonNode input = call.body();
        ObjectNode person = member.has("person") ? (ObjectNode) member.get("person") : member.putObject("person");
        input.path("person").fields().forEachRemaining(field -> {
            if (!field.getValue().isNull()) {
                person.set(field.getKey(), field.getKey().equals("birthDate") && Json.date(input.path("person"), "birthDate") != null
                        ? Json.MAPPER.valueToTree(Json.format(Json.date(input.path("person"), "birthDate"))) : field.getValue());
            }
        });
        if (input.path("address").isObject()) {
            ObjectNode address = member.has("address") && member.get("address").isObject() ? (ObjectNode) member.get("address") : member.putObject("address");
            input.get("address").fields().forEachRemaining(field -> {
                if (!field.getValue().isNull()) {
                    address.set(field.getKey(), field.getValue());
                }
            });
            String street = (String.valueOf(Json.str(address, "streetName")) + " " + String.valueOf(Json.str(address, "houseNumber"))
                    + (Json.str(address, "addition") == null ? "" : Json.str(address, "addition"))).replace("null", "").trim();
            String place = (String.valueOf(Json.str(address, "postalCode")) + " " + String.valueOf(Json.str(address, "city"))).replace("null", "").trim();
            address.put("fullAddress", street + (street.isEmpty() || place.isEmpty() ? "" : ", ") + place);
        }
        ObjectNode extra = member.has("extraFields") ? (ObjectNode) member.get("extraFields") : member.putObject("extraFields");
        for (JsonNode field : input.path("extraFields")) {
            ObjectNode definition = call.store.get("extraFields", Json.str(field, "_id"));
            if (definition != null && (Json.bool(definition, "@isEditable") || Access.isAdmin(call))) {
                extra.put(Json.str(field, "_id"), Json.str(field, "value"));
            }
        }
        member.put("modified", Json.now());
        return null;
    }

    /** CommunityEditableMembershipPrivacy: the member's privacy settings (unset fields are visible). */
    private static ObjectNode privacy(Call call, ObjectNode member) {
        JsonNode stored = member.path("privacy");
        ObjectNode view = Json.obj();
        view.put("_id", Json.str(member, "_id"));
        view.set("membership", editable(call, member));
        view.put("visibilityLevel", Json.str(stored, "visibilityLevel") != null ? Json.str(stored, "visibilityLevel") : "VISIBLE");
        ArrayNode groupIds = view.putArray("visibilityGroupIds");
        Access.ids(stored.path("visibilityGroupIds")).forEach(groupIds::add);
        for (String field : PERSON_FIELDS) {
            view.put(field, "HIDDEN".equals(Json.str(stored, field)) ? "HIDDEN" : "VISIBLE");
        }
        for (String field : ADDRESS_FIELDS) {
            view.put(field, "HIDDEN".equals(Json.str(stored, field)) ? "HIDDEN" : "VISIBLE");
        }
        ObjectNode extra = view.putObject("extraFields");
        for (ObjectNode definition : call.store.where("extraFields", "community_id", call.param("cid"))) {
            String id = Json.str(definition, "_id");
            extra.put(id, "HIDDEN".equals(Json.str(stored.path("extraFields"), id)) ? "HIDDEN" : "VISIBLE");
        }
        view.put("scipioFirstNameFormat", Json.str(stored, "scipioFirstNameFormat") != null ? Json.str(stored, "scipioFirstNameFormat") : "FIRST_NAME");
        return view;
    }

    /** Sets the given privacy fields (extra fields one by one) and stamps privacy.modified. */
    private static Object patchPrivacy(Call call) {
        ObjectNode member = editableMembership(call);
        ObjectNode stored = member.has("privacy") && member.get("privacy").isObject() ? (ObjectNode) member.get("privacy") : member.putObject("privacy");
        Iterator<Map.Entry<String, JsonNode>> fields = call.body().fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            if (field.getValue().isNull()) {
                continue;
            }
            if (field.getKey().equals("extraFields") && field.getValue().isObject()) {
                ObjectNode extra = stored.has("extraFields") ? (ObjectNode) stored.get("extraFields") : stored.putObject("extraFields");
                extra.setAll((ObjectNode) field.getValue());
            } else {
                stored.set(field.getKey(), field.getValue());
            }
        }
        stored.put("modified", Json.now());
        return null;
    }

    /** CommunityEditableScipioMembership: the church member's photo and about text. */
    private static Object scipio(ObjectNode member) {
        ObjectNode view = Json.obj();
        view.put("_id", Json.str(member, "_id"));
        view.put("photo", Json.str(member.path("person"), "photo"));
        view.put("image_id", Json.str(member.path("person"), "image_id"));
        view.put("about", Json.str(member.path("person"), "about"));
        return view;
    }

    private static Object patchScipio(Call call) {
        ObjectNode member = editableMembership(call);
        ObjectNode person = member.has("person") ? (ObjectNode) member.get("person") : member.putObject("person");
        for (String field : new String[]{"photo", "image_id", "about"}) {
            if (call.body().hasNonNull(field)) {
                person.put(field, call.field(field));
            }
        }
        if (call.field("image_id") != null && call.field("photo") == null) {
            person.put("photo", Access.host(call) + "communities/" + call.param("cid") + "/pictures/" + call.field("image_id"));
        }
        member.put("modified", Json.now());
        return null;
    }

    /** The caller's push and reminder preferences; answers the stored preferences. */
    private static Object patchPreferences(Call call) {
        ObjectNode member = editableMembership(call);
        ObjectNode preferences = member.has("preferences") && member.get("preferences").isObject() ? (ObjectNode) member.get("preferences") : member.putObject("preferences");
        for (String field : new String[]{"isPushEnabled", "isEventsRegisterReminderDisabled", "isMembershipVisible"}) {
            if (call.body().hasNonNull(field)) {
                preferences.put(field, call.body().get(field).asBoolean());
            }
        }
        member.put("modified", Json.now());
        return Json.publicCopy(preferences);
    }

    // ---- community data

    /** ExtraField[]: the community's extra field definitions. */
    private static Object extraFieldDefinitions(Call call) {
        Access.me(call);
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode definition : call.store.where("extraFields", "community_id", call.param("cid"))) {
            views.add(Json.publicCopy(definition));
        }
        return views;
    }

    /** Advertisement[]: the community's active advertisements whose period holds now. */
    private static Object advertisements(Call call) {
        Access.me(call);
        Instant now = Instant.now();
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode ad : call.store.where("advertisements", "community_id", call.param("cid"))) {
            Instant begin = Json.date(ad, "beginDate");
            Instant end = Json.date(ad, "endDate");
            if ("ACTIVE".equals(Json.str(ad, "status")) && (begin == null || !now.isBefore(begin)) && (end == null || !now.isAfter(end))) {
                views.add(Json.publicCopy(ad));
            }
        }
        return views;
    }
}
