/*
 * Shows the form for booking a tennis court slot, fills it in once a slot is picked, and sends the
 * booking request. The host FragmentTennisCourts first passes in the chosen players, whether a
 * slot can be selected, and an optional message through setListener. A later slotSelected call
 * stores the slot key and shows its date, time and court. Create sends the date, the slot key and
 * the member references through VolleyFeedLoader. On success the form closes through the host and
 * a confirmation dialog appears; on failure the slots reload and the button is enabled again.
 */
package nl.alvinor.socie.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentTennisReservationCreate extends Fragment {

    private LoadingViewHelper loadingViewHelper;
    private FragmentTennisCourts fragmentTennisCourts;

    /**
     * Set only through setListener and may be null. It is redrawn in llMemberships on each resume
     * and sent as member references on create.
     */
    private ArrayList<AppendedMembership> selectedPlayers;
    /**
     * When false, onResume shows the no-available-slot text, and cancel closes at once without
     * asking.
     */
    private boolean canSelectSlot;
    /**
     * When this is non-empty it wins over the no-available-slot text in onResume.
     */
    private String reservationMessage;
    /**
     * Stays null until slotSelected is called; createReservation will not send a request without
     * it.
     */
    private TennisCourtSlotKey slotSelected;
    /**
     * Optional; its preferences can replace the confirmation dialog's title and content.
     */
    private Module module;

    private TextView tvReservationEmpty;
    private TextView tvCreate;
    private TextView tvCreateDisabled;
    private LinearLayout llReservationDetails;
    private SimpleDraweeView imgCourt;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvCourtName;
    private TextView tvCourtType;
    private LinearLayout llMemberships;

    public FragmentTennisReservationCreate() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tennis_reservation_create, container, false);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), rootView, null);

        rootView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReservation();
            }
        });

        tvCreateDisabled = (TextView)rootView.findViewById(R.id.tvCreateDisabled);
        tvCreateDisabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.tennis_court_reservation_select_slot, Toast.LENGTH_SHORT).show();
            }
        });

        tvCreate = (TextView) rootView.findViewById(R.id.tvCreate);
        // Create stays hidden until a slot is picked. Until then tvCreateDisabled shows, and
        // tapping it only shows a hint toast.
        tvCreate.setVisibility(View.GONE);
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createReservation();
            }
        });


        tvReservationEmpty = (TextView) rootView.findViewById(R.id.tvReservationEmpty);


        llReservationDetails = (LinearLayout) rootView.findViewById(R.id.llReservationDetails);
        llReservationDetails.setVisibility(View.GONE);

        tvDate = (TextView) rootView.findViewById(R.id.tvDate);
        tvTime = (TextView) rootView.findViewById(R.id.tvTime);

        imgCourt = (SimpleDraweeView) rootView.findViewById(R.id.imgCourt);

        tvCourtName = (TextView) rootView.findViewById(R.id.tvCourtName);
        tvCourtType = (TextView) rootView.findViewById(R.id.tvCourtType);

        llMemberships = (LinearLayout) rootView.findViewById(R.id.llMemberships);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, so players passed in through setListener after the
        // view was built still appear.
        updateMembershipsView();

        if (reservationMessage != null && reservationMessage.length() > 0) {
            tvReservationEmpty.setText(reservationMessage);
        }
        else if (!canSelectSlot) {
            tvReservationEmpty.setText(R.string.tennis_court_reservation_no_available_slot);
        }
    }

    /**
     * Writes to views, so it must run after onCreateView. It swaps the empty text and the disabled
     * button for the slot details and the active create button.
     */
    void slotSelected(TennisCourtSlotKey slotSelected) {
        this.slotSelected = slotSelected;

        updateView();

        tvReservationEmpty.setVisibility(View.GONE);
        tvCreateDisabled.setVisibility(View.GONE);
        llReservationDetails.setVisibility(View.VISIBLE);
        tvCreate.setVisibility(View.VISIBLE);
    }

    private void updateView() {
        String date = DateHelper.getDateNoTime(getContext(), slotSelected.beginDate);

        // The length check matters because substring(0, 1) throws on an empty string. A value such
        // as "tuesday" becomes "Tuesday".
        if (date != null && date.length() > 0) {
            date = date.substring(0, 1).toUpperCase() + date.substring(1);
        }

        tvDate.setText(date);

        String time = DateHelper.getTimeOfDate(slotSelected.beginDate);

        // A null or zero duration adds nothing. A duration of 60 appends ", " and the minutes
        // string formatted with "60".
        if (slotSelected.duration != null && slotSelected.duration > 0) {
            time += ", " +  getString(R.string.common_minutes_many, String.valueOf(slotSelected.duration));
        }

        tvTime.setText(time);


        // courtColor must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // parseColor throws IllegalArgumentException.
        imgCourt.setBackgroundColor(Color.parseColor(slotSelected.courtColor));
        tvCourtName.setText(slotSelected.courtName);
        tvCourtType.setText(slotSelected.groupName);
    }

    private void updateMembershipsView() {
        // Clearing first stops repeated resumes from adding the same players twice.
        llMemberships.removeAllViews();

        if (selectedPlayers != null) {
            for (AppendedMembership membership : selectedPlayers) {
                llMemberships.addView(addMembershipView(membership));
            }
        }
    }

    private View addMembershipView(AppendedMembership membership) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_membership_square_large, null);
        // The tag carries the member's external reference, so the square can be matched back to
        // its membership.
        view.setTag(membership.externalReference);

        // NAME
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(MembershipHelper.getFullName(getContext(), membership));

        // AVATAR
        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership, true);
        TextView tvAvatar = (TextView) view.findViewById(R.id.tvAvatar);
        tvAvatar.setText(MembershipHelper.getAvatarLetters(membership));

        // With no avatar URL the image is hidden, leaving only the initials in tvAvatar visible.
        if (avatarUrl != null) {
            view.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
            ((SimpleDraweeView) view.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
        }
        else {
            view.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
        }

        return view;
    }

    private void createReservation() {
        if (slotSelected != null) {
            // The loading view and the disabled button block a second tap while the request runs.
            // requestFailed undoes both, and on success the host closes the form.
            loadingViewHelper.show();
            tvCreate.setEnabled(false);

            // The date goes in yyyy-MM-dd form with Latin digits, whatever the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String date = sdf.format(slotSelected.beginDate.toDate());

            // Each reference gets a comma in front of it, so players "a" and "b" give ",a,b", and
            // a null or empty list sends "".
            String members = "";

            if (selectedPlayers != null) {
                for (AppendedMembership m : selectedPlayers) {
                    members += "," + m.externalReference;
                }
            }

            // A successful response goes to onTennisCourtReservationCreateResult. On failure the
            // base handler processes the error first, then requestFailed restores the form.
            VolleyFeedLoader.SocieVolleyFeedListener<Void> feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
                @Override
                public void onResponse(Void response) {
                    onTennisCourtReservationCreateResult();
                }

                @Override
                public void onRequestFailed(int errorRequestCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(errorRequestCode, errorMessage);
                    requestFailed();
                }
            };

            VolleyFeedLoader feedLoader = new VolleyFeedLoader(feedListener, getContext());
            feedLoader.createTennisCourtReservation(date, slotSelected.md5slotkey, members);
        }
        else {
            Toast.makeText(getContext(), R.string.tennis_court_reservation_select_slot, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The host is reset before the dialog is shown, and the analytics event is logged last.
     */
    public void onTennisCourtReservationCreateResult() {
        closeReservation();
        reservationCreated();

        UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Created");
    }


    /**
     * Starts from the string resource defaults. Each one is replaced only by a non-null, non-empty
     * module preference.
     */
    private void reservationCreated() {
        if (isFragmentUIActive()) {
            String title = getString(R.string.tennis_court_reservation_dialog_created_title);
            String content = getString(R.string.tennis_court_reservation_dialog_created_content);

            if (module != null && module.getPreferences() != null) {
                if (module.getPreferences().getReservationConfirmTitle() != null && module.getPreferences().getReservationConfirmTitle().length() > 0) {
                    title = module.getPreferences().getReservationConfirmTitle();
                }

                if (module.getPreferences().getReservationConfirmContent() != null && module.getPreferences().getReservationConfirmContent().length() > 0) {
                    content = module.getPreferences().getReservationConfirmContent();
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);

            builder.setTitle(title);
            builder.setMessage(content);

            builder.setPositiveButton(R.string.common_done, null);

            if(isFragmentUIActive()) {
                builder.show();
            }
        }
    }


    /**
     * Skipped entirely when the fragment is not attached. With a selectable slot the user must
     * confirm with Yes; otherwise the form closes straight away.
     */
    void cancelReservation() {
        if (isFragmentUIActive()) {
            if (canSelectSlot) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);

                builder.setTitle(R.string.tennis_court_reservation_dialog_cancel_title);
                builder.setMessage(R.string.tennis_court_reservation_dialog_cancel_content);

                builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeReservation();
                    }
                });

                builder.setNegativeButton(R.string.common_no, null);

                if(isFragmentUIActive()) {
                    builder.show();
                }
            }
            else {
                closeReservation();
            }
        }
    }

    /**
     * Clears the host's chosen players, closes its bottom bar and reloads the slots. It then
     * restores the host's hour to the booked slot's start hour in the device time zone, so a slot
     * starting at 14:30 selects hour 14. The host is skipped if it is null, and the hour is
     * skipped if no slot was chosen.
     */
    private void closeReservation() {
        if (fragmentTennisCourts != null) {
            fragmentTennisCourts.clearSelectedExternalReferences();
            fragmentTennisCourts.closeBottomBar();
            fragmentTennisCourts.reloadTennisCourtSlots();

            if (slotSelected != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(slotSelected.beginDate.toDate());

                int hour = c.get(Calendar.HOUR_OF_DAY);
                fragmentTennisCourts.setHourSelected(hour);
            }
        }
    }

    public void setModule(Module module) {
        this.module = module;
    }

    /**
     * Must be called before the fragment resumes for the players and the message to show. Both
     * requestFailed and closeReservation use the host passed in here.
     */
    void setListener(FragmentTennisCourts listener, ArrayList<AppendedMembership> selectedPlayers, boolean canSelectSlot, String reservationMessage) {
        this.fragmentTennisCourts = listener;
        this.selectedPlayers = selectedPlayers;
        this.canSelectSlot = canSelectSlot;
        this.reservationMessage = reservationMessage;
    }

    /**
     * Uses fragmentTennisCourts without a null check, so it expects setListener to have supplied
     * the host. It reloads the slots, then hides the loading view and enables create again.
     */
    public void requestFailed() {
        fragmentTennisCourts.reloadTennisCourtSlots();

        loadingViewHelper.hide();
        tvCreate.setEnabled(true);
    }

    /**
     * True only while the fragment is attached and not being removed. It guards dialog creation
     * and display, because a builder needs a live context.
     */
    private boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
