/*
 * A floating button that opens a bottom sheet of actions taken from an action menu widget, and
 * runs the chosen action. The constructor draws an icon glyph from an icon font and tints the
 * button. setActionMenu stores the menu, and each click rebuilds the sheet's options from it. The
 * sheet is kept in a field so that the option listener can dismiss it before acting. Some options
 * act on their own type alone; the rest look up a module by id and act on that module's type.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.FontHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.overview.ActionMenuWidgetResponse;
import nl.alvinor.socie.model.nested.ActionMenuOption;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.util.Util;

public final class OverviewActionButton extends FloatingActionButton {

    private static final int TEXT_SIZE_DP = 28;

    private GenericBottomSheet bottomSheet;
    private ActionMenuWidgetResponse actionMenu;

    public OverviewActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The drawable must be set before setupColor runs, because setupColor only tints a
        // drawable that getDrawable returns.
        setupDrawable();
        setupColor();

        setOnClickListener(new OnButtonClickListener());
    }

    private void setupDrawable() {
        String text = getContext().getString(R.string.fa_bolt);
        Typeface typeface = FontHelper.getFont(getContext(), R.font.fontawesome_solid);
        float textSizeDp = ContextHelper.getDimension(getContext(), TEXT_SIZE_DP);

        TextDrawable drawable = new TextDrawable(text);
        drawable.setTextSize(textSizeDp);
        drawable.setTypeface(typeface);
        setImageDrawable(drawable);
    }

    private void setupColor() {
        int colorPrimary = ColorHelper.getPrimaryColor(getContext());
        final int colorWhite = ContextCompat.getColor(getContext(), R.color.white);

        // The glyph is always tinted white, so the background needs a dark color to stand out;
        // this check decides whether the primary color can serve.
        if (!ColorHelper.isDarkColor(colorPrimary)) {
            // Use the default blue if the primary color is light.
            colorPrimary = ContextCompat.getColor(getContext(), R.color.btnPrimaryBlue);
        }

        if (getDrawable() != null) {
            // SRC_ATOP paints white only over the glyph's own pixels and leaves transparent areas
            // clear, so the icon turns white whatever color it was drawn in.
            getDrawable().setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);
        }
        setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
    }

    /**
     * The stored menu is read again on each click, so a later call changes what the next click
     * shows; null leaves the sheet empty.
     */
    public void setActionMenu(ActionMenuWidgetResponse actionMenu) {
        this.actionMenu = actionMenu;
    }

    private final class OnButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            final List<BottomSheetOption> actionMenuOptions = new ArrayList<>();

            // With no menu or no options the list stays empty, and an empty bottom sheet is still
            // shown.
            if (actionMenu != null && actionMenu.options != null) {
                for (ActionMenuOption actionMenuOption : actionMenu.options) {
                    final BottomSheetOption option = new BottomSheetOption();

                    final String iconFa = actionMenuOption.getIconFa();
                    // Both the glyph and the font are derived from the same icon name, so the two
                    // stay consistent for each option.
                    option.setIcon(FontAwesomeHelper.getUnicode(iconFa));
                    option.setIconFont(FontAwesomeHelper.getTypeface(getContext(), iconFa));
                    option.setLabel(actionMenuOption.getName());
                    option.setOnClickListener(new OnActionMenuOptionClickListener(actionMenuOption));

                    actionMenuOptions.add(option);
                }
            }

            // A new sheet is created on every click and stored in the field, replacing the earlier
            // reference, so option listeners dismiss the sheet that was shown last.
            bottomSheet = new GenericBottomSheet(getContext());
            bottomSheet.setBottomSheetOptions(actionMenuOptions);
            bottomSheet.show();
        }
    }

    private final class OnActionMenuOptionClickListener implements OnClickListener {

        private final ActionMenuOption actionMenuOption;

        private OnActionMenuOptionClickListener(ActionMenuOption actionMenuOption) {
            this.actionMenuOption = actionMenuOption;
        }

        @Override
        public void onClick(View view) {
            bottomSheet.dismiss();

            // Types are matched ignoring case. These two types need no module, so they act at once
            // and return before the module lookup.
            if ("TENNIS_BUDDY_SEARCH".equalsIgnoreCase(actionMenuOption.getType())) {
                NavigationHelper.navigate(getContext(), R.id.tennis_search_fragment);
                return;
            } else if ("ALLUNITED_QR_CHECK_IN".equalsIgnoreCase(actionMenuOption.getType())) {
                Intent openQRScanner = new Intent(getContext(), ActAllUnitedCheckInScanner.class);
                getContext().startActivity(openQRScanner);
                return;
            }

            // Other options point at a module by id. If DataController has no module with that id,
            // or its type is neither of the two below, the click only closes the sheet.
            String moduleId = actionMenuOption.getModule_id();
            Module module = DataController.getInstance().getModule(moduleId);
            Activity activity = Util.getActivityByContext(getContext());

            if (module != null) {
                if ("ALLUNITED_COURTS_RESERVATIONS".equalsIgnoreCase(module.getType())) {
                    // Opening the module needs MainActivity; under any other host activity nothing
                    // happens.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).openModule(moduleId);
                    }
                } else if ("MOMENTS".equalsIgnoreCase(module.getType())) {
                    if (activity instanceof FragmentActivity) {
                        FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        AddMomentBottomSheet.newInstance(module.get_id()).show(fragmentActivity.getSupportFragmentManager(), "ADD_MOMENT");
                    }
                }
            }
        }
    }
}
