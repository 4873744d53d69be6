package nl.alvinor.socie.module.allunited.courts.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.new_reservation.select_players.SelectPlayersFragment;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Full-screen bottom sheet in which the players of an existing reservation are changed. It hosts
 * the player selection of a new reservation, which saves the players itself when it is given the
 * reservation, and closes this sheet when done.
 */
public class EditPlayersFragment extends AbstractBottomSheetFullScreen {

    /**
     * The reservation travels in the arguments, which survive re-creation; onViewCreated hands it
     * on to the player selection, which saves the players itself.
     */
    public static EditPlayersFragment newInstance(TennisCourtReservation reservation) {
        Bundle args = new Bundle();
        args.putSerializable("reservation", reservation);

        EditPlayersFragment fragment = new EditPlayersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.edit_players_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a configuration change the child is restored by the fragment manager.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_view, SelectPlayersFragment.newInstance(requireArguments().getSerializable("reservation")))
                    .commit();
        }

        // Logged on every view creation, also after a configuration change.
        UtilAnalytics.logScreen(getContext(), "TENNIS_COURT_RESERVATION_EDIT_PLAYERS");
    }
}
