package nl.alvinor.socie.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActCheckout;
import nl.alvinor.socie.act.ActDetailPledge;
import nl.alvinor.socie.act.ActMembershipQrCodeScanner;
import nl.alvinor.socie.act.ActPledgeConfirm;
import nl.alvinor.socie.act.ActPledgeConfirmOld;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.act.ActTicketRegister;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.act.tennis.KnltbClubFragment;
import nl.alvinor.socie.act.tennis.KnltbPlayerFragment;
import nl.alvinor.socie.act.tennis.KnltbSearchFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamMatchFragment;
import nl.alvinor.socie.act.tennis.KnltbTournamentFragment;
import nl.alvinor.socie.act.tennis.TennisSearchFragment;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentEmoji;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.fragment.MembershipQrCodeFragment;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.model.login.InviteInput;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.model.modules.Birthday;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.locations.AppendedCategory;
import nl.alvinor.socie.model.modules.locations.Location;
import nl.alvinor.socie.model.modules.memberships.MentionableMembershipResponse;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.allunited.ladderleagues.TennisLadderLeagueMatchesFragment;
import nl.alvinor.socie.module.allunited_competitions.teams.detail.DetailTeamFragment;
import nl.alvinor.socie.module.documents.DocumentFragment;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import nl.alvinor.socie.module.surveys.SurveyFragment;
import nl.alvinor.socie.util.UtilServer;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public class VolleyFeedLoader {
    private String community_id;

    /**
     * Static: one queue is shared by all loader instances, so event listeners added to it apply
     * across the app until removed.
     */
    private static RequestQueue volleyRequestQueue;
    private Context context;

    private Object listener;

    private Map<String, String> headers;

    /**
     * Registered on the shared static queue, so it sees requests from every loader instance, not
     * just this one; it filters by URL to react only to the refresh call.
     */
    private class OnRefreshTokenFinishedListener implements RequestQueue.RequestEventListener {
        @Override
        public void onRequestEvent(Request<?> request, int event) {
            if (request != null && request.getUrl() != null) {
                // Event code REQUEST_FINISHED fires for both success and failure, so a fresh token
                // is requested after any refresh_token request ends. The listener removes itself
                // afterwards so this happens once per registration and does not loop on the
                // refresh that forceRefreshToken starts.
                if (request.getUrl().contains("/refresh_token") && event == RequestQueue.RequestEvent.REQUEST_FINISHED) { // 5
                    // The refresh_token request completed (either successfully or with an error).
                    // Force refresh another token

                    forceRefreshToken();

                    // Remove listener
                    volleyRequestQueue.removeRequestEventListener(this);
                }
            }
        }
    }

    private class AllUnitedFavoriteTeamsResponseListener implements Response.Listener<FavoriteTeam[]> {
        /**
         * The array is cloned before storing, so later changes to the stored favorites do not
         * alter the array passed on to the listener, and the reverse.
         */
        public void onResponse(FavoriteTeam[] favoriteTeams) {
            // Store favorite teams locally
            DataController.getInstance().favoriteTeams = favoriteTeams.clone();

            // Responses are forwarded only when the listener implements VolleyFeedListener; any
            // other listener type silently receives nothing. The same rule applies to every
            // success listener in this class.
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(favoriteTeams);
            }
        }
    }

    /**
     * Does nothing when the community has no NOTIFICATIONS module, so no request and no callback
     * happen in that case.
     */
    public void deleteMyNotification(String notification_id) {
        Module notificationsModule = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (notificationsModule == null) {
            return;
        }

        String module_id = notificationsModule.get_id();

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/my_notifications/" + notification_id;
        try {
            // A DELETE with a null body; the response is parsed as an ObjectId and passed to the
            // listener.
            volleyRequestQueue.add(new GsonRequest(Request.Method.DELETE, url, ObjectId.class, headers, null, new SocieResponseListener(), resultErrorListener(url)));

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // - Birthdays

    public void getBirthdays(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/birthdays/";
        volleyRequestQueue.add(new GsonRequest(url, Birthday[].class, headers, resultGetBirthdays(), resultErrorListener(url)));
    }

    private Response.Listener<Birthday[]> resultGetBirthdays() {
        return new Response.Listener<Birthday[]>() {
            @Override
            public void onResponse(Birthday[] response) {

                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

//                Call the extendeding object / class
                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) {

                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    // - Locations

    public void getLocations(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/locations/";
        volleyRequestQueue.add(new GsonRequest(url, Location[].class, headers, resultGetLocations(), resultErrorListener(url)));
    }

    private Response.Listener<Location[]> resultGetLocations() {
        return new Response.Listener<Location[]>() {
            @Override
            public void onResponse(Location[] response) {

                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

//                Call the extendeding object / class
                if (listener instanceof VolleyFeedListener) {

                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }


    /**
     * An empty or null search term returns early without a request, so the listener gets no
     * callback at all for it.
     */
    public void getLocationsSearch(String moduleId, String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }

        // The search term is appended without URL encoding, so characters such as spaces or &
        // reach the query string unescaped. The path contains a double slash before "search".
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/locations//search?q=" + search;
        volleyRequestQueue.add(new GsonRequest(url, Location[].class, headers, onGetLocationsSearch(), resultErrorListener(url)));
    }

    private Response.Listener<Location[]> onGetLocationsSearch() {
        return new Response.Listener<Location[]>() {
            @Override
            public void onResponse(Location[] response) {

                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

//                Call the extendeding object / class
                if (listener instanceof VolleyFeedListener) {

                    ((VolleyFeedListener) listener).onResponse(Arrays.asList(response));
                }
            }
        };
    }

    // - Categories
    public void getCategories(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/locations_categories/";
        volleyRequestQueue.add(new GsonRequest(url, AppendedCategory[].class, headers, resultGetCategories(), resultErrorListener(url)));
    }

    private Response.Listener<AppendedCategory[]> resultGetCategories() {
        return new Response.Listener<AppendedCategory[]>() {
            @Override
            public void onResponse(AppendedCategory[] response) {

                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

                if (listener instanceof VolleyFeedListener) {

                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    // - Mentionable memberships
    public void getMentionableMembershipsSearch(String module_id, String search) {
        // Unlike the location search, an empty or null term is not filtered out here and is sent
        // as the query.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/mentionable_memberships/search?q=" + search;
        volleyRequestQueue.add(new GsonRequest(url, MentionableMembershipResponse[].class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }

    // - GET code
    public void getMeInvites(String code) {
        String url = UtilServer.getHost() + "v2/me//invites/" + code;

        volleyRequestQueue.add(new GsonRequest(url, InviteResponse.class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }
    // - POST code
    public void postMeInvite(String code, InviteInput inviteInput) {
        String url = UtilServer.getHost() + "v2/me//invites/" + code;
        try {
            volleyRequestQueue.add(new GsonRequest(Request.Method.POST, url, ObjectId.class, headers, inviteInput, new SocieResponseListener(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    // - GET invite requests
    public void getMeInviteRequests(String status) {
        String url = UtilServer.getHost() + "v2/me/invite_requests/";

        // Without a status filter the server is asked for invite requests of all statuses.
        if (status != null) {
            url += "?status=" + status;
        }

        volleyRequestQueue.add(new GsonRequest(url, InviteRequestResponse[].class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }
    // - DELETE invite requests
    public void deleteMeInviteRequest(String _id) {
        String url = UtilServer.getHost() + "v2/me/invite_requests/" + _id;

        try {
            volleyRequestQueue.add(new GsonRequest(Request.Method.DELETE, url, ObjectId.class, headers, null, new SocieResponseListener(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same as passing a null module type: no moduleType filter is added.
     */
    public void getInteractiveGroups(String module_id) {
        getInteractiveGroups(module_id, null);
    }

    // - Filter on module type when moduleType != null

    public void getInteractiveGroups(String module_id, String moduleType) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/interactive_groups";
        if (moduleType != null) {
            url = url + "?moduleType=" + moduleType;
        }
        volleyRequestQueue.add(new GsonRequest(url, AppendedGroup[].class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }

    public void getGroupsTimeline(String module_id, int skip) {
        // Pages are fixed at 10 moments; skip is the offset, e.g. skip=20 fetches the third page.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/groups_timeline?limit=10&skip=" + skip;

        volleyRequestQueue.add(new GsonRequest(url, Moment[].class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }
    // - Error listener

    private int getErrorStatusCode(VolleyError error, String url) {
        String errorException = "";
        int statusCode = 0;
        if (error.networkResponse != null) {
            // The "exception" header may be absent, in which case errorException becomes null and
            // is logged as such.
            errorException = error.networkResponse.headers.get("exception");
            statusCode = error.networkResponse.statusCode;
            // HTTP 500 in debug mode shows its own toast here, in addition to the generic debug
            // toast in the error listener, so two toasts appear.
            if (UtilServer.inDebugMode() && statusCode == 500) {
                Toast.makeText(context, "DEBUG, HTTP 500: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.log("Message " + error.getMessage());
        crashlytics.log("URL: " + url);
        crashlytics.recordException(new Exception("resultErrorListener (statusCode=" + statusCode + ")"));

        if (error instanceof TimeoutError) {
            Log.e("VolleyFeedLoader", "RESPONSE TIMEOUT: " + statusCode + " " + error.getMessage());
        }
        Log.e("VolleyFeedLoader", "ERROR on URL: " + url);

        Log.e("VolleyFeedLoader", "ERROR statusCode: " + statusCode + ", Message: " + error.getMessage() + ", Exception: " + errorException);
        return statusCode;
    }

    private Response.ErrorListener resultErrorListener(String url) {
        return error -> {
            int statusCode = getErrorStatusCode(error, url);
            // Only the exact NoConnectionError class triggers the connection toast; its subclasses
            // do not match this comparison.
            if (context != null && error.getClass() == NoConnectionError.class) {
                Toast.makeText(context, R.string.common_failed_to_connect, Toast.LENGTH_SHORT).show();
            }

            // Branch order matters: the concrete classes are matched by exact getClass() equality,
            // so subclasses of them fall through to the generic interface checks below.
            // SocieVolleyFeedListener must be tested before VolleyFeedListener because it
            // implements it; swapping them would skip the context-aware overload and the snackbar
            // would have no context. Only ActSplashscreen is matched with instanceof, so its
            // subclasses are routed there too.
            if (this.listener != null) {
                if (this.listener instanceof ActSplashscreen) {
                    ((ActSplashscreen) this.listener).requestFailed(statusCode);
                } else if (this.listener.getClass() == ActCheckout.class) {
                    ((ActCheckout) this.listener).paymentFailed(statusCode);
                } else if (this.listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                    ((FragmentTennisLadderLeagueStandings) this.listener).requestFailed();
                } else if (this.listener.getClass() == TennisLadderLeagueMatchesFragment.class) {
                    ((TennisLadderLeagueMatchesFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == DetailTeamFragment.class) {
                    ((DetailTeamFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == TennisSearchFragment.class) {
                    ((TennisSearchFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == FragmentPledges.class) {
                    ((FragmentPledges) this.listener).requestFailed();
                } else if (this.listener.getClass() == ActDetailPledge.class) {
                    ((ActDetailPledge) this.listener).requestFailed();
                } else if (this.listener.getClass() == FragmentPledge.class) {
                    ((FragmentPledge) this.listener).requestFailed();
                } else if (this.listener.getClass() == ActPledgeConfirm.class) {
                    ((ActPledgeConfirm) this.listener).requestFailed();
                } else if (this.listener.getClass() == ActPledgeConfirmOld.class) {
                    ((ActPledgeConfirmOld) this.listener).requestFailed();
                } else if (this.listener.getClass() == FragmentMatches.class) {
                    ((FragmentMatches) this.listener).requestFailed();
                } else if (this.listener.getClass() == DocumentFragment.class) {
                    ((DocumentFragment) this.listener).requestFailed(statusCode);
                } else if (this.listener.getClass() == ActTicketRegister.class) {
                    ((ActTicketRegister) this.listener).requestFailed();
                } else if (this.listener.getClass() == FragmentKnltb.class) {
                    ((FragmentKnltb) this.listener).requestFailed();
                } else if (this.listener.getClass() == KnltbClubFragment.class) {
                    ((KnltbClubFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == KnltbPlayerFragment.class) {
                    ((KnltbPlayerFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == KnltbSearchFragment.class) {
                    ((KnltbSearchFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == KnltbTeamMatchFragment.class) {
                    ((KnltbTeamMatchFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == KnltbTournamentFragment.class) {
                    ((KnltbTournamentFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == FragmentHockeyDwf.class) {
                    ((FragmentHockeyDwf) this.listener).requestFailed();
                } else if (this.listener.getClass() == MembershipQrCodeFragment.class) {
                    ((MembershipQrCodeFragment) this.listener).requestFailed();
                } else if (this.listener.getClass() == ActMembershipQrCodeScanner.class) {
                    ((ActMembershipQrCodeScanner) this.listener).requestFailed();
                } else if (this.listener.getClass() == ActAllUnitedCheckInScanner.class) {
                    ((ActAllUnitedCheckInScanner) this.listener).requestFailed();
                } else if (this.listener.getClass() == SurveyFragment.class) {
                    ((SurveyFragment) this.listener).requestFailed(statusCode);
                } else if (this.listener.getClass() == FragmentArticle.class) {
                    ((FragmentArticle) this.listener).requestFailed(statusCode);
                } else if (this.listener.getClass() == FragmentShareMoment.class) {
                    ((FragmentShareMoment) this.listener).onRequestFailed(statusCode);
                } else if (this.listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) this.listener).onRequestFailed();
                } else if (this.listener.getClass() == FragmentEmoji.class) {
                    ((FragmentEmoji) this.listener).onRequestFailed();
                } else if (this.listener instanceof SocieVolleyFeedListener) {
                    ((SocieVolleyFeedListener) this.listener).onRequestFailed(context, statusCode, getParsedErrorMessage(error));
                } else if (this.listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) this.listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                } else {
                    Log.e("VolleyFeedLoader", "No failed handler defined");
                }
            }

            if (UtilServer.inDebugMode()) {
                if (context != null) {
                    Toast.makeText(context, "DEBUG, RESPONSE ERROR: " + statusCode + " " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        };
    }
    /**
     * Returns null when there is no network response or the body is not valid ErrorMessage JSON;
     * parse failures are recorded but never rethrown, so callers must handle a null message.
     */
    private ErrorMessage getParsedErrorMessage(VolleyError error) {
        ErrorMessage parsedErrorMessage = null;
        try {
            if (error.networkResponse != null) {
                // Body bytes are decoded as UTF-8 regardless of the response's declared charset.
                String jsonError = new String(error.networkResponse.data, StandardCharsets.UTF_8);

                ObjectMapper mapper = new ObjectMapper();
                parsedErrorMessage = mapper.readValue(jsonError, ErrorMessage.class);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "Failed to read errorMessage: " + e.getMessage());
        }

        // The computed flag is not used; the result stays null for connection errors without a
        // body.
        if (parsedErrorMessage == null && error instanceof NoConnectionError) {
            boolean noProtocolException = error.getCause() instanceof ProtocolException;

        }

        return parsedErrorMessage;
    }
    public interface VolleyFeedListener<E> {
        void onResponse(E data);
        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    /**
     * Implements only the failure side; subclasses supply onResponse. The context may be null when
     * built with the no-arg constructor until the loader's error path sets it.
     */
    public static abstract class SocieVolleyFeedListener<E> implements VolleyFeedListener<E> {

        private Context context;

        protected SocieVolleyFeedListener() {
        }

        protected SocieVolleyFeedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // A bare 401 (no parsed body) shows no snackbar; any other status, or a 401 that
            // carries an error message, does, even when errorMessage is null for a non-401 status.
            if (statusCode != 401 || errorMessage != null) { // A 401 without an error message is not shown
                SnackbarHelper.showSocieErrorSnackbar(context, errorMessage);
            }
        }

        /**
         * Called by the loader with its own context, which replaces the stored one before
         * delegating, so the snackbar uses the loader's context even if another one was given at
         * construction.
         */
        public void onRequestFailed(Context context, int statusCode, ErrorMessage errorMessage) {
            this.context = context;
            onRequestFailed(statusCode, errorMessage);
        }
    }

    private interface UploadFileService {

        @Multipart
        @POST
        Call<KeyId> uploadFile(@Url String url, @HeaderMap Map<String, String> headers, @Part MultipartBody.Part image);

    }
    /**
     * Generic pass-through used when no per-endpoint handling is needed: the parsed object reaches
     * the listener unchanged.
     */
    private class SocieResponseListener<T> implements Response.Listener<T> {
        public void onResponse(T data) {
            // Call the extendeding object / class
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(data);
            }
        }
    }
}
