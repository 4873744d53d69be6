package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.act.ActTicketRegister;
import nl.alvinor.socie.act.tennis.KnltbClubFragment;
import nl.alvinor.socie.act.tennis.KnltbPlayerFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamFragment;
import nl.alvinor.socie.fragment.FragmentKnltbFavorites;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.model.partners.knltb.Favorite;
import nl.alvinor.socie.model.post.PostBodyFavorite;
import nl.alvinor.socie.model.post.PostBodyFollower;
import nl.alvinor.socie.model.post.PostBodyTicket;
import nl.alvinor.socie.module.events.models.EventPatchInput;
import nl.alvinor.socie.module.events.models.EventPostInput;
import nl.alvinor.socie.module.surveys.SurveyFragment;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;

/**
 * Builds REST requests for one community and routes each parsed reply back to the stored listener
 * object. All request methods enqueue on the shared static queue, so that queue must be set before
 * any of them is called. Most replies are routed by comparing the listener's exact class, so a
 * subclass of a listed screen receives nothing unless it also implements VolleyFeedListener.
 */
public class VolleyFeedLoader {

  private String community_id;
  private Object listener;
  private Map<String, String> headers;

  /**
   * Shared by every instance of this loader, so requests from all screens go through one queue.
   */
  private static RequestQueue volleyRequestQueue;

  /**
   * Generic reply listener for the event write calls. The reply is passed on only when the
   * listener implements VolleyFeedListener. For any other listener the reply is dropped.
   */
  private class SocieResponseListener<T> implements Response.Listener<T> {

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(T response) {
      if (listener instanceof VolleyFeedListener) {
        ((VolleyFeedListener) listener).onResponse(response);
      }
    }
  }

  /**
   * Callback contract for listeners that are not matched by concrete class. onResponse receives
   * the raw parsed type, such as an array or ObjectId, not a List.
   */
  public interface VolleyFeedListener<E> {
    void onRequestFailed(int responseCode, ErrorMessage errorMessage);
    void onResponse(E result);
  }

  public void addTicketRegister(String ticketId, String answer, String ticketMembershipId) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/tickets";

    // Without a membership and its person, nothing is sent and no callback fires.
    if (DataController.getInstance().getMeMembership() == null ||
        DataController.getInstance().getMeMembership().getPerson() == null) {
      return;
    }

    PostBodyTicket postBodyTicket = new PostBodyTicket();
    postBodyTicket.ticketMembership_id = ticketMembershipId;
    postBodyTicket.type = ticketId;
    // An empty or null answer leaves body unset, so no answer is posted.
    if (answer != null && answer.length() > 0)
      postBodyTicket.body = answer;


    try {
      // A failure while building the request is reported to Crashlytics and logged. The caller
      // gets no callback in that case.
      GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBodyTicket, onAddTicketRegisterResult(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  private Response.Listener<Void> onAddTicketRegisterResult() {
    return response -> {
      Log.i("VolleyFeedLoader", "Ticket added");

      // Assumes listener is not null. It matches only an exact ActTicketRegister.
      if (listener.getClass() == ActTicketRegister.class)
        ((ActTicketRegister) listener).onAddTicketRegisterResult();
    };
  }

  /**
   * Favorites
   */

  public void getFavorites() {
    String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";

    // Nothing is requested and no callback fires when there is no current membership.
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

      // Favorites are stored before the fragment is told, because onFavoritesResult takes no
      // argument and reads from DataController.
      DataController.getInstance().setFavorites(Arrays.asList(response));

      if (listener.getClass() == FragmentKnltbFavorites.class)
        ((FragmentKnltbFavorites) listener).onFavoritesResult();
    };
  }

  public void getFavorites(String type, String tag) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    // type and tag are inserted as given, without URL encoding.
    url += "?" + type + "=" + tag;
    url += "&membership_id=" + DataController.getInstance().getMeMembership().get_id();

    GsonRequest<Favorite[]> request = new GsonRequest<>(url, Favorite[].class, headers, resultFavoritesByKey(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Favorite[]> resultFavoritesByKey() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

      // Each fragment receives the list directly. Unlike getFavorites, the DataController cache is
      // not updated.
      if (listener.getClass() == KnltbClubFragment.class)
        ((KnltbClubFragment) listener).onFavoritesResult(Arrays.asList(response));
      else if (listener.getClass() == KnltbTeamFragment.class)
        ((KnltbTeamFragment) listener).onFavoritesResult(Arrays.asList(response));
      else if (listener.getClass() == KnltbPlayerFragment.class)
        ((KnltbPlayerFragment) listener).onFavoritesResult(Arrays.asList(response));
    };
  }

  public void setFavorite(String key, String id) {
    this.setFavorite(key, id, null, null);
  }

  public void setFavorite(String key, String id, String label, String text) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    PostBodyFavorite favorite = new PostBodyFavorite();
    favorite.membership_id = DataController.getInstance().getMeMembership().get_id();

    // An unrecognised or null key still posts the favorite, carrying only membership_id. Label and
    // text are sent only for club favorites.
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

  public void deleteFavorite(String favoriteId) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/favorites/" + favoriteId;

    try {
      // The request is sent with a null body because DELETE carries only the id in the path.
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
    this.getFollowers(key, album_id, null);
  }

  public void getFollowers(String key, String album_id, String type) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/followers";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    url += "?membership_id=" + DataController.getInstance().getMeMembership().get_id();

    // The key is translated only when both key and album_id are given. Plural section names map to
    // their id parameter, for example "news" to "news_id". Any other key is sent as given, for
    // example "survey_id" with "42" adds "&survey_id=42".
    if (key != null && album_id != null) {
      if (key.equalsIgnoreCase("news"))
        key = "news_id";

      if (key.equalsIgnoreCase("documents"))
        key = "document_id";

      if (key.equalsIgnoreCase("moments"))
        key = "moment_id";

      if (key.equalsIgnoreCase("photos"))
        key = "photo_id";

      // Example URL: host + "communities/c1/followers?membership_id=m1&news_id=a7".
      url += "&" + key + "=" + album_id;
    }

    if (type != null)
      url += "&type=" + type;

    GsonRequest<Follower[]> request = new GsonRequest<>(url, Follower[].class, headers, resultFollower(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Follower[]> resultFollower() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

      // Concrete screens are checked first. Any other VolleyFeedListener receives the raw Follower
      // array.
      if (listener.getClass() == FollowViewHelper.class)
        ((FollowViewHelper) listener).onFollowerResult(Arrays.asList(response));
      else if (listener.getClass() == SurveyFragment.class)
        ((SurveyFragment) listener).onFollowerResult(Arrays.asList(response));
      else if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

  public void setFollower(String module_id, String type) {
    this.setFollower(module_id, type, null, null, null);
  }

  public void setFollower(String module_id, String type, String key, String album_id) {
    this.setFollower(module_id, type, key, album_id, null);
  }

  private void setFollower(String module_id, String type, String key, String album_id, DateTime dueDate) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/followers";

    if (DataController.getInstance().getMeMembership() == null) {
      return;
    }
    PostBodyFollower follower = new PostBodyFollower();
    follower.module_id = module_id;
    follower.membership_id = DataController.getInstance().getMeMembership().get_id();
    follower.type = type;

    if (key != null) {
      // Both the id form and the plural section name are accepted for each field. An unknown key
      // is only logged, and the follower is still posted without any item id.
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
      // The 'Z' is a literal character, not a zone offset. The date is formatted in the device's
      // default time zone.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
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

  private Response.Listener<KeyId> onSetFollowerResult() {
    return response -> {
      Log.i("VolleyFeedLoader", "Following");

      // A matched screen receives only the new follower id. A generic listener receives the whole
      // KeyId.
      if (listener.getClass() == FollowViewHelper.class)
        ((FollowViewHelper) listener).onSetFollowerResult(response.get_id());
      else if (listener.getClass() == SurveyFragment.class)
        ((SurveyFragment) listener).onSetFollowerResult(response.get_id());
      else if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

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

      // Generic listeners receive the Void reply, which carries no data.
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
    Module notifications = DataController.getInstance().getModuleByType("NOTIFICATIONS");

    // Without a notifications module there is no module id to build the URL from. The splash
    // screen is still told, with null, so it can carry on instead of waiting for a reply that
    // never comes.
    if (notifications == null || notifications.get_id() == null) {
      if (listener instanceof ActSplashscreen) {
        ((ActSplashscreen) listener).onNotificationResult(null);
      }
      return;
    }

    // The notification id is appended as given after "my_notifications/".
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + notifications.get_id() + "/my_notifications/" + notification_id;


    GsonRequest<Notification> request = new GsonRequest<>(url, Notification.class, headers, resultGetNotification(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Notification> resultGetNotification() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

      // The notification is cached first, and the splash screen also receives it directly.
      DataController.getInstance().setNotification(response);

      if (listener instanceof ActSplashscreen)
        ((ActSplashscreen) listener).onNotificationResult(response);
    };
  }

  /**
   * Events
   */
  public void getEvent(String id) {
    String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + id;

    GsonRequest<Event> request = new GsonRequest<>(url, Event.class, headers, resultGetEvent(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  public void getEvent(String moduleId, String pageId, String groupId, String eventId) {
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId;
    // pageId takes precedence over groupId. With neither given, the event is addressed directly
    // under the module.
    if (pageId != null) {
      url += "/pages/" + pageId;
    } else if (groupId != null) {
      url += "/groups/" + groupId;
    }
    url += "/events/" + eventId;

    GsonRequest<Event> request = new GsonRequest<>(url, Event.class, headers, resultGetEvent(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Event> resultGetEvent() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

      // The cache is updated before any listener is notified, so listeners can read the new event
      // from DataController.
      DataController.getInstance().setEvent(response);

      // Both callbacks can run for one reply if the splash screen also implements
      // VolleyFeedListener.
      if (listener instanceof ActSplashscreen)
        ((ActSplashscreen) listener).onEventResult();

      if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

  public void postEvent(String moduleId, String pageId, String groupId,
                        EventPostInput eventPostInput) {
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId;
    if (pageId != null) {
      url += "/pages/" + pageId;
    } else if (groupId != null) {
      url += "/groups/" + groupId;
    }
    // The query string follows a trailing slash, for example
    // ".../events/?timeZone=Europe/Amsterdam".
    url += "/events/" + String.format("?timeZone=%s", DateHelper.getTimeZone());

    try {
      GsonRequest<ObjectId> request = new GsonRequest<>(Request.Method.POST, url, ObjectId.class, headers, eventPostInput, new SocieResponseListener<>(), resultErrorListener(url));
      volleyRequestQueue.add(request);
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
    }
  }

  public void patchEvent(String moduleId, String pageId, String eventId,
                         String repeatId, String recurringScope,
                         EventPatchInput eventPatchInput) {
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" + pageId + "/events/" + eventId;
    // The repeat parameters are added only when both are present. timeZone then joins with "&"
    // instead of "?".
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

  public void deleteEvent(String moduleId, String pageId, String eventId,
                          String repeatId, String recurringScope) {
    String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/pages/" + pageId + "/events/" + eventId;
    // Unlike patchEvent, no timeZone parameter is sent on delete.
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

  public void getMeEvents(boolean onlyPastEvents) {
    String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/events";
    // Without the flag, no period parameter is sent and the server default applies.
    if (onlyPastEvents) {
      url += "?period=PAST";
    }
    GsonRequest<Event[]> request = new GsonRequest<>(url, Event[].class, headers, onGetMeEvents(), resultErrorListener(url));
    volleyRequestQueue.add(request);
  }

  private Response.Listener<Event[]> onGetMeEvents() {
    return response -> {
      Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

      // The event list is cached before the listener is called, so both hold the same data.
      DataController.getInstance().setEvents(Arrays.asList(response));

      if (listener instanceof VolleyFeedListener)
        ((VolleyFeedListener) listener).onResponse(response);
    };
  }

  /**
   * Membership notifications
   */

  public void getMyNotifications() {
    Module notifications = DataController.getInstance().getModuleByType("NOTIFICATIONS");

    // Same early exit as getNotification. The splash screen receives null so its startup flow is
    // not left waiting.
    if (notifications == null || notifications.get_id() == null) {
      if (listener instanceof ActSplashscreen) {
        ((ActSplashscreen) listener).onNotificationResult(null);
      }
      return;
    }

    // The trailing slash is kept in the list URL.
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
}
