/*
 * A list row that shows one club's logo (or a placeholder icon), its name and its city. Tapping
 * the row hides the keyboard and opens the club detail screen with this row's club as the "club"
 * argument. setClub must run before a tap, because onClick sends whatever club the row currently
 * holds.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.util.Util;

public class CompetitionsClubView extends FrameLayout implements View.OnClickListener {

    private final SimpleDraweeView logo_image_view;
    private final TextView nameTextView;
    private final TextView teamCountTextView;
    private final TextView icon_text_view;

    private CompetitionsClubResponse club;

    public CompetitionsClubView(@NonNull Context context) {
        this(context, null);
    }

    public CompetitionsClubView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.competitions_club_view, this);
        // The whole row is the click target, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);

        icon_text_view = findViewById(R.id.icon_text_view);
        logo_image_view = findViewById(R.id.logo_image_view);
        nameTextView = findViewById(R.id.name_text_view);
        teamCountTextView = findViewById(R.id.team_count_text_view);
    }

    public void setClub(CompetitionsClubResponse club) {
        this.club = club;

        // A null or empty link shows the icon text instead of the image. INVISIBLE rather than
        // GONE keeps both views' space, so the row does not shift between the two cases.
        if(club.logoLink != null && !club.logoLink.isEmpty()) {
            logo_image_view.setImageURI(club.logoLink);
            icon_text_view.setVisibility(INVISIBLE);
            logo_image_view.setVisibility(VISIBLE);
        } else {
            icon_text_view.setVisibility(VISIBLE);
            logo_image_view.setVisibility(INVISIBLE);
        }

        nameTextView.setText(club.clubName);

        // The city goes into the team count view. It is cleared to "" when missing, so a reused
        // row never keeps the previous club's city.
        if(club.address != null && club.address.city != null) {
            teamCountTextView.setText(club.address.city);
        } else {
            teamCountTextView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        Util.hideKeyboard(v);

        Bundle bundle = new Bundle();
        // The club is passed as a Serializable, which is why the response class implements it.
        bundle.putSerializable("club", club);
        NavigationHelper.navigate(getContext(), R.id.competitions_club_fragment, bundle);
    }
}
