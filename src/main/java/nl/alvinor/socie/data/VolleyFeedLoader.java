package nl.alvinor.socie.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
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

    private static final String TAG = "VolleyFeedLoader";
    private static final String COOKIE_KEY = "Cookie";

    // receives the results of the requests
    private Object listener;
    /**
     * One queue shared by all loaders. It is created by the first loader that has a context, so
     * methods that use it directly will throw if no loader was ever built with a context.
     */
    private static RequestQueue volleyRequestQueue;
    /**
     * Static so the guard covers every loader instance; it is set before the request is queued and
     * cleared in both the success and error callbacks.
     */
    private static boolean isRefreshingToken = false;
    private Context context;
    private Map<String, String> headers;
    private SharedPreferences prefs;

    private String community_id;

    public VolleyFeedLoader(Object listener, Context context) {
        init(listener, context, null);
    }

    public VolleyFeedLoader(Object listener, Context context, String community_id) {
        init(listener, context, community_id);
    }

    private void init(Object listener, Context context, String community_id) {
        // With a null context everything is left unset: listener, prefs and headers stay null, so
        // most request methods on this instance will fail.
        if (context == null) {
            Exception e = new Exception("VolleyFeedLoader without context");
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        this.listener = listener;
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // An explicit community id takes precedence; otherwise the last id saved in default
        // preferences is used, which may itself be null and then appears as "null" in URLs.
        if (community_id == null) {
            this.community_id = prefs.getString("community_id", null);
        } else {
            this.community_id = community_id;
        }

        // Installs a process-wide cookie manager once so cookies persist across loaders; a handler
        // installed elsewhere is left as is.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new java.net.CookieManager());
        }

        CookieHandler cookieHandler = CookieHandler.getDefault();

        // init the shared requestQueue once
        if (volleyRequestQueue == null) {
            // create the queue
            volleyRequestQueue = Volley.newRequestQueue(context);
            // Each queued GsonRequest gets the context captured here, which is the context of the
            // loader that created the queue, not that of the loader adding the request.
            volleyRequestQueue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && (request instanceof GsonRequest)) {
                    // add current context to request class
                    ((GsonRequest) request).setContext(context);
                }
            });
        }

        // Headers are captured once per loader. A token, membership or cookie that changes later
        // is not seen by this instance; a new loader must be created to pick it up.
        headers = new HashMap<>();
        // add Authorization token
        if (SocieAuthHandler.getInstance().getSocieToken() != null) {
            headers.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
        }

        // add header information
        headers.put("Accept", "application/json");
        headers.put("Platform", "Android");
        headers.put("Language", Locale.getDefault().toString());

        // Add membership if specified
        if (DataController.getInstance().getMeMembership() != null) {
            headers.put("membership_id", DataController.getInstance().getMeMembership().get_id());
        }

        //add App information
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String basePackageName = Util.getBasePackageName(context);
            headers.put("AppBundle", basePackageName);
            headers.put("AppVersion", pInfo.versionName);
            headers.put("AppBuild", String.valueOf(pInfo.versionCode));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        // retrieve cookies and create header Cookie
        if (cookieHandler instanceof CookieManager) {
            List<HttpCookie> cookieList = ((CookieManager) cookieHandler).getCookieStore().getCookies();
            StringBuilder cookieStringBuilder = new StringBuilder();

            for (HttpCookie cookie : cookieList) {
                if (cookieStringBuilder.length() > 0) cookieStringBuilder.append(";");
                cookieStringBuilder.append(cookie.getName());
                cookieStringBuilder.append("=");
                cookieStringBuilder.append(cookie.getValue());
            }
            String cookieString = cookieStringBuilder.toString();
            headers.put(COOKIE_KEY, cookieString);
        }

        // determine if token needs to be refreshed
        SocieAuthHandler.getInstance().shouldRefreshToken(context);
    }

    public void cancelAll() {
        // Cancels every request in the shared queue, including those added by other loaders.
        volleyRequestQueue.cancelAll(r -> true);
    }

    /**
     * Unlike the other methods, this does nothing when the shared queue was never created.
     */
    public void addRequest(GsonRequest<?> gsonRequest) {
        if (volleyRequestQueue != null) {
            volleyRequestQueue.add(gsonRequest);
        }
    }

    public void getServerPing(int retry) {
        String url = UtilServer.getHost() + "public/ping";

        volleyRequestQueue.add(new GsonRequest<>(url,
                Void.class,
                headers,
                response -> {
                    Log.d(TAG, "Server Ping");
                    // Exact class comparison, so a subclass of ActSplashscreen does not receive
                    // ping callbacks.
                    if (listener.getClass() == ActSplashscreen.class) {
                        ((ActSplashscreen) listener).onPingSuccess();
                    }
                },
                error -> {
                    Log.e(TAG, "Failed to ping: " + error.getMessage());

                    // Backoff grows linearly with the attempt number: retry 1 waits 500 ms, retry
                    // 9 waits 4500 ms. Starting at 0 retries immediately. onPingFailed is reported
                    // only after the attempt with retry 10 fails.
                    if (retry < 10) {
                        // Handler() binds to the calling thread's looper; Volley delivers errors
                        // on the main thread, so the retry is posted there.
                        new Handler().postDelayed(() -> getServerPing(retry + 1), 500 * retry);
                    } else {
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onPingFailed();
                        }
                    }
                })
        );
    }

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
                    Log.e(TAG, "Failed to get App Info: " + error.getMessage());
                    if (listener.getClass() == ActSplashscreen.class) {
                        ((ActSplashscreen) listener).onAppInfoFailed(getParsedErrorMessage(error));
                    }

                }));
    }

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
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public void resendValidation() {
        String url = UtilServer.getHost() + "v2/auth/resend_validation";
        volleyRequestQueue.add(new GsonRequest<>(url,
                Void.class,
                headers,
                new SocieResponseListener(),
                resultErrorListener(url)));
    }

    public void getOverviewWidgets(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/modules/" + moduleId + "/widgets";
        volleyRequestQueue.add(new GsonRequest<>(url,
                OverviewWidgetResponse[].class,
                headers,
                onGetOverviewWidgets(),
                resultErrorListener(url)));
    }

    private Response.Listener<OverviewWidgetResponse[]> onGetOverviewWidgets() {
        return response -> {
            Log.d(TAG, response.getClass().getSimpleName() + " fetched: " + response.length);

            // Listeners that do not implement VolleyFeedListener receive nothing, on success or on
            // failure.
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        };
    }

    public void sendRecoverEmail(String email) {
        String url = UtilServer.getHost() + "public/socie_user_recover";

        PostBodyLogin postbody = new PostBodyLogin();
        postbody.email = email;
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
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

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
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void refreshToken() {
        refreshToken(null);
    }

    public void refreshToken(String acceptPolicy) {
        refreshToken(acceptPolicy, false);
    }

    public void forceRefreshToken() {
        refreshToken(null, true);
    }

    /**
     * A refresh already in flight is never duplicated. A forced refresh instead waits: it
     * registers a listener that reruns forceRefreshToken once the running refresh_token request
     * finishes, so the second refresh is sent with whatever token state the first one left.
     */
    private void refreshToken(String acceptPolicy, boolean forceRefreshToken) {
        if (isRefreshingToken) {
            if (forceRefreshToken) {
                volleyRequestQueue.addRequestEventListener(new OnRefreshTokenFinishedListener());
            }
            return;
        }
        String baseUrl = UtilServer.getHost() + "v2/auth/refresh_token";
        // acceptPolicy is appended as given, without URL encoding.
        String url = acceptPolicy != null ? baseUrl + "?acceptPolicy=" + acceptPolicy : baseUrl;

        SecurePreferences prefs = new SecurePreferences(context);
        RefreshTokenInput refreshTokenInput = new RefreshTokenInput(prefs.getString("AUTH_REFRESH_TOKEN"));

        // Set before add() so a second caller arriving during the request sees the flag. If
        // building the request throws IOException the flag stays true, and later non-forced
        // refreshes return early.
        isRefreshingToken = true;
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    AuthResponse.class,
                    headers,
                    refreshTokenInput,
                    response -> {
                        if (listener instanceof VolleyFeedListener) {
                            ((VolleyFeedListener) listener).onResponse(response);
                        }
                        isRefreshingToken = false;
                    },
                    error -> {
                        resultErrorListener(url).onErrorResponse(error);
                        isRefreshingToken = false;
                    }));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void login(LoginInput loginInput) {
        login(loginInput, null);
    }

    public void login(LoginInput loginInput, String acceptPolicy) {
        String baseUrl = UtilServer.getHost() + "v2/auth/login";
        String url = acceptPolicy != null ? baseUrl + "?acceptPolicy=" + acceptPolicy : baseUrl;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST,
                    url,
                    AuthResponse.class,
                    headers,
                    loginInput,
                    new SocieResponseListener(),
                    error -> {
                        int responseStatusCode = 0;
                        if (error.networkResponse != null)
                            responseStatusCode = error.networkResponse.statusCode;

                        // 412 and 426 leave the stored membership_id in place; every other
                        // failure, including a network error with no response (status 0), clears
                        // it.
                        if (!(responseStatusCode == 412 || responseStatusCode == 426)) {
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


    public void getMembershipsAvailable() {
        String url = UtilServer.getHost() + "v2/me/memberships_available/";
        volleyRequestQueue.add(new GsonRequest<>(url,
                UserMemberships[].class,
                headers,
                new SocieResponseListener(),
                resultErrorListener(url)));
    }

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

    public void registerUserDevice(String token) {
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices";

        PostBodyDevice postbody = new PostBodyDevice();
        postbody.user_id = SocieAuthHandler.getInstance().getUser_id();
        postbody.osName = "Android";

        postbody.osVersion = Build.VERSION.RELEASE;
        postbody.deviceManufacturer = Build.MANUFACTURER;
        postbody.deviceName = Build.MODEL;
        postbody.firebaseToken = token;
        postbody.firebaseProjectId = FirebaseApp.getInstance().getOptions().getProjectId();

        try {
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

    private Response.Listener<Object> resultRegisterUserDevice() {
        return o -> {
            Log.d(TAG, "Device Registration completed!");
            SharedPreferences.Editor edit = prefs.edit();
            // The flag is set only on success, so a failed registration leaves it unset.
            edit.putBoolean("firebaseTokenRegistered", true);
            edit.apply();
        };
    }

    public void unRegisterUserDevice(String firebaseToken) {
        // The token is appended to the query string unencoded.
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

    public void updateMembershipPreferences(boolean pushEnabled, boolean eventsRegisterReminderDisabled) {
        // Built before the membership check; the field names of this anonymous object become the
        // PATCH body keys, so renaming them changes what the server receives.
        Object postbody = new Object() {
            final boolean isPushEnabled = pushEnabled;
            final boolean isEventsRegisterReminderDisabled = eventsRegisterReminderDisabled;
        };

        // Without a current membership there is no id for the URL, so nothing is sent and the
        // listener gets no callback.
        if (DataController.getInstance().getMeMembership() == null) {
            return;
        }

        // Do the PATCH
        String membership_id = DataController.getInstance().getMeMembership().get_id();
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

    private Response.Listener<Object> resultUpdateMembershipPreferences() {
        return o -> {
            Log.i(TAG, "Membership update completed!");
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(o);
            }

        };
    }

    public void getCommunitiesSearch(String query) {
        String url = UtilServer.getHost() + "registration/search";
        url = UtilServer.addUrlQueryParam(url, "query", query);

        volleyRequestQueue.add(new GsonRequest<>(url,
                CommunitySearch[].class,
                headers,
                new SocieResponseListener(),
                resultErrorListener(url)));
    }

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
            DataController.getInstance().setCommunity(response);

            // The splash screen gets its own callback and does not also receive onResponse; the
            // community is stored in DataController first in both cases.
            if (this.listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) this.listener).onCommunityResult(response);
            } else {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getCommunityByAppId(String appid) {
        String url = UtilServer.getHost() + "communities/?appIdAndroid=" + appid;
        volleyRequestQueue.add(new GsonRequest<>(url,
                Community[].class,
                headers,
                new SocieResponseListener(),
                resultErrorListener(url)));
    }

    public void addAppStatistics(PostBodyStatistics s) {
        // Host plus "/statistics" can produce a double slash if the host ends with one, unlike the
        // other URLs built here.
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

    public void addCommunityStatistics(PostBodyStatistics s) {
        // Community statistics need a community id for the URL; when it is null the call is
        // dropped silently.
        if (community_id == null) {
            return;
        }

        // A missing category is only recorded; the request is still sent.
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

        @Override
        public void onRequestEvent(Request<?> request, int event) {
            // Matching on the URL substring catches any request whose path contains
            // /refresh_token, including ones queued by other loader instances, since the queue is
            // shared. The listener removes itself after firing so it runs only once per forced
            // refresh.
            if (request != null && request.getUrl() != null && request.getUrl().contains("/refresh_token") && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                // By the time REQUEST_FINISHED fires, the response or error callback has already
                // cleared isRefreshingToken, so this call sends a new request rather than
                // registering yet another listener.
                forceRefreshToken();
                volleyRequestQueue.removeRequestEventListener(this);
            }
        }
    }

    /* forwards the response to the listener if it implements VolleyFeedListener */
    private class SocieResponseListener<T> implements Response.Listener<T> {

        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }
}
