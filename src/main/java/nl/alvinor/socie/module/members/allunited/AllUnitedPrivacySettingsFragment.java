/*
 * Runs a full-screen sheet that loads the member's AllUnited privacy form, lets the member edit it
 * and posts the result. Loading is two chained requests: the form fields arrive first, then the
 * current values. Only then are the inputs built, one per form row, through
 * AllUnitedFieldViewHelper. Each row's raw input is kept in cellsWithViews, which savePrivacy
 * reads to collect one value per field name. A failed load closes the sheet, while a failed save
 * only hides the spinner.
 */
package nl.alvinor.socie.module.members.allunited;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.nested.AllUnitedFieldRow;
import nl.alvinor.socie.model.partners.allunited.AllUnitedField;
import nl.alvinor.socie.model.partners.allunited.AllUnitedMemberResponse;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

/**
 * Full-screen sheet with the privacy settings an AllUnited club keeps for the member: the form
 * comes from the club, is filled with the member's current choices and is posted back on save.
 */
public class AllUnitedPrivacySettingsFragment extends AbstractBottomSheetFullScreen {

    /**
     * Keys are form rows and values are the raw inputs, not their frames, since getValue needs the
     * input itself. The map is refilled on each build.
     */
    private final HashMap<AllUnitedFieldRow, View> cellsWithViews = new HashMap<>();
    private LinearLayout fieldsContainer;
    private View loadingAnimationContainer;
    private View doneContainer;
    private TextView doneText;
    private View doneButton;

    private AllUnitedField[] formFields;
    /**
     * Stays null until the values load. savePrivacy returns early while it is null, so saving
     * before the form shows sends nothing.
     */
    private Map<String, Object> privacyData;

    public static AllUnitedPrivacySettingsFragment newInstance() {
        return new AllUnitedPrivacySettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.bottom_sheet_edit_membership_allunited, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        BottomSheetToolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_privacy_settings);
        toolbar.setLeftOnClickListener(view -> cancel());
        toolbar.setRightOnClickListener(view -> savePrivacy());

        fieldsContainer = rootView.findViewById(R.id.fields_container);
        loadingAnimationContainer = rootView.findViewById(R.id.loading_animation_container);
        doneContainer = rootView.findViewById(R.id.done_container);
        doneText = rootView.findViewById(R.id.done_text);
        doneButton = rootView.findViewById(R.id.done_button);

        // The spinner stays up until the values arrive, or until a load fails and the sheet
        // closes.
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        madeChanges();
        loadPrivacyForm();
    }

    @Override
    public void onStart() {
        super.onStart();
        UtilAnalytics.logScreen(getContext(), "MEMBER_PRIVACY_UPDATE");
    }

    private void loadPrivacyForm() {
        VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]>(getContext()) {
            @Override
            public void onResponse(AllUnitedField[] fields) {
                formFields = fields;
                // The values are requested only after the form arrives, so both are present when
                // addFieldsToView runs.
                loadPrivacyData();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // Without a form there is nothing to edit, so the sheet closes.
                dismissAllowingStateLoss();
            }
        };
        new VolleyFeedLoader(listener, getContext()).getAllUnitedPrivacyForm();
    }

    private void loadPrivacyData() {
        VolleyFeedLoader.SocieVolleyFeedListener<Map<String, Object>> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Map<String, Object>>(getContext()) {
            @Override
            public void onResponse(Map<String, Object> data) {
                loadingAnimationContainer.setVisibility(View.GONE);
                // A null answer counts as no values, so every input starts empty.
                privacyData = data != null ? data : new HashMap<>();
                // A null form leaves the sheet with no inputs, but the spinner is still hidden.
                if (formFields != null) {
                    addFieldsToView();
                }
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                dismissAllowingStateLoss();
            }
        };
        new VolleyFeedLoader(listener, getContext()).getAllUnitedPrivacyData();
    }

    private void addFieldsToView() {
        // The response can arrive after the sheet is detached, and getResources below would throw
        // then.
        if (getContext() == null) {
            return;
        }
        // Clearing both first keeps a rebuild from doubling the inputs or leaving stale rows for
        // save.
        fieldsContainer.removeAllViews();
        cellsWithViews.clear();

        Context themedContext = new ContextThemeWrapper(getContext(), R.style.Redesign2020);
        int fieldsPadding = getResources().getDimensionPixelSize(R.dimen.spacing);
        // One map is used per build, so radio buttons with the same field name are exclusive
        // across all rows of this form.
        HashMap<String, List<RadioButton>> radioButtonsByKey = new HashMap<>();

        for (AllUnitedField formField : formFields) {
            LinearLayout fieldContainer = new LinearLayout(themedContext);
            fieldContainer.setOrientation(LinearLayout.VERTICAL);
            fieldContainer.setPadding(fieldsPadding, fieldsPadding, fieldsPadding, fieldsPadding);
            fieldsContainer.addView(fieldContainer);

            TextView fieldTitle = new TextView(themedContext);
            fieldTitle.setText(formField.getBlockLabel());
            fieldTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            fieldContainer.addView(fieldTitle);

            // Each block holds rows of cells, and every cell gets a secondary-colour label
            // followed by its input.
            for (AllUnitedFieldRow[] fieldRows : formField.getBlockRows()) {
                for (AllUnitedFieldRow row : fieldRows) {
                    TextView label = new TextView(themedContext);
                    label.setText(row.getLabel());
                    label.setTextColor(getResources().getColor(R.color.txtSecondary));
                    fieldContainer.addView(label);

                    // The current value is looked up by the row's field name. A name missing from
                    // the data gives null, which the helper treats as empty.
                    View cellView = AllUnitedFieldViewHelper.getView(getContext(), row, privacyData.get(row.getName()), radioButtonsByKey);
                    if (cellView != null) {
                        cellsWithViews.put(row, cellView);
                        // The raw view goes into the map and the styled wrapper goes into the
                        // layout.
                        fieldContainer.addView(AllUnitedFieldViewHelper.getView(cellView, row));
                    }
                }
            }
        }
    }

    private void savePrivacy() {
        if (privacyData == null) {
            return;
        }
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        Map<Object, Object> data = new HashMap<>();
        for (Map.Entry<AllUnitedFieldRow, View> cell : cellsWithViews.entrySet()) {
            Object value = AllUnitedFieldViewHelper.getValue(cell.getKey(), cell.getValue());
            // Several rows can share a field name, such as radio buttons spread over rows. A
            // non-empty value always overwrites, while an empty one is stored only when the name
            // has no entry yet. So if one row gives "" and another "F", "F" is sent whatever order
            // the HashMap yields. With two non-empty values, whichever comes last is kept.
            boolean emptyValue = value == null || "".equals(value);
            if (!emptyValue || !data.containsKey(cell.getKey().getName())) {
                data.put(cell.getKey().getName(), value);
            }
        }

        VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedMemberResponse> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedMemberResponse>(getContext()) {
            @Override
            public void onResponse(AllUnitedMemberResponse response) {
                // Skips the views if the sheet was detached while the post was in flight.
                if (getContext() == null) {
                    return;
                }
                loadingAnimationContainer.setVisibility(View.GONE);
                onSaveResult(response);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // The form stays as it is, so the member can try again.
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        };
        new VolleyFeedLoader(listener, getContext()).postAllUnitedPrivacyData(data);
        // Logged when the post is sent, before the outcome is known.
        UtilAnalytics.logEvent(getContext(), "USER_PRIVACY_SAVED");
    }

    private void onSaveResult(AllUnitedMemberResponse response) {
        Map<String, Object> validationErrors = response != null ? response.getValidationErrors() : null;
        // Success means a response with no validation errors at all. The done panel then shows the
        // server's message, or the generic saved text when there is none.
        if (response != null && validationErrors == null) {
            doneContainer.setVisibility(View.VISIBLE);
            doneText.setText(response.getMessage() != null ? response.getMessage() : getString(R.string.common_saved));
            doneButton.setOnClickListener(v -> dismiss());
            return;
        }

        // Otherwise the toast starts with the generic invalid-input line and adds each String
        // error on its own line, skipping other values. For example, errors {"email": "Invalid"}
        // give the generic line and then "Invalid". A null response gives only the generic line.
        StringBuilder errors = new StringBuilder(getString(R.string.common_invalid_input));
        if (validationErrors != null) {
            for (Object description : validationErrors.values()) {
                if (description instanceof String) {
                    errors.append("\n").append(description);
                }
            }
        }
        ToastHelper.showSocieToast(getContext(), errors);
    }
}
