/*
 * Empty-state panel with an icon, a title, a subtitle, an add button and a help button. The
 * setters only forward to those child views; the string-resource variants resolve the text first.
 * updateContent applies the app rules. Church apps get a search action on the add button, other
 * apps open the add bottom sheet, and help opens HelpFragment. Premium apps hide both buttons and
 * switch to the premium no-access icon and texts.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.enums.AppType;
import nl.alvinor.socie.util.Util;

public class NoMembersFoundWidget extends FrameLayout {

    private Button addButton;
    private ImageView iconView;
    private TextView title;
    private TextView subtitle;
    private TextView helpButton;
    /**
     * Set by updateContent and read at its end to decide on the premium icon and texts.
     */
    private boolean isPremium;

    public NoMembersFoundWidget(Context context) {
        this(context, null);
    }

    public NoMembersFoundWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.no_members_found_widget, this);

        this.iconView = findViewById(R.id.no_membership_image_view);
        this.title = findViewById(R.id.no_membership_found_title_text_view);
        this.subtitle = findViewById(R.id.no_membership_found_text_view);
        this.addButton = findViewById(R.id.add_button);
        this.helpButton = findViewById(R.id.need_help_button);

    }

    public void setIcon(@DrawableRes int drawableResId) {
        setIcon(getContext().getDrawable(drawableResId));
    }

    public void setIcon(Drawable drawable) {
        this.iconView.setImageDrawable(drawable);
    }

    public void setTitle(@StringRes int textRes) {
        setTitle(getContext().getString(textRes));
    }

    public void setTitle(String text) {
        this.title.setText(text);
    }

    /**
     * Formats the resource with one argument, such as the user's email in the empty subtitle.
     */
    public void setSubtitle(@StringRes int textRes, Object text) {
        this.subtitle.setText(getContext().getString(textRes, text));
    }

    public void setSubtitle(@StringRes int textRes) {
        setSubtitle(getContext().getString(textRes));
    }

    public void setSubtitle(String text) {
        this.subtitle.setText(text);
    }

    public void setAddButtonText(@StringRes int text) {
        setAddButtonText(getContext().getString(text));
    }

    public void setAddButtonText(String text) {
        this.addButton.setText(text);
    }

    public void setAddButtonVisibility(int visibility) {
        this.addButton.setVisibility(visibility);
    }

    public void setAddClickListener(OnClickListener listener) {
        this.addButton.setOnClickListener(listener);
    }

    public void setHelpButtonText(@StringRes int text) {
        setHelpButtonText(getContext().getString(text));
    }

    public void setHelpButtonText(String text) {
        this.helpButton.setText(text);
    }

    public void setHelpButtonVisibility(int visibility) {
        this.helpButton.setVisibility(visibility);
    }

    public void setHelpClickListener(OnClickListener listener) {
        this.helpButton.setOnClickListener(listener);
    }

    // Methods using app logic

    public void updateContent(boolean isPremiumApp, MyAppsFragment fragment) {
        // The subtitle with the user's email is set first and replaced later for premium apps, so
        // the order of these steps decides the final text.
        this.isPremium = isPremiumApp;

        setSubtitle(R.string.user_memberships_placeholder_empty_subtitle, SocieAuthHandler.getInstance().getUserEmail());

        // Premium apps hide the add button here. The click listener set below is still attached,
        // but a GONE view receives no taps.
        if (isPremiumApp) {
            setAddButtonVisibility(View.GONE);
        }

        // Church apps relabel the add button with the search text for their app type and send it
        // to the app search screen. All other types keep the layout's label and open
        // MyAppsAddBottomSheet with the fragment.
        if (Util.getAppType(getContext()) == AppType.CHURCH) {
            setAddButtonText(Util.getSearchForReadableAppType(getContext()));
            setAddClickListener(view -> NavigationHelper.navigate(getContext(), R.id.search_apps_fragment));
        } else {
            setAddClickListener(view -> new MyAppsAddBottomSheet(getContext(), fragment).show());
        }

        if (isPremiumApp) {
            setHelpButtonVisibility(View.GONE);
        }

        // Help opens as a child dialog of the fragment, tagged HELP.
        setHelpClickListener(view -> new HelpFragment().show(fragment.getChildFragmentManager(), "HELP"));

        // Premium only states
        if (this.isPremium) {
            setIcon(R.drawable.access_premium_illustration);
            setTitle(R.string.user_memberships_no_access_premium_title);
            setSubtitle(R.string.user_memberships_no_access_premium_subtitle, SocieAuthHandler.getInstance().getUserEmail());
        }
    }
}
