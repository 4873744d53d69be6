/*
 * Shows a dialog for reporting presence at an event (present, absent or maybe, plus a comment) on
 * behalf of one membership, and sends that report. updateContents must be called before the dialog
 * is used: it stores the event, group, membership and edit flag, reads the current status and
 * comment from the group, and then redraws the family-member row, comment field, presence buttons
 * and cancel button. Choosing a category only changes selectedCategory and redraws the buttons,
 * and the confirm button is enabled only when the category or the comment differs from what was
 * loaded. Confirm sends the registration through VolleyFeedLoader, then reloads the group and
 * closes the dialog. Any failed request shows an error toast and closes the dialog.
 */
package nl.alvinor.socie.module.events.sheets;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;
import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.events.WidgetEventHeader;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

public class BottomSheetReportPresence extends BottomSheetDialog {

	private final WidgetEventHeader eventHeader;
	private final WidgetAvatar avatarFamilyMember;
	private final TextView textReportForFamilyMember;
	private final WidgetGenericRow buttonPresent;
	private final WidgetGenericRow buttonAbsent;
	private final WidgetGenericRow buttonMaybe;
	private final TextView commonEditTextLabel;
	private final EditText commentEditText;
	private final Button buttonConfirm;
	private final Button buttonCancel;
	private final View loadingAnimationViewGroup;

	private Event event;
	private Group group;
	private AppendedMembership membership;
	private String originalCategory, selectedCategory;
	private String originalComment;
	private boolean canEdit;

	/**
	 * Inflates the layout and binds every view once; the views are final, so later updates only
	 * restyle them.
	 */
	public BottomSheetReportPresence(Context context) {
		super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
		setContentView(R.layout.bottom_sheet_report_presence);

		eventHeader = findViewById(R.id.event_header);
		avatarFamilyMember = findViewById(R.id.avatar_family_member);
		textReportForFamilyMember = findViewById(R.id.text_report_for_family_member);
		buttonPresent = findViewById(R.id.button_present);
		buttonAbsent = findViewById(R.id.button_absent);
		buttonMaybe = findViewById(R.id.button_maybe);
		commonEditTextLabel = findViewById(R.id.common_edit_text_label);
		commentEditText = findViewById(R.id.comment_edit_text);
		buttonConfirm = findViewById(R.id.confirm_button);
		buttonCancel = findViewById(R.id.cancel_button);
		loadingAnimationViewGroup = findViewById(R.id.loading_animation_view_group);

		getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	/**
	 * Convenience overload that treats the report as editable.
	 */
	public void updateContents(Event event, Group group, AppendedMembership membership) {
		updateContents(event, group, membership, true);
	}

	public void updateContents(Event event, Group group, AppendedMembership membership, boolean canEdit) {
		this.canEdit = canEdit;
		this.event = event;
		this.group = group;
		this.membership = membership;

		eventHeader.updateContents(event, null, 0, false);

		// With a null membership the category and comment fields keep their previous values, which
		// are null on a fresh dialog.
		if (membership != null) {
			// Both fields start equal, so the confirm button stays disabled until the user picks a
			// different category or edits the comment.
			originalCategory = selectedCategory = EventHelper.getUserPresenceStatus(group, membership._id);
			originalComment = EventHelper.getUserPresenceComment(group, membership._id);
		}

		updateFamilyMember();
		initEditText();
		updatePresenceButtons();
		updateCancelButton();
	}

	/**
	 * Runs again after every selection, so each button is fully restyled from a reset state;
	 * otherwise the highlight of the previously selected button would remain.
	 */
	private void updatePresenceButtons() {
		WidgetGenericRow buttons[] = {
				buttonPresent,
				buttonAbsent,
				buttonMaybe
		};

		// Reset all buttons
		for (WidgetGenericRow button : buttons) {
			// Buttons start hidden and only the categories enabled by the registration are shown
			// again; with no registration all three stay hidden and only the confirm state is
			// refreshed.
			button.setVisibility(View.GONE);
			button.showIconBackground(true);
			button.setIconBackground(getContext().getResources().getDrawable(R.drawable.bg_txt_secondary));
			button.setIconColor(getContext().getResources().getColor(R.color.white));
			button.setIconSize(18);
			button.setTextRightColor(getContext().getResources().getColor(R.color.txtSecondary));
			button.setTextRight(null);
			button.setTextMedium(false);
		}

		buttonPresent.setText(getContext().getString(R.string.event_present));
		buttonAbsent.setText(getContext().getString(R.string.event_absent));
		buttonMaybe.setText(getContext().getString(R.string.event_maybe));
		buttonPresent.setIcon(getContext().getString(R.string.fa_check));
		buttonAbsent.setIcon(getContext().getString(R.string.fa_times));
		buttonMaybe.setIcon(getContext().getString(R.string.fa_question));
		// Listeners are reassigned on every redraw, which replaces the undo listener a button got
		// while it was selected.
		buttonPresent.setOnClickListener(onPresenceButtonClickListener("PRESENT"));
		buttonAbsent.setOnClickListener(onPresenceButtonClickListener("ABSENT"));
		buttonMaybe.setOnClickListener(onPresenceButtonClickListener("MAYBE"));

		Event.Registration registration = event.getRegistration();
		if (registration != null) {
			// Show/hide the appropriate buttons
			if (registration.isCategoryPresent()) buttonPresent.setVisibility(View.VISIBLE);
			if (registration.isCategoryAbsent()) buttonAbsent.setVisibility(View.VISIBLE);
			if (registration.isCategoryMaybe()) buttonMaybe.setVisibility(View.VISIBLE);

			// Read-only buttons are only dimmed; their listeners still fire and show the
			// registration-closed toast.
			if (!canEdit) {
				buttonPresent.setAlpha(0.5f);
				buttonAbsent.setAlpha(0.5f);
				buttonMaybe.setAlpha(0.5f);
			}

			Event.Count count = event.getCount();
			Context context = getContext();

			if (registration.isCategoryPresentLimited()) {
				// A missing count counts as zero. For example, 12 present of a maximum of 20
				// passes "12" and "20" to common_separate_slash for the right-hand text.
				int presentCount = count != null ? count.getPresent() : 0;
				int maxCount = registration.getCategoryPresentMax();
				String text = context.getString(
						R.string.common_separate_slash,
						String.valueOf(presentCount),
						String.valueOf(maxCount)
				);
				buttonPresent.setTextRight(text);
			}

			if (registration.isCategoryAbsentLimited()) {
				int absentCount = count != null ? count.getAbsent() : 0;
				int maxCount = registration.getCategoryAbsentMax();
				String text = context.getString(
						R.string.common_separate_slash,
						String.valueOf(absentCount),
						String.valueOf(maxCount)
				);
				buttonAbsent.setTextRight(text);
			}

			if (registration.isCategoryMaybeLimited()) {
				int maybeCount = count != null ? count.getMaybe() : 0;
				int maxCount = registration.getCategoryMaybeMax();
				String text = context.getString(
						R.string.common_separate_slash,
						String.valueOf(maybeCount),
						String.valueOf(maxCount)
				);
				buttonMaybe.setTextRight(text);
			}

			// Marks the current choice with a coloured icon background and medium text. A category
			// string that is not PRESENT, ABSENT or MAYBE leaves button null, so nothing is
			// highlighted.
			if (membership != null && selectedCategory != null) {
				Resources res = getContext().getResources();
				WidgetGenericRow button = null;

				if (selectedCategory.equalsIgnoreCase("PRESENT")) {
					button = buttonPresent;
					button.setIconBackground(res.getDrawable(R.drawable.btn_primary_green));
				} else if (selectedCategory.equalsIgnoreCase("ABSENT")) {
					button = buttonAbsent;
					button.setIconBackground(res.getDrawable(R.drawable.btn_primary_red));
				} else if (selectedCategory.equalsIgnoreCase("MAYBE")) {
					button = buttonMaybe;
					button.setIconBackground(res.getDrawable(R.drawable.btn_primary_yellow));
				}

				if (button != null) {
					if (canEdit) {
						// In edit mode the limit counter is replaced by an underlined undo label,
						// and clicking the selected button clears the selection to null.
						SpannableString text = new SpannableString(getContext().getString(R.string.common_undo));
						text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
						button.setTextRight(text);
						button.setOnClickListener(view -> selectCategory(null));
					}

					button.setTextMedium(true);
					button.setTextRightColor(res.getColor(R.color.txtPrimary));
				}
			}
		}

		// The enabled state depends on selectedCategory, so the confirm button is refreshed after
		// each redraw.
		updateConfirmButton();
	}

	/**
	 * Avatar and label are shown only when the registration allows registration by a superior, the
	 * user's own membership has extra fields, there is a membership, and the user has more than
	 * one family membership. A list holding one entry keeps both hidden.
	 */
	private void updateFamilyMember() {
		avatarFamilyMember.setVisibility(View.GONE);
		textReportForFamilyMember.setVisibility(View.GONE);

		Event.Registration registration = event.getRegistration();
		Membership mainMembership = DataController.getInstance().getMeMembership();

		if (registration == null
				|| !registration.isRegistrableBySuperior()
				|| mainMembership == null
				|| mainMembership.getExtraFields() == null
		) {
			return;
		}

		List<AppendedMembership> familyMemberships = DataController.getInstance().getMeFamilyMemberships();
		if (familyMemberships == null || familyMemberships.size() <= 1 || membership == null) return;

		String name = MembershipHelper.getAvatarLetters(membership);
		String avatarImage = MembershipHelper.getAvatarUrl(getContext(), membership, true);

		avatarFamilyMember.setVisibility(View.VISIBLE);
		avatarFamilyMember.setBorderRadiusRounded();
		avatarFamilyMember.setPlaceholderText(name);
		avatarFamilyMember.setImageURI(avatarImage);

		// The ids are compared ignoring case. A non-matching membership without a first name shows
		// the avatar but no label.
		if (mainMembership.get_id().equalsIgnoreCase(membership._id)) {
			textReportForFamilyMember.setVisibility(View.VISIBLE);
			textReportForFamilyMember.setText(getContext().getString(R.string.common_for_myself));
		} else if (membership.firstName != null) {
			textReportForFamilyMember.setVisibility(View.VISIBLE);
			textReportForFamilyMember.setText(getContext().getString(R.string.common_for_person,
					membership.firstName));
		}
	}

	private void initEditText() {
		commentEditText.setText(originalComment);
		TextViewHelper.enableScrollingInsideScrollView(commentEditText);

		// In edit mode every text change re-evaluates the confirm button.
		if (canEdit) {
			commentEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					updateConfirmButton();
				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});
		} else {
			// Make edit text readonly
			commentEditText.setInputType(InputType.TYPE_NULL);

			// Hide label and comment if empty
			commonEditTextLabel.setVisibility(originalComment == null || originalComment.isEmpty() ? View.GONE : View.VISIBLE);
			commentEditText.setVisibility(originalComment == null || originalComment.isEmpty() ? View.GONE : View.VISIBLE);

			// Context.getColor(int) exists only from API 23, so older devices keep the default
			// text colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				commentEditText.setTextColor(getContext().getColor(R.color.txtSecondary));
			}
		}
	}

	private void updateConfirmButton() {
		// Hidden entirely in read-only mode. The enabled state is recomputed on each call, and the
		// click listener is set again each time.
		buttonConfirm.setVisibility(canEdit ? View.VISIBLE : View.GONE);
		buttonConfirm.setEnabled(isConfirmButtonEnabled());
		buttonConfirm.setOnClickListener(view -> registerEvent());
	}

	private boolean isConfirmButtonEnabled() {
		// Any category change enables confirm, including undo to null. With an unchanged category
		// there must be a selection, some comment in the field or the original, and different
		// text. For example, an original comment of null with an empty field stays disabled: ""
		// differs from null, but both are blank.
		if (!Objects.equals(selectedCategory, originalCategory)) {
			return true;
		} else {
			return selectedCategory != null &&
					(!StringHelper.isBlank(commentEditText.getText()) || !StringHelper.isBlank(originalComment)) &&
					!Objects.equals(commentEditText.getText().toString(), originalComment);
		}
	}

	private void updateCancelButton() {
		// Cancel and close both go through onBackPressed, which dismisses the dialog.
		buttonCancel.setText(getContext().getString(canEdit ? R.string.common_cancel : R.string.common_close));
		buttonCancel.setOnClickListener(view -> onBackPressed());
	}

	private View.OnClickListener onPresenceButtonClickListener(String category) {
		// The listener is chosen when it is created, so it reflects canEdit at the time of the
		// last button redraw.
		if (canEdit) return view -> selectCategory(category);
		else return view -> showDisabledToast();
	}

	private void selectCategory(String newCategory) {
		selectedCategory = newCategory;
		updatePresenceButtons();
	}

	private void showDisabledToast() {
		ToastHelper.showSocieToast(getContext(), getContext().getString(R.string.event_registration_closed));
	}

	private void registerEvent() {
		// Rechecks the enable rule because this also runs from the click listener. The loading
		// overlay stays up until the group reload finishes or a request fails.
		if (!isConfirmButtonEnabled() || membership == null) return;

		loadingAnimationViewGroup.setVisibility(View.VISIBLE);

		// Membership is non-null here, as checked above.
		String membershipId = membership._id;

		VolleyFeedLoader.VolleyFeedListener<Void> listener = new VolleyFeedLoader.VolleyFeedListener<Void>() {
			@Override
			public void onResponse(Void response) {
				onEventRegistered();
			}

			@Override
			public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
				ToastHelper.showSocieErrorToast(getContext(), errorMessage);
				onBackPressed();
			}
		};

		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());

		// The request is asynchronous. The category sent can be null after an undo, and the
		// comment is sent as the field's current text.
		volleyFeedLoader.registerEvent(
				event.get_id(),
				membershipId,
				selectedCategory,
				commentEditText.getText().toString()
		);

		// Analytics are logged only for the three known categories; an undo (null) logs nothing.
		if (selectedCategory != null) {
			switch (selectedCategory) {
				case "PRESENT":
					UtilAnalytics.logEvent(getContext(), "CALENDAR_REGISTRATION_PRESENT");
					break;
				case "ABSENT":
					UtilAnalytics.logEvent(getContext(), "CALENDAR_REGISTRATION_ABSENT");
					break;
				case "MAYBE":
					UtilAnalytics.logEvent(getContext(), "CALENDAR_REGISTRATION_MAYBE");
					break;
			}
		}

		// Set flags for data updates
		DataController.getInstance().setModuleTypeToUpdate(
                "EVENTS"
        );

		// These flags are set as soon as the request is sent, before any response, so they are set
		// even when the registration later fails.
		DataController.getInstance().setModuleTypeToUpdate(
                "OVERVIEW"
        );
	}

	public void onEventRegistered() {
		reloadGroup();
	}

	/**
	 * On success, fetches the group through getGroupV1 using the registration's group id. On
	 * failure it shows the error and closes the dialog, as registerEvent does.
	 */
	private void reloadGroup() {
		Event.Registration registration = event.getRegistration();

		// Without a registration or group id there is nothing to reload, so the sheet finishes as
		// if the reload had completed.
		String groupId = registration != null ? registration.getGroup_id() : null;

		if (groupId == null) {
			onGroupReloaded(null);
			return;
		}

		VolleyFeedLoader.VolleyFeedListener<Group> listener = new VolleyFeedLoader.VolleyFeedListener<Group>() {
			@Override
			public void onResponse(Group response) {
				onGroupReloaded(response);
			}

			@Override
			public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
				ToastHelper.showSocieErrorToast(getContext(), errorMessage);
				onBackPressed();
			}
		};

		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());

		volleyFeedLoader.getGroupV1(
				groupId
		);
	}

	/**
	 * Receives null when there was no group id to reload. It redraws the buttons, hides the
	 * loading overlay and closes the dialog. The module flags are set again here, and the event's
	 * id is also recorded as the object to update.
	 */
	public void onGroupReloaded(Group updatedGroup) {
		updatePresenceButtons();
		loadingAnimationViewGroup.setVisibility(View.GONE);
		onBackPressed();

		// Set flags for data updates
		DataController.getInstance().setModuleTypeToUpdate(
                "EVENTS"
        );

		DataController.getInstance().setModuleTypeToUpdate(
                "OVERVIEW"
        );

		DataController.getInstance().setObjectIdToUpdate(event.get_id());
	}
}
