/*
 * The account screen fragment inflates its layout and, once the view exists, fills the toolbar,
 * the signed-in user's email, five option rows (change password, remove account, privacy, terms,
 * app version), a logout button and two footer texts whose visibility depends on the app type.
 * Seven taps on the version row play a sound and then, after a short delay, a full-screen
 * animation that swallows touches until it ends and hides itself. The version click listener owns
 * a MediaPlayer that onDestroyView releases. Every setup method calls requireView, so they only
 * work between onViewCreated and onDestroyView.
 */
package nl.alvinor.socie.module.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.enums.AppType;
import nl.alvinor.socie.module.login.create_account.TermsPdfActivity;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class MyAccountFragment extends Fragment {

    /**
     * Time in milliseconds between starting the confetti sound and posting the animation start on
     * the overlay view.
     */
    private static final int EASTER_EGG_ANIMATION_DELAY_MILLIS = 100;

    /**
     * Overlay view shared by the animation runnable, the animator listener and the touch blocker;
     * set in onViewCreated before anything can use it.
     */
    private LottieAnimationView easterEggAnimationView;

    /**
     * Kept as a field rather than a local so onDestroyView can reach the MediaPlayer it created.
     */
    private OnAppVersionClickListener appVersionClickListener;

    public MyAccountFragment() {
        // Giving the layout id to the Fragment constructor makes the framework inflate it, so
        // onViewCreated can look up views without overriding onCreateView.
        super(R.layout.my_account_activity);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // The status bar colour is updated on every change, both when this fragment becomes the
        // primary navigation fragment and when it stops being one.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        easterEggAnimationView = requireView().findViewById(R.id.easter_egg_animation_view);
        easterEggAnimationView.setOnTouchListener(new OnEasterEggTouchListener()); // Prevent clicks on screen while animation is visible.

        setupToolbar();
        setupEmailAddress();
        setupOptions();
        setupLogoutButton();
        setupSocieBasedTextView();
        setupFooterSecondaryTextView();

        UtilAnalytics.logScreen(getContext(), "ACCOUNT", null, null);
    }

    @Override
    public void onDestroyView() {
        // MediaPlayer.create returns null when the player cannot be built, so both the listener
        // and its player are checked before release frees the native resources.
        if (appVersionClickListener != null && appVersionClickListener.mediaPlayer != null) {
            appVersionClickListener.mediaPlayer.release();
        }
        // Clearing the field drops the released player; the next onViewCreated builds a fresh
        // listener with a new player.
        appVersionClickListener = null;
        super.onDestroyView();
    }

    private void setupToolbar() {
        String title = getString(R.string.common_my_account);
        int foregroundColor = ContextCompat.getColor(getContext(), R.color.white);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, foregroundColor);
        toolbar.setTitle(title);

        // Only when hosted outside MainActivity does the navigation icon act as back; inside
        // MainActivity no listener is set here.
        if (!(getActivity() instanceof MainActivity)) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    private void setupEmailAddress() {
        // The address comes from the auth handler singleton and is shown unchanged.
        String emailAddress = SocieAuthHandler.getInstance().getUserEmail();

        TextView emailAddressTextView = requireView().findViewById(R.id.email_address_text_view);
        emailAddressTextView.setText(emailAddress);
    }

    /**
     * Setup options widgets.
     */
    private void setupOptions() {
        MyMembershipOptionView changePasswordOption = requireView().findViewById(R.id.change_password_option_widget);
        changePasswordOption.setTitleText(R.string.user_account_change_password);
        changePasswordOption.setOnClickListener(new OnChangePasswordClickListener());

        MyMembershipOptionView removeAccountOption = requireView().findViewById(R.id.remove_account_option_widget);
        removeAccountOption.setTitleText(R.string.user_account_details_btn_remove);
        removeAccountOption.setOnClickListener(new OnRemoveAccountClickListener());
        // Chevron hidden and title coloured red to mark the remove row apart from the navigating
        // rows above it.
        removeAccountOption.hideChevron();
        removeAccountOption.setTitleTextColor(getResources().getColor(R.color.txtRed));

        MyMembershipOptionView privacyOption = requireView().findViewById(R.id.user_privacy_option_widget);
        privacyOption.setIconText(R.string.fa_shield_alt);
        privacyOption.setTitleText(R.string.user_account_privacy);
        privacyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openPrivacy(getContext());
            }
        });
        // The privacy row shows only for the CHURCH app type, which is exactly when the footer
        // privacy link below is hidden, so one privacy entry point is visible in either case.
        privacyOption.setVisibility(isAppBasedOnSocieTextHidden() ? View.VISIBLE : View.GONE);

        MyMembershipOptionView termsOption = requireView().findViewById(R.id.registration_terms_option_widget);
        termsOption.setIconText(R.string.fa_file_alt);
        termsOption.setTitleText(R.string.registration_terms);
        // Replaces the title set just above when the app does not require accepting terms; the
        // click handler below checks the same condition.
        if (Util.hasNotToAcceptToTerms(getContext())) {
            termsOption.setTitleText(R.string.common_terms_of_use);
        }
        termsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms URL in an external app when the app type has no PDF terms or no
                // acceptance is needed; only otherwise is the in-app PDF screen started.
                if (!Util.hasPdfTermsForAppType(getContext()) || Util.hasNotToAcceptToTerms(getContext())) {
                    ActionHelper.openUrlExternal(getContext(), ActionHelper.getTermsUrl(getContext()));
                } else {
                    Intent intent = TermsPdfActivity.getInstance(getContext());
                    startActivity(intent);
                }
            }
        });
        MyMembershipOptionView appVersionOption = requireView().findViewById(R.id.app_version_option_widget);
        appVersionOption.setIconText(R.string.fa_code_branch);
        appVersionOption.setTitleText(R.string.user_account_version);
        appVersionOption.hideChevron();
        // Stored in the field before being attached, so its MediaPlayer exists from now until
        // onDestroyView releases it.
        appVersionClickListener = new OnAppVersionClickListener();
        appVersionOption.setOnClickListener(appVersionClickListener);
        StringBuilder appVersionText = new StringBuilder(getString(R.string.app_name));
        try {
            // For a version name of 2.1 and version code 40 the text becomes the app name followed
            // by " 2.1 (40)"; if the package lookup fails, only the app name is shown.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            appVersionText.append(" ").append(packageInfo.versionName).append(" (").append(packageInfo.versionCode).append(")");
        } catch (PackageManager.NameNotFoundException e) {
            // NOOP.
        }
        appVersionOption.setSecondaryText(appVersionText);
    }

    private void setupLogoutButton() {
        TextView logoutButton = requireView().findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new OnLogoutClickListener());
    }

    private void setupSocieBasedTextView() {
        String partnerName = Util.getReadablePartnerName(getContext());
        String partnerWebsite = Util.getPartnerWebsite(getContext());

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        TextView societBasedByTextView = requireView().findViewById(R.id.socie_text_view);

        // Determine app type.
        String societBasedByText;
        // The SOCIE app type uses its own string; any other type formats the footer string with
        // the partner name and "Socie".
        if (isSocieAppType()) {
            societBasedByText = getString(R.string.user_account_socie);
        } else {
            societBasedByText = getString(R.string.user_account_footer, partnerName, "Socie");
        }
        SpannableString shortenedString = new SpannableString(societBasedByText);
        StringHelper.underlineText(shortenedString, societBasedByText, partnerName);
        StringHelper.underlineText(shortenedString, societBasedByText, "Socie");

        ssb.append(shortenedString);
        // The clickable range is the first occurrence of the partner name in the text. Because
        // updateDrawState only sets the colour without calling super, the span's default link
        // colour and underline are not applied.
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            ActionHelper.openUrlExternal(getContext(), partnerWebsite);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(getResources().getColor(R.color.txtSecondary));
                        }
                    }, societBasedByText.indexOf(partnerName), societBasedByText.indexOf(partnerName) + partnerName.length(),
                0);

        // Second clickable range, on the first "Socie" in the text, opening the Socie URL from
        // resources with the same secondary colour.
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            ActionHelper.openUrlExternal(getContext(), getString(R.string.url_socie));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(getResources().getColor(R.color.txtSecondary));
                        }
                    }, societBasedByText.indexOf("Socie"), societBasedByText.indexOf("Socie") + "Socie".length(),
                0);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // neither link would open.
        societBasedByTextView.setMovementMethod(LinkMovementMethod.getInstance());
        societBasedByTextView.setText(ssb, TextView.BufferType.SPANNABLE);

        // Show/hide the based by Socie text view.
        societBasedByTextView.setVisibility(isAppBasedOnSocieTextHidden() ? View.GONE : View.VISIBLE);
    }

    private void setupFooterSecondaryTextView() {
        TextView footerSecondaryTextView = requireView().findViewById(R.id.footer_secondary_text_view);

        // Show/hide the footer secondary text view.
        if (isAppBasedOnSocieTextHidden()) {
            // For the CHURCH type the footer is hidden and keeps no click listener; the privacy
            // option row covers this case.
            footerSecondaryTextView.setVisibility(View.GONE);
        } else {
            // Here the whole text view is the tap target, unlike the span-based links above.
            footerSecondaryTextView.setOnClickListener(new OnReadPrivacyStatementClickListener());

            // TextView content.
            String readPrivacyStatementText = getString(R.string.user_account_read_privacy_statement);
            SpannableString fixedSpannableString = new SpannableString(readPrivacyStatementText);
            // Passing the full text as its own target applies the underline to the entire string.
            StringHelper.underlineText(fixedSpannableString, readPrivacyStatementText, readPrivacyStatementText);
            footerSecondaryTextView.setText(fixedSpannableString);
        }
    }

    private boolean isAppBasedOnSocieTextHidden() {
        // The CHURCH type drives three things at once: hiding the based-on text, hiding the footer
        // link and showing the privacy row.
        return Util.getAppType(getContext()) == AppType.CHURCH;
    }

    private boolean isSocieAppType() {
        return Util.getAppType(getContext()) == AppType.SOCIE;
    }

    /**
     * Starts the easter egg animation on the screen.
     */
    private class PlayEasterEggAnimationRunnable implements Runnable {

        @Override
        public void run() {
            // The overlay must be made visible first, since it is GONE between plays and the
            // animator listener hides it again at the end.
            easterEggAnimationView.setVisibility(View.VISIBLE);
            // The listener attached here hides the overlay once playback finishes.
            easterEggAnimationView.addAnimatorListener(new OnEasterEggAnimatorListener());
            easterEggAnimationView.playAnimation();
        }

    }

    private class OnChangePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NavigationHelper.navigate(getContext(), R.id.change_password_fragment);
        }
    }

    private class OnRemoveAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new RemoveAccountDialog(getContext()).show();
        }
    }

    private class OnReadPrivacyStatementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Util.openPrivacy(getContext());
        }
    }

    private class OnAppVersionClickListener implements View.OnClickListener {

        /**
         * Created once when the listener is constructed in setupOptions, and reused for every
         * trigger until released.
         */
        private final MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.confetti);

        private int easterEggClickCounter;

        @Override
        public void onClick(View v) {
            easterEggClickCounter++;
            // Taps one to six do nothing; the seventh triggers and resets the count, so the
            // fourteenth triggers again.
            if (easterEggClickCounter >= 7) {
                mediaPlayer.start();
                // Posting on the overlay view with the delay starts the animation just after the
                // sound instead of in the same frame.
                easterEggAnimationView.postDelayed(new PlayEasterEggAnimationRunnable(), EASTER_EGG_ANIMATION_DELAY_MILLIS);
                easterEggClickCounter = 0;

                UtilAnalytics.logEvent(getContext(), "EASTER_EGG_CONFETTI");
            }
        }
    }

    private static class OnEasterEggTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes each event; since the overlay is GONE between plays, touches
            // are blocked only while it is shown.
            return true;
        }
    }

    private class OnEasterEggAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Hiding the overlay again lets touches reach the screen underneath.
            easterEggAnimationView.setVisibility(View.GONE);
        }
    }

}
