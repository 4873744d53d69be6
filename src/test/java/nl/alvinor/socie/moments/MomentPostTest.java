/*
 * Posts, edits and refuses moments through the same views a member touches, then checks both the
 * backend's store and what the timeline shows. Before each test the member is signed in on the
 * moments timeline, with the media-read permissions granted. main and timeline are kept in fields
 * for the helpers. writePost opens the compose sheet. post submits it and waits for the sheet to
 * close and for the timeline to show the text. stored finds the saved moment by its exact body.
 * The refusal cases check that the sheet reports the reason and that the store gains nothing.
 */
package nl.alvinor.socie.moments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;

import com.google.common.io.ByteStreams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.time.Duration;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.http.HttpHelper;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import nl.alvinor.socie.module.sharemoment.tags.TagEditTextView;

public class MomentPostTest extends MomentsAppTest {
    /**
     * Set by the setup before every test; writePost and post read them, so those helpers only work
     * after it ran.
     */
    private MainActivity main;
    private FragmentShareMoment timeline;

    @Before
    public void signInAndOpenTimeline() {
        DeviceFiles.install();
        Application app = ApplicationProvider.getApplicationContext();
        // Both the older storage permission and the per-media ones are granted, so whichever one
        // the app checks is held and an add button can start the picker that pick answers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        main = signIn(MEMBER);
        timeline = openTimeline(main);
    }

    /**
     * Taps the prompt on the timeline, then shown waits until the timeline's child fragment
     * manager holds a fragment tagged ADD_MOMENT with a view; the edit sheet lives in the
     * activity's manager under EDIT_MOMENT instead.
     */
    private AddMomentBottomSheet writePost() {
        timeline.requireView().findViewById(R.id.write_post_text_view).performClick();
        return shown(timeline.getChildFragmentManager(), "ADD_MOMENT");
    }

    /** Posts, waits for the sheet to close and the timeline to reload, as when Android gives the focus back. */
    private void post(AddMomentBottomSheet sheet, String expected) {
        sheet.requireView().findViewById(R.id.right_button).performClick();
        // Focus is given back only once the sheet is detached, so the activity window is on top
        // when it regains focus.
        waitUntil("the sheet to close", () -> !sheet.isAdded());
        focusBack(main);
        // The expected text is what the timeline shows, which can differ from the stored body: a
        // mention is stored as a placeholder but shown as the member's name.
        waitUntil("the post in the timeline", () -> texts(timeline.getView()).contains(expected));
    }

    /**
     * Matches the body exactly, so callers pass the text as stored (for a mention, with its @[0]
     * placeholder); the refused-post test expects null when nothing matches.
     */
    private static ObjectNode stored(String body) {
        return backend().getStore().first("moments", m -> body.equals(m.path("body").asText()));
    }

    @Test
    public void memberPostsMomentWithPhotoAndDocument() throws Exception {
        AddMomentBottomSheet sheet = writePost();
        View form = sheet.requireView();
        // pick answers the last picker started for a result, so each pick must follow its own
        // button click before the next button is pressed.
        form.findViewById(R.id.add_media_button).performClick();
        pick(main, DeviceFiles.uri("court.png"));
        form.findViewById(R.id.add_document_button).performClick();
        pick(main, DeviceFiles.uri("rules.pdf"));
        ((EditText) form.findViewById(R.id.write_post_text)).setText("New nets on court 3");
        post(sheet, "New nets on court 3");

        ObjectNode moment = stored("New nets on court 3");
        // The moment refers to its uploads only by _id in its images and files arrays; the picture
        // is looked up in the pictures collection and the document in the files collection.
        ObjectNode picture = backend().getStore().get("pictures", moment.path("images").get(0).path("_id").asText());
        assertEquals(MEMBER_ID, picture.path("membership_id").asText());
        ObjectNode document = backend().getStore().get("amazonFiles", moment.path("files").get(0).path("_id").asText());
        assertEquals("rules.pdf", document.path("title").asText());
        // The @bytes field holds the uploaded content, so an equal array shows the file reached
        // the backend byte for byte.
        assertArrayEquals(DeviceFiles.PDF, document.get("@bytes").binaryValue());

        // the document is served back: tapping it opens the viewer on the backend's copy
        tap(timeline.getView(), "rules.pdf");
        // The tap starts an activity whose url extra points at the backend's copy of the document;
        // the download below reads those bytes back over HTTP.
        String url = nextStarted(main).getStringExtra("url");
        assertTrue(url.endsWith("amazon_files/" + document.path("_id").asText()));
        HttpURLConnection download = HttpHelper.getHttpConnection(url);
        try (InputStream in = download.getInputStream()) {
            assertArrayEquals(DeviceFiles.PDF, ByteStreams.toByteArray(in));
        }
    }

    @Test
    public void mentionedMemberIsSentAndShownByName() {
        AddMomentBottomSheet sheet = writePost();
        // focus reaches the window through the decor view's view root, which exists only once the
        // decor view is attached.
        waitUntil("the sheet's window", () -> sheet.requireDialog().getWindow().getDecorView().isAttachedToWindow());
        // An AutoCompleteTextView shows its suggestion list only while the field and its window
        // have focus, so both are focused before typing.
        focus(sheet.requireDialog().getWindow());
        TagEditTextView field = sheet.requireView().findViewById(R.id.write_post_text);
        field.requestFocus();
        field.setText("Doubles on Thursday with ");
        // The cursor goes to the end and @Daa is inserted there, so the field sees an edit at the
        // cursor, as typing produces, rather than a whole new text.
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionEnd(), "@Daa");
        // Advances the main looper's clock by a second so delayed work started by the typing, such
        // as the lookup of matching members, can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the suggestions", () -> field.isPopupShowing() && field.getAdapter().getItem(0) != null);
        // Chooses the first suggestion the way a tap on it would, replacing the typed @Daa with
        // the tag.
        field.setListSelection(0);
        field.performCompletion();
        post(sheet, "Doubles on Thursday with Daan Visser");

        // The stored body holds @[0] plus a space where the name was chosen; index 0 points into
        // @mentionedMembershipIds, checked next.
        ObjectNode moment = stored("Doubles on Thursday with @[0] ");
        assertEquals(DAAN_ID, moment.path("@mentionedMembershipIds").get(0).asText());
    }

    @Test
    public void ownerEditsMoment() {
        // The moment goes straight into the store, so the timeline shows it only after the
        // refresh.
        addMoment(MEMBER_ID, "Lost a racket at court 2");
        timeline.onRefresh();
        waitUntil("the own moment", () -> texts(timeline.getView()).contains("Lost a racket at court 2"));
        tap(menu(timeline, "Lost a racket at court 2"), main.getString(R.string.common_edit));

        AddMomentBottomSheet sheet = shown(main.getSupportFragmentManager(), "EDIT_MOMENT");
        EditText field = sheet.requireView().findViewById(R.id.write_post_text);
        // Waits until the form is filled from the moment, so that load cannot overwrite the new
        // text.
        waitUntil("the moment in the form", () -> "Lost a racket at court 2".contentEquals(field.getText()));
        field.setText("Found: the racket is at the bar");
        post(sheet, "Found: the racket is at the bar");
        assertEquals(MEMBER_ID, stored("Found: the racket is at the bar").path("membership_id").asText());
    }

    @Test
    public void emptyPostAndUnsupportedFileAreRefused() {
        // Counts are taken before any step, so the asserts at the end show that neither refusal
        // added a moment or a file.
        int moments = backend().getStore().all("moments").size();
        int files = backend().getStore().all("amazonFiles").size();
        View form = writePost().requireView();
        form.findViewById(R.id.right_button).performClick();
        waitForText(main, main.getString(R.string.common_post_invalid_input));

        ((EditText) form.findViewById(R.id.write_post_text)).setText("The installer");
        form.findViewById(R.id.add_document_button).performClick();
        pick(main, DeviceFiles.uri("setup.exe"));
        form.findViewById(R.id.right_button).performClick();
        waitForText(main, main.getString(R.string.common_unsupported_file));
        assertEquals(moments, backend().getStore().all("moments").size());
        assertEquals(files, backend().getStore().all("amazonFiles").size());
    }

    @Test
    public void groupAdminPostsOnBehalfOfHisTeam() {
        AddMomentBottomSheet sheet = writePost();
        View form = sheet.requireView();
        // The post-as row becomes visible only once the member's groups are known, so change is
        // tapped after that.
        waitUntil("the groups to post as", () -> form.findViewById(R.id.membership_container).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.change_button).performClick();
        // The options open in a dialog, and its window is searched for the team name and its done
        // button.
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(options, "Men's team 1");
        options.findViewById(R.id.done_button).performClick();
        assertEquals("Men's team 1", String.valueOf(((TextView) form.findViewById(R.id.post_on_behalf_name_text)).getText()));
        ((EditText) form.findViewById(R.id.write_post_text)).setText("Training moved to 19:00");
        post(sheet, "Training moved to 19:00");

        // The moment is stored with the chosen group's id, and the timeline row shows the team's
        // name.
        assertEquals("5c2d60000000000000000002", stored("Training moved to 19:00").path("group_id").asText());
        assertTrue(texts(momentRow(timeline, "Training moved to 19:00")).contains("Men's team 1"));
    }

    @Test
    public void refusedPostShowsTheReasonAndKeepsTheText() {
        // Changes the module's preferences in the store so posting is limited to admins and the
        // backend refuses this member.
        ObjectNode preferences = (ObjectNode) backend().getStore().get("modules", MOMENTS_MODULE_ID).path("preferences");
        preferences.put("canAdd", "ADMINS");
        // The finally puts EVERYONE back so the limit does not stay in the store after this test,
        // even when an assert fails.
        try {
            AddMomentBottomSheet sheet = writePost();
            EditText field = sheet.requireView().findViewById(R.id.write_post_text);
            field.setText("Can I still post?");
            sheet.requireView().findViewById(R.id.right_button).performClick();
            waitForText(main, "You are not allowed to do this.");
            // After the refusal the sheet stays open, its loading view is hidden, the typed text
            // is kept, and nothing is stored.
            assertTrue(sheet.isAdded());
            assertEquals(View.GONE, sheet.requireView().findViewById(R.id.loading_animation_container).getVisibility());
            assertEquals("Can I still post?", field.getText().toString());
            assertNull(stored("Can I still post?"));
        } finally {
            preferences.put("canAdd", "EVERYONE");
        }
    }
}
