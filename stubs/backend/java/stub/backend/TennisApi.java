/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Tennis: court overview and free slots of a day (courts in "tennisCourts", bookings in
 * "tennisReservations"), the bookable days, the caller's reservations (create, change players,
 * delete), players, contacts and guest rules; the tennis buddy (availability and search); and
 * the KNLTB union calls (players, teams, standings, matches, program, clubs, tournaments and the
 * caller's favourite teams and players), answered from the "knltb*" collections.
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
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TennisApi {

    private static final String C = "communities/{cid}/";
    private static final String A = "v2/app/communities/{cid}/";
    private static final String ATC = A + "modules/{mid}/allunited_tennis_courts/";
    private static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");

    private TennisApi() {
    }

    static void register(Router router) {
        router.get(ATC + "overview", call -> courts(call, true));
        router.get(ATC + "slots", call -> courts(call, false));
        router.get(ATC + "my_contacts", TennisApi::contacts);
        router.get(ATC + "search_players", TennisApi::searchPlayers);
        router.get(ATC + "guests_info", TennisApi::guestsInfo);
        router.get(ATC + "my_reservations", TennisApi::myReservations);
        router.get(ATC + "reservations/{id}", call -> reservationView(call, reservation(call, call.param("id")), Access.me(call)));
        router.post(ATC + "reservations", TennisApi::reserve);
        router.patch(ATC + "reservations/{id}", TennisApi::changePlayers);
        router.get(C + "tennis_court_reservation_delete", TennisApi::deleteReservation);
        router.get(C + "tennis_court_days", TennisApi::days);
        router.post(C + "tennis_player_availability", TennisApi::availability);
        router.post(C + "tennis_player_availability_edit", TennisApi::editAvailability);
        router.post(A + "allunited_tennis_buddy/search", TennisApi::buddySearch);

        router.post(C + "knltb_favorite_teams", call -> favoriteKnltb(call, "knltbTeamId", "knltbTeams", "id"));
        router.post(C + "knltb_favorite_players", call -> favoriteKnltb(call, "tennisBondsnummer", "knltbPlayers", "tennisBondsnummer"));
        router.post(C + "knltb_players", TennisApi::knltbPlayers);
        router.post(C + "knltb_player_teams", TennisApi::knltbPlayerTeams);
        router.post(C + "knltb_player_tournaments", TennisApi::knltbPlayerTournaments);
        router.post(C + "knltb_player_tournament_matches", TennisApi::knltbTournamentMatches);
        router.post(C + "knltb_teams", TennisApi::knltbTeams);
        router.post(C + "knltb_team_standings", TennisApi::knltbStandings);
        router.post(C + "knltb_team_matches", call -> knltbMatches(call, null));
        router.post(C + "knltb_team_program", call -> knltbMatches(call, Boolean.FALSE));
        router.post(C + "knltb_clubs", TennisApi::knltbClubs);
        router.post(C + "knltb_team_match_results", TennisApi::knltbMatchResults);
    }

    // ---- courts and slots

    private static ObjectNode reservationsModule(Call call) {
        ObjectNode module = Access.module(call);
        return "ALLUNITED_COURTS_RESERVATIONS".equals(Json.str(module, "type")) ? module : Access.moduleOfType(call, "ALLUNITED_COURTS_RESERVATIONS");
    }

    private static LocalDate day(String text) {
        Instant instant = Json.parseDate(text);
        if (text != null && text.length() > 10 && instant != null) {
            return instant.atZone(ZONE).toLocalDate();
        }
        return instant == null ? LocalDate.now(ZONE) : instant.atZone(ZoneOffset.UTC).toLocalDate();
    }

    static String slotKey(String courtId, Instant begin) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((courtId + "|" + Json.format(begin)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The slot begins of a court on a day, from its opening to closing time in steps of its slot length. */
    private static List<Instant> slots(ObjectNode court, LocalDate date) {
        List<Instant> begins = new ArrayList<>();
        LocalTime open = LocalTime.parse(court.path("@open").asText("08:00"));
        int minutes = court.path("@slotMinutes").asInt(60);
        int close = LocalTime.parse(court.path("@close").asText("23:00")).toSecondOfDay() / 60;
        for (int start = open.toSecondOfDay() / 60; start + minutes <= close; start += minutes) {
            begins.add(date.atTime(LocalTime.ofSecondOfDay(start * 60L)).atZone(ZONE).toInstant());
        }
        return begins;
    }

    private static ObjectNode bookingAt(Call call, ObjectNode court, Instant begin) {
        return call.store.first("tennisReservations", r -> Json.str(court, "_id").equals(Json.str(r, "court_id"))
                && begin.equals(Json.date(r, "beginDate")));
    }

    /**
     * TennisCourts: the courts of the day; the overview gives each court its bookings
     * (TennisCourtReservation), the slots call its free slots still to come (TennisCourtSlotKey,
     * with the md5slotkey to book), the free slots of the next two hours (soonAvailable) and
     * whether the asked players (externalReferences, guestAmount) may book at all.
     */
    private static Object courts(Call call, boolean overview) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        LocalDate date = day(call.query("date"));
        Instant now = Instant.now();
        ObjectNode view = Json.obj();
        ArrayNode courts = view.putArray("courts");
        List<ObjectNode> soon = new ArrayList<>();
        for (ObjectNode court : Lists.sort(call.store.where("tennisCourts", "community_id", call.param("cid")), "orderNumber:asc")) {
            ObjectNode item = Json.pick(court, "courtName", "groupName", "groupImageUrl", "courtColor", "courtImageUrl");
            ArrayNode list = item.putArray(overview ? "reservations" : "slotKeys");
            for (Instant begin : slots(court, date)) {
                ObjectNode booking = bookingAt(call, court, begin);
                if (overview) {
                    if (booking != null) {
                        list.add(reservationView(call, booking, me));
                    }
                    continue;
                }
                if (booking != null || begin.isBefore(now)) {
                    continue;
                }
                ObjectNode slot = list.addObject();
                slot.put("md5slotkey", slotKey(Json.str(court, "_id"), begin));
                slot.put("beginDate", Json.format(begin));
                slot.put("duration", court.path("@slotMinutes").asInt(60));
                slot.put("courtName", Json.str(court, "courtName"));
                slot.put("groupName", Json.str(court, "groupName"));
                slot.put("courtColor", Json.str(court, "courtColor"));
                slot.put("courtImageUrl", Json.str(court, "courtImageUrl"));
                if (begin.isBefore(now.plus(Duration.ofHours(2)))) {
                    soon.add(slot);
                }
            }
            courts.add(item);
        }
        if (!overview) {
            view.set("soonAvailable", Json.arr().addAll(Lists.sort(soon, "beginDate:asc")));
            String problem = playersProblem(call, me, reservationsModule(call));
            view.put("canSelectSlot", problem == null);
            view.put("reservationMessage", problem);
        }
        return view;
    }

    /** Why the asked players (externalReferences, guestAmount) can't book a court, or null when they can. */
    private static String playersProblem(Call call, ObjectNode me, ObjectNode module) {
        List<String> references = new ArrayList<>();
        for (String reference : String.valueOf(call.query("externalReferences")).split(",")) {
            if (!reference.trim().isEmpty() && !reference.equals("null")) {
                references.add(reference.trim());
            }
        }
        int guests = call.query("guestAmount") == null ? 0 : Integer.parseInt(call.query("guestAmount"));
        for (String reference : references) {
            if (Access.byExternalReference(call, reference) == null) {
                return "Player " + reference + " is not a member of the club.";
            }
        }
        if (!references.contains(Json.str(me, "externalReference"))) {
            return "You must be one of the players.";
        }
        return countProblem(module, references.size(), guests);
    }

    /** TennisDay[]: today and the next days the reservations module lets members book (daysVisible). */
    private static Object days(Call call) {
        ObjectNode me = Access.me(call);
        if (call.query("externalReference") != null && !call.query("externalReference").equals(Json.str(me, "externalReference"))) {
            throw HttpError.forbidden();
        }
        ObjectNode module = Access.moduleOfType(call, "ALLUNITED_COURTS_RESERVATIONS");
        int days = module.path("preferences").path("daysVisible").asInt(7);
        LocalDate today = LocalDate.now(ZONE);
        List<ObjectNode> views = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            views.add(Json.obj().put("beginDate", Json.format(today.plusDays(i).atStartOfDay(ZONE).toInstant())));
        }
        return views;
    }

    // ---- reservations

    private static ObjectNode reservation(Call call, String id) {
        Access.module(call);
        return Access.inCommunity(call, "tennisReservations", String.valueOf(id));
    }

    private static boolean plays(ObjectNode reservation, String reference) {
        for (JsonNode player : reservation.path("players")) {
            if (String.valueOf(reference).equals(Json.str(player, "externalReference"))) {
                return true;
            }
        }
        return false;
    }

    /** TennisCourtReservation: the booking with its court, players and what the caller may do with it. */
    private static ObjectNode reservationView(Call call, ObjectNode reservation, ObjectNode me) {
        ObjectNode court = call.store.get("tennisCourts", Json.str(reservation, "court_id"));
        Instant begin = Json.date(reservation, "beginDate");
        int duration = reservation.path("duration").asInt(60);
        ObjectNode view = Json.obj();
        view.put("id", Json.str(reservation, "_id"));
        view.put("beginDate", Json.format(begin));
        view.put("endDate", Json.format(begin.plus(Duration.ofMinutes(duration))));
        view.put("duration", duration);
        view.put("courtName", Json.str(court, "courtName"));
        view.put("groupName", Json.str(court, "groupName"));
        view.put("courtColor", Json.str(court, "courtColor"));
        view.put("courtImageUrl", Json.str(court, "courtImageUrl"));
        view.put("ownerExternalReference", Json.str(reservation, "ownerExternalReference"));
        ArrayNode players = view.putArray("players");
        for (JsonNode player : reservation.path("players")) {
            ObjectNode membership = Access.byExternalReference(call, Json.str(player, "externalReference"));
            ObjectNode item = players.addObject();
            item.put("externalReference", Json.str(player, "externalReference"));
            item.put("firstName", Json.str(membership == null ? null : membership.path("person"), "firstName"));
            item.put("lastName", Json.str(membership == null ? null : membership.path("person"), "lastName"));
            item.put("guestAmount", player.path("guestAmount").asInt(0));
            item.set("appendedMembership", Views.appendedMembership(membership));
        }
        String reference = Json.str(me, "externalReference");
        boolean owner = String.valueOf(reference).equals(Json.str(reservation, "ownerExternalReference"));
        boolean future = begin.isAfter(Instant.now());
        boolean confirmed = Json.bool(reservation, "isConfirmed");
        view.put("isConfirmed", confirmed);
        view.put("canConfirm", !confirmed && plays(reservation, reference) && !future);
        view.put("canCheckInToConfirm", !confirmed && plays(reservation, reference));
        view.put("canUpdate", owner && future);
        view.put("canDelete", (owner || Access.isAdmin(call)) && future);
        return view;
    }

    /** TennisCourtReservation[]: the caller's coming reservations, soonest first. */
    private static Object myReservations(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        String reference = Json.str(me, "externalReference");
        Instant now = Instant.now();
        List<ObjectNode> mine = call.store.find("tennisReservations", r -> call.param("cid").equals(Json.str(r, "community_id"))
                && plays(r, reference) && Json.date(r, "beginDate").plus(Duration.ofMinutes(r.path("duration").asInt(60))).isAfter(now));
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode reservation : Lists.sort(mine, "beginDate:asc")) {
            views.add(reservationView(call, reservation, me));
        }
        return views;
    }

    /** Checks and returns the players of a booking: 2 to 4 members (with guests), each free at that time. */
    private static ArrayNode players(Call call, JsonNode input, ObjectNode module, Instant begin, String ignoreReservation) {
        ArrayNode players = Json.arr();
        int guests = 0;
        for (JsonNode player : input.path("registeredPlayers")) {
            String reference = Json.str(player, "externalReference");
            ObjectNode membership = Access.byExternalReference(call, reference);
            if (membership == null) {
                throw HttpError.badRequest("Player " + reference + " is not a member of the club.");
            }
            ObjectNode other = call.store.first("tennisReservations", r -> call.param("cid").equals(Json.str(r, "community_id"))
                    && !Json.str(r, "_id").equals(ignoreReservation) && begin.equals(Json.date(r, "beginDate")) && plays(r, reference));
            if (other != null) {
                throw new HttpError(409, Views.fullName(membership.path("person")) + " already plays at this time.");
            }
            int guestAmount = player.path("guests").asInt(0);
            guests += guestAmount;
            players.addObject().put("externalReference", reference).put("guestAmount", guestAmount);
        }
        String problem = countProblem(module, players.size(), guests);
        if (problem != null) {
            throw HttpError.badRequest(problem);
        }
        return players;
    }

    /** Why the number of players and guests can't book a court (at most the module's guests, 2 to 4 in all), or null. */
    private static String countProblem(ObjectNode module, int players, int guests) {
        int maximumGuests = module.path("@guestsMaximum").asInt(2);
        if (guests > maximumGuests) {
            return "At most " + maximumGuests + " guests can play.";
        }
        if (players + guests < 2 || players + guests > 4) {
            return "A court is booked for 2 to 4 players.";
        }
        return null;
    }

    /** Books the free slot (md5slotkey on the date) for the players; the caller must be one of them. */
    private static Object reserve(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode module = reservationsModule(call);
        String reference = Json.str(me, "externalReference");
        JsonNode input = call.body();
        LocalDate date = day(Json.str(input, "date"));
        String key = Json.str(input, "md5slotkey");
        ObjectNode court = null;
        Instant begin = null;
        for (ObjectNode candidate : call.store.where("tennisCourts", "community_id", call.param("cid"))) {
            for (Instant slot : slots(candidate, date)) {
                if (slotKey(Json.str(candidate, "_id"), slot).equals(key)) {
                    court = candidate;
                    begin = slot;
                }
            }
        }
        if (court == null) {
            throw HttpError.badRequest("This time slot does not exist.");
        }
        if (begin.isBefore(Instant.now())) {
            throw HttpError.badRequest("This time slot has passed.");
        }
        if (bookingAt(call, court, begin) != null) {
            throw new HttpError(409, "This court has just been booked by someone else.");
        }
        ArrayNode players = players(call, input, module, begin, null);
        boolean callerPlays = false;
        for (JsonNode player : players) {
            callerPlays |= String.valueOf(reference).equals(Json.str(player, "externalReference"));
        }
        if (!callerPlays) {
            throw HttpError.badRequest("You must be one of the players.");
        }
        ObjectNode reservation = Json.obj();
        reservation.put("community_id", call.param("cid"));
        reservation.put("court_id", Json.str(court, "_id"));
        reservation.put("beginDate", Json.format(begin));
        reservation.put("duration", court.path("@slotMinutes").asInt(60));
        reservation.put("ownerExternalReference", reference);
        reservation.set("players", players);
        reservation.put("isConfirmed", false);
        call.store.insert("tennisReservations", reservation);
        return null;
    }

    /**
     * Changes the players of the caller's coming reservation; a player's patch of a reservation
     * that has begun confirms it (the players stay).
     */
    private static Object changePlayers(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode module = reservationsModule(call);
        ObjectNode reservation = reservation(call, call.param("id"));
        ObjectNode view = reservationView(call, reservation, me);
        if (Json.bool(view, "canConfirm")) {
            reservation.put("isConfirmed", true);
            reservation.put("modified", Json.now());
            return null;
        }
        if (!Json.bool(view, "canUpdate")) {
            throw HttpError.forbidden();
        }
        reservation.set("players", players(call, call.body(), module, Json.date(reservation, "beginDate"), Json.str(reservation, "_id")));
        reservation.put("modified", Json.now());
        return null;
    }

    /** Cancels a coming reservation of the caller (owner) or, for admins, anyone's. */
    private static Object deleteReservation(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode reservation = Access.inCommunity(call, "tennisReservations", String.valueOf(call.query("reservationId")));
        ObjectNode view = reservationView(call, reservation, me);
        if (!Json.bool(view, "canDelete")) {
            throw HttpError.forbidden();
        }
        call.store.remove("tennisReservations", Json.str(reservation, "_id"));
        return null;
    }

    // ---- players

    /** TennisCourtMembership[]: the caller's family and the members the caller played with, by name. */
    private static Object contacts(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        String reference = Json.str(me, "externalReference");
        Map<String, ObjectNode> contacts = new LinkedHashMap<>();
        String family = Json.str(me, "@family");
        if (family != null) {
            for (ObjectNode member : call.store.where("memberships", "@family", family)) {
                contacts.put(Json.str(member, "_id"), member);
            }
        }
        for (ObjectNode reservation : call.store.where("tennisReservations", "community_id", call.param("cid"))) {
            if (plays(reservation, reference)) {
                for (JsonNode player : reservation.path("players")) {
                    ObjectNode member = Access.byExternalReference(call, Json.str(player, "externalReference"));
                    if (member != null) {
                        contacts.put(Json.str(member, "_id"), member);
                    }
                }
            }
        }
        contacts.remove(Json.str(me, "_id"));
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode member : contacts.values()) {
            if (Json.str(member, "externalReference") == null) {
                continue;
            }
            JsonNode person = member.path("person");
            ObjectNode view = Json.obj();
            view.put("statusText", family != null && family.equals(Json.str(member, "@family")) ? "Family" : "Played together");
            view.put("firstName", Json.str(person, "firstName"));
            view.put("middleName", Json.str(person, "middleName"));
            view.put("lastName", Json.str(person, "lastName"));
            view.put("urlPhoto", Json.str(person, "photo"));
            view.put("externalReference", Json.str(member, "externalReference"));
            view.set("appendedMembership", Views.appendedMembership(member));
            views.add(view);
        }
        return Lists.sort(views, "firstName:asc,lastName:asc");
    }

    /** AppendedMembership[]: members with a club number whose name holds q. */
    private static Object searchPlayers(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        List<ObjectNode> members = call.store.find("memberships", m -> call.param("cid").equals(Json.str(m, "community_id"))
                && Json.str(m, "externalReference") != null && !Json.str(m, "_id").equals(Json.str(me, "_id"))
                && MembersApi.canSee(call, m, me));
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode member : Lists.page(call, Lists.sort(Lists.search(call, members, "person.firstName", "person.middleName", "person.lastName"),
                "person.firstName:asc"))) {
            views.add(Views.appendedMembership(member));
        }
        return views;
    }

    /** AllUnitedTennisCourtsGuestsInfoResponse: how many guests may play, and how many for free. */
    private static Object guestsInfo(Call call) {
        ObjectNode module = reservationsModule(call);
        ObjectNode view = Json.obj();
        view.put("maximum", module.path("@guestsMaximum").asInt(2));
        if (module.has("@guestsMaximumFree")) {
            view.put("maximumFree", module.path("@guestsMaximumFree").asInt());
        }
        return view;
    }

    // ---- tennis buddy

    private static ObjectNode storedAvailability(Call call, String reference) {
        return call.store.first("tennisAvailability", a -> call.param("cid").equals(Json.str(a, "community_id"))
                && reference.equals(Json.str(a, "externalReference")));
    }

    /** TennisSearchAvailability: whether and when the caller wants to be found as a tennis buddy. */
    private static Object availability(Call call) {
        ObjectNode me = Access.me(call);
        String reference = String.valueOf(Json.str(me, "externalReference"));
        if (call.field("externalReference") != null && !call.field("externalReference").equals(reference)) {
            throw HttpError.forbidden();
        }
        ObjectNode stored = storedAvailability(call, reference);
        if (stored == null) {
            ObjectNode empty = Json.obj();
            empty.put("externalReference", reference);
            empty.put("available", false);
            empty.putArray("days");
            empty.putArray("dayparts");
            return empty;
        }
        return Json.publicCopy(stored);
    }

    private static Object editAvailability(Call call) {
        ObjectNode me = Access.me(call);
        String reference = String.valueOf(Json.str(me, "externalReference"));
        ObjectNode input = Access.input(call);
        input.put("externalReference", reference);
        input.put("community_id", call.param("cid"));
        ObjectNode stored = storedAvailability(call, reference);
        if (stored == null) {
            call.store.insert("tennisAvailability", input);
        } else {
            call.store.update("tennisAvailability", Json.str(stored, "_id"), input);
        }
        return null;
    }

    /**
     * TennisSearchResponse[]: other members who are available as tennis buddy on one of the asked
     * days (1 = Monday ... 7 = Sunday) and dayparts; no days or dayparts asked means any.
     */
    private static Object buddySearch(Call call) {
        ObjectNode me = Access.me(call);
        JsonNode request = call.body();
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode available : call.store.where("tennisAvailability", "community_id", call.param("cid"))) {
            ObjectNode member = Access.byExternalReference(call, Json.str(available, "externalReference"));
            if (member == null || member == me || !Json.bool(available, "available")
                    || !sharesOne(request.path("days"), available.path("days")) || !sharesOne(request.path("dayparts"), available.path("dayparts"))) {
                continue;
            }
            ObjectNode view = Json.obj();
            view.put("externalReference", Json.str(member, "externalReference"));
            view.put("ratingSingle", Json.str(member.path("extraFields"), "tennisRatingSingle"));
            view.put("remarks", Json.str(available, "remarks"));
            view.set("appendedMembership", Views.appendedMembership(member));
            views.add(view);
        }
        views.sort(java.util.Comparator.comparing(view -> String.valueOf(Json.str(view, "ratingSingle"))));
        return views;
    }

    /** True when nothing is asked or the values share one of the asked ones. */
    private static boolean sharesOne(JsonNode asked, JsonNode values) {
        if (asked.size() == 0) {
            return true;
        }
        for (JsonNode value : values) {
            for (JsonNode wanted : asked) {
                if (wanted.asText().equals(value.asText())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- KNLTB

    private static List<JsonNode> publicList(List<ObjectNode> docs) {
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode doc : docs) {
            ObjectNode view = (ObjectNode) Json.publicCopy(doc);
            view.remove("_id");
            views.add(view);
        }
        return views;
    }

    /** KnltbTeam[] or KnltbPlayer[]: the member's favourite teams or players. */
    private static Object favoriteKnltb(Call call, String favoriteKey, String collection, String idField) {
        ObjectNode me = Access.me(call);
        String membershipId = call.field("membership_id") != null ? call.field("membership_id") : Json.str(me, "_id");
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode favorite : call.store.where("favorites", "membership_id", membershipId)) {
            String id = Json.str(favorite, favoriteKey);
            ObjectNode item = id == null ? null : call.store.first(collection, doc -> id.equals(Json.str(doc, idField)));
            if (item != null) {
                found.add(item);
            }
        }
        return collection.equals("knltbTeams") ? teamViews(call, found) : playerViews(call, found);
    }

    /** KnltbPlayer[]: players by union number or with the name. */
    private static Object knltbPlayers(Call call) {
        Access.me(call);
        String number = call.field("tennisBondsnummer");
        String name = call.field("playerName");
        List<ObjectNode> players = call.store.find("knltbPlayers", p -> number == null || number.equals(Json.str(p, "tennisBondsnummer")));
        return playerViews(call, Lists.sort(Lists.search(players, name, "name"), "name:asc"));
    }

    /** KnltbTeam[]: the teams a player plays in. */
    private static Object knltbPlayerTeams(Call call) {
        Access.me(call);
        String number = String.valueOf(call.field("tennisBondsnummer"));
        return teamViews(call, call.store.find("knltbTeams", t -> Access.ids(t.path("playerNumbers")).contains(number)));
    }

    /** KnltbTournament[]: the tournaments a player took part in, latest first. */
    private static Object knltbPlayerTournaments(Call call) {
        Access.me(call);
        String number = String.valueOf(call.field("tennisBondsnummer"));
        List<ObjectNode> tournaments = call.store.find("knltbTournaments", t -> Access.ids(t.path("playerNumbers")).contains(number));
        List<JsonNode> views = publicList(Lists.sort(tournaments, "beginDate:desc"));
        views.forEach(view -> ((ObjectNode) view).remove("matches"));
        return views;
    }

    /** KnltbTournamentMatch[]: a player's matches in a tournament. */
    private static Object knltbTournamentMatches(Call call) {
        Access.me(call);
        String number = String.valueOf(call.field("tennisBondsnummer"));
        ObjectNode tournament = call.store.first("knltbTournaments", t -> String.valueOf(call.field("tournamentId")).equals(Json.str(t, "id")));
        List<JsonNode> matches = new ArrayList<>();
        if (tournament != null) {
            for (JsonNode match : tournament.path("matches")) {
                if (Access.ids(match.path("playerNumbers")).contains(number)) {
                    ObjectNode view = (ObjectNode) Json.publicCopy(match);
                    List<String> opponents = new ArrayList<>();
                    for (String other : Access.ids(match.path("playerNumbers"))) {
                        ObjectNode player = call.store.first("knltbPlayers", p -> other.equals(Json.str(p, "tennisBondsnummer")));
                        if (!other.equals(number) && player != null) {
                            opponents.add(Json.str(player, "name"));
                        }
                    }
                    view.put("opponent", String.join(" / ", opponents));
                    matches.add(view);
                }
            }
        }
        return matches;
    }

    /** The name of the KNLTB club with the number. */
    private static String clubName(Call call, String clubNumber) {
        ObjectNode club = call.store.first("knltbClubs", c -> String.valueOf(clubNumber).equals(Json.str(c, "clubNumber")));
        return Json.str(club, "name");
    }

    /** KnltbPlayer[]: the players with the name of their club. */
    private static List<JsonNode> playerViews(Call call, List<ObjectNode> players) {
        List<JsonNode> views = publicList(players);
        views.forEach(view -> ((ObjectNode) view).put("clubName", clubName(call, Json.str(view, "clubNumber"))));
        return views;
    }

    private static List<JsonNode> teamViews(Call call, List<ObjectNode> teams) {
        List<JsonNode> views = publicList(teams);
        views.forEach(view -> ((ObjectNode) view).put("clubName", clubName(call, Json.str(view, "clubNumber"))).remove("matches"));
        return views;
    }

    /** KnltbTeam[]: a team by id, or the teams of a club. */
    private static Object knltbTeams(Call call) {
        Access.me(call);
        String teamId = call.field("teamId");
        String club = call.field("clubNumber");
        return teamViews(call, call.store.find("knltbTeams", t -> (teamId == null || teamId.equals(Json.str(t, "id")))
                && (club == null || club.equals(Json.str(t, "clubNumber")))));
    }

    /** KnltbTeamStanding[]: the ranking of a department (poule), computed from its played matches. */
    private static Object knltbStandings(Call call) {
        Access.me(call);
        String department = String.valueOf(call.field("departmentId"));
        List<ObjectNode> teams = call.store.where("knltbTeams", "departmentId", department);
        Map<String, ObjectNode> rows = new LinkedHashMap<>();
        for (ObjectNode team : teams) {
            ObjectNode row = Json.obj();
            row.put("teamId", Json.str(team, "id"));
            row.put("teamName", Json.str(team, "name"));
            row.put("played", 0).put("won", 0).put("lost", 0).put("draw", 0).put("points", 0);
            rows.put(Json.str(team, "name"), row);
        }
        Instant now = Instant.now();
        for (ObjectNode team : teams) {
            for (JsonNode match : team.path("matches")) {
                if (!match.hasNonNull("homeScore") || Json.date(match, "date").isAfter(now) || !Json.str(team, "name").equals(Json.str(match, "homeTeam"))) {
                    continue;
                }
                int home = match.path("homeScore").asInt();
                int away = match.path("awayScore").asInt();
                for (String[] side : new String[][]{{Json.str(match, "homeTeam"), String.valueOf(home), String.valueOf(away)},
                        {Json.str(match, "awayTeam"), String.valueOf(away), String.valueOf(home)}}) {
                    ObjectNode row = rows.get(side[0]);
                    if (row == null) {
                        continue;
                    }
                    int own = Integer.parseInt(side[1]);
                    int other = Integer.parseInt(side[2]);
                    row.put("played", row.path("played").asInt() + 1);
                    row.put(own > other ? "won" : own < other ? "lost" : "draw", row.path(own > other ? "won" : own < other ? "lost" : "draw").asInt() + 1);
                    row.put("points", row.path("points").asInt() + own);
                }
            }
        }
        List<ObjectNode> sorted = Lists.sort(new ArrayList<>(rows.values()), "points:desc,won:desc,teamName:asc");
        for (int i = 0; i < sorted.size(); i++) {
            sorted.get(i).put("position", i + 1);
        }
        return sorted;
    }

    private static ObjectNode knltbTeam(Call call) {
        ObjectNode team = call.store.first("knltbTeams", t -> String.valueOf(call.field("teamId")).equals(Json.str(t, "id")));
        if (team == null) {
            throw HttpError.notFound();
        }
        return team;
    }

    /** KnltbTeamMatch[] (all, by date) or KnltbTeamProgram[] (the ones still to play). */
    private static Object knltbMatches(Call call, Boolean played) {
        Access.me(call);
        ObjectNode team = knltbTeam(call);
        Instant now = Instant.now();
        List<ObjectNode> matches = new ArrayList<>();
        for (JsonNode match : team.path("matches")) {
            if (played == null || Json.date(match, "date").isBefore(now) == played) {
                ObjectNode view = (ObjectNode) Json.publicCopy(match);
                view.remove("results");
                if (match.hasNonNull("homeScore")) {
                    view.put("score", match.path("homeScore").asInt() + " - " + match.path("awayScore").asInt());
                }
                matches.add(view);
            }
        }
        return Lists.sort(matches, "date:asc");
    }

    /** KnltbTeamMatchResult[]: the single and double results of one team match. */
    private static Object knltbMatchResults(Call call) {
        Access.me(call);
        ObjectNode team = knltbTeam(call);
        for (JsonNode match : team.path("matches")) {
            if (String.valueOf(call.field("matchId")).equals(Json.str(match, "id"))) {
                return Json.publicCopy(match.path("results").isArray() ? match.get("results") : Json.arr());
            }
        }
        throw HttpError.notFound();
    }

    /** KnltbClub[]: a club by number, or the clubs whose name holds clubName. */
    private static Object knltbClubs(Call call) {
        Access.me(call);
        String number = call.field("clubNumber");
        List<ObjectNode> clubs = call.store.find("knltbClubs", c -> number == null || number.equals(Json.str(c, "clubNumber")));
        return publicList(Lists.sort(Lists.search(clubs, call.field("clubName"), "name", "city"), "name:asc"));
    }
}
