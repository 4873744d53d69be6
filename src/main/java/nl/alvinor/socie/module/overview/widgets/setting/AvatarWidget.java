/*
 * Settings card that invites the user to add an avatar. The add button picks one of four bottom
 * sheet editors for the current membership, based on the community's app type, and shows it. The
 * ignore button records the current time under a key built from the membership id, then calls
 * OverviewFragment.updateWidgets. Both handlers read the community and the current membership from
 * the DataController singleton at click time, so they use whatever is loaded when the button is
 * pressed.
 */
package nl.alvinor.socie.module.overview.widgets.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipAllUnited;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipExternal;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipScipio;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipSocie;
import nl.alvinor.socie.module.overview.OverviewFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.item.GenericItemSettingsWidget;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.DateTime;

public class AvatarWidget extends GenericItemSettingsWidget {

    public AvatarWidget(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initIconTextView(IconTextView iconTextView) {
        iconTextView.setIconText(R.string.fa_camera);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(ContextCompat.getColor(getContext(), R.color.txtBlue));

        iconTextView.setTitleText(R.string.overview_avatar_title);
        iconTextView.setDescriptionText(R.string.overview_avatar_message);

    }

    @SuppressWarnings("deprecation")
    @Override
    public void initPrimaryButton(TextView primaryButton) {
        primaryButton.setText(R.string.common_add);
        primaryButton.setOnClickListener(new OnAddButtonClickListener());

    }

    @Override
    public void initIgnoreButton(TextView ignoreButton) {
        ignoreButton.setOnClickListener(new OnIgnoreButtonClickListener());
    }

    @SuppressWarnings("deprecation")
    private class OnIgnoreButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor edit = prefs.edit();
            // The key is per membership, so another membership on the same device has its own key.
            // The value is the time of the click, not a future time as in the rating card.
            edit.putLong(DataController.getInstance().getMeMembership().get_id() + "_avatar_prompted", DateTime.now().getMillis());
            edit.apply();
            OverviewFragment.updateWidgets(getContext());
        }
        
    }

    private class OnAddButtonClickListener implements View.OnClickListener {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View view) {

            // Read on each click, so a change of community after the card was built is picked up.
            String appType = DataController.getInstance().getCommunity().getAppType();

            Membership meMembership = DataController.getInstance().getMeMembership();
            String _id = meMembership.get_id();
            // Stays empty when there is no appended membership or it has no avatar letters;
            // otherwise the existing letters are passed to the editor.
            String avatarLetters = "";

            if (meMembership.appendedMembership != null && meMembership.appendedMembership.avatarLetters != null)
                avatarLetters = meMembership.appendedMembership.avatarLetters;

            BottomSheetDialogFragment df;

            // The order of the checks matters: the AllUnited test comes first, so it wins even for
            // an app type that would also match a later branch.
            if (Util.isAppTypeAllUnited(appType)) {
                df = BottomSheetEditMembershipAllUnited.newInstance(_id, avatarLetters);

            } else if (appType.equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
                df = BottomSheetEditMembershipScipio.newInstance(_id, avatarLetters);

            } else if (Util.isAppTypeCongressus(appType)) {
                df = BottomSheetEditMembershipExternal.newInstance(_id, avatarLetters);
            } else {
                df = BottomSheetEditMembershipSocie.newInstance(_id, avatarLetters);

            }

            // The dialog is only shown when the context resolves to a FragmentActivity. Otherwise
            // the click does nothing and the created dialog is dropped.
            Activity activity = Util.getActivityByContext(getContext());
            if (activity instanceof FragmentActivity) {
                df.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
            }

        }

    }


}
