package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.memberships.MembershipGender;
import nl.alvinor.socie.util.Util;

/**
 * Names, avatars and permissions of memberships.
 */
public final class MembershipHelper {

    private MembershipHelper() {
        // not initializable
    }

    /**
     * The full name from the server, else first, middle and last name joined by spaces. Without a
     * name the "unknown member" text is returned, or "" when there is no context.
     */
    public static String getFullName(Context context, AppendedMembership membership) {
        if (membership != null) {
            if (!TextUtils.isEmpty(membership.fullName)) {
                return membership.fullName;
            }

            StringBuilder name = new StringBuilder();
            // For example "John", null, "Smith" gives "John Smith"; empty parts add no space.
            for (String part : new String[]{membership.firstName, membership.middleName, membership.lastName}) {
                if (!TextUtils.isEmpty(part)) {
                    if (name.length() > 0) {
                        name.append(' ');
                    }
                    name.append(part.trim());
                }
            }
            if (name.length() > 0) {
                return name.toString();
            }
        }
        // Also reached for a null membership.
        return context != null ? context.getString(R.string.common_membership_unknown) : "";
    }

    /**
     * The letters from the server, else the initials of the first and last name, e.g. "JS" for
     * John Smith. Empty for a null membership.
     */
    public static String getAvatarLetters(AppendedMembership membership) {
        if (membership == null) {
            return "";
        }
        if (!TextUtils.isEmpty(membership.avatarLetters)) {
            return membership.avatarLetters;
        }

        // Only the first and last name count. A single name gives one letter, and no name gives
        // "".
        StringBuilder letters = new StringBuilder();
        if (!TextUtils.isEmpty(membership.firstName)) {
            letters.append(membership.firstName.trim().charAt(0));
        }
        if (!TextUtils.isEmpty(membership.lastName)) {
            letters.append(membership.lastName.trim().charAt(0));
        }
        // Upper-cased here, so " john" and "smith" give "JS". Letters from the server are returned
        // as they are.
        return letters.toString().toUpperCase();
    }

    public static String getAvatarUrl(Context context, AppendedMembership membership) {
        return getAvatarUrl(context, membership, false);
    }

    /**
     * Large gives the full image instead of the thumbnail; null when the member has no picture.
     */
    public static String getAvatarUrl(Context context, AppendedMembership membership, boolean large) {
        if (membership == null) {
            return null;
        }
        return getAvatarUrl(context, membership.image_id, membership.photo, large);
    }

    public static String getAvatarUrl(Context context, String imageId, String photo) {
        return getAvatarUrl(context, imageId, photo, false);
    }

    /**
     * A picture uploaded to the community (imageId) wins over an external photo URL.
     */
    private static String getAvatarUrl(Context context, String imageId, String photo, boolean large) {
        // Thumbnail unless large is asked for; the external photo has only one size.
        if (!TextUtils.isEmpty(imageId)) {
            return large ? ImageHelper.getLargeImageById(context, imageId) : ImageHelper.getThumbImageById(context, imageId);
        }
        if (!TextUtils.isEmpty(photo)) {
            return photo;
        }
        return null;
    }

    /**
     * Opens the membership screen: in the current tab inside MainActivity, otherwise in a full
     * screen activity. A null membership opens nothing.
     */
    public static void openMembership(Context context, AppendedMembership membership) {
        if (context == null || membership == null) {
            return;
        }

        Activity activity = Util.getActivityByContext(context);
        // In MainActivity the screen goes on the selected tab's back stack. Both paths pass the id
        // as "membership_id".
        if (activity instanceof MainActivity) {
            Bundle bundle = new Bundle();
            bundle.putString("membership_id", membership._id);
            NavigationHelper.navigate(context, R.id.membership_fragment, bundle);
        } else {
            Intent intent = new Intent(context, FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", R.id.membership_fragment);
            intent.putExtra("membership_id", membership._id);
            context.startActivity(intent);
        }
    }

    /**
     * Hidden and missing memberships both count as not visible.
     */
    public static boolean isMembershipVisible(AppendedMembership membership) {
        return membership != null && membership.isVisible;
    }

    public static boolean isMembershipVisible(Membership membership) {
        // A Membership without appended data counts as not visible.
        return membership != null && isMembershipVisible(membership.appendedMembership);
    }

    /**
     * A null or any other gender gives the unknown text. context must not be null.
     */
    public static String getGender(Context context, MembershipGender gender) {
        if (gender == MembershipGender.MALE) {
            return context.getString(R.string.common_gender_male);
        } else if (gender == MembershipGender.FEMALE) {
            return context.getString(R.string.common_gender_female);
        }
        return context.getString(R.string.common_gender_unknown);
    }

    /**
     * A member is asked to check his privacy settings while he never changed them. Guests, AllUnited
     * apps and communities that hide all profiles are never asked.
     */
    public static boolean shouldCheckPrivacySettings(Context context) {
        Membership me = DataController.getInstance().getMeMembership();
        // Without a loaded own membership nothing is asked.
        if (me == null || SocieAuthHandler.isMeMembershipGuest() || Util.isAppTypeAllUnited(context)) {
            return false;
        }

        Community community = DataController.getInstance().getCommunity();
        if (community != null && community.memberSettings != null && community.memberSettings.privacy != null && community.memberSettings.privacy.profilesHidden) {
            return false;
        }

        // Never changed means there is no privacy object, or no modified value in it.
        return me.getPrivacy() == null || me.getPrivacy().modified == null;
    }

    /**
     * The first member with the given id, or null.
     */
    public static MembersResponse filterFirstMember(List<MembersResponse> members, String membershipId) {
        if (members != null && membershipId != null) {
            for (MembersResponse member : members) {
                // Null entries are skipped, and the id must match exactly, including case.
                if (member != null && membershipId.equals(member._id)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * A user can edit his own membership and those of his family members; guests edit nothing.
     */
    public static boolean canEditMembership(String membershipId) {
        if (membershipId == null || SocieAuthHandler.isMeMembershipGuest()) {
            return false;
        }

        Membership me = DataController.getInstance().getMeMembership();
        // Ids are compared ignoring case, here and for the family memberships.
        if (me != null && membershipId.equalsIgnoreCase(me.get_id())) {
            return true;
        }

        List<AppendedMembership> familyMemberships = DataController.getInstance().getMeFamilyMemberships();
        // Without a loaded family list only the user's own membership is editable.
        if (familyMemberships != null) {
            for (AppendedMembership familyMembership : familyMemberships) {
                if (familyMembership != null && membershipId.equalsIgnoreCase(familyMembership._id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Church communities keep member data in their own administration unless the members module
     * allows editing in the app; other communities always edit here.
     */
    public static boolean isMembershipEditableByMembersModule() {
        Community community = DataController.getInstance().getCommunity();
        // The app type is matched ignoring case. Without a loaded community editing is allowed.
        if (community != null && "CHURCH".equalsIgnoreCase(community.getAppType())) {
            return ModuleHelper.isMembersModuleMembershipEditable();
        }
        return true;
    }
}
