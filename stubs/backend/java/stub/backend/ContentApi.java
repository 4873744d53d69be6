/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Page content: news (list, item, search), documents (list, item, search), surveys with their
 * answers and votes, locations and their categories, birthdays, the caller's notifications and
 * the links of a websites page.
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

final class ContentApi {

    private static final String CP = "communities/{cid}/modules/{mid}/pages/{pid}/";
    private static final String M = "v2/app/communities/{cid}/modules/{mid}/";
    private static final String MP = M + "pages/{pid}/";

    private ContentApi() {
    }

    static void register(Router router) {
        router.get(CP + "news", ContentApi::newsList);
        router.get(CP + "news/{id}", call -> Views.news(call.store, item(call, "news")));
        router.get(M + "news/search", ContentApi::newsList);
        router.get(MP + "documents", ContentApi::documents);
        router.get(MP + "documents/{id}", call -> Views.document(call.store, item(call, "documents")));
        router.get(M + "documents/search", ContentApi::documents);
        router.get(CP + "surveys", ContentApi::surveys);
        router.get(CP + "surveys/{id}", call -> Json.publicCopy(item(call, "surveys")));
        router.get(MP + "surveys/{id}/answers", ContentApi::answers);
        router.post(CP + "surveys/{id}/answers/{aid}/vote", ContentApi::vote);
        router.get(M + "locations", ContentApi::locations);
        router.get(M + "locations/search", ContentApi::locations);
        router.get(M + "locations_categories", ContentApi::categories);
        router.get(M + "birthdays", ContentApi::birthdays);
        router.get(M + "my_notifications", ContentApi::notifications);
        router.get(M + "my_notifications/{id}", call -> Json.publicCopy(notification(call)));
        router.delete(M + "my_notifications/{id}", ContentApi::deleteNotification);
        router.get(MP + "websites", ContentApi::websites);
    }

    /** The document {id} of the collection in module {mid} (and page {pid} if given). */
    private static ObjectNode item(Call call, String collection) {
        Access.module(call);
        ObjectNode item = Access.inCommunity(call, collection, call.param("id"));
        if (!call.param("mid").equals(Json.str(item, "module_id"))
                || call.param("pid") != null && !call.param("pid").equals(Json.str(item, "page_id"))) {
            throw HttpError.notFound();
        }
        return item;
    }

    /** News[]: the published news of the page (or module, for search), pinned first, newest first; q searches. */
    private static Object newsList(Call call) {
        Access.module(call);
        Instant now = Instant.now();
        List<ObjectNode> news = new ArrayList<>();
        for (ObjectNode item : Access.ofModule(call, "news")) {
            Instant published = Json.date(item, "publishDate");
            if (published == null || !published.isAfter(now)) {
                news.add(item);
            }
        }
        news = Lists.search(call, news, "title", "headline", "body");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode item : Lists.page(call, Lists.sort(call, news, "isPinned:desc,publishDate:desc"))) {
            views.add(Views.news(call.store, item));
        }
        return views;
    }

    /** Document[]: the page's (or module's, for search) documents that are not archived, newest change first. */
    private static Object documents(Call call) {
        Access.module(call);
        List<ObjectNode> documents = new ArrayList<>();
        for (ObjectNode document : Access.ofModule(call, "documents")) {
            if (!"ARCHIVED".equals(Json.str(document, "state"))) {
                documents.add(document);
            }
        }
        documents = Lists.search(call, documents, "title", "body", "files.title");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode document : Lists.page(call, Lists.sort(call, documents, "modified:desc"))) {
            views.add(Views.document(call.store, document));
        }
        return views;
    }

    /** Survey[]: the page's surveys that have begun, open ones first, then by end date. */
    private static Object surveys(Call call) {
        Access.module(call);
        Instant now = Instant.now();
        List<ObjectNode> surveys = new ArrayList<>();
        for (ObjectNode survey : Access.ofModule(call, "surveys")) {
            Instant begin = Json.date(survey, "beginDate");
            if (begin == null || !begin.isAfter(now)) {
                surveys.add(survey);
            }
        }
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode survey : Lists.page(call, Lists.sort(call, surveys, "endDate:desc"))) {
            views.add(Json.publicCopy(survey));
        }
        return views;
    }

    /**
     * SurveyAnswer[]: the answers with the members who voted for each (so the app can count and
     * find the caller's vote); voters' names only when voting is public.
     */
    private static Object answers(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode survey = item(call, "surveys");
        boolean publicVoting = Json.bool(survey, "isPublicVoting");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode answer : call.store.where("surveyAnswers", "survey_id", Json.str(survey, "_id"))) {
            ObjectNode view = (ObjectNode) Json.publicCopy(answer);
            ArrayNode voters = view.putArray("memberships");
            for (ObjectNode vote : call.store.where("surveyVotes", "answer_id", Json.str(answer, "_id"))) {
                String membershipId = Json.str(vote, "membership_id");
                ObjectNode voter = voters.addObject();
                voter.put("_id", membershipId);
                if (publicVoting || membershipId.equals(Json.str(me, "_id"))) {
                    voter.set("appendedMembership", Views.appendedMembership(call.store, membershipId));
                }
            }
            views.add(view);
        }
        return views;
    }

    /** Casts (register=true, replacing an earlier vote) or withdraws the caller's vote while the survey is open. */
    private static Object vote(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode survey = item(call, "surveys");
        String surveyId = Json.str(survey, "_id");
        ObjectNode answer = call.store.get("surveyAnswers", call.param("aid"));
        if (answer == null || !surveyId.equals(Json.str(answer, "survey_id"))) {
            throw HttpError.notFound();
        }
        Instant now = Instant.now();
        Instant begin = Json.date(survey, "beginDate");
        Instant end = Json.date(survey, "endDate");
        if (begin != null && now.isBefore(begin) || end != null && now.isAfter(end)) {
            throw HttpError.badRequest("This poll is closed.");
        }
        String membershipId = Json.str(me, "_id");
        call.store.removeWhere("surveyVotes", v -> surveyId.equals(Json.str(v, "survey_id")) && membershipId.equals(Json.str(v, "membership_id")));
        if (!Json.bool(call.body(), "register")) {
            return Json.obj();
        }
        ObjectNode vote = Json.obj();
        vote.put("survey_id", surveyId);
        vote.put("answer_id", Json.str(answer, "_id"));
        vote.put("membership_id", membershipId);
        call.store.insert("surveyVotes", vote);
        return Access.keyId(vote);
    }

    /** Location[]: the module's locations by name with their category and picture URLs; q searches. */
    private static Object locations(Call call) {
        Access.module(call);
        List<ObjectNode> locations = Lists.search(call, Access.ofModule(call, "locations"), "name", "description", "address.fullAddress");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode location : Lists.page(call, Lists.sort(call, locations, "name:asc"))) {
            ObjectNode view = (ObjectNode) Json.publicCopy(location);
            ObjectNode category = call.store.get("locationCategories", Json.str(location, "@category_id"));
            if (category != null) {
                view.set("appendedCategory", Json.pick(category, "_id", "name", "iconFa", "color"));
            }
            ArrayNode images = view.putArray("images");
            for (String imageId : Access.ids(location.path("images"))) {
                images.addObject().put("_id", imageId)
                        .put("url", Access.host(call) + "communities/" + call.param("cid") + "/pictures/" + imageId);
            }
            views.add(view);
        }
        return views;
    }

    /** AppendedCategory[]: the module's location categories. */
    private static Object categories(Call call) {
        Access.module(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode category : Lists.sort(Access.ofModule(call, "locationCategories"), "name:asc")) {
            views.add(Json.pick(category, "_id", "name", "iconFa", "color"));
        }
        return views;
    }

    /**
     * Birthday[]: members (not hidden, with a visible birth date) whose birthday falls today or
     * within the module's daysVisible (7 by default), soonest first.
     */
    private static Object birthdays(Call call) {
        ObjectNode module = Access.module(call);
        int days = module.path("preferences").path("daysVisible").asInt(7);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        Instant last = today.plusDays(days).atStartOfDay().toInstant(ZoneOffset.UTC);
        List<ObjectNode> birthdays = new ArrayList<>();
        for (ObjectNode membership : call.store.where("memberships", "community_id", call.param("cid"))) {
            Instant birthDate = Json.date(membership, "person.birthDate");
            JsonNode privacy = membership.path("privacy");
            if (birthDate != null && !Views.isGuest(membership)
                    && !"HIDDEN".equals(Json.str(privacy, "visibilityLevel")) && !"HIDDEN".equals(Json.str(privacy, "birthDate"))
                    && Views.nextBirthday(birthDate, today).isBefore(last)) {
                birthdays.add(Views.birthday(call.store, membership, today));
            }
        }
        return Lists.page(call, Lists.sort(birthdays, "birthday:asc,appendedMembership.firstName:asc"));
    }

    private static ObjectNode notification(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        ObjectNode notification = Access.inCommunity(call, "notifications", call.param("id"));
        if (!Json.str(me, "_id").equals(Json.str(notification, "@membership_id"))) {
            throw HttpError.notFound();
        }
        return notification;
    }

    /** Notification[]: the caller's notifications that have been sent, newest first. */
    private static Object notifications(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        Instant now = Instant.now();
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode notification : call.store.where("notifications", "@membership_id", Json.str(me, "_id"))) {
            Instant sent = Json.date(notification, "sendDate");
            if (call.param("cid").equals(Json.str(notification, "community_id")) && (sent == null || !sent.isAfter(now))) {
                mine.add(notification);
            }
        }
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode notification : Lists.page(call, Lists.sort(call, mine, "sendDate:desc"))) {
            views.add(Json.publicCopy(notification));
        }
        return views;
    }

    private static Object deleteNotification(Call call) {
        ObjectNode notification = notification(call);
        call.store.remove("notifications", Json.str(notification, "_id"));
        return Access.keyId(notification);
    }

    /** Website[]: the links of the page, in their order. */
    private static Object websites(Call call) {
        Access.module(call);
        Access.page(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode website : Lists.sort(Access.ofModule(call, "websites"), "orderNumber:asc")) {
            views.add(Json.pick(website, "name", "page_id", "url", "openUrlExternal", "hideUrlExternal"));
        }
        return views;
    }
}
