package nl.alvinor.socie.groups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;

/** Job 34: a group's timeline, with following its posts and leaving the group. */
public class GroupTimelineTest extends GroupsAppTest {

    @Test
    public void showsTheGroupsPostsAndTurnsOnItsNotifications() {
        MainActivity main = signIn(MEMBER);
        View timeline = openTimeline(main, "Men's team 1");
        waitUntil("the team's post", () -> withText(timeline, "Great win today for men's team 1: 5-1! Thanks @Daan for the decisive doubles.") != null);

        waitUntil("the notifications prompt", () -> shown(timeline, R.id.enable_group_notifications_view));
        clickText(timeline, str(R.string.overview_notification_enable));
        waitUntil("the follower", () -> store().first("followers", f -> MARK.equals(f.path("membership_id").asText())
                && MOMENTS_MODULE.equals(f.path("module_id").asText()) && "CONTENT".equals(f.path("type").asText())) != null);
        waitUntil("the prompt gone", () -> !shown(timeline, R.id.enable_group_notifications_view));
    }

    @Test
    public void aMemberLeavesFromTheMenuAfterConfirming() {
        MainActivity main = signIn(MEMBER);
        View timeline = openTimeline(main, "Board");
        // not an admin here: no manage button, the menu instead
        assertFalse(shown(timeline, R.id.manage_group_toolbar_view));
        clickMenu(timeline, R.id.more_menu_item);
        clickText(dialog(), str(R.string.common_group_leave));
        View confirm = dialog();
        assertNotNull(withText(confirm, str(R.string.groups_leave_title)));
        clickText(confirm, str(R.string.common_group_leave));
        waitUntil("leaving", () -> !isMember(BOARD, MARK));
    }
}
