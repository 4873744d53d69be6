/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Builds the answers' model shapes from stored documents, adding what the real backend computes:
 * appended members and groups, counts of comments, likes and registrations, and the caller's own
 * state (didRespond, canJoin...). Field names are those of the app's model classes.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Views {

    private Views() {
    }

    // ---- memberships

    /** The roles a membership holds (stored under "@roles"; "user" when none are stored). */
    public static List<String> roles(JsonNode membership) {
        List<String> roles = new ArrayList<>();
        membership.path("@roles").forEach(role -> roles.add(role.asText()));
        if (roles.isEmpty()) {
            roles.add("user");
        }
        return roles;
    }

    public static boolean isGuest(JsonNode membership) {
        return roles(membership).stream().anyMatch(role -> role.equalsIgnoreCase("guest"));
    }

    /** "First middle last" from a person (or any object with those fields). */
    public static String fullName(JsonNode person) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{"firstName", "middleName", "lastName"}) {
            String text = Json.str(person, part);
            if (text != null && !text.trim().isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(text.trim());
            }
        }
        return name.toString();
    }

    /** Up to two initials: first letters of the first and the last word. */
    public static String letters(String name) {
        String[] words = name == null ? new String[0] : name.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        String first = words[0].substring(0, 1);
        String last = words.length > 1 ? words[words.length - 1].substring(0, 1) : "";
        return (first + last).toUpperCase(Locale.ROOT);
    }

    /** AppendedMembership: the short form of a member used inside other answers. */
    public static ObjectNode appendedMembership(JsonNode membership) {
        if (membership == null) {
            return null;
        }
        JsonNode person = membership.path("person");
        ObjectNode appended = Json.obj();
        appended.put("_id", Json.str(membership, "_id"));
        appended.put("externalReference", Json.str(membership, "externalReference"));
        appended.put("firstName", Json.str(person, "firstName"));
        appended.put("middleName", Json.str(person, "middleName"));
        appended.put("lastName", Json.str(person, "lastName"));
        String fullName = fullName(person);
        appended.put("fullName", fullName);
        appended.put("avatarLetters", letters(Json.str(person, "firstName") + " " + Json.str(person, "lastName")));
        appended.put("photo", Json.str(person, "photo"));
        appended.put("image_id", Json.str(person, "image_id"));
        appended.put("isVisible", !"HIDDEN".equals(Json.str(membership.path("privacy"), "visibilityLevel")));
        JsonNode extra = membership.path("extraFields");
        for (String field : new String[]{"tennisBondsnummer", "tennisRatingSingle", "tennisRatingDouble", "tennisRatingPadel"}) {
            if (Json.str(extra, field) != null) {
                appended.put(field, Json.str(extra, field));
            }
        }
        return appended;
    }

    public static ObjectNode appendedMembership(Store store, String membershipId) {
        return appendedMembership(store.get("memberships", membershipId));
    }

    /** Membership: the caller's own membership (v2/me/communities/{cid}/memberships). */
    public static ObjectNode membership(JsonNode membership) {
        ObjectNode view = Json.pick(membership, "_id", "community_id", "person", "extraFields", "preferences", "privacy");
        view.set("appendedMembership", appendedMembership(membership));
        return view;
    }

    // ---- communities

    /** CommunitySearch: a community with its customization and whether it has an invite code. */
    public static ObjectNode communitySearch(Store store, ObjectNode community) {
        ObjectNode view = (ObjectNode) Json.publicCopy(community);
        view.remove("inviteCode");
        ObjectNode customization = customizationOf(store, Json.str(community, "_id"));
        view.set("customizations", customization == null ? null : Json.publicCopy(customization));
        view.put("hasInviteCode", Json.str(community, "inviteCode") != null);
        return view;
    }

    public static ObjectNode customizationOf(Store store, String communityId) {
        List<ObjectNode> found = store.where("customizations", "community_id", communityId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The {_id, name, isGuestAllowed} of a community as the invite and app-list answers hold it. */
    public static ObjectNode communityRef(JsonNode community) {
        return Json.pick(community, "_id", "name", "isGuestAllowed");
    }

    /** The {colors, images} of a community's customization as the invite and app-list answers hold it. */
    public static ObjectNode customizationRef(Store store, String communityId) {
        return Json.pick(customizationOf(store, communityId), "colors", "images");
    }

    /** Module: as stored, with its pages listed from the pages collection. */
    public static ObjectNode module(Store store, ObjectNode module) {
        ObjectNode view = (ObjectNode) Json.publicCopy(module);
        ArrayNode pages = view.putArray("pages");
        for (ObjectNode page : store.where("pages", "module_id", Json.str(module, "_id"))) {
            pages.addObject().put("_id", Json.str(page, "_id"));
        }
        return view;
    }

    // ---- content

    /** How many documents of a collection point at the id through the field. */
    public static int count(Store store, String collection, String field, String id) {
        return store.where(collection, field, id).size();
    }

    /** Event, with the registration counts, the caller's didRespond and the creator. */
    public static ObjectNode event(Store store, ObjectNode event, ObjectNode me) {
        EventsApi.ensureRegistrationGroup(store, event);
        ObjectNode view = (ObjectNode) Json.publicCopy(event);
        int present = 0;
        int absent = 0;
        int maybe = 0;
        boolean responded = false;
        for (ObjectNode registration : store.where("eventRegistrations", "event_id", Json.str(event, "_id"))) {
            String category = String.valueOf(Json.str(registration, "category"));
            if (category.equals("PRESENT")) {
                present++;
            } else if (category.equals("ABSENT")) {
                absent++;
            } else if (category.equals("MAYBE")) {
                maybe++;
            }
            if (me != null && Json.str(me, "_id").equals(Json.str(registration, "membership_id"))) {
                responded = true;
            }
        }
        ObjectNode count = view.putObject("count");
        count.put("present", present);
        count.put("absent", absent);
        count.put("maybe", maybe);
        view.put("didRespond", responded);
        if (Json.str(event, "membership_id") != null) {
            view.set("appendedMembership", appendedMembership(store, Json.str(event, "membership_id")));
        }
        ObjectNode group = store.get("groups", Json.str(event, "@group_id"));
        if (group != null) {
            view.set("postedInAppendedGroup", appendedGroup(store, group, me));
            view.set("postedInGroup", GroupsApi.groupResponse(store, group, me, false));
        }
        return view;
    }

    /** The caller's registration category for an event (PRESENT, ABSENT, MAYBE), or null. */
    public static String registrationOf(Store store, String eventId, ObjectNode me) {
        if (me == null) {
            return null;
        }
        ObjectNode registration = store.first("eventRegistrations", r -> eventId.equals(Json.str(r, "event_id"))
                && Json.str(me, "_id").equals(Json.str(r, "membership_id")));
        return registration == null ? null : Json.str(registration, "category");
    }

    /** News, with its comment and like counts. */
    public static ObjectNode news(Store store, ObjectNode news) {
        ObjectNode view = (ObjectNode) Json.publicCopy(news);
        view.put("commentCount", count(store, "comments", "news_id", Json.str(news, "_id")));
        view.put("likeCount", count(store, "likes", "news_id", Json.str(news, "_id")));
        return view;
    }

    /** Document, with its comment and like counts. */
    public static ObjectNode document(Store store, ObjectNode document) {
        ObjectNode view = (ObjectNode) Json.publicCopy(document);
        view.put("commentCount", count(store, "comments", "document_id", Json.str(document, "_id")));
        view.put("likeCount", count(store, "likes", "document_id", Json.str(document, "_id")));
        return view;
    }

    /** MediaAlbum as stored. */
    public static ObjectNode album(Store store, ObjectNode album) {
        return (ObjectNode) Json.publicCopy(album);
    }

    /** Moment, with the poster, the group it was posted in, mentioned members and counts. */
    public static ObjectNode moment(Store store, ObjectNode moment, ObjectNode me) {
        ObjectNode view = (ObjectNode) Json.publicCopy(moment);
        String id = Json.str(moment, "_id");
        view.set("appendedMembership", appendedMembership(store, Json.str(moment, "membership_id")));
        ObjectNode group = store.get("groups", Json.str(moment, "group_id"));
        if (group != null) {
            view.set("appendedGroup", appendedGroup(store, group, me));
            view.set("postedInAppendedGroup", appendedGroup(store, group, me));
            ObjectNode poster = store.get("memberships", Json.str(moment, "membership_id"));
            view.put("isPostedByGroupAdmin", poster != null && GroupsApi.isGroupAdmin(store, Json.str(group, "_id"), poster));
        }
        ArrayNode mentioned = view.putArray("mentionedMemberships");
        for (JsonNode mentionedId : moment.path("@mentionedMembershipIds")) {
            ObjectNode appended = appendedMembership(store, mentionedId.asText());
            if (appended != null) {
                mentioned.add(appended);
            }
        }
        view.put("commentCount", count(store, "comments", "moment_id", id));
        view.put("likeCount", count(store, "likes", "moment_id", id));
        return view;
    }

    // ---- groups

    /** The group membership of a member in a group, or null. */
    public static ObjectNode groupMembership(Store store, String groupId, ObjectNode me) {
        if (me == null) {
            return null;
        }
        return store.first("groupMemberships", gm -> groupId.equals(Json.str(gm, "group_id"))
                && Json.str(me, "_id").equals(Json.str(gm, "membership_id")));
    }

    /** AppendedGroup: a group with the caller's possibilities (leave, join, request access) and its size. */
    public static ObjectNode appendedGroup(Store store, ObjectNode group, ObjectNode me) {
        String id = Json.str(group, "_id");
        boolean member = groupMembership(store, id, me) != null;
        boolean open = "PUBLIC".equals(Json.str(group, "access"));
        ObjectNode view = Json.pick(group, "_id", "name", "showTimeline", "state", "visibility", "type", "modules",
                "photo", "images", "color", "externalGroupId", "activityCode", "activityCatCode", "teamCode");
        view.put("canLeave", member && Json.str(group, "externalGroupId") == null);
        view.put("canJoin", !member && open);
        view.put("canRequestAccess", !member && !open && Json.bool(group, "canRequestAccess"));
        view.put("membershipCount", count(store, "groupMemberships", "group_id", id));
        view.put("unreadCount", 0);
        view.put("avatarLetters", letters(Json.str(group, "name")));
        return view;
    }

    public static boolean isGroupMember(Store store, String groupId, ObjectNode me) {
        return groupMembership(store, groupId, me) != null;
    }

    // ---- birthdays

    /** The next birthday (today or later) of a birth date, at midnight UTC. */
    public static Instant nextBirthday(Instant birthDate, LocalDate today) {
        LocalDate born = birthDate.atZone(ZoneOffset.UTC).toLocalDate();
        LocalDate next = born.withYear(today.getYear());
        if (next.isBefore(today)) {
            next = born.withYear(today.getYear() + 1);
        }
        return next.atStartOfDay().toInstant(ZoneOffset.UTC);
    }

    /** Birthday of a member: the coming birthday, the birth date and the congratulations counts. */
    public static ObjectNode birthday(Store store, ObjectNode membership, LocalDate today) {
        Instant birthDate = Json.date(membership, "person.birthDate");
        String id = Json.str(membership, "_id");
        ObjectNode view = Json.obj();
        view.set("appendedMembership", appendedMembership(membership));
        view.put("membership_id", id);
        view.put("birthday", Json.format(nextBirthday(birthDate, today)));
        view.put("birthDate", Json.format(birthDate));
        view.put("commentCount", count(store, "comments", "congratulatedMembership_id", id));
        view.put("likeCount", count(store, "likes", "congratulatedMembership_id", id));
        return view;
    }
}
