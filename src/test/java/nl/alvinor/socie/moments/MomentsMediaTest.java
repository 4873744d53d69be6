/*
 * Seeds a moment holding a picture and a document, then opens the media and documents screen from
 * the timeline's more menu. It checks that the media tab lists one image tile and that the
 * documents tab lists the document while the timeline behind is hidden. It then checks that Back
 * returns to the same timeline with its posts. A second test opens the about text from the
 * timeline and checks that, once read, it is left out of a freshly opened moments screen. upload
 * writes records straight into the backend's store, and count tallies the visible views of a type.
 */
package nl.alvinor.socie.moments;


import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import nl.alvinor.socie.module.sharemoment.MomentsAboutFragment;
import nl.alvinor.socie.module.sharemoment.media.MediaImageView;
import nl.alvinor.socie.module.sharemoment.media.MomentsMediaPagerFragment;

public class MomentsMediaTest extends MomentsAppTest {

    /** An upload the way the backend keeps it. */
    private static String upload(String collection, String title, String type, String mime, byte[] bytes) {
        // Builds the record the way the backend keeps an upload and returns the _id the store
        // gives it.
        ObjectNode upload = new ObjectMapper().createObjectNode();
        upload.put("community_id", COMMUNITY_ID);
        upload.put("membership_id", DAAN_ID);
        upload.put("title", title);
        // The extension is the text after the last dot, so club-rules.pdf gives pdf; a title with
        // no dot gives the whole title, since lastIndexOf returns -1.
        upload.put("extension", title.substring(title.lastIndexOf('.') + 1));
        upload.put("fileType", mime);
        upload.put("type", type);
        upload.put("@bytes", bytes);
        return backend().getStore().insert(collection, upload).path("_id").asText();
    }

    /**
     * An invisible view hides its whole subtree, so it and its children add 0 to the count.
     */
    private static int count(View view, Class<?> type) {
        if (view == null || view.getVisibility() != View.VISIBLE) return 0;
        int found = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found += count(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    @Test
    public void mediaAndDocumentsListWhatMomentsHoldUntilBack() {
        String picture = upload("pictures", "court.png", "IMAGE", "image/png", DeviceFiles.PNG);
        String document = upload("amazonFiles", "club-rules.pdf", "DOCUMENT", "application/pdf", DeviceFiles.PDF);
        ObjectNode moment = addMoment(DAAN_ID, "The new club rules, with a photo of court 1");
        moment.putArray("images").addObject().put("_id", picture);
        ArrayNode files = moment.putArray("files");
        files.addObject().put("_id", document).put("title", "club-rules.pdf").put("type", "DOCUMENT").put("extension", "pdf");

        MainActivity main = signIn(MEMBER);
        Fragment timeline = openTimeline(main);
        ((Toolbar) timeline.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.more_menu_item, 0);
        waitUntil("the menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.moments_media_and_documents));

        // Exactly one image tile is expected, for the one picture the seeded moment holds.
        waitUntil("the media", () -> screen(main) instanceof MomentsMediaPagerFragment && count(screen(main).getView(), MediaImageView.class) == 1);
        TabLayout tabs = screen(main).requireView().findViewById(R.id.tab_layout);
        // The documents tab is found by its label rather than its index, so the order of the tabs
        // does not matter.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(R.string.common_documents).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        }
        // texts returns an empty list for a view that is not visible, so an empty list for the
        // timeline means it is hidden under the documents screen.
        waitUntil("the document over the timeline", () -> texts(screen(main).getView()).contains("club-rules.pdf") && texts(timeline.getView()).isEmpty());

        // Back shows the timeline again, with its posts
        main.onBackPressed();
        // Back must show the same timeline instance, not a new one, with its posts still there.
        waitUntil("the timeline's posts", () -> screen(main) == timeline && texts(timeline.getView()).contains("Anyone up for a game on Thursday evening?"));
    }

    @Test
    public void aboutOpensFromTimelineAndShowsOnlyUntilRead() {
        MainActivity main = signIn(MEMBER);
        FragmentShareMoment timeline = openTimeline(main);
        tap(timeline.getView(), "About moments");
        waitUntil("the about text", () -> screen(main) instanceof MomentsAboutFragment
                && texts(screen(main).getView()).contains("Share what happens at the club: photos, results and plans. Be kind."));

        // the next time the moments open (here from the menu's module link), the read text is left out
        main.openModule(MOMENTS_MODULE_ID);
        // The screen must be a new moments fragment, not the old timeline, so the about block is
        // judged on a freshly built list.
        waitUntil("the moments without the about block", () -> screen(main) instanceof FragmentShareMoment && screen(main) != timeline
                && texts(screen(main).getView()).contains("Anyone up for a game on Thursday evening?")
                && !texts(screen(main).getView()).contains("About moments"));
    }
}
