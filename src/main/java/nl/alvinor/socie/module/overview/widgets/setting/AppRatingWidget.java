/*
 * Settings card that asks the user to rate the app. It sets the card's icon, title and
 * description, and wires two buttons. The rate button opens the app's store page through
 * ActionHelper.openUrlExternal. Both the rate and the ignore button then store a next prompt time
 * one year ahead in the default shared preferences and call OverviewFragment.updateWidgets.
 */
package nl.alvinor.socie.module.overview.widgets.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.module.overview.OverviewFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.item.GenericItemSettingsWidget;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.DateTime;

@SuppressWarnings("CanBeFinal")
public class AppRatingWidget extends GenericItemSettingsWidget {

    public AppRatingWidget(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initIconTextView(IconTextView iconTextView) {
        iconTextView.setIconText(R.string.fa_star);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(ContextCompat.getColor(getContext(), R.color.txtBlue));

        iconTextView.setTitleText(R.string.overview_app_rating_title);
        iconTextView.setDescriptionText(R.string.overview_app_rating_message);
    }

    @Override
    public void initPrimaryButton(TextView primaryButton) {
        primaryButton.setText(R.string.overview_app_rating_btn_rate);

        // Rating and ignoring end the same way; only rating opens the store page first.
        primaryButton.setOnClickListener(v -> openPlayStoreUrl());

    }

    @Override
    public void initIgnoreButton(TextView ignoreButton) {
        ignoreButton.setOnClickListener(new OnIgnoreButtonClickListener());

    }

    /**
     * Stores an absolute time in epoch milliseconds under one fixed key with no membership id
     * prefix, unlike the keys of the other setting cards here, so one value covers every
     * membership on this device.
     */
    private void setNextPromptDateTime(DateTime dateTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("app_rating_prompt", dateTime.getMillis());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read during the following updateWidgets call already returns the new value.
        edit.apply();
    }

    @SuppressWarnings("deprecation")
    private class OnIgnoreButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setNextPromptDateTime(DateTime.now().plusYears(1));
            OverviewFragment.updateWidgets(getContext());
        }

    }

    @SuppressWarnings("deprecation")
    private void openPlayStoreUrl() {
        // Built from Util.getBasePackageName, not from the context's own package name.
        String url = "http://play.google.com/store/apps/details?id=" + Util.getBasePackageName(getContext());
        ActionHelper.openUrlExternal(getContext(), url);

        // A click at time T stores T plus one calendar year, so the prompt time moves a full year
        // past the click.
        setNextPromptDateTime(DateTime.now().plusYears(1));
        OverviewFragment.updateWidgets(getContext());
    }


}
