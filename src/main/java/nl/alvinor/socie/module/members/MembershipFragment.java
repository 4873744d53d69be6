/*
 * Shows one member's profile screen. onViewCreated binds the views, attaches the four list
 * adapters, then either opens a verification activity or fetches the membership through
 * VolleyFeedLoader. A successful response is stored in membership, and updateContents redraws
 * every section: resetDefaultAttributes hides all optional views and drops rows added earlier,
 * then each update method reveals only the parts whose data is present. The same refresh reruns
 * when the window regains focus and DataController has flagged this membership id, so every update
 * method must cope with being called again on an already filled screen. Module preferences decide
 * section titles, how the birth date appears and whether church state is shown.
 */
package nl.alvinor.socie.module.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericInfoBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupType;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.CommunityMembershipResponse;
import nl.alvinor.socie.model.modules.memberships.ExtraField;
import nl.alvinor.socie.model.modules.memberships.MembershipGender;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.model.partners.allunited.AllUnitedLeague;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.FaImageButton;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Fragment whose layout is inflated by the base class from the id passed in the constructor; it
 * expects a "membership_id" string in its arguments bundle.
 */
public class MembershipFragment extends Fragment {

    /**
     * Joda-Time pattern giving day without padding, full month name in the default locale, then
     * the year, e.g. "3 May 1985"; used for both the "DATE" and the combined birth-date options.
     */
    private static final String BIRTH_DATE_PATTERN = "d MMMM YYYY";
    /**
     * Prefix the cleaned mobile number is appended to in the whatsappButton handler; the number is
     * added without any separator.
     */
    private static final String WHATSAPP_API_SEND_PHONE_URL = "https://wa.me/";

    /**
     * Resolved once when the fragment object is constructed, from the DataController singleton; it
     * can be null, and loadMembership sends no request in that case.
     */
    private final nl.alvinor.socie.model.modules.Module module = DataController.getInstance().getModuleByType("MEMBERS");

    /**
     * The four adapters live as long as the fragment, so a reload only hands them new lists.
     * Teams, groups and circles share one adapter class but each gets a different GroupType filter
     * in its update method.
     */
    private final AdapterMembershipGroups teamsAdapter = new AdapterMembershipGroups();
    private final AdapterMembershipGroups groupsAdapter = new AdapterMembershipGroups();
    private final AdapterFamilyMembers familyMembersAdapter = new AdapterFamilyMembers();
    private final AdapterMembershipGroups circlesAdapter = new AdapterMembershipGroups();

    private TextView nameText;
    private TextView subLabelText;
    private TextView tennisRatingSingleIcon;
    private TextView tennisRatingSingleText;
    private TextView tennisRatingDoubleIcon;
    private TextView tennisRatingDoubleText;
    private TextView padelRatingIcon;
    private TextView padelRatingText;
    private TextView aboutText;
    private TextView viewPlayerProfileButton;
    /**
     * Holds the about view's own max-lines value, read the first time about text is shown; 0 means
     * not yet read, so later refreshes reuse that first value.
     */
    private int aboutTextCollapsedMaxLines;
    private FaImageButton emailButton;
    private View whatsappButton;
    private FaImageButton moreButton;
    private TextView circlesTitleText;
    private TextView groupsTitleText;
    private View teamsContainer;
    private RecyclerView teamsRecyclerView;
    private View familyMembersContainer;
    private RecyclerView familyMembersRecyclerView;
    private WidgetAvatar avatarWidget;
    private View loadingAnimationContainer;
    private View circlesContainer;
    private RecyclerView circlesRecyclerView;
    private View groupsContainer;
    private RecyclerView groupsRecyclerView;

    private WidgetGenericRow emailInfo;
    private WidgetGenericRow ageInfo;
    private WidgetGenericRow addressInfo;
    private WidgetGenericRow genderInfo;
    private WidgetGenericRow districtInfo;
    private WidgetGenericRow churchStateInfo;
    private WidgetGenericRow phoneInfo;
    private WidgetGenericRow mobileInfo;
    private WidgetGenericRow iceNumber;
    private WidgetGenericRow otherUnionNumberInfo;
    private WidgetGenericRow tennisRatingSingleInfo;
    private WidgetGenericRow tennisRatingDoubleInfo;
    private WidgetGenericRow padelRatingInfo;
    private WidgetGenericRow unionNumberInfo;
    private View unionDataContainer;
    private View generalContainer;
    private ViewGroup generalInfoContainer;

    /**
     * Count of rows the layout itself places in generalInfoContainer. Rows at or after this index
     * are the ones updateExtraFields adds, and resetDefaultAttributes removes them on every
     * refresh.
     */
    private int defaultGeneralInfoWidgetCount;

    /**
     * Taken from the fragment arguments; used for the request, the analytics screen log, the
     * reload check and re-navigation after verification.
     */
    private String membershipId;

    /**
     * Null until the first successful response. updateToolbar and updateAvatar check for null; the
     * other update methods read it directly and are only reached through updateContents after it
     * is set.
     */
    private CommunityMembershipResponse membership;

    /**
     * Passing the layout id lets Fragment's default onCreateView inflate it, so no onCreateView
     * override is needed.
     */
    public MembershipFragment() {
        super(R.layout.membership_fragment);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        avatarWidget = requireView().findViewById(R.id.avatar_widget);
        nameText = requireView().findViewById(R.id.name_text);
        subLabelText = requireView().findViewById(R.id.sub_label_text);
        tennisRatingSingleIcon = requireView().findViewById(R.id.tennis_rating_single_icon);
        tennisRatingSingleText = requireView().findViewById(R.id.tennis_rating_single_text);
        tennisRatingDoubleIcon = requireView().findViewById(R.id.tennis_rating_double_icon);
        tennisRatingDoubleText = requireView().findViewById(R.id.tennis_rating_double_text);
        padelRatingIcon = requireView().findViewById(R.id.padel_rating_icon);
        padelRatingText = requireView().findViewById(R.id.padel_rating_text);
        aboutText = requireView().findViewById(R.id.about_text);
        whatsappButton = requireView().findViewById(R.id.whatsapp_button);
        emailButton = requireView().findViewById(R.id.email_button);
        moreButton = requireView().findViewById(R.id.more_button);
        teamsContainer = requireView().findViewById(R.id.teams_container);
        teamsRecyclerView = requireView().findViewById(R.id.teams_recycler_view);
        familyMembersContainer = requireView().findViewById(R.id.family_members_container);
        familyMembersRecyclerView = requireView().findViewById(R.id.family_members_recycler_view);
        circlesContainer = requireView().findViewById(R.id.circles_container);
        circlesTitleText = requireView().findViewById(R.id.circles_title_text);
        circlesRecyclerView = requireView().findViewById(R.id.circles_recycler_view);
        groupsContainer = requireView().findViewById(R.id.groups_container);
        groupsTitleText = requireView().findViewById(R.id.groups_title_text);
        groupsRecyclerView = requireView().findViewById(R.id.groups_recycler_view);
        unionDataContainer = requireView().findViewById(R.id.union_data_container);
        tennisRatingSingleInfo = requireView().findViewById(R.id.tennis_rating_single_info);
        tennisRatingDoubleInfo = requireView().findViewById(R.id.tennis_rating_double_info);
        padelRatingInfo = requireView().findViewById(R.id.padel_rating_info);
        unionNumberInfo = requireView().findViewById(R.id.union_number_info);
        viewPlayerProfileButton = requireView().findViewById(R.id.view_player_profile_button);
        generalContainer = requireView().findViewById(R.id.general_container);
        generalInfoContainer = requireView().findViewById(R.id.general_info_container);
        otherUnionNumberInfo = requireView().findViewById(R.id.other_union_number_info);
        districtInfo = requireView().findViewById(R.id.district_info);
        churchStateInfo = requireView().findViewById(R.id.church_state_info);
        phoneInfo = requireView().findViewById(R.id.phone_info);
        mobileInfo = requireView().findViewById(R.id.mobile_info);
        iceNumber = requireView().findViewById(R.id.ice_number_info);
        emailInfo = requireView().findViewById(R.id.email_info);
        ageInfo = requireView().findViewById(R.id.age_info);
        addressInfo = requireView().findViewById(R.id.address_info);
        genderInfo = requireView().findViewById(R.id.gender_info);
        loadingAnimationContainer = requireView().findViewById(R.id.loading_animation_container);


        membershipId = requireArguments().getString("membership_id");
        // Must be read here, before any refresh has appended extra-field rows, or the dynamic rows
        // would be counted as layout rows and never removed.
        defaultGeneralInfoWidgetCount = generalInfoContainer.getChildCount();

        // Layout managers, dividers and adapters are attached once, before any data exists, so the
        // update methods only need to pass lists to the adapters.
        setupTeams();
        setupGroups();
        setupFamilyMembers();
        setupCircles();

        // On first creation membership is still null, so the toolbar is set up without a title;
        // updateContents calls this again once the name is known.
        updateToolbar();

        // Without module access no request is sent; VerificationRequiredActivity is started with
        // request code 1346, which onActivityResult matches to decide what happens next.
        if (!ModuleHelper.hasAccessToModule(module)) {
            Intent intent = new Intent(requireContext(), VerificationRequiredActivity.class);
            startActivityForResult(intent, 1346);
        } else {
            loadMembership();
        }

        UtilAnalytics.logScreen(requireContext(), "MEMBER", "membership_id", membershipId);

        // When the window regains focus and DataController reports this id as pending an update,
        // the whole load and refresh cycle runs again.
        ViewHelper.addWindowFocusReloadObserver(v, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(membershipId)) {
                // Membership needs to be reloaded
                loadMembership();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the verification request code is handled here; any other code goes straight to the
        // super call.
        if (requestCode == 1346) {
            // This result comes from the VerificationRequiredActivity
            if (requireActivity() instanceof MainActivity) {
                // MembershipFragment is loaded as a module fragment

                NavController controller = NavigationHelper.getNavController(getContext());
                // With no NavController found, nothing is popped or reopened.
                if (controller != null) {
                    controller.navigateUp();

                    if (resultCode == Activity.RESULT_OK) {
                        // Membership was verified -> (re)navigate to the membership fragment

                        Bundle arguments = new Bundle();
                        arguments.putString("membership_id", membershipId);
                        controller.navigate(R.id.membership_fragment, arguments);
                    }
                }
            } else {
                // In any other host activity that activity is finished; on RESULT_OK it is
                // relaunched with its own original intent so the fragment is recreated and loads
                // again.
                requireActivity().finish();

                // Membership was verified -> restart this activity
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(requireActivity().getIntent());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Teams, groups and circles use a vertical LinearLayoutManager with a divider decoration;
     * family members differ only in using a horizontal layout without dividers.
     */
    private void setupTeams() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        teamsRecyclerView.setLayoutManager(layoutManager);
        teamsRecyclerView.addItemDecoration(getGroupsItemDecoration());
        teamsRecyclerView.setAdapter(teamsAdapter);
    }

    private void setupGroups() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        groupsRecyclerView.setLayoutManager(layoutManager);
        groupsRecyclerView.addItemDecoration(getGroupsItemDecoration());
        groupsRecyclerView.setAdapter(groupsAdapter);
    }

    private void setupFamilyMembers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // Family members scroll sideways, unlike the three group lists.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        familyMembersRecyclerView.setLayoutManager(layoutManager);
        familyMembersRecyclerView.setAdapter(familyMembersAdapter);
    }

    private void setupCircles() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        circlesRecyclerView.setLayoutManager(layoutManager);
        circlesRecyclerView.addItemDecoration(getGroupsItemDecoration());
        circlesRecyclerView.setAdapter(circlesAdapter);
    }

    /**
     * Builds a listener and starts the request. The response fills the screen; any failure leaves
     * the screen.
     */
    public void loadMembership() {
        VolleyFeedLoader.VolleyFeedListener<CommunityMembershipResponse> responseListener = new VolleyFeedLoader.VolleyFeedListener<CommunityMembershipResponse>() {
            @Override
            public void onResponse(CommunityMembershipResponse response) {
                // The callback may arrive after the fragment is detached; with no context, reading
                // resources or touching the views would throw, so the response is dropped.
                if (getContext() == null) return;

                // A hidden membership gets a toast and a navigate-up request before the response
                // is stored.
                if (!MembershipHelper.isMembershipVisible(response.appendedMembership)) {
                    // The membership is hidden, show a toast and navigate up.
                    ToastHelper.showSocieToast(getContext(), getString(R.string.members_profile_hidden));
                    NavigationHelper.navigateUp(getContext());
                }

                membership = response;
                updateContents();

                // The loading overlay is hidden only on a successful response; on failure the
                // screen is left instead.
                loadingAnimationContainer.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // Every failure, whatever the status code or error body, shows the same
                // hidden-profile toast and navigates up.
                ToastHelper.showSocieToast(getContext(), R.string.members_profile_hidden);
                NavigationHelper.navigateUp(getContext());
            }
        };

        // With module null the request is never sent, so the loading overlay stays visible.
        if (module != null) {
            VolleyFeedLoader loader = new VolleyFeedLoader(responseListener, requireContext());
            loader.getMembership(membershipId);
        }
    }

    /**
     * resetDefaultAttributes must run first because the update methods only ever switch views to
     * VISIBLE. Without it, a section filled by an earlier load would stay on screen after a reload
     * whose data for it is empty. updateExtraFields must follow updateGeneralInfo, because that
     * method hides generalContainer before deciding whether to show it again.
     */
    private void updateContents() {
        if (getContext() == null) return;

        resetDefaultAttributes();
        updateToolbar();
        updateAvatar();
        updateName();
        updateSubLabel();
        updateTennisRatings();
        updateAboutText();
        updateContactButtons();
        updateTeams();
        updateFamilyMembers();
        updateCircles();
        updateGroups();
        updateUnionData();
        updateGeneralInfo();
        updateExtraFields();
    }

    private void resetDefaultAttributes() {
        avatarWidget.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_display));
        subLabelText.setVisibility(View.GONE);
        tennisRatingSingleIcon.setVisibility(View.GONE);
        tennisRatingSingleText.setVisibility(View.GONE);
        tennisRatingDoubleIcon.setVisibility(View.GONE);
        tennisRatingDoubleText.setVisibility(View.GONE);
        padelRatingIcon.setVisibility(View.GONE);
        padelRatingText.setVisibility(View.GONE);
        aboutText.setVisibility(View.GONE);
        whatsappButton.setVisibility(View.GONE);
        emailButton.setVisibility(View.GONE);
        // The more button gets its label back on each refresh; updateContactButtons clears it
        // again when the whatsappButton or email button is shown.
        moreButton.setImageText(getString(R.string.fa_ellipsis_h));
        moreButton.setText(getString(R.string.common_more));
        teamsContainer.setVisibility(View.GONE);
        familyMembersContainer.setVisibility(View.GONE);
        circlesContainer.setVisibility(View.GONE);
        groupsContainer.setVisibility(View.GONE);
        unionDataContainer.setVisibility(View.GONE);

        // Only the layout-declared info rows are listed; icon colour and oval background are
        // reapplied to each on every refresh. Rows created for extra fields are removed below
        // instead of hidden.
        WidgetGenericRow[] widgets = new WidgetGenericRow[]{
                tennisRatingSingleInfo,
                tennisRatingDoubleInfo,
                padelRatingInfo,
                unionNumberInfo,
                otherUnionNumberInfo,
                districtInfo,
                churchStateInfo,
                phoneInfo,
                mobileInfo,
                iceNumber,
                emailInfo,
                ageInfo,
                addressInfo,
                genderInfo
        };
        for (WidgetGenericRow widget : widgets) {
            widget.setVisibility(View.GONE);
            widget.setIconColor(getResources().getColor(R.color.txtBlue));
            widget.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
        }

        viewPlayerProfileButton.setVisibility(View.GONE);
        // removeViewsInLayout(start, count) drops only the appended rows. Example: if the
        // container started with 12 children and two extra-field rows were added, it now has 14,
        // so 2 views are removed starting at index 12.
        generalInfoContainer.removeViewsInLayout(defaultGeneralInfoWidgetCount, generalInfoContainer.getChildCount() - defaultGeneralInfoWidgetCount);
    }

    /**
     * The toolbar is looked up on every call and initialised with the member's full name once
     * membership exists, otherwise without a title.
     */
    private void updateToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        if (membership != null) {
            ToolbarHelper.init(toolbar, MembershipHelper.getFullName(requireContext(), membership.appendedMembership));
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    /**
     * A new click listener replaces the old one on each refresh. It captures the URL from this
     * refresh and opens the media viewer only when that URL is not empty.
     */
    private void updateAvatar() {
        avatarWidget.setBorderRadiusRounded();

        if (membership != null) {
            // The placeholder letters are set only when the nested membership exists; the avatar
            // URL is still requested from MembershipHelper either way.
            if (membership.appendedMembership != null) {
                avatarWidget.setPlaceholderText(membership.appendedMembership.avatarLetters);
            }

            String imageUrl = MembershipHelper.getAvatarUrl(requireContext(), membership.appendedMembership);
            avatarWidget.setImageURI(imageUrl);

            avatarWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        MediaViewerFragment.newInstance(imageUrl, true).show(getChildFragmentManager(), "MEDIA_VIEWER");
                    }
                }
            });
        }
    }

    private void updateName() {
        // Assumes membership is set; it is reached only from updateContents.
        String name = MembershipHelper.getFullName(requireContext(), membership.appendedMembership);
        nameText.setText(name);
    }

    /**
     * The subtitle row was hidden by the reset, so it is shown only when this response has a
     * non-empty subtitle.
     */
    private void updateSubLabel() {
        String subLabel = membership.subtitle;
        if (!TextUtils.isEmpty(subLabel)) {
            subLabelText.setVisibility(View.VISIBLE);
            subLabelText.setText(subLabel);
        }
    }

    private void updateAboutText() {
        String about = membership.person.about;
        if (!TextUtils.isEmpty(about)) {
            aboutText.setVisibility(View.VISIBLE);

            // Read only once, the first time there is about text; later refreshes pass that stored
            // limit to TextViewHelper.setShowMoreText.
            if (aboutTextCollapsedMaxLines == 0) {
                aboutTextCollapsedMaxLines = aboutText.getMaxLines();
            }
            TextViewHelper.setShowMoreText(aboutText, about, aboutTextCollapsedMaxLines);
        }
    }

    /**
     * A new bottom sheet is built on each refresh around the current membership and module id. The
     * click only shows it when it is not already showing, which stops a double tap from opening it
     * twice.
     */
    private void updateContactButtons() {
        if (module != null) {
            // The more button has a bottom sheet with contact methods
            BottomSheetMoreContactInfo moreInfoBottomSheet = new BottomSheetMoreContactInfo(requireContext(), module.get_id(), membership);

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!moreInfoBottomSheet.isShowing()) {
                        moreInfoBottomSheet.show();
                    }
                }
            });
        }

        String mobileNumber = membership.person.mobileNumber;
        if (!TextUtils.isEmpty(mobileNumber)) {
            whatsappButton.setVisibility(View.VISIBLE);

            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remove all characters other than a digit or a '+' to clean the string from spaces, dashes, etc.
                    String cleanMobileNumber = mobileNumber.replaceAll("[^0-9+]", "");

                    // Worked example: "06 1234 5678" cleans to "0612345678", which is 10
                    // characters and starts with "06", so it becomes "31" + "612345678" =
                    // "31612345678". Numbers of any other length are left unchanged here.
                    if (cleanMobileNumber.length() == 10 && cleanMobileNumber.startsWith("06")) {
                        // mobile number starts with "06", change the prefix to the correct country code
                        cleanMobileNumber = "31" + cleanMobileNumber.substring(1, 10);
                    }

                    // Example: "0031 6 12345678" cleans to "0031612345678", 13 characters, so the
                    // two leading zeros are removed to give "31612345678". A number starting with
                    // "00" but shorter than 13 characters keeps its prefix, and a leading "+" is
                    // never removed.
                    if (cleanMobileNumber.length() >= 13 && cleanMobileNumber.startsWith("00")) {
                        // mobile number starts with "00", strip that prefix
                        cleanMobileNumber = cleanMobileNumber.substring(2);
                    }

                    // The cleaned digits are appended straight to the URL prefix and opened
                    // outside the app, logged under the given event name.
                    ActionHelper.openUrlExternal(requireContext(), WHATSAPP_API_SEND_PHONE_URL + cleanMobileNumber, "WHATSAPP_OPENED");
                }
            });

            // WhatsApp button is shown, remove the text for the more button.
            moreButton.setText(null);
        }

        // The email button's icon and label are set here, not in the reset, because the button
        // stays hidden whenever there is no address.
        String email = membership.person.emailAddress;
        if (!TextUtils.isEmpty(email)) {
            emailButton.setVisibility(View.VISIBLE);
            emailButton.setImageText(getString(R.string.fa_envelope));
            emailButton.setText(getString(R.string.common_email));

            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionHelper.openEmailApp(requireContext(), email);
                }
            });

            // Email button will be shown in case of an email address. if shown, remove the text for the more button.
            moreButton.setText(null);
        }
    }

    private void updateGeneralInfo() {
        // generalContainer is not part of the reset, so it is hidden here first and switched back
        // on by each row that gets data. A profile with none of these values shows no general
        // section unless updateExtraFields adds a row.
        generalContainer.setVisibility(View.GONE);

        MembershipGender gender = membership.person.gender;
        if (gender != null) {
            generalContainer.setVisibility(View.VISIBLE);
            genderInfo.setVisibility(View.VISIBLE);
            genderInfo.setIcon(getString(R.string.fa_user));
            genderInfo.setText(getString(R.string.common_gender));
            genderInfo.setTextRight(MembershipHelper.getGender(getContext(), gender));
            // The bottom sheet shows the same localised gender text as the row, passed with the
            // TEXT type.
            genderInfo.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), R.string.common_gender, MembershipHelper.getGender(getContext(), gender), ExtraField.Type.TEXT).show());
        }

        String address;
        // A server-provided fullAddress wins. Otherwise AddressHelper builds a multi-line address
        // from the parts, and it receives the address object even when that object is null.
        if (membership.address != null && membership.address.fullAddress != null) {
            address = membership.address.fullAddress;
        } else {
            address = AddressHelper.getAddressMultiLine(membership.address);
        }

        if (!TextUtils.isEmpty(address)) {
            generalContainer.setVisibility(View.VISIBLE);
            addressInfo.setVisibility(View.VISIBLE);
            addressInfo.setIcon(getString(R.string.fa_map_marker_alt));
            addressInfo.setText(getString(R.string.members_address));
            // Multi-line addresses can use up to four lines in the row. The bottom sheet gets the
            // displayed text plus a single-line version for the LOCATION type.
            addressInfo.setTextRightMaxLines(4);
            addressInfo.setTextRight(address);
            addressInfo.setOnClickListener(view -> {
                String addressSingleLine = AddressHelper.getAddressSingleLine(membership.address);
                new GenericInfoBottomSheet(getContext(), R.string.members_address, address, ExtraField.Type.LOCATION, addressSingleLine).show();
            });
        }

        String phone = membership.person.phoneNumber;
        if (!TextUtils.isEmpty(phone)) {
            generalContainer.setVisibility(View.VISIBLE);
            phoneInfo.setVisibility(View.VISIBLE);
            phoneInfo.setIcon(getString(R.string.fa_phone));
            phoneInfo.setText(getString(R.string.common_phone_number));
            phoneInfo.setTextRight(phone);
            phoneInfo.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), R.string.common_phone_number, phone, ExtraField.Type.PHONE_NUMBER).show());
        }

        String mobile = membership.person.mobileNumber;
        if (!TextUtils.isEmpty(mobile)) {
            generalContainer.setVisibility(View.VISIBLE);
            mobileInfo.setVisibility(View.VISIBLE);
            mobileInfo.setIcon(getString(R.string.fa_mobile));
            mobileInfo.setText(getString(R.string.members_mobile_number));
            mobileInfo.setTextRight(mobile);
            mobileInfo.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), R.string.members_mobile_number, mobile, ExtraField.Type.PHONE_NUMBER).show());
        }

        String email = membership.person.emailAddress;
        if (!TextUtils.isEmpty(email)) {
            generalContainer.setVisibility(View.VISIBLE);
            emailInfo.setVisibility(View.VISIBLE);
            emailInfo.setIcon(getString(R.string.fa_envelope));
            emailInfo.setText(getString(R.string.common_email_address));
            emailInfo.setTextRight(email);
            emailInfo.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), R.string.common_email_address, email, ExtraField.Type.EMAIL).show());
        }

        // The age row needs both the module and its preferences; if either is null the row stays
        // hidden whatever the birth date.
        if (module != null) {
            ModulePreferences preferences = module.getPreferences();
            if (preferences != null) {
                LocalDate dob = null;

                String birthDateOption = preferences.getBirthDate();
                // An unset preference behaves like "AGE". "HIDE" skips the row, "AGE" shows age
                // only, "DATE" shows the date only, and any other value shows both on two lines,
                // which is why the right text allows two lines.
                if (birthDateOption == null) {
                    birthDateOption = "AGE";
                }

                if (!birthDateOption.equalsIgnoreCase("HIDE")) {
                    dob = membership.person.getBirthDate();

                    if (dob != null) {
                        generalContainer.setVisibility(View.VISIBLE);
                        ageInfo.setVisibility(View.VISIBLE);
                        ageInfo.setIcon(getString(R.string.fa_calendar));

                        ageInfo.setTextRightMaxLines(2);

                        String ageText;

                        // Years.yearsBetween counts only completed years. Example: born 10 June
                        // 2000 and today 9 June 2024 gives 23; one day later it gives 24.
                        Years years = Years.yearsBetween(dob, LocalDate.now());
                        if (birthDateOption.equalsIgnoreCase("AGE")) {
                            ageInfo.setText(getString(R.string.members_age));
                            ageText = getString(R.string.common_years_many, String.valueOf(years.getYears()));
                        } else if (birthDateOption.equalsIgnoreCase("DATE")) {
                            ageInfo.setText(getString(R.string.members_date_of_birth));
                            ageText = dob.toString(BIRTH_DATE_PATTERN);
                        } else {
                            ageInfo.setText(getString(R.string.members_age) + "\n" + getString(R.string.members_date_of_birth));
                            ageText = getString(R.string.common_years_many, String.valueOf(years.getYears())) + "\n" + dob.toString(BIRTH_DATE_PATTERN);
                        }

                        ageInfo.setTextRight(ageText);
                        String finalAgeText = ageText;
                        // The bottom sheet takes the row's current label, so its title matches
                        // whichever of the three options was chosen.
                        ageInfo.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), ageInfo.getText(), finalAgeText).show());
                    }
                }
            }
        }

        // The map holds values keyed by field id; the emergency number, church state and all extra
        // fields are read from it.
        Map<String, Object> extraFields = membership.extraFields;
        if (extraFields != null) {
            if (extraFields.get("allUnitedEmergencyNumber") != null) {
                generalContainer.setVisibility(View.VISIBLE);
                iceNumber.setVisibility(View.VISIBLE);
                iceNumber.setText(getString(R.string.members_ice_number));
                // A key present with a null value is skipped. The emergency
                // number is only shown when the key has a non-null value.
                iceNumber.setTextRight(extraFields.get("allUnitedEmergencyNumber").toString());
                iceNumber.setIcon(getString(R.string.fa_phone_plus));
                // The click handler reads the map again when tapped and uses the PHONE_NUMBER type
                // for the emergency number.
                iceNumber.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), R.string.members_ice_number, extraFields.get("allUnitedEmergencyNumber").toString(), ExtraField.Type.PHONE_NUMBER).show());
            }

            ModulePreferences preferences = module.getPreferences();

            // Church state shows when the module has no preferences or when showChurchState is
            // set. Only the presence of the key is checked before the value is turned into text
            // with String.valueOf.
            if (preferences == null || preferences.showChurchState) {
                if (extraFields.containsKey("scipioChurchState")) {
                    String churchState = String.valueOf(extraFields.get("scipioChurchState"));

                    if (!TextUtils.isEmpty(churchState)) {
                        // Only the first character is upper-cased, the rest is kept: "abc" becomes
                        // "Abc". The empty check above keeps substring(0, 1) from failing on an
                        // empty string.
                        churchState = churchState.substring(0, 1).toUpperCase() + churchState.substring(1);

                        generalContainer.setVisibility(View.VISIBLE);
                        churchStateInfo.setVisibility(View.VISIBLE);
                        churchStateInfo.setIcon(getString(R.string.fa_church));
                        churchStateInfo.setText(getString(R.string.members_ecclesiastical_state));
                        churchStateInfo.setTextRight(churchState);

                        String finalChurchState = churchState;
                        churchStateInfo.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), R.string.members_ecclesiastical_state, finalChurchState).show());
                    }
                }
            }

            // Only the first district group is shown; tapping the row opens that group through
            // GroupHelper.
            List<AppendedGroup> districts = GroupHelper.filter(membership.appendedGroups, GroupType.DISTRICT);
            if (!districts.isEmpty()) {
                AppendedGroup district = districts.get(0);

                generalContainer.setVisibility(View.VISIBLE);
                districtInfo.setVisibility(View.VISIBLE);
                districtInfo.setIcon(getString(R.string.fa_map_marked_alt));

                // A non-empty districtsName preference replaces the default district label.
                if (module.getPreferences() != null && !TextUtils.isEmpty(module.getPreferences().districtsName)) {
                    // If the picked client name for districts is available, use that
                    districtInfo.setText(module.getPreferences().districtsName);
                } else {
                    districtInfo.setText(getString(R.string.members_district));
                }

                districtInfo.setTextRight(GroupHelper.getName(getContext(), district));
                districtInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GroupHelper.openGroup(getContext(), district);
                    }
                });
            }
        }


        // The one otherUnionNumberInfo row takes the first league that is not the tennis-rating
        // league and has a non-empty number; the loop then stops, so later leagues are not shown.
        // Leagues without a number are skipped, and the search continues past them.
        if (membership.allUnitedLeagues != null) {
            for (AllUnitedLeague league : membership.allUnitedLeagues) {
                if (!"KNLTB".equalsIgnoreCase(league.leagueId)) {
                    if (!TextUtils.isEmpty(league.number)) {
                        generalContainer.setVisibility(View.VISIBLE);
                        // The label is a formatted string filled with the league name; the bottom
                        // sheet reuses that same label with the union number.
                        String unionString = getString(R.string.members_union_number, league.name);
                        otherUnionNumberInfo.setVisibility(View.VISIBLE);
                        otherUnionNumberInfo.setIcon(getString(R.string.fa_id_card_alt));
                        otherUnionNumberInfo.setText(unionString);
                        otherUnionNumberInfo.setTextRight(league.number);
                        otherUnionNumberInfo.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), unionString, league.number).show());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills the rating chips beside the name from the first league whose id matches, compared
     * without regard to case. The loop stops at that league even if all three of its ratings are
     * empty, and each chip shows only when its rating is non-empty.
     */
    private void updateTennisRatings() {
        if (membership.allUnitedLeagues == null) return;

        for (AllUnitedLeague league : membership.allUnitedLeagues) {
            if ("KNLTB".equalsIgnoreCase(league.leagueId)) {
                String ratingSingle = league.ratingSingle;
                if (!TextUtils.isEmpty(ratingSingle)) {
                    tennisRatingSingleIcon.setVisibility(View.VISIBLE);
                    tennisRatingSingleText.setVisibility(View.VISIBLE);
                    tennisRatingSingleText.setText(ratingSingle);
                }

                String ratingDouble = league.ratingDouble;
                if (!TextUtils.isEmpty(ratingDouble)) {
                    tennisRatingDoubleIcon.setVisibility(View.VISIBLE);
                    tennisRatingDoubleText.setVisibility(View.VISIBLE);
                    tennisRatingDoubleText.setText(ratingDouble);
                }

                String ratingPadel = league.ratingPadel;
                if (!TextUtils.isEmpty(ratingPadel)) {
                    padelRatingIcon.setVisibility(View.VISIBLE);
                    padelRatingText.setVisibility(View.VISIBLE);
                    padelRatingText.setText(ratingPadel);
                }
                break;
            }
        }
    }

    private void updateTeams() {
        // GroupHelper.filter keeps only TEAM groups; an empty result leaves the teams section
        // hidden from the reset and does not update the adapter.
        List<AppendedGroup> teams = GroupHelper.filter(membership.appendedGroups, GroupType.TEAM);

        if (!teams.isEmpty()) {
            teamsContainer.setVisibility(View.VISIBLE);
            teamsAdapter.setGroups(teams);
        }
    }

    private void updateGroups() {
        // A non-empty groupsName preference replaces the groups section title; otherwise the title
        // keeps its current text.
        if (module != null) {
            ModulePreferences preferences = module.getPreferences();
            if (preferences != null) {
                String groupsName = preferences.groupsName;
                if (!TextUtils.isEmpty(groupsName)) {
                    groupsTitleText.setText(groupsName);
                }
            }
        }

        List<AppendedGroup> groups = GroupHelper.filter(membership.appendedGroups, GroupType.DEFAULT);

        if (!groups.isEmpty()) {
            groupsContainer.setVisibility(View.VISIBLE);
            groupsAdapter.setGroups(groups);
        }
    }

    /**
     * Returns a new decoration on each call, so each RecyclerView gets its own instance.
     */
    private RecyclerView.ItemDecoration getGroupsItemDecoration() {
        return new SocieDividerDecoration(getContext());
    }

    /**
     * Uses the same league as updateTennisRatings, but fills the rows of the union data section.
     * That section becomes visible as soon as any one of its four rows has a value.
     */
    private void updateUnionData() {
        if (membership.allUnitedLeagues == null) return;

        for (AllUnitedLeague league : membership.allUnitedLeagues) {
            if ("KNLTB".equalsIgnoreCase(league.leagueId)) {
                String ratingSingle = league.ratingSingle;
                if (!TextUtils.isEmpty(ratingSingle)) {
                    tennisRatingSingleInfo.setVisibility(View.VISIBLE);
                    tennisRatingSingleInfo.setIcon(getString(R.string.fa_user));
                    tennisRatingSingleInfo.setText(getString(R.string.tennis_search_single));
                    tennisRatingSingleInfo.setTextRight(ratingSingle);

                    unionDataContainer.setVisibility(View.VISIBLE);
                }

                String ratingDouble = league.ratingDouble;
                if (!TextUtils.isEmpty(ratingDouble)) {
                    tennisRatingDoubleInfo.setVisibility(View.VISIBLE);
                    tennisRatingDoubleInfo.setIcon(getString(R.string.fa_user_friends));
                    tennisRatingDoubleInfo.setText(getString(R.string.tennis_search_double));
                    tennisRatingDoubleInfo.setTextRight(ratingDouble);

                    unionDataContainer.setVisibility(View.VISIBLE);
                }

                String ratingPadel = league.ratingPadel;
                if (!TextUtils.isEmpty(ratingPadel)) {
                    padelRatingInfo.setVisibility(View.VISIBLE);
                    padelRatingInfo.setIcon(getString(R.string.fa_table_tennis));
                    padelRatingInfo.setText(getString(R.string.tennis_search_padel));
                    padelRatingInfo.setTextRight(ratingPadel);

                    unionDataContainer.setVisibility(View.VISIBLE);
                }

                // The player profile button is only set up inside this branch, so a league with no
                // union number never shows it.
                String unionNumber = league.number;
                if (!TextUtils.isEmpty(unionNumber)) {
                    unionNumberInfo.setVisibility(View.VISIBLE);
                    unionNumberInfo.setIcon(getString(R.string.fa_id_card_alt));
                    unionNumberInfo.setText(getString(R.string.members_qr_union_number));
                    unionNumberInfo.setTextRight(unionNumber);

                    unionDataContainer.setVisibility(View.VISIBLE);

                    String fUnionNumber = unionNumber;
                    String tennisProfileUrl = league.url;
                    if (fUnionNumber != null || tennisProfileUrl != null) {
                        viewPlayerProfileButton.setVisibility(View.VISIBLE);

                        viewPlayerProfileButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When the app has a module of the tennis type, it opens the
                                // in-app player screen with the union number in the
                                // "tennisBondsnummer" argument and logs the event itself.
                                // Otherwise it opens the league URL outside the app, and if that
                                // URL is null the tap does nothing.
                                if (fUnionNumber != null && ModuleHelper.hasModuleType("TENNIS_KNLTB")) {
                                    Bundle args = new Bundle();
                                    args.putString("tennisBondsnummer", fUnionNumber);
                                    NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, args);
                                    UtilAnalytics.logEvent(getContext(), "KNLTB_OPENED");
                                } else if (tennisProfileUrl != null) {
                                    ActionHelper.openUrlExternal(getContext(), tennisProfileUrl, "KNLTB_OPENED");
                                }
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    private void updateFamilyMembers() {
        // The section appears only when the array has more than one entry, so a single entry keeps
        // it hidden. setMeMembership runs on every refresh either way.
        AppendedMembership[] familyMembers = membership.appendedFamilyMembers;
        if (familyMembers != null && familyMembers.length > 1) {
            familyMembersContainer.setVisibility(View.VISIBLE);
            familyMembersAdapter.setMemberships(familyMembers);
        }

        familyMembersAdapter.setMeMembership(membership);
    }

    private void updateCircles() {
        // A non-empty circlesName preference replaces the circles section title; the list gets
        // CIRCLE groups only, and stays hidden when there are none.
        if (module != null) {
            ModulePreferences preferences = module.getPreferences();
            if (preferences != null) {
                String circlesName = preferences.circlesName;
                if (!TextUtils.isEmpty(circlesName)) {
                    circlesTitleText.setText(circlesName);
                }
            }
        }

        List<AppendedGroup> circles = GroupHelper.filter(membership.appendedGroups, GroupType.CIRCLE);

        if (!circles.isEmpty()) {
            circlesContainer.setVisibility(View.VISIBLE);
            circlesAdapter.setGroups(circles);
        }
    }

    /**
     * Walks the field definitions from DataController in their given order and looks up each value
     * by field id. Only fields that are not hidden and whose value is a non-empty String get a
     * row; numbers, booleans and other types are skipped. Each row is created in code and appended
     * after the layout rows, and resetDefaultAttributes removes it on the next refresh.
     */
    private void updateExtraFields() {
        List<ExtraField> extraFields = DataController.getInstance().getExtraFields();

        if (extraFields != null && membership.extraFields != null) {
            for (ExtraField extraField : extraFields) {
                Object value = membership.extraFields.get(extraField.get_id());

                if (!extraField.isHidden() && value instanceof String) {
                    String stringValue = String.valueOf(value);
                    if (!TextUtils.isEmpty(stringValue)) {
                        // A field with no iconFa gets the info-circle glyph; the typeface is still
                        // taken from FontAwesomeHelper with that null name.
                        String iconFa = extraField.iconFa != null ? FontAwesomeHelper.getUnicode(extraField.iconFa) : getString(R.string.fa_info_circle);

                        // Rows built in code don't get the layout's styling, so the icon colour,
                        // oval background and padding on every side are applied by hand.
                        WidgetGenericRow widget = new WidgetGenericRow(requireContext(), null);
                        widget.setIcon(iconFa);
                        widget.setIconColor(getResources().getColor(R.color.txtBlue));
                        widget.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
                        widget.setIconTypeface(FontAwesomeHelper.getTypeface(getContext(), extraField.iconFa));
                        widget.setText(extraField.getFieldName());
                        widget.setTextRight(stringValue);

                        // Set padding all around
                        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
                        widget.setPadding(spacing, spacing, spacing, spacing);

                        // Adding any extra row also reveals the general section, even when
                        // updateGeneralInfo found nothing to show.
                        generalContainer.setVisibility(View.VISIBLE);
                        generalInfoContainer.addView(widget);

                        // The bottom sheet receives the field's own type, so phone, email or
                        // location values can be handled like the fixed rows above.
                        widget.setOnClickListener(view -> new GenericInfoBottomSheet(getContext(), extraField.getFieldName(), stringValue, extraField.type).show());
                    }
                }
            }
        }
    }
}
