/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Moments (timeline, search, one, post, patch, pin, delete, their media and documents, the
 * timeline of the caller's groups), comments with replies, likes, reports (tickets), favorites
 * and followers. Comments and likes point at their content by the app's own field names
 * (moment_id, news_id, document_id, photo_id, congratulatedMembership_id, comment_id).
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SocialApi {

    private static final String C = "communities/{cid}/";
    private static final String M = "v2/app/communities/{cid}/modules/{mid}/";
    private static final String[] CONTENT_FIELDS = {"moment_id", "news_id", "document_id", "photo_id", "congratulatedMembership_id", "comment_id"};

    private SocialApi() {
    }

    static void register(Router router) {
        router.get(M + "moments", SocialApi::moments);
        router.get(M + "moments/search", SocialApi::moments);
        router.get(M + "moments/media", SocialApi::media);
        router.get(M + "moments/documents", SocialApi::documents);
        router.get(M + "moments/{id}", call -> Views.moment(call.store, moment(call), Access.me(call)));
        router.post(M + "moments", SocialApi::postMoment);
        router.patch(M + "moments/{id}", SocialApi::patchMoment);
        router.patch(M + "moments/{id}/pin", SocialApi::pinMoment);
        router.delete(C + "modules/{mid}/moments/{id}", SocialApi::deleteMoment);
        router.get(M + "groups_timeline", SocialApi::groupsTimeline);

        router.get(M + "{contentType}/{contentId}/comments", SocialApi::comments);
        router.get(M + "{contentType}/{contentId}/comments/{id}", SocialApi::comment);
        router.post(M + "comments", SocialApi::postComment);
        router.patch(M + "comments/{id}", SocialApi::patchComment);
        router.delete(C + "comments/{id}", SocialApi::deleteComment);

        router.get(M + "{contentType}/{contentId}/likes", SocialApi::likes);
        router.post(C + "likes", SocialApi::like);
        router.delete(C + "likes/{id}", SocialApi::unlike);

        router.post(C + "tickets", SocialApi::ticket);

        router.get(C + "favorites", SocialApi::favorites);
        router.post(C + "favorites", SocialApi::addFavorite);
        router.delete(C + "favorites/{id}", call -> removeOwn(call, "favorites"));

        router.get(C + "followers", SocialApi::followers);
        router.post(C + "followers", SocialApi::follow);
        router.delete(C + "followers/{id}", call -> removeOwn(call, "followers"));
    }

    // ---- moments

    /** Whether the caller sees a moment: not posted in a group, or in a group the caller is in or that is public. */
    private static boolean visible(Call call, ObjectNode moment, ObjectNode me) {
        ObjectNode group = call.store.get("groups", Json.str(moment, "group_id"));
        return group == null || Views.isGroupMember(call.store, Json.str(group, "_id"), me)
                || "PUBLIC".equals(Json.str(group, "access")) && !"HIDDEN".equals(Json.str(group, "visibility"));
    }

    private static ObjectNode moment(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode moment = Access.inCommunity(call, "moments", call.param("id"));
        if (!visible(call, moment, me)) {
            throw HttpError.forbidden();
        }
        return moment;
    }

    /** The moments of the module the caller sees: a group's module holds the group's, the club's timeline also shows those in groups. */
    private static List<ObjectNode> moduleMoments(Call call, ObjectNode me) {
        boolean club = Json.str(Access.module(call), "@group_id") == null;
        List<ObjectNode> moments = new ArrayList<>();
        for (ObjectNode moment : call.store.where("moments", "community_id", call.param("cid"))) {
            if ((call.param("mid").equals(Json.str(moment, "module_id")) || club && Json.str(moment, "group_id") != null)
                    && visible(call, moment, me)) {
                moments.add(moment);
            }
        }
        return moments;
    }

    /** Moment[]: the module's timeline, pinned first, newest first; q searches the text (search). */
    private static Object moments(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> moments = moduleMoments(call, me);
        boolean search = call.path.endsWith("/search");
        if (search) {
            moments = Lists.search(call, moments, "body", "files.title");
        }
        moments = Lists.sort(call, moments, search ? "created:desc" : "isPinned:desc,created:desc");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode moment : Lists.page(call, moments)) {
            views.add(Views.moment(call.store, moment, me));
        }
        return views;
    }

    /** Moment[]: the moments posted in the caller's groups, newest first. */
    private static Object groupsTimeline(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        List<ObjectNode> moments = call.store.find("moments", m -> call.param("cid").equals(Json.str(m, "community_id"))
                && Json.str(m, "group_id") != null && Views.isGroupMember(call.store, Json.str(m, "group_id"), me));
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode moment : Lists.page(call, Lists.sort(call, moments, "created:desc"))) {
            views.add(Views.moment(call.store, moment, me));
        }
        return views;
    }

    /** The stored upload (picture or file) of an id, or null. */
    private static ObjectNode upload(Store store, String id) {
        ObjectNode picture = store.get("pictures", id);
        return picture != null ? picture : store.get("amazonFiles", id);
    }

    /** MomentsMediaResponse: one picture or video of a moment. */
    private static ObjectNode mediaItem(Store store, ObjectNode moment, String id) {
        ObjectNode upload = upload(store, id);
        ObjectNode item = Json.obj();
        item.put("_id", id);
        item.put("title", Json.str(upload, "title"));
        item.put("type", upload == null ? "IMAGE" : Json.str(upload, "type"));
        item.put("extension", Json.str(upload, "extension"));
        item.put("fileType", Json.str(upload, "fileType"));
        item.set("appendedMembership", Views.appendedMembership(store, Json.str(moment, "membership_id")));
        item.put("moment_id", Json.str(moment, "_id"));
        item.put("image_id", upload != null && "VIDEO".equals(Json.str(upload, "type")) ? Json.str(upload, "@thumbnail_id") : id);
        item.put("created", Json.str(moment, "created"));
        item.put("duration", upload == null ? 0 : upload.path("duration").asInt(0));
        return item;
    }

    private static boolean isMedia(Store store, String id) {
        ObjectNode upload = upload(store, id);
        String type = upload == null ? "IMAGE" : String.valueOf(Json.str(upload, "type"));
        return type.equals("IMAGE") || type.equals("VIDEO");
    }

    /** MomentsMediaResponse[][]: per moment (newest first) its pictures and videos. */
    private static Object media(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> withMedia = new ArrayList<>();
        for (ObjectNode moment : moduleMoments(call, me)) {
            boolean has = moment.path("images").size() > 0;
            for (String id : Access.ids(moment.path("files"))) {
                has |= isMedia(call.store, id);
            }
            if (has) {
                withMedia.add(moment);
            }
        }
        List<ArrayNode> views = new ArrayList<>();
        for (ObjectNode moment : Lists.page(call, Lists.sort(withMedia, "created:desc"))) {
            ArrayNode items = Json.arr();
            for (String id : Access.ids(moment.path("images"))) {
                items.add(mediaItem(call.store, moment, id));
            }
            for (String id : Access.ids(moment.path("files"))) {
                if (isMedia(call.store, id)) {
                    items.add(mediaItem(call.store, moment, id));
                }
            }
            views.add(items);
        }
        return views;
    }

    /** MomentsMediaResponse[]: the documents attached to moments, newest first. */
    private static Object documents(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode moment : Lists.sort(moduleMoments(call, me), "created:desc")) {
            for (String id : Access.ids(moment.path("files"))) {
                if (!isMedia(call.store, id)) {
                    items.add(mediaItem(call.store, moment, id));
                }
            }
        }
        return Lists.page(call, items);
    }

    /** The moment's files as MomentFile entries, from the uploads they name. */
    private static ArrayNode files(Store store, JsonNode ids) {
        ArrayNode files = Json.arr();
        for (String id : Access.ids(ids)) {
            ObjectNode upload = upload(store, id);
            ObjectNode file = files.addObject();
            file.put("_id", id);
            file.put("title", Json.str(upload, "title"));
            file.put("type", Json.str(upload, "type"));
            file.put("extension", Json.str(upload, "extension"));
            file.put("fileType", Json.str(upload, "fileType"));
        }
        return files;
    }

    private static void applyMoment(Call call, ObjectNode moment, JsonNode input) {
        if (input.has("body")) {
            moment.put("body", Json.str(input, "body"));
        }
        if (input.has("images")) {
            ArrayNode images = moment.putArray("images");
            Access.ids(input.get("images")).forEach(id -> images.addObject().put("_id", id));
        }
        if (input.has("files")) {
            moment.set("files", files(call.store, input.get("files")));
        }
        if (input.has("mentionedMembershipIds")) {
            ArrayNode mentioned = moment.putArray("@mentionedMembershipIds");
            Access.ids(input.get("mentionedMembershipIds")).forEach(mentioned::add);
        }
    }

    /** ObjectId: a new moment, in a group of the caller's when group_id is given or the module is the group's. */
    private static Object postMoment(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode module = Access.module(call);
        JsonNode preferences = module.path("preferences");
        String groupId = call.field("group_id") != null ? call.field("group_id") : Json.str(module, "@group_id");
        if (groupId != null) {
            Access.inCommunity(call, "groups", groupId);
            if (!Views.isGroupMember(call.store, groupId, me) && !Access.isAdmin(call)) {
                throw HttpError.forbidden();
            }
        } else if (!Access.isAdmin(call) && (!preferences.path("canUserPost").asBoolean(true) || "ADMINS".equals(Json.str(preferences, "canAdd"))
                || "DISABLED".equals(Json.str(preferences, "canAdd")))) {
            throw HttpError.forbidden();
        }
        JsonNode input = call.body();
        if ((Json.str(input, "body") == null || Json.str(input, "body").trim().isEmpty())
                && input.path("images").size() == 0 && input.path("files").size() == 0) {
            throw HttpError.badRequest("Please write something or add a photo.");
        }
        ObjectNode moment = Json.obj();
        moment.put("community_id", call.param("cid"));
        moment.put("module_id", Json.str(module, "_id"));
        moment.put("membership_id", Json.str(me, "_id"));
        moment.put("group_id", groupId);
        moment.put("isPinned", Json.bool(input, "isPinned") && (Access.isAdmin(call) || preferences.path("canUserPin").asBoolean(false)));
        moment.putArray("images");
        moment.putArray("files");
        moment.putArray("@mentionedMembershipIds");
        applyMoment(call, moment, input);
        call.store.insert("moments", moment);
        return Access.keyId(moment);
    }

    private static ObjectNode ownMoment(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode moment = moment(call);
        if (!Json.str(me, "_id").equals(Json.str(moment, "membership_id")) && !Access.isAdmin(call)
                && !GroupsApi.isGroupAdmin(call.store, String.valueOf(Json.str(moment, "group_id")), me)) {
            throw HttpError.forbidden();
        }
        return moment;
    }

    private static Object patchMoment(Call call) {
        ObjectNode moment = ownMoment(call);
        applyMoment(call, moment, call.body());
        moment.put("modified", Json.now());
        return null;
    }

    private static Object pinMoment(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode moment = moment(call);
        ObjectNode module = CommunityApi.module(call);
        if (!Access.isAdmin(call) && !(module.path("preferences").path("canUserPin").asBoolean(false)
                && Json.str(me, "_id").equals(Json.str(moment, "membership_id")))) {
            throw HttpError.forbidden();
        }
        moment.put("isPinned", Json.bool(call.body(), "isPinned"));
        moment.put("modified", Json.now());
        return null;
    }

    /** Removes the moment with its comments and likes. */
    private static Object deleteMoment(Call call) {
        ObjectNode moment = ownMoment(call);
        String id = Json.str(moment, "_id");
        call.store.remove("moments", id);
        call.store.removeWhere("comments", c -> id.equals(Json.str(c, "moment_id")));
        call.store.removeWhere("likes", l -> id.equals(Json.str(l, "moment_id")));
        return null;
    }

    // ---- comments

    /** The field that points at content of a path's content type ("moments" -> moment_id...). */
    private static String contentField(String contentType) {
        switch (contentType.toLowerCase(Locale.ROOT)) {
            case "moments": return "moment_id";
            case "news": return "news_id";
            case "documents": return "document_id";
            case "photos": return "photo_id";
            case "birthdays":
            case "memberships": return "congratulatedMembership_id";
            case "comments": return "comment_id";
            default: throw HttpError.notFound();
        }
    }

    /** Comment, with its author (or the group it was posted as), mentions and replies. */
    private static ObjectNode commentView(Store store, ObjectNode comment, ObjectNode me) {
        ObjectNode view = (ObjectNode) Json.publicCopy(comment);
        view.set("appendedMembership", Views.appendedMembership(store, Json.str(comment, "membership_id")));
        ObjectNode group = store.get("groups", Json.str(comment, "group_id"));
        if (group != null) {
            view.set("appendedGroup", Views.appendedGroup(store, group, me));
        }
        ArrayNode mentioned = view.putArray("mentionedMemberships");
        for (JsonNode id : comment.path("@mentionedMembershipIds")) {
            ObjectNode appended = Views.appendedMembership(store, id.asText());
            if (appended != null) {
                mentioned.add(appended);
            }
        }
        ArrayNode children = view.putArray("childComments");
        for (ObjectNode child : Lists.sort(store.where("comments", "parentComment_id", Json.str(comment, "_id")), "created:asc")) {
            children.add(commentView(store, child, me));
        }
        return view;
    }

    /** Comment[]: the top-level comments on the content, oldest first, each with its replies. */
    private static Object comments(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        String field = contentField(call.param("contentType"));
        List<ObjectNode> views = new ArrayList<>();
        List<ObjectNode> comments = call.store.find("comments", c -> call.param("contentId").equals(Json.str(c, field))
                && Json.str(c, "parentComment_id") == null);
        for (ObjectNode comment : Lists.page(call, Lists.sort(call, comments, "created:asc"))) {
            views.add(commentView(call.store, comment, me));
        }
        return views;
    }

    private static Object comment(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        ObjectNode comment = Access.inCommunity(call, "comments", call.param("id"));
        if (!call.param("contentId").equals(Json.str(comment, contentField(call.param("contentType"))))) {
            throw HttpError.notFound();
        }
        return commentView(call.store, comment, me);
    }

    /** The caller's membership id, or 403 when the body names another (as the posting member). */
    private static String author(Call call, ObjectNode me) {
        String membershipId = call.field("membership_id");
        if (membershipId != null && !membershipId.equals(Json.str(me, "_id"))) {
            ObjectNode other = Access.membership(call, membershipId);
            if (!Access.mayActFor(call, me, other)) {
                throw HttpError.forbidden();
            }
            return membershipId;
        }
        return Json.str(me, "_id");
    }

    /** ObjectId: a comment (or a reply, parentComment_id) on one piece of content, optionally as a group. */
    private static Object postComment(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode module = Access.module(call);
        if (!module.path("preferences").path("canComment").asBoolean(true)) {
            throw HttpError.forbidden();
        }
        JsonNode input = call.body();
        ObjectNode comment = Json.obj();
        comment.put("community_id", call.param("cid"));
        comment.put("module_id", Json.str(module, "_id"));
        comment.put("membership_id", Json.str(me, "_id"));
        int targets = 0;
        for (String field : CONTENT_FIELDS) {
            if (Json.str(input, field) != null) {
                comment.put(field, Json.str(input, field));
                targets++;
            }
        }
        String parentId = Json.str(input, "parentComment_id");
        ObjectNode parent = parentId == null ? null : Access.inCommunity(call, "comments", parentId);
        if (parent != null) {
            for (String field : CONTENT_FIELDS) {
                if (Json.str(parent, field) != null && !comment.has(field)) {
                    comment.put(field, Json.str(parent, field));
                    targets++;
                }
            }
            comment.put("parentComment_id", parentId);
        }
        if (targets == 0) {
            throw HttpError.badRequest("Nothing to comment on.");
        }
        comment.put("depth", parent == null ? 0 : parent.path("depth").asInt(0) + 1);
        String groupId = Json.str(input, "group_id");
        if (groupId != null) {
            if (!GroupsApi.isGroupAdmin(call.store, groupId, me)) {
                throw HttpError.forbidden();
            }
            comment.put("group_id", groupId);
        }
        String body = Json.str(input, "body");
        if ((body == null || body.trim().isEmpty()) && input.path("images").size() == 0) {
            throw HttpError.badRequest("Please write a comment.");
        }
        comment.put("body", body);
        ArrayNode images = comment.putArray("images");
        Access.ids(input.path("images")).forEach(id -> images.addObject().put("_id", id));
        ArrayNode mentioned = comment.putArray("@mentionedMembershipIds");
        Access.ids(input.path("mentionedMembershipIds")).forEach(mentioned::add);
        call.store.insert("comments", comment);
        return Access.keyId(comment);
    }

    private static ObjectNode ownComment(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode comment = Access.inCommunity(call, "comments", call.param("id"));
        if (!Json.str(me, "_id").equals(Json.str(comment, "membership_id")) && !Access.isAdmin(call)) {
            throw HttpError.forbidden();
        }
        return comment;
    }

    private static Object patchComment(Call call) {
        ObjectNode comment = ownComment(call);
        JsonNode input = call.body();
        if (input.has("body")) {
            comment.put("body", Json.str(input, "body"));
        }
        if (input.has("images")) {
            ArrayNode images = comment.putArray("images");
            Access.ids(input.get("images")).forEach(id -> images.addObject().put("_id", id));
        }
        if (input.has("mentionedMembershipIds")) {
            ArrayNode mentioned = comment.putArray("@mentionedMembershipIds");
            Access.ids(input.get("mentionedMembershipIds")).forEach(mentioned::add);
        }
        comment.put("modified", Json.now());
        return null;
    }

    /** Removes the comment with its replies and likes. */
    private static Object deleteComment(Call call) {
        removeComment(call.store, ownComment(call));
        return null;
    }

    private static void removeComment(Store store, ObjectNode comment) {
        String id = Json.str(comment, "_id");
        for (ObjectNode child : store.where("comments", "parentComment_id", id)) {
            removeComment(store, child);
        }
        store.remove("comments", id);
        store.removeWhere("likes", l -> id.equals(Json.str(l, "comment_id")));
    }

    // ---- likes

    /** Like[]: the likes of the content, with who gave them. */
    private static Object likes(Call call) {
        Access.me(call);
        Access.module(call);
        String field = contentField(call.param("contentType"));
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode like : Lists.sort(call.store.where("likes", field, call.param("contentId")), "created:desc")) {
            ObjectNode view = (ObjectNode) Json.publicCopy(like);
            view.set("appendedMembership", Views.appendedMembership(call.store, Json.str(like, "membership_id")));
            views.add(view);
        }
        return Lists.page(call, views);
    }

    /** KeyId: likes content with an emoji; a second like of the same member replaces the emoji. */
    private static Object like(Call call) {
        ObjectNode me = Access.me(call);
        String membershipId = author(call, me);
        JsonNode input = call.body();
        String field = null;
        for (String candidate : CONTENT_FIELDS) {
            if (Json.str(input, candidate) != null) {
                field = candidate;
            }
        }
        if (field == null) {
            throw HttpError.badRequest("Nothing to like.");
        }
        String target = Json.str(input, field);
        String targetField = field;
        ObjectNode like = call.store.first("likes", l -> target.equals(Json.str(l, targetField)) && membershipId.equals(Json.str(l, "membership_id")));
        if (like == null) {
            like = Json.obj();
            like.put("community_id", call.param("cid"));
            like.put("module_id", Json.str(input, "module_id"));
            like.put("membership_id", membershipId);
            like.put(field, target);
            call.store.insert("likes", like);
        }
        like.put("emoji", Json.str(input, "emoji") != null ? Json.str(input, "emoji") : "\uD83D\uDC4D");
        like.put("modified", Json.now());
        return Access.keyId(like);
    }

    private static Object unlike(Call call) {
        return removeOwn(call, "likes");
    }

    /** Removes one of the caller's own likes, favorites or followers. */
    private static Object removeOwn(Call call, String collection) {
        ObjectNode me = Access.me(call);
        ObjectNode doc = Access.inCommunity(call, collection, call.param("id"));
        ObjectNode owner = call.store.get("memberships", Json.str(doc, "membership_id"));
        if (owner == null || !Access.mayActFor(call, me, owner)) {
            throw HttpError.forbidden();
        }
        call.store.remove(collection, Json.str(doc, "_id"));
        return null;
    }

    // ---- reports, favorites, followers

    /** Files a report about content or a member for the community's admins ("tickets"). */
    private static Object ticket(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode ticket = Access.input(call);
        ticket.put("community_id", call.param("cid"));
        ticket.put("ticketMembership_id", Json.str(me, "_id"));
        ticket.put("status", "OPEN");
        call.store.insert("tickets", ticket);
        System.out.println("Report for the admins of " + call.param("cid") + ": " + Json.str(ticket, "type") + " " + Json.str(ticket, "body"));
        return null;
    }

    /** Favorite[]: the member's favorites, optionally only those with the given club number, team or player. */
    private static Object favorites(Call call) {
        ObjectNode me = Access.me(call);
        String membershipId = call.query("membership_id") != null ? call.query("membership_id") : Json.str(me, "_id");
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode favorite : call.store.where("favorites", "membership_id", membershipId)) {
            boolean keep = call.param("cid").equals(Json.str(favorite, "community_id"));
            for (String key : new String[]{"clubNumber", "knltbTeamId", "tennisBondsnummer"}) {
                if (call.query(key) != null) {
                    keep &= call.query(key).equals(Json.str(favorite, key));
                }
            }
            if (keep) {
                views.add(Json.publicCopy(favorite));
            }
        }
        return views;
    }

    /** KeyId: stores a favorite (club, team or player) once per member. */
    private static Object addFavorite(Call call) {
        ObjectNode me = Access.me(call);
        String membershipId = author(call, me);
        ObjectNode favorite = Access.input(call);
        favorite.put("community_id", call.param("cid"));
        favorite.put("membership_id", membershipId);
        for (String key : new String[]{"clubNumber", "knltbTeamId", "tennisBondsnummer"}) {
            String value = Json.str(favorite, key);
            if (value != null) {
                ObjectNode existing = call.store.first("favorites", f -> membershipId.equals(Json.str(f, "membership_id"))
                        && value.equals(Json.str(f, key)));
                if (existing != null) {
                    return Access.keyId(existing);
                }
            }
        }
        call.store.insert("favorites", favorite);
        return Access.keyId(favorite);
    }

    private static final String[] FOLLOW_KEYS = {"news_id", "document_id", "moment_id", "photo_id", "album_id", "survey_id", "birthdayMembership_id"};

    /** Follower[]: what the member follows, optionally of one item (news_id=... etc.), of a module (module_id) and type. */
    private static Object followers(Call call) {
        ObjectNode me = Access.me(call);
        String membershipId = call.query("membership_id") != null ? call.query("membership_id") : Json.str(me, "_id");
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode follower : call.store.where("followers", "membership_id", membershipId)) {
            boolean keep = call.param("cid").equals(Json.str(follower, "community_id"));
            for (String key : FOLLOW_KEYS) {
                if (call.query(key) != null) {
                    keep &= call.query(key).equals(Json.str(follower, key));
                }
            }
            if (call.query("type") != null) {
                keep &= call.query("type").equals(Json.str(follower, "type"));
            }
            if (call.query("module_id") != null) {
                keep &= call.query("module_id").equals(Json.str(follower, "module_id")) && isModuleFollower(follower);
            }
            if (keep) {
                views.add(Json.publicCopy(follower));
            }
        }
        return views;
    }

    /** KeyId: follows an item or a module (to hear of its comments, content or reminders); following it again keeps one entry. */
    private static Object follow(Call call) {
        ObjectNode me = Access.me(call);
        String membershipId = author(call, me);
        ObjectNode follower = Access.input(call);
        follower.put("community_id", call.param("cid"));
        follower.put("membership_id", membershipId);
        for (String key : FOLLOW_KEYS) {
            String value = Json.str(follower, key);
            if (value != null) {
                String type = Json.str(follower, "type");
                ObjectNode existing = call.store.first("followers", f -> membershipId.equals(Json.str(f, "membership_id"))
                        && value.equals(Json.str(f, key)) && String.valueOf(type).equals(String.valueOf(Json.str(f, "type"))));
                if (existing != null) {
                    call.store.update("followers", Json.str(existing, "_id"), follower);
                    return Access.keyId(existing);
                }
            }
        }
        String moduleId = Json.str(follower, "module_id");
        if (moduleId != null && isModuleFollower(follower)) {
            String type = Json.str(follower, "type");
            ObjectNode existing = call.store.first("followers", f -> membershipId.equals(Json.str(f, "membership_id"))
                    && moduleId.equals(Json.str(f, "module_id")) && isModuleFollower(f) && String.valueOf(type).equals(String.valueOf(Json.str(f, "type"))));
            if (existing != null) {
                return Access.keyId(existing);
            }
        }
        call.store.insert("followers", follower);
        return Access.keyId(follower);
    }

    /** A follower of a whole module (its new content), not of one item in it. */
    private static boolean isModuleFollower(ObjectNode follower) {
        for (String key : FOLLOW_KEYS) {
            if (Json.str(follower, key) != null) {
                return false;
            }
        }
        return true;
    }
}
