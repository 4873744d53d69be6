/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Communities and what the app loads for one at start: registration/search, communities (by id
 * and by appIdAndroid), customizations and the customizations menu, modules, pages, page feeds
 * and the overview widgets (see Widgets).
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

final class CommunityApi {

    private CommunityApi() {
    }

    static void register(Router router) {
        router.open("GET", "registration/search", CommunityApi::search);
        router.open("GET", "communities", CommunityApi::byAppId);
        router.open("GET", "communities/{cid}", call -> Json.publicCopy(community(call)));
        router.open("GET", "communities/{cid}/customizations", CommunityApi::customizations);
        router.get("v2/app/communities/{cid}/customizations/menu", CommunityApi::menu);
        router.get("communities/{cid}/modules", CommunityApi::modules);
        router.get("communities/{cid}/pages", CommunityApi::pages);
        router.get("communities/{cid}/modules/{mid}/pages/{pid}/feeds", CommunityApi::feeds);
        router.get("v2/app/communities/{cid}/modules/{mid}/widgets", call -> Widgets.list(call));
    }

    static ObjectNode community(Call call) {
        return call.store.require("communities", call.param("cid"));
    }

    /** The module {mid} of community {cid} (a group's own module too, see GroupsApi.module), or a 404. */
    static ObjectNode module(Call call) {
        ObjectNode module = call.store.get("modules", call.param("mid"));
        if (module == null) {
            module = GroupsApi.module(call.store, call.param("mid"));
        }
        if (module == null || !call.param("cid").equals(Json.str(module, "community_id"))) {
            throw HttpError.notFound();
        }
        return module;
    }

    /** CommunitySearch[]: communities whose name, place or description holds the query text. */
    private static Object search(Call call) {
        List<ObjectNode> found = Lists.search(call, call.store.all("communities"), "name", "addresses", "info.about");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode community : Lists.page(call, Lists.sort(call, found, "name:asc"))) {
            views.add(Views.communitySearch(call.store, community));
        }
        return views;
    }

    /** Community[]: the communities whose app is the given Android application id. */
    private static Object byAppId(Call call) {
        String appId = call.query("appIdAndroid");
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode community : call.store.all("communities")) {
            if (appId == null || appId.equals(Json.str(community.path("preferences"), "appIdAndroid"))) {
                views.add(Json.publicCopy(community));
            }
        }
        return views;
    }

    private static Object customizations(Call call) {
        community(call);
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode customization : call.store.where("customizations", "community_id", call.param("cid"))) {
            views.add(Json.publicCopy(customization));
        }
        return views;
    }

    /**
     * CustomizationsMenu: the bottom tabs and the personal and other menu items of the community,
     * leaving out items of modules that are gone or disabled.
     */
    private static Object menu(Call call) {
        community(call);
        call.requireMe(call.param("cid"));
        ObjectNode stored = call.store.get("customizationMenus", call.param("cid"));
        ObjectNode view = Json.obj();
        for (String part : new String[]{"bottom", "personal", "others"}) {
            ArrayNode items = view.putArray(part);
            for (JsonNode item : stored == null ? Json.arr() : stored.path(part)) {
                if ("MODULE".equals(Json.str(item, "type"))) {
                    ObjectNode module = call.store.get("modules", Json.str(item, "module_id"));
                    if (module == null || !Json.bool(module, "isEnabled")) {
                        continue;
                    }
                }
                items.add(Json.pick(item, "type", "value", "module_id", "iconFa"));
            }
        }
        return view;
    }

    /** Module[]: the community's modules in their order. */
    private static Object modules(Call call) {
        community(call);
        call.requireMe(call.param("cid"));
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode module : Lists.sort(call.store.where("modules", "community_id", call.param("cid")), "orderNumber:asc")) {
            ObjectNode view = Views.module(call.store, module);
            // the caller's own rights: admins may pin moments (as SocialApi.pinMoment allows)
            if (Access.isAdmin(call) && view.path("preferences").isObject()) {
                ((ObjectNode) view.get("preferences")).put("canUserPin", true);
            }
            views.add(view);
        }
        return views;
    }

    /** Page[]: the pages of the community's modules. */
    private static Object pages(Call call) {
        community(call);
        call.requireMe(call.param("cid"));
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode page : call.store.where("pages", "community_id", call.param("cid"))) {
            views.add(Json.publicCopy(page));
        }
        return views;
    }

    /** Feed[]: the feeds of a page. */
    private static Object feeds(Call call) {
        module(call);
        call.requireMe(call.param("cid"));
        ObjectNode page = call.store.get("pages", call.param("pid"));
        if (page == null || !call.param("mid").equals(Json.str(page, "module_id"))) {
            throw HttpError.notFound();
        }
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode feed : call.store.where("feeds", "@page_id", call.param("pid"))) {
            views.add(Json.publicCopy(feed));
        }
        return views;
    }
}
