package nl.alvinor.socie.helper;

import android.content.Context;
import android.widget.Switch;

import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * Drives a follow switch for one item (e.g. the comments on a news article): it shows whether the
 * user follows the item and follows or unfollows it when toggled. The loader reports back to this
 * object (onFollowerResult, onSetFollowerResult, onDeleteFollowerResult).
 */
public class FollowViewHelper {

    private Context context;
    private Switch switchFollow;
    private String moduleId;
    private String key;
    private String id;
    private String type;

    /**
     * Id of the follower record on the server, as deleteFollower needs it; null while the user is
     * not known to follow.
     */
    private String followerId;

    /**
     * The switch stays disabled until the current state has been loaded.
     *
     * @param key  the kind of item, e.g. "news" or "birthdayMembership_id"
     * @param type what is followed, e.g. "COMMENT" or "LIKE"
     */
    public void init(Context context, Switch switchFollow, String moduleId, String key, String id, String type) {
        this.context = context;
        this.switchFollow = switchFollow;
        this.moduleId = moduleId;
        this.key = key;
        this.id = id;
        this.type = type;

        ColorHelper.setSwitchColor(context, switchFollow);
        // Clearing the listener first matters when init runs again on the same switch: otherwise
        // the setChecked in onFollowerResult would fire the old listener and send a request.
        switchFollow.setOnCheckedChangeListener(null);
        switchFollow.setEnabled(false);

        new VolleyFeedLoader(this, context).getFollowers(key, id, type);
    }

    /**
     * The switch is on only when a follower exists and push is enabled for the user. The
     * listener is attached after setChecked, so this initial state sends no request.
     */
    public void onFollowerResult(List<Follower> followers) {
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (followers != null && !followers.isEmpty() && meMembership != null && meMembership.getPreferences() != null && meMembership.getPreferences().isPushEnabled()) {
            // Only the first follower is kept; its id is what unfollowing deletes.
            followerId = followers.get(0).get_id();
            switchFollow.setChecked(true);
        } else {
            followerId = null;
            switchFollow.setChecked(false);
        }
        switchFollow.setEnabled(true);

        switchFollow.setOnCheckedChangeListener((buttonView, checked) -> {
            // Disabled until the server responds; the result handlers enable it again.
            switchFollow.setEnabled(false);
            if (checked) {
                VolleyFeedLoader.SocieVolleyFeedListener<KeyId> successListener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>(context) {
                    @Override
                    public void onResponse(KeyId data) {
                        onSetFollowerResult(data.get_id());
                    }
                };
                // Declining push notifications turns the switch back off.
                NotificationHelper.enableNotifications(context, moduleId, type, key, id, successListener, view -> {
                    // This setChecked(false) fires the listener again; while no follower id is
                    // known it only re-enables the switch.
                    switchFollow.setChecked(false);
                    switchFollow.setEnabled(true);
                });
            } else if (followerId != null) {
                new VolleyFeedLoader(this, context).deleteFollower(followerId);
            } else {
                // Unchecked with no known follower: there is nothing to delete on the server.
                switchFollow.setEnabled(true);
            }
        });
    }

    public void onSetFollowerResult(String followerId) {
        this.followerId = followerId;
        // The switch is already checked here, so this does not fire the listener again.
        switchFollow.setChecked(true);
        switchFollow.setEnabled(true);
    }

    public void onDeleteFollowerResult() {
        followerId = null;
        // The switch is already unchecked here, so this does not fire the listener again.
        switchFollow.setChecked(false);
        switchFollow.setEnabled(true);
    }
}
