package nl.alvinor.socie.data;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import nl.alvinor.socie.act.ActMembershipQrCodeScanner;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.fragment.FragmentSurveys;
import nl.alvinor.socie.fragment.MembershipQrCodeFragment;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.ErrorMessage;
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
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.module.documents.DocumentFragment;
import nl.alvinor.socie.module.surveys.SurveyFragment;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;

/**
 * Builds server URLs for the current community, queues Gson requests on the shared static queue
 * and routes each result to the single listener, either through VolleyFeedListener or by exact
 * class match against known screens.
 */
public class VolleyFeedLoader {

    /**
     * Generic callback used by most requests; onResponse receives the parsed body, and
     * onRequestFailed receives a status code and the parsed error message.
     */
    public interface VolleyFeedListener<E> {
        void onResponse(E data);

        void onRequestFailed(int errorCode, ErrorMessage errorMessage);
    }

    /**
     * Shared by every instance; it must be set before any request method runs, or add() fails.
     */
    private static RequestQueue volleyRequestQueue;

    /**
     * Forwards any parsed response unchanged to the listener when it implements
     * VolleyFeedListener; other listeners are ignored.
     */
    private class SocieResponseListener<T> implements Response.Listener<T> {

        @Override
        public void onResponse(T response) {

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    /**
     * Caches the favorite teams in DataController before passing them on, so the cache is already
     * filled when the listener runs.
     */
    private class AllUnitedFavoriteTeamsResponseListener implements Response.Listener<FavoriteTeam[]> {

        @Override
        public void onResponse(FavoriteTeam[] response) {

            DataController dc = DataController.getInstance();
            // The favorite teams are cached as a clone, so later changes to the array passed to
            // the listener do not alter DataController's copy.
            dc.favoriteTeams = response.clone();

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    private String community_id;

    private Map<String, String> headers;
    /**
     * Held as Object because results go either to VolleyFeedListener or to specific screen
     * classes; a listener matching neither gets no success callback.
     */
    private Object listener;

    /**
     * Fetches events between optional start and end dates, optionally sorted by begin date
     * descending then name; the result replaces the cached events.
     */
    public void getEvents(String moduleId, DateTime startDate, DateTime endDate, boolean order) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId;
        url += "/events";
        if (startDate != null) {
            // The pattern appends a literal 'Z' but formats in the DateTime's own zone, so the
            // server sees UTC only if startDate is already in UTC.
            url += "?from=" + startDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        if (endDate != null) {
            if (startDate == null) {
                url += "?until=" + endDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } else {
                url += "&until=" + endDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
        }

        if (order) {
            // The "?" versus "&" choice must mirror the date branches above; with no dates the
            // sort becomes the first parameter, otherwise it is appended after them.
            url += (startDate == null && endDate == null ? "?" : "&") + "sort=beginDate:desc,name:asc";
        }

        VolleyFeedLoader.volleyRequestQueue.add(
                new GsonRequest<>(url, Event[].class, headers, onGetEvents(), resultErrorListener(url)));
    }

    private Response.Listener<Event[]> onGetEvents() {
        return event -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), event.getClass().getSimpleName() + " fetched: " + event.length);
            DataController.getInstance().setEvents(Arrays.asList(event));

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(event);
            }
        };
    }


    public void getPageItemsNews(String moduleId, String pageId) {

        // Defaults to the first page of 50 items.
        getPageItemsNews(moduleId, pageId, 50, 0);
    }

    /**
     * Downloads news for the given module and page, limited by limit and offset.
     */
    public void getPageItemsNews(String moduleId, String pageId, int limit, int offset) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moduleId
                + "/pages/" + pageId + "/news/";
        url = UtilServer.addUrlParamLimit(url, limit, offset);

        GsonRequest gsonRequest = new GsonRequest<>(url, News[].class, headers,
                resultPageItemsNews(pageId), resultErrorListener(url));

        VolleyFeedLoader.volleyRequestQueue.add(gsonRequest);
    }

    public void getNewsSearch(String moduleId, String searchString) {

        // An empty or null search string sends no request and no callback, so a caller waiting for
        // results must not rely on one.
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

            // Search results (pageId null) are handed to the listener only and never stored in
            // DataController's per-page article cache.
            if (pageId != null) {
                DataController.getInstance().setPageArticles(pageId, Arrays.asList(news));
            }

            // Dispatch compares the exact runtime class, so a subclass of ActSplashscreen falls
            // through to the VolleyFeedListener branch instead of onModuleNewsResult.
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onModuleNewsResult();
            } else if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(news);
            }
        };
    }

    public void getNewsItem(String moduleIdToGetNew, String pageId, String newsId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moduleIdToGetNew 
                + "/pages/" + pageId + "/news/" + newsId;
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

            // Only FragmentArticle is notified; any other listener gets no callback, although the
            // article is still cached.
            if (listener.getClass() == FragmentArticle.class) {
                ((FragmentArticle) listener).onArticleResult(news);
            }
        };
    }

    public void getDocuments(String moduleId, String pageId) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" +
                pageId + "/documents/";

        VolleyFeedLoader.volleyRequestQueue.add(new GsonRequest<>(url, Document[].class, headers,
                resultDocuments(pageId), resultErrorListener(url)));
    }

    public void getDocumentsSearch(String moduleId, String searchString) {

        // Same rule as news search: empty input returns without a request or a callback.
        if (TextUtils.isEmpty(searchString)) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/"
                + moduleId + "/documents//search?q=" + Uri.encode(searchString);

        VolleyFeedLoader.volleyRequestQueue.add(new GsonRequest<>(url, Document[].class, headers,
                resultDocuments(null), resultErrorListener(url)));
    }

    private Response.Listener<Document[]> resultDocuments(String pageId) {

        return document -> {
            Log.d(VolleyFeedLoader.class.getSimpleName(), document.getClass().getSimpleName() + " fetched: " + document.length);

            // Search results arrive with pageId null and are not cached; only page listings
            // replace the stored documents for that page.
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

            // Only DocumentFragment receives the result; the document is cached regardless.
            if (listener.getClass() == DocumentFragment.class) {
                ((DocumentFragment) listener).onDocumentResult();
            }
        };
    }

    public void getFile(String fileId) {
        // The userId overload does not use userId when building the request.
        getFile(fileId, null);
    }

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

            // Surveys are not cached; they reach only a FragmentSurveys listener, so other
            // listeners see nothing.
            if (listener.getClass() == FragmentSurveys.class) {
                ((FragmentSurveys) listener).onSurveysResult(Arrays.asList(survey));
            }
        };
    }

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

            // Answers are cached per survey first, then sent to whichever of the two survey
            // screens is listening.
            if (listener.getClass() == SurveyFragment.class) {
                ((SurveyFragment) listener).onSurveyAnswersResult(Arrays.asList(surveyAnswer));
            } else if (listener.getClass() == FragmentSurveys.class) {
                ((FragmentSurveys) listener).onSurveyAnswersResult(surveyId, Arrays.asList(surveyAnswer));
            }
        };
    }

    public void registerSurveyVote(String moduleId, String pageId, String surveyId, String answerId, boolean register) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moduleId + "/pages/" +
                pageId + "/surveys/" + surveyId + "/answers/" + answerId + "/vote";

        DataController dc = DataController.getInstance();
        // Without the current user's membership there is no membership_id to vote with, so the
        // call returns silently and the listener gets no callback.
        if (dc.getMeMembership() == null) {
            return;
        }

        PostBody body = new PostBody();
        body.membership_id = dc.getMeMembership().get_id();
        body.register = register;

        // Building the request can throw while serialising the body; the error is recorded and
        // logged, and the listener is not notified.
        try {
            volleyRequestQueue.add(new GsonRequest<Object>(Request.Method.POST, url, Object.class, headers,
                    body, resultRegisterSurveyVote(register), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultRegisterSurveyVote(boolean register) {
        return object -> {
            Log.i(VolleyFeedLoader.class.getSimpleName(), "Survey vote (un)registration done");

            if (listener.getClass() == SurveyFragment.class) {
                ((SurveyFragment) listener).surveyAnswerRegisterSuccess(register);
            }
        };
    }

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

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/advertisements/";

        volleyRequestQueue.add(new GsonRequest<>(url, Advertisement[].class, headers,
                new SocieResponseListener<Advertisement[]>(), resultErrorListener(url)));
    }

    /****
     * Get favorite teams from Allunited.
     */
    public void getAllUnitedFavoriteTeams() {

        DataController dc = DataController.getInstance();
        nl.alvinor.socie.model.modules.Module module = dc.getModuleByType("TEAMS");

        // Favorite teams are requested only when a TEAMS module exists and is shown in the menu;
        // otherwise no request is made and the listener is never called.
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

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_contact_mutation_form/";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        // The form is requested for the user's external membership reference, sent in the POST
        // body.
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
     * Shared by the AllUnited form and the external profile form, which both return AllUnitedField
     * arrays.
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

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_contact_mutation_data/";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            // Uses its own error listener so a failure reaches VolleyFeedListener.onRequestFailed
            // rather than the shared error handler.
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, HashMap.class, headers,
                    postBody, response -> {
                Log.d(VolleyFeedLoader.class.getSimpleName(), response.getClass().getSimpleName() + " fetched");

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }, error -> {
                Log.e(VolleyFeedLoader.class.getSimpleName(), "Request failed: " + error.getMessage());

                if (listener instanceof VolleyFeedListener) {
                    // The failure code is always reported as 400 whatever status the server
                    // returned; callers can rely only on the parsed error message.
                    int statusCode = 400;
                    ((VolleyFeedListener) listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                }
            }));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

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
                    // As above, every failure reaches the listener as 400 regardless of the real
                    // status.
                    int statusCode = 400;
                    ((VolleyFeedListener) listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                }
            }));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    public void getAllUnitedPrivacyForm() {

        String url = UtilServer.getHost() + "v2/me/allunited_privacy/form";

        volleyRequestQueue.add(new GsonRequest<>(url, AllUnitedField[].class, headers,
                new SocieResponseListener<AllUnitedField[]>(), resultErrorListener(url)));
    }

    public void getAllUnitedPrivacyData() {

        String url = UtilServer.getHost() + "v2/me/allunited_privacy/data";

        // The raw Map type is used, so the listener receives Gson's untyped map of the privacy
        // data.
        volleyRequestQueue.add(new GsonRequest<>(url, Map.class, headers,
                new SocieResponseListener(), resultErrorListener(url)));
    }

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

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_qr_code_check/";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        // Only the scanned data is sent; no external reference is set for this check.
        postBody.scanData = scanData;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, AllUnitedQrCodeCheck.class, headers,
                    postBody, resultAllUnitedQrCodeCheck(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<AllUnitedQrCodeCheck> resultAllUnitedQrCodeCheck() {

        return check -> {
            // The log text says "fetched" although this is the result of a scan check.
            Log.i(VolleyFeedLoader.class.getSimpleName(), "AllUnitedQrCode fetched");

            if (listener.getClass() == ActMembershipQrCodeScanner.class) {
                ((ActMembershipQrCodeScanner) listener).onAllunitedQrCodeCheckResult(check);
            }
        };
    }

}
