/*
 * Builds the action list for a member's "more" bottom sheet. The constructor reads the signed-in
 * member, the community's app type and the edit rights from DataController and MembershipHelper.
 * It then adds options in a fixed order: privacy, edit, save contact, report, tennis profile and
 * unsubscribe, each only when its condition holds. Finally it hands the list to
 * setBottomSheetOptions. Each option's click listener captures the membership and opens a dialog,
 * an activity, a URL or a screen, and several of them dismiss this sheet. When membership is null
 * the sheet gets no options at all.
 */
package nl.alvinor.socie.module.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActTicketRegister;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.memberships.CommunityMembershipResponse;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.AllUnitedLeague;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class BottomSheetMoreContactInfo extends GenericBottomSheet {


    /**
     * Used twice: as the field name handed to BottomSheetUserReport and as the intent extra name
     * read by the unregister activity.
     */
    private static final String MEMBERSHIP_ID_KEY = "membership_id";

    public BottomSheetMoreContactInfo(@NonNull final Context context,
                                      @NonNull final String moduleId,
                                      @Nullable final CommunityMembershipResponse membership) {
        super(context);


        // Returning here skips setBottomSheetOptions, so a null membership leaves the sheet with
        // no options.
        if (membership == null) return;
        List<BottomSheetOption> items = new ArrayList<>();
        Membership meMembership = DataController.getInstance().getMeMembership();
        // IDs are compared ignoring case. When no own membership is loaded, isMine is false and
        // the save-contact option is offered.
        boolean isMine = meMembership != null && membership._id.equalsIgnoreCase(meMembership.get_id());
        // canEdit gates the privacy, edit and unsubscribe options.
        boolean canEdit = MembershipHelper.canEditMembership(membership._id);
        Community community = DataController.getInstance().getCommunity();
        String appType = community != null ? community.getAppType() : null;
        // A null app type makes isChurch false, because the comparison is called on the constant.
        boolean isChurch = "CHURCH".equalsIgnoreCase(appType);
        if (canEdit) {
            boolean isAllUnited = Util.isAppTypeAllUnited(appType);
            boolean isCongressus = Util.isAppTypeCongressus(appType);

            // AllUnited communities never get the privacy option. Every other editable case does.
            if (!isAllUnited) {
                BottomSheetOption privacySettingsBottomSheetOption = new BottomSheetOption();
                privacySettingsBottomSheetOption.setIcon(context.getString(R.string.fa_user_shield));
                privacySettingsBottomSheetOption.setLabel(context.getString(R.string.members_edit_privacy));
                privacySettingsBottomSheetOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The activity is resolved through Util rather than by casting context. If
                        // it is not a FragmentActivity, no privacy dialog opens, but the sheet is
                        // still dismissed.
                        Activity activity = Util.getActivityByContext(context);
                        if (activity instanceof FragmentActivity) {
                            FragmentActivity fragmentActivity = (FragmentActivity) activity;
                            PrivacySettingsFragment.newInstance(membership._id)
                                    .show(fragmentActivity.getSupportFragmentManager(), "PRIVACY_SETTINGS");
                        }
                        dismiss();
                    }
                });
                items.add(privacySettingsBottomSheetOption);
            }

            BottomSheetOption editBottomSheetOption = new BottomSheetOption();
            editBottomSheetOption.setIcon(context.getString(R.string.fa_pen));
            editBottomSheetOption.setLabel(context.getString(R.string.members_edit_profile));
            editBottomSheetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Here the context itself must be a FragmentActivity. Otherwise the click does
                    // nothing and the sheet stays open.
                    if (context instanceof FragmentActivity) {
                        FragmentActivity fragmentActivity = (FragmentActivity) context;
                        dismiss();
                        DialogFragment bottomSheet;
                        // Branch order decides the editor. AllUnited wins first. A church app gets
                        // the Scipio editor only when ModuleHelper reports the members module as
                        // not editable. Congressus comes next, and everything else gets the
                        // default editor. For example, a church app with editable memberships
                        // falls through to the Congressus check and then to the Socie editor.
                        if (isAllUnited) {
                            bottomSheet = BottomSheetEditMembershipAllUnited.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        } else if (isChurch && !ModuleHelper.isMembersModuleMembershipEditable()) {
                            bottomSheet = BottomSheetEditMembershipScipio.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        } else if (isCongressus) {
                            bottomSheet = BottomSheetEditMembershipExternal.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        } else {
                            bottomSheet = BottomSheetEditMembershipSocie.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        }
                        bottomSheet.show(fragmentActivity.getSupportFragmentManager(), null);
                    }
                }
            });

            items.add(editBottomSheetOption);
        }

        // Saving contact details is offered only for other members, never for the viewer's own
        // profile.
        if (!isMine) {
            BottomSheetOption saveContactInfoBottomSheetOption = new BottomSheetOption();
            saveContactInfoBottomSheetOption.setIcon(context.getString(R.string.fa_address_card));
            saveContactInfoBottomSheetOption.setLabel(context.getString(R.string.members_save_contact));
            saveContactInfoBottomSheetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // ACTION_INSERT with the RawContacts content type opens the contacts app's
                    // new-contact screen, prefilled from the extras below.
                    Intent addContactIntent = new Intent(Intent.ACTION_INSERT).setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, MembershipHelper.getFullName(getContext(), membership.appendedMembership));

                    // The phone number goes in as the main number and the mobile number as a
                    // secondary mobile number. Null or empty values are skipped, so no blank
                    // fields are prefilled.
                    String phoneNumber = membership.person.phoneNumber;
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                    }
                    String mobileNumber = membership.person.mobileNumber;
                    if (!TextUtils.isEmpty(mobileNumber)) {
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, mobileNumber);
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    }
                    String emailAddress = membership.person.emailAddress;
                    if (!TextUtils.isEmpty(emailAddress)) {
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddress);
                    }
                    context.startActivity(addContactIntent);
                    // The event is logged after the contacts screen is launched. It records the
                    // launch, not whether the contact was actually stored.
                    UtilAnalytics.logEvent(getContext(), "CONTACT_SAVED");
                    dismiss();
                }
            });
            items.add(saveContactInfoBottomSheetOption);
        }
        // The report option is added for every non-null membership, including the viewer's own.
        BottomSheetOption reportBottomSheetOption = new BottomSheetOption();
        reportBottomSheetOption.setIcon(context.getString(R.string.fa_flag));
        reportBottomSheetOption.setLabel(context.getString(R.string.common_report));
        reportBottomSheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a fragment manager for this context, the click does nothing and the
                // sheet stays open.
                final FragmentManager fragmentManager = ContextHelper.getFragmentManager(getContext());
                if (fragmentManager != null) {
                    BottomSheetUserReport bottomSheetUserReport = BottomSheetUserReport.newInstance(moduleId, null, MEMBERSHIP_ID_KEY, membership._id);
                    bottomSheetUserReport.show(fragmentManager, "CREATE_USER_REPORT");
                    // The listener is attached after show. Whatever result the report sheet closes
                    // with, this sheet is dismissed too.
                    bottomSheetUserReport.setOnCloseListener(result -> dismiss());
                }
            }
        });
        items.add(reportBottomSheetOption);

        // Only the first league whose ID equals KNLTB, ignoring case, yields an option, because
        // the loop breaks after adding it.
        if (membership.allUnitedLeagues != null) {
            for (final AllUnitedLeague league : membership.allUnitedLeagues) {
                if ("KNLTB".equalsIgnoreCase(league.leagueId)) {
                    final String tennisProfileUrl = league.url;
                    BottomSheetOption tennisProfileBottomSheetOption = new BottomSheetOption();
                    tennisProfileBottomSheetOption.setIcon(context.getString(R.string.fa_id_card_alt));
                    tennisProfileBottomSheetOption.setLabel(context.getString(R.string.members_view_player_profile));

                    // When both the member number and the URL are null, the option is still shown
                    // but has no click listener.
                    if (league.number != null || tennisProfileUrl != null) {
                        tennisProfileBottomSheetOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The in-app player screen is preferred, but only when a number
                                // exists and the community has the TENNIS_KNLTB module. Otherwise
                                // the URL opens externally, without dismissing the sheet. If a
                                // number exists but the module and URL are both missing, the click
                                // does nothing.
                                if (league.number != null && ModuleHelper.hasModuleType("TENNIS_KNLTB")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tennisBondsnummer", league.number);
                                    NavigationHelper.navigate(BottomSheetMoreContactInfo.this.getContext(), R.id.knltb_player_fragment, bundle);
                                    UtilAnalytics.logEvent(BottomSheetMoreContactInfo.this.getContext(), "KNLTB_OPENED");
                                    BottomSheetMoreContactInfo.this.dismiss();
                                } else if (tennisProfileUrl != null) {
                                    ActionHelper.openUrlExternal(BottomSheetMoreContactInfo.this.getContext(), tennisProfileUrl, "KNLTB_OPENED");
                                }
                            }
                        });
                    }
                    items.add(tennisProfileBottomSheetOption);
                    break;
                }
            }
        }

        // The result is false when the community or its unregister settings are null, so
        // unsubscribe stays hidden.
        boolean isUnsubscribeEnabled = community != null && community.getUnregister() != null ? community.getUnregister().isEnabled() : false;
        // Unsubscribing needs both edit rights and the community setting. The option is placed
        // last and styled red.
        if (canEdit && isUnsubscribeEnabled) {
            BottomSheetOption unregisterOption = new BottomSheetOption();
            unregisterOption.setIcon(context.getString(R.string.fa_user_times));
            unregisterOption.setLabel(context.getString(R.string.common_unsubscribe));
            unregisterOption.setIconTextColor(context.getResources().getColor(R.color.txtRed));
            unregisterOption.setLabelTextColor(context.getResources().getColor(R.color.txtRed));
            unregisterOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            unregisterOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // This local context shadows the constructor parameter and comes from the
                    // dialog. The sheet is not dismissed when ActTicketRegister starts.
                    Context context = getContext();
                    Intent intent = new Intent(context, ActTicketRegister.class);
                    // ActTicketRegister reads the type extra and MEMBERSHIP_ID_KEY to know which
                    // membership to unregister.
                    intent.putExtra("type", "MEMBERSHIP_UNREGISTER");
                    intent.putExtra(MEMBERSHIP_ID_KEY, membership._id);
                    context.startActivity(intent);
                }
            });
            items.add(unregisterOption);
        }
        // The list is passed in the order it was built.
        setBottomSheetOptions(items);
    }
}
