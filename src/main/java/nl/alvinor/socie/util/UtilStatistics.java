package nl.alvinor.socie.util;

import android.content.Context;
import android.preference.PreferenceManager;

import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.post.PostBodyStatistics;

/**
 * Sends usage statistics (screen views and actions) to the server. The category is the screen or
 * action name; with a community chosen they go to that community, before that to the app.
 */
public class UtilStatistics {

    private static final String TYPE_VIEW = "VIEW";
    private static final String TYPE_ACTION = "ACTION";

    /**
     * A module opened from the menu; type is the kind of view ("MODULE").
     */
    public static void logViewModule(MainActivity activity, String type, String moduleId) {
        // The type ("MODULE") becomes the category and the module id the object id; no name is
        // sent.
        send(activity, statistics(type, TYPE_VIEW, moduleId, null));
    }

    public static void logView(Context context, String screen) {
        send(context, statistics(screen, TYPE_VIEW, null, null));
    }

    public static void logViewItem(Context context, String screen, String id, String name) {
        send(context, statistics(screen, TYPE_VIEW, id, name));
    }

    public static void logAction(Context context, String action, String id, String name) {
        send(context, statistics(action, TYPE_ACTION, id, name));
    }

    private static PostBodyStatistics statistics(String category, String type, String id, String name) {
        PostBodyStatistics statistics = new PostBodyStatistics();
        statistics.category = category;
        statistics.type = type;
        statistics.object_id = id;
        statistics.name = name;
        return statistics;
    }

    private static void send(Context context, PostBodyStatistics statistics) {
        // Without a context no loader or preferences can be reached, so the event is dropped
        // silently.
        if (context == null) {
            return;
        }
        VolleyFeedLoader loader = new VolleyFeedLoader(null, context);
        // Only whether a community id is stored matters, not its value; any non-null id sends the
        // event to the community.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString(Util.KEY_COMMUNITY_ID, null) != null) {
            loader.addCommunityStatistics(statistics);
        } else {
            loader.addAppStatistics(statistics);
        }
    }
}
