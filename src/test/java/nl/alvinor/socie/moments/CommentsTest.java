/*
 * Robolectric tests of comments on the game moment. openComments goes from the moment's comment
 * count to the comments screen and its comments tab. commentMenu long-presses a comment and
 * returns the dialog that opens. addComment writes comments straight into the backend store before
 * sign-in. The tests cover writing a comment through the add sheet, edit showing on one's own
 * comment but not on another's, and an admin removing a member's comment after confirming.
 */
package nl.alvinor.socie.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.CommentsFragment;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.module.sharemoment.AddCommentBottomSheet;
import nl.alvinor.socie.module.sharemoment.comments.DetailedCommentView;

public class CommentsTest extends MomentsAppTest {
    /**
     * GAME and GAME_ID refer to the same moment: GAME finds it on screen, and GAME_ID is what
     * stored comments point at.
     */
    private static final String GAME = "Anyone up for a game on Thursday evening?";
    private static final String GAME_ID = "5c2d90000000000000000003";

    /** Opens the comments of the seed's game moment from its comment count in the timeline. */
    private static FragmentComments openComments(MainActivity main) {
        Fragment timeline = openTimeline(main);
        momentRow(timeline, GAME).findViewById(R.id.tvComments).performClick();
        // Waits for three things: the comments screen on top, its comments tab created, and a
        // comment already stored for this moment, so the list has loaded.
        waitUntil("the comments", () -> screen(main) instanceof CommentsFragment && comments(main) != null
                && has(comments(main).getView(), "I can play after 8."));
        return comments(main);
    }

    private static FragmentComments comments(MainActivity main) {
        // Looks for the comments tab among the child fragments of the current screen; returns null
        // until that tab exists.
        for (Fragment tab : screen(main).getChildFragmentManager().getFragments()) {
            if (tab instanceof FragmentComments) return (FragmentComments) tab;
        }
        return null;
    }

    /** Long-presses the comment with the text and returns its menu. */
    private static View commentMenu(FragmentComments comments, String body) {
        // Finds the text, then climbs to its DetailedCommentView row, which is the view that gets
        // the long click. The cast fails if the text has no such ancestor.
        View view = viewContaining(comments.getView(), body);
        while (!(view instanceof DetailedCommentView)) view = (View) view.getParent();
        view.performLongClick();
        // The menu is taken to be the latest dialog recorded by ShadowDialog, once it is showing.
        waitUntil("the menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static boolean has(View root, String part) {
        return viewContaining(root, part) != null;
    }

    private static ObjectNode addComment(String membershipId, String body) {
        // Builds a top-level comment (depth 0, empty images) on GAME_ID and returns the node from
        // insert, which carries the _id that later store lookups use.
        ObjectNode comment = new ObjectMapper().createObjectNode();
        comment.put("community_id", COMMUNITY_ID);
        comment.put("module_id", MOMENTS_MODULE_ID);
        comment.put("moment_id", GAME_ID);
        comment.put("membership_id", membershipId);
        comment.put("body", body);
        comment.put("depth", 0);
        comment.putArray("images");
        return backend().getStore().insert("comments", comment);
    }

    @Test
    public void memberCommentsOnMoment() {
        MainActivity main = signIn(MEMBER);
        FragmentComments comments = openComments(main);
        // Clicking the comment field opens the add sheet, tagged ADD_COMMENT on the comments tab's
        // child manager.
        comments.requireView().findViewById(R.id.etComment).performClick();
        AddCommentBottomSheet sheet = shown(comments.getChildFragmentManager(), "ADD_COMMENT");
        ((EditText) sheet.requireView().findViewById(R.id.write_post_text)).setText("Count me in");
        sheet.requireView().findViewById(R.id.right_button).performClick();
        waitUntil("the sheet to close", () -> !sheet.isAdded());
        focusBack(main);

        waitUntil("the new comment", () -> has(comments.getView(), "Count me in"));
        // The stored comment is found by its body and must point at the game moment and the
        // signed-in member.
        ObjectNode comment = backend().getStore().first("comments", c -> "Count me in".equals(c.path("body").asText()));
        assertEquals(GAME_ID, comment.path("moment_id").asText());
        assertEquals(MEMBER_ID, comment.path("membership_id").asText());
    }

    @Test
    public void authorEditsOwnCommentButNotOthers() {
        addComment(DAAN_ID, "Too late for me");
        addComment(MEMBER_ID, "Maybe at 9");
        MainActivity main = signIn(MEMBER);
        FragmentComments comments = openComments(main);
        waitUntil("the comment of another", () -> has(comments.getView(), "Too late for me"));
        List<String> others = texts(commentMenu(comments, "Too late for me"));
        // This menu is dismissed so the next commentMenu call finds its own dialog as the latest
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(others.contains(main.getString(R.string.common_edit)));
        assertFalse(others.contains(main.getString(R.string.common_remove)));

        tap(commentMenu(comments, "Maybe at 9"), main.getString(R.string.common_edit));
        // Edit reuses AddCommentBottomSheet, tagged EDIT_COMMENT instead.
        AddCommentBottomSheet sheet = shown(comments.getChildFragmentManager(), "EDIT_COMMENT");
        EditText field = sheet.requireView().findViewById(R.id.write_post_text);
        // The form fills in the current text on its own, so the test waits for it before replacing
        // it.
        waitUntil("the comment in the form", () -> "Maybe at 9".contentEquals(field.getText()));
        field.setText("Surely at 9");
        sheet.requireView().findViewById(R.id.right_button).performClick();
        waitUntil("the sheet to close", () -> !sheet.isAdded());
        focusBack(main);
        waitUntil("the edit", () -> has(comments.getView(), "Surely at 9"));
    }

    @Test
    public void adminRemovesCommentOfMember() {
        ObjectNode comment = addComment(DAAN_ID, "Buy my racket, cheap!");
        MainActivity main = signIn(ADMIN);
        FragmentComments comments = openComments(main);
        waitUntil("the comment", () -> has(comments.getView(), "Buy my racket, cheap!"));
        View menu = commentMenu(comments, "Buy my racket, cheap!");
        // On a member's comment an admin gets remove but not edit.
        assertFalse(texts(menu).contains(main.getString(R.string.common_edit)));
        tap(menu, main.getString(R.string.common_remove));
        // Remove first asks in an AlertDialog; its positive button confirms.
        waitUntil("the question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the comment to go", () -> !has(comments.getView(), "Buy my racket, cheap!"));
        // The comment is gone from the store under the _id it got on insert.
        assertNull(backend().getStore().get("comments", comment.path("_id").asText()));
    }
}
