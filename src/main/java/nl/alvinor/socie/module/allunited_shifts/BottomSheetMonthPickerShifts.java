/*
 * Month-picker bottom sheet for shifts. It reuses BottomSheetMonthPicker but supplies a shifts
 * pager adapter built from the selected category. It also turns the "today" button into a "show
 * this month" button.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.allunited_shifts.adapters.AdapterMonthPickerShifts;
import nl.alvinor.socie.module.allunited_shifts.models.ShiftsCategory;
import nl.alvinor.socie.module.events.adapters.AdapterMonthPicker;
import nl.alvinor.socie.module.events.sheets.BottomSheetMonthPicker;

import org.joda.time.DateTime;

public class BottomSheetMonthPickerShifts extends BottomSheetMonthPicker {

    private final ShiftsCategory.Wrapper selectedCategory;

    public BottomSheetMonthPickerShifts(Context context, String moduleId, ShiftsCategory.Wrapper selectedCategory) {
        super(context, moduleId);

        updateShowCurrentMonthButton();

        this.selectedCategory = selectedCategory;

        // Runs after the category field is assigned, so any adapter lookup made from here on sees
        // the category instead of null.
        setupPager();
    }

    @Override
    protected AdapterMonthPicker getMonthPickerAdapter(FragmentActivity fragmentActivity) {
        // Returns no adapter while the category is null, which is its value for any call made
        // before the constructor assigns it.
        if (selectedCategory == null) {
            return null;
        } else {
            return new AdapterMonthPickerShifts(fragmentActivity, getModuleId(), this, selectedCategory);
        }
    }

    private void updateShowCurrentMonthButton() {
        TextView buttonShowToday = findViewById(R.id.button_show_today);

        // Does nothing if the sheet's layout has no such button.
        if (buttonShowToday == null) {
            return;
        }

        // The button is hidden by default and shown only if a day-pick listener is already
        // registered when this runs; a tap picks the current date and then closes the sheet.
        buttonShowToday.setVisibility(View.GONE);

        if (getOnDayPickListener() != null) {
            buttonShowToday.setVisibility(View.VISIBLE);
            buttonShowToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDay(DateTime.now());
                    onBackPressed();
                }
            });
        }

        // The label is replaced whether or not the button ends up visible.
        buttonShowToday.setText(getContext().getString(R.string.events_show_this_month));
    }
}
