/*
 * Lets the member edit who may see their profile and which profile details are shown, inside a
 * full-screen bottom sheet. On view creation it resolves the membership id and loads the editable
 * privacy record. Church communities whose membership can't be edited in the members module use a
 * Scipio-specific endpoint; all others use the general one. It then loads the member's groups, and
 * only after that renders the settings and hides the loading animation. Toggles, the visibility
 * dialog and the group picker edit the shared membershipPrivacy object in place, and nothing is
 * sent until the toolbar's right button builds a patch from it.
 */
package nl.alvinor.socie.module.account.privacy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.MyGroupsResponse;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.memberships.MembershipExtraField;
import nl.alvinor.socie.model.modules.memberships.MembershipPrivacyValue;
import nl.alvinor.socie.model.modules.memberships.MembershipPrivacyVisibilityLevel;
import nl.alvinor.socie.model.modules.memberships.Person;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.partners.scipio.ScipioFirstNameFormat;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Implements SelectGroupsCallback so the group picker opened from this sheet can hand its
 * selection back through didSelectGroups.
 */
public class PrivacySettingsFragment extends AbstractBottomSheetFullScreen implements SelectGroupsCallback {

    private BottomSheetToolbar toolbar;
    private TextView profileVisibilityButton;
    private IconTextView profileVisibilityWarningIconTextView;
    private View selectedGroupsView;
    private TextView selectedGroupsCountTextView;
    private TextView selectedGroupNamesTextView;
    /**
     * The group containers are filled by updatePrivacySettingsView, which clears each container it
     * fills before adding rows so repeated renders don't stack duplicates.
     */
    private VisibleProfileDataGroupView personalizationGroupView;
    private VisibleProfileDataGroupView firstNameOrInitialsGroupView;
    private VisibleProfileDataGroupView personalInformationGroupView;
    private VisibleProfileDataGroupView contactInformationGroupView;
    private VisibleProfileDataGroupView addressGroupView;
    private VisibleProfileDataGroupView additionalInformationGroupView;
    /**
     * Made visible while a save is in flight, and hidden once the groups load completes (success
     * or failure) or a save fails.
     */
    private View loadingAnimationView;

    /**
     * Taken from the arguments, falling back to the current member's own membership; used for
     * loading, for patching and, after a save, handed to DataController.
     */
    private String membershipId;

    /**
     * Stays null until the groups request finishes, and remains null if it fails;
     * getSelectedGroups then returns an empty list.
     */
    private MyGroupsResponse myGroups;
    /**
     * Working copy of the privacy settings, null until loaded or when loading failed. Every toggle
     * writes straight into it, and patchMembershipPrivacy reads from it, so it is the single
     * source of what gets saved.
     */
    private CommunityEditableMembershipPrivacy membershipPrivacy;
    /**
     * Optional; invoked only after the patch and the follow-up membership reload have both
     * succeeded.
     */
    private OnSavedListener onSavedListener;

    /**
     * Lets the host react after a successful save, for example to refresh a profile screen.
     */
    @FunctionalInterface
    public interface OnSavedListener {
        void onSave();
    }

    /**
     * The "membership_id" key must match the one read back in setMembershipId; a null id makes the
     * sheet fall back to the current member.
     */
    public static PrivacySettingsFragment newInstance(String membershipId) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        PrivacySettingsFragment privacySettingsFragment = new PrivacySettingsFragment();
        privacySettingsFragment.setArguments(args);
        return privacySettingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.privacy_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before loadEditableMembershipPrivacy, which sends membershipId in its request.
        setMembershipId();

        initToolbar();

        // All views are looked up before the click listeners and the network load are set up,
        // because those callbacks dereference these fields.
        profileVisibilityButton = view.findViewById(R.id.profile_visibility_button);
        profileVisibilityWarningIconTextView = view.findViewById(R.id.profile_visibility_warning_icon_text_view);
        selectedGroupsView = view.findViewById(R.id.selected_groups_view);
        selectedGroupsCountTextView = view.findViewById(R.id.selected_groups_count_text_view);
        selectedGroupNamesTextView = view.findViewById(R.id.selected_group_names_text_view);
        personalizationGroupView = view.findViewById(R.id.personalization_group_view);
        firstNameOrInitialsGroupView = view.findViewById(R.id.first_name_or_initials_group_view);
        personalInformationGroupView = view.findViewById(R.id.personal_information_group_view);
        contactInformationGroupView = view.findViewById(R.id.contact_information_group_view);
        addressGroupView = view.findViewById(R.id.address_group_view);
        additionalInformationGroupView = view.findViewById(R.id.additional_information_group_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initProfileVisibilityButton();
        initSelectedGroupsView();

        loadEditableMembershipPrivacy();

        // Refresh the settings whenever the window regains focus
        ViewHelper.addWindowFocusReloadObserver(view, this::updatePrivacySettingsView);

        UtilAnalytics.logScreen(getContext(), "MEMBER_PRIVACY_UPDATE");
    }

    /**
     * May be left unset; the save path checks for null before calling it.
     */
    public void setOnSavedListener(OnSavedListener onSavedListener) {
        this.onSavedListener = onSavedListener;
    }

    @Override
    public void cancel() {
        madeChanges();
        super.cancel();
    }

    /**
     * Resolves the id in two steps: the fragment argument wins, otherwise the id of
     * DataController's current membership is used. If neither exists, membershipId stays null.
     */
    private void setMembershipId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            membershipId = arguments.getString("membership_id");
        }

        if (membershipId == null) {
            Membership membership = DataController.getInstance().getMeMembership();
            if (membership != null) {
                membershipId = membership.get_id();
            }
        }
    }

    /**
     * Left button cancels without saving; right button starts the save via patchMembershipPrivacy.
     */
    private void initToolbar() {
        toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_privacy_settings);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(v -> patchMembershipPrivacy());
    }

    /**
     * Wires the visibility button to a dialog preselected with the current level. A choice is
     * written into membershipPrivacy and the whole view is re-rendered, so field toggles get
     * enabled or disabled to match the new level.
     */
    private void initProfileVisibilityButton() {
        profileVisibilityButton.setOnClickListener(v -> {
            // Until the privacy record has loaded, or if it failed to load, tapping the button
            // does nothing.
            if (getContext() != null && membershipPrivacy != null) {
                ProfileVisibilityDialog profileVisibilityDialog = new ProfileVisibilityDialog(getContext(), membershipPrivacy.visibilityLevel);
                profileVisibilityDialog.setOnSelectListener(membershipPrivacyVisibilityLevel -> {
                    membershipPrivacy.visibilityLevel = membershipPrivacyVisibilityLevel;
                    updatePrivacySettingsView();
                    // Choosing specific groups opens the group picker straight away, since that
                    // level is only meaningful with a selection.
                    if (membershipPrivacyVisibilityLevel == MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS) {
                        showSelectGroups();
                    }
                });
                profileVisibilityDialog.show();
            }
        });
    }

    private void initSelectedGroupsView() {
        selectedGroupsView.setOnClickListener(v -> showSelectGroups());
    }

    /**
     * Opens the picker with the loaded groups, which may be null if that request failed, and
     * preselects the currently saved ids when there are any.
     */
    private void showSelectGroups() {
        SelectGroupsFragment selectGroupsFragment = SelectGroupsFragment.newInstance(myGroups);
        if (membershipPrivacy != null && membershipPrivacy.visibilityGroupIds != null) {
            selectGroupsFragment.setSelectedGroupIds(membershipPrivacy.visibilityGroupIds);
        }
        selectGroupsFragment.setCallback(this);
        selectGroupsFragment.show(getChildFragmentManager(), "SELECT_GROUPS");
    }

    /**
     * Replaces the selected group ids with the ids of the returned groups; a null list becomes an
     * empty selection. It only updates the model; the summary line is redrawn on the next
     * updatePrivacySettingsView call.
     */
    @Override
    public void didSelectGroups(List<AppendedGroup> groups) {
        List<String> groupIds = new ArrayList<>();

        if (groups != null) {
            for (AppendedGroup group : groups) {
                groupIds.add(group._id);
            }
        }

        membershipPrivacy.visibilityGroupIds = groupIds;
    }

    /**
     * First of two chained requests. Both success and failure continue into loadMyGroups, so the
     * loading animation is always cleared.
     */
    private void loadEditableMembershipPrivacy() {
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembershipPrivacy> listener = new VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembershipPrivacy>() {
            @Override
            public void onResponse(CommunityEditableMembershipPrivacy feed) {
                membershipPrivacy = feed;
                // When the server gives no level, it is derived from whether the current
                // membership counts as visible: VISIBLE if so, otherwise HIDDEN. Later code then
                // never has to handle a null level after a successful load.
                if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == null) {
                    if (MembershipHelper.isMembershipVisible(DataController.getInstance().getMeMembership())) {
                        membershipPrivacy.visibilityLevel = MembershipPrivacyVisibilityLevel.VISIBLE;
                    } else {
                        membershipPrivacy.visibilityLevel = MembershipPrivacyVisibilityLevel.HIDDEN;
                    }
                }
                loadMyGroups();
            }

            @Override
            public void onRequestFailed(int messageCode, ErrorMessage errorMessage) {
                super.onRequestFailed(messageCode, errorMessage);
                // A failed load continues as an empty response: membershipPrivacy becomes null,
                // the groups still load, and updatePrivacySettingsView then renders nothing.
                onResponse(null);
            }
        };

        // Same endpoint choice as in patchMembershipPrivacy; both must stay in step so settings
        // are saved to the place they were read from.
        if (DataController.getInstance().getCommunity().getAppType().equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
            feedLoader.getEditableScipioMembershipPrivacy(membershipId);
        } else {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
            feedLoader.getEditableMembershipPrivacy(membershipId);
        }
    }

    /**
     * Second step of loading. The first render happens only here, after groups are known, so the
     * selected-groups summary can resolve names on first display.
     */
    private void loadMyGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse>() {
            @Override
            public void onResponse(MyGroupsResponse feed) {
                myGroups = feed;
                updatePrivacySettingsView();
                loadingAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int messageCode, ErrorMessage errorMessage) {
                super.onRequestFailed(messageCode, errorMessage);
                // Failure still renders the settings, with myGroups null, and hides the loading
                // animation.
                onResponse(null);
            }
        };

        VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
        feedLoader.getMyGroups();
    }

    /**
     * Rebuilds every section from membershipPrivacy. It is called after loading, after a
     * visibility change and on window focus, so each section is cleared and refilled rather than
     * updated. Does nothing without a context or a loaded record.
     */
    private void updatePrivacySettingsView() {
        if (getContext() != null && membershipPrivacy != null) {
            updateProfileVisibility();

            updateSelectedGroups();

            // The photo toggle passes false, so it stays editable even when the whole profile is
            // HIDDEN, unlike the other fields.
            VisibleProfileDataView pictureDataView = getVisibleProfileDataView(R.string.common_profile_picture, membershipPrivacy.photo, value -> membershipPrivacy.photo = value, false);
            VisibleProfileDataView aboutDataView = getVisibleProfileDataView(R.string.members_about_me, membershipPrivacy.about, value -> membershipPrivacy.about = value);
            personalizationGroupView.setTitle(R.string.members_personalization);
            personalizationGroupView.removeAllViews();
            personalizationGroupView.addView(pictureDataView);
            personalizationGroupView.addView(aboutDataView);

            // All three option views are created on every render, even when the name-format group
            // is hidden, because the extra-field loop below writes their descriptions
            // unconditionally.
            PrivacySelectOptionView firstNameOptionView = new PrivacySelectOptionView(getContext());
            PrivacySelectOptionView initialsOptionView = new PrivacySelectOptionView(getContext());
            PrivacySelectOptionView firstNameInitialsOptionView = new PrivacySelectOptionView(getContext());
            // The name-format choice appears only in church apps and only when the server sent a
            // format. A null format hides the group and leaves that value untouched.
            if (Util.isAppType(getContext(), "CHURCH") && membershipPrivacy.scipioFirstNameFormat != null) {
                firstNameOptionView.setTitle(R.string.members_first_name);
                firstNameOptionView.setChecked(membershipPrivacy.scipioFirstNameFormat == ScipioFirstNameFormat.FIRST_NAME);
                // Each option acts as one of three radio buttons: clicking it stores its format
                // and unchecks the other two by hand.
                firstNameOptionView.setOnClickListener(view -> {
                    membershipPrivacy.scipioFirstNameFormat = ScipioFirstNameFormat.FIRST_NAME;
                    firstNameOptionView.setChecked(true);
                    initialsOptionView.setChecked(false);
                    firstNameInitialsOptionView.setChecked(false);
                });

                initialsOptionView.setTitle(R.string.members_initials);
                initialsOptionView.setChecked(membershipPrivacy.scipioFirstNameFormat == ScipioFirstNameFormat.INITIALS);
                initialsOptionView.setOnClickListener(view -> {
                    membershipPrivacy.scipioFirstNameFormat = ScipioFirstNameFormat.INITIALS;
                    firstNameOptionView.setChecked(false);
                    initialsOptionView.setChecked(true);
                    firstNameInitialsOptionView.setChecked(false);
                });

                firstNameInitialsOptionView.setTitle(R.string.members_first_name_initials_format);
                firstNameInitialsOptionView.setChecked(membershipPrivacy.scipioFirstNameFormat == ScipioFirstNameFormat.FIRST_NAME_INITIALS);
                firstNameInitialsOptionView.setOnClickListener(view -> {
                    membershipPrivacy.scipioFirstNameFormat = ScipioFirstNameFormat.FIRST_NAME_INITIALS;
                    firstNameOptionView.setChecked(false);
                    initialsOptionView.setChecked(false);
                    firstNameInitialsOptionView.setChecked(true);
                });

                firstNameOrInitialsGroupView.setTitle(R.string.members_first_name_format);
                firstNameOrInitialsGroupView.setVisibility(View.VISIBLE);
                firstNameOrInitialsGroupView.removeAllViews();
                firstNameOrInitialsGroupView.addView(firstNameOptionView);
                firstNameOrInitialsGroupView.addView(initialsOptionView);
                firstNameOrInitialsGroupView.addView(firstNameInitialsOptionView);
            } else {
                firstNameOrInitialsGroupView.setVisibility(View.GONE);
            }

            VisibleProfileDataView dateOfBirthDataView = getVisibleProfileDataView(R.string.members_date_of_birth, membershipPrivacy.birthDate, value -> membershipPrivacy.birthDate = value);
            VisibleProfileDataView genderDataView = getVisibleProfileDataView(R.string.common_gender, membershipPrivacy.gender, value -> membershipPrivacy.gender = value);
            personalInformationGroupView.setTitle(R.string.members_personal_information);
            personalInformationGroupView.removeAllViews();
            personalInformationGroupView.addView(dateOfBirthDataView);
            personalInformationGroupView.addView(genderDataView);

            VisibleProfileDataView emailAddressDataView = getVisibleProfileDataView(R.string.common_email_address, membershipPrivacy.emailAddress, value -> membershipPrivacy.emailAddress = value);
            VisibleProfileDataView phoneNumberDataView = getVisibleProfileDataView(R.string.common_phone_number, membershipPrivacy.phoneNumber, value -> membershipPrivacy.phoneNumber = value);
            VisibleProfileDataView mobileNumberDataView = getVisibleProfileDataView(R.string.members_mobile_number, membershipPrivacy.mobileNumber, value -> membershipPrivacy.mobileNumber = value);
            // One combined toggle controls all six address visibility values. Church apps show it
            // in the contact group, while other apps get the six separate rows in the address
            // group.
            VisibleProfileDataView addressDataView = new VisibleProfileDataView(getContext());
            addressDataView.setTitle(R.string.members_address);
            addressDataView.setDescriptionMaxLines(10);
            // Checked only when none of the six parts is HIDDEN. For example, if only the city is
            // HIDDEN the toggle shows off, and switching it on sets all six to VISIBLE.
            addressDataView.setChecked(
                    membershipPrivacy.streetName != MembershipPrivacyValue.HIDDEN &&
                            membershipPrivacy.houseNumber != MembershipPrivacyValue.HIDDEN &&
                            membershipPrivacy.addition != MembershipPrivacyValue.HIDDEN &&
                            membershipPrivacy.postalCode != MembershipPrivacyValue.HIDDEN &&
                            membershipPrivacy.city != MembershipPrivacyValue.HIDDEN &&
                            membershipPrivacy.country != MembershipPrivacyValue.HIDDEN
            );
            // When the profile is VISIBLE the toggle is forced on before its listener is attached,
            // so this forced state isn't written back into the six stored values.
            if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.VISIBLE) {
                enableVisibleProfileDataView(addressDataView);
            }
            addressDataView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    membershipPrivacy.streetName = MembershipPrivacyValue.VISIBLE;
                    membershipPrivacy.houseNumber = MembershipPrivacyValue.VISIBLE;
                    membershipPrivacy.addition = MembershipPrivacyValue.VISIBLE;
                    membershipPrivacy.postalCode = MembershipPrivacyValue.VISIBLE;
                    membershipPrivacy.city = MembershipPrivacyValue.VISIBLE;
                    membershipPrivacy.country = MembershipPrivacyValue.VISIBLE;
                } else {
                    membershipPrivacy.streetName = MembershipPrivacyValue.HIDDEN;
                    membershipPrivacy.houseNumber = MembershipPrivacyValue.HIDDEN;
                    membershipPrivacy.addition = MembershipPrivacyValue.HIDDEN;
                    membershipPrivacy.postalCode = MembershipPrivacyValue.HIDDEN;
                    membershipPrivacy.city = MembershipPrivacyValue.HIDDEN;
                    membershipPrivacy.country = MembershipPrivacyValue.HIDDEN;
                }
            });
            // Disabling comes after the listener is attached and removes it again, so a HIDDEN
            // profile shows the toggle off without changing the stored address values.
            if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.HIDDEN) {
                disableVisibleProfileDataView(addressDataView);
            }
            contactInformationGroupView.setTitle(R.string.members_contact_information);
            contactInformationGroupView.removeAllViews();
            contactInformationGroupView.addView(emailAddressDataView);
            contactInformationGroupView.addView(phoneNumberDataView);
            contactInformationGroupView.addView(mobileNumberDataView);
            if (Util.isAppType(getContext(), "CHURCH")) {
                contactInformationGroupView.addView(addressDataView);
            }

            // These six rows are built in every app type but only added to the address group
            // outside church apps. Their descriptions are still filled below either way.
            VisibleProfileDataView streetNameDataView = getVisibleProfileDataView(R.string.members_street, membershipPrivacy.streetName, value -> membershipPrivacy.streetName = value);
            VisibleProfileDataView houseNumberDataView = getVisibleProfileDataView(R.string.members_house_number, membershipPrivacy.houseNumber, value -> membershipPrivacy.houseNumber = value);
            VisibleProfileDataView additionDataView = getVisibleProfileDataView(R.string.members_addition, membershipPrivacy.addition, value -> membershipPrivacy.addition = value);
            VisibleProfileDataView postalCodeDataView = getVisibleProfileDataView(R.string.members_zip_code, membershipPrivacy.postalCode, value -> membershipPrivacy.postalCode = value);
            VisibleProfileDataView cityDataView = getVisibleProfileDataView(R.string.members_city, membershipPrivacy.city, value -> membershipPrivacy.city = value);
            VisibleProfileDataView countryDataView = getVisibleProfileDataView(R.string.members_country, membershipPrivacy.country, value -> membershipPrivacy.country = value);
            if (Util.isAppType(getContext(), "CHURCH")) {
                // Church apps show the combined address in the contact information group instead
                addressGroupView.setVisibility(View.GONE);
            } else {
                addressGroupView.setTitle(R.string.members_address);
                addressGroupView.setVisibility(View.VISIBLE);
                addressGroupView.removeAllViews();
                addressGroupView.addView(streetNameDataView);
                addressGroupView.addView(houseNumberDataView);
                addressGroupView.addView(additionDataView);
                addressGroupView.addView(postalCodeDataView);
                addressGroupView.addView(cityDataView);
                addressGroupView.addView(countryDataView);
            }

            // Descriptions show the member's actual data next to each toggle; without a membership
            // the rows keep only their titles.
            if (membershipPrivacy.membership != null) {
                Person person = membershipPrivacy.membership.person;
                if (person != null) {
                    aboutDataView.setDescription(person.about);
                    LocalDate birthDate = membershipPrivacy.membership.person.getBirthDate();
                    if (birthDate != null) {
                        // Formatted with Joda's locale-dependent short date style.
                        dateOfBirthDataView.setDescription(birthDate.toString(DateTimeFormat.shortDate()));
                    }
                    genderDataView.setDescription(MembershipHelper.getGender(getContext(), person.gender));
                    emailAddressDataView.setDescription(person.emailAddress);
                    phoneNumberDataView.setDescription(person.phoneNumber);
                    mobileNumberDataView.setDescription(person.mobileNumber);
                }

                Address address = membershipPrivacy.membership.address;
                if (address != null) {
                    streetNameDataView.setDescription(address.getStreetName());
                    houseNumberDataView.setDescription(address.getHouseNumber());
                    additionDataView.setDescription(address.getAddition());
                    postalCodeDataView.setDescription(address.getPostalCode());
                    cityDataView.setDescription(address.getCity());
                    countryDataView.setDescription(address.getCountry());

                    addressDataView.setDescription(membershipPrivacy.membership.address.fullAddress);
                }

                // Extra fields are split three ways. The Scipio first name and initials only feed
                // the name-format option descriptions. The church state gets a toggle in the
                // personalization group. Every other field gets a toggle in the
                // additional-information group.
                MembershipExtraField[] extraFields = membershipPrivacy.membership.extraFields;
                if (extraFields != null && extraFields.length > 0) {
                    additionalInformationGroupView.setTitle(R.string.members_additional_information);
                    additionalInformationGroupView.removeAllViews();

                    String firstName = null;
                    String initials = null;

                    for (MembershipExtraField field : extraFields) {
                        // Skips null entries, and stops adding rows if the fragment loses its
                        // context partway through the loop.
                        if (getContext() == null || field == null) {
                            continue;
                        }

                        if ("scipioFirstName".equalsIgnoreCase(field.key)) {
                            firstNameOptionView.setDescription(field.value);
                            firstName = field.value;
                        } else if ("scipioInitials".equalsIgnoreCase(field.key)) {
                            initialsOptionView.setDescription(field.value);
                            initials = field.value;
                        } else {
                            VisibleProfileDataView fieldDataView = new VisibleProfileDataView(getContext());

                            fieldDataView.setDescription(field.value);

                            final String key;
                            // The church state is keyed in the privacy map by its field key; other
                            // fields are keyed by their _id. Changing either key breaks the link
                            // to saved values.
                            if ("scipioChurchState".equalsIgnoreCase(field.key)) {
                                fieldDataView.setTitle(R.string.members_ecclesiastical_state);
                                key = field.key;
                                personalizationGroupView.addView(fieldDataView);
                            } else {
                                fieldDataView.setTitle(field.fieldName);
                                key = field._id;
                                additionalInformationGroupView.setVisibility(View.VISIBLE);
                                additionalInformationGroupView.addView(fieldDataView);
                            }

                            // A field counts as visible unless the map explicitly holds HIDDEN for
                            // its key. For example, an empty map or a key missing from it shows
                            // checked; a map holding HIDDEN for key "k" shows the row for "k"
                            // unchecked.
                            fieldDataView.setChecked(key == null || membershipPrivacy.extraFields == null || membershipPrivacy.extraFields.get(key) != MembershipPrivacyValue.HIDDEN);
                            if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.VISIBLE) {
                                enableVisibleProfileDataView(fieldDataView);
                            }
                            // The map is created on the first change so fields the server sent no
                            // map for can still be saved.
                            fieldDataView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                if (membershipPrivacy.extraFields == null) {
                                    membershipPrivacy.extraFields = new HashMap<>();
                                }
                                if (isChecked) {
                                    membershipPrivacy.extraFields.put(key, MembershipPrivacyValue.VISIBLE);
                                } else {
                                    membershipPrivacy.extraFields.put(key, MembershipPrivacyValue.HIDDEN);
                                }
                            });

                            // Same order as for the address toggle: disabling after the listener
                            // is set removes it, so the stored value isn't changed by the forced
                            // off state.
                            if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.HIDDEN) {
                                disableVisibleProfileDataView(fieldDataView);
                            }
                        }
                    }

                    // The combined option is described only when both parts were found. For
                    // example, a first name "X" with initials "Y" shows as "X (Y)".
                    if (firstName != null && initials != null) {
                        firstNameInitialsOptionView.setDescription(firstName + " (" + initials + ")");
                    }
                }
            }
        }
    }

    /**
     * Convenience form that disables the row when the whole profile is HIDDEN.
     */
    private VisibleProfileDataView getVisibleProfileDataView(int titleResId, MembershipPrivacyValue privacyValue, OnPrivacyValueChangedListener listener) {
        return getVisibleProfileDataView(titleResId, privacyValue, listener, true);
    }

    /**
     * Builds a titled toggle row. If disabling applies and the profile is HIDDEN, the row is shown
     * off and inert and no listener is attached, so the stored value keeps its loaded state.
     * Otherwise it reflects privacyValue (anything but HIDDEN counts as on) and reports changes
     * through listener as VISIBLE or HIDDEN.
     */
    private VisibleProfileDataView getVisibleProfileDataView(int titleResId, MembershipPrivacyValue privacyValue, OnPrivacyValueChangedListener listener, boolean disableCheckedWhenMembershipIsHidden) {
        VisibleProfileDataView visibleProfileDataView = new VisibleProfileDataView(getContext());
        visibleProfileDataView.setTitle(titleResId);
        if (disableCheckedWhenMembershipIsHidden &&
                membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.HIDDEN) {
            disableVisibleProfileDataView(visibleProfileDataView);
        } else {
            visibleProfileDataView.setChecked(privacyValue != MembershipPrivacyValue.HIDDEN);
            visibleProfileDataView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    listener.onChange(MembershipPrivacyValue.VISIBLE);
                } else {
                    listener.onChange(MembershipPrivacyValue.HIDDEN);
                }
            });
        }
        return visibleProfileDataView;
    }

    /**
     * The listener is removed first so that forcing the toggle off isn't reported back and doesn't
     * overwrite the stored value with HIDDEN.
     */
    private static void disableVisibleProfileDataView(VisibleProfileDataView visibleProfileDataView) {
        visibleProfileDataView.setOnCheckedChangeListener(null);
        visibleProfileDataView.setChecked(false);
        visibleProfileDataView.setEnabled(false);
    }

    /**
     * Forces the toggle on. The callers here run it before attaching their change listener, so the
     * stored values are not touched.
     */
    private void enableVisibleProfileDataView(VisibleProfileDataView visibleProfileDataView) {
        visibleProfileDataView.setChecked(true);
        visibleProfileDataView.setEnabled(true);
    }

    /**
     * Sets the button label for the current level, or clears it if none is known. Then it shows a
     * warning when the community hides profiles but this member's level is anything other than
     * HIDDEN.
     */
    private void updateProfileVisibility() {
        if (membershipPrivacy != null && membershipPrivacy.visibilityLevel != null) {
            switch (membershipPrivacy.visibilityLevel) {
                case VISIBLE:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_visible_title);
                    break;
                case MY_GROUPS:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_my_groups_title);
                    break;
                case SPECIFIED_GROUPS:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_specified_groups_title);
                    break;
                case HIDDEN:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_hidden_title);
                    break;
            }
        } else {
            profileVisibilityButton.setText(null);
        }

        Community community = DataController.getInstance().getCommunity();
        if (community != null && community.memberSettings != null && community.memberSettings.privacy != null
                && community.memberSettings.privacy.profilesHidden
                && membershipPrivacy != null && membershipPrivacy.visibilityLevel != MembershipPrivacyVisibilityLevel.HIDDEN) {
            profileVisibilityWarningIconTextView.setIconText(R.string.fa_exclamation_triangle);
            profileVisibilityWarningIconTextView.setIconBackgroundColor(getResources().getColor(R.color.btnPrimaryYellow));
            profileVisibilityWarningIconTextView.setIconTextColor(getResources().getColor(R.color.white));
            profileVisibilityWarningIconTextView.setTitleTypeface(Typeface.DEFAULT);
            profileVisibilityWarningIconTextView.setTitleText(R.string.user_memberships_profile_visibility_warning);
            profileVisibilityWarningIconTextView.setDescriptionText(null);
            profileVisibilityWarningIconTextView.setVisibility(View.VISIBLE);
        } else {
            profileVisibilityWarningIconTextView.setVisibility(View.GONE);
        }
    }

    private void updateSelectedGroups() {
        // The group summary is shown only for the SPECIFIED_GROUPS level.
        if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS) {
            selectedGroupsView.setVisibility(View.VISIBLE);

            List<AppendedGroup> selectedGroups = getSelectedGroups();
            // The count is of loaded groups whose id matches the selection, not of the raw ids, so
            // ids not found in myGroups are neither counted nor named.
            selectedGroupsCountTextView.setText(getString(R.string.user_memberships_selected_groups, String.valueOf(selectedGroups.size())));

            // An empty selection is shown in red as a prompt to pick at least one group.
            if (selectedGroups.isEmpty()) {
                selectedGroupNamesTextView.setText(R.string.user_memberships_no_selected_groups);
                selectedGroupNamesTextView.setTextColor(getResources().getColor(R.color.txtRed));
            } else {
                Editable editable = new SpannableStringBuilder();
                for (AppendedGroup selectedGroup : selectedGroups) {
                    // A separator is added before every name except the first, giving for example
                    // "A, B, C".
                    if (editable.length() > 0) {
                        editable.append(", ");
                    }
                    editable.append(GroupHelper.getName(getContext(), selectedGroup));
                }
                selectedGroupNamesTextView.setText(editable);
                selectedGroupNamesTextView.setTextColor(getResources().getColor(R.color.txtSecondary));
            }
        } else {
            selectedGroupsView.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the loaded groups whose ids are in visibilityGroupIds. It returns an empty list
     * when the groups, the record or the id list is missing.
     */
    private List<AppendedGroup> getSelectedGroups() {
        List<AppendedGroup> selectedGroups = new ArrayList<>();

        if (myGroups != null && membershipPrivacy != null && membershipPrivacy.visibilityGroupIds != null) {
            // Scanned in this order, so names appear admin groups first, then circles, districts,
            // teams and others; any category array may be null.
            AppendedGroup[][] groups = {myGroups.adminGroups, myGroups.circles, myGroups.districts, myGroups.teams, myGroups.others};
            for (AppendedGroup[] groupArray : groups) {
                if (groupArray != null) {
                    for (AppendedGroup group : groupArray) {
                        if (group != null && group._id != null && membershipPrivacy.visibilityGroupIds.contains(group._id)) {
                            selectedGroups.add(group);
                        }
                    }
                }
            }
        }

        return selectedGroups;
    }

    /**
     * Copies every setting from the working copy into a fresh patch input and sends it. If nothing
     * was loaded, an empty input is sent.
     */
    private void patchMembershipPrivacy() {
        CommunityEditableMembershipPrivacyPatchInput patchInput = new CommunityEditableMembershipPrivacyPatchInput();
        if (membershipPrivacy != null) {
            patchInput.visibilityLevel = membershipPrivacy.visibilityLevel;
            patchInput.visibilityGroupIds = membershipPrivacy.visibilityGroupIds;
            patchInput.scipioFirstNameFormat = membershipPrivacy.scipioFirstNameFormat;
            patchInput.photo = membershipPrivacy.photo;
            patchInput.about = membershipPrivacy.about;
            patchInput.birthDate = membershipPrivacy.birthDate;
            patchInput.gender = membershipPrivacy.gender;
            patchInput.emailAddress = membershipPrivacy.emailAddress;
            patchInput.phoneNumber = membershipPrivacy.phoneNumber;
            patchInput.mobileNumber = membershipPrivacy.mobileNumber;
            patchInput.streetName = membershipPrivacy.streetName;
            patchInput.houseNumber = membershipPrivacy.houseNumber;
            patchInput.addition = membershipPrivacy.addition;
            patchInput.postalCode = membershipPrivacy.postalCode;
            patchInput.city = membershipPrivacy.city;
            patchInput.country = membershipPrivacy.country;
            // The extra-field map is copied into a new map, so the request holds its own map even
            // when the record had none.
            patchInput.extraFields = new HashMap<>();
            if (membershipPrivacy.extraFields != null) {
                patchInput.extraFields.putAll(membershipPrivacy.extraFields);
            }
        }

        // Must use the same endpoint choice as loadEditableMembershipPrivacy.
        if (DataController.getInstance().getCommunity().getAppType().equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnMembershipPrivacyPatchedListener(), getContext());
            feedLoader.patchEditableScipioMembershipPrivacy(membershipId, patchInput);
        } else {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnMembershipPrivacyPatchedListener(), getContext());
            feedLoader.patchEditableMembershipPrivacy(membershipId, patchInput);
        }

        // Both toolbar buttons stay disabled until the save either fails, which re-enables them,
        // or succeeds, which dismisses the sheet; this prevents double submits or cancelling
        // mid-save.
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);
        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the toolbar and hides the loading animation so the user can retry or cancel; the
     * working copy keeps the unsaved edits.
     */
    private void onMembershipPrivacyPatchFailed() {
        toolbar.setLeftEnabled(true);
        toolbar.setRightEnabled(true);
        loadingAnimationView.setVisibility(View.GONE);
    }

    /**
     * After a successful patch, the current member's membership is fetched again before the sheet
     * reports success.
     */
    private class OnMembershipPrivacyPatchedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void feed) {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnMembershipLoadedListener(), PrivacySettingsFragment.this.getContext());
            feedLoader.getMeMembership();
        }

        @Override
        public void onRequestFailed(int messageCode, ErrorMessage errorMessage) {
            super.onRequestFailed(messageCode, errorMessage);
            onMembershipPrivacyPatchFailed();
        }
    }

    /**
     * Final step of a save. A failure here takes the same path as a failed patch, even though the
     * patch itself went through.
     */
    private class OnMembershipLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Membership> {
        @Override
        public void onResponse(Membership feed) {
            // Dismisses first, then shows the toast, then notifies the host listener.
            dismiss();
            ToastHelper.showSocieToast(PrivacySettingsFragment.this.getContext(), R.string.common_saved, R.string.fa_check);
            if (onSavedListener != null) {
                onSavedListener.onSave();
            }

            // Records the membership id with DataController as an object that needs updating.
            DataController.getInstance().setObjectIdToUpdate(membershipId);

            UtilAnalytics.logEvent(PrivacySettingsFragment.this.getContext(), "USER_PRIVACY_SAVED");
        }

        @Override
        public void onRequestFailed(int messageCode, ErrorMessage errorMessage) {
            super.onRequestFailed(messageCode, errorMessage);
            onMembershipPrivacyPatchFailed();
        }
    }

    /**
     * Setter callback that lets getVisibleProfileDataView write a toggle's new value into the
     * matching membershipPrivacy field.
     */
    @FunctionalInterface
    private interface OnPrivacyValueChangedListener {
        void onChange(MembershipPrivacyValue privacyValue);
    }
}
