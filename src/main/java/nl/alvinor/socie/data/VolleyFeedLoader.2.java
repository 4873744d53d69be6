package nl.alvinor.socie.data;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.Group;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupPostInput;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembership;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembershipPatchInput;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableScipioMembership;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableScipioMembershipPatchInput;
import nl.alvinor.socie.model.modules.memberships.CommunityMembershipResponse;
import nl.alvinor.socie.model.modules.memberships.MembersModuleGroupResponse;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.TeamsModuleGroupsResponse;
import nl.alvinor.socie.util.UtilServer;

/**
 * Wraps the app's REST endpoints in Volley requests. Every call sends the same header map, and
 * every result or failure goes back to the one stored listener object. That listener is checked at
 * runtime for ActSplashscreen or VolleyFeedListener, so one that is neither gets no callback at
 * all.
 */
public class VolleyFeedLoader {

    /**
     * Static, so every instance of this class adds to the same queue. It must be set before any
     * request method runs, or the add call throws a NullPointerException.
     */
    private static RequestQueue volleyRequestQueue;

    private String community_id;
    private Map<String, String> headers;
    private Object listener;
    private SharedPreferences prefs;

    /**
     * Callback contract for most results. The element type is not checked: onResponse gets
     * whatever the handler passes, so arrays often arrive as a List and PATCH calls deliver a Void
     * value.
     */
    public interface VolleyFeedListener<E> {
        void onResponse(E result);
        /**
         * statusCode is 0 when the error carried no network response, for example on a timeout or
         * with no connection.
         */
        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    /**
     * Generic success listener that hands the decoded response through unchanged. Arrays reach the
     * callback as arrays, not Lists, unlike the dedicated listeners below. It has no type check,
     * so a listener expecting a different type fails only when it reads the value.
     */
    private class SocieResponseListener<T> implements Listener<T> {

        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) {
                // Unchecked raw cast. A mismatch between T and what the listener expects shows up
                // as a ClassCastException inside the listener, not here.
                VolleyFeedListener<T> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        }
    }

    /**
     * Loads the current user's own membership, using the id stored in prefs. If prefs is null it
     * returns silently. If no id is stored it only logs, so neither case produces any callback.
     */
    public void getMeMembership() {
        if (prefs == null) return;
        String membership_id = prefs.getString("membership_id", null);
        if (membership_id != null) {
            String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id;
            GsonRequest<Membership> request = new GsonRequest<>(url, Membership.class,
                    headers,
                    membership -> {
                        // Logs, then stores the result in DataController before notifying anyone,
                        // so a listener reading DataController already sees the new membership.
                        Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                        DataController.getInstance().setMeMembership(membership);
                        // The exact class is compared here, so a subclass of ActSplashscreen falls
                        // through to the VolleyFeedListener branch. The error path below uses
                        // instanceof instead, so the two paths can route differently for
                        // subclasses. A null listener throws here.
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onMeMembershipResult();
                        } else {
                            if (listener instanceof VolleyFeedListener) {
                                VolleyFeedListener<Membership> volleyFeedListener = (VolleyFeedListener) listener;
                                volleyFeedListener.onResponse(membership);
                            }
                        }
                    },
                    error -> {
                        // 0 stands in for "no HTTP status", used when Volley fails before any
                        // response arrives.
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        // The splash screen only gets the status code. Other listeners also get
                        // the parsed error body.
                        if (listener instanceof ActSplashscreen) {
                            ((ActSplashscreen) listener).requestFailed(statusCode);
                        } else if (listener instanceof VolleyFeedListener) {
                            VolleyFeedListener volleyFeedListener = (VolleyFeedListener) listener;
                            volleyFeedListener.onRequestFailed(statusCode, getParsedErrorMessage(error));
                        }
                    });

            volleyRequestQueue.add(request);
        } else {
            Log.e("VolleyFeedLoader", "No membership_id defined");
        }
    }

    /**
     * Unlike getMeMembership, there is no prefs or id check here. A null prefs throws, and a
     * missing id is concatenated as the text "null" into the path.
     */
    public void getMeFamilyMemberships() {
        String membership_id = prefs.getString("membership_id", null);
        String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id + "/family_members/";
        GsonRequest<AppendedMembership[]> request = new GsonRequest<>(url, AppendedMembership[].class,
                headers,
                resultMeFamilyMemberships(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<AppendedMembership[]> resultMeFamilyMemberships() {
        // Stores the result in DataController. Only the splash screen is notified, so other
        // listeners never hear of success. Failures go through the shared error listener.
        return memberships -> {
            Log.d("VolleyFeedLoader", "Memberships Available: " + memberships.length);
            DataController.getInstance().setMeFamilyMemberships(Arrays.asList(memberships));
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onMeFamilyMembershipsResult();
            }
        };
    }

    public void getMeMemberships() {
        String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/";
        GsonRequest<Membership[]> request = new GsonRequest<>(url, Membership[].class,
                headers,
                resultMeMemberships(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<Membership[]> resultMeMemberships() {
        // Same pattern as the family list: store first, then notify only the splash screen.
        return memberships -> {
            Log.d("VolleyFeedLoader", "Memberships Available: " + memberships.length);
            DataController.getInstance().setMeMemberships(Arrays.asList(memberships));
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onMeMembershipsResult();
            }
        };
    }

    /**
     * Needs the MEMBERS module to build the path. If the module is missing, no request is made and
     * no callback fires.
     */
    public void getMembership(String membership_id) {
        Module module = DataController.getInstance().getModuleByType("MEMBERS");

        if (module != null) {
            String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/memberships/" + membership_id;
            GsonRequest<CommunityMembershipResponse> request = new GsonRequest<>(url, CommunityMembershipResponse.class,
                    headers,
                    onGetMembership(),
                    resultErrorListener(url));
            volleyRequestQueue.add(request);
        }
    }

    private Listener<CommunityMembershipResponse> onGetMembership() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<CommunityMembershipResponse> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    /**
     * If no MEMBERS module is loaded, nothing is sent and the listener is never called.
     */
    public void getMembers() {
        Module module = DataController.getInstance().getModuleByType("MEMBERS");

        if (module != null) {
            String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/members/";
            GsonRequest<MembersResponse[]> request = new GsonRequest<>(url, MembersResponse[].class,
                    headers,
                    onGetMembers(),
                    resultErrorListener(url));

            volleyRequestQueue.add(request);
        }
    }

    /**
     * Shares onGetMembers, so the listener cannot tell a locations result from a plain member
     * list. Note the doubled slash in the path, kept as the server route is written.
     */
    public void getMembersLocations() {
        Module module = DataController.getInstance().getModuleByType("MEMBERS");

        if (module != null) {
            String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/members//locations/";
            GsonRequest<MembersResponse[]> request = new GsonRequest<>(url, MembersResponse[].class,
                    headers,
                    onGetMembers(),
                    resultErrorListener(url));

            volleyRequestQueue.add(request);
        }
    }

    /**
     * Wraps the array in a List before delivery. Arrays.asList gives a fixed-size view, so callers
     * cannot add or remove items.
     */
    private Listener<MembersResponse[]> onGetMembers() {
        return responses -> {
            Log.d("VolleyFeedLoader", responses.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<List<MembersResponse>> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(Arrays.asList(responses));
            }
        };
    }

    /**
     * A null or empty query skips the request with no callback, as does a missing MEMBERS module.
     * The query is percent-encoded, so spaces and '&' stay inside the q parameter.
     */
    public void getMembersSearch(String query) {
        Module module = DataController.getInstance().getModuleByType("MEMBERS");

        if (module != null && !TextUtils.isEmpty(query)) {
            String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/members/search?q=" + Uri.encode(query);
            GsonRequest<MembersResponse[]> request = new GsonRequest<>(url, MembersResponse[].class,
                    headers,
                    onGetMembersSearch(),
                    resultErrorListener(url));

            volleyRequestQueue.add(request);
        }
    }

    private Listener<MembersResponse[]> onGetMembersSearch() {
        return responses -> {
            Log.d("VolleyFeedLoader", responses.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<List<MembersResponse>> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(Arrays.asList(responses));
            }
        };
    }

    /**
     * There is no empty-search guard here, unlike getMembersSearch. A null search goes to
     * Uri.encode as is.
     */
    public void getAllUnitedTennisCourtsSearchPlayers(String module_id, String search) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/allunited_tennis_courts/search_players?q=" + Uri.encode(search);
        GsonRequest<AppendedMembership[]> request = new GsonRequest<>(url, AppendedMembership[].class,
                headers,
                onGetAllUnitedTennisCourtsSearchPlayers(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<AppendedMembership[]> onGetAllUnitedTennisCourtsSearchPlayers() {
        return responses -> {
            Log.d("VolleyFeedLoader", responses.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<List<AppendedMembership>> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(Arrays.asList(responses));
            }
        };
    }

    /**
     * Older unversioned route. It returns the v1 Group model rather than GroupResponse.
     */
    public void getGroupV1(String group_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/groups/" + group_id;
        GsonRequest<Group> request = new GsonRequest<>(url, Group.class,
                headers,
                resultGroup(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<Group> resultGroup() {
        return group -> {
            Log.d("VolleyFeedLoader", group.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<Group> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(group);
            }
        };
    }

    /**
     * Raw GroupResponse is delivered through the generic listener.
     */
    public void getGroup(String group_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + group_id;
        GsonRequest<GroupResponse> request = new GsonRequest<>(url, GroupResponse.class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * The listener receives a GroupMembershipResponse[] array, not a List.
     */
    public void getGroupMemberships(String group_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + group_id + "/memberships";
        GsonRequest<GroupMembershipResponse[]> request = new GsonRequest<>(url, GroupMembershipResponse[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    public void getEditableMembership(String editableMembership_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + editableMembership_id;

        GsonRequest<CommunityEditableMembership> request = new GsonRequest<>(url, CommunityEditableMembership.class,
                headers,
                onGetEditableMembership(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<CommunityEditableMembership> onGetEditableMembership() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<CommunityEditableMembership> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    /**
     * The PATCH response body is decoded as Void, so the listener's onResponse only signals
     * success, and the value it gets carries no data. IOException comes from building the request
     * body. It is reported to Crashlytics and logged, and the listener is never called in that
     * case.
     */
    public void patchEditableMembership(String editableMembership_id, CommunityEditableMembershipPatchInput patchInput) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + editableMembership_id;
        try {
            GsonRequest request = new GsonRequest<>(Request.Method.PATCH, url,
                    Void.class,
                    headers,
                    patchInput,
                    onPatchEditableMembership(),
                    resultErrorListener(url));

            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Listener<Void> onPatchEditableMembership() {
        return response -> {
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<Void> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    public void getEditableMembershipPrivacy(String editableMembership_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + editableMembership_id + "/privacy";

        GsonRequest<CommunityEditableMembershipPrivacy> request = new GsonRequest<>(url, CommunityEditableMembershipPrivacy.class,
                headers,
                onGetEditableMembershipPrivacy(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<CommunityEditableMembershipPrivacy> onGetEditableMembershipPrivacy() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<CommunityEditableMembershipPrivacy> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    /**
     * Same PATCH pattern as patchEditableMembership: a serialization failure is only recorded and
     * logged, and no callback fires.
     */
    public void patchEditableMembershipPrivacy(String editableMembership_id, CommunityEditableMembershipPrivacyPatchInput patchInput) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + editableMembership_id + "/privacy";
        try {
            GsonRequest request = new GsonRequest<>(Request.Method.PATCH, url,
                    Void.class,
                    headers,
                    patchInput,
                    onPatchEditableMembershipPrivacy(),
                    resultErrorListener(url));

            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Listener<Void> onPatchEditableMembershipPrivacy() {
        return response -> {
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<Void> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    /**
     * Targets the scipio privacy route but reuses the regular privacy patch input type.
     */
    public void patchEditableScipioMembershipPrivacy(String editableScipioMembership_id, CommunityEditableMembershipPrivacyPatchInput patchInput) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_scipio_memberships/" + editableScipioMembership_id + "/privacy";
        try {
            GsonRequest request = new GsonRequest<>(Request.Method.PATCH, url,
                    Void.class,
                    headers,
                    patchInput,
                    onPatchEditableScipioMembershipPrivacy(),
                    resultErrorListener(url));

            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Listener<Void> onPatchEditableScipioMembershipPrivacy() {
        return response -> {
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<Void> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    public void getEditableScipioMembership(String editableMembership_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_scipio_memberships/" + editableMembership_id;

        GsonRequest<CommunityEditableScipioMembership> request = new GsonRequest<>(url, CommunityEditableScipioMembership.class,
                headers,
                onGetEditableScipioMembership(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<CommunityEditableScipioMembership> onGetEditableScipioMembership() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<CommunityEditableScipioMembership> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    public void patchEditableScipioMembership(String editableScipioMembership_id, CommunityEditableScipioMembershipPatchInput patchInput) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_scipio_memberships/" + editableScipioMembership_id;
        try {
            GsonRequest request = new GsonRequest<>(Request.Method.PATCH, url,
                    Void.class,
                    headers,
                    patchInput,
                    onPatchEditableScipioMembership(),
                    resultErrorListener(url));

            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Listener<Void> onPatchEditableScipioMembership() {
        return response -> {
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<Void> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    /**
     * Scipio privacy is decoded into the same CommunityEditableMembershipPrivacy type as regular
     * privacy.
     */
    public void getEditableScipioMembershipPrivacy(String editableScipioMembership_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_scipio_memberships/" + editableScipioMembership_id + "/privacy";

        GsonRequest<CommunityEditableMembershipPrivacy> request = new GsonRequest<>(url, CommunityEditableMembershipPrivacy.class,
                headers,
                onGetEditableScipioMembershipPrivacy(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<CommunityEditableMembershipPrivacy> onGetEditableScipioMembershipPrivacy() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<CommunityEditableMembershipPrivacy> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(response);
            }
        };
    }

    /**
     * Shortcut for the unfiltered group list.
     */
    public void getGroups(String module_id) {
        getGroups(module_id, null);
    }

    /**
     * A non-blank search switches to the search sub-route. The base path already ends in '/', so
     * appending gives "groups//members_module_search". The circles and districts paths have no
     * trailing slash, so they give a single slash. A blank search, or one that is null or only
     * whitespace per StringHelper, fetches the full list.
     */
    public void getGroups(String module_id, CharSequence search) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/groups/";
        if (!StringHelper.isBlank(search))
            url = url + "/members_module_search?q=" + Uri.encode(search.toString());
        // Built with a raw constructor, so the response type is not checked at compile time. The
        // listener receives a MembersModuleGroupResponse[] array.
        GsonRequest<MembersModuleGroupResponse[]> request = new GsonRequest(url, MembersModuleGroupResponse[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * The listener receives a TeamsModuleGroupsResponse[] array.
     */
    public void getTeams(String module_id) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/teams";
        GsonRequest<TeamsModuleGroupsResponse[]> request = new GsonRequest(url, TeamsModuleGroupsResponse[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    public void getCircles(String module_id) {
        getCircles(module_id, null);
    }

    /**
     * The filtered form appends "/members_module_search?q=…", which gives
     * "circles/members_module_search".
     */
    public void getCircles(String module_id, CharSequence search) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/circles";
        if (!StringHelper.isBlank(search))
            url = url + "/members_module_search?q=" + Uri.encode(search.toString());
        GsonRequest<MembersModuleGroupResponse[]> request = new GsonRequest(url, MembersModuleGroupResponse[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    public void getDistricts(String module_id) {
        getDistricts(module_id, null);
    }

    /**
     * Same search switch as getCircles, on the districts route.
     */
    public void getDistricts(String module_id, CharSequence search) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/districts";
        if (!StringHelper.isBlank(search))
            url = url + "/members_module_search?q=" + Uri.encode(search.toString());
        GsonRequest<MembersModuleGroupResponse[]> request = new GsonRequest(url, MembersModuleGroupResponse[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    public void getContactInfoGroups(String module_id) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/contact_info_groups";

        GsonRequest<AppendedGroup[]> request = new GsonRequest<>(url, AppendedGroup[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Community-wide, so no module id is needed.
     */
    public void getCommentGroups() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/comment_groups";

        GsonRequest<AppendedGroup[]> request = new GsonRequest<>(url, AppendedGroup[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    public void getAlbumGroups(String module_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/album_groups";

        GsonRequest<AppendedGroup[]> request = new GsonRequest<>(url, AppendedGroup[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    public void getAppGroups() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/app_groups";
        GsonRequest<AppendedGroup[]> request = new GsonRequest<>(url, AppendedGroup[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Needs a GROUPS module. If it is missing, it returns without a request or any callback. On
     * success the listener receives the new group's ObjectId.
     */
    public void postGroup(GroupPostInput postInput) {
        Module module = DataController.getInstance().getModuleByType("GROUPS");

        if (module == null) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups/";
        try {
            GsonRequest<ObjectId> request = new GsonRequest<>(Request.Method.POST, url,
                    ObjectId.class,
                    headers,
                    postInput,
                    new SocieResponseListener<>(),
                    resultErrorListener(url));

            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
}
