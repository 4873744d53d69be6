/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * The overview widgets (v2/app/communities/{cid}/modules/{mid}/widgets), polymorphic on "type"
 * as the app's OverviewWidgetResponse reads them. A stored widget ("widgets" collection, tied to
 * its overview module by "@overview_id") holds its settings: type, orderNumber, title, module_id
 * (the module whose content it shows), "@limit" (how many items) and the fields a type shows as
 * set (image_id, body, options...). The content is computed from the store on every call.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

final class Widgets {

    private Widgets() {
    }

    static Object list(Call call) {
        ObjectNode overview = CommunityApi.module(call);
        ObjectNode me = call.requireMe(call.param("cid"));
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode widget : Lists.sort(call.store.where("widgets", "@overview_id", Json.str(overview, "_id")), "orderNumber:asc")) {
            String moduleId = Json.str(widget, "module_id");
            ObjectNode source = moduleId == null ? null : call.store.get("modules", moduleId);
            if (moduleId != null && (source == null || !Json.bool(source, "isEnabled"))) {
                continue;
            }
            ObjectNode view = (ObjectNode) Json.publicCopy(widget);
            view.remove("_id");
            fill(call, widget, source, me, view);
            views.add(view);
        }
        return views;
    }

    private static int limit(ObjectNode widget, int fallback) {
        return widget.path("@limit").asInt(fallback);
    }

    private static List<ObjectNode> ofModule(Store store, String collection, ObjectNode module) {
        return module == null ? new ArrayList<>() : store.where(collection, "module_id", Json.str(module, "_id"));
    }

    private static boolean canComment(ObjectNode module) {
        return module != null && module.path("preferences").path("canComment").asBoolean(true);
    }

    /** Adds the content of the widget's type; types without content keep their stored fields only. */
    private static void fill(Call call, ObjectNode widget, ObjectNode module, ObjectNode me, ObjectNode view) {
        Store store = call.store;
        String communityId = Json.str(me, "community_id");
        Instant now = Instant.now();
        switch (String.valueOf(Json.str(widget, "type"))) {
            case "NEWS": {
                List<ObjectNode> news = new ArrayList<>();
                for (ObjectNode item : ofModule(store, "news", module)) {
                    Instant published = Json.date(item, "publishDate");
                    if (published == null || !published.isAfter(now)) {
                        news.add(item);
                    }
                }
                ArrayNode articles = view.putArray("articles");
                for (ObjectNode item : Lists.page(Lists.sort(news, "isPinned:desc,publishDate:desc"), 0, limit(widget, 5))) {
                    articles.add(Views.news(store, item));
                }
                view.put("canComment", canComment(module));
                break;
            }
            case "DOCUMENTS": {
                ArrayNode documents = view.putArray("documents");
                for (ObjectNode item : Lists.page(Lists.sort(ofModule(store, "documents", module), "modified:desc"), 0, limit(widget, 5))) {
                    documents.add(Views.document(store, item));
                }
                view.put("canComment", canComment(module));
                break;
            }
            case "ALBUMS": {
                ArrayNode albums = view.putArray("albums");
                for (ObjectNode item : Lists.page(Lists.sort(ofModule(store, "albums", module), "created:desc"), 0, limit(widget, 6))) {
                    albums.add(Views.album(store, item));
                }
                break;
            }
            case "MOMENTS": {
                ArrayNode moments = view.putArray("moments");
                for (ObjectNode item : Lists.page(Lists.sort(ofModule(store, "moments", module), "isPinned:desc,created:desc"), 0, limit(widget, 3))) {
                    moments.add(Views.moment(store, item, me));
                }
                break;
            }
            case "SOCIAL_MEDIA": {
                ArrayNode items = view.putArray("items");
                for (ObjectNode item : Lists.page(Lists.sort(ofModule(store, "socialPosts", module), "publishDate:desc"), 0, limit(widget, 5))) {
                    items.add(Json.publicCopy(item));
                }
                break;
            }
            case "EVENTS": {
                int days = widget.path("maxDays").asInt(7);
                List<ObjectNode> events = Lists.period(ofModule(store, "events", module), now, now.plus(Duration.ofDays(days)), "beginDate", "endDate");
                events = Lists.page(Lists.sort(events, "beginDate:asc"), 0, limit(widget, 20));
                putEvents(store, view, events, me);
                break;
            }
            case "EVENTS_NOW": {
                List<ObjectNode> events = Lists.period(communityEvents(store, communityId, module), now, now, "beginDate", "endDate");
                events = Lists.page(Lists.sort(events, "beginDate:asc"), 0, widget.path("maxCount").asInt(limit(widget, 3)));
                putEvents(store, view, events, me);
                break;
            }
            case "EVENTS_REGISTER": {
                List<ObjectNode> open = new ArrayList<>();
                for (ObjectNode event : Lists.period(communityEvents(store, communityId, module), now, null, "beginDate", "endDate")) {
                    Instant closes = Json.date(event, "registration.endDate");
                    if ("APP".equals(Json.str(event.path("registration"), "type")) && (closes == null || closes.isAfter(now))
                            && Views.registrationOf(store, Json.str(event, "_id"), me) == null) {
                        open.add(event);
                    }
                }
                putEvents(store, view, Lists.page(Lists.sort(open, "beginDate:asc"), 0, limit(widget, 5)), me);
                break;
            }
            case "MY_EVENTS": {
                List<ObjectNode> mine = new ArrayList<>();
                for (ObjectNode event : Lists.period(communityEvents(store, communityId, null), now, null, "beginDate", "endDate")) {
                    String category = Views.registrationOf(store, Json.str(event, "_id"), me);
                    if ("PRESENT".equals(category) || "MAYBE".equals(category)) {
                        mine.add(event);
                    }
                }
                putEvents(store, view, Lists.page(Lists.sort(mine, "beginDate:asc"), 0, limit(widget, 5)), me);
                break;
            }
            case "PRIMARY_GROUPS":
            case "GROUPS":
            case "DISCOVER_GROUPS": {
                String type = Json.str(widget, "type");
                ArrayNode groups = view.putArray("groups");
                List<ObjectNode> chosen = new ArrayList<>();
                for (ObjectNode group : Lists.sort(store.where("groups", "community_id", communityId), "name:asc")) {
                    boolean member = Views.isGroupMember(store, Json.str(group, "_id"), me);
                    boolean visible = !"HIDDEN".equals(Json.str(group, "visibility")) && !"ARCHIVED".equals(Json.str(group, "state"));
                    boolean joinable = "PUBLIC".equals(Json.str(group, "access")) || Json.bool(group, "canRequestAccess");
                    if (type.equals("DISCOVER_GROUPS") ? visible && !member && joinable
                            : type.equals("PRIMARY_GROUPS") ? member && "DEFAULT".equals(Json.str(group, "type"))
                            : member || visible) {
                        chosen.add(group);
                    }
                }
                for (ObjectNode group : Lists.page(chosen, 0, limit(widget, 10))) {
                    groups.add(Views.appendedGroup(store, group, me));
                }
                break;
            }
            case "BIRTHDAYS": {
                LocalDate today = LocalDate.now(ZoneOffset.UTC);
                Instant last = today.plusDays(widget.path("@days").asInt(7)).atStartOfDay().toInstant(ZoneOffset.UTC);
                List<ObjectNode> birthdays = new ArrayList<>();
                for (ObjectNode membership : store.where("memberships", "community_id", communityId)) {
                    Instant birthDate = Json.date(membership, "person.birthDate");
                    JsonNode privacy = membership.path("privacy");
                    if (birthDate != null && !Views.isGuest(membership)
                            && !"HIDDEN".equals(Json.str(privacy, "visibilityLevel")) && !"HIDDEN".equals(Json.str(privacy, "birthDate"))
                            && Views.nextBirthday(birthDate, today).isBefore(last)) {
                        birthdays.add(Views.birthday(store, membership, today));
                    }
                }
                ArrayNode list = view.putArray("birthdays");
                Lists.page(Lists.sort(birthdays, "birthday:asc"), 0, limit(widget, 10)).forEach(list::add);
                break;
            }
            case "ALLUNITED_TENNIS_COURT_STATUS": {
                ObjectNode status = store.get("courtStatus", communityId);
                String current = String.valueOf(Json.str(status, "status"));
                view.put("status", current);
                view.put("isOpened", current.equals("OPEN"));
                view.put("isOpenedManually", Json.bool(status, "isOpenedManually"));
                view.put("canEdit", Access.isAdmin(call));
                view.set("lastChange", status.get("lastChange"));
                view.put("text", Json.str(status, current.equals("OPEN") ? "textOpen" : current.equals("CLOSED") ? "textClosed" : "textOther"));
                break;
            }
            case "ALLUNITED_FAVORITE_TEAMS": {
                ArrayNode teams = view.putArray("teams");
                for (ObjectNode group : store.where("groups", "community_id", communityId)) {
                    if ("TEAM".equals(Json.str(group, "type")) && Views.isGroupMember(store, Json.str(group, "_id"), me)) {
                        teams.add(AllUnitedApi.teamView(store, group, me));
                    }
                }
                break;
            }
            default:
                // ACTION_MENU, IMAGE, MESSAGE and SPONSOR show what is stored with the widget.
                break;
        }
    }

    /** The events of the widget's module, or of all the community's modules when it has none. */
    private static List<ObjectNode> communityEvents(Store store, String communityId, ObjectNode module) {
        return module != null ? ofModule(store, "events", module) : store.where("events", "community_id", communityId);
    }

    private static void putEvents(Store store, ObjectNode view, List<ObjectNode> events, ObjectNode me) {
        ArrayNode list = view.putArray("events");
        for (ObjectNode event : events) {
            list.add(Views.event(store, event, me));
        }
    }
}
