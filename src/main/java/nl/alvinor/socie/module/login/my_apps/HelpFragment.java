/*
 * Shows a full-screen, cancelable help sheet for finding and joining apps, filling its texts and
 * buttons from the signed-in user's email and the app type. onCreateView only inflates the layout.
 * onViewCreated looks up every view, attaches the click handlers, then switches each help text
 * between the CHURCH variants and the default ones. The search button closes the sheet with
 * cancel() before it navigates. Opening the screen is logged to analytics each time the view is
 * created.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.enums.AppType;
import nl.alvinor.socie.module.account.OnLogoutClickListener;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;
import nl.alvinor.socie.widget.text.IconChevronTextView;

public class HelpFragment extends AbstractBottomSheetFullScreen {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the super call is not used; the sheet's content is always
        // help_fragment, inflated without attaching so that the fragment framework adds it.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.help_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCancelable(true);

        // The email is read once and substituted into several of the formatted help strings
        // further down.
        String email = SocieAuthHandler.getInstance().getUserEmail();
        // The app type decides two things below: whether the search button is shown, and which set
        // of help strings is used (the scipio variants or the defaults).
        final AppType appType = Util.getAppType(getContext());

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_help);
        toolbar.setLeftText(null);
        toolbar.setRightVisibility(false);

        View closeButton = view.findViewById(R.id.close_button);
        // The close button only cancels the sheet; nothing else happens on close.
        closeButton.setOnClickListener(v -> cancel());

        TextView findAppTextView = view.findViewById(R.id.help_find_app_text_view);
        TextView toGetAccessTextView = view.findViewById(R.id.to_get_access_text_view);
        TextView emailUnknownTextView = view.findViewById(R.id.help_email_unknown_text_view);
        TextView searchDescriptionTextView = view.findViewById(R.id.help_search_description_text_view);

        IconChevronTextView searchForAppsButton = view.findViewById(R.id.search_for_apps_button);
        searchForAppsButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));
        searchForAppsButton.setIconText(R.string.fa_search);
        searchForAppsButton.setText(Util.getSearchForReadableAppType(getContext()));
        searchForAppsButton.setOnClickListener(v -> {
            // The sheet is closed first so it does not stay on top of the search screen that
            // navigate opens.
            cancel();
            NavigationHelper.navigate(getContext(), R.id.search_apps_fragment);
        });

        // CHURCH apps hide the search entry; its listener stays attached but cannot be tapped
        // while the view is GONE.
        if (appType == AppType.CHURCH) {
            searchForAppsButton.setVisibility(View.GONE);
        }

        String createYourOwnAppText = MyAppsHelper.getCreateYourOwnAppText(getContext());

        ViewGroup createAppViewGroup = view.findViewById(R.id.create_app_view_group);

        // TextUtils.isEmpty treats both null and empty text as absent, so the whole create-app
        // group is hidden, not only its button. The button is only configured when there is text
        // to show.
        if (TextUtils.isEmpty(createYourOwnAppText)) {
            createAppViewGroup.setVisibility(View.GONE);
        } else {
            IconChevronTextView createAppButton = view.findViewById(R.id.create_app_button);
            createAppButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));
            createAppButton.setIconText(R.string.fa_tools);
            createAppButton.setText(createYourOwnAppText);
            createAppButton.setOnClickListener(v -> Util.openDemoWebsite(getContext()));
        }

        TextView receivedInviteTextView = view.findViewById(R.id.help_received_invite_text_view);
        TextView differentEmailTextView = view.findViewById(R.id.different_email_text_view);

        // The same red goes on both the icon and the label, so the log-off row stands apart from
        // the neutral rows above.
        int color = getResources().getColor(R.color.txtRed);

        IconChevronTextView logOffButton = view.findViewById(R.id.log_off_button);
        logOffButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));
        logOffButton.setIconText(R.string.fa_sign_out_alt);
        logOffButton.setIconTextColor(color);
        logOffButton.setText(R.string.user_account_btn_logout);
        logOffButton.setTextColor(color);
        // Logging out is handled entirely by OnLogoutClickListener; the sheet itself is not
        // dismissed here.
        logOffButton.setOnClickListener(new OnLogoutClickListener());

        TextView searchTitleTextView = view.findViewById(R.id.search_title_text_view);

        // Both branches set the same seven views, so a new text view must be added to both. In the
        // CHURCH branch the email is formatted into the access description and the search title;
        // in the default branch it goes into the access description and the different-email text.
        if (appType == AppType.CHURCH) {
            findAppTextView.setText(R.string.user_memberships_help_find_app_scipio);
            toGetAccessTextView.setText(getString(R.string.user_memberships_help_find_description_scipio, email));
            emailUnknownTextView.setText(R.string.user_memberships_help_email_unknown_scipio);
            searchDescriptionTextView.setText(R.string.user_memberships_help_search_description_scipio);
            receivedInviteTextView.setText(R.string.user_memberships_help_received_invite_scipio);
            differentEmailTextView.setText(getString(R.string.user_memberships_help_different_email_scipio));
            searchTitleTextView.setText(getString(R.string.user_memberships_help_search_title_scipio, email));
        } else {
            findAppTextView.setText(R.string.user_memberships_help_find_app);
            toGetAccessTextView.setText(getString(R.string.user_memberships_help_find_description, email));
            emailUnknownTextView.setText(R.string.user_memberships_help_email_unknown);
            searchDescriptionTextView.setText(R.string.user_memberships_help_search_description);
            receivedInviteTextView.setText(R.string.user_memberships_help_received_invite);
            differentEmailTextView.setText(getString(R.string.user_memberships_help_different_email, email));
            searchTitleTextView.setText(R.string.user_memberships_help_search_title);
        }

        // Logged from onViewCreated, so it fires again whenever the view is recreated.
        UtilAnalytics.logScreen(getContext(), "COMMUNITIES_HELP");
    }
}
