/*
 * Shows one court reservation in a full-screen bottom sheet and lets the user confirm, edit
 * players, remove, share or save it to the calendar. onViewCreated reads the reservation id from
 * the arguments, sets up the toolbar and buttons, then calls loadReservation. The load listener
 * stores the result in the reservation field, and updateReservation redraws status, court and
 * time, players and button visibility from it. Confirm, check-in and remove results flag the
 * courts overview and reservations module types in DataController; confirm and check-in then
 * reload this sheet, while removal closes it. The views looked up in onViewCreated must be set
 * before loadReservation runs, because its callback touches them.
 */
package nl.alvinor.socie.module.allunited.courts.reservation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPatchInput;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPlayerInput;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;
import nl.alvinor.socie.widget.text.SimpleIconTextView;

/**
 * The reservation field is replaced on every load, and the button handlers read it when tapped
 * rather than capturing it, so they act on the most recent load.
 */
public class ReservationFragment extends AbstractBottomSheetFullScreen {

    /**
     * Request code that ties the storage-permission request made in shareReservation to its answer
     * in onRequestPermissionsResult.
     */
    private static final int SHARE_RESERVATION_PERSMISSION_REQUEST_CODE = 633;
    private ViewGroup playersViewGroup;
    /**
     * Last loaded reservation. It is null before the first response and after a failed load, and
     * every update method checks for that.
     */
    private TennisCourtReservation reservation;
    /**
     * Read from the "reservation_id" argument and used for loading, deletion, the toolbar subtitle
     * and matching update flags on window focus.
     */
    private String reservationId;
    /**
     * Registered in onViewCreated. A RESULT_OK from the check-in scanner is treated as a
     * confirmation and triggers a refresh.
     */
    private ActivityResultLauncher<Intent> checkInScannerLauncher;
    private Button confirmReservationButton;
    private View loadingAnimationView;
    private View courtTimePlayersViewGroup;
    private SimpleIconTextView editPlayersButton;
    private SimpleIconTextView removeReservationButton;

    /**
     * Stores the id in the arguments bundle so it survives fragment recreation; onViewCreated
     * reads it back under the same key.
     */
    public static ReservationFragment newInstance(final String reservationId) {
        final Bundle args = new Bundle();
        args.putString("reservation_id", reservationId);

        final ReservationFragment reservationFragment = new ReservationFragment();
        reservationFragment.setArguments(args);
        return reservationFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reservation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);

        // Without arguments reservationId stays null, and the load request is then made with a
        // null id.
        if (getArguments() != null) {
            reservationId = getArguments().getString("reservation_id");
        }

        // initToolbar must run after reservationId is read, because it shows the id as the
        // subtitle.
        initToolbar();
        initButtons();

        playersViewGroup = view.findViewById(R.id.players_view_group);
        confirmReservationButton = view.findViewById(R.id.confirm_reservation_button);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        courtTimePlayersViewGroup = requireView().findViewById(R.id.court_time_players_view_group);
        // Registered during view creation, before the fragment reaches STARTED, which the Activity
        // Result API requires; registering later throws.
        checkInScannerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Both module types are flagged in DataController for update before this
                        // sheet reloads its own data.
                        DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
                        DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");

                        loadReservation();
                    }
                });
        loadReservation();

        // On regaining window focus the reservation is reloaded only when removeObjectIdToUpdate
        // returns true for this reservation's id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(reservationId)) {
                loadReservation();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. On denial nothing happens and the share is not
        // retried.
        if (requestCode == SHARE_RESERVATION_PERSMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareReservation();
                }
            }
        }
    }

    private void initToolbar() {
        final BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.tennis_court_reservation_title);
        toolbar.setSubtitleText(reservationId);
        toolbar.setLeftVisibility(false);
        toolbar.setRightText(R.string.common_done);
        // The right-hand done action only dismisses the sheet; the left action is hidden.
        toolbar.setRightOnClickListener(view -> dismiss());
    }

    private void initButtons() {
        // Share and calendar buttons are always visible. Edit and remove are kept in fields
        // because updateButtons toggles their visibility for each loaded reservation.
        final int textColor = getResources().getColor(R.color.txtBlue);
        final int textColorRed = getResources().getColor(R.color.txtRed);

        final SimpleIconTextView shareButton = requireView().findViewById(R.id.share_button);
        shareButton.setIconText(R.string.fa_share);
        shareButton.setIconTextColor(textColor);
        shareButton.setTitleText(R.string.common_share);
        shareButton.setOnClickListener(clickedView -> shareReservation());

        final SimpleIconTextView saveToCalendarButton = requireView().findViewById(R.id.save_to_calendar_button);
        saveToCalendarButton.setIconText(R.string.fa_calendar_plus);
        saveToCalendarButton.setIconTextColor(textColor);
        saveToCalendarButton.setTitleText(R.string.common_save_to_calendar);
        saveToCalendarButton.setOnClickListener(clickedView -> saveToCalendar());

        editPlayersButton = requireView().findViewById(R.id.edit_players_button);
        editPlayersButton.setIconText(R.string.fa_pencil);
        editPlayersButton.setIconTextColor(textColor);
        editPlayersButton.setTitleText(R.string.tennis_court_reservation_edit_players);
        // The reservation field is read at tap time, so the editor gets whatever the latest load
        // returned, which is null after a failed load.
        editPlayersButton.setOnClickListener(clickedView -> EditPlayersFragment.newInstance(reservation)
                .show(getChildFragmentManager(), "EDIT_PLAYERS"));

        removeReservationButton = requireView().findViewById(R.id.remove_reservation_button);
        removeReservationButton.setIconText(R.string.fa_trash_alt);
        removeReservationButton.setIconTextColor(textColorRed);
        removeReservationButton.setTitleText(R.string.tennis_court_reservation_remove);
        removeReservationButton.setTitleTextColor(textColorRed);
        removeReservationButton.setOnClickListener(clickedView -> removeReservation());
    }

    /**
     * The loading view is shown on every call and hidden by the listener in both the success and
     * the failure path.
     */
    private void loadReservation() {
        loadingAnimationView.setVisibility(View.VISIBLE);

        final VolleyFeedLoader.SocieVolleyFeedListener<TennisCourtReservation> listener = new VolleyFeedLoader.SocieVolleyFeedListener<TennisCourtReservation>() {
            @Override
            public void onResponse(final TennisCourtReservation response) {
                reservation = response;

                updateReservation();

                loadingAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(final int responseCode, final ErrorMessage errorMessage) {
                super.onRequestFailed(responseCode, errorMessage);

                // A failure is routed through onResponse with null. That clears the field, skips
                // every view update through updateReservation's null check and hides the loading
                // view; views from an earlier load stay on screen.
                onResponse(null);
            }
        };
        // Uses the same module type string that the refresh paths flag in DataController.
        new VolleyFeedLoader(listener, getContext()).getTennisCourtReservation("ALLUNITED_COURTS_RESERVATIONS", reservationId);
    }

    /**
     * Load callbacks arrive asynchronously, so the fragment may be detached or its view destroyed
     * by then; these checks keep the update methods from touching views that no longer exist. Each
     * helper repeats the check so it can also be called on its own.
     */
    private void updateReservation() {
        if (getContext() != null
                && getView() != null
                && reservation != null) {
            updateStatus();
            updateCourtAndTime();
            updatePlayers();
            updateButtons();
        }
    }

    private void updateStatus() {
        if (getContext() != null
                && getView() != null
                && reservation != null) {
            final TextView statusTextView = getView().findViewById(R.id.status_text_view);
            final View statusIconTextView = getView().findViewById(R.id.status_icon_text_view);

            // A confirmed reservation gets the green status icon; any other reservation is shown
            // as reserved with a yellow icon.
            if (reservation.isConfirmed) {
                statusTextView.setText(R.string.tennis_court_reservation_status_confirmed);
                statusIconTextView.setBackgroundResource(R.drawable.btn_primary_green_oval);
            } else {
                statusTextView.setText(R.string.tennis_court_reservation_status_reserved);
                statusIconTextView.setBackgroundResource(R.drawable.circle_yellow);
            }
        }
    }

    private void updateCourtAndTime() {
        if (getContext() != null
                && getView() != null
                && reservation != null) {
            final SimpleDraweeView courtImageView = getView().findViewById(R.id.court_image_view);
            courtImageView.setImageURI(reservation.courtImageUrl);

            final TextView courtNameTextView = getView().findViewById(R.id.court_name_text_view);
            courtNameTextView.setText(TennisCourtsHelper.getCourtNameGroupName(getContext(), reservation.courtName, reservation.groupName));

            final SpannableStringBuilder beginEndDateSpannable = TennisCourtsHelper.getBeginEndDateText(getContext(), reservation.beginDate, reservation.endDate);
            // The secondary text colour is spanned over the date text as it stands before the
            // duration suffix is appended; for example, a duration of 60 appends " (60m)".
            beginEndDateSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txtSecondary)), 0, beginEndDateSpannable.length(), 0);
            beginEndDateSpannable.append(" (").append(String.valueOf(reservation.duration)).append("m)");

            final TextView beginEndDateDurationTextView = getView().findViewById(R.id.begin_end_date_duration_text_view);
            beginEndDateDurationTextView.setText(beginEndDateSpannable);
        }
    }

    private void updatePlayers() {
        if (getContext() != null
                && getView() != null
                && reservation != null) {
            // Player rows are rebuilt from scratch on each update, so repeated loads do not
            // duplicate them.
            playersViewGroup.removeAllViews();

            if (reservation.players != null) {
                for (final AllUnitedTennisCourtsReservationPlayer player : reservation.players) {
                    // Players without membership data are skipped entirely, together with any
                    // guests they brought.
                    if (player != null
                            && player.appendedMembership != null) {
                        final LargeReservationPlayerView playerView = new LargeReservationPlayerView(getContext());
                        playerView.setMembership(player.appendedMembership);
                        // Tapping the row of a visible member closes this sheet and then forwards
                        // the click to the row's own click handling; hidden profiles only get a
                        // toast.
                        playerView.setOnClickListener(clickedView -> {
                            if (MembershipHelper.isMembershipVisible(player.appendedMembership)) {
                                dismiss();
                                playerView.onClick(clickedView);
                            } else {
                                ToastHelper.showSocieToast(getContext(), R.string.members_profile_hidden);
                            }
                        });

                        // A player without guests is added directly. A player with guests is
                        // stacked with one row per guest in a vertical LinearLayout.
                        if (player.guestAmount == 0) {
                            playersViewGroup.addView(playerView);
                        } else {
                            playerView.showConnectorView(false, true);

                            final LinearLayout player_guests_vertical_view_group = new LinearLayout(getContext());
                            player_guests_vertical_view_group.setOrientation(LinearLayout.VERTICAL);
                            player_guests_vertical_view_group.addView(playerView);

                            // Guest rows are labelled after the player's first name, or after the
                            // last name when the first name is null or empty.
                            String playerName = player.firstName;
                            if (TextUtils.isEmpty(playerName)) {
                                playerName = player.lastName;
                            }

                            // One AppendedMembership is shared by all guest rows of this player.
                            // Its avatar letters are the first character of the formatted "guest
                            // of" label.
                            final AppendedMembership guestMembership = new AppendedMembership();
                            guestMembership.fullName = getString(R.string.tennis_court_reservation_guest_of, playerName);
                            guestMembership.isVisible = true;

                            if (!TextUtils.isEmpty(guestMembership.fullName)) {
                                guestMembership.avatarLetters = guestMembership.fullName.substring(0, 1);
                            }

                            // The second connector argument is true for every guest row except the
                            // last. With guestAmount 2 the player row gets (false, true), guest 0
                            // gets (true, true) and guest 1 gets (true, false).
                            for (int i = 0; i < player.guestAmount; i++) {
                                final LargeReservationPlayerView guestPlayerView = new LargeReservationPlayerView(getContext());
                                guestPlayerView.setMembership(guestMembership);
                                guestPlayerView.showConnectorView(true, i < player.guestAmount - 1);
                                player_guests_vertical_view_group.addView(guestPlayerView);
                            }

                            playersViewGroup.addView(player_guests_vertical_view_group);
                        }
                    }
                }
            }
        }
    }

    /**
     * The confirm button shows only for an unconfirmed reservation that can be confirmed directly
     * or by check-in. When both are allowed, direct confirmation wins; otherwise a tap opens the
     * scanner.
     */
    private void updateButtons() {
        if (reservation != null
                && !reservation.isConfirmed
                && (reservation.canConfirm || reservation.canCheckInToConfirm)) {
            confirmReservationButton.setVisibility(View.VISIBLE);
            confirmReservationButton.setOnClickListener(view -> {
                // Checked again at tap time, because a later load may have replaced the field.
                if (reservation == null || reservation.canConfirm) {
                    confirmReservation();
                } else {
                    openAllUnitedCheckInScanner();
                }
            });
        } else {
            confirmReservationButton.setVisibility(View.GONE);
        }

        // The edit and remove buttons follow canUpdate and canDelete of the loaded reservation and
        // are hidden when there is none.
        if (reservation != null
                && reservation.canUpdate) {
            editPlayersButton.setVisibility(View.VISIBLE);
        } else {
            editPlayersButton.setVisibility(View.GONE);
        }

        if (reservation != null
                && reservation.canDelete) {
            removeReservationButton.setVisibility(View.VISIBLE);
        } else {
            removeReservationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Confirmation is sent as a patch that lists the players again. The early returns come before
     * the loading view is shown, so they leave it untouched.
     */
    private void confirmReservation() {
        if (reservation == null) {
            return;
        }

        if (reservation.id == null) {
            return;
        }

        if (reservation.players == null) {
            return;
        }

        loadingAnimationView.setVisibility(View.VISIBLE);

        final List<AllUnitedTennisCourtsReservationPlayerInput> playerInputs = new ArrayList<>();
        // Players without an externalReference are left out of the patch. The guest count is sent
        // only on the owner's entry, matched case-insensitively; other players' guestAmount is not
        // sent.
        for (final AllUnitedTennisCourtsReservationPlayer player : reservation.players) {
            if (player != null
                    && !TextUtils.isEmpty(player.externalReference)) {
                final AllUnitedTennisCourtsReservationPlayerInput input = new AllUnitedTennisCourtsReservationPlayerInput(player.externalReference);

                if (player.externalReference.equalsIgnoreCase(reservation.ownerExternalReference)) {
                    input.guests = player.guestAmount;
                }

                playerInputs.add(input);
            }
        }

        final AllUnitedTennisCourtsReservationPatchInput reservationInput = new AllUnitedTennisCourtsReservationPatchInput(playerInputs.toArray(new AllUnitedTennisCourtsReservationPlayerInput[0]));
        // OnReservationSavedListener reloads the reservation on success and hides the loading view
        // on failure.
        new VolleyFeedLoader(new OnReservationSavedListener(), getContext()).patchTennisCourtReservation(reservation.id, reservationInput);
    }

    private void openAllUnitedCheckInScanner() {
        if (getContext() != null
                && getActivity() != null) {
            final Intent intent = new Intent(getContext(), ActAllUnitedCheckInScanner.class);
            // The result arrives in the callback registered in onViewCreated.
            checkInScannerLauncher.launch(intent);
        }
    }

    /**
     * Builds an insert intent for the system calendar app. Nothing is written to the calendar
     * unless the user saves it there.
     */
    private void saveToCalendar() {
        if (reservation == null) {
            return;
        }

        final StringBuilder playerNames = new StringBuilder(0);

        if (reservation.players != null) {
            // The current user is excluded by matching externalReference case-insensitively, and
            // players with no reference are always included. For example, the user plus "Bob" plus
            // a player with a null first name and last name "Smit" gives "Bob, Smit".
            final String userMembershipExternalReference = DataController.getInstance().getUserMembershipExternalReference();
            for (final AllUnitedTennisCourtsReservationPlayer player : reservation.players) {
                if (player != null
                        && (player.externalReference == null || !player.externalReference.equalsIgnoreCase(userMembershipExternalReference))) {
                    String playerName = player.firstName;
                    // Only a null first name falls back to the last name. An empty first name
                    // leaves the player out through the isEmpty check below.
                    if (playerName == null) {
                        playerName = player.lastName;
                    }

                    if (!TextUtils.isEmpty(playerName)) {
                        if (playerNames.length() > 0) {
                            playerNames.append(", ");
                        }

                        playerNames.append(playerName);
                    }
                }
            }
        }

        // A null group name becomes empty so the formatted title never contains "null".
        String courtGroupName = reservation.groupName;
        if (courtGroupName == null) {
            courtGroupName = "";
        }

        final Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, getString(R.string.tennis_court_reservation_event_title, playerNames.toString(), courtGroupName))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, reservation.courtName);

        // Begin and end times are added only when present, as epoch milliseconds.
        if (reservation.beginDate != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, reservation.beginDate.getMillis());
        }

        if (reservation.endDate != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, reservation.endDate.getMillis());
        }

        // ALL_DAY is set only when both dates exist and EventHelper reports the span as all-day.
        if (reservation.beginDate != null
                && reservation.endDate != null
                && EventHelper.isAllDayLong(reservation.beginDate, reservation.endDate)) {
            intent.putExtra(CalendarContract.Events.ALL_DAY, true);
        }

        startActivity(intent);

        UtilAnalytics.logEvent(getContext(), "TENNIS_RESERVATION_SAVED");
    }

    /**
     * Asks for confirmation in a bottom sheet first; the delete request is sent only from the red
     * option.
     */
    private void removeReservation() {
        if (getContext() == null) {
            return;
        }

        final GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

        final int colorRed = getResources().getColor(R.color.txtRed);

        final BottomSheetOption removeReservationOption = new BottomSheetOption();
        removeReservationOption.setIcon(getContext(), R.string.fa_trash_alt);
        removeReservationOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        removeReservationOption.setIconTextColor(colorRed);
        removeReservationOption.setLabel(getContext(), R.string.common_remove);
        removeReservationOption.setLabelTextColor(colorRed);
        removeReservationOption.setOnClickListener(view -> {
            bottomSheet.dismiss();

            loadingAnimationView.setVisibility(View.VISIBLE);

            final VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new ReservationRemovedListener();
            // Deletion uses reservationId and the current user's membership reference.
            // ReservationRemovedListener closes the sheet on success.
            new VolleyFeedLoader(listener, getContext()).deleteTennisCourtReservation(reservationId, DataController.getInstance().getUserMembershipExternalReference());
        });

        final List<BottomSheetOption> options = new ArrayList<>();
        options.add(removeReservationOption);

        bottomSheet.setTitle(R.string.tennis_court_reservation_dialog_remove_content);
        bottomSheet.setTitleFont(Typeface.DEFAULT);
        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.setCloseButtonText(R.string.common_cancel);
        bottomSheet.show();
    }

    /**
     * Renders the court, time and players block to a PNG, saves it to shared images through
     * MediaStore and offers it in a share chooser. Without write access it asks for permission
     * instead and resumes from onRequestPermissionsResult.
     */
    private void shareReservation() {
        if (getContext() != null
                && getView() != null) {
            if (DownloadHelper.canWriteToExternalStorage(getContext())) {
                // Sub-labels are hidden for the snapshot, and the post defers drawing until the
                // hidden state has gone through a layout pass.
                setPlayerViewsSubLabelVisible(false);

                playersViewGroup.post(() -> {
                    final ShareView shareView = new ShareView(getContext());
                    // ShareView copies the block into its own image at this moment, which is why
                    // the sub-labels can be restored right after drawing.
                    shareView.setContentView(courtTimePlayersViewGroup);

                    // The width is fixed to the on-screen block width and the height is left
                    // unspecified, so the snapshot is as tall as the ShareView content needs.
                    final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(courtTimePlayersViewGroup.getWidth(), View.MeasureSpec.EXACTLY);
                    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    shareView.measure(widthMeasureSpec, heightMeasureSpec);
                    shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

                    final Bitmap bitmap = Bitmap.createBitmap(shareView.getMeasuredWidth(), shareView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas bitmapCanvas = new Canvas(bitmap);
                    shareView.draw(bitmapCanvas);

                    final ContentResolver contentResolver = getContext().getContentResolver();
                    // An empty ContentValues row is inserted to obtain a Uri, and the PNG bytes
                    // are then written into it. The quality value 100 has no effect for PNG, which
                    // is lossless.
                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    try {
                        final OutputStream outputStream = contentResolver.openOutputStream(imageUri);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                    } catch (IOException e) {
                        // On a write error only a toast is shown, and the chooser is still opened
                        // with the same Uri.
                        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
                    }

                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("image/*");

                    startActivity(Intent.createChooser(shareIntent, getString(R.string.common_share)));

                    // Restores the sub-labels once the chooser has been started.
                    setPlayerViewsSubLabelVisible(true);
                });

                // Logged when the snapshot is scheduled, before the posted block runs.
                UtilAnalytics.logEvent(getActivity(), "TENNIS_RESERVATION_SHARED");
            } else {
                DownloadHelper.checkWritingPermission(this, SHARE_RESERVATION_PERSMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Visits direct children only. Player rows that sit inside a guest group's LinearLayout do not
     * match the instanceof check and keep their sub-label.
     */
    private void setPlayerViewsSubLabelVisible(final boolean visible) {
        for (int i = 0; i < playersViewGroup.getChildCount(); i++) {
            final View view = playersViewGroup.getChildAt(i);
            if (view instanceof LargeReservationPlayerView) {
                ((LargeReservationPlayerView) view).setSubLabelVisible(visible);
            }
        }
    }

    /**
     * Handles the confirm patch. Success flags both module types and reloads, which hides the
     * loading view when that load finishes; failure hides it directly.
     */
    private class OnReservationSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(final Void response) {
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");

            loadReservation();

            UtilAnalytics.logEvent(getActivity(), "TENNIS_RESERVATION_CONFIRMED");
        }

        @Override
        public void onRequestFailed(final int responseCode, final ErrorMessage errorMessage) {
            super.onRequestFailed(responseCode, errorMessage);

            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * The response can arrive after the fragment's state was saved, so dismissAllowingStateLoss is
     * used instead of dismiss.
     */
    private class ReservationRemovedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(final Void response) {
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");

            dismissAllowingStateLoss();
            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_removed, R.string.fa_check);

            UtilAnalytics.logEvent(getContext(), "TENNIS_RESERVATION_DELETED");
        }

        @Override
        public void onRequestFailed(final int responseCode, final ErrorMessage errorMessage) {
            super.onRequestFailed(responseCode, errorMessage);

            loadingAnimationView.setVisibility(View.GONE);
        }
    }
}
