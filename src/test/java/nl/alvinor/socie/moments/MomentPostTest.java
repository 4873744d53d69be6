package nl.alvinor.socie.moments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import nl.alvinor.socie.module.sharemoment.tags.TagEditTextView;

public class MomentPostTest extends MomentsAppTest {
    private MainActivity main;
    private FragmentShareMoment timeline;

    @Before
    public void signInAndOpenTimeline() {
        DeviceFiles.install();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        main = signIn(MEMBER);
        timeline = openTimeline(main);
    }

    private AddMomentBottomSheet writePost() {
        timeline.requireView().findViewById(R.id.write_post_text_view).performClick();
        return shown(timeline.getChildFragmentManager(), "ADD_MOMENT");
    }

    /** Posts, waits for the sheet to close and the timeline to reload, as when Android gives the focus back. */
    private void post(AddMomentBottomSheet sheet, String expected) {
        sheet.requireView().findViewById(R.id.right_button).performClick();
        waitUntil("the sheet to close", () -> !sheet.isAdded());
        focusBack(main);
        waitUntil("the post in the timeline", () -> texts(timeline.getView()).contains(expected));
    }

    private static ObjectNode stored(String body) {
        return backend().getStore().first("moments", m -> body.equals(m.path("body").asText()));
    }

    @Test
    public void memberPostsMomentWithPhotoAndDocument() throws Exception {
        AddMomentBottomSheet sheet = writePost();
        View form = sheet.requireView();
        form.findViewById(R.id.add_media_button).performClick();
        pick(main, DeviceFiles.uri("court.png"));
        form.findViewById(R.id.add_document_button).performClick();
        pick(main, DeviceFiles.uri("rules.pdf"));
        ((EditText) form.findViewById(R.id.write_post_text)).setText("New nets on court 3");
        post(sheet, "New nets on court 3");

        ObjectNode moment = stored("New nets on court 3");
        ObjectNode picture = backend().getStore().get("pictures", moment.path("images").get(0).path("_id").asText());
        assertEquals(MEMBER_ID, picture.path("membership_id").asText());
        ObjectNode document = backend().getStore().get("amazonFiles", moment.path("files").get(0).path("_id").asText());
        assertEquals("rules.pdf", document.path("title").asText());
        assertArrayEquals(DeviceFiles.PDF, document.get("@bytes").binaryValue());
        assertTrue(texts(timeline.getView()).contains("rules.pdf"));
    }

    @Test
    public void mentionedMemberIsSentAndShownByName() {
        AddMomentBottomSheet sheet = writePost();
        waitUntil("the sheet's window", () -> sheet.requireDialog().getWindow().getDecorView().isAttachedToWindow());
        focus(sheet.requireDialog().getWindow());
        TagEditTextView field = sheet.requireView().findViewById(R.id.write_post_text);
        field.requestFocus();
        field.setText("Doubles on Thursday with ");
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionEnd(), "@Daa");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the suggestions", () -> field.isPopupShowing() && field.getAdapter().getItem(0) != null);
        field.setListSelection(0);
        field.performCompletion();
        post(sheet, "Doubles on Thursday with Daan Visser");

        ObjectNode moment = stored("Doubles on Thursday with @[0] ");
        assertEquals(DAAN_ID, moment.path("@mentionedMembershipIds").get(0).asText());
    }

    @Test
    public void ownerEditsMoment() {
        addMoment(MEMBER_ID, "Lost a racket at court 2");
        timeline.onRefresh();
        waitUntil("the own moment", () -> texts(timeline.getView()).contains("Lost a racket at court 2"));
        tap(menu(timeline, "Lost a racket at court 2"), main.getString(R.string.common_edit));

        AddMomentBottomSheet sheet = shown(main.getSupportFragmentManager(), "EDIT_MOMENT");
        EditText field = sheet.requireView().findViewById(R.id.write_post_text);
        waitUntil("the moment in the form", () -> "Lost a racket at court 2".contentEquals(field.getText()));
        field.setText("Found: the racket is at the bar");
        post(sheet, "Found: the racket is at the bar");
        assertEquals(MEMBER_ID, stored("Found: the racket is at the bar").path("membership_id").asText());
    }

    @Test
    public void emptyPostAndUnsupportedFileAreRefused() {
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
}
