/*
 * Answers questions about groups for the screens that show them: display names and avatars with
 * fallbacks, colours, opening a group, and the current user's admin, member and invitation state.
 * Most methods accept a null group or null lists and then return an empty, false, zero or null
 * result instead of failing. Membership lookups start from DataController's current membership and
 * compare ids ignoring case, while roles are compared exactly against ROLE_ADMIN. leaveGroup hands
 * a dialog a listener that, once the server confirms, marks the group and the GROUPS module type
 * in DataController before running the caller's callback.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupModuleResponse;
import nl.alvinor.socie.model.modules.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.modules.groups.GroupNonMembersStatus;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.groups.GroupType;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.groups.group_timeline.LastMemberLeaveGroupDialog;
import nl.alvinor.socie.util.Util;

/**
 * Names, colours, avatars, navigation and the current user's role in groups.
 */
public final class GroupHelper {

    /**
     * Compared case-sensitively with the role strings of group memberships, so a role of "admin"
     * in lower case does not count as admin.
     */
    private static final String ROLE_ADMIN = "ADMIN";

    private GroupHelper() {
        // not initializable
    }

    /**
     * Both public overloads reduce the group to its name and share the private fallback, so a null
     * group and a group with an empty name give the same text.
     */
    public static String getName(Context context, AppendedGroup group) {
        return getName(context, group != null ? group.name : null);
    }

    public static String getName(Context context, Group group) {
        return getName(context, group != null ? group.getName() : null);
    }

    private static String getName(Context context, String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // Without a context no string resource can be read, so the result is then an empty string
        // rather than null.
        return context != null ? context.getString(R.string.groups_unknown_group) : "";
    }

    /**
     * The group's own colour, or the community's primary colour when it has none.
     */
    public static int getColor(Context context, AppendedGroup group) {
        if (group != null) {
            // A colour that parses to TRANSPARENT is treated like no colour at all, so a fully
            // transparent group colour also falls back to the primary colour.
            int color = ColorHelper.parseColor(group.color);
            if (color != Color.TRANSPARENT) {
                return color;
            }
        }
        return ColorHelper.getPrimaryColor(context);
    }

    public static GroupModuleResponse getModule(AppendedGroup group, ModuleType type) {
        // A null group gives null without consulting any module list.
        return group != null ? group.getFirstModuleOfType(type) : null;
    }

    /**
     * Opens the group's timeline, or its member page when the group has no timeline: in the
     * current tab inside MainActivity, otherwise in a full screen activity.
     */
    public static void openGroup(Context context, AppendedGroup group) {
        if (context == null || group == null) {
            return;
        }

        // showTimeline picks the start screen, and the same destination is used by both navigation
        // paths below.
        int destination = group.showTimeline ? R.id.group_timeline_fragment : R.id.group_fragment;

        // Inside MainActivity the destination is opened through its navigation with the group as a
        // bundle argument; from any other context, including one that resolves to no activity, a
        // FullScreenFragmentActivity is started with the destination as its start screen. Both
        // paths pass the group under the key "group".
        Activity activity = Util.getActivityByContext(context);
        if (activity instanceof MainActivity) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", group);
            NavigationHelper.navigate(context, destination, bundle);
        } else {
            Intent intent = new Intent(context, FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", destination);
            intent.putExtra("group", group);
            context.startActivity(intent);
        }
    }

    /**
     * The letters from the server, else the initials of the name.
     */
    public static String getAvatarLetters(AppendedGroup group) {
        if (group == null) {
            return "";
        }
        // Letters provided by the server are returned as they are, without trimming or
        // upper-casing.
        if (!TextUtils.isEmpty(group.avatarLetters)) {
            return group.avatarLetters;
        }
        return getInitials(group.name);
    }

    /**
     * Unlike the AppendedGroup variant, this never uses server letters and always derives the
     * initials from the name.
     */
    public static String getAvatarInitials(Group group) {
        return group != null ? getInitials(group.getName()) : "";
    }

    /**
     * The first letters of the first two words, e.g. "JO" for "Juniors Orange".
     */
    private static String getInitials(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        // Trimming first keeps leading spaces from producing an empty first word; e.g. "  under 12
        // team" splits into "under", "12", "team" and gives "U1", since nothing is appended after
        // two letters even though the loop visits every word.
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(word.charAt(0));
            }
        }
        // A single-word name such as "seniors" gives just "S"; toUpperCase uses the device's
        // default locale.
        return initials.toString().toUpperCase();
    }

    public static String getAvatarUrl(Context context, AppendedGroup group) {
        return getAvatarUrl(context, group, false);
    }

    /**
     * Large gives the full image instead of the thumbnail; null when the group has no picture.
     */
    public static String getAvatarUrl(Context context, AppendedGroup group, boolean large) {
        if (group == null) {
            return null;
        }
        // Only the first image is considered; if that entry is null the group is treated as having
        // no uploaded picture, even when later images exist.
        String imageId = group.images != null && group.images.length > 0 && group.images[0] != null ? group.images[0].get_id() : null;
        return getAvatarUrl(context, imageId, group.photo, large);
    }

    public static String getAvatarUrl(Context context, GroupResponse group) {
        return getAvatarUrl(context, group, false);
    }

    public static String getAvatarUrl(Context context, GroupResponse group, boolean large) {
        // A response without appendedGroup yields null through the null check of the AppendedGroup
        // overload.
        return group != null ? getAvatarUrl(context, group.appendedGroup, large) : null;
    }

    public static String getAvatarUrl(Context context, Group group, boolean large) {
        if (group == null) {
            return null;
        }
        List<KeyId> images = group.getImages();
        // Same first-image rule as the AppendedGroup variant, applied to a list instead of an
        // array.
        String imageId = images != null && !images.isEmpty() && images.get(0) != null ? images.get(0).get_id() : null;
        return getAvatarUrl(context, imageId, group.getPhoto(), large);
    }

    /**
     * A picture uploaded to the community (imageId) wins over an external photo URL.
     */
    private static String getAvatarUrl(Context context, String imageId, String photo, boolean large) {
        if (!TextUtils.isEmpty(imageId)) {
            // large only chooses between the two ImageHelper URL builders for the same image id;
            // an external photo has a single URL, so large is ignored for it.
            return large ? ImageHelper.getLargeImageById(context, imageId) : ImageHelper.getThumbImageById(context, imageId);
        }
        if (!TextUtils.isEmpty(photo)) {
            return photo;
        }
        return null;
    }

    public static boolean isCurrentUserAdmin(GroupResponse group) {
        // Uses the flag the response carries for the current membership instead of scanning
        // groupMemberships as isUserAdmin does.
        return group != null && group.isCurrentMembershipAdmin();
    }

    public static boolean isUserAdmin(GroupResponse group, String membershipId) {
        GroupMembershipResponse groupMembership = getGroupMembership(group, membershipId);
        return groupMembership != null && ROLE_ADMIN.equals(groupMembership.role);
    }

    /**
     * Group admins and community admins may add members, as long as the group is not archived.
     */
    public static boolean canAddMembers(GroupResponse group) {
        // Archived groups are refused before any role check, so even community admins cannot add
        // members to them.
        if (group == null || group.appendedGroup == null || group.appendedGroup.state == DocumentState.ARCHIVED) {
            return false;
        }
        // Otherwise either the group admin flag or the community-wide admin role is enough.
        return isCurrentUserAdmin(group) || SocieAuthHandler.isMeMembershipAdmin();
    }

    public static boolean isCurrentMembershipInGroup(GroupResponse group) {
        Membership me = DataController.getInstance().getMeMembership();
        // With no current membership the answer is false.
        return me != null && getGroupMembership(group, me.get_id()) != null;
    }

    /**
     * The group membership of the given member, or null.
     */
    public static GroupMembershipResponse getGroupMembership(GroupResponse group, String membershipId) {
        // Ids are compared ignoring case; when the list holds duplicates, the first matching entry
        // wins.
        if (group != null && group.groupMemberships != null && membershipId != null) {
            for (GroupMembershipResponse groupMembership : group.groupMemberships) {
                if (groupMembership != null && membershipId.equalsIgnoreCase(groupMembership.membership_id)) {
                    return groupMembership;
                }
            }
        }
        return null;
    }

    public static List<GroupMembershipResponse> getGroupMembershipAdmins(GroupResponse group) {
        // A new list on every call, empty rather than null when there are no admins or no group.
        List<GroupMembershipResponse> admins = new ArrayList<>();
        if (group != null && group.groupMemberships != null) {
            for (GroupMembershipResponse groupMembership : group.groupMemberships) {
                if (groupMembership != null && ROLE_ADMIN.equals(groupMembership.role)) {
                    admins.add(groupMembership);
                }
            }
        }
        return admins;
    }

    public static int getAdminCount(GroupResponse group) {
        // Builds the full admin list only to count it.
        return getGroupMembershipAdmins(group).size();
    }

    /**
     * Whether the current user is invited to or has asked to join the group; null otherwise.
     */
    public static GroupNonMembersStatus getCurrentNonMemberStatus(GroupResponse group) {
        Membership me = DataController.getInstance().getMeMembership();
        if (me == null) {
            return null;
        }
        // Looked up among nonMembers rather than groupMemberships, so a user who is already a
        // member gets null here.
        GroupNonMembersResponse nonMember = getNonMember(group, me.get_id());
        return nonMember != null ? nonMember.status : null;
    }

    public static boolean isMembershipInvited(GroupResponse group, String membershipId) {
        GroupNonMembersResponse nonMember = getNonMember(group, membershipId);
        // Only INVITED counts; a REQUESTED_ACCESS entry for the same member gives false.
        return nonMember != null && nonMember.status == GroupNonMembersStatus.INVITED;
    }

    private static GroupNonMembersResponse getNonMember(GroupResponse group, String membershipId) {
        if (group != null && group.nonMembers != null && membershipId != null) {
            for (GroupNonMembersResponse nonMember : group.nonMembers) {
                // Entries without an appendedMembership cannot be matched and are skipped.
                if (nonMember != null && nonMember.appendedMembership != null && membershipId.equalsIgnoreCase(nonMember.appendedMembership._id)) {
                    return nonMember;
                }
            }
        }
        return null;
    }

    /**
     * Members who asked to join and wait for an admin.
     */
    public static int getOpenRequestCount(GroupResponse group) {
        return countNonMembers(group, GroupNonMembersStatus.REQUESTED_ACCESS);
    }

    /**
     * Invites not yet accepted or declined.
     */
    public static int getOutstandingInvitesCount(GroupResponse group) {
        return countNonMembers(group, GroupNonMembersStatus.INVITED);
    }

    private static int countNonMembers(GroupResponse group, GroupNonMembersStatus status) {
        int count = 0;
        if (group != null && group.nonMembers != null) {
            for (GroupNonMembersResponse nonMember : group.nonMembers) {
                // Statuses are enum constants compared with ==; a null status argument would count
                // the entries whose status is null.
                if (nonMember != null && nonMember.status == status) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The groups of the given type, in their order; a group without a type counts as DEFAULT.
     */
    public static List<AppendedGroup> filter(AppendedGroup[] groups, GroupType type) {
        List<AppendedGroup> filtered = new ArrayList<>();
        if (groups != null) {
            for (AppendedGroup group : groups) {
                // A group with a null type maps to DEFAULT before comparing, so filtering for
                // DEFAULT includes untyped groups, while passing a null type matches nothing.
                if (group != null && (group.type == null ? GroupType.DEFAULT : group.type) == type) {
                    filtered.add(group);
                }
            }
        }
        return filtered;
    }

    /**
     * The group of the first volunteer that stands for a group, or null.
     */
    public static AppendedGroup getFirstGroupAppearance(List<AllUnitedShiftVolunteer> volunteers) {
        if (volunteers != null) {
            for (AllUnitedShiftVolunteer volunteer : volunteers) {
                // Volunteers are checked in list order and those without a group are skipped; the
                // result is null when none has one.
                if (volunteer != null && volunteer.hasGroup()) {
                    return volunteer.getAppendedGroup();
                }
            }
        }
        return null;
    }

    /**
     * Asks for confirmation, then leaves the group; onGroupLeft runs once the server confirmed.
     * The groups overview reloads when shown again.
     */
    public static void leaveGroup(Context context, GroupResponse group, Runnable onGroupLeft) {
        if (context == null || group == null) {
            return;
        }
        // The dialog handles the confirmation and the leave request; this listener only runs on a
        // successful response.
        new LastMemberLeaveGroupDialog(context, group, new VolleyFeedLoader.SocieVolleyFeedListener<Void>(context) {
            @Override
            public void onResponse(Void response) {
                // The group id and module type are marked in DataController before onGroupLeft
                // runs, so whatever the callback shows next already sees the marks.
                DataController.getInstance().setObjectIdToUpdate(group._id);
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                if (onGroupLeft != null) {
                    onGroupLeft.run();
                }
            }
        }).show();
    }
}
