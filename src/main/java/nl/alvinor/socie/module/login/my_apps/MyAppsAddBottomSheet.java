/*
 * Builds a bottom sheet of add-an-app actions for the my-apps screen: searching for apps, entering
 * an invite code, and creating one's own app. Every option dismisses the sheet before it acts. The
 * options are assembled in a fixed order that always starts with search. The invite-code and
 * create-app options are added only when MyAppsHelper allows them.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.module.login.invite.InviteDialogFragment;
import nl.alvinor.socie.util.Util;

public class MyAppsAddBottomSheet extends GenericBottomSheet {

    public MyAppsAddBottomSheet(@NonNull Context context, MyAppsFragment fragment) {
        super(context);

        String createYourOwnAppText = MyAppsHelper.getCreateYourOwnAppText(getContext());

        BottomSheetOption searchForGroupsOption = new BottomSheetOption();
        searchForGroupsOption.setIcon(getContext(), R.string.fa_search);
        searchForGroupsOption.setLabel(Util.getSearchForReadableAppType(getContext()));
        searchForGroupsOption.setOnClickListener(v -> {
            dismiss();
            NavigationHelper.navigate(getContext(), R.id.search_apps_fragment);
        });

        BottomSheetOption enterOption = new BottomSheetOption();
        enterOption.setIcon(getContext(), R.string.fa_laptop_code);
        enterOption.setLabel(getContext(), R.string.user_memberships_enter_code);
        enterOption.setOnClickListener(v -> {
            dismiss();

            // The invite dialog needs a FragmentActivity's fragment manager. If the context does
            // not resolve to one, the tap only dismisses the sheet.
            Activity activity = Util.getActivityByContext(getContext());
            if (activity instanceof FragmentActivity) {
                InviteDialogFragment inviteDialog = InviteDialogFragment.newEnterInviteCodeInstance();
                // The given MyAppsFragment becomes the dialog's listener, so it receives the
                // result of the invite-code dialog.
                inviteDialog.setListener(fragment);
                inviteDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
            }
        });

        BottomSheetOption createAppOption = null;
        // Only a null text leaves this option out.
        if (createYourOwnAppText != null) {
            createAppOption = new BottomSheetOption();
            createAppOption.setIcon(getContext(), R.string.fa_tools);
            createAppOption.setLabel(createYourOwnAppText);
            createAppOption.setOnClickListener(v -> {
                dismiss();
                Util.openDemoWebsite(getContext());
            });
        }

        // The order of adds here is the display order: search, then invite code, then create app.
        final List<BottomSheetOption> options = new ArrayList<>();
        options.add(searchForGroupsOption);
        if (MyAppsHelper.isEnterInviteCodeVisible(getContext())) {
            options.add(enterOption);
        }
        if (createAppOption != null) {
            options.add(createAppOption);
        }

        setBottomSheetOptions(options);
    }
}
