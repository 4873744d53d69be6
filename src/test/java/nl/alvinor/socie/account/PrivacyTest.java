/*
 * Checks privacy for a community that @Before switches to the Socie app type. It covers the
 * settings screen reached from My Membership and the privacy check shown at sign-in. Settings
 * tests change choices on the fragment, press the toolbar's right button, and read the
 * membership's privacy node from the store to see what was saved. The check test removes the
 * stored modified stamp so that sign-in adds the check screen; skipping it must then write a new
 * stamp.
 */
package nl.alvinor.socie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.account.MyMembershipFragment;
import nl.alvinor.socie.module.account.privacy.CheckPrivacyFragment;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;

/** The privacy check and settings of a Socie community (an AllUnited club has its own privacy screen, and no check). */
public class PrivacyTest extends ScreenTest {

    /**
     * Runs before each test, ahead of any sign-in, so the app loads the changed type.
     */
    @Before
    public void socieCommunity() {
        backend().getStore().get("communities", "5c2d10000000000000000001").put("appType", "SOCIE");
    }

    private static ObjectNode privacyOfMark() {
        // If the membership has no privacy object, path() returns a missing node and the cast
        // throws ClassCastException. The node is fetched anew on each call, so waits see saved
        // values.
        return (ObjectNode) backend().getStore().get("memberships", "5c2d30000000000000000002").path("privacy");
    }

    @Test
    public void hideProfileFromPrivacySettings() {
        MainActivity main = signIn(MEMBER);
        MyMembershipFragment membership = AccountTest.openMyMembership(main);
        membership.requireView().findViewById(R.id.edit_privacy_option_widget).performClick();
        PrivacySettingsFragment settings = added(membership.getChildFragmentManager(), PrivacySettingsFragment.class);
        // Waits until the loading animation is no longer VISIBLE, so the form is loaded before it
        // is changed.
        waitUntil("the privacy settings", () -> settings.requireView().findViewById(R.id.loading_animation_view).getVisibility() != View.VISIBLE);

        settings.requireView().findViewById(R.id.profile_visibility_button).performClick();
        tap(lastDialog(), "Hidden");
        settings.requireView().findViewById(R.id.toolbar).findViewById(R.id.right_button).performClick();
        // Polls the stored visibilityLevel instead of the screen, so the test passes only once
        // HIDDEN has reached the store.
        waitUntil("the hidden profile", () -> "HIDDEN".equals(privacyOfMark().path("visibilityLevel").asText()));
    }

    private static PrivacySettingsFragment openPrivacySettings(MyMembershipFragment membership) {
        membership.requireView().findViewById(R.id.edit_privacy_option_widget).performClick();
        PrivacySettingsFragment settings = added(membership.getChildFragmentManager(), PrivacySettingsFragment.class);
        waitUntil("the privacy settings", () -> settings.requireView().findViewById(R.id.loading_animation_view).getVisibility() != View.VISIBLE);
        return settings;
    }

    private static void save(PrivacySettingsFragment settings) {
        settings.requireView().findViewById(R.id.toolbar).findViewById(R.id.right_button).performClick();
        // Saving ends with the fragment no longer added, and the assertions read the store only
        // after that.
        waitUntil("the privacy settings to be saved", () -> !settings.isAdded());
    }

    @Test
    public void hiddenStreetStaysHiddenWhenSavedAgain() {
        MainActivity main = signIn(MEMBER);
        MyMembershipFragment membership = AccountTest.openMyMembership(main);
        PrivacySettingsFragment settings = openPrivacySettings(membership);
        View street = waitForText(settings.requireView().findViewById(R.id.address_group_view), "Street");
        while (!(street instanceof VisibleProfileDataView)) street = (View) street.getParent();
        street.findViewById(R.id.enabled_switch).performClick();
        save(settings);
        assertEquals("HIDDEN", privacyOfMark().path("streetName").asText());

        // opened again and saved as it is, the street stays hidden
        save(openPrivacySettings(membership));
        // Saving the settings unchanged must keep HIDDEN and not reset the street to visible.
        assertEquals("HIDDEN", privacyOfMark().path("streetName").asText());
    }

    @Test
    public void firstRunAsksToCheckPrivacyUntilSkipped() {
        // The old stamp is kept so the test can tell that a new one was written. Removing it makes
        // sign-in add the check screen.
        String before = privacyOfMark().path("modified").asText();
        privacyOfMark().remove("modified");
        MainActivity main = signIn(MEMBER);
        CheckPrivacyFragment check = added(main.getSupportFragmentManager(), CheckPrivacyFragment.class);
        assertEquals("Visible", text(check.requireView(), R.id.visibility_text_view));

        check.requireView().findViewById(R.id.skip_button).performClick();
        // Skipping must write a new modified stamp and leave visibilityLevel at VISIBLE.
        waitUntil("the privacy to count as checked", () -> privacyOfMark().hasNonNull("modified"));
        assertNotEquals(before, privacyOfMark().path("modified").asText());
        assertEquals("VISIBLE", privacyOfMark().path("visibilityLevel").asText());
        // The fragment may still be mid-removal here, so either being removed or no longer being
        // added passes.
        assertTrue(check.isRemoving() || !check.isAdded());
    }
}
