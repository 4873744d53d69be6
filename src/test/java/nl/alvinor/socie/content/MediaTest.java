/*
 * Covers the media module: the album list, an album's photos, the photo viewer, creating and
 * editing albums, the menu a member sees, and uploads. The helpers build on each other: openAlbum
 * goes through the side menu to an album, openViewer taps that album's first tile from photo(),
 * and photo() scrolls the album's list until a tile is laid out. Tests that add albums or
 * pictures, or rename an album, undo the change in a finally block. The rotation test destroys the
 * activity through its Robolectric controller and builds a new one from the saved bundle.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.media.AlbumFragment;

public class MediaTest extends ContentTest {
    private static final String MEDIA_MODULE = "5c2d40000000000000000007";
    private static final String SEASON_ALBUM = "5c2da0000000000000000001";

    /**
     * Clicks "Photos" in the side menu, waits for the album title on the media screen and clicks
     * it; the fragment shown afterwards is the album screen.
     */
    private static Fragment openAlbum(MainActivity main, String title) {
        click(openMenu(main), "Photos");
        Fragment media = shown(main);
        waitForText(media.requireView(), title);
        click(media.requireView(), title);
        return shown(main);
    }

    /** The viewer of the first photo of the season opening album. */
    private static Fragment openViewer(MainActivity main) {
        photo(openAlbum(main, "Season opening")).performClick();
        // The viewer is added to the activity's own fragment manager under the tag "MEDIA_VIEWER",
        // not to the tab's child manager, so it is looked up there.
        waitUntil("the viewer", () -> main.getSupportFragmentManager().findFragmentByTag("MEDIA_VIEWER") != null);
        return main.getSupportFragmentManager().findFragmentByTag("MEDIA_VIEWER");
    }

    /** The first photo tile of the album, below its header. */
    private static View photo(Fragment album) {
        RecyclerView photos = album.requireView().findViewById(R.id.photos_recycler_view);
        // More than one item is needed because item 0 is the album header.
        waitUntil("the photos", () -> photos.getAdapter().getItemCount() > 1);
        // Scrolling by one list height brings the first tiles below the header into view, so they
        // are bound and laid out.
        photos.scrollBy(0, photos.getHeight());
        // Tiles are found by the simple class name "PhotoWidget"; the wait covers the layout that
        // follows the scroll.
        waitUntil("a photo", () -> ofType(photos, "PhotoWidget") != null);
        return ofType(photos, "PhotoWidget");
    }

    @Test
    public void mediaTabShowsAlbumsAndAlbumShowsPhotos() {
        MainActivity main = signIn(MEMBER);
        // openModule goes straight to the module by its id instead of through the side menu.
        main.openModule(MEDIA_MODULE);
        Fragment media = shown(main);
        waitForText(media.requireView(), "Winter indoor league");
        // a Facebook feed opens on its photos
        click(media.requireView(), "Club photos on Facebook");
        // The Facebook entry opens outside the app, so the started intent's data is the page's
        // photos URL.
        assertEquals("https://www.facebook.com/exampleclub/photos", nextStarted(main).getDataString());

        click(media.requireView(), "Season opening");
        Fragment album = shown(main);
        assertTrue(album instanceof AlbumFragment);
        waitForText(album.requireView(), "Photos of the clinic and the barbecue.");
        // Called only for its wait: the album must show at least one photo tile.
        photo(album);
    }

    @Test
    public void mediaThatFailsToLoadStopsLoading() {
        MainActivity main = signIn(MEMBER);
        // the page is gone from the server: its feed request fails
        backend().getStore().remove("pages", "5c2d50000000000000000003");
        click(openMenu(main), "Photos");
        waitForLoaderGone(shown(main), R.id.loading_animation_view);
    }

    @Test
    public void photoOpensInViewerWithItsUploader() {
        MainActivity main = signIn(MEMBER);
        // The viewer of the first photo must name who uploaded it.
        waitForText(openViewer(main).requireView(), "Anna de Vries");
    }

    @Test
    public void viewerMenuStillOpensAfterTheScreenTurns() {
        MainActivity main = signIn(MEMBER);
        openViewer(main);
        // the screen turns: Android saves the screen's state and builds it anew from that state
        ActivityController<MainActivity> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        Bundle state = new Bundle();
        screen.pause().saveInstanceState(state).stop().destroy();
        // The new activity is built from the old intent and set up with the saved bundle, so the
        // fragment manager restores the viewer from state and the test does not reopen it.
        MainActivity turned = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        Fragment viewer = turned.getSupportFragmentManager().findFragmentByTag("MEDIA_VIEWER");
        // Opening the menu of the restored viewer must still show a dialog with "Share", so the
        // restored viewer still opens its menu.
        viewer.requireView().findViewById(R.id.menu_button).performClick();
        waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share");
    }

    @Test
    public void newAlbumIsSavedWithItsTitleAndNeedsOne() {
        MainActivity main = signIn(MEMBER);
        main.openModule(MEDIA_MODULE);
        Fragment media = shown(main);
        ((Toolbar) media.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_album_add, 0);
        // Called only to idle the main looper so the sheet gets added.
        shown(main);
        DialogFragment sheet = (DialogFragment) media.getChildFragmentManager().findFragmentByTag("NEW_ALBUM");
        View view = sheet.requireView();
        // The album count before saving lets the wait below detect exactly one new album.
        int albums = backend().getStore().all("albums").size();

        view.findViewById(R.id.right_button).performClick();
        // Saving with an empty title must set the "Required" error on the field; no album is
        // stored, which the count check further down would reveal.
        assertEquals("Required", String.valueOf(((EditText) view.findViewById(R.id.title_edit_text)).getError()));

        ((EditText) view.findViewById(R.id.title_edit_text)).setText("Summer camp");
        // The edit-by-everyone choice must be stored as editBy "EVERYONE".
        view.findViewById(R.id.edit_by_everyone_radio_button).performClick();
        view.findViewById(R.id.right_button).performClick();
        waitUntil("the new album", () -> backend().getStore().all("albums").size() == albums + 1);
        ObjectNode album = backend().getStore().first("albums", a -> "Summer camp".equals(a.path("title").asText()));
        try {
            assertEquals("EVERYONE", album.path("editBy").asText());
            // The new album belongs to the media module's page, the same page id whose removal
            // makes the feed fail in mediaThatFailsToLoadStopsLoading.
            assertEquals("5c2d50000000000000000003", album.path("page_id").asText());
            waitUntil("the sheet to close", () -> media.getChildFragmentManager().findFragmentByTag("NEW_ALBUM") == null);
        } finally {
            // The test album is removed even if an assertion fails, so the album count and list
            // stay as seeded for other tests.
            backend().getStore().remove("albums", album.path("_id").asText());
        }
    }

    @Test
    public void adminEditsAlbumTitle() {
        // The stored node is taken before the edit, so the wait below sees the backend's write on
        // it, and the finally block can put the seeded title back.
        ObjectNode stored = backend().getStore().get("albums", SEASON_ALBUM);
        try {
            MainActivity main = signIn(ADMIN);
            Fragment album = openAlbum(main, "Season opening");
            ((Toolbar) album.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sub_menu_item, 0);
            Dialog options = ShadowDialog.getLatestDialog();
            click(options.getWindow().getDecorView(), "Edit");
            shown(main);
            DialogFragment sheet = (DialogFragment) album.getChildFragmentManager().findFragmentByTag("EDIT_ALBUM");
            EditText title = sheet.requireView().findViewById(R.id.title_edit_text);
            // The edit sheet must open filled with the current title.
            assertEquals("Season opening", title.getText().toString());
            title.setText("Season opening 2024");
            sheet.requireView().findViewById(R.id.right_button).performClick();
            waitUntil("the new title", () -> "Season opening 2024".equals(stored.path("title").asText()));
        } finally {
            stored.put("title", "Season opening");
        }
    }

    @Test
    public void memberMayOnlyReportAdminsAlbum() {
        MainActivity main = signIn(MEMBER);
        // "Winter indoor league" is the admin's album, so the member's menu must be limited.
        Fragment album = openAlbum(main, "Winter indoor league");
        Toolbar toolbar = album.requireView().findViewById(R.id.toolbar);
        waitForText(album.requireView(), "The indoor league finals.");
        // A member may not add photos to someone else's album, so that menu item must be hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.add_photos_item).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.sub_menu_item, 0);
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitForText(options, "Report");
        // Only "Report" is offered; "Edit" and "Remove" must be absent.
        assertFalse(texts(options).contains("Edit"));
        assertFalse(texts(options).contains("Remove"));
    }

    @Test
    public void pickedPhotoIsUploadedToAlbum() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Granting the image read permission up front lets the add-photos button go straight to
        // the picker.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        File file = new File(app.getCacheDir(), "court.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG in the cache dir stands for the picked photo; its file URI is returned
            // as the picker's result.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album's picture count before the upload; the wait below expects exactly one more.
        int photos = backend().getStore().where("pictures", "album_id", SEASON_ALBUM).size();

        MainActivity main = signIn(MEMBER);
        Fragment album = openAlbum(main, "Season opening");
        ((Toolbar) album.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_photos_item, 0);
        shown(main);
        // The sheet just added is taken as the last fragment in the album's child fragment
        // manager.
        Fragment sheet = album.getChildFragmentManager().getFragments().get(album.getChildFragmentManager().getFragments().size() - 1);
        sheet.requireView().findViewById(R.id.add_photos_button).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker's start is captured and answered with RESULT_OK and the file URI, as if the
        // user had chosen that image.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        sheet.requireView().findViewById(R.id.right_button).performClick();

        try {
            waitUntil("the upload", () -> backend().getStore().where("pictures", "album_id", SEASON_ALBUM).size() == photos + 1);
        } finally {
            // Removes every picture of the album except the one with the seeded id, so the upload
            // and any stray extra copy are gone while the seeded photo stays.
            backend().getStore().removeWhere("pictures", p -> SEASON_ALBUM.equals(p.path("album_id").asText())
                    && !"5c2dfa000000000000000001".equals(p.path("_id").asText()));
        }
    }
}
