/*
 * Edits the member's own tennis search availability and sends it to the server. onViewCreated
 * shows the cached availability at once if there is one, then always asks the server for a fresh
 * copy. Each answer overwrites the form and is kept in the availability field. save() writes the
 * form back into that same object, so fields with no control on this screen keep their loaded
 * values. A successful save shows a toast and returns to the previous screen.
 */
package nl.alvinor.socie.act.tennis;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.KnltbHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;

/**
 * Edits the member's own availability for the tennis buddy search: whether others may find them,
 * on which weekdays and dayparts, and a remark.
 */
public class TennisSearchSettingsFragment extends Fragment {

    /**
     * Holds the last loaded availability. It stays null until the cache or the server has supplied
     * one, in which case save() starts from a new object.
     */
    private TennisSearchAvailability availability;

    private CompoundButton availableSwitch;
    private LinearLayout daysGroup;
    private LinearLayout daypartsGroup;
    private EditText remarksEditText;

    public TennisSearchSettingsFragment() {
        super(R.layout.tennis_search_settings_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_settings));

        availableSwitch = view.findViewById(R.id.available_switch);
        daysGroup = view.findViewById(R.id.days_view_group);
        daypartsGroup = view.findViewById(R.id.dayparts_view_group);
        remarksEditText = view.findViewById(R.id.remarks_edit_text);
        view.findViewById(R.id.save_button).setOnClickListener(v -> save());

        TennisSearchAvailability cached = DataController.getInstance().getTennisSearchAvailability();
        // Showing the cached copy first fills the form without waiting. The server answer
        // requested below then replaces it.
        if (cached != null) {
            onTennisSearchAvailabilityResult(cached);
        } else {
            // Without a cached copy the checkboxes are still built, with nothing ticked, so the
            // form can be used while loading.
            KnltbHelper.addAvailabilityCheckBoxes(daysGroup, daypartsGroup, null, null);
        }
        new VolleyFeedLoader(this, getContext()).getTennisSearchAvailability();
    }

    public void onTennisSearchAvailabilityResult(TennisSearchAvailability availability) {
        // A null answer is ignored, so the form keeps what it shows and the stored object is not
        // cleared.
        if (getView() == null || availability == null) return;

        this.availability = availability;
        availableSwitch.setChecked(availability.available);
        KnltbHelper.addAvailabilityCheckBoxes(daysGroup, daypartsGroup, availability.days, availability.dayparts);
        // This overwrites anything typed so far, so a late server answer replaces edits made in
        // the meantime.
        remarksEditText.setText(availability.remarks);
    }

    /**
     * Sends the whole availability back, starting from the loaded one so fields this screen does
     * not show are kept.
     */
    private void save() {
        if (availability == null) {
            availability = new TennisSearchAvailability();
        }
        // The reference is set on every save, which also covers an object created just above.
        availability.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        availability.available = availableSwitch.isChecked();
        availability.days = KnltbHelper.getCheckedTags(daysGroup);
        availability.dayparts = KnltbHelper.getCheckedTags(daypartsGroup);
        // Trimmed, so a remark of two spaces and "evening" is sent as just "evening".
        availability.remarks = remarksEditText.getText().toString().trim();

        new VolleyFeedLoader(this, getContext()).setTennisSearchAvailabilityEdit(availability);
    }

    public void onTennisSearchAvailabilityEditResult() {
        // The save answer can arrive after the fragment is detached; there is then no context for
        // the toast or navigation.
        if (getContext() == null) return;

        ToastHelper.showSocieToast(getContext(), R.string.tennis_search_saved);
        NavigationHelper.navigateUp(getContext());
    }
}
