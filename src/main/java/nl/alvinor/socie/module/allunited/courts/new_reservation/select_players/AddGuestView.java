package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;

/**
 * "Add guest" row; a tap adds a guest in the enclosing SelectPlayersFragment.
 */
public class AddGuestView extends FrameLayout {

    public AddGuestView(Context context) {
        super(context);

        inflate(context, R.layout.add_guest_view, this);

        // FragmentManager.findFragment throws IllegalStateException when this view is not inside a
        // fragment's view, so the row must live in a fragment.
        setOnClickListener(v -> {
            // The tap is ignored unless the hosting fragment is a SelectPlayersFragment.
            Fragment fragment = FragmentManager.findFragment(this);
            if (fragment instanceof SelectPlayersFragment) {
                ((SelectPlayersFragment) fragment).addGuest();
            }
        });
    }
}
