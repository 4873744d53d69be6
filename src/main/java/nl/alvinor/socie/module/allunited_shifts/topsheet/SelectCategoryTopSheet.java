/*
 * Lets the user choose which shifts to list: all of them, their own or open ones. getNewInstance
 * stores the module and the current category. initOptionsList builds the three options and marks
 * the current one, and initHeader shows the module's icon and name. A click on any option stores
 * its category and dismisses the sheet. Any call to dismiss() reports the stored category to the
 * listener, even when no option was clicked.
 */
package nl.alvinor.socie.module.allunited_shifts.topsheet;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.topsheet.select.SelectOption;
import nl.alvinor.socie.fragment.topsheet.select.SelectOptionTopSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.module.allunited_shifts.models.ShiftsCategory;

public class SelectCategoryTopSheet extends SelectOptionTopSheet {

    private Module module;
    /**
     * Starts as the category passed in and is overwritten by a click. It may be null, in which
     * case no option is marked and null is reported.
     */
    private ShiftsCategory selectedCategory;

    private OnCategorySelectListener onCategorySelectListener;

    private SelectOption allShiftsOption;
    private SelectOption myShiftsOption;
    private SelectOption openShiftsOption;

    public SelectCategoryTopSheet() {
    }

    public static SelectCategoryTopSheet getNewInstance(Module module, ShiftsCategory selectedCategory) {
        SelectCategoryTopSheet sheet = new SelectCategoryTopSheet();
        sheet.setModule(module);
        sheet.setSelectedCategory(selectedCategory);
        return sheet;
    }

    @Override
    public void initOptionsList(LinearLayout optionsList) {
        ArrayList<SelectOption> options = new ArrayList<>();

        allShiftsOption = new SelectOption(getContext().getString(R.string.allunited_shifts_all));
        myShiftsOption = new SelectOption(getContext().getString(R.string.allunited_shifts_my));
        openShiftsOption = new SelectOption(getContext().getString(R.string.allunited_shifts_open));

        allShiftsOption.setListener(this::onAllShiftOptionClick);
        myShiftsOption.setListener(this::onMyShiftsOptionClick);
        openShiftsOption.setListener(this::onOpenShiftsOptionClick);

        options.add(allShiftsOption);
        options.add(myShiftsOption);
        options.add(openShiftsOption);

        // Must run after the three options are constructed, since updateButtons dereferences all
        // three.
        updateButtons();

        setOptions(options);
    }

    @Override
    public void initHeader(TextView iconView, TextView textView) {
        super.initHeader(iconView, textView);

        //Can never happen, but just in case, if for some reason the module is not set.
        if (module == null) {
            return;
        }

        String iconFa = module.getIconFa();
        String moduleName = module.getName();

        // An empty icon or name leaves whatever the base header set in place.
        if (!TextUtils.isEmpty(iconFa)) {
            FontAwesomeHelper.getInstance(getContext()).setIconFa(iconView, iconFa);
        }

        if (!TextUtils.isEmpty(moduleName)) {
            textView.setText(moduleName);
        }

        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        // Only a dark primary colour gets the tinted icon; otherwise the base header's colours
        // stay.
        if (ColorHelper.isDarkColor(primaryColor)) {
            iconView.setTextColor(primaryColor);

            int primaryColorLessAlpha = ColorHelper.applyAlpha(primaryColor, 30);

            // mutate() gives this view its own drawable state, so recolouring it does not change
            // other views that use the same background resource.
            Drawable backgroundDrawable = getIcon().getBackground().mutate();
            if (backgroundDrawable instanceof StateListDrawable) {
                StateListDrawable stateListDrawable = (StateListDrawable) backgroundDrawable;
                // Only the drawable for the current state is recoloured; the other states of the
                // StateListDrawable keep their colours.
                Drawable current = stateListDrawable.getCurrent();

                //Can only set the color on a gradientDrawable.
                if (current instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) current;
                    gradientDrawable.setColor(primaryColorLessAlpha);
                    getIcon().setBackground(backgroundDrawable);
                }
            }
        }
    }

    /**
     * Any click selects ALL and closes the sheet, whatever isChecked holds; the other two handlers
     * work the same way for MY and OPEN.
     */
    public void onAllShiftOptionClick(boolean isChecked) {
        selectedCategory = ShiftsCategory.ALL;
        dismiss();
    }

    public void onMyShiftsOptionClick(boolean isChecked) {
        selectedCategory = ShiftsCategory.MY;
        dismiss();
    }

    public void onOpenShiftsOptionClick(boolean isChecked) {
        selectedCategory = ShiftsCategory.OPEN;
        dismiss();
    }

    @Override
    public void dismiss() {
        //On dismiss is a good time to throw an event
        if (onCategorySelectListener != null) {
            // The listener is optional; without one the choice is only kept in this sheet.
            onCategorySelectListener.onCategorySelect(selectedCategory);
        }

        // The listener runs before the base dismissal begins.
        super.dismiss();
    }

    private void updateButtons() {
        // All three are cleared first so that exactly one option ends up selected, or none for a
        // null category.
        allShiftsOption.setSelected(false);
        myShiftsOption.setSelected(false);
        openShiftsOption.setSelected(false);

        if (selectedCategory != null) {
            switch (selectedCategory) {
                case ALL:
                    allShiftsOption.setSelected(true);
                    break;
                case MY:
                    myShiftsOption.setSelected(true);
                    break;
                case OPEN:
                    openShiftsOption.setSelected(true);
                    break;
            }
        }
    }

    //Setters

    public void setModule(Module module) {
        this.module = module;
    }

    public void setSelectedCategory(ShiftsCategory selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public void setOnCategorySelectListener(OnCategorySelectListener onCategorySelectListener) {
        this.onCategorySelectListener = onCategorySelectListener;
    }

    //Interfaces

    public interface OnCategorySelectListener {
        void onCategorySelect(ShiftsCategory selectedCategory);
    }
}
