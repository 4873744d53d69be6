/*
 * A bottom sheet that lets someone report presence for an event as present, absent or maybe, or
 * undo an earlier answer. updateContents must run before the sheet is used: it stores the event
 * and membership that every later step reads, then builds the family-member header, the choice
 * rows and the cancel button. A tap shows a loading overlay and sends a registration request. On
 * success the sheet reloads the registration's group when it has an id, redraws the rows, hides
 * the overlay and closes. A failure shows an error toast and closes. Both the send and the finish
 * mark the events and overview modules in DataController for refresh.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

public class BottomSheetReportPresence extends BottomSheetDialog {

    private WidgetEventHeader eventHeader;
    private WidgetAvatar avatarFamilyMember;
    private TextView textReportForFamilyMember;
    private WidgetGenericRow buttonPresent;
    private WidgetGenericRow buttonAbsent;
    private WidgetGenericRow buttonMaybe;
    private TextView buttonCancel;
    private View animationLoadingContainer;

    /**
     * The membership being reported for, which can be a family member rather than the signed-in
     * one; its _id is the user id sent with each registration.
     */
    private AppendedMembership membership;

    /**
     * Set in updateContents; the helpers read it without a null check, so none of them may run
     * before that call.
     */
    private Event event;

    public BottomSheetReportPresence(Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        setContentView(R.layout.bottom_sheet_report_presence);

        eventHeader = findViewById(R.id.event_header);
        avatarFamilyMember = findViewById(R.id.avatar_family_member);
        textReportForFamilyMember = findViewById(R.id.text_report_for_family_member);

        buttonPresent = findViewById(R.id.button_present);
        buttonAbsent = findViewById(R.id.button_absent);
        buttonMaybe = findViewById(R.id.button_maybe);
        buttonCancel = findViewById(R.id.button_cancel);
        animationLoadingContainer = findViewById(R.id.animation_loading_container);

        // Opens the sheet fully expanded rather than at its peek height.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Can be called again to redraw the sheet for another event or family member, since every
     * helper rebuilds its views from these two fields.
     */
    public void updateContents(Event event, AppendedMembership membership) {
        this.event = event;
        this.membership = membership;
        eventHeader.updateContents(event, null);

        updateFamilyMember();
        updatePresenceButtons();
        updateCancelButton();
    }

    /**
     * Every row is first reset to the unanswered look, so a redraw after a registration starts
     * clean. Only the categories the registration enables are then shown, limited categories get a
     * counter, and the member's current answer is marked.
     */
    private void updatePresenceButtons() {
        WidgetGenericRow[] buttons = { buttonPresent, buttonAbsent, buttonMaybe };
        for (WidgetGenericRow button : buttons) {
            // Rows start hidden and only become visible when the registration enables their
            // category; with no registration all three stay hidden.
            button.setVisibility(View.GONE);
            button.showIconBackground(true);
            button.setIconBackground(getContext().getResources().getDrawable(R.drawable.bg_txt_secondary));
            button.setIconColor(getContext().getResources().getColor(R.color.white));
            button.setIconSize(18);
            button.setTextRightColor(getContext().getResources().getColor(R.color.txtSecondary));
        }

        buttonPresent.setText(getContext().getString(R.string.event_present));
        buttonAbsent.setText(getContext().getString(R.string.event_absent));
        buttonMaybe.setText(getContext().getString(R.string.event_maybe));
        buttonPresent.setIcon(getContext().getString(R.string.fa_check));
        buttonAbsent.setIcon(getContext().getString(R.string.fa_times));
        buttonMaybe.setIcon(getContext().getString(R.string.fa_question));

        // Default listeners send their own category; the row of the current answer gets its
        // listener replaced further down.
        buttonPresent.setOnClickListener(onPresenceButtonClickListener("PRESENT"));
        buttonAbsent.setOnClickListener(onPresenceButtonClickListener("ABSENT"));
        buttonMaybe.setOnClickListener(onPresenceButtonClickListener("MAYBE"));

        Event.Registration registration = event.getRegistration();
        if (registration != null) {
            // Set button visibility
            if (registration.isCategoryPresent()) {
                buttonPresent.setVisibility(View.VISIBLE);
            }

            if (registration.isCategoryAbsent()) {
                buttonAbsent.setVisibility(View.VISIBLE);
            }

            if (registration.isCategoryMaybe()) {
                buttonMaybe.setVisibility(View.VISIBLE);
            }

            // Set registration counters
            Event.Count count = event.getCount();
            Context context = getContext();
            // A limited category shows current and maximum through the slash string; for example,
            // 3 present with a maximum of 10 passes "3" and "10". With no count data the current
            // value is 0.
            if (registration.isCategoryPresentLimited()) {
                int currentCount = count != null ? count.getPresent() : 0;
                int maxCount = registration.getCategoryPresentMax();
                String text = context.getString(R.string.common_separate_slash, String.valueOf(currentCount), String.valueOf(maxCount));
                buttonPresent.setTextRight(text);
            }
            if (registration.isCategoryAbsentLimited()) {
                int currentCount = count != null ? count.getAbsent() : 0;
                int maxCount = registration.getCategoryAbsentMax();
                String text = context.getString(R.string.common_separate_slash, String.valueOf(currentCount), String.valueOf(maxCount));
                buttonAbsent.setTextRight(text);
            }
            if (registration.isCategoryMaybeLimited()) {
                int currentCount = count != null ? count.getMaybe() : 0;
                int maxCount = registration.getCategoryMaybeMax();
                String text = context.getString(R.string.common_separate_slash, String.valueOf(currentCount), String.valueOf(maxCount));
                buttonMaybe.setTextRight(text);
            }

            // The row matching the member's current answer gets a green, red or yellow icon
            // background and an underlined undo label in primary text color, and tapping it sends
            // the registration with a null category.
            if (membership != null) {
                String userPresenceStatus = EventHelper.getUserPresenceStatus(registration, membership._id);
                if (userPresenceStatus != null) {
                    Resources resources = getContext().getResources();
                    WidgetGenericRow button = null;

                    // Compared ignoring case; a status outside the three categories leaves button
                    // null, so no row is marked.
                    if (userPresenceStatus.equalsIgnoreCase("PRESENT")) {
                        button = buttonPresent;
                        button.setIconBackground(resources.getDrawable(R.drawable.btn_primary_green));
                    } else if (userPresenceStatus.equalsIgnoreCase("ABSENT")) {
                        button = buttonAbsent;
                        button.setIconBackground(resources.getDrawable(R.drawable.btn_primary_red));
                    } else if (userPresenceStatus.equalsIgnoreCase("MAYBE")) {
                        button = buttonMaybe;
                        button.setIconBackground(resources.getDrawable(R.drawable.btn_primary_yellow));
                    }

                    if (button != null) {
                        SpannableString undo = new SpannableString(getContext().getString(R.string.common_undo));
                        // Underlines the whole label, from index 0 to its length.
                        undo.setSpan(new UnderlineSpan(), 0, undo.length(), 0);

                        button.setTextRight(undo);
                        button.setTextRightColor(resources.getColor(R.color.txtPrimary));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                registerEvent(null);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The avatar and the "for ..." text appear only when the registration allows reporting by a
     * superior, the signed-in membership exists and has extra fields, and there is more than one
     * family membership.
     */
    private void updateFamilyMember() {
        // Hide first
        avatarFamilyMember.setVisibility(View.GONE);
        textReportForFamilyMember.setVisibility(View.GONE);

        Event.Registration registration = event.getRegistration();
        Membership meMembership = DataController.getInstance().getMeMembership();

        // Check if able to report on behalf of others
        if (registration == null || !registration.isRegistrableBySuperior() || meMembership == null) {
            return;
        }

        if (meMembership.getExtraFields() == null) {
            return;
        }

        // Only show when there is more than one family membership
        if (DataController.getInstance().getMeFamilyMemberships().size() > 1) {
            String avatarLetters = MembershipHelper.getAvatarLetters(membership);
            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership, true);

            // Show widget
            avatarFamilyMember.setVisibility(View.VISIBLE);
            avatarFamilyMember.setBorderRadius(19);
            avatarFamilyMember.setPlaceholderText(avatarLetters);
            avatarFamilyMember.setImageURI(avatarUrl);

            // Show text
            if (meMembership.get_id().equalsIgnoreCase(membership._id)) {
                textReportForFamilyMember.setVisibility(View.VISIBLE);
                textReportForFamilyMember.setText(getContext().getString(R.string.common_for_myself));
            }
            else if (membership.firstName != null) {
                textReportForFamilyMember.setVisibility(View.VISIBLE);
                textReportForFamilyMember.setText(getContext().getString(R.string.common_for_person, membership.firstName));
            }
        }
    }

    private void updateCancelButton() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel takes the same path as the back key.
                onBackPressed();
            }
        });
    }

    /**
     * The category is captured by the listener and passed unchanged to registerEvent.
     */
    private View.OnClickListener onPresenceButtonClickListener(final String category) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerEvent(category);
            }
        };
    }

    /**
     * Only PRESENT, ABSENT and MAYBE are logged to analytics; a null category, sent by the undo
     * row, logs nothing.
     */
    private void registerEvent(String category) {
        animationLoadingContainer.setVisibility(View.VISIBLE);
        final String userId = membership._id;

        VolleyFeedLoader.VolleyFeedListener<Void> listener = new VolleyFeedLoader.VolleyFeedListener<Void>() {

            @Override
            public void onResponse(Void responseData) {

                onEventRegistered();
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                ToastHelper.showSocieErrorToast(getContext(), errorMessage);
                onBackPressed();
            }
        };

        new VolleyFeedLoader(listener, getContext()).registerEvent(event.get_id(), userId, category);
        // These analytics and cache flags do not depend on the request's outcome, because they are
        // outside the listener.
        if (category != null) {
            switch (category) {
                case "PRESENT":
                    UtilAnalytics.logEvent(getContext(), "Calendar Registration Present");
                    break;
                case "ABSENT":
                    UtilAnalytics.logEvent(getContext(), "Calendar Registration Absent");
                    break;
                case "MAYBE":
                    UtilAnalytics.logEvent(getContext(), "Calendar Registration Maybe");
                    break;
            }
        }

        // Force cache update
        DataController.getInstance().setModuleTypeToUpdate("EVENTS");
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW"); // Force overview to refresh cache too
    }

    /**
     * Reached from the registration listener only when the request succeeds.
     */
    public void onEventRegistered() {
        reloadGroup();
    }

    /**
     * When the registration has no group id, nothing is reloaded and the sheet finishes as if the
     * reload had completed.
     */
    private void reloadGroup() {
        Event.Registration registration = event.getRegistration();
        if (registration != null) {
            String groupId = registration.getGroup_id();
            if (groupId != null) {
                VolleyFeedLoader.VolleyFeedListener<Group> listener = new VolleyFeedLoader.VolleyFeedListener<Group>() {

                    @Override
                    public void onResponse(Group responseData) {
                        onGroupReloaded(responseData);
                    }

                    @Override
                    public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                        ToastHelper.showSocieErrorToast(getContext(), errorMessage);
                        onBackPressed();
                    }
                };
                // The returned group is handed to onGroupReloaded, which does not read it.
                new VolleyFeedLoader(listener, getContext()).getGroup(groupId);
                return;
            }
        }
        onGroupReloaded(null);
    }

    /**
     * The rows are redrawn from the same event object, so they show the event data as it was
     * passed to updateContents. The cache flags are set again here together with this event's id.
     */
    public void onGroupReloaded(Group group) {
        updatePresenceButtons();
        animationLoadingContainer.setVisibility(View.GONE);
        onBackPressed();

        DataController.getInstance().setModuleTypeToUpdate("EVENTS");
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW"); // Force overview to refresh cache too
        DataController.getInstance().setObjectIdToUpdate(event.get_id());
    }
}
