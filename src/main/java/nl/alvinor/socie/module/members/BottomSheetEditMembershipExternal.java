/*
 * Shows a full-screen bottom sheet where the signed-in member edits a profile held by an external
 * membership system, with the form built at run time from a field description the server sends.
 * Loading is chained: the field list arrives first and draws a blank form, then the member's
 * stored values arrive and the form is redrawn with them filled in. Each drawn row is kept with
 * its view in cellsWithViews, which the save path reads back into string values that are posted as
 * one multipart request, with an optional photo file. The server's reply either marks fields with
 * validation errors or switches to a done screen that closes the sheet.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.memberships.ExternalProfileData;
import nl.alvinor.socie.model.modules.memberships.MembershipGender;
import nl.alvinor.socie.model.nested.AllUnitedFieldRow;
import nl.alvinor.socie.model.partners.allunited.AllUnitedField;
import nl.alvinor.socie.model.partners.allunited.AllUnitedMemberResponse;
import nl.alvinor.socie.module.members.allunited.AllUnitedFieldViewHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilServer;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class BottomSheetEditMembershipExternal extends AbstractBottomSheetFullScreen {
    /**
     * Maps each drawn row to the view built for it. saveMembership reads current values through
     * it, and the reply handling searches it for the view to mark with an error. Entries are added
     * in addFieldsToView and never removed in this class.
     */
    private final HashMap<AllUnitedFieldRow, View> cellsWithViews = new HashMap<>();
    private BottomSheetToolbar toolbar;
    private LinearLayout fieldsContainer;
    private View loadingAnimationContainer;
    private View doneContainer;
    private TextView doneText;
    private View doneButton;
    /**
     * Stored values keyed by field name. It starts as an empty map, so the first draw shows every
     * cell without a value, and it is then replaced by the items map from the data request, which
     * may be null.
     */
    private HashMap<String, Object> membershipData = new HashMap<>();
    private AllUnitedField[] formFields;
    /**
     * Set by addFieldsToView whenever an image row is drawn, so it holds the widget from the most
     * recent such row. Activity and permission results are forwarded to it.
     */
    private WidgetChoosePhoto choosePhotoWidget;
    /**
     * Local file of a newly chosen photo. It is set during save and sent as its own multipart part
     * when not null.
     */
    private File fileSelected;

    /**
     * The "avatarLetters" argument is read back by addFieldsToView for the photo widget.
     */
    public static BottomSheetEditMembershipExternal newInstance(String membershipId, String avatarLetters) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        args.putString("avatarLetters", avatarLetters);

        BottomSheetEditMembershipExternal fragment = new BottomSheetEditMembershipExternal();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.bottom_sheet_edit_membership_allunited, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.members_edit_profile);
        toolbar.setLeftOnClickListener(view -> cancel());
        toolbar.setRightOnClickListener(view -> saveMembership());

        fieldsContainer = rootView.findViewById(R.id.fields_container);
        loadingAnimationContainer = rootView.findViewById(R.id.loading_animation_container);
        doneContainer = rootView.findViewById(R.id.done_container);
        doneText = rootView.findViewById(R.id.done_text);
        doneButton = rootView.findViewById(R.id.done_button);

        // Loading starts only after every view field is bound, because the load callbacks write
        // into fieldsContainer and the loading views.
        madeChanges();
        loadExternalMembershipFields();
    }

    @Override
    public void onStart() {
        super.onStart();
        UtilAnalytics.logScreen(getContext(), "MEMBER_UPDATE", null, null);
    }

    private void loadExternalMembershipFields() {
        VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]> responseListener = new VolleyFeedLoader.SocieVolleyFeedListener<>(getContext()) {
            @Override
            public void onResponse(AllUnitedField[] data) {
                formFields = data;
                // On this first draw membershipData is still the initial empty map, so the cells
                // come up blank.
                if (formFields != null && membershipData != null) addFieldsToView();
                // Runs even when the field list is null, so the data request always follows the
                // fields request. The two requests are never in flight at once.
                loadExternalMembershipData();
            }
        };

        new VolleyFeedLoader(responseListener, getContext()).getExternalMembershipFields();
    }

    private void loadExternalMembershipData() {
        VolleyFeedLoader.SocieVolleyFeedListener<ExternalProfileData> responseListener = new VolleyFeedLoader.SocieVolleyFeedListener<>(getContext()) {
            @Override
            public void onResponse(ExternalProfileData data) {
                // The spinner is hidden whether the reply carries an error or data.
                loadingAnimationContainer.setVisibility(View.GONE);

                // A non-empty errorMessage in the body is shown on the dialog's context and the
                // sheet closes without using anything else from that reply.
                if (data.errorMessage != null && !data.errorMessage.isEmpty()) {
                    if (getDialog() != null) {
                        SnackbarHelper.showSocieErrorSnackbar(getDialog().getContext(), data.errorMessage);
                    }
                    dismiss();
                    return;
                }

                // Redraws once both requests have succeeded. A null items map leaves the earlier
                // blank form on screen.
                membershipData = data.items;
                if (formFields != null && membershipData != null) addFieldsToView();
            }

            @Override
            public void onRequestFailed(int screenHashCode, ErrorMessage errorMessage) {
                super.onRequestFailed(screenHashCode, errorMessage);
                // After the default failure handling runs, the signed-in member's membership id is
                // handed to setObjectIdToUpdate before the sheet closes.
                String membershipId = DataController.getInstance().getMeMembership().get_id();
                DataController.getInstance().setObjectIdToUpdate(membershipId);
                loadingAnimationContainer.setVisibility(View.GONE);
                dismiss();
            }
        };

        new VolleyFeedLoader(responseListener, getContext()).getExternalMembershipData();
    }

    /**
     * Builds the whole form from formFields: one vertical block per field with a bold title, one
     * horizontal row per entry of getBlockRows, and one weighted cell per AllUnitedFieldRow with
     * its label and value view. Each cell's starting value is looked up in membershipData by the
     * row's name. It returns early when the fragment is detached, because resources and the themed
     * context both need a Context.
     */
    private void addFieldsToView() {
        if (getContext() == null) {
            return;
        }

        // Clearing first lets the second call replace the blank form drawn after the field list
        // arrived, instead of adding a second copy below it.
        fieldsContainer.removeAllViews();

        Context themedContext = new ContextThemeWrapper(getContext(), R.style.Redesign2020);

        int fieldsPadding = getResources().getDimensionPixelSize(R.dimen.spacing);
        int spaceBetweenRows = ContextHelper.getDimensionPixelSize(getContext(), 12f);


        // One map is passed to every helper call in a single draw, so radio buttons built for
        // different rows all land in the same map. It is rebuilt on each redraw.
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

            for (AllUnitedFieldRow[] fieldRows : formField.getBlockRows()) {
                LinearLayout rowContainer = new LinearLayout(themedContext);
                rowContainer.setDividerDrawable(ContextCompat.getDrawable(themedContext, R.drawable.transparent_large_divider));
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                rowContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, spaceBetweenRows, 0, 0);

                fieldContainer.addView(rowContainer, layoutParams);

                for (AllUnitedFieldRow curRow : fieldRows) {
                    LinearLayout cellContainer = new LinearLayout(themedContext);
                    cellContainer.setOrientation(LinearLayout.VERTICAL);

                    // Width 0 with the row's visual size as the weight splits the row between its
                    // cells by ratio. For example, weights 1 and 2 give a third and two thirds of
                    // the width left after the dividers.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, curRow.getVisualSize());
                    rowContainer.addView(cellContainer, param);

                    TextView label = new TextView(themedContext);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    label.setMaxLines(1);
                    label.setText(curRow.getLabel());
                    label.setTextColor(getResources().getColor(R.color.txtSecondary));
                    cellContainer.addView(label);

                    // Auto-sizing text exists only from Android O (API 26), so older devices keep
                    // the fixed size with the single-line ellipsis.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        label.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }

                    // Null when the name has no stored value, which is the case for every cell on
                    // the first, blank draw.
                    Object fieldValue = membershipData.get(curRow.getName());

                    View cellView;
                    // Three kinds of cell are built. Image rows get the photo widget, an options
                    // row named sex (in any case) gets the gender widget, and every other row goes
                    // to AllUnitedFieldViewHelper.
                    if (curRow.getType().equals("image")) {
                        label.setVisibility(View.GONE);

                        choosePhotoWidget = new WidgetChoosePhoto(themedContext);
                        choosePhotoWidget.setFragment(this);

                        // Avatar letters come from the newInstance arguments and are set only when
                        // present.
                        Bundle args = getArguments();
                        if (args != null) {
                            String avatarLetters = args.getString("avatarLetters");
                            if (avatarLetters != null)
                                choosePhotoWidget.setAvatarLetters(avatarLetters);
                        }

                        cellView = choosePhotoWidget;
                        choosePhotoWidget.setImageURI(String.valueOf(fieldValue));
                    } else if (curRow.getType().equals("options") && curRow.getName().equalsIgnoreCase("sex")) {
                        cellView = new WidgetChooseGender(themedContext);
                        String gender = String.valueOf(fieldValue);
                        // The stored codes M, F and U select a gender. Any other text, including
                        // "null" from String.valueOf on a missing value, leaves the widget with
                        // nothing selected.
                        switch (gender) {
                            case "M":
                                ((WidgetChooseGender) cellView).setSelectedGender(MembershipGender.MALE);
                                break;
                            case "F":
                                ((WidgetChooseGender) cellView).setSelectedGender(MembershipGender.FEMALE);
                                break;
                            case "U":
                                ((WidgetChooseGender) cellView).setSelectedGender(MembershipGender.UNKNOWN);
                                break;
                        }
                    } else {
                        cellView = AllUnitedFieldViewHelper.getView(getContext(), curRow, fieldValue, radioButtonsByKey);
                    }

                    // A null view leaves the cell with only its label and keeps the row out of
                    // cellsWithViews, so save never reads it.
                    if (cellView != null) {
                        cellsWithViews.put(curRow, cellView);

                        // cellsWithViews keeps cellView itself. What goes into the layout is
                        // whatever the two-argument getView returns for that view and row.
                        View actualContentView = AllUnitedFieldViewHelper.getView(cellView, curRow);
                        cellContainer.addView(actualContentView);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches the fragment, so after the default handling it is passed on to the
        // photo widget.
        if (choosePhotoWidget != null) {
            choosePhotoWidget.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the photo widget's request code is routed to it. Any other code, or a form without
        // a photo row, falls back to the default handling.
        if (requestCode == WidgetChoosePhoto.PERMISSION_REQUEST_CODE && choosePhotoWidget != null) {
            choosePhotoWidget.onRequestPermissionsResult(WidgetChoosePhoto.PERMISSION_REQUEST_CODE, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the full set of string values to send. It first copies every stored value that is a
     * String, sending null stored values as empty strings, and then lays each drawn row's current
     * value on top. A stored value of another type is left out unless a drawn row supplies it:
     * stored {city: "X", age: 40} with the city row edited to "Y" sends only city=Y.
     */
    private void saveMembership() {
        // The spinner stays up until the send callback hides it.
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        HashMap<String, String> updatedValues = new HashMap<>();

        for (Map.Entry<String, Object> field : (membershipData != null ? membershipData : new HashMap<String, Object>()).entrySet()) {
            Object fieldValue = field.getValue();
            if (fieldValue == null) {
                updatedValues.put(field.getKey(), "");
            } else if (fieldValue instanceof String) {
                updatedValues.put(field.getKey(), String.valueOf(fieldValue));
            }
        }

        Set<String> namesOfRows = new HashSet<>();
        for (Map.Entry<AllUnitedFieldRow, View> fieldWithValue : cellsWithViews.entrySet()) {
            AllUnitedFieldRow field = fieldWithValue.getKey();
            View view = fieldWithValue.getValue();

            // Stays empty for an image row that falls through and for a gender row with no
            // selection.
            String newValue = "";
            // An image row keeps its stored value unless the photo was removed or replaced, which
            // sends an empty string under its own name. The file itself travels as a separate
            // part, and only when a new local Uri was chosen.
            if (field.getType().equals("image")) {
                Object photoUri = ((WidgetChoosePhoto) view).getImage();

                if (photoUri instanceof Uri) {
                    // A newly chosen Uri becomes fileSelected, and the row then falls through to
                    // send an empty value under its name.
                    fileSelected = new File(((Uri) photoUri).getPath());
                } else if (!((WidgetChoosePhoto) view).isRemoveImage()) {
                    // No new Uri and no removal: the row is skipped, so the value copied from
                    // membershipData stands.
                    continue;
                }

            } else if (field.getType().equals("options") && field.getName().equalsIgnoreCase("sex")) {
                WidgetChooseGender genderWidget = (WidgetChooseGender) view;

                if (genderWidget != null && genderWidget.getSelectedGender() != null) {
                    switch (genderWidget.getSelectedGender()) {
                        case MALE:
                            newValue = "M";
                            break;
                        case FEMALE:
                            newValue = "F";
                            break;
                        case UNKNOWN:
                            newValue = "U";
                            break;
                    }
                }
            } else {
                newValue = AllUnitedFieldViewHelper.getValue(field, view);
            }

            // The rows of one radio set share a name, so an unchecked one does not clear the choice.
            if (!namesOfRows.add(field.getName()) && "".equals(newValue)) {
                continue;
            }
            // The first row seen for a name always writes, and later rows with the same name
            // overwrite only with a non-empty value. For example, rows of one name giving "" and
            // then "B" send B. The order is HashMap iteration order, not screen order.
            updatedValues.put(field.getName(), newValue);

        }

        externalMembershipSend(updatedValues);
    }

    /**
     * Finds the multipart name for the photo part. It scans fields, rows and cells in order and
     * returns the name of the first row whose type is image, ignoring case. It falls back to
     * "file" when there is no such row or formFields is null.
     */
    private String getImageNameKey() {
        if (formFields != null && formFields.length > 0) {
            for (AllUnitedField field : formFields) {
                if (field.getBlockRows() != null && !field.getBlockRows().isEmpty()) {
                    for (AllUnitedFieldRow[] row : field.getBlockRows()) {
                        if (row.length > 0) {
                            for (AllUnitedFieldRow rowItem : row) {
                                if (rowItem.getType().equalsIgnoreCase("image")) {
                                    return rowItem.getName();
                                }
                            }
                        }
                    }
                }
            }
        }
        return "file";
    }

    /**
     * This request is built with a fresh Retrofit instance rather than the Volley loader used for
     * reading, so every header is set by hand here.
     */
    private void externalMembershipSend(HashMap<String, String> updatedValues) {
        // requireView throws IllegalStateException if the sheet's view no longer exists.
        Util.hideKeyboard(requireView());

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
        header.put("Accept", "application/json");
        header.put("Platform", "Android");
        header.put("Language", Locale.getDefault().toString());
        // The membership_id header is sent only when the signed-in membership is known.
        if (DataController.getInstance().getMeMembership() != null) {
            header.put("membership_id", DataController.getInstance().getMeMembership().get_id());
        }

        // If reading package info fails, the exception goes to Crashlytics and the request still
        // goes out without the app headers that were not yet added.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            header.put("AppBundle", Util.getBasePackageName(getContext()));
            header.put("AppVersion", pInfo.versionName);
            header.put("AppBuild", String.valueOf(pInfo.versionCode));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UtilServer.getHost())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

        BottomSheetEditMembershipAllUnited.ApiService service = retrofit.create(BottomSheetEditMembershipAllUnited.ApiService.class);
        MultipartBody.Part fileRequestPart = null;

        if (fileSelected != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), fileSelected);
            fileRequestPart = MultipartBody.Part.createFormData(getImageNameKey(), fileSelected.getName(), fileBody);
        }

        List<MultipartBody.Part> allParts = new ArrayList<>();

        for (Map.Entry<String, String> field : updatedValues.entrySet()) {
            // Null values are left out of the request entirely rather than sent as empty parts.
            if (field.getValue() != null) {
                MultipartBody.Part part = MultipartBody.Part.createFormData(field.getKey(), field.getValue());
                allParts.add(part);
            }
        }

        Call<AllUnitedMemberResponse> call = service.sendRequest("v2/me/edit_external_profile/data", header, fileRequestPart, allParts);

        // The call runs asynchronously. On Android, Retrofit delivers these callbacks on the main
        // thread, so views can be updated here.
        call.enqueue(new Callback<AllUnitedMemberResponse>() {
            @Override
            public void onResponse(@NonNull Call<AllUnitedMemberResponse> call, @NonNull Response<AllUnitedMemberResponse> response) {
                // A non-2xx response has a null body, which onExternalMembershipSendResult treats
                // as a failed request.
                onExternalMembershipSendResult(response.body());

                // Runs even when the result handler returned early because the fragment was
                // detached.
                loadingAnimationContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<AllUnitedMemberResponse> call, @NonNull Throwable t) {
                // A detached fragment has no Context for the toast, so nothing is shown.
                if (getContext() == null) {
                    return;
                }

                ToastHelper.showSocieToast(getContext(), getString(R.string.common_request_failed));

                loadingAnimationContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles the reply in one of three ways. A validationErrors map puts each message on its
     * field or into a summary toast. A reply with no errors shows the done screen with the
     * server's message or a default. A null reply shows the generic failure toast.
     */
    private void onExternalMembershipSendResult(AllUnitedMemberResponse response) {
        if (getContext() == null) {
            return;
        }

        if (response != null) {
            Map<String, Object> validationErrors = response.getValidationErrors();
            if (validationErrors != null) {
                StringBuilder errors = new StringBuilder(getString(R.string.common_invalid_input));
                for (Map.Entry<String, Object> error : validationErrors.entrySet()) {
                    String fieldKey = error.getKey();
                    AllUnitedFieldRow foundField = null;
                    View foundView = null;
                    // Linear search per error key, matching names ignoring case. When no row
                    // matches, foundField still holds the last row checked and foundView stays
                    // null, so the message goes into the summary.
                    for (Map.Entry<AllUnitedFieldRow, View> fieldWithViewPair : cellsWithViews.entrySet()) {
                        foundField = fieldWithViewPair.getKey();

                        // Photo errors come back under "contactphoto" while the form field is "photofilename"
                        if (foundField.getName().equalsIgnoreCase(fieldKey) || (foundField.getName().equals("photofilename") && fieldKey.equals("contactphoto"))) {
                            foundView = fieldWithViewPair.getValue();
                            break;
                        }
                    }

                    Object errorDescriptions = error.getValue();
                    // Only String descriptions are shown. Values of any other type are ignored.
                    if (errorDescriptions instanceof String) {
                        String errorDescription = (String) errorDescriptions;
                        // Text inputs and the photo widget show their error inline. Errors for the
                        // gender widget, helper views of other types and unmatched keys are added
                        // to the toast text.
                        if (foundField != null && foundView instanceof TextInputLayout) {
                            ((TextInputLayout) foundView).setErrorEnabled(true);
                            ((TextInputLayout) foundView).setError(errorDescription);
                        } else if (foundField != null && foundView instanceof WidgetChoosePhoto) {
                            ((WidgetChoosePhoto) foundView).setError(errorDescription);
                        } else {
                            errors.append("\n");
                            errors.append(errorDescription);
                        }
                    }
                }

                // The toast is shown for every validation reply and starts with the invalid-input
                // text, even when every message went inline.
                ToastHelper.showSocieToast(getContext(), errors);
            } else {
                doneContainer.setVisibility(View.VISIBLE);
                // Uses the server's message when it is present and the default saved text
                // otherwise.
                doneText.setText(Objects.requireNonNullElse(response.getMessage(), getString(R.string.common_saved)));
                // The sheet stays open on the done screen until its button is tapped.
                doneButton.setOnClickListener(v -> dismiss());
            }
        } else {
            ToastHelper.showSocieToast(getContext(), getString(R.string.common_request_failed));
        }
    }
}
