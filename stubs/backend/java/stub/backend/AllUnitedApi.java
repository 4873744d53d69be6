/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * The AllUnited partner calls: the contact mutation, privacy and external profile forms and their
 * data (the partner's field names map onto the membership's person and address; other fields are
 * kept under the membership's "@allUnited"), membership card, QR code and its check, QR check-in,
 * teams and favourite teams, matches, ladder leagues (standings, challenge, score), bar shifts
 * (register, take over, release), activities and attendance (register, register many, remarks),
 * the court status, the Hockey DWF url and the PWA url. Partner people are known by their
 * externalReference.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AllUnitedApi {

    private static final String C = "communities/{cid}/";
    private static final String A = "v2/app/communities/{cid}/";
    private static final String M = A + "modules/{mid}/";
    private static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm").withZone(ZONE);

    /** Partner field name -> membership path ("person.firstName"). */
    private static final String[][] FIELD_MAP = {
            {"firstname", "person.firstName"}, {"infix", "person.middleName"}, {"lastname", "person.lastName"},
            {"sex", "person.gender"}, {"dateofbirth", "person.birthDate"}, {"email", "person.emailAddress"},
            {"mobile", "person.mobileNumber"}, {"phone", "person.phoneNumber"}, {"photofilename", "person.photo"},
            {"street", "address.streetName"}, {"housenumber", "address.houseNumber"}, {"housenumberaddition", "address.addition"},
            {"zipcode", "address.postalCode"}, {"city", "address.city"}, {"iban", "person.iban"}};

    private AllUnitedApi() {
    }

    static void register(Router router) {
        router.post(C + "allunited_contact_mutation_form", call -> form(call, "contact_mutation"));
        router.post(C + "allunited_contact_mutation_data", AllUnitedApi::contactMutationData);
        router.get("v2/me/allunited_privacy/form", call -> form(call, "privacy"));
        router.get("v2/me/allunited_privacy/data", call -> data(call, mine(call), "privacy"));
        router.post("v2/me/allunited_privacy/data", AllUnitedApi::savePrivacy);
        router.get("v2/me/edit_external_profile/form", call -> form(call, "external_profile"));
        router.get("v2/me/edit_external_profile/data", AllUnitedApi::externalProfileData);
        router.post("v2/me/edit_external_profile/data", AllUnitedApi::saveExternalProfile);

        router.post(C + "allunited_qr_code", AllUnitedApi::qrCode);
        router.post(C + "allunited_qr_code_check", AllUnitedApi::qrCodeCheck);
        router.post(A + "allunited_check_in", AllUnitedApi::checkIn);
        router.get(A + "allunited_membership_card", call -> card(call, false));
        router.get(A + "knltb/membership_card", call -> card(call, true));

        router.get(M + "allunited_favorite_teams", AllUnitedApi::favoriteTeams);
        router.post(A + "allunited_team", AllUnitedApi::team);
        router.post(C + "allunited_favorite", AllUnitedApi::setFavorite);
        router.get(M + "allunited_matches/upcoming", call -> matches(call, true));
        router.get(M + "allunited_matches/played", call -> matches(call, false));

        router.get(M + "allunited_ladder_leagues", AllUnitedApi::ladderLeagues);
        router.get(M + "allunited_ladder_leagues/{taskId}", AllUnitedApi::ladderStanding);
        router.post(C + "ladder_leagues/{taskId}/challenge", AllUnitedApi::challenge);
        router.post(C + "ladder_leagues/{taskId}/score", AllUnitedApi::score);

        router.get(M + "allunited_shifts", AllUnitedApi::shifts);
        router.get(M + "allunited_shifts/{shiftId}", call -> shiftView(call, shift(call, call.param("shiftId"))));
        router.post(M + "allunited_shifts/register", AllUnitedApi::registerShift);
        router.post(M + "allunited_shifts/take_over", AllUnitedApi::takeOverShift);
        router.post(M + "allunited_shifts/release", AllUnitedApi::releaseShift);

        router.get(M + "allunited_activities", AllUnitedApi::activities);
        router.post(M + "allunited_activity", call -> activityView(call, activity(call, call.field("activityId"))));
        router.post(M + "allunited_activities/register", call -> {
            registerAttendance(call, call.body(), false);
            return null;
        });
        router.post(M + "allunited_activities/register/many", AllUnitedApi::registerMany);
        router.post(A + "allunited_activities/{activityId}/remark", AllUnitedApi::remark);

        router.get(A + "allunited_court_status", AllUnitedApi::courtStatus);
        router.patch(A + "allunited_court_status", AllUnitedApi::patchCourtStatus);
        router.get(C + "hockey_dwf", AllUnitedApi::hockeyDwf);
        router.get(M + "pwa_url", AllUnitedApi::pwaUrl);
    }

    // ---- people

    /** The caller's membership: in {cid}, or for the v2/me calls the one the membership_id header names. */
    static ObjectNode mine(Call call) {
        ObjectNode me = call.param("cid") != null ? Access.me(call) : call.me(null);
        if (me == null) {
            throw HttpError.forbidden();
        }
        return me;
    }

    /** The member with the reference, who must be the caller or someone the caller may act for. */
    private static ObjectNode person(Call call, ObjectNode me, String reference) {
        if (reference == null || reference.equals(Json.str(me, "externalReference"))) {
            return me;
        }
        ObjectNode member = call.store.first("memberships", m -> Json.str(me, "community_id").equals(Json.str(m, "community_id"))
                && reference.equals(Json.str(m, "externalReference")));
        if (member == null) {
            throw HttpError.notFound();
        }
        if (!Access.mayActFor(call, me, member)) {
            throw HttpError.forbidden();
        }
        return member;
    }

    private static String reference(ObjectNode member) {
        String reference = Json.str(member, "externalReference");
        if (reference == null) {
            throw HttpError.badRequest("Your membership is not linked to the club administration.");
        }
        return reference;
    }

    /** The appended membership of the community member with the reference, or null. */
    private static ObjectNode appended(Call call, String communityId, String reference) {
        if (reference == null) {
            return null;
        }
        return Views.appendedMembership(call.store.first("memberships", m -> communityId.equals(Json.str(m, "community_id"))
                && reference.equals(Json.str(m, "externalReference"))));
    }

    // ---- forms

    /** AllUnitedField[]: the blocks and rows of a partner form. */
    private static Object form(Call call, String name) {
        mine(call);
        ObjectNode form = call.store.get("allUnitedForms", name);
        if (form == null) {
            throw HttpError.notFound();
        }
        return Json.publicCopy(form.path("fields"));
    }

    private static List<JsonNode> rows(Store store, String formName) {
        List<JsonNode> rows = new ArrayList<>();
        ObjectNode form = store.get("allUnitedForms", formName);
        if (form != null) {
            for (JsonNode block : form.path("fields")) {
                for (JsonNode row : block.path("blockRows")) {
                    row.forEach(rows::add);
                }
            }
        }
        return rows;
    }

    private static String mapped(String field) {
        for (String[] pair : FIELD_MAP) {
            if (pair[0].equals(field)) {
                return pair[1];
            }
        }
        return null;
    }

    /** A partner field's value of a member, as the partner writes it (sex as M/F/U, dates as yyyy-MM-dd). */
    private static String value(ObjectNode member, String field) {
        String path = mapped(field);
        if (path == null) {
            return Json.str(member.path("@allUnited"), field);
        }
        JsonNode node = Json.path(member, path);
        String text = node == null || node.isNull() ? null : node.asText();
        if (text != null && field.equals("sex")) {
            return text.equals("MALE") ? "M" : text.equals("FEMALE") ? "F" : "U";
        }
        if (text != null && field.equals("dateofbirth")) {
            Instant date = Json.parseDate(text);
            return date == null ? text : date.atZone(ZoneOffset.UTC).toLocalDate().toString();
        }
        return text;
    }

    /** The member's values for the rows of a form. */
    private static ObjectNode data(Call call, ObjectNode member, String formName) {
        ObjectNode data = Json.obj();
        for (JsonNode row : rows(call.store, formName)) {
            String name = Json.str(row, "name");
            if (name != null) {
                data.put(name, value(member, name));
            }
        }
        return data;
    }

    /** Stores partner values on the member; validationErrors for missing required fields (then nothing is stored). */
    private static ObjectNode save(Call call, ObjectNode member, String formName, Map<String, String> values) {
        ObjectNode errors = Json.obj();
        for (JsonNode row : rows(call.store, formName)) {
            String name = Json.str(row, "name");
            if (Json.bool(row, "@required") && values.containsKey(name) && values.get(name).trim().isEmpty()) {
                errors.put(name, Json.str(row, "label") + " is required.");
            }
            if ("email".equals(name) && values.get(name) != null && !values.get(name).isEmpty() && !values.get(name).contains("@")) {
                errors.put(name, "This is not an email address.");
            }
        }
        ObjectNode response = Json.obj();
        if (errors.size() > 0) {
            response.put("message", "Please check the marked fields.");
            response.set("validationErrors", errors);
            return response;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String path = mapped(entry.getKey());
            String value = entry.getValue();
            if (path == null) {
                ObjectNode partner = member.has("@allUnited") ? (ObjectNode) member.get("@allUnited") : member.putObject("@allUnited");
                partner.put(entry.getKey(), value);
                continue;
            }
            if (entry.getKey().equals("sex")) {
                value = value.equals("M") ? "MALE" : value.equals("F") ? "FEMALE" : "UNKNOWN";
            } else if (entry.getKey().equals("dateofbirth") && Json.parseDate(value) != null) {
                value = Json.format(Json.parseDate(value));
            }
            String[] parts = path.split("\\.");
            ObjectNode parent = member.has(parts[0]) && member.get(parts[0]).isObject() ? (ObjectNode) member.get(parts[0]) : member.putObject(parts[0]);
            parent.put(parts[1], value);
        }
        member.put("modified", Json.now());
        response.put("message", "Your details have been saved.");
        return response;
    }

    /**
     * The member's values of the contact mutation form (the caller or family, by externalReference);
     * posted as multipart, as the edit profile sheet sends them, they are saved instead (the form has no photo).
     */
    private static Object contactMutationData(Call call) {
        ObjectNode me = Access.me(call);
        if (call.contentType() != null && call.contentType().toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Map<String, String> values = new LinkedHashMap<>();
            String reference = null;
            for (Multipart.Part part : Multipart.parse(call)) {
                if ("externalReference".equals(part.name)) {
                    reference = part.text();
                } else if (part.fileName == null) {
                    values.put(part.name, part.text());
                }
            }
            return save(call, person(call, me, reference), "contact_mutation", values);
        }
        ObjectNode member = person(call, me, call.field("externalReference"));
        return data(call, member, "contact_mutation");
    }

    private static Object savePrivacy(Call call) {
        ObjectNode me = mine(call);
        Map<String, String> values = new LinkedHashMap<>();
        call.body().fields().forEachRemaining(field -> values.put(field.getKey(), field.getValue().isNull() ? "" : field.getValue().asText()));
        return save(call, me, "privacy", values);
    }

    /** ExternalProfileData: the caller's values of the external profile form. */
    private static Object externalProfileData(Call call) {
        ObjectNode me = mine(call);
        ObjectNode view = Json.obj();
        view.set("items", data(call, me, "external_profile"));
        return view;
    }

    /** Saves the external profile form (multipart: text fields and an optional photo). */
    private static Object saveExternalProfile(Call call) {
        ObjectNode me = mine(call);
        Map<String, String> values = new LinkedHashMap<>();
        for (Multipart.Part part : Multipart.parse(call)) {
            if (part.fileName == null) {
                values.put(part.name, part.text());
                continue;
            }
            if (part.data.length == 0) {
                continue;
            }
            if (part.contentType != null && !part.contentType.startsWith("image/")) {
                ObjectNode response = Json.obj();
                response.put("message", "Please choose a photo.");
                response.putObject("validationErrors").put("contactphoto", "This is not a photo.");
                return response;
            }
            ObjectNode picture = Json.obj();
            picture.put("community_id", Json.str(me, "community_id"));
            picture.put("membership_id", Json.str(me, "_id"));
            picture.put("title", part.fileName);
            picture.put("fileType", part.contentType);
            picture.put("type", "IMAGE");
            picture.put("@bytes", part.data);
            call.store.insert("pictures", picture);
            String id = Json.str(picture, "_id");
            ((ObjectNode) me.path("person")).put("image_id", id);
            values.put("photofilename", Access.host(call) + "communities/" + Json.str(me, "community_id") + "/pictures/" + id);
        }
        return save(call, me, "external_profile", values);
    }

    // ---- QR codes, check-in, cards

    /** The code a member's QR code holds: reference plus a check computed from the membership. */
    private static String scanString(ObjectNode member) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((Json.str(member, "_id") + "|" + Json.str(member, "externalReference"))
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder check = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                check.append(String.format("%02x", digest[i]));
            }
            return "AU-" + Json.str(member, "externalReference") + "-" + check;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AllUnitedQrCode: the member's code, and whether the caller may scan others' codes (admins). */
    private static Object qrCode(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode member = person(call, me, call.field("externalReference"));
        JsonNode settings = CommunityApi.community(call).path("qrCode");
        ObjectNode view = Json.obj();
        view.put("canScanQrCode", Access.isAdmin(call) && Json.bool(settings, "isClubEnabled"));
        boolean show = Json.bool(settings, "isClubEnabled") && Json.str(member, "externalReference") != null && !Views.isGuest(member);
        view.put("showQrCode", show);
        view.put("scanString", show ? scanString(member) : null);
        view.put("failMessage", show ? null : "There is no membership card for this membership.");
        return view;
    }

    /** AllUnitedQrCodeCheck: whether a scanned code is a valid card of this community, and whose. */
    private static Object qrCodeCheck(Call call) {
        Access.me(call);
        Access.requireAdmin(call);
        String scanned = String.valueOf(call.field("scanData")).trim();
        ObjectNode view = Json.obj();
        ObjectNode owner = null;
        String[] parts = scanned.split("-");
        if (parts.length == 3) {
            ObjectNode member = Access.byExternalReference(call, parts[1]);
            if (member != null && scanString(member).equals(scanned)) {
                owner = member;
            }
        }
        view.put("isValid", owner != null);
        view.put("message", owner == null ? "This is not a valid membership card." : Views.fullName(owner.path("person")) + " is a member.");
        view.set("appendedMembership", Views.appendedMembership(owner));
        return view;
    }

    /** AllUnitedCheckInStatus: checks the caller in at the place whose code was scanned ("checkInPoints"). */
    private static Object checkIn(Call call) {
        ObjectNode me = Access.me(call);
        if (!Json.bool(CommunityApi.community(call).path("qrCode"), "isCheckInEnabled")) {
            throw HttpError.forbidden();
        }
        String code = String.valueOf(call.field("qrData")).trim();
        ObjectNode point = call.store.first("checkInPoints", p -> call.param("cid").equals(Json.str(p, "community_id")) && code.equals(Json.str(p, "code")));
        ObjectNode view = Json.obj();
        if (point == null) {
            view.put("isCheckedIn", false);
            view.put("message", "This QR code is not a check-in point of the club.");
            return view;
        }
        // checked in for the point's hours; the membership's extra fields carry it, as the app reads them
        String checkOutDate = Json.format(Instant.now().plus(Duration.ofHours(point.path("@hours").asInt(3))));
        ObjectNode checkIn = Json.obj();
        checkIn.put("community_id", call.param("cid"));
        checkIn.put("membership_id", Json.str(me, "_id"));
        checkIn.put("point_id", Json.str(point, "_id"));
        checkIn.put("checkOutDate", checkOutDate);
        call.store.insert("checkIns", checkIn);
        ObjectNode extraFields = me.has("extraFields") && me.get("extraFields").isObject() ? (ObjectNode) me.get("extraFields") : me.putObject("extraFields");
        extraFields.put("isCheckedIn", true);
        extraFields.put("checkOutDate", checkOutDate);
        view.put("isCheckedIn", true);
        view.put("checkOutDate", checkOutDate);
        view.put("message", "You are checked in at " + Json.str(point, "name") + ".");
        return view;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** AllUnitedMembershipCardResponse: the card (club or tennis union) as HTML, from the membership. */
    private static Object card(Call call, boolean union) {
        ObjectNode me = Access.me(call);
        ObjectNode community = CommunityApi.community(call);
        String number = union ? Json.str(me.path("extraFields"), "tennisBondsnummer") : Json.str(me, "externalReference");
        if (number == null || Views.isGuest(me)) {
            throw new HttpError(404, "There is no membership card for this membership.");
        }
        JsonNode settings = community.path("qrCode");
        String title = union ? Json.str(settings, "labelUnion") : Json.str(settings, "labelClub");
        String birth = Json.date(me, "person.birthDate") == null ? "" : Json.date(me, "person.birthDate").atZone(ZoneOffset.UTC).toLocalDate().toString();
        String html = "<html><body style=\"font-family:sans-serif;margin:0;padding:16px\">"
                + "<h3>" + escape(title != null ? title : Json.str(community, "name")) + "</h3>"
                + "<p><b>" + escape(Views.fullName(me.path("person"))) + "</b></p>"
                + "<p>" + (union ? "Union number" : "Member number") + ": " + escape(number) + "</p>"
                + (birth.isEmpty() ? "" : "<p>Date of birth: " + birth + "</p>")
                + (union ? "<p>Rating: " + escape(Json.str(me.path("extraFields"), "tennisRatingSingle")) + " / "
                + escape(Json.str(me.path("extraFields"), "tennisRatingDouble")) + "</p>" : "<p>" + escape(Json.str(community, "name")) + "</p>")
                + "<p>Valid until 31-12-" + LocalDate.now(ZONE).getYear() + "</p></body></html>";
        ObjectNode view = Json.obj();
        view.put("html", html);
        view.put("orientation", "LANDSCAPE");
        return view;
    }

    // ---- teams and matches

    /** FavoriteTeam[]: the caller's favourite teams. */
    private static Object favoriteTeams(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode favorite : call.store.where("allUnitedFavorites", "membership_id", Json.str(me, "_id"))) {
            views.add(Json.pick(favorite, "activitycode", "activitycatcode", "teamcode"));
        }
        return views;
    }

    private static boolean sameTeam(JsonNode a, String activity, String category, String team) {
        return String.valueOf(activity).equals(Json.str(a, "activityCode")) && String.valueOf(category).equals(Json.str(a, "activityCatCode"))
                && String.valueOf(team).equals(Json.str(a, "teamCode"));
    }

    /** AllUnitedTeam: a team group with its players and staff, its pools with standings and its matches. */
    private static Object team(Call call) {
        ObjectNode me = Access.me(call);
        String activity = call.field("activityCode");
        String category = call.field("activityCatCode");
        String teamCode = call.field("teamCode");
        ObjectNode group = call.store.first("groups", g -> call.param("cid").equals(Json.str(g, "community_id")) && sameTeam(g, activity, category, teamCode));
        if (group == null) {
            throw HttpError.notFound();
        }
        return teamView(call.store, group, me);
    }

    /** The AllUnitedTeam of a team group (also shown by the overview's teams widget). */
    static ObjectNode teamView(Store store, ObjectNode group, ObjectNode me) {
        String activity = Json.str(group, "activityCode");
        String category = Json.str(group, "activityCatCode");
        String teamCode = Json.str(group, "teamCode");
        ObjectNode view = Json.obj();
        view.put("activity", Json.str(group.path("externalReferences"), "activity"));
        view.put("activityCode", activity);
        view.put("activityCatCode", category);
        view.put("teamCode", teamCode);
        view.put("name", Json.str(group, "name"));
        view.put("training", Json.str(group, "@training"));
        view.put("photo", Json.str(group, "photo"));
        view.put("techTeamId", Json.str(group, "externalGroupId"));
        view.set("appendedGroup", Views.appendedGroup(store, group, me));
        ArrayNode players = view.putArray("players");
        ArrayNode staff = view.putArray("staffMembers");
        for (ObjectNode member : store.where("groupMemberships", "group_id", Json.str(group, "_id"))) {
            ObjectNode membership = store.get("memberships", Json.str(member, "membership_id"));
            if (membership == null) {
                continue;
            }
            ObjectNode item = ("admin".equals(Json.str(member, "role")) ? staff : players).addObject();
            item.put("function", Json.str(member, "title") != null ? Json.str(member, "title") : "admin".equals(Json.str(member, "role")) ? "Captain" : "Player");
            item.put("externalReference", Json.str(membership, "externalReference"));
            item.set("appendedMembership", Views.appendedMembership(membership));
        }
        List<ObjectNode> teamMatches = store.find("allUnitedMatches", m -> sameTeam(m, activity, category, teamCode));
        Instant now = Instant.now();
        ArrayNode upcoming = view.putArray("matchesUpcoming");
        for (ObjectNode match : Lists.sort(teamMatches, "beginDate:asc")) {
            if (!Json.date(match, "beginDate").isBefore(now)) {
                upcoming.add(Json.publicCopy(match));
            }
        }
        ArrayNode pools = view.putArray("pools");
        for (ObjectNode pool : store.find("allUnitedPools", p -> sameTeam(p, activity, category, teamCode))) {
            ObjectNode poolView = Json.pick(pool, "league", "techLeagueId", "standing");
            ArrayNode played = poolView.putArray("matchesPlayed");
            for (ObjectNode match : Lists.sort(teamMatches, "beginDate:desc")) {
                if (Json.date(match, "beginDate").isBefore(now) && Json.str(pool, "techLeagueId").equals(Json.str(match, "@techLeagueId"))) {
                    played.add(Json.publicCopy(match));
                }
            }
            pools.add(poolView);
        }
        return view;
    }

    /** Adds (register=true) or removes a favourite team of the caller. */
    private static Object setFavorite(Call call) {
        ObjectNode me = Access.me(call);
        person(call, me, call.field("externalReference"));
        String activity = call.field("activitycode");
        String category = call.field("activitycatcode");
        String team = call.field("teamcode");
        call.store.removeWhere("allUnitedFavorites", f -> Json.str(me, "_id").equals(Json.str(f, "membership_id"))
                && String.valueOf(activity).equals(Json.str(f, "activitycode")) && String.valueOf(category).equals(Json.str(f, "activitycatcode"))
                && String.valueOf(team).equals(Json.str(f, "teamcode")));
        if (Json.bool(call.body(), "register")) {
            ObjectNode favorite = Json.obj();
            favorite.put("membership_id", Json.str(me, "_id"));
            favorite.put("activitycode", activity);
            favorite.put("activitycatcode", category);
            favorite.put("teamcode", team);
            call.store.insert("allUnitedFavorites", favorite);
        }
        return null;
    }

    /** AllUnitedTeamMatch[]: the matches of the caller's teams and favourite teams, coming (soonest first) or played (latest first). */
    private static Object matches(Call call, boolean upcoming) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        Set<String> teams = new HashSet<>();
        for (ObjectNode member : call.store.where("groupMemberships", "membership_id", Json.str(me, "_id"))) {
            ObjectNode group = call.store.get("groups", Json.str(member, "group_id"));
            if (group != null && Json.str(group, "teamCode") != null) {
                teams.add(Json.str(group, "activityCode") + "|" + Json.str(group, "activityCatCode") + "|" + Json.str(group, "teamCode"));
            }
        }
        for (ObjectNode favorite : call.store.where("allUnitedFavorites", "membership_id", Json.str(me, "_id"))) {
            teams.add(Json.str(favorite, "activitycode") + "|" + Json.str(favorite, "activitycatcode") + "|" + Json.str(favorite, "teamcode"));
        }
        Instant now = Instant.now();
        List<ObjectNode> found = call.store.find("allUnitedMatches", m -> call.param("cid").equals(Json.str(m, "@community_id"))
                && teams.contains(Json.str(m, "activityCode") + "|" + Json.str(m, "activityCatCode") + "|" + Json.str(m, "teamCode"))
                && Json.date(m, "beginDate").isBefore(now) != upcoming);
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode match : Lists.page(call, Lists.sort(found, upcoming ? "beginDate:asc" : "beginDate:desc"))) {
            views.add(Json.publicCopy(match));
        }
        return views;
    }

    // ---- ladder leagues

    /** LadderLeague[]: the community's ladder leagues. */
    private static Object ladderLeagues(Call call) {
        Access.module(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode league : call.store.where("ladderLeagues", "community_id", call.param("cid"))) {
            views.add(Json.pick(league, "course", "coursecode"));
        }
        return views;
    }

    private static ObjectNode league(Call call) {
        ObjectNode league = call.store.first("ladderLeagues", l -> call.param("cid").equals(Json.str(l, "community_id"))
                && call.param("taskId").equals(Json.str(l, "coursecode")));
        if (league == null) {
            throw HttpError.notFound();
        }
        return league;
    }

    private static ObjectNode participant(ObjectNode league, String reference) {
        for (JsonNode participant : league.path("participants")) {
            if (String.valueOf(reference).equals(Json.str(participant, "externalReference"))) {
                return (ObjectNode) participant;
            }
        }
        return null;
    }

    private static ObjectNode ladderMatchView(Call call, JsonNode match) {
        ObjectNode view = Json.pick(match, "matchId", "challengerExternalReference", "challengedExternalReference", "beginDate",
                "challengerResult", "challengedResult", "challengeStatus", "challengerSubmitted", "challengedSubmitted");
        view.set("challengerAppendedMembership", appended(call, call.param("cid"), Json.str(match, "challengerExternalReference")));
        view.set("challengedAppendedMembership", appended(call, call.param("cid"), Json.str(match, "challengedExternalReference")));
        return view;
    }

    /**
     * LadderLeagueStanding: the participants by level (a lower level is higher on the ladder); the
     * caller, when taking part (canRegister: may register challenges and scores), may challenge
     * anyone up to three levels above who has no open match.
     */
    private static Object ladderStanding(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode league = league(call);
        String myReference = Json.str(me, "externalReference");
        ObjectNode mine = participant(league, myReference);
        Set<String> busy = new HashSet<>();
        for (JsonNode match : league.path("matches")) {
            if (!"PLAYED".equals(Json.str(match, "challengeStatus"))) {
                busy.add(Json.str(match, "challengerExternalReference"));
                busy.add(Json.str(match, "challengedExternalReference"));
            }
        }
        ObjectNode view = Json.obj();
        ObjectNode preferences = view.putObject("preferences");
        preferences.put("type", Json.str(league, "type"));
        preferences.put("courseCode", Json.str(league, "coursecode"));
        preferences.put("canRegister", mine != null);
        ArrayNode participants = view.putArray("participants");
        List<ObjectNode> sorted = new ArrayList<>();
        league.path("participants").forEach(p -> sorted.add((ObjectNode) p));
        for (ObjectNode participant : Lists.sort(sorted, "level:asc")) {
            String reference = Json.str(participant, "externalReference");
            int level = participant.path("level").asInt();
            ObjectNode item = participants.addObject();
            item.set("appendedMembership", appended(call, call.param("cid"), reference));
            item.put("externalReference", reference);
            item.put("level", level);
            item.put("challengeable", mine != null && !reference.equals(myReference) && !busy.contains(myReference) && !busy.contains(reference)
                    && level < mine.path("level").asInt() && level >= mine.path("level").asInt() - 3);
        }
        ArrayNode upcoming = view.putArray("matchesUpcoming");
        ArrayNode played = view.putArray("matchesPlayed");
        List<ObjectNode> matches = new ArrayList<>();
        league.path("matches").forEach(m -> matches.add((ObjectNode) m));
        for (ObjectNode match : Lists.sort(matches, "beginDate:desc")) {
            ("PLAYED".equals(Json.str(match, "challengeStatus")) ? played : upcoming).add(ladderMatchView(call, match));
        }
        return view;
    }

    /** Records a challenge of the caller against someone higher on the ladder. */
    private static Object challenge(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode league = league(call);
        String challenger = call.field("externalReferenceChallenger");
        String challenged = call.field("externalReferenceChallenged");
        person(call, me, challenger);
        ObjectNode from = participant(league, challenger);
        ObjectNode to = participant(league, challenged);
        if (from == null || to == null) {
            throw HttpError.badRequest("Both players must take part in this ladder.");
        }
        int gap = from.path("level").asInt() - to.path("level").asInt();
        if (gap <= 0 || gap > 3) {
            throw HttpError.badRequest("You can only challenge players up to three places above you.");
        }
        for (JsonNode match : league.path("matches")) {
            if (!"PLAYED".equals(Json.str(match, "challengeStatus")) && (challenger.equals(Json.str(match, "challengerExternalReference"))
                    || challenged.equals(Json.str(match, "challengedExternalReference")) || challenged.equals(Json.str(match, "challengerExternalReference"))
                    || challenger.equals(Json.str(match, "challengedExternalReference")))) {
                throw new HttpError(409, "One of you already has an open challenge.");
            }
        }
        ArrayNode matches = league.has("matches") ? (ArrayNode) league.get("matches") : league.putArray("matches");
        ObjectNode match = matches.addObject();
        match.put("matchId", Store.newId());
        match.put("challengerExternalReference", challenger);
        match.put("challengedExternalReference", challenged);
        match.put("beginDate", Json.now());
        match.put("challengeStatus", "CHALLENGED");
        match.put("challengerSubmitted", false);
        match.put("challengedSubmitted", false);
        return Json.obj().put("matchId", Json.str(match, "matchId"));
    }

    /**
     * Records a result by one of the two players; when both have submitted the same score the
     * match is played, and a winning challenger takes the challenged player's place.
     */
    private static Object score(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode league = league(call);
        String reference = call.field("externalReference");
        person(call, me, reference);
        ObjectNode match = null;
        for (JsonNode candidate : league.path("matches")) {
            if (String.valueOf(call.field("matchId")).equals(Json.str(candidate, "matchId"))) {
                match = (ObjectNode) candidate;
            }
        }
        if (match == null) {
            throw HttpError.notFound();
        }
        boolean challenger = String.valueOf(reference).equals(Json.str(match, "challengerExternalReference"));
        if (!challenger && !String.valueOf(reference).equals(Json.str(match, "challengedExternalReference"))) {
            throw HttpError.forbidden();
        }
        if ("PLAYED".equals(Json.str(match, "challengeStatus"))) {
            throw new HttpError(409, "The result of this match is final.");
        }
        String challengerScore = call.field("scoreChallenger");
        String challengedScore = call.field("scoreChallenged");
        boolean agrees = challengerScore.equals(Json.str(match, "challengerResult")) && challengedScore.equals(Json.str(match, "challengedResult"));
        if (!agrees) {
            match.put("challengerSubmitted", false);
            match.put("challengedSubmitted", false);
        }
        match.put("challengerResult", challengerScore);
        match.put("challengedResult", challengedScore);
        match.put(challenger ? "challengerSubmitted" : "challengedSubmitted", true);
        match.put("challengeStatus", "SUBMITTED");
        if (Json.bool(match, "challengerSubmitted") && Json.bool(match, "challengedSubmitted")) {
            match.put("challengeStatus", "PLAYED");
            if (games(challengerScore) > games(challengedScore)) {
                ObjectNode winner = participant(league, Json.str(match, "challengerExternalReference"));
                ObjectNode loser = participant(league, Json.str(match, "challengedExternalReference"));
                int place = loser.path("level").asInt();
                int from = winner.path("level").asInt();
                for (JsonNode participant : league.path("participants")) {
                    int level = participant.path("level").asInt();
                    if (level >= place && level < from) {
                        ((ObjectNode) participant).put("level", level + 1);
                    }
                }
                winner.put("level", place);
            }
        }
        return Json.obj().put("challengeStatus", Json.str(match, "challengeStatus"));
    }

    /** The number of sets (or games) in a score such as "6-4 3-6 7-5" counted for the side written first, or a plain number. */
    private static int games(String score) {
        try {
            return Integer.parseInt(score.trim());
        } catch (NumberFormatException e) {
            int won = 0;
            for (String set : score.trim().split("[ ,]+")) {
                String[] sides = set.split("-");
                if (sides.length == 2 && Integer.parseInt(sides[0].trim()) > Integer.parseInt(sides[1].trim())) {
                    won++;
                }
            }
            return won;
        }
    }

    // ---- shifts

    private static ObjectNode shift(Call call, String id) {
        Access.module(call);
        ObjectNode shift = Access.inCommunity(call, "allUnitedShifts", id);
        if (!call.param("mid").equals(Json.str(shift, "module_id"))) {
            throw HttpError.notFound();
        }
        return shift;
    }

    /** AllUnitedShift: the shift with its time text, open places and volunteers. */
    private static ObjectNode shiftView(Call call, ObjectNode shift) {
        ObjectNode me = Access.me(call);
        ObjectNode view = Json.pick(shift, "beginDate", "endDate", "date", "code", "generalInfo", "name", "description", "countRequired");
        view.put("id", Json.str(shift, "_id"));
        view.put("beginEndText", TIME.format(Json.date(shift, "beginDate")) + " - " + TIME.format(Json.date(shift, "endDate")));
        int taken = 0;
        ArrayNode volunteers = view.putArray("volunteers");
        for (JsonNode volunteer : shift.path("volunteers")) {
            ObjectNode item = Json.pick(volunteer, "externalReference", "functionId", "isReleased");
            ObjectNode membership = Access.byExternalReference(call, Json.str(volunteer, "externalReference"));
            item.put("name", membership == null ? Json.str(volunteer, "name") : Views.fullName(membership.path("person")));
            item.set("appendedMembership", Views.appendedMembership(membership));
            ObjectNode group = call.store.get("groups", Json.str(volunteer, "@group_id"));
            if (group != null) {
                item.set("appendedGroup", Views.appendedGroup(call.store, group, me));
            }
            volunteers.add(item);
            if (!Json.bool(volunteer, "isReleased")) {
                taken++;
            }
        }
        int required = shift.path("countRequired").asInt(0);
        view.put("countOpen", Math.max(required - taken, 0));
        view.put("isRegistrationOpen", Json.bool(shift, "isRegistrationOpen") && Json.date(shift, "beginDate").isAfter(Instant.now()));
        return view;
    }

    /** AllUnitedShift[]: the module's shifts that start within from/until, soonest first. */
    private static Object shifts(Call call) {
        Access.module(call);
        List<ObjectNode> shifts = Lists.period(call, Access.ofModule(call, "allUnitedShifts"), "beginDate", null);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode shift : Lists.page(call, Lists.sort(call, shifts, "beginDate:asc"))) {
            views.add(shiftView(call, shift));
        }
        return views;
    }

    /** The module's shift with the date (yyyy-MM-dd) and code the body gives. */
    private static ObjectNode shiftByDateCode(Call call) {
        String date = call.field("date");
        String code = call.field("code");
        Access.module(call);
        ObjectNode shift = call.store.first("allUnitedShifts", s -> call.param("mid").equals(Json.str(s, "module_id"))
                && String.valueOf(code).equals(Json.str(s, "code")) && date != null && date.startsWith(String.valueOf(Json.str(s, "date"))));
        if (shift == null) {
            throw HttpError.notFound();
        }
        return shift;
    }

    private static JsonNode volunteer(ObjectNode shift, String reference) {
        for (JsonNode volunteer : shift.path("volunteers")) {
            if (reference.equals(Json.str(volunteer, "externalReference")) && !Json.bool(volunteer, "isReleased")) {
                return volunteer;
            }
        }
        return null;
    }

    /** Signs the caller up for an open place of the shift. */
    private static Object registerShift(Call call) {
        ObjectNode me = Access.me(call);
        String reference = reference(me);
        ObjectNode shift = shiftByDateCode(call);
        ObjectNode view = shiftView(call, shift);
        if (!Json.bool(view, "isRegistrationOpen") || view.path("countOpen").asInt() == 0) {
            throw new HttpError(409, "This shift is full.");
        }
        if (volunteer(shift, reference) != null) {
            throw new HttpError(409, "You are already on this shift.");
        }
        ArrayNode volunteers = shift.has("volunteers") ? (ArrayNode) shift.get("volunteers") : shift.putArray("volunteers");
        ObjectNode volunteer = volunteers.addObject();
        volunteer.put("externalReference", reference);
        volunteer.put("functionId", Store.newId());
        volunteer.put("isReleased", false);
        return Json.obj().put("functionId", Json.str(volunteer, "functionId"));
    }

    /** Takes over a place another volunteer released (functionId). */
    private static Object takeOverShift(Call call) {
        ObjectNode me = Access.me(call);
        String reference = reference(me);
        ObjectNode shift = shiftByDateCode(call);
        if (volunteer(shift, reference) != null) {
            throw new HttpError(409, "You are already on this shift.");
        }
        for (JsonNode volunteer : shift.path("volunteers")) {
            if (String.valueOf(call.field("functionId")).equals(Json.str(volunteer, "functionId"))) {
                if (!Json.bool(volunteer, "isReleased")) {
                    throw new HttpError(409, "This place has not been released.");
                }
                ((ObjectNode) volunteer).put("externalReference", reference);
                ((ObjectNode) volunteer).put("isReleased", false);
                ((ObjectNode) volunteer).remove("name");
                return Json.obj().put("functionId", Json.str(volunteer, "functionId"));
            }
        }
        throw HttpError.notFound();
    }

    /** Releases the caller's place (functionId) so someone else can take it over. */
    private static Object releaseShift(Call call) {
        ObjectNode me = Access.me(call);
        String reference = reference(me);
        Access.module(call);
        for (ObjectNode shift : Access.ofModule(call, "allUnitedShifts")) {
            for (JsonNode volunteer : shift.path("volunteers")) {
                if (String.valueOf(call.field("functionId")).equals(Json.str(volunteer, "functionId"))) {
                    if (!reference.equals(Json.str(volunteer, "externalReference")) && !Access.isAdmin(call)) {
                        throw HttpError.forbidden();
                    }
                    ((ObjectNode) volunteer).put("isReleased", true);
                    return Json.obj().put("functionId", Json.str(volunteer, "functionId"));
                }
            }
        }
        throw HttpError.notFound();
    }

    // ---- activities

    private static ObjectNode activity(Call call, String id) {
        Access.module(call);
        return Access.inCommunity(call, "allUnitedActivities", String.valueOf(id));
    }

    /** The participants of an activity (trainers and attendants) with their attendance. */
    private static List<ObjectNode> participants(Store store, ObjectNode activity) {
        return store.where("allUnitedAttendance", "activity_id", Json.str(activity, "_id"));
    }

    private static ObjectNode attendanceView(Call call, ObjectNode attendance) {
        ObjectNode view = Json.pick(attendance, "externalReference", "functionId", "comment", "recurringComment", "category",
                "trainerCategory", "trainerComment", "trainerRecurringComment");
        view.put("attendanceId", Json.str(attendance, "_id"));
        ObjectNode membership = Access.byExternalReference(call, Json.str(attendance, "externalReference"));
        view.set("appendedMembership", Views.appendedMembership(membership));
        if ("TRAINER".equals(Json.str(attendance, "role")) && membership != null) {
            ObjectNode info = view.putObject("trainerInfo");
            info.put("blockImagery", false);
            ObjectNode contact = info.putObject("contactInfo");
            contact.put("emailAddress", Json.str(membership.path("person"), "emailAddress"));
            ArrayNode phones = contact.putArray("phones");
            if (Json.str(membership.path("person"), "mobileNumber") != null) {
                phones.addObject().put("value", Json.str(membership.path("person"), "mobileNumber")).put("label", "Mobile");
            }
        }
        return view;
    }

    /**
     * AllUnitedActivity: the activity with its time text, the caller's attendance and, for its
     * trainers, everyone's attendance.
     */
    private static ObjectNode activityView(Call call, ObjectNode activity) {
        ObjectNode me = Access.me(call);
        String reference = Json.str(me, "externalReference");
        ObjectNode view = Json.pick(activity, "beginDate", "endDate", "name", "description", "location", "typeColor", "typeText", "type");
        view.put("id", Json.str(activity, "_id"));
        view.put("functionId", Json.str(activity, "functionId"));
        view.put("timeText", TIME.format(Json.date(activity, "beginDate")) + " - " + TIME.format(Json.date(activity, "endDate")));
        boolean trainer = false;
        ArrayNode attendants = view.putArray("attendants");
        ArrayNode trainers = view.putArray("trainers");
        for (ObjectNode attendance : participants(call.store, activity)) {
            boolean isTrainer = "TRAINER".equals(Json.str(attendance, "role"));
            boolean isMe = String.valueOf(reference).equals(Json.str(attendance, "externalReference"));
            if (isTrainer) {
                trainers.add(attendanceView(call, attendance));
                trainer |= isMe;
            } else {
                attendants.add(attendanceView(call, attendance));
            }
            if (isMe) {
                view.set("currentMembershipAttendance", attendanceView(call, attendance));
            }
        }
        if (!trainer) {
            // Only trainers see the list of everyone who comes.
            ArrayNode own = Json.arr();
            for (JsonNode attendant : attendants) {
                if (String.valueOf(reference).equals(Json.str(attendant, "externalReference"))) {
                    own.add(attendant);
                }
            }
            view.set("attendants", own);
        }
        boolean future = Json.date(activity, "beginDate").isAfter(Instant.now());
        view.put("isCurrentMembershipTrainer", trainer);
        view.put("isTrainerRegistrationOpen", trainer && future);
        view.put("isAttendantRegistrationOpen", future && view.has("currentMembershipAttendance"));
        return view;
    }

    /** AllUnitedActivity[]: the activities the caller takes part in (as attendant or trainer) from today, soonest first. */
    private static Object activities(Call call) {
        ObjectNode me = Access.me(call);
        String reference = Json.str(me, "externalReference");
        Instant today = LocalDate.now(ZONE).atStartOfDay(ZONE).toInstant();
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode activity : Access.ofModule(call, "allUnitedActivities")) {
            boolean takesPart = participants(call.store, activity).stream().anyMatch(a -> String.valueOf(reference).equals(Json.str(a, "externalReference")));
            if (takesPart && !Json.date(activity, "endDate").isBefore(today)) {
                mine.add(activity);
            }
        }
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode activity : Lists.page(call, Lists.sort(Lists.period(call, mine, "beginDate", "endDate"), "beginDate:asc"))) {
            views.add(activityView(call, activity));
        }
        return views;
    }

    /**
     * Sets a participant's presence (category, comment): attendants for themselves and family,
     * trainers for anyone in the activity and for themselves as trainer. The trainer's attendance
     * list (trainerList) sets the trainer's judgement (trainerCategory, trainerComment) instead.
     */
    private static void registerAttendance(Call call, JsonNode input, boolean trainerList) {
        ObjectNode me = Access.me(call);
        ObjectNode activity = activity(call, Json.str(input, "activityId"));
        String reference = Json.str(input, "externalReference");
        String attendanceId = Json.str(input, "attendanceId");
        ObjectNode attendance = null;
        for (ObjectNode candidate : participants(call.store, activity)) {
            if (Json.str(candidate, "_id").equals(attendanceId) || attendanceId == null && String.valueOf(reference).equals(Json.str(candidate, "externalReference"))) {
                attendance = candidate;
            }
        }
        if (attendance == null) {
            throw HttpError.notFound();
        }
        String myReference = Json.str(me, "externalReference");
        boolean trainer = participants(call.store, activity).stream().anyMatch(a -> "TRAINER".equals(Json.str(a, "role"))
                && String.valueOf(myReference).equals(Json.str(a, "externalReference")));
        ObjectNode member = Access.byExternalReference(call, Json.str(attendance, "externalReference"));
        if (!trainer && (trainerList || member == null || !Access.mayActFor(call, me, member))) {
            throw HttpError.forbidden();
        }
        if (!Json.date(activity, "beginDate").isAfter(Instant.now())) {
            throw HttpError.badRequest("This activity has already started.");
        }
        // the trainer's attendance list marks the trainer's own columns
        boolean asTrainer = trainerList || "TRAINER".equals(Json.str(attendance, "role"));
        if (input.hasNonNull("category")) {
            attendance.put(asTrainer ? "trainerCategory" : "category", Json.str(input, "category"));
        }
        if (input.has("comment")) {
            attendance.put(asTrainer ? "trainerComment" : "comment", Json.str(input, "comment"));
        }
        attendance.put("modified", Json.now());
    }

    private static Object registerMany(Call call) {
        for (JsonNode attendant : call.body().path("attendants")) {
            registerAttendance(call, attendant, true);
        }
        return null;
    }

    /** Sets the recurring remark of a participant, kept for every activity of the same series (functionId). */
    private static Object remark(Call call) {
        ObjectNode me = Access.me(call);
        String reference = call.field("externalReference") != null ? call.field("externalReference") : Json.str(me, "externalReference");
        person(call, me, reference);
        ObjectNode activity = Access.inCommunity(call, "allUnitedActivities", call.param("activityId"));
        String series = Json.str(activity, "functionId");
        for (ObjectNode attendance : call.store.where("allUnitedAttendance", "externalReference", reference)) {
            ObjectNode other = call.store.get("allUnitedActivities", Json.str(attendance, "activity_id"));
            if (other != null && (Json.str(other, "_id").equals(Json.str(activity, "_id")) || series != null && series.equals(Json.str(other, "functionId")))) {
                attendance.put("TRAINER".equals(Json.str(attendance, "role")) ? "trainerRecurringComment" : "recurringComment", call.field("comment"));
            }
        }
        return null;
    }

    // ---- court status, external urls

    private static ObjectNode storedCourtStatus(Call call) {
        ObjectNode status = call.store.get("courtStatus", call.param("cid"));
        if (status == null) {
            throw HttpError.notFound();
        }
        return status;
    }

    /** AppAllUnitedCourtStatus: the status, its text, and whether the caller may change it (admins). */
    private static Object courtStatus(Call call) {
        Access.me(call);
        ObjectNode stored = storedCourtStatus(call);
        ObjectNode view = Json.pick(stored, "status", "isOpenedManually", "textOpen", "textClosed", "textOther", "lastChange");
        view.put("canEdit", Access.isAdmin(call));
        String status = String.valueOf(Json.str(stored, "status"));
        view.put("currentVisibleStatus", status);
        view.put("currentVisibleText", Json.str(stored, status.equals("OPEN") ? "textOpen" : status.equals("CLOSED") ? "textClosed" : "textOther"));
        return view;
    }

    private static Object patchCourtStatus(Call call) {
        Access.me(call);
        Access.requireAdmin(call);
        ObjectNode stored = storedCourtStatus(call);
        String status = call.field("status");
        if (status == null || !status.matches("OPEN|CLOSED|OTHER")) {
            throw HttpError.badRequest("Please choose open, closed or other.");
        }
        stored.put("status", status);
        stored.put("isOpenedManually", Json.bool(call.body(), "isOpenedManually"));
        stored.put("lastChange", Json.now());
        return null;
    }

    /** HockeyDwf: the digital match form url of the caller (the community's HOCKEY_DWF module url). */
    private static Object hockeyDwf(Call call) {
        ObjectNode me = Access.me(call);
        String reference = person(call, me, call.query("externalReference")).path("externalReference").asText(null);
        ObjectNode module = Access.moduleOfType(call, "HOCKEY_DWF");
        String base = Json.str(module.path("preferences"), "url");
        ObjectNode view = Json.obj();
        view.put("url", base + (base.contains("?") ? "&" : "?") + "relationCode=" + reference);
        return view;
    }

    /** PwaResponse: the module's web app url for the caller. */
    private static Object pwaUrl(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode module = Access.module(call);
        String base = Json.str(module.path("preferences"), "url");
        if (base == null) {
            throw HttpError.notFound();
        }
        ObjectNode view = Json.obj();
        String language = call.header("Language") == null || call.header("Language").length() < 2 ? "nl" : call.header("Language").substring(0, 2);
        view.put("url", base + (base.contains("?") ? "&" : "?") + "contact=" + reference(me) + "&lang=" + language.toLowerCase(Locale.ROOT));
        return view;
    }
}
