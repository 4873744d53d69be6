/*
 * Edits a member's profile at an AllUnited club through a server-defined form. The sheet first
 * fetches the form layout, then the member's current values, and only after both arrive does it
 * build one view per field row. It keeps each row's view in cellsWithViews, which later drives
 * both saving and showing errors. Saving merges the stored values with what the views now hold and
 * posts them as a multipart request, with the chosen photo as a file part. The server's reply
 * either shows the done panel or puts each validation message on its field or in a toast.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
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

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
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
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Profile editor of an AllUnited club: the form comes from the club's contact mutation fields and
 * is filled with the member's data there; the edited values go back as a multipart request, with
 * the new photo as a file part when one was chosen.
 */
public class BottomSheetEditMembershipAllUnited extends AbstractBottomSheetFullScreen {

    /**
     * A permission result with this code goes to the photo widget when one exists; any other code,
     * or no widget, goes to the superclass.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 737;

    /**
     * Maps each form row to the view that holds its value; saving reads it and validation errors
     * are shown through it.
     */
    private final HashMap<AllUnitedFieldRow, View> cellsWithViews = new HashMap<>();
    private LinearLayout fieldsContainer;
    private View loadingAnimationContainer;
    private View doneContainer;
    private TextView doneText;
    private View doneButton;

    /**
     * Set by the form-fields response and read by addFieldsToView; it is null until that first
     * request succeeds.
     */
    private AllUnitedField[] formFields;
    /**
     * The member's values keyed by row name. Once the data request answers, this is never null,
     * because a null body becomes an empty map. Until then saveMembership returns at once, so
     * pressing save early does nothing.
     */
    private Map<String, Object> membershipData;
    /**
     * Holds the widget of the last image row built; activity and permission results are forwarded
     * to it.
     */
    private WidgetChoosePhoto choosePhotoWidget;
    /**
     * Reset at the start of each save and set only when the photo row holds a newly picked Uri;
     * sendMembership turns it into the file part.
     */
    private File fileSelected;

    /**
     * The membership id is used for analytics and for marking the membership to refresh after a
     * save; the avatar letters go to the photo widget.
     */
    public static BottomSheetEditMembershipAllUnited newInstance(String membershipId, String avatarLetters) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        args.putString("avatarLetters", avatarLetters);

        BottomSheetEditMembershipAllUnited fragment = new BottomSheetEditMembershipAllUnited();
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

        BottomSheetToolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.members_edit_profile);
        // The left button cancels and the right button saves; both act on the same sheet.
        toolbar.setLeftOnClickListener(view -> cancel());
        toolbar.setRightOnClickListener(view -> saveMembership());

        fieldsContainer = rootView.findViewById(R.id.fields_container);
        loadingAnimationContainer = rootView.findViewById(R.id.loading_animation_container);
        doneContainer = rootView.findViewById(R.id.done_container);
        doneText = rootView.findViewById(R.id.done_text);
        doneButton = rootView.findViewById(R.id.done_button);

        // The loading view stays up until the data request answers or either request fails.
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        // The form has no change tracking of its own, so closing it always asks first.
        madeChanges();
        // Only the fields request starts here; the data request is chained from its success, so
        // the form is built once both have arrived.
        loadMembershipFields();
    }

    @Override
    public void onStart() {
        super.onStart();
        UtilAnalytics.logScreen(getContext(), "MEMBER_UPDATE", "membership_id", requireArguments().getString("membership_id"));
    }

    /**
     * First of the two chained requests. On success it stores the form and starts
     * loadMembershipData; on failure the sheet closes, because there is no form to show.
     */
    private void loadMembershipFields() {
        VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]>(getContext()) {
            @Override
            public void onResponse(AllUnitedField[] fields) {
                formFields = fields;
                loadMembershipData();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                dismissAllowingStateLoss();
            }
        };
        new VolleyFeedLoader(listener, getContext()).getAllUnitedMembershipFields();
    }

    /**
     * Second request of the chain. By the time it runs formFields is normally set, and the null
     * check below still keeps addFieldsToView from iterating a missing form.
     */
    private void loadMembershipData() {
        VolleyFeedLoader.SocieVolleyFeedListener<HashMap<String, Object>> listener = new VolleyFeedLoader.SocieVolleyFeedListener<HashMap<String, Object>>(getContext()) {
            @Override
            public void onResponse(HashMap<String, Object> data) {
                loadingAnimationContainer.setVisibility(View.GONE);
                // A null body becomes an empty map, so every row starts without a value instead of
                // failing on lookups.
                membershipData = data != null ? data : new HashMap<>();
                if (formFields != null) {
                    addFieldsToView();
                }
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                loadingAnimationContainer.setVisibility(View.GONE);
                dismissAllowingStateLoss();
            }
        };
        new VolleyFeedLoader(listener, getContext()).getAllUnitedMembershipData();
    }

    /**
     * Builds a three-level layout: a vertical block per field with its title, a horizontal line
     * per row array, and a weighted cell per row. Clearing the container and the map first keeps a
     * rebuild from duplicating views or keeping stale rows. Returns without building if the
     * fragment is detached.
     */
    private void addFieldsToView() {
        if (getContext() == null) {
            return;
        }
        fieldsContainer.removeAllViews();
        cellsWithViews.clear();

        // Views built with this wrapped context take the Redesign2020 style rather than the
        // fragment's theme.
        Context themedContext = new ContextThemeWrapper(getContext(), R.style.Redesign2020);
        int fieldsPadding = getResources().getDimensionPixelSize(R.dimen.spacing);
        // Radio buttons of the same key form one exclusive set across the whole form.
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
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                fieldContainer.addView(rowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                for (AllUnitedFieldRow row : fieldRows) {
                    LinearLayout cellContainer = new LinearLayout(themedContext);
                    cellContainer.setOrientation(LinearLayout.VERTICAL);
                    // The visual size weighs the cells of a row against each other.
                    rowContainer.addView(cellContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, row.getVisualSize()));

                    TextView label = new TextView(themedContext);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    label.setMaxLines(1);
                    label.setText(row.getLabel());
                    label.setTextColor(getResources().getColor(R.color.txtSecondary));
                    cellContainer.addView(label);

                    // Looked up by row name; it is null when the member has no value for that row.
                    Object fieldValue = membershipData.get(row.getName());

                    View cellView;
                    // The photo widget stands in for the label, so the label is hidden.
                    if ("image".equals(row.getType())) {
                        label.setVisibility(View.GONE);

                        choosePhotoWidget = new WidgetChoosePhoto(themedContext);
                        choosePhotoWidget.setFragment(this);
                        String avatarLetters = requireArguments().getString("avatarLetters");
                        if (avatarLetters != null) {
                            choosePhotoWidget.setAvatarLetters(avatarLetters);
                        }
                        if (fieldValue != null) {
                            choosePhotoWidget.setImageURI(String.valueOf(fieldValue));
                        }
                        cellView = choosePhotoWidget;
                    } else if ("options".equals(row.getType()) && "sex".equalsIgnoreCase(row.getName())) {
                        WidgetChooseGender genderWidget = new WidgetChooseGender(themedContext);
                        // A missing value reaches getGender as the text "null", which matches no
                        // code and yields null.
                        genderWidget.setSelectedGender(getGender(String.valueOf(fieldValue)));
                        cellView = genderWidget;
                    } else {
                        // The helper may return null. Such a row gets no entry in cellsWithViews,
                        // so saving sends its stored value unchanged.
                        cellView = AllUnitedFieldViewHelper.getView(getContext(), row, fieldValue, radioButtonsByKey);
                    }

                    if (cellView != null) {
                        cellsWithViews.put(row, cellView);
                        // The helper wraps the cell view for display, while the map keeps the bare
                        // view that saving and error handling cast.
                        cellContainer.addView(AllUnitedFieldViewHelper.getView(cellView, row));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The widget is null until an image row has been built; without it the result only reaches
        // the superclass.
        if (choosePhotoWidget != null) {
            choosePhotoWidget.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE && choosePhotoWidget != null) {
            choosePhotoWidget.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts from the stored values, keeping strings and turning nulls into "". Non-string values
     * such as numbers or nested maps are left out entirely. Each row's current value then
     * overwrites its name. The final map goes to sendMembership.
     */
    private void saveMembership() {
        if (membershipData == null) {
            return;
        }
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        // Values without a view in the form are sent back as they came; nulls as empty text.
        HashMap<String, String> updatedValues = new HashMap<>();
        for (Map.Entry<String, Object> field : membershipData.entrySet()) {
            if (field.getValue() == null) {
                updatedValues.put(field.getKey(), "");
            } else if (field.getValue() instanceof String) {
                updatedValues.put(field.getKey(), (String) field.getValue());
            }
        }

        // Cleared so that a file picked for an earlier save is not sent again.
        fileSelected = null;
        Set<String> namesOfRows = new HashSet<>();
        for (Map.Entry<AllUnitedFieldRow, View> cell : cellsWithViews.entrySet()) {
            AllUnitedFieldRow row = cell.getKey();
            View view = cell.getValue();

            String newValue = "";
            if ("image".equals(row.getType())) {
                // The photo itself travels as a file part. A kept photo sends its stored value
                // back; only a removed one is sent as empty text.
                Object image = ((WidgetChoosePhoto) view).getImage();
                if (image instanceof Uri) {
                    // The Uri's path is used directly as the file path for the upload.
                    fileSelected = new File(((Uri) image).getPath());
                } else if (!((WidgetChoosePhoto) view).isRemoveImage()) {
                    // A kept photo re-sends its stored text. If the member has none, this is null
                    // and sendMembership drops it; a removed photo leaves newValue as "".
                    newValue = updatedValues.get(row.getName());
                }
            } else if ("options".equals(row.getType()) && "sex".equalsIgnoreCase(row.getName())) {
                // With no gender selected the code is "", which clears the value.
                newValue = getGenderCode(((WidgetChooseGender) view).getSelectedGender());
            } else {
                newValue = AllUnitedFieldViewHelper.getValue(row, view);
            }
            // The rows of one radio set share a name, so an unchecked one does not clear the choice.
            if (!namesOfRows.add(row.getName()) && "".equals(newValue)) {
                continue;
            }
            updatedValues.put(row.getName(), newValue);
        }

        sendMembership(updatedValues);
    }

    /**
     * Returns the name of the first image row in the map's iteration order, or "file" when the
     * form has none. It becomes the multipart name of the photo part.
     */
    private String getImageNameKey() {
        for (AllUnitedFieldRow row : cellsWithViews.keySet()) {
            if ("image".equals(row.getType())) {
                return row.getName();
            }
        }
        return "file";
    }

    /**
     * Builds a fresh Retrofit client for each save, based on the server host and using the Jackson
     * converter for the reply.
     */
    private void sendMembership(HashMap<String, String> updatedValues) {
        Util.hideKeyboard(requireView());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UtilServer.getHost())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);

        MultipartBody.Part filePart = null;
        // The photo part is added only when a new image was picked; otherwise the file argument
        // stays null.
        if (fileSelected != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), fileSelected);
            filePart = MultipartBody.Part.createFormData(getImageNameKey(), fileSelected.getName(), fileBody);
        }

        List<MultipartBody.Part> parts = new ArrayList<>();
        // The club finds the member by the external reference, as with the form and data requests.
        String externalReference = DataController.getInstance().getUserMembershipExternalReference();
        if (externalReference != null) {
            parts.add(MultipartBody.Part.createFormData("externalReference", externalReference));
        }
        for (Map.Entry<String, String> field : updatedValues.entrySet()) {
            // Null values, such as a kept photo with no stored value, are not sent.
            if (field.getValue() != null) {
                parts.add(MultipartBody.Part.createFormData(field.getKey(), field.getValue()));
            }
        }

        // The path is relative to the host given as the base URL and is scoped to the current
        // community.
        String url = "communities/" + DataController.getInstance().getCommunity().get_id() + "/allunited_contact_mutation_data/";
        service.sendRequest(url, getHeaders(), filePart, parts).enqueue(new Callback<AllUnitedMemberResponse>() {
            @Override
            public void onResponse(@NonNull Call<AllUnitedMemberResponse> call, @NonNull Response<AllUnitedMemberResponse> response) {
                // A detached fragment has no context or views to update, so the reply is ignored.
                if (getContext() == null) {
                    return;
                }
                loadingAnimationContainer.setVisibility(View.GONE);
                // Retrofit gives a null body for non-success codes, which onSendResult reports as
                // a failed request.
                onSendResult(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<AllUnitedMemberResponse> call, @NonNull Throwable t) {
                if (getContext() == null) {
                    return;
                }
                loadingAnimationContainer.setVisibility(View.GONE);
                ToastHelper.showSocieToast(getContext(), getString(R.string.common_request_failed));
            }
        });
    }

    /**
     * The request goes around VolleyFeedLoader, so it carries the same headers by hand.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
        headers.put("Accept", "application/json");
        headers.put("Platform", "Android");
        headers.put("Language", Locale.getDefault().toString());
        // The membership header is added only when the user's own membership is known.
        if (DataController.getInstance().getMeMembership() != null) {
            headers.put("membership_id", DataController.getInstance().getMeMembership().get_id());
        }
        // If the package lookup fails, the exception is recorded and the headers go out without
        // the app fields.
        try {
            PackageInfo pInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            headers.put("AppBundle", Util.getBasePackageName(requireContext()));
            headers.put("AppVersion", pInfo.versionName);
            headers.put("AppBuild", String.valueOf(pInfo.versionCode));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return headers;
    }

    /**
     * Handles the reply in one of three ways. A null body shows a failure toast. A reply without
     * validation errors flags the membership for refresh and shows the done panel with the
     * server's message or the default saved text. Otherwise each error is routed to its field or
     * to the toast.
     */
    private void onSendResult(AllUnitedMemberResponse response) {
        if (response == null) {
            ToastHelper.showSocieToast(getContext(), getString(R.string.common_request_failed));
            return;
        }

        Map<String, Object> validationErrors = response.getValidationErrors();
        if (validationErrors == null) {
            DataController.getInstance().setObjectIdToUpdate(requireArguments().getString("membership_id"));
            doneContainer.setVisibility(View.VISIBLE);
            doneText.setText(response.getMessage() != null ? response.getMessage() : getString(R.string.common_saved));
            doneButton.setOnClickListener(v -> dismiss());
            return;
        }

        // Errors of a shown field appear at that field; the others are listed in the toast.
        StringBuilder errors = new StringBuilder(getString(R.string.common_invalid_input));
        // Only text descriptions are handled; other error values are skipped.
        for (Map.Entry<String, Object> error : validationErrors.entrySet()) {
            if (!(error.getValue() instanceof String)) {
                continue;
            }
            String description = (String) error.getValue();

            View foundView = null;
            for (Map.Entry<AllUnitedFieldRow, View> cell : cellsWithViews.entrySet()) {
                // Error keys match row names without regard to case, and the first match is used.
                if (cell.getKey().getName().equalsIgnoreCase(error.getKey())) {
                    foundView = cell.getValue();
                    break;
                }
            }

            // For example, take errors {email: "Invalid", iban: "Wrong"} where the email row is a
            // TextInputLayout and there is no iban row. The email message shows under its field,
            // and the toast reads the invalid-input text followed by a new line and "Wrong". The
            // toast appears even when every error was shown inline.
            if (foundView instanceof TextInputLayout) {
                ((TextInputLayout) foundView).setErrorEnabled(true);
                ((TextInputLayout) foundView).setError(description);
            } else if (foundView instanceof WidgetChoosePhoto) {
                ((WidgetChoosePhoto) foundView).setError(description);
            } else {
                errors.append("\n").append(description);
            }
        }
        ToastHelper.showSocieToast(getContext(), errors);
    }

    /**
     * Gender is stored as the codes M, F and U.
     */
    private static MembershipGender getGender(String code) {
        // A switch on a String needs a non-null code; the only caller passes the result of
        // String.valueOf, which is never null. Any code other than M, F or U yields null.
        switch (code) {
            case "M":
                return MembershipGender.MALE;
            case "F":
                return MembershipGender.FEMALE;
            case "U":
                return MembershipGender.UNKNOWN;
            default:
                return null;
        }
    }

    /**
     * The reverse of getGender. No selection gives "", and any gender other than male or female,
     * including unknown, gives "U".
     */
    private static String getGenderCode(MembershipGender gender) {
        if (gender == null) {
            return "";
        }
        switch (gender) {
            case MALE:
                return "M";
            case FEMALE:
                return "F";
            default:
                return "U";
        }
    }

    /**
     * Multipart upload of a profile form; the url is relative to the server host.
     */
    public interface ApiService {
        @Multipart
        @POST
        Call<AllUnitedMemberResponse> sendRequest(@Url String url, @HeaderMap Map<String, String> headers, @Part MultipartBody.Part file, @Part List<MultipartBody.Part> parts);
    }
}
