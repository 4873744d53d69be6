/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Groups: one group (v1 Group with its memberships, v2 GroupResponse), its members (list, search,
 * join, add, leave, remove), admins, invites and requests for access, creating and changing
 * groups and their module preferences, and the group lists of the members and groups modules
 * (groups, circles, districts, teams, my groups, discover, search, invites, interactive groups).
 * Members are in "groupMemberships" (role "admin" or "member"); invites and requests in
 * "groupNonMembers" (status INVITED or REQUESTED_ACCESS). The members of an event's hidden
 * EVENT group are that event's registrations. A group has its own modules (its "modules"), whose
 * ids the module paths take like the community's (see module).
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class GroupsApi {

    private static final String A = "v2/app/communities/{cid}/";
    private static final String M = A + "modules/{mid}/";

    private GroupsApi() {
    }

    static void register(Router router) {
        router.get("communities/{cid}/groups/{gid}", GroupsApi::groupV1);
        router.get(A + "groups/{gid}", call -> groupResponse(call.store, group(call), Access.me(call), Access.isAdmin(call)));
        router.get(A + "groups/{gid}/memberships", GroupsApi::memberships);
        router.get(A + "groups/{gid}/memberships/search", GroupsApi::memberships);
        router.post(A + "groups/{gid}/memberships", GroupsApi::addMembership);
        router.delete(A + "groups/{gid}/memberships/{membershipId}", GroupsApi::removeMembership);

        router.get(M + "groups", call -> membersModuleGroups(call, "DEFAULT"));
        router.get(M + "groups/members_module_search", call -> membersModuleGroups(call, "DEFAULT"));
        router.get(M + "circles", call -> membersModuleGroups(call, "CIRCLE"));
        router.get(M + "circles/members_module_search", call -> membersModuleGroups(call, "CIRCLE"));
        router.get(M + "districts", call -> membersModuleGroups(call, "DISTRICT"));
        router.get(M + "districts/members_module_search", call -> membersModuleGroups(call, "DISTRICT"));
        router.get(M + "teams", GroupsApi::teams);
        router.get(M + "groups/search", GroupsApi::search);
        router.get(M + "contact_info_groups", GroupsApi::contactInfoGroups);
        router.get(M + "album_groups", call -> appended(call, mine(call)));
        router.get(M + "interactive_groups", GroupsApi::interactiveGroups);
        router.get(M + "my_invites", GroupsApi::myInvites);
        router.get(A + "comment_groups", GroupsApi::commentGroups);
        router.get(A + "app_groups", call -> appended(call, Lists.sort(visible(call), "name:asc")));
        router.get(A + "discover_groups", GroupsApi::discoverGroups);
        router.get(A + "my_groups", GroupsApi::myGroups);

        router.post(M + "groups", GroupsApi::create);
        router.patch(M + "groups/{gid}", GroupsApi::patch);
        router.patch(M + "groups/{gid}/modules_preferences", GroupsApi::patchModules);
        router.post(M + "groups/{gid}/invites", GroupsApi::invite);
        router.delete(M + "groups/{gid}/invites/{inviteId}", GroupsApi::deleteInvite);
        router.post(M + "groups/{gid}/requests", GroupsApi::requestAccess);
        router.delete(M + "groups/{gid}/requests/{membershipId}", GroupsApi::deleteRequest);
        router.post(M + "groups/{gid}/admins", call -> setAdmin(call, call.field("membership_id"), true));
        router.delete(M + "groups/{gid}/admins/{membershipId}", call -> setAdmin(call, call.param("membershipId"), false));
    }

    // ---- lookups and views

    static ObjectNode group(Call call) {
        Access.me(call);
        return Access.inCommunity(call, "groups", call.param("gid"));
    }

    /** A group's own module (an entry of its "modules") with its community and group ("@group_id"), or null. */
    static ObjectNode module(Store store, String moduleId) {
        for (ObjectNode group : store.all("groups")) {
            for (JsonNode module : group.path("modules")) {
                if (moduleId.equals(Json.str(module, "_id"))) {
                    ObjectNode view = ((ObjectNode) module).deepCopy();
                    view.put("community_id", Json.str(group, "community_id"));
                    view.put("@group_id", Json.str(group, "_id"));
                    return view;
                }
            }
        }
        return null;
    }

    static boolean isGroupAdmin(Store store, String groupId, ObjectNode me) {
        ObjectNode membership = Views.groupMembership(store, groupId, me);
        return membership != null && "admin".equals(Json.str(membership, "role"));
    }

    private static void requireGroupAdmin(Call call, ObjectNode group, ObjectNode me) {
        if (!Access.isAdmin(call) && !isGroupAdmin(call.store, Json.str(group, "_id"), me)) {
            throw HttpError.forbidden();
        }
    }

    /** The members of a group: its group memberships, or for an EVENT group the event's registrations. */
    static List<ObjectNode> members(Store store, ObjectNode group) {
        String eventId = Json.str(group, "@event_id");
        if (eventId != null) {
            return store.where("eventRegistrations", "event_id", eventId);
        }
        return store.where("groupMemberships", "group_id", Json.str(group, "_id"));
    }

    /** GroupMembershipResponse (role ADMIN or MEMBER). */
    static ObjectNode membershipView(Store store, ObjectNode group, ObjectNode member) {
        ObjectNode view = Json.obj();
        view.put("_id", Json.str(member, "_id"));
        view.put("group_id", Json.str(group, "_id"));
        view.put("community_id", Json.str(group, "community_id"));
        view.put("membership_id", Json.str(member, "membership_id"));
        view.put("title", Json.str(member, "title"));
        view.put("comment", Json.str(member, "comment"));
        view.put("category", Json.str(member, "category"));
        view.put("role", (Json.str(member, "role") != null ? Json.str(member, "role") : "member").toUpperCase(Locale.ROOT));
        view.set("appendedMembership", Views.appendedMembership(store, Json.str(member, "membership_id")));
        return view;
    }

    /** GroupResponse: the group, its members and the open invites and requests (all for its admins, else the caller's own). */
    static ObjectNode groupResponse(Store store, ObjectNode group, ObjectNode me, boolean communityAdmin) {
        String id = Json.str(group, "_id");
        ObjectNode view = Json.obj();
        view.put("_id", id);
        view.put("community_id", Json.str(group, "community_id"));
        view.put("about", Json.str(group, "about"));
        view.put("created", Json.str(group, "created"));
        view.set("appendedGroup", Views.appendedGroup(store, group, me));
        ArrayNode members = view.putArray("groupMemberships");
        for (ObjectNode member : Lists.sort(members(store, group), "role:asc")) {
            if (store.get("memberships", Json.str(member, "membership_id")) != null) {
                members.add(membershipView(store, group, member));
            }
        }
        ArrayNode nonMembers = view.putArray("nonMembers");
        boolean admin = communityAdmin || isGroupAdmin(store, id, me);
        for (ObjectNode nonMember : store.where("groupNonMembers", "group_id", id)) {
            if (admin || Json.str(me, "_id").equals(Json.str(nonMember, "membership_id"))) {
                ObjectNode item = nonMembers.addObject();
                // a non-member is known by the membership id (the app removes rows and sends deletes by it)
                item.put("_id", Json.str(nonMember, "membership_id"));
                item.set("appendedMembership", Views.appendedMembership(store, Json.str(nonMember, "membership_id")));
                item.put("status", Json.str(nonMember, "status"));
                item.put("created", Json.str(nonMember, "created"));
            }
        }
        return view;
    }

    /** Group (v1): the group with its members (membership_id, category, comment) and preferences. */
    private static Object groupV1(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        ObjectNode view = Json.pick(group, "_id", "created", "modified", "name", "community_id", "photo", "about",
                "extraFields", "externalReferences", "images");
        ArrayNode members = view.putArray("groupMemberships");
        for (ObjectNode member : members(call.store, group)) {
            members.add(Json.pick(member, "membership_id", "category", "comment"));
        }
        ObjectNode preferences = view.putObject("preferences");
        preferences.put("isGroupVisible", !"HIDDEN".equals(Json.str(group, "visibility")));
        preferences.put("canComment", true);
        preferences.put("canJoin", "PUBLIC".equals(Json.str(group, "access")) && !Views.isGroupMember(call.store, Json.str(group, "_id"), me));
        preferences.put("type", Json.str(group, "type"));
        return view;
    }

    /** The community's groups of ordinary kinds (not the hidden event groups). */
    private static List<ObjectNode> communityGroups(Call call) {
        return call.store.find("groups", g -> call.param("cid").equals(Json.str(g, "community_id"))
                && !"EVENT".equals(Json.str(g, "type")));
    }

    /** Groups the caller can see: visible ones and those the caller is in. */
    private static List<ObjectNode> visible(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode group : communityGroups(call)) {
            if (!"HIDDEN".equals(Json.str(group, "visibility")) || Views.isGroupMember(call.store, Json.str(group, "_id"), me)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** The caller's groups, by name. */
    private static List<ObjectNode> mine(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode group : Lists.sort(communityGroups(call), "name:asc")) {
            if (Views.isGroupMember(call.store, Json.str(group, "_id"), me)) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static List<ObjectNode> appended(Call call, List<ObjectNode> groups) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode group : Lists.page(call, groups)) {
            views.add(Views.appendedGroup(call.store, group, me));
        }
        return views;
    }

    // ---- members

    /** GroupMembershipResponse[]: the members (filtered by q on their names). */
    private static Object memberships(Call call) {
        ObjectNode group = group(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode member : members(call.store, group)) {
            if (call.store.get("memberships", Json.str(member, "membership_id")) != null) {
                views.add(membershipView(call.store, group, member));
            }
        }
        views = Lists.search(call, views, "appendedMembership.fullName", "title");
        return Lists.page(call, Lists.sort(call, views, "role:asc,appendedMembership.lastName:asc"));
    }

    private static ObjectNode addMember(Store store, ObjectNode group, String membershipId, String role) {
        ObjectNode member = Json.obj();
        member.put("group_id", Json.str(group, "_id"));
        member.put("community_id", Json.str(group, "community_id"));
        member.put("membership_id", membershipId);
        member.put("role", role);
        store.insert("groupMemberships", member);
        store.removeWhere("groupNonMembers", n -> Json.str(group, "_id").equals(Json.str(n, "group_id"))
                && membershipId.equals(Json.str(n, "membership_id")));
        return member;
    }

    /**
     * Joins (the caller: a public group, or one the caller is invited to) or adds someone
     * (group or community admins, also accepting a request for access).
     */
    private static Object addMembership(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        String groupId = Json.str(group, "_id");
        String membershipId = call.field("membership_id") != null ? call.field("membership_id") : Json.str(me, "_id");
        ObjectNode membership = Access.membership(call, membershipId);
        if (Views.isGroupMember(call.store, groupId, membership)) {
            return null;
        }
        boolean self = membershipId.equals(Json.str(me, "_id"));
        boolean invited = call.store.first("groupNonMembers", n -> groupId.equals(Json.str(n, "group_id"))
                && membershipId.equals(Json.str(n, "membership_id")) && "INVITED".equals(Json.str(n, "status"))) != null;
        if (!(self && ("PUBLIC".equals(Json.str(group, "access")) || invited))) {
            requireGroupAdmin(call, group, me);
        }
        addMember(call.store, group, membershipId, "member");
        return null;
    }

    /**
     * Leaves (the caller) or removes someone (group or community admins); the last admin can't leave
     * while others stay, and the group is archived when its last member leaves.
     */
    private static Object removeMembership(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        String groupId = Json.str(group, "_id");
        String membershipId = call.param("membershipId");
        if (!membershipId.equals(Json.str(me, "_id"))) {
            requireGroupAdmin(call, group, me);
        }
        ObjectNode member = call.store.first("groupMemberships", gm -> groupId.equals(Json.str(gm, "group_id"))
                && membershipId.equals(Json.str(gm, "membership_id")));
        if (member == null) {
            throw HttpError.notFound();
        }
        if ("admin".equals(Json.str(member, "role")) && call.store.find("groupMemberships", gm -> groupId.equals(Json.str(gm, "group_id"))
                && "admin".equals(Json.str(gm, "role"))).size() == 1 && members(call.store, group).size() > 1) {
            throw new HttpError(409, "Make someone else admin of this group first.");
        }
        call.store.remove("groupMemberships", Json.str(member, "_id"));
        if (members(call.store, group).isEmpty()) {
            group.put("state", "ARCHIVED");
        }
        return null;
    }

    private static Object setAdmin(Call call, String membershipId, boolean admin) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        requireGroupAdmin(call, group, me);
        String groupId = Json.str(group, "_id");
        ObjectNode member = call.store.first("groupMemberships", gm -> groupId.equals(Json.str(gm, "group_id"))
                && String.valueOf(membershipId).equals(Json.str(gm, "membership_id")));
        if (member == null) {
            if (!admin) {
                throw HttpError.notFound();
            }
            member = addMember(call.store, group, Json.str(Access.membership(call, membershipId), "_id"), "admin");
        }
        member.put("role", admin ? "admin" : "member");
        member.put("modified", Json.now());
        return null;
    }

    // ---- invites and requests

    private static ObjectNode nonMember(Store store, ObjectNode group, String membershipId, String status) {
        String groupId = Json.str(group, "_id");
        ObjectNode entry = store.first("groupNonMembers", n -> groupId.equals(Json.str(n, "group_id"))
                && membershipId.equals(Json.str(n, "membership_id")));
        if (entry == null) {
            entry = Json.obj();
            entry.put("group_id", groupId);
            entry.put("community_id", Json.str(group, "community_id"));
            entry.put("membership_id", membershipId);
            store.insert("groupNonMembers", entry);
        }
        entry.put("status", status);
        return entry;
    }

    /** Invites members; a member who asked for access is let in at once. */
    private static Object invite(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        requireGroupAdmin(call, group, me);
        for (String membershipId : Access.ids(call.body().path("membershipIds"))) {
            ObjectNode membership = Access.membership(call, membershipId);
            if (Views.isGroupMember(call.store, Json.str(group, "_id"), membership)) {
                continue;
            }
            ObjectNode entry = nonMember(call.store, group, membershipId, "INVITED");
            entry.put("@invitedBy", Json.str(me, "_id"));
        }
        return null;
    }

    /** Withdraws an invite (admins) or declines it (the invited member); by invite id or membership id. */
    private static Object deleteInvite(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        String id = call.param("inviteId");
        ObjectNode entry = call.store.first("groupNonMembers", n -> Json.str(group, "_id").equals(Json.str(n, "group_id"))
                && "INVITED".equals(Json.str(n, "status")) && (id.equals(Json.str(n, "_id")) || id.equals(Json.str(n, "membership_id"))));
        if (entry == null) {
            throw HttpError.notFound();
        }
        if (!Json.str(me, "_id").equals(Json.str(entry, "membership_id"))) {
            requireGroupAdmin(call, group, me);
        }
        call.store.remove("groupNonMembers", Json.str(entry, "_id"));
        return null;
    }

    private static Object requestAccess(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        if (Views.isGroupMember(call.store, Json.str(group, "_id"), me)) {
            return null;
        }
        if (!Json.bool(group, "canRequestAccess") && !"PUBLIC".equals(Json.str(group, "access"))) {
            throw HttpError.forbidden();
        }
        nonMember(call.store, group, Json.str(me, "_id"), "REQUESTED_ACCESS");
        return null;
    }

    /** Withdraws a request (the member) or turns it down (admins). */
    private static Object deleteRequest(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        String id = call.param("membershipId");
        if (!id.equals(Json.str(me, "_id"))) {
            requireGroupAdmin(call, group, me);
        }
        int removed = call.store.removeWhere("groupNonMembers", n -> Json.str(group, "_id").equals(Json.str(n, "group_id"))
                && "REQUESTED_ACCESS".equals(Json.str(n, "status")) && (id.equals(Json.str(n, "membership_id")) || id.equals(Json.str(n, "_id"))));
        if (removed == 0) {
            throw HttpError.notFound();
        }
        return null;
    }

    // ---- create and change

    /** The group's picture: image_id becomes its images and photo URL. */
    private static void setImage(Call call, ObjectNode group, String imageId) {
        if (imageId == null) {
            return;
        }
        group.putArray("images").addObject().put("_id", imageId);
        group.put("photo", Access.host(call) + "communities/" + call.param("cid") + "/pictures/" + imageId);
    }

    /** ObjectId: a new group (when the module allows adding groups) with the caller as its admin. */
    private static Object create(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode module = CommunityApi.module(call);
        if (!Access.isAdmin(call) && !module.path("preferences").path("canAddGroups").asBoolean(false)) {
            throw HttpError.forbidden();
        }
        ObjectNode group = Json.obj();
        group.put("community_id", call.param("cid"));
        group.put("module_id", Json.str(module, "_id"));
        group.put("name", Access.required(call, "name"));
        group.put("type", "DEFAULT");
        group.put("access", call.field("access") != null ? call.field("access") : "PRIVATE");
        group.put("visibility", call.field("visibility") != null ? call.field("visibility") : "VISIBLE");
        group.put("state", "ORIGINAL");
        group.put("color", call.field("color"));
        group.put("canRequestAccess", true);
        group.put("showTimeline", true);
        group.putArray("images");
        ArrayNode modules = group.putArray("modules");
        for (String type : new String[]{"EVENTS", "MOMENTS"}) {
            ObjectNode source = call.store.first("modules", m -> call.param("cid").equals(Json.str(m, "community_id"))
                    && type.equals(Json.str(m, "type")));
            if (source != null) {
                ObjectNode entry = Json.pick(source, "name", "type");
                entry.put("_id", Store.newId());
                ObjectNode preferences = entry.putObject("preferences");
                preferences.put("canComment", true);
                preferences.put(type.equals("EVENTS") ? "canAddEvents" : "canUserPost", true);
                preferences.put("canAdd", "EVERYONE");
                modules.add(entry);
            }
        }
        setImage(call, group, call.field("image_id"));
        call.store.insert("groups", group);
        addMember(call.store, group, Json.str(me, "_id"), "admin");
        return Access.keyId(group);
    }

    private static Object patch(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        requireGroupAdmin(call, group, me);
        JsonNode input = call.body();
        for (String field : new String[]{"name", "about", "color", "canRequestAccess", "state", "access", "visibility"}) {
            if (input.hasNonNull(field)) {
                group.set(field, input.get(field));
            }
        }
        setImage(call, group, call.field("image_id"));
        group.put("modified", Json.now());
        return null;
    }

    /** Sets canComment and who may add events and posts in the group's modules. */
    private static Object patchModules(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode group = group(call);
        requireGroupAdmin(call, group, me);
        JsonNode input = call.body();
        for (JsonNode module : group.path("modules")) {
            ObjectNode preferences = module.has("preferences") ? (ObjectNode) module.get("preferences") : ((ObjectNode) module).putObject("preferences");
            if (input.hasNonNull("canComment")) {
                preferences.put("canComment", input.get("canComment").asBoolean());
            }
            String type = Json.str(module, "type");
            String canAdd = Json.str(input, "EVENTS".equals(type) ? "canAddEvents" : "MOMENTS".equals(type) ? "canAddPosts" : "-");
            if (canAdd != null) {
                preferences.put("canAdd", canAdd);
                preferences.put("EVENTS".equals(type) ? "canAddEvents" : "canUserPost", !"DISABLED".equals(canAdd));
            }
        }
        group.put("modified", Json.now());
        return null;
    }

    // ---- lists

    private static String section(String name) {
        return name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /** MembersModuleGroupResponse[]: the visible groups of a type, by name, with their index letter (q filters). */
    private static Object membersModuleGroups(Call call, String type) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode group : visible(call)) {
            if (type.equals(Json.str(group, "type")) && !"ARCHIVED".equals(Json.str(group, "state"))) {
                groups.add(group);
            }
        }
        groups = Lists.search(call, Lists.sort(call, groups, "name:asc"), "name", "about");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode group : Lists.page(call, groups)) {
            ObjectNode view = Json.obj();
            view.put("_id", Json.str(group, "_id"));
            view.put("section", section(Json.str(group, "name")));
            view.set("appendedGroup", Views.appendedGroup(call.store, group, me));
            views.add(view);
        }
        return views;
    }

    /** TeamsModuleGroupsResponse[]: the team groups with their activity and display order from the partner data. */
    private static Object teams(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> teams = new ArrayList<>();
        for (ObjectNode group : visible(call)) {
            if ("TEAM".equals(Json.str(group, "type"))) {
                teams.add(group);
            }
        }
        teams = Lists.sort(teams, "externalReferences.displaygrouporder:asc,externalReferences.displayteamorder:asc,name:asc");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode group : Lists.page(call, teams)) {
            JsonNode references = group.path("externalReferences");
            ObjectNode view = Json.obj();
            view.put("_id", Json.str(group, "_id"));
            view.set("appendedGroup", Views.appendedGroup(call.store, group, me));
            view.put("activity", Json.str(references, "activity"));
            view.put("displayGroupName", Json.str(references, "displaygroupname"));
            if (references.has("displayteamorder")) {
                view.put("displayTeamOrder", references.get("displayteamorder").asInt());
            }
            if (references.has("displaygrouporder")) {
                view.put("displayGroupOrder", references.get("displaygrouporder").asInt());
            }
            views.add(view);
        }
        return views;
    }

    /** AppendedGroup[]: visible groups whose name or description holds q. */
    private static Object search(Call call) {
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode group : visible(call)) {
            if (!"ARCHIVED".equals(Json.str(group, "state"))) {
                groups.add(group);
            }
        }
        return appended(call, Lists.search(call, Lists.sort(groups, "name:asc"), "name", "about"));
    }

    /** AppendedGroup[]: the groups the contact info module shows (its "@group_ids"), else all visible ones. */
    private static Object contactInfoGroups(Call call) {
        ObjectNode module = Access.module(call);
        List<String> chosen = Access.ids(module.path("@group_ids"));
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode group : Lists.sort(visible(call), "name:asc")) {
            if (chosen.isEmpty() || chosen.contains(Json.str(group, "_id"))) {
                groups.add(group);
            }
        }
        return appended(call, groups);
    }

    /** AppendedGroup[]: the caller's groups that have a module of the given type (moduleType), or any module. */
    private static Object interactiveGroups(Call call) {
        String type = call.query("moduleType");
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode group : mine(call)) {
            if ("ARCHIVED".equals(Json.str(group, "state")) || group.path("modules").size() == 0) {
                continue;
            }
            boolean hasType = type == null;
            for (JsonNode module : group.path("modules")) {
                hasType |= type != null && type.equals(Json.str(module, "type"));
            }
            if (hasType) {
                groups.add(group);
            }
        }
        return appended(call, groups);
    }

    /** AppendedGroup[]: the groups the caller is invited to. */
    private static Object myInvites(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode entry : call.store.where("groupNonMembers", "membership_id", Json.str(me, "_id"))) {
            ObjectNode group = call.store.get("groups", Json.str(entry, "group_id"));
            if (group != null && "INVITED".equals(Json.str(entry, "status"))) {
                groups.add(group);
            }
        }
        return appended(call, groups);
    }

    /** AppendedGroup[]: the groups the caller may post as (those the caller is admin of). */
    private static Object commentGroups(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode group : mine(call)) {
            if (isGroupAdmin(call.store, Json.str(group, "_id"), me)) {
                groups.add(group);
            }
        }
        return appended(call, groups);
    }

    /** AppendedGroup[]: visible groups the caller is not in but may join or ask to join. */
    private static Object discoverGroups(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> groups = new ArrayList<>();
        for (ObjectNode group : Lists.sort(communityGroups(call), "name:asc")) {
            if (!"HIDDEN".equals(Json.str(group, "visibility")) && !"ARCHIVED".equals(Json.str(group, "state"))
                    && !Views.isGroupMember(call.store, Json.str(group, "_id"), me)
                    && ("PUBLIC".equals(Json.str(group, "access")) || Json.bool(group, "canRequestAccess"))) {
                groups.add(group);
            }
        }
        return appended(call, Lists.search(call, groups, "name", "about"));
    }

    /** MyGroupsResponse: the caller's groups sorted into admin, other, district, circle, team, invited and archived. */
    private static Object myGroups(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode view = Json.obj();
        for (String part : new String[]{"adminGroups", "others", "districts", "circles", "teams", "invites", "archived"}) {
            view.putArray(part);
        }
        for (ObjectNode group : mine(call)) {
            String part;
            if ("ARCHIVED".equals(Json.str(group, "state"))) {
                part = "archived";
            } else if ("DISTRICT".equals(Json.str(group, "type"))) {
                part = "districts";
            } else if ("CIRCLE".equals(Json.str(group, "type"))) {
                part = "circles";
            } else if ("TEAM".equals(Json.str(group, "type"))) {
                part = "teams";
            } else if (isGroupAdmin(call.store, Json.str(group, "_id"), me)) {
                part = "adminGroups";
            } else {
                part = "others";
            }
            ((ArrayNode) view.get(part)).add(Views.appendedGroup(call.store, group, me));
        }
        for (ObjectNode entry : call.store.where("groupNonMembers", "membership_id", Json.str(me, "_id"))) {
            ObjectNode group = call.store.get("groups", Json.str(entry, "group_id"));
            if (group != null && "INVITED".equals(Json.str(entry, "status"))) {
                ((ArrayNode) view.get("invites")).add(Views.appendedGroup(call.store, group, me));
            }
        }
        return view;
    }
}
