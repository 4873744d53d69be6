/*
 * Opens the profile of the membership attached to a media item when a view such as an avatar or
 * name is clicked, by starting the full-screen activity at the membership destination.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.nested.KeyId;

public class OnMembershipClickListener implements View.OnClickListener {

    /**
     * May be null or a type other than MomentsMediaResponse; clicks then do nothing.
     */
    private final KeyId file;

    public OnMembershipClickListener(KeyId file) {
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        // Only a MomentsMediaResponse that carries an appended membership starts the activity.
        if (file instanceof MomentsMediaResponse) {
            MomentsMediaResponse momentsMediaResponse = (MomentsMediaResponse) file;
            AppendedMembership appendedMembership = momentsMediaResponse.appendedMembership;
            if (appendedMembership != null) {
                Context context = v.getContext();
                Intent intent = new Intent(context, FullScreenFragmentActivity.class);
                // The activity receives the start destination and the membership id as extras.
                intent.putExtra("start_destination", R.id.membership_fragment);
                intent.putExtra("membership_id", appendedMembership._id);
                context.startActivity(intent);
            }
        }
    }
}
