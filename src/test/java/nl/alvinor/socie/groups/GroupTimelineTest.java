/*
 * Tests a group's timeline as MARK: the feed shows only that group's posts, turning on
 * notifications stores a follower, a post written there is stored with the group's id, leaving
 * from the overflow menu needs a confirmation, and events made from the header belong to that
 * group alone. Screens are reached through openTimeline and the back dispatcher, and results are
 * read from the stub store's moments, followers, events and groupMemberships collections.
 * createEvent fills the event sheet, can move the begin date forward with the date picker, and
 * asserts the stored event belongs to BOARD, so it only suits the Board timeline.
 */
package nl.alvinor.socie.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.events.MyEventsFragment;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineHeaderView;

/** A group's timeline, with following its posts, posting in it, its events and leaving the group. */
public class GroupTimelineTest extends GroupsAppTest {

    @Test
    public void showsTheGroupsPostsAndTurnsOnItsNotifications() {
        MainActivity main = signIn(MEMBER);
        View timeline = openTimeline(main, "Men's team 1");
        // Waiting for the team's post first means the feed has loaded; otherwise the two null
        // checks would also pass on an empty list.
        waitUntil("the team's post", () -> withText(timeline, "Great win today for men's team 1: 5-1! Thanks @Daan for the decisive doubles.") != null);
        // only the team's own posts: not the club's, nor those of another group
        assertNull(withText(timeline, "Anyone up for a game on Thursday evening?"));
        assertNull(withText(timeline, "Tuesday group: coffee is on me next week."));

        waitUntil("the notifications prompt", () -> shown(timeline, R.id.enable_group_notifications_view));
        clickText(timeline, str(R.string.overview_notification_enable));
        // Turning notifications on stores a CONTENT follower for the team's moments module, keyed
        // by module id rather than group id.
        waitUntil("the follower", () -> store().first("followers", f -> MARK.equals(f.path("membership_id").asText())
                && TEAM_MOMENTS_MODULE.equals(f.path("module_id").asText()) && "CONTENT".equals(f.path("type").asText())) != null);
        waitUntil("the prompt gone", () -> !shown(timeline, R.id.enable_group_notifications_view));
    }

    @Test
    public void aPostInTheGroupLandsInIt() {
        MainActivity main = signIn(MEMBER);
        View timeline = openTimeline(main, "Men's team 1");
        timeline.findViewById(R.id.write_post_text_view).performClick();
        // This sheet is looked up in the activity's fragment manager, not among the screen's
        // children as the create-group sheet is.
        waitUntil("the new post sheet", () -> main.getSupportFragmentManager().findFragmentByTag("ADD_MOMENT") != null);
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("ADD_MOMENT");
        ((EditText) sheet.requireView().findViewById(R.id.write_post_text)).setText("Team dinner after Saturday's match");
        sheet.requireView().findViewById(R.id.right_button).performClick();
        // The store is only checked once the sheet has closed, after the post has been sent.
        waitUntil("the sheet to close", () -> !sheet.isAdded());
        ObjectNode post = store().first("moments", m -> "Team dinner after Saturday's match".equals(m.path("body").asText()));
        assertEquals(TEAM, post.path("group_id").asText());

        // Back leads to the Groups home; a freshly opened timeline must list the post too.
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
        // The menu dialog's leave entry opens a second dialog, titled groups_leave_title, whose
        // button has the same leave text.
        clickText(dialog(), str(R.string.common_group_leave));
        View confirm = dialog();
        assertNotNull(withText(confirm, str(R.string.groups_leave_title)));
        clickText(confirm, str(R.string.common_group_leave));
        waitUntil("leaving", () -> !isMember(BOARD, MARK));
    }

    @Test
    public void eventsCreatedInTheGroupAreListedOnItsEventsScreenOnly() {
        MainActivity main = signIn(MEMBER);
        View board = openTimeline(main, "Board");
        // "Budget review" begins two days on; "Board dinner" passes 0 and keeps the sheet's own
        // begin date.
        createEvent(main, board, "Budget review", 2);
        createEvent(main, board, "Board dinner", 0);
        board.findViewById(R.id.events_button).performClick();
        View events = screen(main, MyEventsFragment.class).requireView();
        waitUntil("both events", () -> withText(events, "Board dinner") != null && withText(events, "Budget review") != null);
        // views() walks the tree in layout order, so a lower index in this list means higher on
        // the screen.
        List<TextView> rows = views(events, TextView.class);
        assertTrue("the soonest first", rows.indexOf(withText(events, "Board dinner")) < rows.indexOf(withText(events, "Budget review")));

        // The first back returns to the Board timeline, awaited here; the second returns to the
        // Groups home.
        main.getOnBackPressedDispatcher().onBackPressed();
        screen(main, GroupTimelineFragment.class);
        main.getOnBackPressedDispatcher().onBackPressed();
        clickText(screen(main, GroupsModuleFragment.class).requireView(), "Men's team 1");
        View team = screen(main, GroupTimelineFragment.class).requireView();
        waitUntil("the team's header", () -> withText(team.findViewById(R.id.recycler_view), "Men's team 1") != null);
        team.findViewById(R.id.events_button).performClick();
        View teamEvents = screen(main, MyEventsFragment.class).requireView();
        // Men's team 1 shows its empty text, so the Board's events must not leak into another
        // group.
        waitUntil("the team's empty list", () -> withText(teamEvents, str(R.string.events_no_events)) != null);
        assertNull(withText(teamEvents, "Board dinner"));
        assertNull(withText(teamEvents, "Budget review"));
    }

    /** The header's + → Create event → name, and a begin the given number of days on → Add. */
    private static void createEvent(MainActivity main, View timeline, String name, int daysOn) {
        // a change of the header (the group, the follow state) swaps it for a new one: tap the + of the header in place
        waitUntil("the header's + button", () -> views(timeline, GroupTimelineHeaderView.class).size() == 1 && shown(timeline, R.id.plus_button));
        // The button is found again here, after the wait, so the tap hits the header now in place.
        timeline.findViewById(R.id.plus_button).performClick();
        clickText(dialog(), str(R.string.events_create_event));
        waitUntil("the event sheet", () -> main.getSupportFragmentManager().findFragmentByTag("CREATE_EDIT_EVENT") != null);
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("CREATE_EDIT_EVENT");
        View view = sheet.requireView();
        ((EditText) view.findViewById(R.id.event_name_edit_text)).setText(name);
        // With 0 days the date picker is not opened at all.
        if (daysOn > 0) {
            view.findViewById(R.id.begin_date_picker_view).findViewById(R.id.date_layout).performClick();
            // Running the looper lets the picker dialog open, so getLatestDialog returns it.
            idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar.add rolls over months: two days from the 30th of a 31-day month gives the
            // 1st of the next month. Calendar.MONTH is zero-based, as updateDate expects.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, daysOn);
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            // Calling onClick with BUTTON_POSITIVE hands the date to the sheet as a tap on OK
            // would.
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE); // its OK
            idle();
        }
        view.findViewById(R.id.right_button).performClick();
        waitUntil("the sheet to close", () -> !sheet.isAdded());
        // The stored event names its group under "@group_id", which must be BOARD.
        assertEquals(BOARD, store().first("events", e -> name.equals(e.path("name").asText())).path("@group_id").asText());
    }
}
