/*
 * Checks how the timeline lists moments seeded in the backend's store. It covers the pinned post
 * shown first with its icon, paging that loads each older post once, and a single moment opened
 * from notification arguments or a not-found screen. It also covers a video file without a preview
 * image and a guest who sees no comment bar. Each test signs in and opens the moments tab through
 * the shared helpers; some insert extra moments before signing in, so the first load already holds
 * them.
 */
package nl.alvinor.socie.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;

public class MomentsTimelineTest extends MomentsAppTest {

    @Test
    public void momentsTabShowsPostsPinnedFirst() {
        MainActivity main = signIn(MEMBER);
        FragmentShareMoment timeline = openTimeline(main);
        List<String> shown = texts(timeline.getView());
        int pinned = shown.indexOf("Welcome to the new club app! Post your photos and plans here.");
        // indexOf returns -1 for a missing text, so pinned >= 0 is checked first; without it a
        // missing pinned post would pass as -1 < index.
        assertTrue(pinned >= 0 && pinned < shown.indexOf("Tuesday group: coffee is on me next week."));
        assertTrue(shown.indexOf("Tuesday group: coffee is on me next week.") < shown.indexOf("Anyone up for a game on Thursday evening?"));
        assertEquals(View.VISIBLE, momentRow(timeline, "Welcome to the new club app! Post your photos and plans here.")
                .findViewById(R.id.pinned_icon_view).getVisibility());
        View row = momentRow(timeline, "Anyone up for a game on Thursday evening?");
        // The row shows its author's name and the single-comment label.
        assertTrue(texts(row).containsAll(List.of("Emma de Boer", main.getString(R.string.common_comment_single))));
    }

    @Test
    public void olderPostsLoadOnceWhenTheEndOfThePageShows() {
        // Ten extra moments fill the first page, so the older seeded posts come on the next page.
        for (int i = 1; i <= 10; i++) {
            addMoment(DAAN_ID, "Match report " + i);
        }
        MainActivity main = signIn(MEMBER);
        // the tall screen shows the end of the first page (the pinned post and nine reports) at once
        FragmentShareMoment timeline = openTimeline(main);
        // The oldest seeded post lies on the next page, so waiting for it waits for that page to
        // load.
        waitUntil("the oldest post", () -> texts(timeline.getView()).contains("Great win today for men's team 1: 5-1! Thanks @Daan for the decisive doubles."));
        List<String> shown = texts(timeline.getView());
        for (int i = 1; i <= 10; i++) {
            // Each report must appear exactly once; loading the same page twice would give a
            // frequency of 2.
            assertEquals("Match report " + i, 1, Collections.frequency(shown, "Match report " + i));
        }
        assertEquals(1, Collections.frequency(shown, "Anyone up for a game on Thursday evening?"));
    }

    @Test
    public void notificationOpensOneMomentOrNotFound() {
        MainActivity main = signIn(MEMBER);
        openTimeline(main);
        // Builds the arguments a notification would open the moments screen with.
        Bundle bundle = new Bundle();
        bundle.putString("module_id", MOMENTS_MODULE_ID);
        bundle.putString("moment_id", "5c2d90000000000000000003");
        bundle.putBoolean("hideMenu", true);
        NavigationHelper.navigate(main, R.id.moments_fragment, bundle);
        // Waits on the new screen's moment_id, so the old timeline, which also shows this text,
        // cannot satisfy the wait.
        waitUntil("the moment", () -> screen(main).getArguments().getString("moment_id") != null
                && texts(screen(main).getView()).contains("Anyone up for a game on Thursday evening?"));
        assertFalse(texts(screen(main).getView()).contains("Tuesday group: coffee is on me next week."));

        // The new moment gets a group_id, and for it this member is expected to get not-found
        // rather than its text.
        String hidden = addMoment(DAAN_ID, "Youth committee notes").put("group_id", "5c2d60000000000000000004").path("_id").asText();
        bundle.putString("moment_id", hidden);
        NavigationHelper.navigate(main, R.id.moments_fragment, bundle);
        // Waits on the hidden moment's id, so the screen from the first navigation cannot satisfy
        // the wait.
        waitUntil("not found", () -> hidden.equals(screen(main).getArguments().getString("moment_id"))
                && texts(screen(main).getView()).contains(main.getString(R.string.common_not_found)));
        assertFalse(texts(screen(main).getView()).contains("Youth committee notes"));
    }

    @Test
    public void videoWithoutPreviewImageShowsInTheTimeline() {
        // An upload record of type VIDEO with a duration and no preview image field.
        ObjectNode video = new ObjectMapper().createObjectNode();
        video.put("community_id", COMMUNITY_ID);
        video.put("membership_id", DAAN_ID);
        video.put("title", "rally.mp4");
        video.put("type", "VIDEO");
        video.put("duration", 12);
        String videoId = backend().getStore().insert("amazonFiles", video).path("_id").asText();
        addMoment(DAAN_ID, "Rally of the day").putArray("files").addObject().put("_id", videoId).put("type", "VIDEO");

        MainActivity main = signIn(MEMBER);
        FragmentShareMoment timeline = openTimeline(main);
        // The first media slot of the row must be visible even without a preview image.
        waitUntil("the video tile", () -> viewWithText(timeline.getView(), "Rally of the day") != null
                && momentRow(timeline, "Rally of the day").findViewById(R.id.view_media_1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestReadsPostsButCannotCommentOrReact() {
        MainActivity main = signIn("guest@example.club");
        FragmentShareMoment timeline = openTimeline(main);
        View row = momentRow(timeline, "Anyone up for a game on Thursday evening?");
        // The guest's row hides the comment bar and the write-a-comment prompt.
        assertEquals(View.GONE, row.findViewById(R.id.llBottomBarComments).getVisibility());
        assertFalse(texts(row).contains(main.getString(R.string.comments_write_comment)));
    }
}
