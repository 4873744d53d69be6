/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Events: the list of a module by period, one event (v1 and v2 paths, in a page or a group),
 * create (with repeats: a series of events sharing repeat._id), patch and delete (one, the
 * following or all of a series), the repeated events of a series, registering presence and the
 * caller's open registrations.
 * Registrations live in "eventRegistrations"; an event with app registration has a hidden
 * group of type EVENT (registration.group_id) whose members are those registrations, which is
 * how the app lists who is coming.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class EventsApi {

    private static final String A = "v2/app/communities/{cid}/";
    private static final String M = A + "modules/{mid}/";
    private static final int MAX_REPEATS = 250;

    private EventsApi() {
    }

    static void register(Router router) {
        router.get(M + "events", EventsApi::list);
        router.get("communities/{cid}/events/{eid}", EventsApi::get);
        for (String base : new String[]{M, M + "pages/{pid}/", M + "groups/{gid}/"}) {
            router.get(base + "events/{eid}", EventsApi::get);
            router.post(base + "events", EventsApi::create);
            router.patch(base + "events/{eid}", EventsApi::patch);
            router.delete(base + "events/{eid}", EventsApi::delete);
        }
        router.get(M + "pages/{pid}/events/{eid}/repeated", call -> repeated(call, false));
        router.get(M + "pages/{pid}/events/{eid}/repeated_preview", call -> repeated(call, true));
        router.post("communities/{cid}/events/{eid}/register", EventsApi::registerPresence);
        router.get("v2/me/communities/{cid}/registration_events", EventsApi::registrationEvents);
    }

    /** Event[]: the coming events whose app registration is open now, answered (didRespond) or not, soonest first. */
    private static Object registrationEvents(Call call) {
        ObjectNode me = Access.me(call);
        Instant now = Instant.now();
        List<JsonNode> views = new ArrayList<>();
        List<ObjectNode> events = Lists.period(call.store.where("events", "community_id", call.param("cid")), now, null, "beginDate", "endDate");
        for (ObjectNode event : Lists.sort(events, "beginDate:asc")) {
            Instant opens = Json.date(event, "registration.beginDate");
            Instant closes = Json.date(event, "registration.endDate");
            if ("APP".equals(Json.str(event.path("registration"), "type")) && (opens == null || !opens.isAfter(now))
                    && (closes == null || closes.isAfter(now)) && visible(call, event, me)) {
                views.add(Views.event(call.store, event, me));
            }
        }
        return views;
    }

    /** Whether the caller may see the event: not posted in a group, or posted in one of the caller's groups. */
    static boolean visible(Call call, ObjectNode event, ObjectNode me) {
        String groupId = Json.str(event, "@group_id");
        return groupId == null || Views.isGroupMember(call.store, groupId, me) || Access.isAdmin(call);
    }

    /** Event[]: the module's events (a group's module: those posted in the group) in the from/until period, sorted by the sort parameter (soonest first). */
    private static Object list(Call call) {
        String groupId = Json.str(Access.module(call), "@group_id");
        ObjectNode me = Access.me(call);
        List<ObjectNode> events = new ArrayList<>();
        for (ObjectNode event : groupId == null ? Access.ofModule(call, "events")
                : call.store.where("events", "@group_id", groupId)) {
            if (visible(call, event, me)) {
                events.add(event);
            }
        }
        events = Lists.sort(call, Lists.period(call, events, "beginDate", "endDate"), "beginDate:asc");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode event : Lists.page(call, events)) {
            views.add(Views.event(call.store, event, me));
        }
        return views;
    }

    private static ObjectNode event(Call call) {
        ObjectNode event = Access.inCommunity(call, "events", call.param("eid"));
        if (call.param("gid") != null && !call.param("gid").equals(Json.str(event, "@group_id"))) {
            throw HttpError.notFound();
        }
        return event;
    }

    private static Object get(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode event = event(call);
        if (!visible(call, event, me)) {
            throw HttpError.forbidden();
        }
        return Views.event(call.store, event, me);
    }

    /** Admins, the group's admins for group events, or everyone when the module lets everyone add events. */
    private static void requireCanEdit(Call call, ObjectNode me, String groupId, ObjectNode event) {
        if (Access.isAdmin(call)) {
            return;
        }
        if (event != null && Json.str(me, "_id").equals(Json.str(event, "membership_id"))) {
            return;
        }
        if (groupId != null) {
            ObjectNode groupMembership = Views.groupMembership(call.store, groupId, me);
            if (groupMembership != null && ("admin".equals(Json.str(groupMembership, "role"))
                    || event == null && Views.isGroupMember(call.store, groupId, me))) {
                return;
            }
        } else if (event == null && "EVERYONE".equals(Json.str(CommunityApi.module(call).path("preferences"), "canAdd"))) {
            return;
        }
        throw HttpError.forbidden();
    }

    private static ZoneId zone(Call call) {
        try {
            return call.query("timeZone") == null ? ZoneId.of("Europe/Amsterdam") : ZoneId.of(call.query("timeZone"));
        } catch (RuntimeException e) {
            return ZoneId.of("Europe/Amsterdam");
        }
    }

    /** The next begin of a repeat type after the given one, in the caller's time zone; null for no repeat. */
    private static ZonedDateTime next(ZonedDateTime begin, ZonedDateTime first, String type, int index) {
        switch (String.valueOf(type)) {
            case "DAILY": return begin.plusDays(1);
            case "WEEKLY": return begin.plusWeeks(1);
            case "BIWEEKLY": return begin.plusWeeks(2);
            case "MONTHLY": return first.plusMonths(index);
            case "MONTHLY_ON_DAY": {
                // The same weekday in the same week of the month as the first event (e.g. the 2nd Tuesday).
                int week = (first.getDayOfMonth() - 1) / 7;
                ZonedDateTime month = first.plusMonths(index).withDayOfMonth(1);
                int shift = (first.getDayOfWeek().getValue() - month.getDayOfWeek().getValue() + 7) % 7;
                return month.plusDays(shift + 7L * week);
            }
            case "YEARLY": return first.plusYears(index);
            default: return null;
        }
    }

    /** Keeps the fields an event input may set, with dates in the API's form. */
    private static void apply(ObjectNode event, JsonNode input) {
        for (String field : new String[]{"name", "description", "location", "articleUrl", "images", "files"}) {
            if (input.has(field)) {
                event.set(field, input.get(field));
            }
        }
        for (String field : new String[]{"beginDate", "endDate"}) {
            Instant date = Json.date(input, field);
            if (date != null) {
                event.put(field, Json.format(date));
            }
        }
        if (input.has("registration")) {
            ObjectNode registration = input.get("registration").isObject() ? ((ObjectNode) input.get("registration")).deepCopy() : Json.obj();
            for (String field : new String[]{"beginDate", "endDate"}) {
                Instant date = Json.date(registration, field);
                if (date != null) {
                    registration.put(field, Json.format(date));
                }
            }
            String groupId = Json.str(event.path("registration"), "group_id");
            if (groupId != null) {
                registration.put("group_id", groupId);
            }
            event.set("registration", registration);
        }
    }

    /** ObjectId: creates the event, or the whole series when it repeats. */
    private static Object create(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode module = Access.module(call);
        String groupId = call.param("gid");
        if (groupId != null) {
            Access.inCommunity(call, "groups", groupId);
        }
        requireCanEdit(call, me, groupId, null);
        JsonNode input = call.body();
        if (Json.str(input, "name") == null || Json.date(input, "beginDate") == null) {
            throw HttpError.badRequest("Please give the event a name and a start.");
        }
        ObjectNode template = Json.obj();
        template.put("community_id", call.param("cid"));
        template.put("module_id", Json.str(module, "_id"));
        template.put("page_id", call.param("pid"));
        template.put("membership_id", Json.str(me, "_id"));
        template.put("@group_id", groupId);
        template.putArray("images");
        template.putArray("files");
        apply(template, input);
        if (!template.has("registration")) {
            template.putObject("registration").put("type", "NONE");
        }
        if (Json.date(template, "endDate") == null) {
            template.put("endDate", Json.str(template, "beginDate"));
        }
        if (groupId != null && input.path("postOnTimeline").asBoolean(false)) {
            template.put("@postOnTimeline", true);
        }
        JsonNode repeat = input.path("repeat");
        String type = Json.str(repeat, "type");
        Instant until = Json.date(repeat, "endDate");
        if (type == null || "NO_REPEAT".equals(type) || until == null) {
            ObjectNode event = call.store.insert("events", template);
            ensureRegistrationGroup(call.store, event);
            return Access.keyId(event);
        }
        ZoneId zone = zone(call);
        ZonedDateTime first = Json.date(template, "beginDate").atZone(zone);
        Duration length = Duration.between(Json.date(template, "beginDate"), Json.date(template, "endDate"));
        String seriesId = Store.newId();
        ObjectNode firstEvent = null;
        ZonedDateTime begin = first;
        for (int index = 1; begin != null && !begin.toInstant().isAfter(until) && index <= MAX_REPEATS; index++) {
            ObjectNode event = template.deepCopy();
            event.put("beginDate", Json.format(begin.toInstant()));
            event.put("endDate", Json.format(begin.toInstant().plus(length)));
            ObjectNode series = event.putObject("repeat");
            series.put("_id", seriesId);
            series.put("type", type);
            series.put("endDate", Json.format(until));
            call.store.insert("events", event);
            ensureRegistrationGroup(call.store, event);
            if (firstEvent == null) {
                firstEvent = event;
            }
            begin = next(begin, first, type, index);
        }
        return Access.keyId(firstEvent);
    }

    /** The events a series change touches: the event alone, it and the later ones, or the whole series. */
    private static List<ObjectNode> scope(Call call, ObjectNode event) {
        List<ObjectNode> touched = new ArrayList<>();
        String repeatId = call.query("repeatId");
        String scope = call.query("recurringScope");
        if (repeatId == null || scope == null || "SINGLE".equals(scope)) {
            touched.add(event);
            return touched;
        }
        Instant from = Json.date(event, "beginDate");
        for (ObjectNode other : call.store.where("events", "repeat._id", repeatId)) {
            if ("ALL".equals(scope) || !Json.date(other, "beginDate").isBefore(from)) {
                touched.add(other);
            }
        }
        if (!touched.contains(event)) {
            touched.add(event);
        }
        return touched;
    }

    /** ObjectId: changes the event (or part of its series); a new time moves each touched event by the same amount. */
    private static Object patch(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode event = event(call);
        requireCanEdit(call, me, Json.str(event, "@group_id"), event);
        JsonNode input = call.body();
        Instant oldBegin = Json.date(event, "beginDate");
        Instant newBegin = Json.date(input, "beginDate");
        Instant newEnd = Json.date(input, "endDate");
        Duration shift = newBegin == null ? Duration.ZERO : Duration.between(oldBegin, newBegin);
        Duration length = newBegin != null && newEnd != null ? Duration.between(newBegin, newEnd) : null;
        for (ObjectNode touched : scope(call, event)) {
            Instant begin = Json.date(touched, "beginDate").plus(shift);
            Instant oldEnd = Json.date(touched, "endDate");
            Instant end = length != null ? begin.plus(length) : oldEnd == null ? begin : oldEnd.plus(shift);
            ObjectNode changes = input.isObject() ? ((ObjectNode) input).deepCopy() : Json.obj();
            changes.remove("beginDate");
            changes.remove("endDate");
            apply(touched, changes);
            touched.put("beginDate", Json.format(begin));
            touched.put("endDate", Json.format(end));
            touched.put("modified", Json.now());
            ensureRegistrationGroup(call.store, touched);
        }
        return Access.keyId(event);
    }

    /** ObjectId: removes the event (or part of its series) with its registrations and comments. */
    private static Object delete(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode event = event(call);
        requireCanEdit(call, me, Json.str(event, "@group_id"), event);
        for (ObjectNode touched : scope(call, event)) {
            String id = Json.str(touched, "_id");
            call.store.remove("events", id);
            call.store.removeWhere("eventRegistrations", r -> id.equals(Json.str(r, "event_id")));
            String groupId = Json.str(touched.path("registration"), "group_id");
            if (groupId != null) {
                call.store.remove("groups", groupId);
            }
        }
        return Access.keyId(event);
    }

    /** Event[]: the events of the series; the preview gives the one before, this one and the two after. */
    private static Object repeated(Call call, boolean preview) {
        ObjectNode me = Access.me(call);
        ObjectNode event = event(call);
        String repeatId = Json.str(event.path("repeat"), "_id");
        List<ObjectNode> series = new ArrayList<>();
        if (repeatId == null) {
            series.add(event);
        } else {
            series = Lists.sort(call.store.where("events", "repeat._id", repeatId), "beginDate:asc");
        }
        if (preview) {
            int at = series.indexOf(event);
            series = Lists.page(series, Math.max(at - 1, 0), 4);
        }
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode item : series) {
            views.add(Views.event(call.store, item, me));
        }
        return views;
    }

    /**
     * Registers (register=true, with a category and comment) or withdraws the presence of the
     * caller or of someone the caller may act for (family; admins for anyone), within the
     * registration period and the limit of the category.
     */
    private static Object registerPresence(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode event = Access.inCommunity(call, "events", call.param("eid"));
        String membershipId = call.field("membership_id") != null ? call.field("membership_id") : Json.str(me, "_id");
        ObjectNode membership = Access.membership(call, membershipId);
        if (!Access.mayActFor(call, me, membership)) {
            throw HttpError.forbidden();
        }
        JsonNode registration = event.path("registration");
        if (!"APP".equals(Json.str(registration, "type"))) {
            throw HttpError.badRequest("You can't sign up for this event in the app.");
        }
        String eventId = Json.str(event, "_id");
        ObjectNode existing = call.store.first("eventRegistrations", r -> eventId.equals(Json.str(r, "event_id"))
                && membershipId.equals(Json.str(r, "membership_id")));
        String category = call.field("category");
        boolean register = call.body().has("register") ? Json.bool(call.body(), "register") : category != null;
        if (!register || category == null) {
            if (existing != null) {
                call.store.remove("eventRegistrations", Json.str(existing, "_id"));
            }
            return Json.obj();
        }
        Instant now = Instant.now();
        Instant opens = Json.date(registration, "beginDate");
        Instant closes = Json.date(registration, "endDate");
        if (opens != null && now.isBefore(opens) || closes != null && now.isAfter(closes)) {
            throw HttpError.badRequest("Registration for this event is closed.");
        }
        String label = category.substring(0, 1) + category.substring(1).toLowerCase(Locale.ROOT);
        if (registration.has("category" + label) && !Json.bool(registration, "category" + label)) {
            throw HttpError.badRequest("This answer is not possible for this event.");
        }
        if (Json.bool(registration, "category" + label + "Limited")
                && (existing == null || !category.equals(Json.str(existing, "category")))) {
            int max = registration.path("category" + label + "Max").asInt(0);
            long taken = call.store.where("eventRegistrations", "event_id", eventId).stream()
                    .filter(r -> category.equals(Json.str(r, "category"))).count();
            if (taken >= max) {
                throw new HttpError(409, "This event is full.");
            }
        }
        if (existing == null) {
            existing = Json.obj();
            existing.put("event_id", eventId);
            existing.put("membership_id", membershipId);
            existing.put("community_id", call.param("cid"));
            call.store.insert("eventRegistrations", existing);
        }
        existing.put("category", category);
        existing.put("comment", call.field("comment"));
        existing.put("modified", Json.now());
        return Access.keyId(existing);
    }

    /**
     * Gives an event with app registration its hidden EVENT group (registration.group_id), the
     * group the app loads to show who registered.
     */
    static void ensureRegistrationGroup(Store store, ObjectNode event) {
        JsonNode registration = event.path("registration");
        if (!"APP".equals(Json.str(registration, "type")) || Json.str(registration, "group_id") != null) {
            return;
        }
        ObjectNode group = Json.obj();
        group.put("community_id", Json.str(event, "community_id"));
        group.put("name", Json.str(event, "name"));
        group.put("type", "EVENT");
        group.put("access", "PRIVATE");
        group.put("visibility", "HIDDEN");
        group.put("state", "ORIGINAL");
        group.put("@event_id", Json.str(event, "_id"));
        store.insert("groups", group);
        ((ObjectNode) registration).put("group_id", Json.str(group, "_id"));
    }
}
