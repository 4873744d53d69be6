package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.customization.Customization;
import nl.alvinor.socie.model.customization.CustomizationsMenu;
import nl.alvinor.socie.model.images_files.Feed;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupInvitePostInput;
import nl.alvinor.socie.model.modules.groups.GroupMembershipsPostInput;
import nl.alvinor.socie.model.modules.groups.GroupModulePatchInput;
import nl.alvinor.socie.model.modules.groups.GroupPatchInput;
import nl.alvinor.socie.model.modules.groups.MyGroupsResponse;
import nl.alvinor.socie.model.modules.media.AlbumPhotosResponse;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaAlbumEditBy;
import nl.alvinor.socie.model.modules.media.MediaAlbumPatchInput;
import nl.alvinor.socie.model.modules.media.MediaAlbumPostInput;
import nl.alvinor.socie.model.modules.media.MediaItem;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.partners.allunited.LadderLeague;
import nl.alvinor.socie.model.post.PostBodyImageId;
import nl.alvinor.socie.util.UtilServer;

public class VolleyFeedLoader {

    private String community_id;
    /**
     * Static, so every loader instance shares one queue. Every request method here dereferences it
     * directly, so it must be set before any of them is called.
     */
    private static RequestQueue volleyRequestQueue;
    private Object listener;
    private Map<String, String> headers;

    public interface VolleyFeedListener<E> {

        void onResponse(E response);

        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    /**
     * Success callback used by most requests. It forwards the parsed body only when the current
     * listener implements VolleyFeedListener. Any other listener, including null, gets no success
     * notice.
     */
    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    public void postGroupInvites(String module_id, String group_id, Collection<String> membership_ids) {

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module_id + "/groups/" + group_id + "/invites/";

        GroupInvitePostInput postInput = new GroupInvitePostInput();
        // An empty collection is sent as an empty membershipIds array.
        postInput.membershipIds = membership_ids.toArray(new String[]{});

        // Building a request with a body can throw IOException. It is then reported to Crashlytics
        // and logged, and the listener hears nothing.
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postInput, new SocieResponseListener<Void>(), resultErrorListener(url)));

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getMyGroups() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/my_groups";
        volleyRequestQueue.add(new GsonRequest<>(url, MyGroupsResponse.class, headers, new SocieResponseListener<MyGroupsResponse>(), resultErrorListener(url)));
    }

    public void postGroupMembership(String group_id, String membership_id) {

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/groups/" + group_id + "/memberships/";

        GroupMembershipsPostInput postInput = new GroupMembershipsPostInput();
        postInput.membership_id = membership_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postInput, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void postRequestAccess(String group_id, String membership_id){
        // Without a GROUPS module the method returns early and queues nothing. The listener then
        // gets neither a response nor a failure.
        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/"+module.get_id()+"/groups/" + group_id + "/requests/" ;

        try {
            // The POST carries no body; the group and the module id in the path identify the
            // request.
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void deleteGroupRequest(String group_id) {
        // If the own membership is unknown, nothing is sent and no callback follows.
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership!= null)
            deleteGroupRequest(group_id, membership.get_id());
    }

    public void deleteGroupRequest(String group_id, String membership_id) {
        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module.get_id()+"/groups/" + group_id + "/requests/" + membership_id;

        try {
            // The membership id is the last path segment, so it is sent as the request to delete.
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void deleteGroupInvite(String group_id, String invite_id) {

        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module.get_id()+"/groups/" + group_id + "/invites/" + invite_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void patchGroup(String group_id, GroupPatchInput groupPatchInput) {

        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost()+
                "v2/app/communities/" + community_id + "/modules/"+module.get_id()+"/groups/"+group_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers, groupPatchInput, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void patchGroupModule(String group_id, GroupModulePatchInput groupModulePatchInput) {

        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost()+
                "v2/app/communities/" + community_id + "/modules/"+module.get_id()+"/groups/"+group_id+"/modules_preferences";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers, groupModulePatchInput, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getDiscoverGroups() {

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/discover_groups";

        // Plain GET with headers only; failures go through the shared error listener built for
        // this url.
        volleyRequestQueue.add(new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url)));
    }

    public void getGroupsSearch(String s) {

        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/"+ module.get_id()+"/groups//search?q="+s;

        volleyRequestQueue.add(new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url)));
    }


    public void getMyInvites() {

        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/"+module.get_id()+"/my_invites";

        volleyRequestQueue.add(new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url)));
    }

    public void deleteGroupMembership(String group_id, String membership_id) {

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/groups/" + group_id + "/memberships/" + membership_id;
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * CUSTOMIZATIONS
     **/

    public void getCustomization() {

        String url = UtilServer.getHost() + "communities/"
                + community_id + "/customizations/";
        volleyRequestQueue.add(new GsonRequest<>(url, Customization[].class, headers,
                resultCustomization(), resultErrorListener(url)));
    }

    private Response.Listener<Customization[]> resultCustomization() {
        return response -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

            // Only the first entry is used; any further customizations in the response are
            // ignored.
            Customization customization = null;
            // An empty array still stores null as the customization, which replaces whatever was
            // stored before. The splash screen then gets null.
            if (response.length > 0)
                customization = response[0];

            DataController.getInstance().setCustomization(customization);

            // Unlike the instanceof checks elsewhere, this calls getClass() on the listener, so it
            // needs a non-null listener. It also matches ActSplashscreen exactly, so a subclass
            // would not receive the result.
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onCustomizationResult(
                        customization);
            }
        };
    }


    public void getCustomizationsMenu() {

        String url = UtilServer.getHost() + "v2/app/communities/"
                + community_id + "/customizations/menu";
        volleyRequestQueue.add(new GsonRequest<>(url, CustomizationsMenu.class, headers,
                onGetCustomizationsMenu(), resultErrorListener(url)));
    }

    private Response.Listener<CustomizationsMenu> onGetCustomizationsMenu() {
        return (response) -> {

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }

    /**
     * MODULES
     **/

    public void getModules() {

        String url = UtilServer.getHost() + "communities/"
                + community_id + "/modules/";
        volleyRequestQueue.add(new GsonRequest<>(url, Module[].class, headers,
                resultModules(), resultErrorListener(url)));
    }

    private Response.Listener<Module[]> resultModules() {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

            // The fetched array replaces the stored modules list.
            DataController.getInstance().setModules(Arrays.asList(response));

            // Only the splash screen is told that modules arrived. Other listeners get no success
            // callback for this request.
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onModulesResult();
            }
        };
    }

    /**
     * Starts one news-items request per accessible NEWS module with at least one page. It returns
     * how many were started, not how many finished. For example, two NEWS modules, one with no
     * pages, return 1.
     */
    public int getPrimaryModuleContent(List<Module> moduleList) {
        int count = 0;
        for (Module module : moduleList) {

            // Modules without a type and modules the user cannot access are both skipped with the
            // same log line. They never count toward the result.
            if (module.getType() == null || !DataController.getInstance().hasAccessToModuleId(module.get_id())) {
                Log.e("VolleyFeedLoader", "No module type");
                continue;
            }

            if (module.getType().equalsIgnoreCase("NEWS")) {
                // Only the first page of each NEWS module is requested. A null first page is
                // skipped without being counted.
                if (module.getPages() != null && module.getPages().size() > 0 && module.getPages() != null && module.getPages().get(0) != null) {
                    getPageItemsNews(module.get_id(), module.getPages().get(0).get_id());
                    count++;
                }
            }
        }

        return count;
    }

    public void getLadderLeagues(String module_id) {

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module_id+ "/allunited_ladder_leagues/";

        volleyRequestQueue.add(new GsonRequest<>(url, LadderLeague[].class, headers, new SocieResponseListener<LadderLeague[]>(), resultErrorListener(url)));
    }

    /**
     * MEDIA ALBUM
     **/


    public void getMediaAlbums(String module_id, String page_id) {
        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/";

        volleyRequestQueue.add(new GsonRequest<>(url, MediaAlbum[].class, headers, new SocieResponseListener<MediaAlbum[]>() {
            @Override
            public void onResponse(MediaAlbum[] response) {
                // The albums are stored before the listener is told, so a listener reading
                // DataController in its callback sees this page's new list.
                DataController.getInstance().setPageMediaAlbums(page_id, Arrays.asList(response));
                super.onResponse(response);
            }
        }, resultErrorListener(url)));
    }


    public void getMediaAlbum(String module_id, String page_id, String album_id) {
        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        volleyRequestQueue.add(new GsonRequest<>(url, MediaAlbum.class, headers, new SocieResponseListener<MediaAlbum>(), resultErrorListener(url)));
    }


    public void postMediaAlbum(String module_id, String page_id, MediaAlbum mediaAlbum) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/";

        MediaAlbumPostInput mediaAlbumPostInput = new MediaAlbumPostInput();
        mediaAlbumPostInput.title = mediaAlbum.getTitle();
        mediaAlbumPostInput.summary = mediaAlbum.getSummary();
        // getEditBy() must hold the exact name of a MediaAlbumEditBy constant. Otherwise valueOf
        // throws before the try block and no request is queued.
        mediaAlbumPostInput.editBy = MediaAlbumEditBy.valueOf(mediaAlbum.getEditBy());
        // With no groups the field is left unset rather than sent as an empty array.
        if (mediaAlbum.getGroups() != null)
            mediaAlbumPostInput.groups = mediaAlbum.getGroups().toArray(new KeyId[]{});
        try {
            // The server answers with a KeyId, which is passed on as the response.
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, mediaAlbumPostInput, new SocieResponseListener<KeyId>(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void updateMediaAlbum(String module_id, String page_id, MediaAlbum mediaAlbum) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + mediaAlbum.get_id();

        MediaAlbumPatchInput mediaAlbumPatchInput = new MediaAlbumPatchInput();
        mediaAlbumPatchInput.title = mediaAlbum.getTitle();
        mediaAlbumPatchInput.summary = mediaAlbum.getSummary();
        // Same rule as in postMediaAlbum: an editBy that is not a constant name throws here,
        // outside the try.
        mediaAlbumPatchInput.editBy = MediaAlbumEditBy.valueOf(mediaAlbum.getEditBy());
        if (mediaAlbum.getGroups() != null)
            mediaAlbumPatchInput.groups = mediaAlbum.getGroups().toArray(new KeyId[]{});
        try {
            // Any exception while building the request is only recorded; the listener gets no
            // failure callback.
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, mediaAlbumPatchInput, new SocieResponseListener<Object>(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void updateMediaAlbumCover(String module_id, String page_id, String album_id, String uuid) {

        // This path has no "v2/app" prefix, unlike the other album calls, and sends only the new
        // image id as the body.
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        PostBodyImageId postBodyImageId = new PostBodyImageId();
        postBodyImageId.image_id = uuid;

        try {
            // Success goes through its own listener, which logs before forwarding.
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBodyImageId, resultUpdateMediaAlbumCover(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateMediaAlbumCover() {

        return (response) -> {
            Log.i("VolleyFeedLoader", "Media Album Cover updated!");

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }


    public void deleteMediaAlbum(String module_id, String page_id, String album_id) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        try {
            // A failure while building the request is recorded but not logged and not passed to
            // the listener.
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    public void getPageAlbumPhotos(String moduleId, String pageId, String albumId, String orderBy) {
        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" + pageId + "/albums/" + albumId + "/photos";
        // "NEW", in any letter case, sorts newest first. Every other value, including null, sorts
        // oldest first.
        if ("NEW".equalsIgnoreCase(orderBy)) {
            url = UtilServer.addUrlV2SortParams(url, "created:desc");
        } else {
            url = UtilServer.addUrlV2SortParams(url, "created:asc");
        }

        // The sort parameter is already part of the url, so the error listener reports the url
        // that was actually requested.
        volleyRequestQueue.add(new GsonRequest<>(url, AlbumPhotosResponse[].class, headers,
                onGetPageAlbumPhotos(), resultErrorListener(url)));
    }

    private Response.Listener<AlbumPhotosResponse[]> onGetPageAlbumPhotos() {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }

    public void getPageAlbumPhoto(String moduleId, String pageId, String albumId, String itemId) {
        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" + pageId + "/albums/" + albumId + "/photos/" + itemId;

        volleyRequestQueue.add(new GsonRequest<>(url, AlbumPhotosResponse.class, headers,
                onGetPageAlbumPhoto(), resultErrorListener(url)));
    }

    private Response.Listener<AlbumPhotosResponse> onGetPageAlbumPhoto() {
        return (response) -> {

            // A single photo is logged without a count, since the response is not an array.
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }


    public void getMediaAlbumItems(String module_id, String page_id, String album_id, String feed_id) {
        String url = UtilServer.getHost() + "communities/"
                + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos";
        // Without a feed id the full photo list of the album is requested with no query string.
        if (feed_id != null)
            url += "?feedId=" + feed_id;
        volleyRequestQueue.add(new GsonRequest<>(url, MediaItem[].class, headers,
                resultMediaAlbumItems(album_id), resultErrorListener(url)));
    }

    private Response.Listener<MediaItem[]> resultMediaAlbumItems(String album_id) {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
            // The items are cached under this album id before the listener is notified, so the
            // cache is current during the callback.
            DataController.getInstance().setMediaAlbumItems(album_id, Arrays.asList(response));

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }

    /**
     * PAGES
     **/

    public void getPages() {
        String url = UtilServer.getHost() + "communities/"
                + community_id + "/pages/";
        volleyRequestQueue.add(new GsonRequest<>(url, Page[].class, headers,
                resultPages(), resultErrorListener(url)));
    }

    private Response.Listener<Page[]> resultPages() {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
            // The fetched array replaces the stored pages list.
            DataController.getInstance().setPages(Arrays.asList(response));
            // The splash screen gets its own callback instead of the generic one. Other listeners
            // get the pages only if they implement VolleyFeedListener.
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onPagesResult();
            } else {
                if (listener instanceof VolleyFeedListener)
                    ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }

    /**
     * FEEDS
     **/

    public void getPageFeeds(String module_id, String page_id) {
        String url = UtilServer.getHost() + "communities/"
                + community_id + "/modules/" + module_id + "/pages/" + page_id + "/feeds";
        volleyRequestQueue.add(new GsonRequest<>(url, Feed[].class, headers,
                resultPageFeeds(page_id), resultErrorListener(url)));
    }

    private Response.Listener<Feed[]> resultPageFeeds(String page_id) {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
            // The feeds are stored under this page id before the listener is notified.
            DataController.getInstance().addStoredPageFeeds(page_id, Arrays.asList(response));
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }
}
