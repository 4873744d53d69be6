/*
 * A footer row for the my-apps list with shortcuts to search for apps, enter an invite code, view
 * membership requests, create an app and open help. The constructor inflates the layout and wires
 * every button. It also sets visibility from MyAppsHelper, the base package name and the
 * create-app text. The invite-code and help buttons find the fragment that hosts this view and
 * show their dialogs through its child fragment manager. The footer must therefore sit inside a
 * fragment's view hierarchy.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.module.login.invite.InviteDialogFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.text.IconChevronTextView;

public class MyAppsFooterView extends FrameLayout {

    public MyAppsFooterView(Context context) {
        this(context, null);
    }

    public MyAppsFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.my_apps_footer_view, this);

        String createYourOwnAppText = MyAppsHelper.getCreateYourOwnAppText(context);

        IconChevronTextView searchForAppsButton = findViewById(R.id.search_for_apps_button);
        searchForAppsButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_selector_background));
        searchForAppsButton.setIconText(R.string.fa_search);
        searchForAppsButton.setText(Util.getSearchForReadableAppType(context));
        // There is no sheet to dismiss here, so the button navigates directly.
        searchForAppsButton.setOnClickListener(v -> {
            NavigationHelper.navigate(context, R.id.search_apps_fragment);
        });

        IconChevronTextView enterInviteCodeButton = findViewById(R.id.enter_invite_code_button);
        enterInviteCodeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_selector_background));
        enterInviteCodeButton.setIconText(R.string.fa_laptop_code);
        enterInviteCodeButton.setText(R.string.user_memberships_enter_code);
        enterInviteCodeButton.setOnClickListener(view -> {
            // The clicked view is used to find the hosting fragment, which becomes the dialog's
            // listener; if there is no fragment, the tap does nothing.
            Fragment fragment = ViewHelper.getFragment(view);
            if (fragment != null) {
                InviteDialogFragment inviteDialog = InviteDialogFragment.newEnterInviteCodeInstance();
                inviteDialog.setListener(fragment);
                inviteDialog.show(fragment.getChildFragmentManager(), "");
            }
        });
        // Hidden when MyAppsHelper says invite codes are not available, the same rule the add
        // bottom sheet uses.
        if (!MyAppsHelper.isEnterInviteCodeVisible(getContext())) {
            enterInviteCodeButton.setVisibility(GONE);
        }

        IconChevronTextView membershipRequestsButton = findViewById(R.id.membership_requests_button);
        membershipRequestsButton.setBackgroundResource(R.drawable.white_selector_background);
        membershipRequestsButton.setIconText(R.string.fa_inbox_out);
        membershipRequestsButton.setText(R.string.groups_member_requests);
        membershipRequestsButton.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.membership_requests_fragment));
        // Membership requests are only shown in the main app
        if (StringHelper.equalsIgnoreCase(Util.getBasePackageName(getContext()), "nl.alvinor.socie")) {
            // This code only ever sets the button VISIBLE. For other base package names it keeps
            // the visibility set in the layout. The package comparison ignores case.
            membershipRequestsButton.setVisibility(VISIBLE);
        }

        IconChevronTextView createYourOwnAppButton = findViewById(R.id.create_your_own_app_button);
        createYourOwnAppButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_selector_background));
        createYourOwnAppButton.setIconText(R.string.fa_tools);
        // The text is set before the null check below; a null text leaves the button hidden.
        createYourOwnAppButton.setText(createYourOwnAppText);
        createYourOwnAppButton.setOnClickListener(v -> {
            Util.openDemoWebsite(context);
        });

        // Only a null text hides the button.
        if (createYourOwnAppText == null) {
            createYourOwnAppButton.setVisibility(GONE);
        }

        IconChevronTextView helpButton = findViewById(R.id.help_button);
        helpButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_selector_background));
        helpButton.setIconText(R.string.fa_info_circle);
        helpButton.setText(R.string.common_need_help);
        helpButton.setOnClickListener(v -> {
            // FragmentManager.findFragment throws if the view is not inside a fragment, so this
            // relies on the footer being hosted by one.
            Fragment fragment = FragmentManager.findFragment(v);
            // The help sheet is shown on the hosting fragment's child fragment manager under the
            // tag "HELP".
            new HelpFragment().show(fragment.getChildFragmentManager(), "HELP");
        });
    }
}
