/*
 * Builds and sends the app's HTTP calls to its backend. All instances share one Volley
 * RequestQueue, and one upload path uses Retrofit instead. Each instance is bound at construction
 * to a result receiver, a context, a community id and a header map that holds the auth token, app
 * and device details and cookies. Each public method builds a URL from UtilServer.getHost() and
 * that community id, queues a GsonRequest or MultipartRequest, and lets a per-call
 * Response.Listener handle the parsed result. Many of those listeners first store the result in
 * the DataController singleton and then pass it on, either to an exact screen class or through
 * VolleyFeedListener.onResponse. Failures routed through resultErrorListener are logged to
 * Crashlytics and sent to a screen-specific failure method or to onRequestFailed, and the static
 * isRefreshingToken flag keeps a second token refresh from starting while one is pending.
 */
package nl.alvinor.socie.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppInfo;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.ChangePasswordInput;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.model.login.RefreshTokenInput;
import nl.alvinor.socie.model.login.RegisterInput;
import nl.alvinor.socie.model.modules.overview.OverviewWidgetResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyDevice;
import nl.alvinor.socie.model.post.PostBodyLogin;
import nl.alvinor.socie.model.post.PostBodyStatistics;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilServer;
import android.net.Uri;
import android.text.TextUtils;
import com.android.volley.Response.Listener;
import java.util.Arrays;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.Group;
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
import java.util.Collection;
import nl.alvinor.socie.model.customization.Customization;
import nl.alvinor.socie.model.customization.CustomizationsMenu;
import nl.alvinor.socie.model.images_files.Feed;
import nl.alvinor.socie.model.modules.Page;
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
import nl.alvinor.socie.model.partners.allunited.LadderLeague;
import nl.alvinor.socie.model.post.PostBodyImageId;
import nl.alvinor.socie.act.ActMembershipQrCodeScanner;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.fragment.FragmentSurveys;
import nl.alvinor.socie.fragment.MembershipQrCodeFragment;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.images_files.File;
import nl.alvinor.socie.model.modules.Advertisement;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.modules.memberships.ExternalProfileData;
import nl.alvinor.socie.model.modules.memberships.ExtraField;
import nl.alvinor.socie.model.modules.survey.Survey;
import nl.alvinor.socie.model.modules.survey.SurveyAnswer;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.partners.allunited.AllUnitedField;
import nl.alvinor.socie.model.partners.allunited.AllUnitedMemberResponse;
import nl.alvinor.socie.model.partners.allunited.AllUnitedQrCode;
import nl.alvinor.socie.model.partners.allunited.AllUnitedQrCodeCheck;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.module.documents.DocumentFragment;
import nl.alvinor.socie.module.surveys.SurveyFragment;
import org.joda.time.DateTime;
import java.util.ArrayList;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.model.partners.allunited.LadderLeagueStanding;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityGetInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterManyInput;
import nl.alvinor.socie.model.partners.allunited.check_in.AllUnitedCheckInPostBody;
import nl.alvinor.socie.model.partners.allunited.check_in.AllUnitedCheckInStatus;
import nl.alvinor.socie.module.allunited.ladderleagues.TennisLadderLeagueMatchesFragment;
import nl.alvinor.socie.module.allunited_competitions.CompetitionMatchFormResponse;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.CompetitionResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.detail.DetailTeamFragment;
import org.joda.time.DateTimeZone;
import nl.alvinor.socie.fragment.FragmentKnltbFavorites;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.CompetitionPoolResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.matches.PoolMatchesResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.scores.PoolScoresResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand.PoolRankingResponse;
import nl.alvinor.socie.module.allunited_competitions.favorites.FavoriteTeamResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.CompetitionsTeamResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresResponse;
import nl.alvinor.socie.act.tennis.KnltbClubFragment;
import nl.alvinor.socie.act.tennis.KnltbSearchFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamMatchFragment;
import nl.alvinor.socie.act.tennis.KnltbTournamentFragment;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentKnltbPlayerOverview;
import nl.alvinor.socie.model.partners.allunited.AllUnitedMembershipCardResponse;
import nl.alvinor.socie.model.partners.allunited.HockeyDwf;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.model.post.PostBodyKnltb;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.act.ActCheckout;
import nl.alvinor.socie.act.ActDetailPledge;
import nl.alvinor.socie.act.ActPledgeConfirm;
import nl.alvinor.socie.act.ActPledgeConfirmOld;
import nl.alvinor.socie.act.tennis.TennisSearchFragment;
import nl.alvinor.socie.act.tennis.TennisSearchSettingsFragment;
import nl.alvinor.socie.fragment.FragmentBarTab;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPatchInput;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPlayerInput;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.fragment.DonationsNewFragment;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.act_user.ActRegistrationPending;
import nl.alvinor.socie.act_user.ActUserAuthentication;
import nl.alvinor.socie.act_user.ActUserMemberships;
import nl.alvinor.socie.model.pledges.Pledge;
import nl.alvinor.socie.model.pledges.PledgeOld;
import nl.alvinor.socie.model.pledges.PledgeSettings;
import nl.alvinor.socie.model.pledges.PledgeSettingsOld;
import nl.alvinor.socie.model.post.OldPostBodyScipio;
import nl.alvinor.socie.model.post.PostBodyScipio;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsGuestsInfoResponse;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import java.text.Normalizer;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentEmoji;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.model.comments.CommentPatchInput;
import nl.alvinor.socie.model.comments.CommentPostInput;
import nl.alvinor.socie.model.modules.Like;
import nl.alvinor.socie.model.modules.moments.Comment;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.model.modules.moments.MomentPatchInput;
import nl.alvinor.socie.model.modules.moments.MomentPatchPinInput;
import nl.alvinor.socie.model.modules.moments.MomentPostInput;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.post.PostBodyLike;
import nl.alvinor.socie.model.post.PostBodyTicket;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;
import java.text.SimpleDateFormat;
import nl.alvinor.socie.act.ActTicketRegister;
import nl.alvinor.socie.act.tennis.KnltbPlayerFragment;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.model.partners.knltb.Favorite;
import nl.alvinor.socie.model.post.PostBodyFavorite;
import nl.alvinor.socie.model.post.PostBodyFollower;
import nl.alvinor.socie.module.events.models.EventPatchInput;
import nl.alvinor.socie.module.events.models.EventPostInput;
import android.widget.Toast;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.model.login.InviteInput;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.model.modules.Birthday;
import nl.alvinor.socie.model.modules.locations.AppendedCategory;
import nl.alvinor.socie.model.modules.locations.Location;
import nl.alvinor.socie.model.modules.memberships.MentionableMembershipResponse;

/**
 * Loads data from the server with Volley requests.
 */
public class VolleyFeedLoader {

    // interface to listen for a response.
    public interface VolleyFeedListener<E> {
        // listens for Deserialized data
        void onResponse(E response);

        //listens for failed requests
        void onRequestFailed(int errorCode, ErrorMessage errorMessage);
    }

    /**
     * Log tag of the early methods. Later methods pass the literal "VolleyFeedLoader" or
     * VolleyFeedLoader.class.getSimpleName(), and both print the same tag.
     */
    private static final String TAG = "VolleyFeedLoader";
    /**
     * Header key under which init stores the cookie string built from the default CookieManager's
     * store.
     */
    private static final String COOKIE_KEY = "Cookie";

    // receives the results of the requests
    private Object listener;
    /**
     * One queue for the whole process. The first loader constructed creates it and every later
     * loader reuses it, so cancelAll and any request event listener added to it see the requests
     * of every loader, not only this one's.
     */
    private static RequestQueue volleyRequestQueue;
    /**
     * Process-wide guard for refreshToken. It is set just before the refresh request is queued and
     * cleared in that request's success and error callbacks, so while one refresh is pending a
     * plain refresh from any loader is skipped and a forced one is deferred.
     */
    private static boolean isRefreshingToken = false;
    /**
     * The context given at construction. It is used for SharedPreferences, SecurePreferences,
     * package info, Toasts and the SocieVolleyFeedListener failure path, and stays null when init
     * returned early for a null context.
     */
    private Context context;
    /**
     * Headers sent with every request this loader queues. The map is filled once in init, so a
     * token, membership or cookie that changes afterwards only reaches the server through a newly
     * constructed loader.
     */
    private Map<String, String> headers;
    /**
     * Default SharedPreferences of the context. They are read for community_id, membership_id and
     * appType, and written for firebaseTokenRegistered and when a login fails.
     */
    private SharedPreferences prefs;

    /**
     * Community whose endpoints this loader calls; nearly every URL embeds it. String
     * concatenation turns a null id into the text "null" inside the path.
     */
    private String community_id;

    /**
     * Uses the community id last saved in SharedPreferences under "community_id".
     */
    public VolleyFeedLoader(Object listener, Context context) {
        init(listener, context, null);
    }

    /**
     * Targets the given community instead of the saved one. A null argument falls back to the
     * saved id, exactly like the two-argument constructor.
     */
    public VolleyFeedLoader(Object listener, Context context, String community_id) {
        init(listener, context, community_id);
    }

    /**
     * Shared setup for both constructors. With a null context it only records a Crashlytics
     * exception and returns, which leaves listener, prefs and headers null; of the request
     * methods, only getMeMembership checks for that state before sending.
     */
    private void init(Object listener, Context context, String community_id) {
        if (context == null) {
            Exception e = new Exception("VolleyFeedLoader without context");
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        this.listener = listener;
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A null argument means the saved community. That saved value is itself null when no
        // community was ever stored, and the URLs then carry "null".
        if (community_id == null) {
            this.community_id = prefs.getString("community_id", null);
        } else {
            this.community_id = community_id;
        }

        // Installs a java.net.CookieManager as the JVM-wide default the first time any loader is
        // built. The cookie store read further down then exists and is shared by all loaders.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new java.net.CookieManager());
        }

        // Read back after the install, so a handler that was installed elsewhere before this point
        // is used as it is.
        CookieHandler cookieHandler = CookieHandler.getDefault();

        // init the shared requestQueue once
        if (volleyRequestQueue == null) {
            // create the queue
            volleyRequestQueue = Volley.newRequestQueue(context);
            // Hooks into the queue once, when it is created. Every request that is a GsonRequest
            // gets a context as soon as it is queued, whichever loader queued it; requests of any
            // other type are left alone.
            volleyRequestQueue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && (request instanceof GsonRequest)) {
                    // add current context to request class
                    ((GsonRequest) request).setContext(context);
                }
            });
        }

        // Each loader gets its own map; the entries below are added in this order, and later puts
        // only add keys.
        headers = new HashMap<>();
        // add Authorization token
        if (SocieAuthHandler.getInstance().getSocieToken() != null) {
            // The header value is the word "bearer", a space, and the token SocieAuthHandler holds
            // at this moment. No Authorization header is sent when no token is held, for example
            // before the first login.
            headers.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
        }

        // add header information
        headers.put("Accept", "application/json");
        // Fixed value for every request from this app.
        headers.put("Platform", "Android");
        // Locale.toString joins language and country with an underscore, for example "nl_NL" for
        // Dutch in the Netherlands, or just "en" when the default locale has no country.
        headers.put("Language", Locale.getDefault().toString());

        // Add membership if specified
        if (DataController.getInstance().getMeMembership() != null) {
            // Added only once DataController holds the user's own membership. Loaders built during
            // startup, before getMeMembership has succeeded, therefore send no membership_id
            // header.
            headers.put("membership_id", DataController.getInstance().getMeMembership().get_id());
        }

        //add App information
        try {
            // If the package lookup or getBasePackageName throws, the exception is recorded and
            // logged, and the App headers not yet put are simply missing from this loader's
            // requests.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String basePackageName = Util.getBasePackageName(context);
            headers.put("AppBundle", basePackageName);
            headers.put("AppVersion", pInfo.versionName);
            // versionCode is turned into text with String.valueOf, so a build code of 142 is sent
            // as "142".
            headers.put("AppBuild", String.valueOf(pInfo.versionCode));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        // retrieve cookies and create header Cookie
        if (cookieHandler instanceof CookieManager) {
            // Every stored cookie is joined as name=value pairs separated by ";" with no space, so
            // cookies a=1 and b=2 give "a=1;b=2". Domain, path and expiry are not looked at.
            List<HttpCookie> cookieList = ((CookieManager) cookieHandler).getCookieStore().getCookies();
            StringBuilder cookieStringBuilder = new StringBuilder();

            for (HttpCookie cookie : cookieList) {
                // The separator goes in only between pairs, so the string never starts with ";".
                if (cookieStringBuilder.length() > 0) cookieStringBuilder.append(";");
                cookieStringBuilder.append(cookie.getName());
                cookieStringBuilder.append("=");
                cookieStringBuilder.append(cookie.getValue());
            }
            String cookieString = cookieStringBuilder.toString();
            // The header is put even when the store holds no cookies.
            headers.put(COOKIE_KEY, cookieString);
        }

        // determine if token needs to be refreshed
        SocieAuthHandler.getInstance().shouldRefreshToken(context);
    }

    /**
     * Cancels every request in the shared queue, including those queued by other loaders, because
     * the filter accepts all of them. Volley delivers no callback for a cancelled request.
     */
    public void cancelAll() {
        volleyRequestQueue.cancelAll(r -> true);
    }

    /**
     * Queues a request built by the caller. It is dropped silently when no queue has been created
     * yet, which is the case when only null-context loaders were ever constructed.
     */
    public void addRequest(GsonRequest<?> gsonRequest) {
        if (volleyRequestQueue != null) {
            volleyRequestQueue.add(gsonRequest);
        }
    }

    /**
     * Pings the public endpoint for the splash screen. After a failure it tries again after 500 ms
     * times the retry number, so starting at 0 the delays are 0, 500, 1000 up to 4500 ms: eleven
     * attempts and about 22.5 s of waiting in total before onPingFailed is reported.
     */
    public void getServerPing(int retry) {
        String url = UtilServer.getHost() + "public/ping";

        // Sent with this loader's headers, although the endpoint is under the public route.
        volleyRequestQueue.add(new GsonRequest<>(url,
                Void.class,
                headers,
                response -> {
                    Log.d(TAG, "Server Ping");
                    // Exact class comparison: a subclass of ActSplashscreen, or any other
                    // listener, gets no callback here. The same exact-class check is used
                    // throughout this file, so a screen must be the named class itself to be
                    // reached.
                    if (listener.getClass() == ActSplashscreen.class) {
                        ((ActSplashscreen) listener).onPingSuccess();
                    }
                },
                error -> {
                    Log.e(TAG, "Failed to ping: " + error.getMessage());

                    // retry counts the failures so far; the attempt that fails with retry equal to
                    // 10 is the last one.
                    if (retry < 10) {
                        // Handler() binds to the looper of the thread delivering the error, which
                        // is the main thread under Volley's default delivery. The delay is in
                        // milliseconds, so the first retry after retry 0 runs at once.
                        new Handler().postDelayed(() -> getServerPing(retry + 1), 500 * retry);
                    } else {
                        // Only an exact ActSplashscreen hears about the final failure; any other
                        // listener gets nothing.
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onPingFailed();
                        }
                    }
                })
        );
    }

    /**
     * Fetches public app information for the splash screen. Success and failure go only to an
     * exact ActSplashscreen; the failure carries the server's ErrorMessage when the error body
     * parses.
     */
    public void getAppInfo() {
        String url = UtilServer.getHost() + "public/app_info";
        volleyRequestQueue.add(new GsonRequest<>(url,
                AppInfo.class,
                headers,
                response -> {
                    Log.d(TAG, "App Info");
                    if (listener.getClass() == ActSplashscreen.class) {
                        ((ActSplashscreen) listener).onAppInfoResult(response);
                    }
                },
                error -> {
                    // This error path does not use resultErrorListener, so it does not log to
                    // Crashlytics or show the connection Toast.
                    Log.e(TAG, "Failed to get App Info: " + error.getMessage());
                    if (listener.getClass() == ActSplashscreen.class) {
                        ((ActSplashscreen) listener).onAppInfoFailed(getParsedErrorMessage(error));
                    }

                }));
    }

    /**
     * Posts registration data; the AuthResponse goes to a VolleyFeedListener and failures go
     * through resultErrorListener.
     */
    public void registerUser(RegisterInput registerInput) {
        String url = UtilServer.getHost() + "v2/auth/register";
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    AuthResponse.class,
                    headers,
                    registerInput,
                    new SocieResponseListener(),
                    resultErrorListener(url)));
        } catch (IOException e) {
            // The IOException comes from GsonRequest's body constructor. When it is thrown nothing
            // is queued and no listener is told.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * GET that asks the server to send the validation mail again; the empty Void result is
     * forwarded to a VolleyFeedListener.
     */
    public void resendValidation() {
        String url = UtilServer.getHost() + "v2/auth/resend_validation";
        volleyRequestQueue.add(new GsonRequest<>(url,
                Void.class,
                headers,
                new SocieResponseListener(),
                resultErrorListener(url)));
    }

    /**
     * Widgets of one module in this loader's community, parsed as an array.
     */
    public void getOverviewWidgets(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/modules/" + moduleId + "/widgets";
        volleyRequestQueue.add(new GsonRequest<>(url,
                OverviewWidgetResponse[].class,
                headers,
                onGetOverviewWidgets(),
                resultErrorListener(url)));
    }

    /**
     * Logs the widget count and forwards the array unchanged to a VolleyFeedListener.
     */
    private Response.Listener<OverviewWidgetResponse[]> onGetOverviewWidgets() {
        return response -> {
            Log.d(TAG, response.getClass().getSimpleName() + " fetched: " + response.length);

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }

    /**
     * Asks the server to mail account recovery instructions to the given address.
     */
    public void sendRecoverEmail(String email) {
        String url = UtilServer.getHost() + "public/socie_user_recover";

        PostBodyLogin postbody = new PostBodyLogin();
        postbody.email = email;
        // appType is read from SharedPreferences and is null when it was never stored; the body is
        // sent anyway.
        postbody.appType = prefs.getString("appType", null);


        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    Void.class,
                    headers,
                    postbody,
                    new SocieResponseListener(),
                    resultErrorListener(url)));
        } catch (Exception e) {
            // Any exception while building the request is recorded and logged, nothing is queued
            // and no listener is told.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Posts the password change; the AuthResponse goes to a VolleyFeedListener.
     */
    public void changePassword(ChangePasswordInput changePasswordInput) {
        String url = UtilServer.getHost() + "v2/auth/change_password";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    AuthResponse.class,
                    headers,
                    changePasswordInput,
                    new SocieResponseListener(),
                    resultErrorListener(url)));
        } catch (IOException e) {
            // Same handling as registerUser: a body that fails to serialize means nothing is sent
            // and nobody is told.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Plain refresh without policy acceptance; skipped while another refresh is in flight.
     */
    public void refreshToken() {
        refreshToken(null);
    }

    /**
     * Refresh that also reports the accepted policy; skipped while another refresh is in flight.
     */
    public void refreshToken(String acceptPolicy) {
        refreshToken(acceptPolicy, false);
    }

    /**
     * A forced refresh is not dropped when one is already in flight; it is repeated after that
     * refresh finishes.
     */
    public void forceRefreshToken() {
        refreshToken(null, true);
    }

    /**
     * Shared body of the three refresh entry points. While a refresh is in flight, plain calls are
     * absorbed. A forced call adds an OnRefreshTokenFinishedListener to the queue, which calls
     * forceRefreshToken again once the pending refresh request finishes.
     */
    private void refreshToken(String acceptPolicy, boolean forceRefreshToken) {
        if (isRefreshingToken) {
            if (forceRefreshToken) {
                // Every forced call made during one refresh adds its own listener to the shared
                // queue.
                volleyRequestQueue.addRequestEventListener(new OnRefreshTokenFinishedListener());
            }
            return;
        }
        String baseUrl = UtilServer.getHost() + "v2/auth/refresh_token";
        // acceptPolicy is appended without encoding. For example, "TERMS" gives
        // ".../v2/auth/refresh_token?acceptPolicy=TERMS".
        String url = acceptPolicy != null ? baseUrl + "?acceptPolicy=" + acceptPolicy : baseUrl;

        // This local SecurePreferences hides the prefs field inside the method. The refresh token
        // is kept there under AUTH_REFRESH_TOKEN, not in the default SharedPreferences.
        SecurePreferences prefs = new SecurePreferences(context);
        RefreshTokenInput refreshTokenInput = new RefreshTokenInput(prefs.getString("AUTH_REFRESH_TOKEN"));

        // Set just before queuing; the two callbacks below are the only places that clear it.
        isRefreshingToken = true;
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    AuthResponse.class,
                    headers,
                    refreshTokenInput,
                    response -> {
                        // The AuthResponse reaches the listener while the flag is still set, so a
                        // plain refresh started from onResponse is skipped and a forced one waits
                        // for this request to finish.
                        if (listener instanceof VolleyFeedListener) {
                            ((VolleyFeedListener) listener).onResponse(response);
                        }
                        isRefreshingToken = false;
                    },
                    error -> {
                        // The normal failure routing runs first and the flag is cleared
                        // afterwards, so failure handlers also still see a refresh in flight.
                        resultErrorListener(url).onErrorResponse(error);
                        isRefreshingToken = false;
                    }));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Login without a policy query parameter.
     */
    public void login(LoginInput loginInput) {
        login(loginInput, null);
    }

    /**
     * Posts the credentials. On failure, any status other than 412 or 426 first removes the saved
     * membership_id, then the normal resultErrorListener routing runs.
     */
    public void login(LoginInput loginInput, String acceptPolicy) {
        String baseUrl = UtilServer.getHost() + "v2/auth/login";
        // The policy is appended without encoding, in the same way as for the refresh.
        String url = acceptPolicy != null ? baseUrl + "?acceptPolicy=" + acceptPolicy : baseUrl;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    AuthResponse.class,
                    headers,
                    loginInput,
                    new SocieResponseListener(),
                    error -> {
                        // Stays 0 when no HTTP response arrived, for example after a timeout or a
                        // lost connection.
                        int responseStatusCode = 0;
                        if (error.networkResponse != null)
                            responseStatusCode = error.networkResponse.statusCode;

                        // Only 412 and 426 keep the saved membership. A 401 or a status of 0
                        // removes it, while a 426 leaves it in place.
                        if (!(responseStatusCode == 412 || responseStatusCode == 426)) {
                            // apply writes to disk asynchronously, but the in-memory value is gone
                            // at once, so a getMeMembership call made right after this finds no
                            // membership_id.
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.remove("membership_id");
                            edit.apply();
                        }

                        resultErrorListener(url).onErrorResponse(error);

                    }));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Logs in again with the stored credentials (SecurePreferences AUTH_USERNAME and
     * AUTH_PASSWORD) through login(LoginInput). The result goes to onLoginSocieSuccess() or
     * onLoginSocieFailed(...) of the legacy screens that call it.
     */
    public void loginSocie() {
        // Neither a policy parameter nor a verified email address is required.
        loginWithStoredCredentials(null, false);
    }

    /**
     * loginSocie with the policy type accepted on the policy changes screen.
     */
    public void loginAcceptPolicy(String acceptPolicy) {
        // Adds the accepted policy as query parameter; every successful login counts.
        loginWithStoredCredentials(acceptPolicy, false);
    }

    /**
     * loginSocie that only counts as a success once the account's email address is confirmed;
     * before that the caller hears nothing and polls again.
     */
    public void loginVerify() {
        // Only a login whose AuthResponse has isEmailVerified set reaches the screen.
        loginWithStoredCredentials(null, true);
    }

    /**
     * Reads the stored credentials and logs in through a second loader whose listener is a
     * StoredCredentialsLoginListener. That inner listener stores the token and passes success or
     * failure on to this loader's screen.
     */
    private void loginWithStoredCredentials(String acceptPolicy, boolean emailVerifiedRequired) {
        SecurePreferences securePreferences = new SecurePreferences(context);
        String username = securePreferences.getString("AUTH_USERNAME");
        String password = securePreferences.getString("AUTH_PASSWORD");

        StoredCredentialsLoginListener loginListener = new StoredCredentialsLoginListener(emailVerifiedRequired);
        // Nothing stored (AuthHelper.setAuth removes the password after a login) fails like a
        // rejected login.
        if (username == null || password == null) {
            // Reported at once, before returning: the screens get onLoginSocieFailed(401, null),
            // or onLoginSocieFailed(null) for ActRegistrationPending.
            loginListener.onRequestFailed(401, null);
            return;
        }

        // LoginInput takes the password as a char array; the app type is derived from the context
        // by Util.getAppType.
        LoginInput loginInput = new LoginInput(username, password.toCharArray(), Util.getAppType(context));
        // The second loader shares the queue but builds its own headers. Its failures go through
        // its own resultErrorListener, which matches none of the screen classes, finds a
        // VolleyFeedListener and so calls the inner listener's onRequestFailed.
        new VolleyFeedLoader(loginListener, context).login(loginInput, acceptPolicy);
    }

    /**
     * Posts the password to the terminate route for the user id held by SocieAuthHandler. Failures
     * bypass resultErrorListener and only a VolleyFeedListener is told, with the status from
     * getErrorStatusCode, which also logs to Crashlytics.
     */
    public void deleteUser(String password) {
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/terminate";

        PostBody postbody = new PostBody();
        postbody.password = password;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    Void.class,
                    headers,
                    postbody,
                    response -> {
                        // Success reaches only a VolleyFeedListener; other listener types hear
                        // nothing.
                        Log.i(TAG, "User email terminated");
                        if (listener instanceof VolleyFeedListener) {
                            ((VolleyFeedListener) listener).onResponse(response);
                        }
                    },
                    error -> {
                        Log.e(TAG, "Failed user terminate");
                        if (listener instanceof VolleyFeedListener) {
                            ((VolleyFeedListener) listener).onRequestFailed(getErrorStatusCode(error, url), getParsedErrorMessage(error));
                        }
                    }));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }


    /**
     * Memberships the user could still take, parsed as UserMemberships[] and forwarded.
     */
    public void getMembershipsAvailable() {
        String url = UtilServer.getHost() + "v2/me/memberships_available/";
        volleyRequestQueue.add(new GsonRequest<>(url,
                UserMemberships[].class,
                headers,
                new SocieResponseListener(),
                resultErrorListener(url)));
    }

    /**
     * Adds the user to a community. The parameter hides the community_id field, so the id passed
     * in is the one sent, not this loader's; the new id comes back as a KeyId.
     */
    public void registerUserMemberships(String community_id) {
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/memberships/";

        PostBody postbody = new PostBody();
        postbody.community_id = community_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    KeyId.class,
                    headers,
                    postbody,
                    new SocieResponseListener(),
                    resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * DELETE with a null body. Removes one membership of the user held by SocieAuthHandler.
     */
    public void deleteUserMembership(String membership_id) {
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/memberships/" + membership_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE,
                    url,
                    Void.class,
                    headers,
                    null,
                    new SocieResponseListener(),
                    resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Registers this device for push messages. The body carries OS version, manufacturer and model
     * from Build, the push token, the Firebase project id and the app bundle and version; success
     * sets firebaseTokenRegistered in SharedPreferences.
     */
    public void registerUserDevice(String token) {
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices";

        PostBodyDevice postbody = new PostBodyDevice();
        postbody.user_id = SocieAuthHandler.getInstance().getUser_id();
        postbody.osName = "Android";

        postbody.osVersion = Build.VERSION.RELEASE;
        postbody.deviceManufacturer = Build.MANUFACTURER;
        postbody.deviceName = Build.MODEL;
        postbody.firebaseToken = token;
        // FirebaseApp.getInstance runs outside the try below, so when Firebase has not been
        // initialised its exception reaches the caller and nothing is sent.
        postbody.firebaseProjectId = FirebaseApp.getInstance().getOptions().getProjectId();

        try {
            // A failed package lookup is caught below, and then the device is not registered at
            // all.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            postbody.appBundle = Util.getBasePackageName(context);
            postbody.appVersion = pInfo.versionName;

            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    Object.class,
                    headers,
                    postbody,
                    resultRegisterUserDevice(),
                    resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }

    /**
     * Only persists the flag; no listener is told about the success.
     */
    private Response.Listener<Object> resultRegisterUserDevice() {
        return o -> {
            Log.d(TAG, "Device Registration completed!");
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("firebaseTokenRegistered", true);
            edit.apply();
        };
    }

    /**
     * Deletes the device entry for a push token. The token goes into the query without encoding,
     * and both outcomes are only logged, never reported to the listener.
     */
    public void unRegisterUserDevice(String firebaseToken) {
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices?firebaseToken=" + firebaseToken;
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE,
                    url,
                    Void.class,
                    headers,
                    null,
                    response -> Log.d(TAG, "Device delete success"),
                    error -> Log.d(TAG, "Device delete failed")));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * PATCHes the push and event-reminder preferences of the user's own membership. Without that
     * membership in DataController nothing is sent and no listener is told.
     */
    public void updateMembershipPreferences(boolean pushEnabled, boolean eventsRegisterReminderDisabled) {
        // An anonymous object serves as the request body; its two final fields hold the flags.
        Object postbody = new Object() {
            final boolean isPushEnabled = pushEnabled;
            final boolean isEventsRegisterReminderDisabled = eventsRegisterReminderDisabled;
        };

        if (DataController.getInstance().getMeMembership() == null) {
            return;
        }

        // Do the PATCH
        String membership_id = DataController.getInstance().getMeMembership().get_id();
        // The own membership's id picks the editable membership, for example m1 gives
        // ".../editable_memberships/m1/preferences/".
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/editable_memberships/" + membership_id + "/preferences/";
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH,
                    url,
                    Object.class,
                    headers,
                    postbody,
                    resultUpdateMembershipPreferences(),
                    resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Forwards the raw response object to a VolleyFeedListener.
     */
    private Response.Listener<Object> resultUpdateMembershipPreferences() {
        return o -> {
            Log.i(TAG, "Membership update completed!");
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(o);
            }

        };
    }

    /**
     * Searches communities by text on the registration route, which needs no community id.
     * UtilServer.addUrlQueryParam attaches the query.
     */
    public void getCommunitiesSearch(String query) {
        String url = UtilServer.getHost() + "registration/search";
        url = UtilServer.addUrlQueryParam(url, "query", query);

        volleyRequestQueue.add(new GsonRequest<>(url,
                CommunitySearch[].class,
                headers,
                new SocieResponseListener(),
                resultErrorListener(url)));
    }

    /**
     * Fetches this loader's community through the v1 route.
     */
    public void getCommunity() {
        String url = UtilServer.getHost() + "communities/" + this.community_id;
        volleyRequestQueue.add(new GsonRequest<>(url,
                Community.class,
                headers,
                resultCommunity(),
                resultErrorListener(url)));

    }

    private Response.Listener<Community> resultCommunity() {
        return response -> {
            Log.d(TAG, response.getClass().getSimpleName() + " fetched");
            // Stored in DataController before any receiver runs, so the receiver can read it from
            // there.
            DataController.getInstance().setCommunity(response);

            // Either an exact ActSplashscreen gets onCommunityResult or a VolleyFeedListener gets
            // onResponse, never both.
            if (this.listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) this.listener).onCommunityResult(response);
            } else {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    /**
     * Looks up communities by Android app id; the id is appended without encoding.
     */
    public void getCommunityByAppId(String appid) {
        String url = UtilServer.getHost() + "communities/?appIdAndroid=" + appid;
        volleyRequestQueue.add(new GsonRequest<>(url,
                Community[].class,
                headers,
                new SocieResponseListener(),
                resultErrorListener(url)));
    }

    /**
     * Posts app-level statistics. Both outcomes are only logged.
     */
    public void addAppStatistics(PostBodyStatistics s) {
        String url = UtilServer.getHost() + "/statistics";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    Void.class,
                    headers,
                    s,
                    response -> Log.d(TAG, "Statistics sent successfully!"),
                    error -> Log.e(TAG, "Statistics failed")));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Posts statistics for this community; skipped when no community id is known.
     */
    public void addCommunityStatistics(PostBodyStatistics s) {
        if (community_id == null) {
            return;
        }

        // A missing category is recorded as a Crashlytics exception, but the statistics are sent
        // anyway.
        if (s.category == null) {
            Exception e = new Exception("No category specified");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        String url = UtilServer.getHost() + "communities/" + community_id + "/statistics";
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    Void.class,
                    headers,
                    s,
                    response -> Log.d(TAG, "Statistics sent successfully!"),
                    error -> Log.e(TAG, "Statistics failed")));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //// LISTENERS
    ////////////////////////////////////////////////////////////////////////////////////////

    private class OnRefreshTokenFinishedListener implements RequestQueue.RequestEventListener {

        /**
         * Called for every event of every request in the shared queue. It acts only when a request
         * whose URL contains "/refresh_token" finishes, whether that refresh succeeded, failed or
         * was cancelled.
         */
        @Override
        public void onRequestEvent(Request<?> request, int event) {
            if (request != null && request.getUrl() != null && request.getUrl().contains("/refresh_token") && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                // Posting to the main looper defers both the removal and the new refresh until the
                // current event dispatch has returned. By then the refresh callbacks, which run on
                // the main thread, have normally cleared isRefreshingToken, so forceRefreshToken
                // starts a real refresh.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Removed first, so this listener reacts to one finished refresh only.
                    volleyRequestQueue.removeRequestEventListener(this);
                    // Runs on the outer loader, with its headers, context and listener.
                    forceRefreshToken();
                });
            }
        }
    }

    /**
     * Hands the result of a login with the stored credentials to the legacy screen that asked for
     * it; the new token is stored first.
     */
    private class StoredCredentialsLoginListener implements VolleyFeedListener<AuthResponse> {
        /**
         * True for loginVerify. An AuthResponse with isEmailVerified false is then ignored
         * entirely: no token is stored and no callback runs.
         */
        private final boolean emailVerifiedRequired;

        private StoredCredentialsLoginListener(boolean emailVerifiedRequired) {
            this.emailVerifiedRequired = emailVerifiedRequired;
        }

        /**
         * Stores the auth data through AuthHelper.setAuth, then calls onLoginSocieSuccess on
         * whichever of the three screens the outer listener is, by exact class; any other listener
         * gets nothing.
         */
        @Override
        public void onResponse(AuthResponse authResponse) {
            if (emailVerifiedRequired && !authResponse.isEmailVerified) {
                return;
            }

            AuthHelper.setAuth(context, authResponse);

            if (listener.getClass() == ActUserAuthentication.class) {
                ((ActUserAuthentication) listener).onLoginSocieSuccess();
            } else if (listener.getClass() == ActUserMemberships.class) {
                ((ActUserMemberships) listener).onLoginSocieSuccess();
            } else if (listener.getClass() == ActRegistrationPending.class) {
                ((ActRegistrationPending) listener).onLoginSocieSuccess();
            }
        }

        /**
         * Passes failures on, including the 401 that loginWithStoredCredentials reports when
         * nothing is stored. ActRegistrationPending's callback takes only the message.
         */
        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            if (listener.getClass() == ActUserAuthentication.class) {
                ((ActUserAuthentication) listener).onLoginSocieFailed(errorCode, errorMessage);
            } else if (listener.getClass() == ActUserMemberships.class) {
                ((ActUserMemberships) listener).onLoginSocieFailed(errorCode, errorMessage);
            } else if (listener.getClass() == ActRegistrationPending.class) {
                ((ActRegistrationPending) listener).onLoginSocieFailed(errorMessage);
            }
        }
    }

    /* forwards the response to the listener if it implements VolleyFeedListener */
    private class SocieResponseListener<T> implements Response.Listener<T> {

        /**
         * Raw cast: the receiver's type argument is not checked, so a receiver expecting another
         * type only fails when it uses the value.
         */
        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    /**
     * Fetches the user's own membership in this community, using the membership_id saved in
     * SharedPreferences. With no saved id it only logs; nothing is sent and nothing is reported.
     */
    public void getMeMembership() {
        // prefs is null only when init returned early for a null context.
        if (prefs == null) return;
        String membership_id = prefs.getString("membership_id", null);
        if (membership_id != null) {
            // Uses the v2 "me" route, so the server answers for the signed-in user.
            String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id;
            GsonRequest<Membership> request = new GsonRequest<>(url, Membership.class,
                    headers,
                    membership -> {
                        Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                        // Stored before either callback runs, so the splash screen, and any loader
                        // constructed afterwards, whose headers then include membership_id, see
                        // it.
                        DataController.getInstance().setMeMembership(membership);
                        // An exact ActSplashscreen gets onMeMembershipResult; otherwise a
                        // VolleyFeedListener gets the membership itself.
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
                        // Stays 0 when no HTTP response arrived. This path bypasses
                        // resultErrorListener, so there is no Crashlytics record, no Toast and no
                        // SocieVolleyFeedListener context handling.
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        // Any ActSplashscreen, including subclasses, gets requestFailed; otherwise
                        // a VolleyFeedListener gets the status and the parsed ErrorMessage.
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
     * Fetches the family members of the saved membership and replaces the stored list. Only an
     * exact ActSplashscreen is told, through onMeFamilyMembershipsResult.
     */
    public void getMeFamilyMemberships() {
        // Read without a null check, so with no saved membership the path contains "null".
        String membership_id = prefs.getString("membership_id", null);
        String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id + "/family_members/";
        GsonRequest<AppendedMembership[]> request = new GsonRequest<>(url, AppendedMembership[].class,
                headers,
                resultMeFamilyMemberships(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<AppendedMembership[]> resultMeFamilyMemberships() {
        return memberships -> {
            Log.d("VolleyFeedLoader", "Memberships Available: " + memberships.length);
            // Arrays.asList gives a fixed-size List backed by the parsed array.
            DataController.getInstance().setMeFamilyMemberships(Arrays.asList(memberships));
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onMeFamilyMembershipsResult();
            }
        };
    }

    /**
     * All memberships of the user in this community, stored in DataController; only an exact
     * ActSplashscreen is told.
     */
    public void getMeMemberships() {
        String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/";
        GsonRequest<Membership[]> request = new GsonRequest<>(url, Membership[].class,
                headers,
                resultMeMemberships(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    private Listener<Membership[]> resultMeMemberships() {
        return memberships -> {
            Log.d("VolleyFeedLoader", "Memberships Available: " + memberships.length);
            // Replaces the stored list; other listener types get no result from this call.
            DataController.getInstance().setMeMemberships(Arrays.asList(memberships));
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onMeMembershipsResult();
            }
        };
    }

    /**
     * Loads another member's membership through the MEMBERS module. Without that module nothing is
     * sent and no listener is told.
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

    /**
     * Forwards the CommunityMembershipResponse unchanged to a VolleyFeedListener.
     */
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
     * Member list of the MEMBERS module, delivered as a List by onGetMembers. Without the module
     * nothing happens.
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
     * Members with locations from the same module, handled by the same onGetMembers listener as
     * getMembers.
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
     * Turns the array into a fixed-size List before forwarding, so receivers of getMembers and
     * getMembersLocations get a List, not an array.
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
     * An empty or null query sends nothing. The query is encoded with Uri.encode, so "van der"
     * becomes "van%20der".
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

    /**
     * Same shape as onGetMembers: the search results are forwarded as a List.
     */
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
     * Searches players for the given court module; the search text is encoded with Uri.encode.
     */
    public void getAllUnitedTennisCourtsSearchPlayers(String module_id, String search) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/allunited_tennis_courts/search_players?q=" + Uri.encode(search);
        GsonRequest<AppendedMembership[]> request = new GsonRequest<>(url, AppendedMembership[].class,
                headers,
                onGetAllUnitedTennisCourtsSearchPlayers(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Forwards the matches as a List of AppendedMembership.
     */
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
     * v1 route for a group; the parsed Group is stored through setGroup before forwarding.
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
            DataController.getInstance().setGroup(group);
            if (listener instanceof VolleyFeedListener) {
                VolleyFeedListener<Group> volleyFeedListener = (VolleyFeedListener) listener;
                volleyFeedListener.onResponse(group);
            }
        };
    }

    /**
     * v2 route for a group; the GroupResponse is forwarded unchanged and not stored.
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
     * Memberships of one group, forwarded as an array.
     */
    public void getGroupMemberships(String group_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + group_id + "/memberships";
        GsonRequest<GroupMembershipResponse[]> request = new GsonRequest<>(url, GroupMembershipResponse[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Reads an editable membership by id for the profile edit flow.
     */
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
     * PATCHes an editable membership; the Void result is forwarded on success.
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

    /**
     * Privacy settings of an editable membership.
     */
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
     * PATCHes those privacy settings; failures go through resultErrorListener.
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
     * Same privacy patch for the editable_scipio_memberships route.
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

    /**
     * Reads an editable membership from the editable_scipio_memberships route.
     */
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

    /**
     * PATCHes that membership with its own patch input type.
     */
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
     * Reads privacy settings from the editable_scipio_memberships route, parsed into the same
     * privacy type as the plain route.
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
     * Lists the groups of a module with no search.
     */
    public void getGroups(String module_id) {
        getGroups(module_id, null);
    }

    /**
     * Without a search this lists the module's groups. A search that StringHelper.isBlank rejects
     * is ignored, and any other search switches to the members_module_search route with an encoded
     * q.
     */
    public void getGroups(String module_id, CharSequence search) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/groups/";
        if (!StringHelper.isBlank(search))
            url = url + "/members_module_search?q=" + Uri.encode(search.toString());
        // Raw GsonRequest constructor without the diamond, so the compiler does not check the
        // element type here.
        GsonRequest<MembersModuleGroupResponse[]> request = new GsonRequest(url, MembersModuleGroupResponse[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Teams of a module, parsed as TeamsModuleGroupsResponse[].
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
     * Circles of a module. With module m1 and search "a b" the URL ends
     * ".../modules/m1/circles/members_module_search?q=a%20b".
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
     * Districts of a module, with the same optional search suffix as circles.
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

    /**
     * Groups holding contact information for the module, parsed as AppendedGroup[].
     */
    public void getContactInfoGroups(String module_id) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/contact_info_groups";

        GsonRequest<AppendedGroup[]> request = new GsonRequest<>(url, AppendedGroup[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Community-wide comment groups; no module id is needed.
     */
    public void getCommentGroups() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/comment_groups";

        GsonRequest<AppendedGroup[]> request = new GsonRequest<>(url, AppendedGroup[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Groups that can be chosen for albums of the module.
     */
    public void getAlbumGroups(String module_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/album_groups";

        GsonRequest<AppendedGroup[]> request = new GsonRequest<>(url, AppendedGroup[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Community-wide app groups.
     */
    public void getAppGroups() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/app_groups";
        GsonRequest<AppendedGroup[]> request = new GsonRequest<>(url, AppendedGroup[].class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    /**
     * Creates a group under the GROUPS module; without that module nothing is sent. The new id
     * comes back as an ObjectId.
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

    /**
     * Invites the given memberships to a group.
     */
    public void postGroupInvites(String module_id, String group_id, Collection<String> membership_ids) {

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module_id + "/groups/" + group_id + "/invites/";

        GroupInvitePostInput postInput = new GroupInvitePostInput();
        // An empty collection sends an empty array; a null collection throws here, before the
        // request is built.
        postInput.membershipIds = membership_ids.toArray(new String[]{});

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postInput, new SocieResponseListener<Void>(), resultErrorListener(url)));

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Groups the user belongs to, parsed as a single MyGroupsResponse.
     */
    public void getMyGroups() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/my_groups";
        volleyRequestQueue.add(new GsonRequest<>(url, MyGroupsResponse.class, headers, new SocieResponseListener<MyGroupsResponse>(), resultErrorListener(url)));
    }

    /**
     * Adds one membership to a group through the community-level groups route.
     */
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

    /**
     * POST with no body to the group's requests route under the GROUPS module; without the module
     * nothing is sent.
     */
    public void postRequestAccess(String group_id, String membership_id){
        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/"+module.get_id()+"/groups/" + group_id + "/requests/" ;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Withdraws the user's own access request; without an own membership nothing is sent.
     */
    public void deleteGroupRequest(String group_id) {
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership!= null)
            deleteGroupRequest(group_id, membership.get_id());
    }

    /**
     * DELETE of one membership's access request, under the GROUPS module.
     */
    public void deleteGroupRequest(String group_id, String membership_id) {
        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module.get_id()+"/groups/" + group_id + "/requests/" + membership_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * DELETE of one invite of a group, under the GROUPS module.
     */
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

    /**
     * PATCHes group details under the GROUPS module.
     */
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

    /**
     * PATCHes which modules a group uses, through the modules_preferences route.
     */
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

    /**
     * Groups offered for discovery in this community.
     */
    public void getDiscoverGroups() {

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/discover_groups";

        volleyRequestQueue.add(new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url)));
    }

    /**
     * Group search through the MEMBERS module's route. s is appended without encoding, so callers
     * pass text that is already valid in a query.
     */
    public void getGroupsSearch(String s) {

        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/"+ module.get_id()+"/groups//search?q="+s;

        volleyRequestQueue.add(new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url)));
    }


    /**
     * Open group invites of the user under the GROUPS module.
     */
    public void getMyInvites() {

        Module module = DataController.getInstance().getModuleByType("GROUPS");
        if(module== null) return;

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/"+module.get_id()+"/my_invites";

        volleyRequestQueue.add(new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url)));
    }

    /**
     * Removes a membership from a group.
     */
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

        // v1 list of customizations for this community.
        String url = UtilServer.getHost() + "communities/"
                + community_id + "/customizations/";
        volleyRequestQueue.add(new GsonRequest<>(url, Customization[].class, headers,
                resultCustomization(), resultErrorListener(url)));
    }

    /**
     * Keeps only the first element, or null when the array is empty. That value is stored, and
     * only an exact ActSplashscreen is told.
     */
    private Response.Listener<Customization[]> resultCustomization() {
        return response -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

            Customization customization = null;
            if (response.length > 0)
                customization = response[0];

            DataController.getInstance().setCustomization(customization);

            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onCustomizationResult(
                        customization);
            }
        };
    }


    /**
     * Menu customization from the v2 route, forwarded unchanged.
     */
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

        // All modules of the community through the v1 route.
        String url = UtilServer.getHost() + "communities/"
                + community_id + "/modules/";
        volleyRequestQueue.add(new GsonRequest<>(url, Module[].class, headers,
                resultModules(), resultErrorListener(url)));
    }

    private Response.Listener<Module[]> resultModules() {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

            // Replaces the stored module list; getModuleByType and every module-gated method here
            // read from it.
            DataController.getInstance().setModules(Arrays.asList(response));

            // Only an exact ActSplashscreen is told; other listeners get no result from
            // getModules.
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onModulesResult();
            }
        };
    }

    /**
     * Starts a news fetch for each accessible NEWS module that has a first page, and returns how
     * many fetches it started so the caller can count completions.
     */
    public int getPrimaryModuleContent(List<Module> moduleList) {
        int count = 0;
        for (Module module : moduleList) {

            // Modules without a type and modules the user may not access are both skipped,
            // although the log text only mentions the type.
            if (module.getType() == null || !DataController.getInstance().hasAccessToModuleId(module.get_id())) {
                Log.e("VolleyFeedLoader", "No module type");
                continue;
            }

            if (module.getType().equalsIgnoreCase("NEWS")) {
                // Needs a non-empty page list whose first entry is non-null; that page's news is
                // fetched with the default limit of 50 and offset 0.
                if (module.getPages() != null && module.getPages().size() > 0 && module.getPages() != null && module.getPages().get(0) != null) {
                    getPageItemsNews(module.get_id(), module.getPages().get(0).get_id());
                    count++;
                }
            }
        }

        // For a list holding a NEWS module with pages, a NEWS module without pages and an EVENTS
        // module, one request starts and 1 is returned.
        return count;
    }

    /**
     * Ladder leagues of the given module.
     */
    public void getLadderLeagues(String module_id) {

        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module_id+ "/allunited_ladder_leagues/";

        volleyRequestQueue.add(new GsonRequest<>(url, LadderLeague[].class, headers, new SocieResponseListener<LadderLeague[]>(), resultErrorListener(url)));
    }

    /**
     * MEDIA ALBUM
     **/


    public void getMediaAlbums(String module_id, String page_id) {
        // Albums of one page of a media module.
        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/";

        // An anonymous subclass stores the albums under the page id and then calls
        // super.onResponse, so the cache is filled before the VolleyFeedListener runs.
        volleyRequestQueue.add(new GsonRequest<>(url, MediaAlbum[].class, headers, new SocieResponseListener<MediaAlbum[]>() {
            @Override
            public void onResponse(MediaAlbum[] response) {
                DataController.getInstance().setPageMediaAlbums(page_id, Arrays.asList(response));
                super.onResponse(response);
            }
        }, resultErrorListener(url)));
    }


    /**
     * One album by id, forwarded unchanged.
     */
    public void getMediaAlbum(String module_id, String page_id, String album_id) {
        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        volleyRequestQueue.add(new GsonRequest<>(url, MediaAlbum.class, headers, new SocieResponseListener<MediaAlbum>(), resultErrorListener(url)));
    }


    /**
     * Creates an album from title, summary, editBy and groups of the given MediaAlbum.
     */
    public void postMediaAlbum(String module_id, String page_id, MediaAlbum mediaAlbum) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/";

        MediaAlbumPostInput mediaAlbumPostInput = new MediaAlbumPostInput();
        mediaAlbumPostInput.title = mediaAlbum.getTitle();
        mediaAlbumPostInput.summary = mediaAlbum.getSummary();
        // MediaAlbumEditBy.valueOf runs outside the try, so a null or unknown editBy throws to the
        // caller before anything is sent.
        mediaAlbumPostInput.editBy = MediaAlbumEditBy.valueOf(mediaAlbum.getEditBy());
        // Groups are copied only when present; otherwise that field of the input keeps its
        // default.
        if (mediaAlbum.getGroups() != null)
            mediaAlbumPostInput.groups = mediaAlbum.getGroups().toArray(new KeyId[]{});
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, mediaAlbumPostInput, new SocieResponseListener<KeyId>(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same body as postMediaAlbum, sent as a PATCH to the album's id.
     */
    public void updateMediaAlbum(String module_id, String page_id, MediaAlbum mediaAlbum) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + mediaAlbum.get_id();

        MediaAlbumPatchInput mediaAlbumPatchInput = new MediaAlbumPatchInput();
        mediaAlbumPatchInput.title = mediaAlbum.getTitle();
        mediaAlbumPatchInput.summary = mediaAlbum.getSummary();
        // As in postMediaAlbum, an unknown editBy throws to the caller here.
        mediaAlbumPatchInput.editBy = MediaAlbumEditBy.valueOf(mediaAlbum.getEditBy());
        if (mediaAlbum.getGroups() != null)
            mediaAlbumPatchInput.groups = mediaAlbum.getGroups().toArray(new KeyId[]{});
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, mediaAlbumPatchInput, new SocieResponseListener<Object>(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Changes only the cover image, through the v1 route, by sending image_id.
     */
    public void updateMediaAlbumCover(String module_id, String page_id, String album_id, String uuid) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        PostBodyImageId postBodyImageId = new PostBodyImageId();
        postBodyImageId.image_id = uuid;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBodyImageId, resultUpdateMediaAlbumCover(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Logs the update and forwards the raw response.
     */
    private Response.Listener<Object> resultUpdateMediaAlbumCover() {

        return (response) -> {
            Log.i("VolleyFeedLoader", "Media Album Cover updated!");

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }


    /**
     * Deletes an album through the v2 route.
     */
    public void deleteMediaAlbum(String module_id, String page_id, String album_id) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Photos of an album. An orderBy of "NEW" in any case sorts newest first; any other value,
     * null included, sorts oldest first.
     */
    public void getPageAlbumPhotos(String moduleId, String pageId, String albumId, String orderBy) {
        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" + pageId + "/albums/" + albumId + "/photos";
        if ("NEW".equalsIgnoreCase(orderBy)) {
            url = UtilServer.addUrlV2SortParams(url, "created:desc");
        } else {
            url = UtilServer.addUrlV2SortParams(url, "created:asc");
        }

        volleyRequestQueue.add(new GsonRequest<>(url, AlbumPhotosResponse[].class, headers,
                onGetPageAlbumPhotos(), resultErrorListener(url)));
    }

    /**
     * Forwards the photo array unchanged.
     */
    private Response.Listener<AlbumPhotosResponse[]> onGetPageAlbumPhotos() {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }

    /**
     * One photo of an album by id.
     */
    public void getPageAlbumPhoto(String moduleId, String pageId, String albumId, String itemId) {
        String url = UtilServer.getHost() +
                "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" + pageId + "/albums/" + albumId + "/photos/" + itemId;

        volleyRequestQueue.add(new GsonRequest<>(url, AlbumPhotosResponse.class, headers,
                onGetPageAlbumPhoto(), resultErrorListener(url)));
    }

    private Response.Listener<AlbumPhotosResponse> onGetPageAlbumPhoto() {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }


    /**
     * v1 photo list of an album. A non-null feed_id is added as "?feedId=" without encoding.
     */
    public void getMediaAlbumItems(String module_id, String page_id, String album_id, String feed_id) {
        String url = UtilServer.getHost() + "communities/"
                + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos";
        if (feed_id != null)
            url += "?feedId=" + feed_id;
        volleyRequestQueue.add(new GsonRequest<>(url, MediaItem[].class, headers,
                resultMediaAlbumItems(album_id), resultErrorListener(url)));
    }

    /**
     * Stores the items under the album id before forwarding.
     */
    private Response.Listener<MediaItem[]> resultMediaAlbumItems(String album_id) {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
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
        // All pages of the community through the v1 route.
        String url = UtilServer.getHost() + "communities/"
                + community_id + "/pages/";
        volleyRequestQueue.add(new GsonRequest<>(url, Page[].class, headers,
                resultPages(), resultErrorListener(url)));
    }

    /**
     * Replaces the stored pages. An exact ActSplashscreen gets onPagesResult; otherwise a
     * VolleyFeedListener gets the array.
     */
    private Response.Listener<Page[]> resultPages() {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
            DataController.getInstance().setPages(Arrays.asList(response));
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
        // Feeds of one page, v1 route.
        String url = UtilServer.getHost() + "communities/"
                + community_id + "/modules/" + module_id + "/pages/" + page_id + "/feeds";
        volleyRequestQueue.add(new GsonRequest<>(url, Feed[].class, headers,
                resultPageFeeds(page_id), resultErrorListener(url)));
    }

    private Response.Listener<Feed[]> resultPageFeeds(String page_id) {
        return (response) -> {

            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
            // Handed to addStoredPageFeeds under the page id before the receiver runs.
            DataController.getInstance().addStoredPageFeeds(page_id, Arrays.asList(response));
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }

    /**
     * Result listener of getAllUnitedFavoriteTeams; it writes DataController's public
     * favoriteTeams field directly.
     */
    private class AllUnitedFavoriteTeamsResponseListener implements Response.Listener<FavoriteTeam[]> {

        @Override
        public void onResponse(FavoriteTeam[] response) {

            DataController dc = DataController.getInstance();
            // clone gives DataController its own array, so changing slots in the array the
            // receiver gets leaves the stored one alone; the team objects themselves are shared.
            dc.favoriteTeams = response.clone();

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    /**
     * Events of a module, optionally bounded by dates and optionally sorted by begin date, newest
     * first, then by name.
     */
    public void getEvents(String moduleId, DateTime startDate, DateTime endDate, boolean order) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId;
        url += "/events";
        if (startDate != null) {
            // Callers pass UTC DateTimes: the pattern prints the fields in the DateTime's own zone
            // and then adds a literal Z.
            url += "?from=" + startDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        if (endDate != null) {
            // The first parameter opens the query with "?" and later ones use "&": start only
            // gives "?from=…", end only gives "?until=…", both give "?from=…&until=…".
            if (startDate == null) {
                url += "?until=" + endDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } else {
                url += "&until=" + endDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
        }

        if (order) {
            // With no dates given, order alone gives "/events?sort=beginDate:desc,name:asc".
            url += (startDate == null && endDate == null ? "?" : "&") + "sort=beginDate:desc,name:asc";
        }

        VolleyFeedLoader.volleyRequestQueue.add(
                new GsonRequest<>(url, Event[].class, headers, onGetEvents(), resultErrorListener(url)));
    }

    private Response.Listener<Event[]> onGetEvents() {
        return event -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), event.getClass().getSimpleName() + " fetched: " + event.length);
            // Replaces the stored events before forwarding.
            DataController.getInstance().setEvents(Arrays.asList(event));

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(event);
            }
        };
    }


    /**
     * First page of a news page: limit 50, offset 0.
     */
    public void getPageItemsNews(String moduleId, String pageId) {

        getPageItemsNews(moduleId, pageId, 50, 0);
    }

    /**
     * Downloads news for the given module and page, limited by limit and offset.
     */
    public void getPageItemsNews(String moduleId, String pageId, int limit, int offset) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moduleId
                + "/pages/" + pageId + "/news/";
        // UtilServer.addUrlParamLimit attaches limit and offset to the v1 news route.
        url = UtilServer.addUrlParamLimit(url, limit, offset);

        GsonRequest gsonRequest = new GsonRequest<>(url, News[].class, headers,
                resultPageItemsNews(pageId), resultErrorListener(url));

        VolleyFeedLoader.volleyRequestQueue.add(gsonRequest);
    }

    /**
     * Searches a news module. Empty text sends nothing; the text is encoded with Uri.encode.
     */
    public void getNewsSearch(String moduleId, String searchString) {

        if (TextUtils.isEmpty(searchString)) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId
                + "/news//search?q=" + Uri.encode(searchString);

        GsonRequest gsonRequest = new GsonRequest<>(url, News[].class, headers,
                resultPageItemsNews(null), resultErrorListener(url));

        VolleyFeedLoader.volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<News[]> resultPageItemsNews(String pageId) {

        return news -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), news.getClass().getSimpleName() + " fetched: " + news.length);

            // Only page fetches are cached; search results are just forwarded.
            if (pageId != null) {
                DataController.getInstance().setPageArticles(pageId, Arrays.asList(news));
            }

            // An exact ActSplashscreen gets only a signal and reads the news from DataController;
            // any other VolleyFeedListener gets the array.
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onModuleNewsResult();
            } else if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(news);
            }
        };
    }

    /**
     * One news item through the v1 route; stored as a page article and delivered only to an exact
     * FragmentArticle.
     */
    public void getNewsItem(String moduleIdToGetNew, String pageId, String newsId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moduleIdToGetNew 
                + "/pages/" + pageId + "/news/" + newsId;
        // This local variable hides the listener field inside this method only; resultGetNewsItem
        // still reads the field.
        Response.Listener<News> listener = resultGetNewsItem(pageId);
        Response.ErrorListener errorListener = resultErrorListener(url);

        GsonRequest gsonRequest = new GsonRequest<>(url, News.class, headers, listener, errorListener);

        VolleyFeedLoader.volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<News> resultGetNewsItem(String pageId) {
        return news -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), news.getClass().getSimpleName()
                    + " fetched");
            DataController.getInstance().setPageArticle(pageId, news);

            if (listener.getClass() == FragmentArticle.class) {
                ((FragmentArticle) listener).onArticleResult(news);
            }
        };
    }

    /**
     * Documents of one page, v2 route.
     */
    public void getDocuments(String moduleId, String pageId) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" +
                pageId + "/documents/";

        VolleyFeedLoader.volleyRequestQueue.add(new GsonRequest<>(url, Document[].class, headers,
                resultDocuments(pageId), resultErrorListener(url)));
    }

    /**
     * Document search; empty text sends nothing and the text is encoded.
     */
    public void getDocumentsSearch(String moduleId, String searchString) {

        if (TextUtils.isEmpty(searchString)) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/"
                + moduleId + "/documents//search?q=" + Uri.encode(searchString);

        VolleyFeedLoader.volleyRequestQueue.add(new GsonRequest<>(url, Document[].class, headers,
                resultDocuments(null), resultErrorListener(url)));
    }

    /**
     * Caches by page only when a page id was given, then signals an exact ActSplashscreen or
     * forwards to a VolleyFeedListener.
     */
    private Response.Listener<Document[]> resultDocuments(String pageId) {

        return document -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), document.getClass().getSimpleName() + " fetched: " + document.length);

            if (pageId != null) {
                DataController.getInstance().setPageDocuments(pageId, Arrays.asList(document));
            }

            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onDocumentsResult();
            } else if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(document);
            }
        };
    }

    /**
     * One document; it is stored by page and only an exact DocumentFragment is told, with no
     * arguments.
     */
    public void getDocument(String moduleId, String pageId, String documentId) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId
                + "/pages/" + pageId + "/documents/" + documentId;

        VolleyFeedLoader.volleyRequestQueue.add(new GsonRequest<>(url, Document.class, headers,
                resultGetDocument(pageId), resultErrorListener(url)));
    }

    private Response.Listener<Document> resultGetDocument(String pageId) {

        return document -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), document.getClass().getSimpleName() + " fetched");
            DataController.getInstance().setPageDocument(pageId, document);

            if (listener.getClass() == DocumentFragment.class) {
                ((DocumentFragment) listener).onDocumentResult();
            }
        };
    }

    /**
     * File lookup without a user id.
     */
    public void getFile(String fileId) {
        getFile(fileId, null);
    }

    /**
     * File metadata by id through the v1 route, stored through setFile and forwarded.
     */
    public void getFile(String fileId, String userId) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/files/" + fileId;

        GsonRequest gsonRequest = new GsonRequest<>(url, File.class, headers,
                resultGetFile(), resultErrorListener(url));

        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<File> resultGetFile() {
        return file -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), file.getClass().getSimpleName() + " fetched");
            DataController.getInstance().setFile(file);

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(file);
            }
        };
    }


    /**
     * Surveys of one page. They are not cached, and only an exact FragmentSurveys receives them.
     */
    public void getSurveys(String moduleId, String pageId) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moduleId + "/pages/" +
                pageId + "/surveys/";

        GsonRequest gsonRequest = new GsonRequest<>(url, Survey[].class, headers,
                resultSurveys(), resultErrorListener(url));

        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<Survey[]> resultSurveys() {
        return survey -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), survey.getClass().getSimpleName() + " fetched: " + survey.length);

            // Any other listener gets no result from this call.
            if (listener.getClass() == FragmentSurveys.class) {
                ((FragmentSurveys) listener).onSurveysResult(Arrays.asList(survey));
            }
        };
    }

    /**
     * One survey, stored by page; only an exact SurveyFragment is told.
     */
    public void getSurvey(String moduleId, String pageId, String surveyId) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moduleId + "/pages/"
                + pageId + "/surveys/" + surveyId;

        GsonRequest gsonRequest = new GsonRequest<>(url, Survey.class, headers,
                resultGetSurvey(pageId), resultErrorListener(url));

        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<Survey> resultGetSurvey(String pageId) {
        return survey -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), survey.getClass().getSimpleName()
                    + " fetched");
            DataController.getInstance().setPageSurvey(pageId, survey);

            if (listener.getClass() == SurveyFragment.class) {
                ((SurveyFragment) listener).onSurveyResult();
            }
        };
    }

    /**
     * Answers of one survey, stored under the survey id.
     */
    public void getSurveyAnswers(String moduleId, String pageId, String surveyId) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" +
                pageId + "/surveys/" + surveyId + "/answers/";

        GsonRequest gsonRequest = new GsonRequest<>(url, SurveyAnswer[].class, headers,
                resultSurveyAnswers(surveyId), resultErrorListener(url));

        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<SurveyAnswer[]> resultSurveyAnswers(String surveyId) {
        return surveyAnswer -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), surveyAnswer.getClass().getSimpleName() + " fetched: " + surveyAnswer.length);
            DataController.getInstance().setSurveyAnswers(surveyId, Arrays.asList(surveyAnswer));

            // SurveyFragment gets only the answers; FragmentSurveys also gets the survey id, so a
            // list can tell which survey they belong to.
            if (listener.getClass() == SurveyFragment.class) {
                ((SurveyFragment) listener).onSurveyAnswersResult(Arrays.asList(surveyAnswer));
            } else if (listener.getClass() == FragmentSurveys.class) {
                ((FragmentSurveys) listener).onSurveyAnswersResult(surveyId, Arrays.asList(surveyAnswer));
            }
        };
    }

    /**
     * Casts or withdraws a vote for one answer for the user's own membership. Without that
     * membership nothing is sent, although the URL has already been built.
     */
    public void registerSurveyVote(String moduleId, String pageId, String surveyId, String answerId, boolean register) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moduleId + "/pages/" +
                pageId + "/surveys/" + surveyId + "/answers/" + answerId + "/vote";

        DataController dc = DataController.getInstance();
        if (dc.getMeMembership() == null) {
            return;
        }

        PostBody body = new PostBody();
        body.membership_id = dc.getMeMembership().get_id();
        // true registers the vote, false withdraws it.
        body.register = register;

        try {
            volleyRequestQueue.add(new GsonRequest<Object>(Request.Method.POST, url, Object.class, headers,
                    body, resultRegisterSurveyVote(register), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * The register flag is captured so SurveyFragment learns which of the two actions succeeded.
     */
    private Response.Listener<Object> resultRegisterSurveyVote(boolean register) {
        return object -> {
            Log.i(VolleyFeedLoader.class.getSimpleName(), "Survey vote (un)registration done");

            if (listener.getClass() == SurveyFragment.class) {
                ((SurveyFragment) listener).surveyAnswerRegisterSuccess(register);
            }
        };
    }

    /**
     * Extra profile fields of the community, stored in DataController; only an exact
     * ActSplashscreen is told.
     */
    public void getExtraFields() {

        String url = UtilServer.getHost() + "communities/" + community_id + "/extrafields/";

        volleyRequestQueue.add(new GsonRequest<>(url, ExtraField[].class, headers,
                resultExtraFields(), resultErrorListener(url)));
    }

    private Response.Listener<ExtraField[]> resultExtraFields() {
        return extraField -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), extraField.getClass().getSimpleName() + " fetched: " + extraField.length);
            DataController.getInstance().setExtraFields(Arrays.asList(extraField));

            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onExtraFieldsResult();
            }
        };
    }

    /****
     * Get the advertisements of the community.
     */
    public void getAdvertisements() {

        // Advertisements of the community, forwarded unchanged.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/advertisements/";

        volleyRequestQueue.add(new GsonRequest<>(url, Advertisement[].class, headers,
                new SocieResponseListener<Advertisement[]>(), resultErrorListener(url)));
    }

    /****
     * Get favorite teams from Allunited.
     */
    public void getAllUnitedFavoriteTeams() {

        // Needs a TEAMS module that ModuleHelper.isInMenu accepts; otherwise nothing is sent and
        // no listener is told.
        DataController dc = DataController.getInstance();
        nl.alvinor.socie.model.modules.Module module = dc.getModuleByType("TEAMS");

        if (module == null || !ModuleHelper.isInMenu(module.get_id())) {
            return;
        }

        String moduleId = module.get_id();
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_favorite_teams";

        volleyRequestQueue.add(new GsonRequest<>(url, FavoriteTeam[].class, headers,
                new AllUnitedFavoriteTeamsResponseListener(), resultErrorListener(url)));
    }

    /****
     * Get communities external membership form from Allunited.
     */
    public void getAllUnitedMembershipFields() {

        // POSTs the user's external reference to get the form fields for editing membership data.
        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_contact_mutation_form/";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, AllUnitedField[].class, headers,
                    postBody, resultAllUnitedMembershipFields(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /****
     * Get the external profile form of the user.
     */
    public void getExternalMembershipFields() {

        // A GET built with the body constructor and a null body; its fields go to the same
        // listener as getAllUnitedMembershipFields.
        String url = UtilServer.getHost() + "v2/me/edit_external_profile/form";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.GET, url, AllUnitedField[].class, headers,
                    null, resultAllUnitedMembershipFields(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * Forwards the field array unchanged to a VolleyFeedListener.
     */
    private Response.Listener<AllUnitedField[]> resultAllUnitedMembershipFields() {

        return field -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), field.getClass().getSimpleName() + " fetched: " + field.length);

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(field);
            }
        };
    }

    /****
     * Get communities external membership fields data from Allunited.
     */
    public void getAllUnitedMembershipData() {

        // POSTs the external reference and receives the current values as a plain HashMap.
        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_contact_mutation_data/";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, HashMap.class, headers,
                    postBody, response -> {
                Log.d(VolleyFeedLoader.class.getSimpleName(), response.getClass().getSimpleName() + " fetched");

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }, error -> {
                // This error path bypasses resultErrorListener, so there is no Crashlytics status
                // record and no Toast.
                Log.e(VolleyFeedLoader.class.getSimpleName(), "Request failed: " + error.getMessage());

                if (listener instanceof VolleyFeedListener) {
                    // Every failure is reported as 400, including a timeout with no response; the
                    // real status is not read.
                    int statusCode = 400;
                    ((VolleyFeedListener) listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                }
            }));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * Current external profile values from the v2 "me" route, with the same fixed 400 failure
     * report.
     */
    public void getExternalMembershipData() {

        String url = UtilServer.getHost() + "v2/me/edit_external_profile/data";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.GET, url, ExternalProfileData.class, headers,
                    null, response -> {
                Log.d(VolleyFeedLoader.class.getSimpleName(), response.getClass().getSimpleName() + " fetched");

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }, error -> {
                Log.e(VolleyFeedLoader.class.getSimpleName(), "Request failed: " + error.getMessage());

                if (listener instanceof VolleyFeedListener) {
                    int statusCode = 400;
                    ((VolleyFeedListener) listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                }
            }));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * Privacy form fields from the v2 "me" route.
     */
    public void getAllUnitedPrivacyForm() {

        String url = UtilServer.getHost() + "v2/me/allunited_privacy/form";

        volleyRequestQueue.add(new GsonRequest<>(url, AllUnitedField[].class, headers,
                new SocieResponseListener<AllUnitedField[]>(), resultErrorListener(url)));
    }

    /**
     * Privacy values, parsed into a raw Map.
     */
    public void getAllUnitedPrivacyData() {

        String url = UtilServer.getHost() + "v2/me/allunited_privacy/data";

        volleyRequestQueue.add(new GsonRequest<>(url, Map.class, headers,
                new SocieResponseListener(), resultErrorListener(url)));
    }

    /**
     * Posts the privacy values map; the server answers with an AllUnitedMemberResponse.
     */
    public void postAllUnitedPrivacyData(Map<Object, Object> data) {

        String url = UtilServer.getHost() + "v2/me/allunited_privacy/data";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, AllUnitedMemberResponse.class, headers,
                    data, new SocieResponseListener<AllUnitedMemberResponse>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /****
     * Get the AllUnited QR code of the user's membership.
     */
    public void getAllUnitedQrCode() {

        // POSTs the external reference to get the membership QR code.
        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_qr_code/";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, AllUnitedQrCode.class, headers,
                    postBody, resultAllUnitedQrCode(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only an exact MembershipQrCodeFragment receives the code.
     */
    private Response.Listener<AllUnitedQrCode> resultAllUnitedQrCode() {

        return qrCode -> {
            Log.i(VolleyFeedLoader.class.getSimpleName(), "AllUnitedQrCode fetched");

            if (listener.getClass() == MembershipQrCodeFragment.class) {
                ((MembershipQrCodeFragment) listener).onAllunitedQrCodeResult(qrCode);
            }
        };
    }

    /****
     * Check a scanned AllUnited QR code.
     */
    public void getAllUnitedQrCodeCheck(String scanData) {

        // Sends scanned QR data for checking.
        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_qr_code_check/";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.scanData = scanData;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, AllUnitedQrCodeCheck.class, headers,
                    postBody, resultAllUnitedQrCodeCheck(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only an exact ActMembershipQrCodeScanner receives the check result.
     */
    private Response.Listener<AllUnitedQrCodeCheck> resultAllUnitedQrCodeCheck() {

        return check -> {
            Log.i(VolleyFeedLoader.class.getSimpleName(), "AllUnitedQrCode fetched");

            if (listener.getClass() == ActMembershipQrCodeScanner.class) {
                ((ActMembershipQrCodeScanner) listener).onAllunitedQrCodeCheckResult(check);
            }
        };
    }

    /**
     * Sends scanned QR data as a check-in through the v2 route.
     */
    public void checkInAllUnitedQrCode(String qrData) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_check_in/";

        AllUnitedCheckInPostBody checkIn = new AllUnitedCheckInPostBody();
        checkIn.qrData = qrData;

        try {
            GsonRequest<AllUnitedCheckInStatus> request = new GsonRequest<>(Request.Method.POST, url, AllUnitedCheckInStatus.class,
                    headers, checkIn, resultAllUnitedCheckInQrCode(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only an exact ActAllUnitedCheckInScanner receives the status.
     */
    private Response.Listener<AllUnitedCheckInStatus> resultAllUnitedCheckInQrCode() {
        return status -> {
            Log.i("VolleyFeedLoader", "AllUnitedQrCode fetched");

            if (listener.getClass() == ActAllUnitedCheckInScanner.class) {
                ((ActAllUnitedCheckInScanner) listener).onAllUnitedCheckInResult(status);
            }
        };
    }

    /**
     * Fetches team details for a group. The body is an anonymous object with the group's three
     * public codes.
     */
    public void getAllUnitedTeam(AppendedGroup group) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_team/";
        Object allUnitedTeamInput = new Object() {
            public final String activityCode = group.activityCode;
            public final String activityCatCode = group.activityCatCode;
            public final String teamCode = group.teamCode;
        };

        try {
            GsonRequest<AllUnitedTeam> request = new GsonRequest<>(Request.Method.POST, url, AllUnitedTeam.class,
                    headers, allUnitedTeamInput, resultAllUnitedTeam(group._id), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Stores the team through addAllUnitedTeam, then tells only an exact DetailTeamFragment.
     */
    private Response.Listener<AllUnitedTeam> resultAllUnitedTeam(String groupId) {
        return team -> {
            Log.i("VolleyFeedLoader", "AllUnitedTeam fetched");

            DataController.getInstance().addAllUnitedTeam(groupId, team);

            if (listener.getClass() == DetailTeamFragment.class) {
                ((DetailTeamFragment) listener).getAllunitedTeamResult(team);
            }
        };
    }

    /**
     * Marks or unmarks a group's team as favorite for the user's external reference; a null group
     * sends nothing.
     */
    public void setAllUnitedFavorite(AppendedGroup group, boolean favorite) {
        if (group == null) {
            return;
        }

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_favorite/";
        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        // The favorite flag travels as register; the three codes identify the team.
        postBody.register = favorite;
        postBody.activitycode = group.activityCode;
        postBody.activitycatcode = group.activityCatCode;
        postBody.teamcode = group.teamCode;

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBody,
                    resultAllUnitedFavorite(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only an exact DetailTeamFragment is told, without data.
     */
    private Response.Listener<Void> resultAllUnitedFavorite() {
        return response -> {
            Log.i("VolleyFeedLoader", "AllUnitedFavorite done");

            if (listener.getClass() == DetailTeamFragment.class) {
                ((DetailTeamFragment) listener).onAllunitedFavoriteResult();
            }
        };
    }

    /**
     * Standing of one ladder league task.
     */
    public void getLadderLeagueStanding(String moduleId, String taskId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_ladder_leagues/" + taskId;

        GsonRequest<LadderLeagueStanding> gsonRequest = new GsonRequest<>(url, LadderLeagueStanding.class, headers, resultLadderLeagueStanding(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    /**
     * Stored through addLadderLeagueStanding. The two class checks are separate ifs, but a
     * listener has one class, so at most one fires.
     */
    private Response.Listener<LadderLeagueStanding> resultLadderLeagueStanding() {
        return object -> {
            Log.d("VolleyFeedLoader", object.getClass().getSimpleName() + " fetched");

            DataController.getInstance().addLadderLeagueStanding(object);

            if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                ((FragmentTennisLadderLeagueStandings) listener).getLadderLeagueStandingResult(object);
            }

            if (listener.getClass() == TennisLadderLeagueMatchesFragment.class) {
                ((TennisLadderLeagueMatchesFragment) listener).onLadderLeagueStandingResult(object);
            }
        };
    }

    /**
     * Posts a challenge between two external references in a ladder league.
     */
    public void registerLadderLeagueChallenge(String taskId, String externalReferenceChallenger, String externalReferenceChallenged) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/" + taskId + "/challenge";
        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReferenceChallenger = externalReferenceChallenger;
        postBody.externalReferenceChallenged = externalReferenceChallenged;

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody,
                    resultRegisterLadderLeagueChallenge(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only an exact FragmentTennisLadderLeagueStandings is told.
     */
    private Response.Listener<Object> resultRegisterLadderLeagueChallenge() {
        return response -> {
            Log.i("VolleyFeedLoader", "Ladder League challenge done");

            if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                ((FragmentTennisLadderLeagueStandings) listener).onChallengeSuccess();
            }
        };
    }

    /**
     * Posts a match score; the reporter's external reference comes from DataController.
     */
    public void registerLadderLeagueScore(String taskId, String matchId, String scoreChallenger, String scoreChallenged) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/" + taskId + "/score";
        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        postBody.matchId = matchId;
        postBody.scoreChallenger = scoreChallenger;
        postBody.scoreChallenged = scoreChallenged;

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody,
                    resultRegisterLadderLeagueScore(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultRegisterLadderLeagueScore() {
        return response -> {
            Log.i("VolleyFeedLoader", "Ladder League score done");

            if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                ((FragmentTennisLadderLeagueStandings) listener).onScoreSuccess();
            }
        };
    }

    /**
     * Shifts of the whole calendar month containing dateTime.
     */
    public void getAllUnitedShifts(String moduleId, DateTime dateTime) {
        // Start of the first day of the month in the input's zone, shown in UTC. At UTC+1, the
        // first at 00:00 prints as 23:00 on the previous day with the Z suffix.
        DateTime from = dateTime.withDayOfMonth(1)
                .withTimeAtStartOfDay()
                .withZone(DateTimeZone.UTC);
        // Last day of the month, 28 to 31 depending on month and year, at 23:59 in the input's
        // zone; the input's seconds and milliseconds are kept, and the value is then shown in UTC.
        DateTime until = dateTime.withDayOfMonth(dateTime.dayOfMonth().getMaximumValue())
                .withHourOfDay(23)
                .withMinuteOfHour(59)
                .withZone(DateTimeZone.UTC);

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts";
        // Both bounds are computed above and are never null here, so the URL always ends
        // "?from=…&until=…".
        if (from != null) {
            url += ("?from=" + from.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        }
        if (until != null) {
            if (from == null) {
                url += ("?until=" + until.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            } else {
                url += ("&until=" + until.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            }
        }

        volleyRequestQueue.add(new GsonRequest<>(url, AllUnitedShift[].class, headers,
                onGetAllUnitedShiftsResult(), resultErrorListener(url)));
    }

    /**
     * Stored through addAllUnitedShifts before forwarding.
     */
    private Response.Listener<AllUnitedShift[]> onGetAllUnitedShiftsResult() {
        return results -> {
            Log.d("VolleyFeedLoader", results.getClass().getSimpleName() + " fetched: " + results.length);

            DataController.getInstance().addAllUnitedShifts(results);
            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(results);
            }
        };
    }

    /**
     * One shift by id.
     */
    public void getAllUnitedShift(String moduleId, String shiftId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts/" + shiftId;

        volleyRequestQueue.add(new GsonRequest<>(url, AllUnitedShift.class, headers,
                onGetAllUnitedShiftResult(), resultErrorListener(url)));
    }

    private Response.Listener<AllUnitedShift> onGetAllUnitedShiftResult() {
        return result -> {
            Log.d("VolleyFeedLoader", result.getClass().getSimpleName() + " fetched");

            // Stored through addAllUnitedShift before forwarding.
            DataController.getInstance().addAllUnitedShift(result);
            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(result);
            }
        };
    }

    /**
     * Registers the user for a shift; the anonymous body carries the shift's date and code.
     */
    public void registerAllUnitedShift(String moduleId, AllUnitedShift shift) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts/register";
        Object allUnitedShiftInput = new Object() {
            final String date = shift.getDate();
            final String code = shift.getCode();
        };

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, allUnitedShiftInput,
                    onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Shared by register, take over and release; it forwards the raw response.
     */
    private Response.Listener<Object> onRegisterAllUnitedShift() {
        return response -> {
            Log.i("VolleyFeedLoader", "AllUnited Shift (un)registration done");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Takes over a volunteer's slot on a shift; the body adds the volunteer's functionId to date
     * and code.
     */
    public void takeOverAllUnitedShift(String moduleId, AllUnitedShift shift, AllUnitedShiftVolunteer volunteer) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts/take_over";
        Object allUnitedShiftTakeOverInput = new Object() {
            final String date = shift.getDate();
            final String code = shift.getCode();
            final String functionId = volunteer.getFunctionId();
        };

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, allUnitedShiftTakeOverInput,
                    onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Releases a volunteer's slot; only the functionId is sent.
     */
    public void releaseAllUnitedShift(String moduleId, AllUnitedShiftVolunteer volunteer) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts/release";
        Object allUnitedShiftReleaseInput = new Object() {
            final String functionId = volunteer.getFunctionId();
        };

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, allUnitedShiftReleaseInput,
                    onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Activities of a module.
     */
    public void getAllUnitedActivities(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_activities";

        volleyRequestQueue.add(new GsonRequest<>(url, AllUnitedActivity[].class, headers,
                onGetAllUnitedActivities(), resultErrorListener(url)));
    }

    private Response.Listener<AllUnitedActivity[]> onGetAllUnitedActivities() {
        return results -> {
            Log.d("VolleyFeedLoader", results.getClass().getSimpleName() + " fetched: " + results.length);

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(results);
            }
        };
    }

    /**
     * Fetches one activity by POSTing its id.
     */
    public void getAllUnitedActivity(String moduleId, String id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_activity";
        AllUnitedActivityGetInput getInput = new AllUnitedActivityGetInput();
        getInput.activityId = id;

        try {
            GsonRequest<AllUnitedActivity> request = new GsonRequest<>(Request.Method.POST, url, AllUnitedActivity.class, headers, getInput,
                    onGetAllUnitedActivity(), resultErrorListener(url));
            // An IOException while building is swallowed: nothing is sent, logged or reported.
            volleyRequestQueue.add(request);
        } catch (IOException ignored) {
        }
    }

    private Response.Listener<AllUnitedActivity> onGetAllUnitedActivity() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Registers attendance for one activity; a build failure is swallowed here as well.
     */
    public void registerAllUnitedActivity(String moduleId, AllUnitedActivityRegisterInput input) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_activities/register";

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, input,
                    onRegisterAllUnitedActivity(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException ignored) {
        }
    }

    private Response.Listener<Void> onRegisterAllUnitedActivity() {
        return response -> {
            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Registers many attendances in one call.
     */
    public void registerAllUnitedActivityMany(String moduleId, AllUnitedActivity activity) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_activities/register/many";
        Collection<AllUnitedActivityRegisterInput> attendants = new ArrayList<>();
        // One input per attendance, copying activity id, function and attendance ids, external
        // reference and trainer category and comment.
        for (AllUnitedActivityAttendance attendance : activity.attendants) {
            AllUnitedActivityRegisterInput _input = new AllUnitedActivityRegisterInput();
            _input.activityId = activity.id;
            _input.functionId = attendance.functionId;
            _input.attendanceId = attendance.attendanceId;
            _input.externalReference = attendance.externalReference;
            _input.category = attendance.trainerCategory;
            _input.comment = attendance.trainerComment;
            attendants.add(_input);
        }
        AllUnitedActivityRegisterManyInput input = new AllUnitedActivityRegisterManyInput();
        // The array is sized to the attendant count, so toArray fills it in place.
        input.attendants = attendants.toArray(new AllUnitedActivityRegisterInput[activity.attendants.length]);

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, input,
                    onRegisterAllUnitedActivityMany(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException ignored) {
        }
    }

    private Response.Listener<Void> onRegisterAllUnitedActivityMany() {
        return response -> {
            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Competitions of the ALLUNITED_COMPETITIONS module. Like every competition call below, it
     * sends nothing when that module is missing.
     */
    public void getAllUnitedCompetitions() {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
        if (module == null) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competitions";

        volleyRequestQueue.add(new GsonRequest<>(url, CompetitionResponse[].class, headers,
                onGetAllUnitedCompetitions(), resultErrorListener(url)));
    }

    private Response.Listener<CompetitionResponse[]> onGetAllUnitedCompetitions() {
        return results -> {
            Log.d("VolleyFeedLoader", results.getClass().getSimpleName() + " fetched");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(results);
            }
        };
    }

    public void getAllUnitedCompetitionMatchForms() {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
        if (module == null) {
            return;
        }

        // contactId is the user's external reference, appended without encoding.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_contact_matchforms?contactId=" + DataController.getInstance().getUserMembershipExternalReference();

        volleyRequestQueue.add(new GsonRequest<>(url, CompetitionMatchFormResponse.class, headers,
                onGetAllUnitedCompetitionMatchForms(), resultErrorListener(url)));
    }

    private Response.Listener<CompetitionMatchFormResponse> onGetAllUnitedCompetitionMatchForms() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Clubs taking part in the competitions.
     */
    public void getAllUnitedCompetitionClubs() {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
        if (module == null) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_clubs";

        volleyRequestQueue.add(new GsonRequest<>(url, CompetitionsClubResponse[].class, headers,
                onGetAllUnitedCompetitionClubs(), resultErrorListener(url)));
    }

    private Response.Listener<CompetitionsClubResponse[]> onGetAllUnitedCompetitionClubs() {
        return results -> {
            Log.d("VolleyFeedLoader", results.getClass().getSimpleName() + " fetched");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(results);
            }
        };
    }

	/**
	 * Club search; query is appended without encoding.
	 */
	public void getAllUnitedCompetitionClubsSearch(String query) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_clubs_search?query=" + query;
		GsonRequest<CompetitionsClubResponse[]> jsObjRequest = new GsonRequest<>(url, CompetitionsClubResponse[].class, headers,
				onGetAllUnitedCompetitionClubsSearch(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsClubResponse[]> onGetAllUnitedCompetitionClubsSearch() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsClubResponse[]>) listener).onResponse(response);
			}
		};
	}

	/**
	 * One club by id.
	 */
	public void getAllUnitedCompetitionClub(String club_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_club?clubId=" + club_id;
		GsonRequest<CompetitionsClubResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsClubResponse.class, headers,
				onGetAllUnitedCompetitionClub(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsClubResponse> onGetAllUnitedCompetitionClub() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsClubResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Matches of a club.
	 */
	public void getAllUnitedCompetitionClubMatches(String club_id, boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_club_matches?clubId=" + club_id;
		// With club c1 and preview set, the URL ends "club_matches?clubId=c1&showPreview=true".
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamMatchesResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamMatchesResponse.class, headers,
				onGetAllUnitedCompetitionClubMatches(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamMatchesResponse> onGetAllUnitedCompetitionClubMatches() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamMatchesResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Scores of a club, with the same preview flag.
	 */
	public void getAllUnitedCompetitionClubScores(String club_id, boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_club_scores?clubId=" + club_id;
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamScoresResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamScoresResponse.class, headers,
				onGetAllUnitedCompetitionClubScores(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamScoresResponse> onGetAllUnitedCompetitionClubScores() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamScoresResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * The user's favorite competition teams, keyed by external reference.
	 */
	public void getAllUnitedCompetitionFavoriteTeams() {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_teams?contactId=" + DataController.getInstance().getUserMembershipExternalReference();
		GsonRequest<FavoriteTeamResponse[]> jsObjRequest = new GsonRequest<>(url, FavoriteTeamResponse[].class, headers,
				onGetAllUnitedCompetitionFavoriteTeams(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<FavoriteTeamResponse[]> onGetAllUnitedCompetitionFavoriteTeams() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<FavoriteTeamResponse[]>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Adds a favorite team. The POST has no body; contactId and favoriteKey both travel in the
	 * query.
	 */
	public void addAllUnitedCompetitionFavoriteTeam(String favorite_key) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_teams?contactId=" + DataController.getInstance().getUserMembershipExternalReference() + "&favoriteKey=" + favorite_key;
		try {
			GsonRequest<Void> jsObjRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, null,
					resultAllUnitedCompetitionFavoriteTeam(), resultErrorListener(url));
			volleyRequestQueue.add(jsObjRequest);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
		}
	}
	/**
	 * Forwards the Void result.
	 */
	private Response.Listener<Void> resultAllUnitedCompetitionFavoriteTeam() {
		return response -> {
			Log.d("VolleyFeedLoader", "Favorite team added");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<Void>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Removes a favorite team with the same query as the add.
	 */
	public void deleteAllUnitedCompetitionFavoriteTeam(String favorite_key) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_teams?contactId=" + DataController.getInstance().getUserMembershipExternalReference() + "&favoriteKey=" + favorite_key;
		try {
			GsonRequest<Void> jsObjRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
					resultDeleteAllUnitedCompetitionFavoriteTeam(), resultErrorListener(url));
			volleyRequestQueue.add(jsObjRequest);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
		}
	}
	private Response.Listener<Void> resultDeleteAllUnitedCompetitionFavoriteTeam() {
		return response -> {
			Log.d("VolleyFeedLoader", "Favorite team deleted");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<Void>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Matches of the favorite teams, with the optional preview flag.
	 */
	public void getAllUnitedCompetitionFavoriteMatches(boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_matches?contactId=" + DataController.getInstance().getUserMembershipExternalReference();
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamMatchesResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamMatchesResponse.class, headers,
				onGetAllUnitedCompetitionFavoriteMatches(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamMatchesResponse> onGetAllUnitedCompetitionFavoriteMatches() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamMatchesResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Scores of the favorite teams, with the optional preview flag.
	 */
	public void getAllUnitedCompetitionFavoriteScores(boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_scores?contactId=" + DataController.getInstance().getUserMembershipExternalReference();
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamScoresResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamScoresResponse.class, headers,
				onGetAllUnitedCompetitionFavoriteScores(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamScoresResponse> onGetAllUnitedCompetitionFavoriteScores() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamScoresResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * One competitor, such as a team, by id.
	 */
	public void getAllUnitedCompetitionCompetitor(String competitor_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_competitor?competitorId=" + competitor_id;
		GsonRequest<CompetitionsTeamResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamResponse.class, headers,
				onGetAllUnitedCompetitionCompetitor(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamResponse> onGetAllUnitedCompetitionCompetitor() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Matches of a competitor.
	 */
	public void getAllUnitedCompetitionCompetitorMatches(String competitor_id, boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_competitor_matches?competitorId=" + competitor_id;
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamMatchesResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamMatchesResponse.class, headers,
				onGetAllUnitedCompetitionCompetitorMatches(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamMatchesResponse> onGetAllUnitedCompetitionCompetitorMatches() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamMatchesResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Scores of a competitor.
	 */
	public void getAllUnitedCompetitionCompetitorScores(String competitor_id, boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_competitor_scores?competitorId=" + competitor_id;
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamScoresResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamScoresResponse.class, headers,
				onGetAllUnitedCompetitionCompetitorScores(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamScoresResponse> onGetAllUnitedCompetitionCompetitorScores() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamScoresResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Pools of a competition.
	 */
	public void getAllUnitedCompetitionPools(String competition_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_pools?competitionId=" + competition_id;
		GsonRequest<CompetitionPoolResponse> jsObjRequest = new GsonRequest<>(url, CompetitionPoolResponse.class, headers,
				onGetAllUnitedCompetitionPools(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionPoolResponse> onGetAllUnitedCompetitionPools() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionPoolResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Matches of a pool.
	 */
	public void getAllUnitedCompetitionPoolMatches(String pool_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_pool_matches?poolId=" + pool_id;
		GsonRequest<PoolMatchesResponse> jsObjRequest = new GsonRequest<>(url, PoolMatchesResponse.class, headers,
				onGetAllUnitedCompetitionPoolMatches(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<PoolMatchesResponse> onGetAllUnitedCompetitionPoolMatches() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<PoolMatchesResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Scores of a pool.
	 */
	public void getAllUnitedCompetitionPoolScores(String pool_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_pool_scores?poolId=" + pool_id;
		GsonRequest<PoolScoresResponse> jsObjRequest = new GsonRequest<>(url, PoolScoresResponse.class, headers,
				onGetAllUnitedCompetitionPoolScores(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<PoolScoresResponse> onGetAllUnitedCompetitionPoolScores() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<PoolScoresResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Ranking of a pool.
	 */
	public void getAllUnitedCompetitionPoolRanking(String pool_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_pool_ranking?poolId=" + pool_id;
		GsonRequest<PoolRankingResponse> jsObjRequest = new GsonRequest<>(url, PoolRankingResponse.class, headers,
				onGetAllUnitedCompetitionPoolRanking(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<PoolRankingResponse> onGetAllUnitedCompetitionPoolRanking() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<PoolRankingResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Favorite teams on the KNLTB routes for the user's own membership. Without that membership
	 * nothing is sent.
	 */
	public void getFavoriteKnltbTeams() {
		String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_favorite_teams";
		if (DataController.getInstance().getMeMembership() == null) return;
		PostBody postBody = new PostBody();
		postBody.membership_id = DataController.getInstance().getMeMembership().get_id();

		try {
			GsonRequest<KnltbTeam[]> jsObjRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeam[].class, headers, postBody,
					getKnltbFavoriteTeamsResult(), resultErrorListener(url));
			volleyRequestQueue.add(jsObjRequest);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
		}
	}
	/**
	 * Stores the list, then tells only an exact FragmentKnltbFavorites.
	 */
	private Response.Listener<KnltbTeam[]> getKnltbFavoriteTeamsResult() {
		return (response) -> {
			Log.d("VolleyFeedLoader", "Knltb Favorite Teams result");
			DataController.getInstance().setKnltbFavoriteTeams(Arrays.asList(response));
			if (listener.getClass() == FragmentKnltbFavorites.class) ((FragmentKnltbFavorites) listener).onFavoriteTeamsResult(Arrays.asList(response));
		};
	}

	/**
	 * Favorite players, with the same membership rule as the teams.
	 */
	public void getFavoriteKnltbPlayers() {
		String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_favorite_players";
		if (DataController.getInstance().getMeMembership() == null) return;
		PostBody postBody = new PostBody();
		postBody.membership_id = DataController.getInstance().getMeMembership().get_id();

		try {
			GsonRequest<KnltbPlayer[]> jsObjRequest = new GsonRequest<>(Request.Method.POST, url, KnltbPlayer[].class, headers, postBody,
					getKnltbFavoritePlayersResult(), resultErrorListener(url));
			volleyRequestQueue.add(jsObjRequest);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
		}
	}

    /**
     * Stored before the fragment is told.
     */
    private Response.Listener<KnltbPlayer[]> getKnltbFavoritePlayersResult() {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Favorite Players result");

            DataController.getInstance().setKnltbFavoritePlayers(Arrays.asList(response));

            if (listener.getClass() == FragmentKnltbFavorites.class) {
                FragmentKnltbFavorites fragment = (FragmentKnltbFavorites) listener;
                fragment.onFavoritePlayersResult(Arrays.asList(response));
            }
        };
    }

    //KNLTB
    public void getKnltbPlayers(String playerNumber, String playerName) {
        // Player search by member number, by name, or both; the filters travel in a POST body.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_players";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = playerNumber;
        body.playerName = playerName;

        try {
            GsonRequest<KnltbPlayer[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbPlayer[].class,
                    headers,
                    body,
                    getKnltbPlayersResult(playerNumber),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbPlayer[]> getKnltbPlayersResult(String playerNumber) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Players result");

            // Cached only under a player number; name-only searches are just forwarded.
            if (playerNumber != null) {
                DataController.getInstance().setKnltbPlayers(playerNumber, Arrays.asList(response));
            }

            // KnltbSearchFragment and FragmentKnltb receive the same list.
            if (listener.getClass() == FragmentKnltb.class) {
                FragmentKnltb fragment = (FragmentKnltb) listener;
                fragment.onKnltbPlayersResult(Arrays.asList(response));
            }else if(listener.getClass() == KnltbSearchFragment.class){
                KnltbSearchFragment fragment = (KnltbSearchFragment) listener;
                fragment.onKnltbPlayersResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Teams of one player, cached under the player number.
     */
    public void getKnltbPlayerTeams(String playerNumber) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_teams";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = playerNumber;

        try {
            GsonRequest<KnltbTeam[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeam[].class,
                    headers,
                    body,
                    getKnltbPlayerTeamsResult(playerNumber),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * Only an exact FragmentKnltbPlayerOverview is told.
     */
    private Response.Listener<KnltbTeam[]> getKnltbPlayerTeamsResult(String playerNumber) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Player Teams result");

            DataController.getInstance().setKnltbTeams(playerNumber, Arrays.asList(response));

            if (listener.getClass() == FragmentKnltbPlayerOverview.class) {
                FragmentKnltbPlayerOverview fragment = (FragmentKnltbPlayerOverview) listener;
                fragment.onKnltbPlayerTeamsResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Tournaments of one player, cached under the player number.
     */
    public void getKnltbPlayerTournaments(String playerNumber) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournaments";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = playerNumber;

        try {
            GsonRequest<KnltbTournament[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTournament[].class,
                    headers,
                    body,
                    getKnltbPlayerTournamentsResult(playerNumber),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTournament[]> getKnltbPlayerTournamentsResult(String playerNumber) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Player Tournament result");

            DataController.getInstance().setKnltbTournaments(playerNumber, Arrays.asList(response));

            if (listener.getClass() == FragmentKnltbPlayerOverview.class) {
                FragmentKnltbPlayerOverview fragment = (FragmentKnltbPlayerOverview) listener;
                fragment.onKnltbPlayerTournamentsResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Matches of one player in one tournament; the result is cached under the tournament id alone.
     */
    public void getKnltbPlayerTournamentMatches(String playerNumber, String tournamentId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournament_matches";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = playerNumber;
        body.tournamentId = tournamentId;

        try {
            GsonRequest<KnltbTournamentMatch[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTournamentMatch[].class,
                    headers,
                    body,
                    getKnltbPlayerTournamentMatchesResult(tournamentId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTournamentMatch[]> getKnltbPlayerTournamentMatchesResult(String tournamentId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Player Tournament match result");

            DataController.getInstance().setKnltbTournamentMatches(tournamentId, Arrays.asList(response));

            if (listener.getClass() == KnltbTournamentFragment.class) {
                KnltbTournamentFragment fragment = (KnltbTournamentFragment) listener;
                fragment.onKnltbPlayerTournamentMatchesResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Teams by team id or club number; a null argument leaves that body field unset.
     */
    public void getKnltbTeams(String teamId, String clubNumber) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_teams";

        PostBodyKnltb body = new PostBodyKnltb();
        if (teamId != null) {
            body.teamId = teamId;
        }

        if (clubNumber != null) {
            body.clubNumber = clubNumber;
        }

        try {
            GsonRequest<KnltbTeam[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeam[].class,
                    headers,
                    body,
                    getKnltbTeamsResult(teamId, clubNumber),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTeam[]> getKnltbTeamsResult(String teamId, String clubNumber) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Teams result");

            // One result for a team id is cached as that team. Otherwise a club number caches the
            // whole list as the club's teams. Team t1 with two results and club 123 is stored as
            // club teams; a team id with two results and no club caches nothing.
            if (teamId != null && response.length == 1) {
                DataController.getInstance().setKnltbTeam(teamId, response[0]);
            } else if (clubNumber != null) {
                DataController.getInstance().setKnltbClubTeams(clubNumber, Arrays.asList(response));
            }

            if (listener.getClass() == KnltbTeamFragment.class) {
                KnltbTeamFragment fragment = (KnltbTeamFragment) listener;
                fragment.onKnltbTeamsResult(Arrays.asList(response));
            }else if(listener.getClass() == KnltbClubFragment.class){
                KnltbClubFragment fragment = (KnltbClubFragment) listener;
                fragment.onKnltbTeamsResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Standings of a department, cached under the department id.
     */
    public void getKnltbTeamStandings(String departmentId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_standings";

        PostBodyKnltb body = new PostBodyKnltb();
        body.departmentId = departmentId;

        try {
            GsonRequest<KnltbTeamStanding[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeamStanding[].class,
                    headers,
                    body,
                    getKnltbTeamStandingsResult(departmentId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTeamStanding[]> getKnltbTeamStandingsResult(String departmentId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Team standings result");

            DataController.getInstance().setKnltbTeamStandings(departmentId, Arrays.asList(response));

            if (listener.getClass() == KnltbTeamFragment.class) {
                KnltbTeamFragment fragment = (KnltbTeamFragment) listener;
                fragment.onKnltbTeamStandingsResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Played matches of a team.
     */
    public void getKnltbTeamMatches(String teamId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_matches";

        PostBodyKnltb body = new PostBodyKnltb();
        body.teamId = teamId;

        try {
            GsonRequest<KnltbTeamMatch[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeamMatch[].class,
                    headers,
                    body,
                    getKnltbTeamMatchesResult(teamId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTeamMatch[]> getKnltbTeamMatchesResult(String teamId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Team matches result");

            DataController.getInstance().setKnltbTeamMatchesPlayed(teamId, Arrays.asList(response));

            if (listener.getClass() == KnltbTeamFragment.class) {
                KnltbTeamFragment fragment = (KnltbTeamFragment) listener;
                fragment.onKnltbTeamMatchesResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Upcoming programme of a team.
     */
    public void getKnltbTeamProgram(String teamId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_program";

        PostBodyKnltb body = new PostBodyKnltb();
        body.teamId = teamId;

        try {
            GsonRequest<KnltbTeamProgram[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeamProgram[].class,
                    headers,
                    body,
                    getKnltbTeamProgramResult(teamId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTeamProgram[]> getKnltbTeamProgramResult(String teamId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Team program result");

            DataController.getInstance().setKnltbTeamMatchesProgram(teamId, Arrays.asList(response));

            if (listener.getClass() == KnltbTeamFragment.class) {
                KnltbTeamFragment fragment = (KnltbTeamFragment) listener;
                fragment.onKnltbTeamProgramResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Club search; a non-null number is used and the name is then ignored.
     */
    public void getKnltbClubs(String number, String name) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_clubs";

        PostBodyKnltb body = new PostBodyKnltb();
        if (number != null) {
            body.clubNumber = number;
        } else {
            body.clubName = name;
        }

        try {
            GsonRequest<KnltbClub[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbClub[].class,
                    headers,
                    body,
                    getKnltbClubsResult(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * Replaces the stored club list; either search or club fragment receives it.
     */
    private Response.Listener<KnltbClub[]> getKnltbClubsResult() {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Clubs result");

            DataController.getInstance().setKnltbClubs(Arrays.asList(response));

            if (listener.getClass() == KnltbSearchFragment.class) {
                KnltbSearchFragment fragment = (KnltbSearchFragment) listener;
                fragment.onKnltbClubsResult(Arrays.asList(response));
            }else if(listener.getClass() == KnltbClubFragment.class){
                KnltbClubFragment fragment = (KnltbClubFragment) listener;
                fragment.onKnltbClubsResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Results of one team match, cached under the match id.
     */
    public void getKnltbTeamMatchResults(String teamId, String matchId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_match_results";

        PostBodyKnltb body = new PostBodyKnltb();
        body.teamId = teamId;
        body.matchId = matchId;

        try {
            GsonRequest<KnltbTeamMatchResult[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeamMatchResult[].class,
                    headers,
                    body,
                    getKnltbTeamMatchResultsResult(matchId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTeamMatchResult[]> getKnltbTeamMatchResultsResult(String matchId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Team match results result");

            DataController.getInstance().setKnltbTeamMatchResults(matchId, Arrays.asList(response));

            if (listener.getClass() == KnltbTeamMatchFragment.class) {
                KnltbTeamMatchFragment fragment = (KnltbTeamMatchFragment) listener;
                fragment.onKnltbTeamMatchesResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Membership card through the knltb route, parsed into the same response type as
     * getAllUnitedMembershipCard.
     */
    public void getKnltbMembershipCard() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/knltb/membership_card";

        GsonRequest<AllUnitedMembershipCardResponse> request = new GsonRequest<>(
                url,
                AllUnitedMembershipCardResponse.class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }

    /**
     * Membership card through the allunited route.
     */
    public void getAllUnitedMembershipCard() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_membership_card";

        GsonRequest<AllUnitedMembershipCardResponse> request = new GsonRequest<>(
                url,
                AllUnitedMembershipCardResponse.class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }

    /**
     * Current court status of the community.
     */
    public void getAllUnitedCourtStatus() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_court_status";

        GsonRequest<AppAllUnitedCourtStatus> request = new GsonRequest<>(
                url,
                AppAllUnitedCourtStatus.class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }

    /**
     * PATCHes the court status.
     */
    public void patchAllUnitedCourtStatus(AppAllUnitedCourtStatusInput input) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_court_status";

        try {
            GsonRequest<Void> request = new GsonRequest<>(
                    Request.Method.PATCH,
                    url,
                    Void.class,
                    headers,
                    input,
                    new SocieResponseListener<>(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    // HOCKEY
    public void getHockeyDwfUrl() {
        // Hockey page URL; UtilServer.addUrlParam adds the user's external reference.
        String url = UtilServer.getHost() + "communities/" + community_id + "/hockey_dwf";
        String reference = DataController.getInstance().getUserMembershipExternalReference();
        url = UtilServer.addUrlParam(url, "externalReference", reference);

        GsonRequest<HockeyDwf> request = new GsonRequest<>(
                url,
                HockeyDwf.class,
                headers,
                resultHockeyDwfUrl(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(request);
    }
    /**
     * Only an exact FragmentHockeyDwf receives it.
     */
    private Response.Listener<HockeyDwf> resultHockeyDwfUrl() {
        return response -> {
            Log.d("VolleyFeedLoader", "Hockey URL fetched");

            if (listener.getClass() == FragmentHockeyDwf.class) {
                FragmentHockeyDwf fragment = (FragmentHockeyDwf) listener;
                fragment.onHockeyDwfUrlResult(response);
            }
        };
    }

    // TENNIS
    public void getTennisDays() {
        // Days with court availability for the user's external reference.
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_days";
        String reference = DataController.getInstance().getUserMembershipExternalReference();
        url = UtilServer.addUrlParam(url, "externalReference", reference);

        GsonRequest<TennisDay[]> request = new GsonRequest<>(
                url,
                TennisDay[].class,
                headers,
                resultTennisDays(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }
    private Response.Listener<TennisDay[]> resultTennisDays() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: ");

            if (listener instanceof VolleyFeedListener){
                // The local variable hides the listener field inside this block.
                VolleyFeedListener<TennisDay[]> listener = (VolleyFeedListener<TennisDay[]>) this.listener;
                listener.onResponse(response);
            }
        };
    }

    /**
     * Court overview for one date in the given module.
     */
    public void getTennisCourtOverview(String date, String communityModuleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + communityModuleId + "/allunited_tennis_courts/overview";
        url = UtilServer.addUrlParam(url, "date", date);

        GsonRequest<TennisCourts> request = new GsonRequest<>(
                url,
                TennisCourts.class,
                headers,
                resultTennisCourtOverview(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }
    private Response.Listener<TennisCourts> resultTennisCourtOverview() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: ");

            if (listener instanceof VolleyFeedListener){
                VolleyFeedListener<TennisCourts> listener = (VolleyFeedListener<TennisCourts>) this.listener;
                listener.onResponse(response);
            }
        };
    }

    /**
     * Free slots for a date, players and guests; guestCount travels as text, so 2 becomes "2".
     */
    public void getTennisCourtSlots(String date, String memberIds, String communityModuleId, int guestCount) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + communityModuleId + "/allunited_tennis_courts/slots";
        url = UtilServer.addUrlParam(url, "date", date);
        url = UtilServer.addUrlParam(url, "externalReferences", memberIds);
        url = UtilServer.addUrlParam(url, "guestAmount", String.valueOf(guestCount));

        GsonRequest<TennisCourts> request = new GsonRequest<>(
                url,
                TennisCourts.class,
                headers,
                resultTennisCourtSlots(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }
    private Response.Listener<TennisCourts> resultTennisCourtSlots() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: ");

            if (listener instanceof VolleyFeedListener){
                VolleyFeedListener<TennisCourts> listener = (VolleyFeedListener<TennisCourts>) this.listener;
                listener.onResponse(response);
            }
        };
    }

    /**
     * partnerIdentifier is used as a module type; without such a module nothing is sent.
     */
    public void getTennisCourtContacts(String partnerIdentifier) {
        nl.alvinor.socie.model.modules.Module partnerModule = DataController.getInstance().getModuleByType(partnerIdentifier);
        if (partnerModule == null) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + partnerModule.get_id() + "/allunited_tennis_courts/my_contacts";

        GsonRequest<TennisCourtMembership[]> request = new GsonRequest<>(
                url,
                TennisCourtMembership[].class,
                headers,
                resultTennisCourtContacts(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }
    private Response.Listener<TennisCourtMembership[]> resultTennisCourtContacts() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

            if (listener instanceof VolleyFeedListener){
                VolleyFeedListener<TennisCourtMembership[]> listener = (VolleyFeedListener<TennisCourtMembership[]>) this.listener;
                listener.onResponse(response);
            }
        };
    }

    // MODULE REQUESTS //////////////////////////////////////////////////////////////////////////////

    public void getTennisCourtGuestsInfo(String module_id) {

        // Module url
        String url = UtilServer.getHost() +
                "v2/app/communities/" +
                community_id +
                "/modules/" +
                module_id +
                "/allunited_tennis_courts/guests_info";

        // Create the request
        GsonRequest<AllUnitedTennisCourtsGuestsInfoResponse> volleyRequest = new GsonRequest<>(
                url,
                AllUnitedTennisCourtsGuestsInfoResponse.class,
                headers,
                new VolleyFeedLoader.SocieResponseListener<>(),
                resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    /**
     * One reservation of the module of the given type; without that module nothing is sent.
     */
    @SuppressWarnings({"unchecked", "RedundantSuppression"})
    public void getTennisCourtReservation(String type, String tennisCourtReservationId) {

        // Find the module
        Module module = DataController.getInstance().getModuleByType(type);

        // Fast escape if the module does not exists
        if (module == null) { return; }

        // Module url
        String url = UtilServer.getHost() + "v2/app/communities/" +
                community_id + "/modules/" + module.get_id() +
                "/allunited_tennis_courts/reservations/" +
                tennisCourtReservationId;

        // Create the request
        GsonRequest<TennisCourtReservation> volleyRequest = new GsonRequest<>(
                url,
                TennisCourtReservation.class,
                headers,
                resultTennisCourtReservation(),
                resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<TennisCourtReservation> resultTennisCourtReservation() {
        // Forwards the reservation unchanged.
        return (TennisCourtReservation feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the feed data to the listener
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<TennisCourtReservation>) listener).onResponse(feedResult);
            }
        };
    }

    /**
     * The user's own reservations in the module of the given type.
     */
    @SuppressWarnings({"unchecked", "RedundantSuppression"})
    public void getTennisCourtReservations(String type) {

        // Find the module
        Module module = DataController.getInstance().getModuleByType(type);

        // Fast escape if the module does not exists
        if (module == null) { return; }

        // Module url
        String url = UtilServer.getHost() + "v2/app/communities/" +
                community_id + "/modules/" + module.get_id() +
                "/allunited_tennis_courts/my_reservations";

        // Create the request
        GsonRequest<TennisCourtReservation[]> volleyRequest = new GsonRequest<>(
                url,
                TennisCourtReservation[].class,
                headers,
                resultTennisCourtReservations(),
                resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<TennisCourtReservation[]> resultTennisCourtReservations() {
        // Forwards the array unchanged.
        return (TennisCourtReservation[] feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the feed data to the listener
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<TennisCourtReservation[]>) listener)
                        .onResponse(feedResult);
            }
        };
    }

    /**
     * Creates a reservation in the ALLUNITED_COURTS_RESERVATIONS module; without it nothing is
     * sent.
     */
    public void postTennisCourtReservation(AllUnitedTennisCourtsReservationPostInput reservation) {

        // Get the type of module to load
        String type = "ALLUNITED_COURTS_RESERVATIONS";

        // Find the module
        Module module = DataController.getInstance().getModuleByType(type);

        // Fast escape if the module does not exists
        if (module == null) { return; }

        // Module url
        String url = UtilServer.getHost() + "v2/app/communities/" +
                community_id + "/modules/" + module.get_id() +
                "/allunited_tennis_courts/reservations/";

        // Make the post request
        try {
            // The Void result goes to a VolleyFeedListener; failures go through
            // resultErrorListener.
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(
                            Request.Method.POST, url, Void.class, headers,
                            reservation,
                            new VolleyFeedLoader.SocieResponseListener<>(), resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    /**
     * Reserves a slot with postTennisCourtReservation. members holds the players' external
     * references, each after a comma (",a,b"); empty entries are skipped.
     */
    public void createTennisCourtReservation(String date, String md5slotkey, String members) {
        // ",a,b" splits into "", "a" and "b", giving players a and b; "a,,b" also gives a and b; a
        // null string throws here.
        List<AllUnitedTennisCourtsReservationPlayerInput> players = new ArrayList<>();
        for (String externalReference : members.split(",")) {
            if (!externalReference.isEmpty()) {
                players.add(new AllUnitedTennisCourtsReservationPlayerInput(externalReference));
            }
        }

        // Sends date, slot key and players through postTennisCourtReservation, so the same module
        // rule applies.
        postTennisCourtReservation(new AllUnitedTennisCourtsReservationPostInput(date, md5slotkey,
                players.toArray(new AllUnitedTennisCourtsReservationPlayerInput[0])));
    }

    /**
     * PATCHes one reservation of the ALLUNITED_COURTS_RESERVATIONS module.
     */
    public void patchTennisCourtReservation(String reservationId, AllUnitedTennisCourtsReservationPatchInput patch) {

        // Get the type of module to load
        String type = "ALLUNITED_COURTS_RESERVATIONS";

        // Find the module
        Module module = DataController.getInstance().getModuleByType(type);

        // Fast escape if the module does not exists
        if (module == null) { return; }

        // Module url
        String url = UtilServer.getHost() + "v2/app/communities/" +
                community_id + "/modules/" + module.get_id() +
                "/allunited_tennis_courts/reservations//" +
                reservationId;

        // Make the patch request
        try {
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(
                            Request.Method.PATCH, url, Void.class, headers,
                            patch,
                            new VolleyFeedLoader.SocieResponseListener<>(), resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    /**
     * Removes a reservation through the v1 route, sent with the same body-less constructor as the
     * fetch calls; both ids travel as query parameters.
     */
    public void deleteTennisCourtReservation(String reservationId, String externalReference) {

        String url = UtilServer.getHost() +
                "communities/" +
                community_id +
                "/tennis_court_reservation_delete";

        // Add params to URL
        url = UtilServer.addUrlParam(url, "reservationId", reservationId);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReference);

        // Make the request
        GsonRequest<Void> volleyRequest = new GsonRequest<>(
                url,
                Void.class,
                headers,
                resultTennisCourtReservationDelete(),
                resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Void> resultTennisCourtReservationDelete() {
        // Forwards the Void result.
        return feedResult -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "TennisCourtReservation deleted");

            // Return the feed data to the listener
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<Void>) listener).onResponse(feedResult);
            }

        };
    }

    /**
     * POSTs the user's external reference to read their search availability.
     */
    public void getTennisSearchAvailability() {

        // URL to fetch the tennis availability from
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability";

        // Send a Post body
        PostBodyAllUnited postBody = new PostBodyAllUnited();

        // Get the external reference
        postBody.externalReference = DataController.getInstance()
                .getUserMembershipExternalReference();

        try {
            // Request the tennis availability via Volley
            GsonRequest<TennisSearchAvailability> volleyRequest =
                    new GsonRequest<>(Request.Method.POST,
                            url,
                            TennisSearchAvailability.class,
                            headers,
                            postBody,
                            resultGetTennisSearchAvailability(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<TennisSearchAvailability> resultGetTennisSearchAvailability() {
        // Stored before any receiver runs. The two tennis search fragments get a named callback;
        // any other VolleyFeedListener gets onResponse.
        return (TennisSearchAvailability feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "TennisSearchAvailability fetched");

            // Save to data controller
            DataController.getInstance().setTennisSearchAvailability(feedResult);

            // Return the data to the tennis search fragment
            if (listener.getClass() == TennisSearchFragment.class) {

                TennisSearchFragment fragment = (TennisSearchFragment) listener;
                fragment.onTennisSearchAvailabilityResult(feedResult);

            } else if (listener.getClass() == TennisSearchSettingsFragment.class) {

                TennisSearchSettingsFragment fragment = (TennisSearchSettingsFragment) listener;
                fragment.onTennisSearchAvailabilityResult(feedResult);

            } else if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<TennisSearchAvailability>) listener).onResponse(feedResult);
            }
        };
    }

    /**
     * Sends edited availability; the body is the availability object itself.
     */
    public void setTennisSearchAvailabilityEdit(TennisSearchAvailability availability) {

        // Send the tennis availability to the sever
        String url = UtilServer.getHost() +
                "communities/" +
                community_id +
                "/tennis_player_availability_edit";

        try {
            // Make the post request
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(
                            Request.Method.POST,
                            url,
                            Void.class,
                            headers,
                            availability,
                            resultGetTennisSearchAvailabilityEdit(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Void> resultGetTennisSearchAvailabilityEdit() {
        // Only an exact TennisSearchSettingsFragment is told.
        return feedResult -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "TennisSearchAvailabilityEdit fetched");

            // Return the data to the tennis search settings fragment
            if (listener.getClass() == TennisSearchSettingsFragment.class) {
                TennisSearchSettingsFragment fragment = (TennisSearchSettingsFragment) listener;
                fragment.onTennisSearchAvailabilityEditResult();
            }

        };
    }

    /**
     * Searches players with the given request object as body.
     */
    public void getTennisSearchPlayers(TennisSearchRequest request) {

        // URL to search the tennis players from
        String url = UtilServer.getHost() +
                "v2/app/communities/" +
                community_id +
                "/allunited_tennis_buddy/search";

        try {
            // Make the post request
            GsonRequest<TennisSearchResponse[]> volleyRequest =
                    new GsonRequest<>(Request.Method.POST,
                            url, TennisSearchResponse[].class,
                            headers, request,
                            resultGetTennisSearchPlayers(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<TennisSearchResponse[]> resultGetTennisSearchPlayers() {
        // Only an exact TennisSearchFragment receives the list.
        return (TennisSearchResponse[] feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched: " + feedResult.length);

            // Return the data to the tennis search fragment
            if (listener.getClass() == TennisSearchFragment.class) {
                TennisSearchFragment fragment = (TennisSearchFragment) listener;
                fragment.onTennisSearchPlayersResult(java.util.Arrays.asList(feedResult));
            }

        };
    }

    /**
     * Upcoming matches of a module.
     */
    public void getUpcomingMatches(String module_id) {

        // Module url
        String url = UtilServer.getHost() +
                "v2/app/communities/" +
                community_id +
                "/modules/" +
                module_id + "/allunited_matches/upcoming";

        // Module specific request
        GsonRequest<AllUnitedTeam.AllUnitedTeamMatch[]> volleyRequest = new GsonRequest<>(
                url,
                AllUnitedTeam.AllUnitedTeamMatch[].class,
                headers,
                new VolleyFeedLoader.SocieResponseListener<>(), resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    /**
     * Played matches of a module.
     */
    public void getPlayedMatches(String module_id) {

        // Module url
        String url = UtilServer.getHost() +
                "v2/app/communities/" +
                community_id +
                "/modules/" +
                module_id + "/allunited_matches/played";

        // Module specific request
        GsonRequest<AllUnitedTeam.AllUnitedTeamMatch[]> volleyRequest = new GsonRequest<>(
                url,
                AllUnitedTeam.AllUnitedTeamMatch[].class,
                headers,
                new VolleyFeedLoader.SocieResponseListener<>(), resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    /**
     * Pledge settings for the user's external reference.
     */
    public void getPledgeSettings() {

        // URL to fetch the pledges from
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledges";

        // The reference is appended without encoding.
        url += "?externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the pledge settings via Volley
        GsonRequest<PledgeSettings[]> volleyRequest =
                new GsonRequest<>(url,
                        PledgeSettings[].class,
                        headers,
                        resultPledgeSettings(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<PledgeSettings[]> resultPledgeSettings() {
        // Stored before an exact FragmentPledges is told.
        return (PledgeSettings[] feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched: " + feedResult.length);

            // Save to data controller
            DataController.getInstance().setPledgeSettings(Arrays.asList(feedResult));

            // Return the data to the pledges fragment
            if (listener.getClass() == FragmentPledges.class) {
                FragmentPledges fragment = (FragmentPledges) listener;
                fragment.onPledgeSettingsResult(Arrays.asList(feedResult));
            }

        };
    }

    /**
     * One pledge by id for the user's external reference.
     */
    public void getPledgeCurrent(String pledgeId) {

        // URL to fetch the pledge from
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge";

        // Add query
        url += "?pledgeId=" +
                pledgeId + "&externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the pledge via Volley
        GsonRequest<Pledge> volleyRequest =
                new GsonRequest<>(url,
                        Pledge.class,
                        headers,
                        resultPledgeCurrent(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Pledge> resultPledgeCurrent() {
        // ActDetailPledge and FragmentPledges each have their own callback; others get nothing.
        return (Pledge feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the data to the detail pledge or the pledges fragment
            if (listener.getClass() == ActDetailPledge.class) {

                ActDetailPledge act = (ActDetailPledge) listener;
                act.onPledgeResult(feedResult);

            } else if (listener.getClass() == FragmentPledges.class) {

                FragmentPledges fragment = (FragmentPledges) listener;
                fragment.onPledgeResult(feedResult);

            }

        };
    }

    /**
     * The user's pledge from the previous period for the same pledge id.
     */
    public void getPledgePrevious(String pledgeId) {

        // URL to fetch the previous pledge from
        String url = UtilServer.getHost() +
                "communities/" +
                community_id + "/pledges/pledge_previous";

        url += "?pledgeId=" +
                pledgeId + "&externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the previous pledge via Volley
        GsonRequest<Pledge> volleyRequest =
                new GsonRequest<>(url,
                        Pledge.class,
                        headers,
                        resultPledgePrevious(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Pledge> resultPledgePrevious() {
        // Only an exact ActDetailPledge is told.
        return (Pledge feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the data to the detail pledge
            if (listener.getClass() == ActDetailPledge.class) {

                ActDetailPledge act = (ActDetailPledge) listener;
                act.onPledgePreviousResult(feedResult);

            }

        };
    }

    /**
     * Submits a pledge; amount is an int, and the other values are sent as given.
     */
    public void getPledgeSubmit(String pledgeId, String year, String externalReference,
                                int amount, String paymentId, String terms, String iban) {

        // URL to submit the pledge to
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledges/pledge";

        PostBodyScipio postBody = new PostBodyScipio();
        postBody.pledgeId = pledgeId;
        postBody.year = year;
        postBody.externalReference = externalReference;
        postBody.amount = amount;
        postBody.paymentId = paymentId;
        postBody.terms = terms;
        postBody.iban = iban;

        try {
            // Submit the pledge via Volley
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(Request.Method.POST,
                            url,
                            Void.class,
                            headers,
                            postBody,
                            resultPledgeSubmit(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Void> resultPledgeSubmit() {
        // Only an exact ActPledgeConfirm is told.
        return (Void feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "Pledge submit completed");

            // Return the result to the pledge confirm activity
            if (listener.getClass() == ActPledgeConfirm.class) {
                ActPledgeConfirm act = (ActPledgeConfirm) listener;
                act.onChurchPledgeSubmitResult();
            }

        };
    }

    /**
     * Older single pledge route without a pledge id.
     */
    @Deprecated
    public void getPledge() {

        // URL to fetch the pledge from
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledge";

        url += "?externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the church pledge via Volley
        GsonRequest<PledgeOld> volleyRequest =
                new GsonRequest<>(url,
                        PledgeOld.class,
                        headers,
                        resultPledge(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    @Deprecated
    private Response.Listener<PledgeOld> resultPledge() {
        // Only an exact FragmentPledge is told.
        return (PledgeOld feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the data to the church pledge fragment
            if (listener.getClass() == FragmentPledge.class) {
                FragmentPledge fragment = (FragmentPledge) listener;
                fragment.onChurchPledgeResult(feedResult);
            }

        };
    }

    /**
     * Previous pledge on the older route.
     */
    @Deprecated
    public void getPledgePrev() {

        // URL to fetch the previous pledge from
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledge_previous";

        url += "?externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the previous church pledge via Volley
        GsonRequest<PledgeSettingsOld> volleyRequest =
                new GsonRequest<>(url,
                        PledgeSettingsOld.class,
                        headers,
                        resultPledgePrev(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    @Deprecated
    private Response.Listener<PledgeSettingsOld> resultPledgePrev() {
        // Only an exact FragmentPledge is told.
        return (PledgeSettingsOld feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the data to the church pledge fragment
            if (listener.getClass() == FragmentPledge.class) {
                FragmentPledge fragment = (FragmentPledge) listener;
                fragment.onChurchPledgePreviousResult(feedResult);
            }

        };
    }

    /**
     * Submits on the older pledge route.
     */
    @Deprecated
    public void getPledgeSubmitOld(String incassantId, String externalReference,
                                   int amount, String paymentType, String terms, String iban) {

        // URL to submit the pledge to
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledge";

        OldPostBodyScipio postBody = new OldPostBodyScipio();
        postBody.incassantId = incassantId;
        postBody.externalReference = externalReference;
        postBody.amount = amount;
        postBody.paymentType = paymentType;
        postBody.terms = terms;
        postBody.iban = iban;

        try {
            // Submit the pledge via Volley
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(Request.Method.POST,
                            url,
                            Void.class,
                            headers,
                            postBody,
                            resultPledgeSubmitOld(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    @Deprecated
    private Response.Listener<Void> resultPledgeSubmitOld() {
        // Only an exact ActPledgeConfirmOld is told.
        return (Void feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "PledgeSettingsOld submit completed");

            // Return the result to the pledge confirm activity
            if (listener.getClass() == ActPledgeConfirmOld.class) {
                ActPledgeConfirmOld act = (ActPledgeConfirmOld) listener;
                act.onChurchPledgeSubmitResultOld();
            }

        };
    }

    /**
     * Registers or unregisters a membership for an event through the v1 route.
     */
    public void registerEvent(String eventId, String membershipId, String category, String comment) {

        // URL to (un)register for the event
        String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + eventId + "/register";

        // Send POST body
        PostBody postBody = new PostBody();
        postBody.membership_id = membershipId;
        postBody.category = category;
        // A non-null category registers and null unregisters; category "YES" gives register true,
        // while null gives false.
        postBody.register = category != null;
        postBody.comment = comment;

        try {
            // Make the post request
            GsonRequest<Object> volleyRequest =
                    new GsonRequest<>(Request.Method.POST, url, Object.class, headers,
                            postBody,
                            resultRegisterEvent(), resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Object> resultRegisterEvent() {
        // The VolleyFeedListener always receives null, whatever the server returned.
        return newObject -> {

            // Show data in logcat
            Log.i("VolleyFeedLoader", "Event (un)registration done");

            // Notify the listener
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<Payment>) listener).onResponse(null);
            }

        };
    }

    /**
     * All donations of a donations module, open and closed. They replace the cached list in
     * DataController before DonationsNewFragment is told.
     */
    public void getDonations(String moduleId) {
        // Replaces the stored donations before DonationsNewFragment is told.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/donations";

        volleyRequestQueue.add(new GsonRequest<>(url, Donation[].class, headers,
                resultDonations(), resultErrorListener(url)));
    }

    private Response.Listener<Donation[]> resultDonations() {
        return donations -> {
            Log.d("VolleyFeedLoader", "Donations fetched: " + donations.length);
            DataController.getInstance().setDonations(Arrays.asList(donations));

            if (listener.getClass() == DonationsNewFragment.class) {
                ((DonationsNewFragment) listener).onDonationsResult();
            }
        };
    }

    /**
     * The balance of the membership stored in prefs, as the family memberships call builds it.
     */
    public void getMembershipBalance() {
        // membership_id is read from SharedPreferences without a null check.
        String membership_id = prefs.getString("membership_id", null);
        String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id + "/balance";

        volleyRequestQueue.add(new GsonRequest<>(url, MembershipBalance.class, headers,
                resultMembershipBalance(), resultErrorListener(url)));
    }

    /**
     * Only an exact DonationsNewFragment receives the balance.
     */
    private Response.Listener<MembershipBalance> resultMembershipBalance() {
        return membershipBalance -> {
            Log.d("VolleyFeedLoader", "Membership balance fetched");

            if (listener.getClass() == DonationsNewFragment.class) {
                ((DonationsNewFragment) listener).onMembershipBalanceResult(membershipBalance);
            }
        };
    }

    /**
     * One payment of the user's own membership; without that membership nothing is sent.
     */
    public void getMembershipPayment(String paymentId) {

        // Fast escape if the user doesn't have a membership
        if (DataController.getInstance().getMeMembership() == null) { return; }

        // URL to fetch the payment from
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/memberships/" +
                DataController.getInstance().getMeMembership().get_id() + "/payments/" + paymentId;

        // Request the payment via Volley
        GsonRequest<Payment> volleyRequest =
                new GsonRequest<>(url,
                        Payment.class,
                        headers,
                        resultMembershipPayment(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Payment> resultMembershipPayment() {
        // Only an exact ActCheckout receives the payment.
        return (Payment feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "Payment fetched");

            // Return the data to the checkout activity
            if (listener.getClass() == ActCheckout.class) {
                ((ActCheckout)listener).onMembershipPaymentResult(feedResult);
            }

        };
    }

    /**
     * Bar tab of a debtor, fetched from a separate server rather than UtilServer's host.
     */
    public void getUSCBarTab(String debi, String guid) {

        // Strip the brackets from the guid
        guid = guid.replace("{", "");
        guid = guid.replace("}", "");

        // Bar tab server url
        String url = "https://bartab-server.example:8080//DebtorTransactions/api/DebtorTransactions/TransAction/20/_DEBI_/_GUID_/?type=json";
        // The Java system property socie.bartab.host points at another bar tab server, e.g. a local test backend
        url = url.replace("https://bartab-server.example:8080", System.getProperty("socie.bartab.host", "https://bartab-server.example:8080"));
        // debi and guid replace the placeholders as given, without encoding.
        url = url.replace("_DEBI_", debi);
        url = url.replace("_GUID_", guid);

        // Request the feed via Volley
        GsonRequest<BarTab> volleyRequest =
                new GsonRequest<>(url,
                        BarTab.class,
                        headers,
                        resultUSCBarTab(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<BarTab> resultUSCBarTab() {
        // Only an exact FragmentBarTab receives the tab.
        return (BarTab feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the feed data to the bar fragment
            if (listener.getClass() == FragmentBarTab.class) {
                FragmentBarTab fragment = (FragmentBarTab) listener;
                fragment.onBarTabResult(feedResult);
            }

        };
    }

    /**
     * Uploads a file through Volley's MultipartRequest; without an own membership nothing is sent.
     */
    public void uploadFile(byte[] fileData, String subdirectory, String fileName, String fileType) {

        // Fast escape if the current user doesn't have a membership
        if (DataController.getInstance().getMeMembership() == null) { return; }

        // URL to upload the file to
        String dir = "communities/" + community_id + "/" + subdirectory + "/";
        // The storage path is "communities/<id>/<subdirectory>/"; path and membership id travel in
        // the query without encoding.
        String url = UtilServer.getHost() + "communities/" + community_id + "/amazon_files";

        if (DataController.getInstance().getMeMembership() == null) { return; }

        // Add params to URL
        url = url + "?path=" + dir;
        url = url + "&membership_id=" + DataController.getInstance().getMeMembership().get_id();

        try {
            // Make the post request
            MultipartRequest volleyRequest =
                    new MultipartRequest(Request.Method.POST,
                            url, headers,
                            onUploadFileResult(),
                            resultErrorListener(url),
                            fileData,
                            fileName,
                            fileType,
                            false);

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // Upload file functions
    private interface UploadFileService {
        @Multipart
        @POST
        Call<KeyId> uploadFile(
                @Url String uploadUrl,
                @HeaderMap Map<String, String> headers,
                @Part MultipartBody.Part file);
    }
    /**
     * Retrofit upload of the same route. Nothing happens, and the callback never runs, when no own
     * membership is held.
     */
    public void uploadFile(byte[] bytes, String path, String filename, String mediaType, Callback<KeyId> callback) {
        Membership membership = DataController.getInstance().getMeMembership();

        if (membership != null) {
            String urlPath = "communities/" + community_id + "/" + path + "/";
            // Relative URL; with Retrofit's base URL it gives the same target as the Volley
            // upload.
            String uploadUrl = "communities/" + community_id + "/amazon_files?path=" + urlPath + "&membership_id=" + membership.get_id();

            if (filename != null && filename.length() > 0) {
                // NFD splits accented letters into a base letter and marks, and the marks are then
                // removed. "Café’s Straße.pdf" becomes "Cafe's StraSe.pdf".
                filename = Normalizer.normalize(filename, Normalizer.Form.NFD);
                filename = filename.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
                filename = filename.replaceAll("’", "'");
                filename = filename.replaceAll("ß","S");
            }

            // MediaType.parse returns null for a malformed type, and OkHttp then sends the part
            // without a Content-Type.
            RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType), bytes);
            // A single form part with an empty field name; parts().get(0) takes it out for the
            // interface call.
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("", filename, requestFile).build();
            MultipartBody.Part multipartPart = body.parts().get(0);

            // A new Retrofit for each upload. Retrofit requires the base URL to end with "/",
            // which holds if the other concatenations in this file produce valid URLs.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(UtilServer.getHost())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();

            UploadFileService service = retrofit.create(UploadFileService.class);
            Call<KeyId> responseCall = service.uploadFile(uploadUrl, headers, multipartPart);

            // Asynchronous; on Android, Retrofit runs the callback on the main thread.
            responseCall.enqueue(callback);
        }
    }
    private Response.Listener<String> onUploadFileResult(){
        return response -> {
            Log.i("VolleyFeedLoader", "Upload file success");
            if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(response);
            }
        };
    }

    // Upload photos functions
    public void uploadPhoto(byte[] bytes, String path, String filename){
        // Upload without a target album.
        uploadPhoto(bytes, path, filename, null);
    }

    /**
     * Uploads a photo for the own membership; without one nothing is sent.
     */
    public void uploadPhoto(byte[] bytes, String path, String filename, String intoAlbumId) {
        if(DataController.getInstance().getMeMembership() == null){
            return;
        }
        // A filename of exactly "webp" or "heic", in any case, is replaced by "jpg".
        if(filename.equalsIgnoreCase("webp") || filename.equalsIgnoreCase("heic")) {
            filename = "jpg";
        }
        uploadPhoto(bytes, path, DataController.getInstance().getMeMembership().get_id(), filename, intoAlbumId);
    }

    /**
     * optional_compositeID is sent as membership_id; a non-null intoAlbumId adds album_id.
     */
    public void uploadPhoto(byte[] bytes, String path, String optional_compositeID, String filename, String intoAlbumId){
        String uploadPath = "communities/" + community_id + "/" + path + "/";
        String postUrl =  UtilServer.getHost() + "communities/" + community_id + "/pictures";

        if(DataController.getInstance().getMeMembership() == null){
            return;
        }

        postUrl += "?path=" + uploadPath + "&membership_id=" + optional_compositeID;
        if (intoAlbumId != null) {
            postUrl += "&album_id=" + intoAlbumId;
        }

        try {
            // The content type is always image/jpeg, whatever the bytes are.
            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, postUrl, headers, onUploadPhotoResult(), resultErrorListener(postUrl), bytes, filename, "image/jpeg", false);
            volleyRequestQueue.add(multipartRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<String> onUploadPhotoResult(){
        return response -> {
            Log.i("VolleyFeedLoader", "Upload Image success");
            if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(response);
            }
        };
    }

    /**
     * Deletes one photo of an album through the v1 route.
     */
    public void deletePhoto(String module_id, String page_id, String album_id, String photo_id) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos/" + photo_id;

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.DELETE, postUrl, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }

    /**
     * Loads moments as a normal load, not an insert.
     */
    public void getMoments(String module_id, int limit, int offset) {
        getMoments(module_id, limit, offset, false);
    }
    public void getMoments(String module_id, int limit, int offset, boolean insert) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/";
        postUrl = UtilServer.addUrlParamLimit(postUrl, limit, offset);

        // UtilServer.addUrlParamLimit adds limit and offset.
        GsonRequest<Moment[]> req = new GsonRequest<>(postUrl, Moment[].class, headers, resultGetMoments(module_id, insert), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }
    private Response.Listener<Moment[]> resultGetMoments(String module_id, boolean insert) {
        return moments -> {
            Log.d("VolleyFeedLoader", moments.getClass().getSimpleName() + " fetched: " + moments.length);
            // Handed to setMoments under the module id before any receiver runs.
            DataController.getInstance().setMoments(module_id, Arrays.asList(moments));
            if(listener.getClass() == FragmentShareMoment.class) {
                // insert chooses onMomentsInserted over onMomentsLoaded; listeners other than
                // FragmentShareMoment get onResponse either way.
                if (insert) {
                    ((FragmentShareMoment)listener).onMomentsInserted(moments);
                } else {
                    ((FragmentShareMoment)listener).onMomentsLoaded(moments);
                }
            }else if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(moments);
            }
        };
    }

    /**
     * Searches moments ten at a time from offset; non-empty search text is encoded and added as
     * &q=.
     */
    public void searchMoments(String module_id, int offset, CharSequence search){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/search";
        postUrl = UtilServer.addUrlParamLimit(postUrl, 10, offset);
        if (!TextUtils.isEmpty(search)) {
            postUrl += "&q=" + Uri.encode(search.toString());
        }

        GsonRequest<Moment[]> req = new GsonRequest<>(postUrl, Moment[].class, headers, new SocieResponseListener<Moment[]>(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    /**
     * One moment; FragmentShareMoment gets it through onMomentsLoaded.
     */
    public void getMoment(String module_id, String moment_id){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;
        GsonRequest<Moment> req = new GsonRequest<>(postUrl, Moment.class, headers, resultGetMoment(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }
    private Response.Listener<Moment> resultGetMoment() {
        return moment -> {
            Log.d("VolleyFeedLoader", moment.getClass().getSimpleName() + " fetched");
            if (listener.getClass() == FragmentShareMoment.class) {
                ((FragmentShareMoment)listener).onMomentsLoaded(moment);
            }else if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(moment);
            }
        };
    }

    /**
     * Creates a moment; its new id comes back as an ObjectId.
     */
    public void postMoment(String module_id, MomentPostInput request) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/";
        try {
            GsonRequest<ObjectId> req = new GsonRequest<>(Request.Method.POST, postUrl, ObjectId.class, headers, request, new SocieResponseListener<ObjectId>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * PATCHes a moment.
     */
    public void patchMoment(String module_id, String moment_id, MomentPatchInput request){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.PATCH, postUrl, Void.class, headers, request, new SocieResponseListener<Void>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Deletes a moment through the v1 route.
     */
    public void deleteMoment(String module_id, String moment_id) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;
        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.DELETE, postUrl, Void.class, headers, null, resultDeleteMoment(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> resultDeleteMoment() {
        return response -> {
            Log.d("VolleyFeedLoader","Moment deleted");
            if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(response);
            }
        };
    }

    /**
     * Pins or unpins a moment.
     */
    public void pinMoment(String moduleId, String momentId, boolean pin) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/moments/" + momentId + "/pin";
        MomentPatchPinInput req_body = new MomentPatchPinInput();
        req_body.isPinned = pin;

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.PATCH, postUrl, Void.class, headers, req_body, new SocieResponseListener<Void>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Media of moments, parsed as a two-dimensional array and forwarded unchanged.
     */
    public void getMomentsMedia(String module_id, int limit, int offset){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/media";
        postUrl = UtilServer.addUrlParamLimit(postUrl, limit, offset);
        GsonRequest<MomentsMediaResponse[][]> req = new GsonRequest<>(postUrl, MomentsMediaResponse[][].class, headers, new SocieResponseListener<MomentsMediaResponse[][]>(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    /**
     * Documents attached to moments.
     */
    public void getMomentsDocuments(String module_id, int limit, int offset){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments//documents/";
        postUrl = UtilServer.addUrlParamLimit(postUrl, limit, offset);
        GsonRequest<MomentsMediaResponse[]> req = new GsonRequest<>(postUrl, MomentsMediaResponse[].class, headers, new SocieResponseListener<MomentsMediaResponse[]>(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    // Comment functions
    public void getComment(String module_id, String content_type, String content_id, String comment_id) {
        // One comment; content_type is the path segment of the content, such as "moments".
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + content_type + "/" + content_id + "/comments/" + comment_id;

        GsonRequest<Comment> req = new GsonRequest<>(postUrl, Comment.class, headers, new SocieResponseListener<Comment>(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    public void getComments(String module_id, String content_type, String content_id) {
        // All comments of one content item.
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + content_type + "/" + content_id + "/comments/";

        GsonRequest<Comment[]> req = new GsonRequest<>(postUrl, Comment[].class, headers, resultComments(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    /**
     * Only an exact FragmentComments receives the list.
     */
    private Response.Listener<Comment[]> resultComments() {
        return comments -> {
            Log.d("VolleyFeedLoader", comments.getClass().getSimpleName() + " fetched: " + comments.length);
            if (listener.getClass() == FragmentComments.class) {
                ((FragmentComments)listener).onCommentsResult(Arrays.asList(comments));
            }
        };
    }

    /**
     * Creates a comment in a module.
     */
    public void postComment(String module_id, CommentPostInput request){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/comments/";

        try {
            GsonRequest<ObjectId> req = new GsonRequest<>(Request.Method.POST, postUrl, ObjectId.class, headers, request, new SocieResponseListener<ObjectId>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * PATCHes a comment.
     */
    public void patchComment(String module_id, String comment_id, CommentPatchInput request){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/comments/" + comment_id;

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.PATCH, postUrl, Void.class, headers, request, new SocieResponseListener<Void>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Deletes a comment through the v1 route; only an exact FragmentComments is told.
     */
    public void deleteComment(String comment_id) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/comments//" + comment_id;
        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.DELETE, postUrl, Void.class, headers, null, resultDeleteComment(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> resultDeleteComment() {
        return response -> {
            Log.d("VolleyFeedLoader","Comment deleted");
            if (listener.getClass() == FragmentComments.class) {
                ((FragmentComments)listener).onCommentDeletedResult();
            }
        };
    }

    // Like functions
    public void getLikes(String module_id, String content_type, String content_id) {
        // Likes of one content item.
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + content_type + "/" + content_id + "/likes";

        GsonRequest<Like[]> req = new GsonRequest<>(postUrl, Like[].class, headers, resultLikes(content_id), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }
    /**
     * Only an exact EmojiViewHelper or FragmentEmoji listener receives the likes; the helper also
     * gets the id of the item they belong to.
     */
    private Response.Listener<Like[]> resultLikes(String content_id) {
        return likes -> {
            Log.d("VolleyFeedLoader", likes.getClass().getSimpleName() + " fetched: " + likes.length);
            if (listener.getClass() == EmojiViewHelper.class) {
                ((EmojiViewHelper) listener).onLikesResult(content_id, Arrays.asList(likes));
            } else if (listener.getClass() == FragmentEmoji.class) {
                ((FragmentEmoji) listener).onLikesResult(Arrays.asList(likes));
            }
        };
    }

    /**
     * Adds an emoji reaction for the own membership; without one nothing is sent.
     */
    public void setLike(String module_id, String content_type, String content_id, String emoji) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/likes";

        if(DataController.getInstance().getMeMembership() == null){
            return;
        }

        PostBodyLike request = new PostBodyLike();
        request.module_id = module_id;
        request.membership_id = DataController.getInstance().getMeMembership().get_id();
        request.emoji = emoji;

        // A null content_type sends nothing. Known types fill their id field; an unknown type is
        // logged and still sent without any content id.
        if (content_type != null) {
            if (content_type.equalsIgnoreCase("moments")) {
                request.moment_id = content_id;
            } else if (content_type.equalsIgnoreCase("news")){
                request.news_id = content_id;
            } else if (content_type.equalsIgnoreCase("documents")){
                request.document_id = content_id;
            } else if (content_type.equalsIgnoreCase("birthdays")){
                request.congratulatedMembership_id = content_id;
            } else if ("photos".equalsIgnoreCase(content_type)) {
                request.photo_id = content_id;
            } else if ("comments".equalsIgnoreCase(content_type)) {
                request.comment_id = content_id;
            } else {
                Log.e("VolleyFeedLoader", "No key found for id");
            }

            try {
                GsonRequest<KeyId> req = new GsonRequest<>(Request.Method.POST, postUrl, KeyId.class, headers, request, onSetLikeResult(), resultErrorListener(postUrl));
                volleyRequestQueue.add(req);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
            }
        }
    }
    /**
     * Only an exact EmojiViewHelper is told.
     */
    private Response.Listener<KeyId> onSetLikeResult(){
        return response -> {
            Log.i("VolleyFeedLoader","Like added");
            if(listener.getClass() == EmojiViewHelper.class){
                ((EmojiViewHelper)listener).onSetLikeResult();
            }
        };
    }

    /**
     * Removes a like by id.
     */
    public void deleteLike(String like_id) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/likes/" + like_id;
        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.DELETE, postUrl, Void.class, headers, null, onDeleteLikeResult(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }
    /**
     * EmojiViewHelper and FragmentEmoji each have a callback; others get nothing.
     */
    private Response.Listener<Void> onDeleteLikeResult(){
        return response -> {
            Log.d("VolleyFeedLoader","Like removed");
            if (listener.getClass() == EmojiViewHelper.class) {
                ((EmojiViewHelper) listener).onDeleteLikeResult();
            } else if (listener.getClass() == FragmentEmoji.class) {
                ((FragmentEmoji) listener).onDeleteLikeResult();
            }
        };
    }

    /**
     * Files a ticket, such as a user report, for the own membership; without one nothing is sent.
     */
    public void addTicket(String module_id, String page_id, String ticket_type, String body, String id_key, String id){
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/tickets";

        if(DataController.getInstance().getMeMembership() == null){
            return;
        }

        PostBodyTicket request = new PostBodyTicket();
        request.ticketMembership_id = (DataController.getInstance().getMeMembership().get_id());
        request.community_id = community_id;
        request.type = ticket_type;

        if(module_id != null)
            request.module_id = (module_id);

        if(page_id != null)
            request.page_id = page_id;

        // A null or empty body is left unset.
        if(body != null && body.length() > 0)
            request.body = body;

        // id_key picks which id field receives id; an unknown key is logged and the ticket is sent
        // without it.
        if(id_key != null) {
            if (id_key.equalsIgnoreCase("membership_id")) {
                request.membership_id = id;
            } else if (id_key.equalsIgnoreCase("moment_id")) {
                request.moment_id = (id);
            } else if (id_key.equalsIgnoreCase("comment_id")) {
                request.comment_id = (id);
            } else if (id_key.equalsIgnoreCase("album_id")) {
                request.album_id = id;
            } else if (id_key.equalsIgnoreCase("photo_id")) {
                request.photo_id = (id);
            } else {
                Log.d("VolleyFeedLoader", "No key for id");
            }
        }

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.POST, postUrl, Void.class, headers, request, onAddTicketResult(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }

    /**
     * Only an exact BottomSheetUserReport is told.
     */
    private Response.Listener<Void> onAddTicketResult(){
        return response -> {
            Log.i("VolleyFeedLoader", "Ticket added");

            if(listener.getClass() == BottomSheetUserReport.class){
                ((BottomSheetUserReport)listener).onAddUserReportResult();
            }
        };
    }

  /**
   * Files a registration ticket; it needs an own membership that has a person, or nothing is sent.
   */
  public void addTicketRegister(String ticketId, String answer, String ticketMembershipId) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/tickets";

    if (DataController.getInstance().getMeMembership() == null ||
        DataController.getInstance().getMeMembership().getPerson() == null) {
      return;
    }

    PostBodyTicket postBodyTicket = new PostBodyTicket();
    postBodyTicket.ticketMembership_id = ticketMembershipId;
    // ticketId is sent as the ticket type.
    postBodyTicket.type = ticketId;
    if (answer != null && answer.length() > 0)
      postBodyTicket.body = answer;


    try {
      GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBodyTicket, onAddTicketRegisterResult(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  /**
   * Only an exact ActTicketRegister is told.
   */
  private Response.Listener<Void> onAddTicketRegisterResult() {
    return response -> {
      Log.i("VolleyFeedLoader", "Ticket added");

      if (listener.getClass() == ActTicketRegister.class)
        ((ActTicketRegister) listener).onAddTicketRegisterResult();
    };
  }

  /**
   * Favorites
   */

  public void getFavorites() {
    // All favorites of the own membership, stored in DataController.
    String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    url += "?membership_id=" + DataController.getInstance().getMeMembership().get_id();

    GsonRequest<Favorite[]> request = new GsonRequest<>(url, Favorite[].class, headers, resultFavorites(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Favorite[]> resultFavorites() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

      DataController.getInstance().setFavorites(Arrays.asList(response));

      // Only an exact FragmentKnltbFavorites is told, and it reads the list from DataController.
      if (listener.getClass() == FragmentKnltbFavorites.class)
        ((FragmentKnltbFavorites) listener).onFavoritesResult();
    };
  }

  /**
   * Favorites filtered by one key; type "clubNumber" with tag 123 gives
   * "?clubNumber=123&membership_id=…".
   */
  public void getFavorites(String type, String tag) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    url += "?" + type + "=" + tag;
    url += "&membership_id=" + DataController.getInstance().getMeMembership().get_id();

    GsonRequest<Favorite[]> request = new GsonRequest<>(url, Favorite[].class, headers, resultFavoritesByKey(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  /**
   * Not cached; the club, team or player fragment receives the list.
   */
  private Response.Listener<Favorite[]> resultFavoritesByKey() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

      if (listener.getClass() == KnltbClubFragment.class)
        ((KnltbClubFragment) listener).onFavoritesResult(Arrays.asList(response));
      else if (listener.getClass() == KnltbTeamFragment.class)
        ((KnltbTeamFragment) listener).onFavoritesResult(Arrays.asList(response));
      else if (listener.getClass() == KnltbPlayerFragment.class)
        ((KnltbPlayerFragment) listener).onFavoritesResult(Arrays.asList(response));
    };
  }

  /**
   * Favorite without label or text.
   */
  public void setFavorite(String key, String id) {
    this.setFavorite(key, id, null, null);
  }

  /**
   * Adds a favorite for the own membership; label and text are sent only for clubNumber.
   */
  public void setFavorite(String key, String id, String label, String text) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    PostBodyFavorite favorite = new PostBodyFavorite();
    favorite.membership_id = DataController.getInstance().getMeMembership().get_id();

    // A null key sends a favorite with only membership_id; an unknown key is logged and sent the
    // same way.
    if (key != null) {
      if (key.equalsIgnoreCase("clubNumber")) {
        favorite.clubNumber = id;
        favorite.label = label;
        favorite.text = text;
      }
      else if (key.equalsIgnoreCase("knltbTeamId"))
        favorite.knltbTeamId = id;
      else if (key.equalsIgnoreCase("tennisBondsnummer"))
        favorite.tennisBondsnummer = id;
      else
        Log.e("VolleyFeedLoader", "No key found for id");
    }

    try {
      GsonRequest<KeyId> request = new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, favorite, onSetFavoriteResult(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  /**
   * The new favorite's id goes to the club, team or player fragment.
   */
  private Response.Listener<KeyId> onSetFavoriteResult() {
    return response -> {
      Log.i("VolleyFeedLoader", "Following");

      if (listener.getClass() == KnltbClubFragment.class)
        ((KnltbClubFragment) listener).onSetFavoriteResult(response.get_id());
      else if (listener.getClass() == KnltbTeamFragment.class)
        ((KnltbTeamFragment) listener).onSetFavoriteResult(response.get_id());
      else if (listener.getClass() == KnltbPlayerFragment.class)
        ((KnltbPlayerFragment) listener).onSetFavoriteResult(response.get_id());
    };
  }

  /**
   * Removes a favorite by id.
   */
  public void deleteFavorite(String favoriteId) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/favorites/" + favoriteId;

    try {
      GsonRequest<Void> request = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, onDeleteFavoriteResult(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  private Response.Listener<Void> onDeleteFavoriteResult() {
    return response -> {
      Log.d("VolleyFeedLoader", "Stop favorite");

      if (listener.getClass() == KnltbClubFragment.class)
        ((KnltbClubFragment) listener).onDeleteFavoriteResult();
      else if (listener.getClass() == KnltbTeamFragment.class)
        ((KnltbTeamFragment) listener).onDeleteFavoriteResult();
      else if (listener.getClass() == KnltbPlayerFragment.class)
        ((KnltbPlayerFragment) listener).onDeleteFavoriteResult();
    };
  }

  /**
   * Followers
   */

  public void getFollowers(String key, String album_id) {
    // Followers without a type filter.
    this.getFollowers(key, album_id, null);
  }

  /**
   * Follow records of the own membership, optionally narrowed to one item and type; without an own
   * membership nothing is sent.
   */
  public void getFollowers(String key, String album_id, String type) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/followers";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    url += "?membership_id=" + DataController.getInstance().getMeMembership().get_id();

    // Content names are turned into id keys: key "photos" with id p1 gives "&photo_id=p1". Other
    // keys pass unchanged, and a null key or id adds no filter.
    if (key != null && album_id != null) {
      if (key.equalsIgnoreCase("news"))
        key = "news_id";

      if (key.equalsIgnoreCase("documents"))
        key = "document_id";

      if (key.equalsIgnoreCase("moments"))
        key = "moment_id";

      if (key.equalsIgnoreCase("photos"))
        key = "photo_id";

      url += "&" + key + "=" + album_id;
    }

    if (type != null)
      url += "&type=" + type;

    GsonRequest<Follower[]> request = new GsonRequest<>(url, Follower[].class, headers, resultFollower(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  /**
   * FollowViewHelper and SurveyFragment get a named callback; another VolleyFeedListener gets the
   * array.
   */
  private Response.Listener<Follower[]> resultFollower() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

      if (listener.getClass() == FollowViewHelper.class)
        ((FollowViewHelper) listener).onFollowerResult(Arrays.asList(response));
      else if (listener.getClass() == SurveyFragment.class)
        ((SurveyFragment) listener).onFollowerResult(Arrays.asList(response));
      else if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

  /**
   * Follows a whole module for the given type.
   */
  public void setFollower(String module_id, String type) {
    this.setFollower(module_id, type, null, null, null);
  }

  /**
   * Follows one item; key may be a content name or an id key.
   */
  public void setFollower(String module_id, String type, String key, String album_id) {
    this.setFollower(module_id, type, key, album_id, null);
  }

  /**
   * Builds and posts the follow record. Without an own membership nothing is sent.
   */
  private void setFollower(String module_id, String type, String key, String album_id, DateTime dueDate) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/followers";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    PostBodyFollower follower = new PostBodyFollower();
    follower.module_id = module_id;
    follower.membership_id = DataController.getInstance().getMeMembership().get_id();
    follower.type = type;

    // Both spellings are accepted, so "photos" and "photo_id" set the same field; an unknown key
    // is logged and the follow is sent without an item.
    if (key != null) {
      if (key.equalsIgnoreCase("news_id") || key.equalsIgnoreCase("news"))
        follower.news_id = album_id;
      else if (key.equalsIgnoreCase("moment_id") || key.equalsIgnoreCase("moments"))
        follower.moment_id = album_id;
      else if (key.equalsIgnoreCase("photo_id") || key.equalsIgnoreCase("photos"))
        follower.photo_id = album_id;
      else if (key.equalsIgnoreCase("document_id") || key.equalsIgnoreCase("documents"))
        follower.document_id = album_id;
      else if (key.equalsIgnoreCase("birthdayMembership_id") || key.equalsIgnoreCase("birthdays"))
        follower.birthdayMembership_id = album_id;
      else if (key.equalsIgnoreCase("survey_id") || key.equalsIgnoreCase("surveys"))
        follower.survey_id = album_id;
      else if (key.equalsIgnoreCase("album_id") || key.equalsIgnoreCase("albums"))
        follower.album_id = album_id;
      else
        Log.e("VolleyFeedLoader", "No key found for id");
    }

    if (dueDate != null) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      follower.dueDate = format.format(dueDate.toDate());
    }

    try {
      GsonRequest<KeyId> request = new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, follower, onSetFollowerResult(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  /**
   * The new follow id goes to FollowViewHelper or SurveyFragment; another VolleyFeedListener gets
   * the KeyId.
   */
  private Response.Listener<KeyId> onSetFollowerResult() {
    return response -> {
      Log.i("VolleyFeedLoader", "Following");

      if (listener.getClass() == FollowViewHelper.class)
        ((FollowViewHelper) listener).onSetFollowerResult(response.get_id());
      else if (listener.getClass() == SurveyFragment.class)
        ((SurveyFragment) listener).onSetFollowerResult(response.get_id());
      else if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

  /**
   * Stops a follow by id.
   */
  public void deleteFollower(String followerId) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/followers/" + followerId;

    try {
      GsonRequest<Void> request = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, onDeleteFollowerResult(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  private Response.Listener<Void> onDeleteFollowerResult() {
    return response -> {
      Log.d("VolleyFeedLoader", "Stop following");

      if (listener.getClass() == FollowViewHelper.class)
        ((FollowViewHelper) listener).onDeleteFollowerResult();
      else if (listener.getClass() == SurveyFragment.class)
        ((SurveyFragment) listener).onDeleteFollowerResult();
      else if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

  /**
   * Notifications
   */

  public void getNotification(String notification_id) {
    // One notification from the NOTIFICATIONS module.
    Module notifications = DataController.getInstance().getModuleByType("NOTIFICATIONS");

    // Without that module an ActSplashscreen still gets onNotificationResult(null), so startup can
    // continue; nothing is sent.
    if (notifications == null || notifications.get_id() == null) {
      if (listener instanceof ActSplashscreen) {
        ((ActSplashscreen) listener).onNotificationResult(null);
      }
      return;
    }

    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + notifications.get_id() + "/my_notifications/" + notification_id;


    GsonRequest<Notification> request = new GsonRequest<>(url, Notification.class, headers, resultGetNotification(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Notification> resultGetNotification() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

      // Stored before the splash screen is told; other listeners get nothing.
      DataController.getInstance().setNotification(response);

      if (listener instanceof ActSplashscreen)
        ((ActSplashscreen) listener).onNotificationResult(response);
    };
  }

  /**
   * Events
   */
  public void getEvent(String id) {
    // One event through the v1 route.
    String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + id;

    GsonRequest<Event> request = new GsonRequest<>(url, Event.class, headers, resultGetEvent(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  /**
   * Event through the v2 route: a page id wins over a group id, and with neither the module-level
   * route is used.
   */
  public void getEvent(String moduleId, String pageId, String groupId, String eventId) {
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId;
    if (pageId != null) {
      url += "/pages/" + pageId;
    } else if (groupId != null) {
      url += "/groups/" + groupId;
    }
    url += "/events/" + eventId;

    GsonRequest<Event> request = new GsonRequest<>(url, Event.class, headers, resultGetEvent(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  /**
   * The event is stored first. The two checks are independent, so a listener that is both an
   * ActSplashscreen and a VolleyFeedListener gets both calls.
   */
  private Response.Listener<Event> resultGetEvent() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

      DataController.getInstance().setEvent(response);

      if (listener instanceof ActSplashscreen)
        ((ActSplashscreen) listener).onEventResult();

      if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

  /**
   * Creates an event under a page, a group or the module itself, with the same choice as getEvent.
   */
  public void postEvent(String moduleId, String pageId, String groupId,
                        EventPostInput eventPostInput) {
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId;
    if (pageId != null) {
      url += "/pages/" + pageId;
    } else if (groupId != null) {
      url += "/groups/" + groupId;
    }
    // The time zone from DateHelper is added as "?timeZone=…" right after "/events/".
    url += "/events/" + String.format("?timeZone=%s", DateHelper.getTimeZone());

    try {
      GsonRequest<ObjectId> request = new GsonRequest<>(Request.Method.POST, url, ObjectId.class, headers, eventPostInput, new SocieResponseListener<>(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  /**
   * PATCHes a page event. Only when both repeatId and recurringScope are given are they sent,
   * ahead of timeZone.
   */
  public void patchEvent(String moduleId, String pageId, String eventId,
                         String repeatId, String recurringScope,
                         EventPatchInput eventPatchInput) {
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" + pageId + "/events/" + eventId;
    if (repeatId != null && recurringScope != null) {
      url += "?repeatId=" + repeatId + "&recurringScope=" + recurringScope;
      url += String.format("&timeZone=%s", DateHelper.getTimeZone());
    } else {
      url += String.format("?timeZone=%s", DateHelper.getTimeZone());
    }

    try {
      GsonRequest<ObjectId> request = new GsonRequest<>(Request.Method.PATCH, url, ObjectId.class, headers, eventPatchInput, new SocieResponseListener<>(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  /**
   * Deletes a page event; the recurrence parameters follow the same both-or-neither rule, and no
   * time zone is sent.
   */
  public void deleteEvent(String moduleId, String pageId, String eventId,
                          String repeatId, String recurringScope) {
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" + pageId + "/events/" + eventId;
    if (repeatId != null && recurringScope != null) {
      url += "?repeatId=" + repeatId + "&recurringScope=" + recurringScope;
    }

    try {
      GsonRequest<ObjectId> request = new GsonRequest<>(Request.Method.DELETE, url, ObjectId.class, headers, null, new SocieResponseListener<>(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  /**
   * The user's events across the community, or only past ones.
   */
  public void getMeEvents(boolean onlyPastEvents) {
    String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/events";
    if (onlyPastEvents) {
      url += "?period=PAST";
    }
    GsonRequest<Event[]> request = new GsonRequest<>(url, Event[].class, headers, onGetMeEvents(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Event[]> onGetMeEvents() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

      // Replaces the stored events, the same list getEvents fills.
      DataController.getInstance().setEvents(Arrays.asList(response));

      if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

  /**
   * Membership notifications
   */

  public void getMyNotifications() {
    // All notifications of the user in the NOTIFICATIONS module; without the module an
    // ActSplashscreen gets null.
    Module notifications = DataController.getInstance().getModuleByType("NOTIFICATIONS");

    if (notifications == null || notifications.get_id() == null) {
      if (listener instanceof ActSplashscreen) {
        ((ActSplashscreen) listener).onNotificationResult(null);
      }
      return;
    }

    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + notifications.get_id() + "/my_notifications/";


    GsonRequest<Notification[]> request = new GsonRequest<>(url, Notification[].class, headers, resultMembershipNotifications(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Notification[]> resultMembershipNotifications() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

      if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

    /**
     * Deletes one notification; without the module nothing is sent.
     */
    public void deleteMyNotification(String notification_id) {
        Module notificationsModule = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (notificationsModule == null) {
            return;
        }

        String module_id = notificationsModule.get_id();

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/my_notifications/" + notification_id;
        try {
            volleyRequestQueue.add(new GsonRequest(Request.Method.DELETE, url, ObjectId.class, headers, null, new SocieResponseListener(), resultErrorListener(url)));

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // - Birthdays

    public void getBirthdays(String moduleId) {
        // Birthdays of a module.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/birthdays/";
        volleyRequestQueue.add(new GsonRequest(url, Birthday[].class, headers, resultGetBirthdays(), resultErrorListener(url)));
    }

    /**
     * Anonymous listener that forwards the array unchanged to a VolleyFeedListener.
     */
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
        // Locations of a module.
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
     * Location search; empty text sends nothing, and other text is appended without encoding.
     */
    public void getLocationsSearch(String moduleId, String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/locations//search?q=" + search;
        volleyRequestQueue.add(new GsonRequest(url, Location[].class, headers, onGetLocationsSearch(), resultErrorListener(url)));
    }

    private Response.Listener<Location[]> onGetLocationsSearch() {
        return new Response.Listener<Location[]>() {
            @Override
            public void onResponse(Location[] response) {

                // Search results are forwarded as a List, while getLocations forwards an array.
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
        // Location categories of a module.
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
        // Memberships that can be mentioned; search is appended without encoding.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/mentionable_memberships/search?q=" + search;
        volleyRequestQueue.add(new GsonRequest(url, MentionableMembershipResponse[].class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }

    // - GET code
    public void getMeInvites(String code) {
        // Reads an invite by code for the signed-in user.
        String url = UtilServer.getHost() + "v2/me//invites/" + code;

        volleyRequestQueue.add(new GsonRequest(url, InviteResponse.class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }
    // - POST code
    public void postMeInvite(String code, InviteInput inviteInput) {
        // Accepts an invite code with the given input.
        String url = UtilServer.getHost() + "v2/me//invites/" + code;
        try {
            volleyRequestQueue.add(new GsonRequest(Request.Method.POST, url, ObjectId.class, headers, inviteInput, new SocieResponseListener(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    // - GET invite requests
    public void getMeInviteRequests(String status) {
        // The user's invite requests, optionally filtered by status.
        String url = UtilServer.getHost() + "v2/me/invite_requests/";

        if (status != null) {
            url += "?status=" + status;
        }

        volleyRequestQueue.add(new GsonRequest(url, InviteRequestResponse[].class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }
    // - DELETE invite requests
    public void deleteMeInviteRequest(String _id) {
        // Withdraws one invite request.
        String url = UtilServer.getHost() + "v2/me/invite_requests/" + _id;

        try {
            volleyRequestQueue.add(new GsonRequest(Request.Method.DELETE, url, ObjectId.class, headers, null, new SocieResponseListener(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void getInteractiveGroups(String module_id) {
        // Interactive groups without a module type filter.
        getInteractiveGroups(module_id, null);
    }

    // - Filter on module type when moduleType != null

    public void getInteractiveGroups(String module_id, String moduleType) {
        // Adds "?moduleType=" only for a non-null type.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/interactive_groups";
        if (moduleType != null) {
            url = url + "?moduleType=" + moduleType;
        }
        volleyRequestQueue.add(new GsonRequest(url, AppendedGroup[].class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }

    public void getGroupsTimeline(String module_id, int skip) {
        // Ten timeline moments per call, skipping the first skip entries.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/groups_timeline?limit=10&skip=" + skip;

        volleyRequestQueue.add(new GsonRequest(url, Moment[].class, headers, new SocieResponseListener(), resultErrorListener(url)));
    }
    // - Error listener

    private int getErrorStatusCode(VolleyError error, String url) {
        // Reads the status and the server's "exception" header, records the failure in Crashlytics
        // and logs it. Returns 0 when no HTTP response arrived.
        String errorException = "";
        int statusCode = 0;
        if (error.networkResponse != null) {
            errorException = error.networkResponse.headers.get("exception");
            statusCode = error.networkResponse.statusCode;
            // In debug mode a 500 also shows a long Toast.
            if (UtilServer.inDebugMode() && statusCode == 500) {
                Toast.makeText(context, "DEBUG, HTTP 500: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.log("Message " + error.getMessage());
        crashlytics.log("URL: " + url);
        // Every call records a new exception whose message carries the status, so failures are
        // grouped by status in Crashlytics.
        crashlytics.recordException(new Exception("resultErrorListener (statusCode=" + statusCode + ")"));

        if (error instanceof TimeoutError) {
            Log.e("VolleyFeedLoader", "RESPONSE TIMEOUT: " + statusCode + " " + error.getMessage());
        }
        Log.e("VolleyFeedLoader", "ERROR on URL: " + url);

        Log.e("VolleyFeedLoader", "ERROR statusCode: " + statusCode + ", Message: " + error.getMessage() + ", Exception: " + errorException);
        return statusCode;
    }

    /**
     * Common error listener. It records the failure, shows a Toast for a lost connection, and
     * hands the status to the first matching handler below.
     */
    private Response.ErrorListener resultErrorListener(String url) {
        return error -> {
            int statusCode = getErrorStatusCode(error, url);
            // Only NoConnectionError itself shows the Toast; its subclasses are excluded by the
            // exact class check.
            if (context != null && error.getClass() == NoConnectionError.class) {
                Toast.makeText(context, R.string.common_failed_to_connect, Toast.LENGTH_SHORT).show();
            }

            if (this.listener != null) {
                // ActSplashscreen matches by instanceof, every screen after it by exact class.
                // SocieVolleyFeedListener is tested before VolleyFeedListener because it is a
                // subtype and would otherwise take the plain path.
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
                    // Reached when the listener matches nothing, for example an object that
                    // implements no listener interface.
                    Log.e("VolleyFeedLoader", "No failed handler defined");
                }
            }

            // Debug builds add a long Toast after the handler has run.
            if (UtilServer.inDebugMode()) {
                if (context != null) {
                    Toast.makeText(context, "DEBUG, RESPONSE ERROR: " + statusCode + " " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        };
    }
    /**
     * Parses the error body as JSON into an ErrorMessage with Jackson. Returns null when there is
     * no response or the body does not parse; the parse failure itself is recorded.
     */
    private ErrorMessage getParsedErrorMessage(VolleyError error) {
        ErrorMessage parsedErrorMessage = null;
        try {
            if (error.networkResponse != null) {
                // The body is read as UTF-8.
                String jsonError = new String(error.networkResponse.data, StandardCharsets.UTF_8);

                ObjectMapper mapper = new ObjectMapper();
                parsedErrorMessage = mapper.readValue(jsonError, ErrorMessage.class);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "Failed to read errorMessage: " + e.getMessage());
        }

        if (parsedErrorMessage == null && error instanceof NoConnectionError) {
            boolean noProtocolException = error.getCause() instanceof ProtocolException;

        }

        return parsedErrorMessage;
    }

    /**
     * Base for receivers that show server errors in a snackbar. resultErrorListener calls the
     * three-argument overload, which stores the current context before the snackbar is shown.
     */
    public static abstract class SocieVolleyFeedListener<E> implements VolleyFeedListener<E> {

        private Context context;

        /**
         * Leaves context null until a failure routed through resultErrorListener supplies one.
         */
        protected SocieVolleyFeedListener() {
        }

        protected SocieVolleyFeedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // A 401 without an ErrorMessage is dropped; any other combination shows the snackbar.
            if (statusCode != 401 || errorMessage != null) { // A 401 without an error message is not shown
                SnackbarHelper.showSocieErrorSnackbar(context, errorMessage);
            }
        }

        /**
         * Replaces the stored context on each call, so later two-argument calls use the last one
         * given.
         */
        public void onRequestFailed(Context context, int statusCode, ErrorMessage errorMessage) {
            this.context = context;
            onRequestFailed(statusCode, errorMessage);
        }
    }
}
