/*
 * Checks that the edit-profile option on the member's My Membership screen opens a different
 * bottom sheet for each community app type, and that saving that sheet writes to the membership
 * record in the backend store. A test may first rewrite the community's appType or a module's
 * preferences in the store. Then openEditProfile signs in, opens My Membership, clicks the option
 * and returns the sheet once it is added. The test finds an input by the text it shows and types a
 * new value. save presses the toolbar button, and after a confirmation the test reads the
 * membership back through mark().
 */
package nl.alvinor.socie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.account.MyMembershipFragment;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipAllUnited;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipExternal;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipScipio;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipSocie;

/** Edit profile picks its form by the community's app type (Example Club is a tennis club, an AllUnited app). */
public class EditProfileTest extends ScreenTest {

    /**
     * The membership record the tests change through the form and then read back from the store.
     */
    private static final String MARK = "5c2d30000000000000000002";

    /**
     * The node is looked up on each call. path() gives a missing node instead of null, so an
     * absent field makes asText() return an empty string and the assertion fails rather than
     * throwing.
     */
    private static ObjectNode mark() {
        return backend().getStore().get("memberships", MARK);
    }

    /**
     * Tests call this before openEditProfile signs in, so the app loads the changed type. Tests
     * that skip this call expect the AllUnited sheet.
     */
    private static void communityAppType(String appType) {
        backend().getStore().get("communities", "5c2d10000000000000000001").put("appType", appType);
    }

    /**
     * added() waits for a fragment of the expected class among the membership screen's child
     * fragments. If the app type opens another sheet, the test fails in that wait instead of with
     * a cast error.
     */
    private static <T extends Fragment> T openEditProfile(Class<T> type) {
        MainActivity main = signIn(MEMBER);
        MyMembershipFragment membership = AccountTest.openMyMembership(main);
        membership.requireView().findViewById(R.id.edit_profile_option_widget).performClick();
        return added(membership.getChildFragmentManager(), type);
    }

    /** The input field that shows the text. */
    private static EditText field(View root, String text) {
        // The matching input may not be on screen yet, hence the wait. Only EditText matches
        // count, so a label that shows the same text is skipped.
        waitUntil("a field with " + text, () -> withText(root, text).stream().anyMatch(v -> v instanceof EditText));
        for (TextView view : withText(root, text)) if (view instanceof EditText) return (EditText) view;
        // Reached only if the field disappeared between the wait and the loop.
        throw new AssertionError();
    }

    private static void save(Fragment sheet) {
        // The save button is looked up inside the sheet's own toolbar, so a button with the same
        // id elsewhere is not clicked.
        sheet.requireView().findViewById(R.id.toolbar).findViewById(R.id.right_button).performClick();
    }

    @Test
    public void allUnitedFormSavesToThePartner() {
        BottomSheetEditMembershipAllUnited sheet = openEditProfile(BottomSheetEditMembershipAllUnited.class);
        field(sheet.requireView(), "Utrecht").setText("Amersfoort");
        save(sheet);
        // This sheet confirms with "saved" text in its done container. The store is read only
        // after that text appears.
        waitForText(sheet.requireView().findViewById(R.id.done_container), "saved");
        assertEquals("Amersfoort", mark().path("address").path("city").asText());
    }

    @Test
    public void allUnitedFormShowsWhatThePartnerRejects() {
        BottomSheetEditMembershipAllUnited sheet = openEditProfile(BottomSheetEditMembershipAllUnited.class);
        // Clearing the required last name makes the save fail. The rejection comes back as a
        // toast, the stored value must stay as it was, and the done container must not become
        // visible.
        field(sheet.requireView(), "Jansen").setText("");
        save(sheet);
        waitForToast("Last name is required.");
        assertEquals("Jansen", mark().path("person").path("lastName").asText());
        assertTrue(sheet.requireView().findViewById(R.id.done_container).getVisibility() != View.VISIBLE);
    }

    @Test
    public void socieFormPatchesTheMembership() {
        communityAppType("SOCIE");
        BottomSheetEditMembershipSocie sheet = openEditProfile(BottomSheetEditMembershipSocie.class);
        field(sheet.requireView(), "Utrecht").setText("Amersfoort");
        save(sheet);
        waitForToast("Saved");
        assertEquals("Amersfoort", mark().path("address").path("city").asText());
    }

    @Test
    public void churchWithoutEditableMembersOnlyEditsAbout() {
        communityAppType("CHURCH");
        // with() gives the existing preferences object, or creates one if there is none, so the
        // flag can be set before sign-in. With the flag off, the test edits only the about field.
        backend().getStore().get("modules", "5c2d40000000000000000006").with("preferences").put("isMembershipEditable", false);
        BottomSheetEditMembershipScipio sheet = openEditProfile(BottomSheetEditMembershipScipio.class);
        // The about field is set only once the loading container is GONE, so the test acts on the
        // loaded form.
        waitUntil("the profile", () -> sheet.requireView().findViewById(R.id.loading_animation_container).getVisibility() == View.GONE);
        ((EditText) sheet.requireView().findViewById(R.id.about_edit_text)).setText("Plays doubles on Sunday");
        save(sheet);
        waitForToast("Saved");
        assertEquals("Plays doubles on Sunday", mark().path("person").path("about").asText());
    }

    @Test
    public void congressusFormSavesTheExternalProfile() {
        communityAppType("CONGRESSUS_STUDENT");
        BottomSheetEditMembershipExternal sheet = openEditProfile(BottomSheetEditMembershipExternal.class);
        field(sheet.requireView(), "Utrecht").setText("Amersfoort");
        save(sheet);
        waitForText(sheet.requireView().findViewById(R.id.done_container), "saved");
        assertEquals("Amersfoort", mark().path("address").path("city").asText());
    }

    @Test
    public void congressusFormKeepsThePhotoItDidNotChange() {
        communityAppType("CONGRESSUS_STUDENT");
        // A photo URL on the backend's own host is stored on the person before sign-in. After a
        // save that changes only the address, it must be unchanged, so the sheet has to send back
        // the photo it did not edit.
        String photo = backend().getUrl() + "communities/5c2d10000000000000000001/pictures/5c2dfa000000000000000001";
        ((ObjectNode) mark().get("person")).put("photo", photo);
        BottomSheetEditMembershipExternal sheet = openEditProfile(BottomSheetEditMembershipExternal.class);
        field(sheet.requireView(), "Utrecht").setText("Amersfoort");
        save(sheet);
        waitForText(sheet.requireView().findViewById(R.id.done_container), "saved");
        assertEquals("Amersfoort", mark().path("address").path("city").asText());
        assertEquals(photo, mark().path("person").path("photo").asText());
    }
}
