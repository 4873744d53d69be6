/*
 * Displays a club's detail screen from the serialized club passed in the "club" argument: logo,
 * name, address and contact rows. Each optional field hides its row when null. Otherwise it fills
 * the row and makes it open the matching external action through ActionHelper, or, for the logo, a
 * MediaViewerFragment dialog. The screen view is logged to analytics on every creation, even when
 * no club was passed.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club.info;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

public class CompetitionsClubInfoFragment extends Fragment {

    private CompetitionsClubResponse club;

    public CompetitionsClubInfoFragment() {
        super(R.layout.competitions_club_info_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        // requireArguments throws when the fragment was created without arguments, so callers must
        // supply a bundle; the "club" entry inside it may still be null.
        Bundle args = requireArguments();

        club = (CompetitionsClubResponse) args.getSerializable("club");
        if (club != null) {
            SimpleDraweeView photoImageView = requireView().findViewById(R.id.photo_image_view);
            // A null logo link hides the image rather than leaving an empty placeholder.
            if (club.logoLink == null) {
                photoImageView.setVisibility(View.GONE);
            } else {
                photoImageView.setImageURI(club.logoLink);
                // Tapping the logo shows it in a media viewer dialog on the child fragment manager
                // under the tag MEDIA_VIEWER.
                photoImageView.setOnClickListener(v -> MediaViewerFragment.newInstance(club.logoLink).show(getChildFragmentManager(), "MEDIA_VIEWER"));
            }

            TextView clubNameTextView = requireView().findViewById(R.id.club_name_text_view);
            clubNameTextView.setText(club.clubName);

            WidgetGenericRow locationRowView = requireView().findViewById(R.id.location_row_view);
            // Only the address object itself is checked; its individual fields are concatenated as
            // they are.
            if (club.address == null) {
                locationRowView.setVisibility(View.GONE);
            } else {
                locationRowView.setIcon(getString(R.string.fa_map_marker_alt));
                // Street and house number go on the first line, postal code and city on the
                // second; the maps query joins all four with single spaces.
                locationRowView.setText(club.address.street + " " + club.address.houseNumber);
                locationRowView.setTextBottom(club.address.postalCode + " " + club.address.city);
                locationRowView.setOnClickListener(v -> ActionHelper.openMapsUrlExternal(getContext(), club.address.street + " " + club.address.houseNumber + " " + club.address.postalCode + " " + club.address.city));
            }

            WidgetGenericRow phone1RowView = requireView().findViewById(R.id.phone1_row_view);
            // Each phone number has its own row, and either can be absent independently; tapping
            // opens the dialer with that number.
            if (club.phone1 == null) {
                phone1RowView.setVisibility(View.GONE);
            } else {
                phone1RowView.setIcon(getString(R.string.fa_phone));
                phone1RowView.setText(club.phone1);
                phone1RowView.setOnClickListener(v -> ActionHelper.openPhoneDialer(getContext(), club.phone1));
            }

            WidgetGenericRow phone2RowView = requireView().findViewById(R.id.phone2_row_view);
            if (club.phone2 == null) {
                phone2RowView.setVisibility(View.GONE);
            } else {
                phone2RowView.setIcon(getString(R.string.fa_phone));
                phone2RowView.setText(club.phone2);
                phone2RowView.setOnClickListener(v -> ActionHelper.openPhoneDialer(getContext(), club.phone2));
            }

            WidgetGenericRow emailRowView = requireView().findViewById(R.id.email_row_view);
            // A null email hides the row; otherwise tapping opens an email app for that address.
            if (club.email == null) {
                emailRowView.setVisibility(View.GONE);
            } else {
                emailRowView.setIcon(getString(R.string.fa_envelope));
                emailRowView.setText(club.email);
                emailRowView.setOnClickListener(v -> ActionHelper.openEmailApp(getContext(), club.email));
            }
        }

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUB_ABOUT");
    }
}
