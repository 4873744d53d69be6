package nl.alvinor.socie.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;

/** Job 34: a group's timeline, with following its posts, posting in it and leaving the group. */
public class GroupTimelineTest extends GroupsAppTest {

    @Test
    public void showsTheGroupsPostsAndTurnsOnItsNotifications() {
        MainActivity main = signIn(MEMBER);
        View timeline = openTimeline(main, "Men's team 1");
        waitUntil("the team's post", () -> withText(timeline, "Great win today for men's team 1: 5-1! Thanks @Daan for the decisive doubles.") != null);
        // only the team's own posts: not the club's, nor those of another group
        assertNull(withText(timeline, "Anyone up for a game on Thursday evening?"));
        assertNull(withText(timeline, "Tuesday group: coffee is on me next week."));

        waitUntil("the notifications prompt", () -> shown(timeline, R.id.enable_group_notifications_view));
        clickText(timeline, str(R.string.overview_notification_enable));
        waitUntil("the follower", () -> store().first("followers", f -> MARK.equals(f.path("membership_id").asText())
                && TEAM_MOMENTS_MODULE.equals(f.path("module_id").asText()) && "CONTENT".equals(f.path("type").asText())) != null);
        waitUntil("the prompt gone", () -> !shown(timeline, R.id.enable_group_notifications_view));
    }

    @Test
    public void aPostInTheGroupLandsInIt() {
        MainActivity main = signIn(MEMBER);
        View timeline = openTimeline(main, "Men's team 1");
        timeline.findViewById(R.id.write_post_text_view).performClick();
        waitUntil("the new post sheet", () -> main.getSupportFragmentManager().findFragmentByTag("ADD_MOMENT") != null);
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("ADD_MOMENT");
        ((EditText) sheet.requireView().findViewById(R.id.write_post_text)).setText("Team dinner after Saturday's match");
        sheet.requireView().findViewById(R.id.right_button).performClick();
        waitUntil("the sheet to close", () -> !sheet.isAdded());
        ObjectNode post = store().first("moments", m -> "Team dinner after Saturday's match".equals(m.path("body").asText()));
        assertEquals(TEAM, post.path("group_id").asText());

        main.getOnBackPressedDispatcher().onBackPressed();
        clickText(screen(main, GroupsModuleFragment.class).requireView(), "Men's team 1");
        View again = screen(main, GroupTimelineFragment.class).requireView();
        waitUntil("the post in the group", () -> withText(again, "Team dinner after Saturday's match") != null);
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
