/*
 * A tappable list row that shows one membership and toggles whether it is chosen in the enclosing
 * SelectPlayersFragment. The fragment holds the selection; this view only asks it, flips it on a
 * tap, and restyles itself with a check mark, typeface and text colour. The fragment is found
 * lazily from the view hierarchy and cached. setMembership must run before a tap or restyle,
 * because both read the membership back from membershipView.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.module.members.WidgetMembership;

public class AddPlayerView extends FrameLayout implements View.OnClickListener {

    private final WidgetMembership membershipView;
    private final TextView checkIconTextView;
    /**
     * Cached owner of the selection. It is null until a lookup finds the fragment, and it is never
     * cleared after that.
     */
    private SelectPlayersFragment selectPlayersFragment;

    public AddPlayerView(Context context) {
        super(context);

        inflate(context, R.layout.add_player_view, this);

        // The whole row is the click target, not just the check icon.
        setOnClickListener(this);

        membershipView = findViewById(R.id.membership_view);
        checkIconTextView = findViewById(R.id.check_icon_text_view);
    }

    public void setMembership(AppendedMembership membership) {
        membershipView.setMembership(membership);
        // Styling is posted so it runs once the row is attached, where the fragment can be found.
        post(this::updateView);
    }

    @Override
    public void onClick(View v) {
        updateSelectPlayersFragment();

        // A row that is not in a SelectPlayersFragment does nothing on a tap.
        if (selectPlayersFragment != null) {
            // The selection state lives in the fragment, so a tap flips it there and does not
            // store it in this view.
            if (selectPlayersFragment.isMembershipSelected(membershipView.getMembership())) {
                selectPlayersFragment.removeMembership(membershipView.getMembership());
            } else {
                selectPlayersFragment.addMembership(membershipView.getMembership());
            }

            // Restyles right away so the check mark matches the state that was just toggled.
            updateView();
        }
    }

    private void updateView() {
        updateSelectPlayersFragment();
        if (selectPlayersFragment != null) {

            Typeface typeface;
            int textColor;

            // Selected rows get a medium typeface, a check glyph and blue text. Unselected rows
            // get the default typeface, an empty icon and primary text.
            if (selectPlayersFragment.isMembershipSelected(membershipView.getMembership())) {

                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                checkIconTextView.setEnabled(true);
                checkIconTextView.setText(R.string.fa_check);
                textColor = R.color.txtBlue;

            } else {

                typeface = Typeface.DEFAULT;
                checkIconTextView.setEnabled(false);
                checkIconTextView.setText(null);
                textColor = R.color.txtPrimary;

            }

            // textColor holds a colour resource id, and getColor turns it into the actual colour
            // value.
            membershipView.setTextColor(getResources().getColor(textColor));
            membershipView.setTypeface(typeface);

        }
    }

    /**
     * The lookup is retried on every call until it succeeds, so a row that was not yet attached
     * can find its fragment later.
     */
    private void updateSelectPlayersFragment() {
        if (selectPlayersFragment == null) {
            // The field stays null if the view's fragment is not a SelectPlayersFragment; callers
            // then skip their work.
            Fragment fragment = ViewHelper.getFragment(this);
            if (fragment instanceof SelectPlayersFragment) {
                selectPlayersFragment = (SelectPlayersFragment) fragment;
            }
        }
    }

}
