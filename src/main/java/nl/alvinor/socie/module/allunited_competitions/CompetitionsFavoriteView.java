/*
 * A tappable card for one favorite competition team, showing the team's logo, or a star icon when
 * there is none, and its description. setTeam must run before a tap, because removal reads the
 * stored team's favoritekey. Tapping opens a bottom sheet with a single remove option. Confirming
 * removes the favorite from the DataController first, dismisses the sheet, and then sends the
 * delete request, and the toast reports removal whether that request succeeds or fails.
 */
package nl.alvinor.socie.module.allunited_competitions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.module.allunited_competitions.favorites.FavoriteTeamResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.CompetitionsTeamResponse;

public class CompetitionsFavoriteView extends FrameLayout implements View.OnClickListener {

    private final SimpleDraweeView logoImageView;
    private final TextView nameTextView;
    /**
     * Star icon tinted with the secondary lighter color, reused whenever a team has no logo link.
     */
    private final TextDrawable placeholder;

    private FavoriteTeamResponse team;

    public CompetitionsFavoriteView(@NonNull Context context) {
        this(context, null);
    }

    public CompetitionsFavoriteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.competitions_favorite_view, this);

        // The whole card is the click target, handled by onClick below.
        setOnClickListener(this);

        logoImageView = findViewById(R.id.logo_image_view);
        nameTextView = findViewById(R.id.name_text_view);

        int phColor = ContextCompat.getColor(context, R.color.txtSecondaryLighter);
        placeholder = FontAwesomeHelper.getDrawable(context, R.string.fa_star);
        placeholder.setColor(phColor);
        logoImageView.setImageDrawable(placeholder);
    }

    public void setTeam(FavoriteTeamResponse team) {
        this.team = team;

        // The else branch puts the star back, so a view bound again to a team without a logo does
        // not keep the previous team's image.
        if (team.logoLink != null) {
            logoImageView.setImageURI(team.logoLink);
        } else {
            logoImageView.setImageDrawable(placeholder);
        }
        nameTextView.setText(team.description);
    }

    @Override
    public void onClick(View v) {

        // A new sheet is built on each tap; the remove listener gets it so it can dismiss it after
        // the removal is confirmed.
        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption removeOption = new BottomSheetOption();
        removeOption.setIcon(getContext().getString(R.string.fa_trash_alt));
        removeOption.setLabel(getContext().getString(R.string.common_remove));
        removeOption.setOnClickListener(new OnRemoveConfirmedClickListener(bottomSheet));
        removeOption.setIconTextColor(getResources().getColor(R.color.txtRed));
        removeOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
        removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(removeOption);

        bottomSheet.setBottomSheetOptions(options);

        bottomSheet.show();
    }

    /**
     * onResponse ignores its argument, which lets the failure path pass null.
     */
    private class CompetitorDeleteFavoriteResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamResponse> {
        @Override
        public void onResponse(CompetitionsTeamResponse response) {
            // The toast uses the outer card's context.
            Toast.makeText(CompetitionsFavoriteView.this.getContext(), R.string.common_removed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestFailed(int statusCode, @Nullable ErrorMessage errorMessage) {
            // The favorite is already removed locally:
            onResponse(null);
        }
    }


    private final class OnRemoveConfirmedClickListener implements OnClickListener {

        private final BottomSheetDialog bottomSheetDialog;

        private OnRemoveConfirmedClickListener(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            // The local removal happens before the request and is not undone when the request
            // fails.
            DataController.getInstance().removeCompetitionFavoriteTeam(team.favoritekey);

            bottomSheetDialog.dismiss();

            new VolleyFeedLoader(new CompetitorDeleteFavoriteResponseListener(), getContext()).deleteAllUnitedCompetitionFavoriteTeam(team.favoritekey);
        }
    }
}
