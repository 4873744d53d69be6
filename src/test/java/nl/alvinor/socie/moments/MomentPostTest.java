package nl.alvinor.socie.moments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;

public class MomentPostTest extends MomentsAppTest {

    @Test
    public void memberPostsMomentWithPhotoAndDocument() throws Exception {
        DeviceFiles.install();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        MainActivity main = signIn(MEMBER);
        FragmentShareMoment timeline = openTimeline(main);

        timeline.requireView().findViewById(R.id.write_post_text_view).performClick();
        AddMomentBottomSheet sheet = shown(timeline.getChildFragmentManager(), "ADD_MOMENT");
        View form = sheet.requireView();
        form.findViewById(R.id.add_media_button).performClick();
        pick(main, DeviceFiles.uri("court.png"));
        form.findViewById(R.id.add_document_button).performClick();
        pick(main, DeviceFiles.uri("rules.pdf"));
        ((EditText) form.findViewById(R.id.write_post_text)).setText("New nets on court 3");
        form.findViewById(R.id.right_button).performClick();

        try { waitUntil("x", () -> false); } catch (AssertionError e) { System.out.println("DBG " + backend().getStore().all("moments").size() + " " + backend().getStore().all("amazonFiles") .size()+ " " + backend().getStore().all("pictures").size() + " sheet=" + sheet.isAdded() + texts(sheet.getView())); }
        waitUntil("the new post", () -> texts(timeline.getView()).contains("New nets on court 3"));
        ObjectNode moment = backend().getStore().first("moments", m -> "New nets on court 3".equals(m.path("body").asText()));
        ObjectNode picture = backend().getStore().get("pictures", moment.path("images").get(0).path("_id").asText());
        assertEquals(MEMBER_ID, picture.path("membership_id").asText());
        ObjectNode document = backend().getStore().get("amazonFiles", moment.path("files").get(0).path("_id").asText());
        assertEquals("rules.pdf", document.path("title").asText());
        assertArrayEquals(DeviceFiles.PDF, document.get("@bytes").binaryValue());
        assertTrue(texts(timeline.getView()).contains("rules.pdf"));
    }
}
