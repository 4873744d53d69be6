/*
 * Edits the user's profile in a community kept in the app. Views are bound, and the editable
 * membership is loaded. Once it arrives the fields are filled, and only then are the change
 * watchers attached. Saving builds a patch from the fields; a newly picked photo is first turned
 * into bytes on a worker thread and uploaded, and its returned id goes into the patch. A
 * successful patch is followed by fetching the user's own membership and closing the sheet, and
 * any failure re-enables the toolbar.
 */
package nl.alvinor.socie.module.members;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembership;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembershipPatchInput;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.memberships.MembershipExtraField;
import nl.alvinor.socie.model.modules.memberships.MembershipExtraFieldInput;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The profile editor of a community kept in the app itself: photo, about text, personal and
 * contact data, address and the editable extra fields. When the membership may not be edited,
 * only the photo and the about text are offered.
 */
public class BottomSheetEditMembershipSocie extends BottomSheetEditMembership {

    /**
     * Read from the arguments; it is used for loading, uploading the photo, patching and
     * analytics.
     */
    private String membershipId;
    /**
     * Null until the load succeeds. updateContents, getAvatarUrl and getPatchInput read it without
     * a check, and saveMembership returns while it is null.
     */
    private CommunityEditableMembership membership;
    /**
     * Null when no date is known. It is set from the loaded person and then by the picker, and
     * getPatchInput sends it only when it is set.
     */
    private LocalDate birthDate;

    private EditText firstNameEditText;
    private EditText middleNameEditText;
    private EditText lastNameEditText;
    private TextView birthDateTextView;
    private WidgetChooseGender genderWidget;
    private EditText emailEditText;
    private EditText mobileNumberEditText;
    private EditText phoneNumberEditText;
    private EditText streetEditText;
    private EditText houseNumberEditText;
    private EditText additionEditText;
    private EditText postalCodeEditText;
    private EditText cityEditText;
    private EditText countryEditText;

    /**
     * Holds only the editable extra fields. The LinkedHashMap keeps the server's order, so the
     * patch lists them in that order.
     */
    private final Map<MembershipExtraField, EditText> extraFieldEditTexts = new LinkedHashMap<>();

    public static BottomSheetEditMembershipSocie newInstance(String membershipId, String avatarLetters) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        args.putString("avatarLetters", avatarLetters);

        BottomSheetEditMembershipSocie fragment = new BottomSheetEditMembershipSocie();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        membershipId = requireArguments().getString("membership_id");

        firstNameEditText = view.findViewById(R.id.first_name_edit_text);
        middleNameEditText = view.findViewById(R.id.middle_name_edit_text);
        lastNameEditText = view.findViewById(R.id.last_name_edit_text);
        birthDateTextView = view.findViewById(R.id.birth_date_text_view);
        genderWidget = view.findViewById(R.id.gender_widget);
        emailEditText = view.findViewById(R.id.email_edit_text);
        mobileNumberEditText = view.findViewById(R.id.mobile_number_edit_text);
        phoneNumberEditText = view.findViewById(R.id.phone_number_edit_text);
        streetEditText = view.findViewById(R.id.street_edit_text);
        houseNumberEditText = view.findViewById(R.id.house_number_edit_text);
        additionEditText = view.findViewById(R.id.addition_edit_text);
        postalCodeEditText = view.findViewById(R.id.postal_code_edit_text);
        cityEditText = view.findViewById(R.id.city_edit_text);
        countryEditText = view.findViewById(R.id.country_edit_text);

        birthDateTextView.setOnClickListener(v -> showBirthDatePicker());

        // The load fills the fields and then hides the loading view; a failed load closes the
        // sheet.
        loadEditableMembership();
    }

    @Override
    public void onStart() {
        super.onStart();
        UtilAnalytics.logScreen(getContext(), "MEMBER_UPDATE", "membership_id", membershipId);
    }

    private void loadEditableMembership() {
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembership> listener = new VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembership>(getContext()) {
            @Override
            public void onResponse(CommunityEditableMembership response) {
                // Ignored once the fragment is detached, since the views cannot be filled.
                if (getContext() == null) {
                    return;
                }
                membership = response;

                updateContents();
                loadingAnimationContainer.setVisibility(View.GONE);
                // Watchers come after the fields are filled, so filling them is not a change.
                addMadeChangesWatchers();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // Nothing can be edited without the loaded membership.
                dismissAllowingStateLoss();
            }
        };
        new VolleyFeedLoader(listener, getContext()).getEditableMembership(membershipId);
    }

    @Override
    protected void updateContents() {
        super.updateContents();

        // When editing is not allowed, only the photo and about text stay visible. The hidden
        // fields are left empty, and getPatchInput does not read them either.
        if (!membership.isMembershipEditable) {
            personalInformationContainer.setVisibility(View.GONE);
            contactInformationContainer.setVisibility(View.GONE);
            addressContainer.setVisibility(View.GONE);
            extraFieldsContainer.setVisibility(View.GONE);
            return;
        }

        // Without a person the personal fields stay empty and the birth date stays null.
        if (membership.person != null) {
            firstNameEditText.setText(membership.person.firstName);
            middleNameEditText.setText(membership.person.middleName);
            lastNameEditText.setText(membership.person.lastName);
            birthDate = membership.person.getBirthDate();
            updateBirthDateText();
            // A null gender leaves the widget's selection as it is.
            if (membership.person.gender != null) {
                genderWidget.setSelectedGender(membership.person.gender);
            }
            emailEditText.setText(membership.person.emailAddress);
            mobileNumberEditText.setText(membership.person.mobileNumber);
            phoneNumberEditText.setText(membership.person.phoneNumber);
        }

        Address address = membership.address;
        if (address != null) {
            streetEditText.setText(address.getStreetName());
            houseNumberEditText.setText(address.getHouseNumber());
            additionEditText.setText(address.getAddition());
            postalCodeEditText.setText(address.getPostalCode());
            cityEditText.setText(address.getCity());
            countryEditText.setText(address.getCountry());
        }

        updateExtraFields();
    }

    /**
     * Rebuilds the extra fields from scratch, so a second call does not duplicate views or map
     * entries. Fields that cannot be edited are skipped. For example, three extra fields with one
     * editable give one label and one input, and the container shows; with none editable it is
     * hidden.
     */
    private void updateExtraFields() {
        extraFieldsContainer.removeAllViews();
        extraFieldEditTexts.clear();

        if (membership.extraFields != null) {
            for (MembershipExtraField extraField : membership.extraFields) {
                if (!extraField.isEditable) {
                    continue;
                }

                TextView label = new TextView(getContext());
                label.setText(extraField.fieldName);
                extraFieldsContainer.addView(label);

                EditText editText = new EditText(getContext());
                editText.setHint(extraField.placeholder);
                editText.setText(extraField.value);
                extraFieldsContainer.addView(editText);

                extraFieldEditTexts.put(extraField, editText);
            }
        }

        extraFieldsContainer.setVisibility(extraFieldEditTexts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Covers the about text, every personal, contact and address field, each extra field and the
     * gender widget. The birth date picker calls madeChanges itself.
     */
    private void addMadeChangesWatchers() {
        EditText[] editTexts = {aboutEditText, firstNameEditText, middleNameEditText, lastNameEditText,
                emailEditText, mobileNumberEditText, phoneNumberEditText, streetEditText, houseNumberEditText,
                additionEditText, postalCodeEditText, cityEditText, countryEditText};
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(new MadeChangesTextWatcher());
        }
        for (EditText editText : extraFieldEditTexts.values()) {
            editText.addTextChangedListener(new MadeChangesTextWatcher());
        }
        genderWidget.setOnGenderClickListener(gender -> madeChanges());
    }

    private void showBirthDatePicker() {
        // Without a known date, the picker opens 18 years before today.
        LocalDate date = birthDate != null ? birthDate : LocalDate.now().minusYears(18);
        // DatePickerDialog counts months from 0, joda from 1.
        new DatePickerDialog(requireContext(), (picker, year, month, dayOfMonth) -> {
            // For example, picking 5 March gives month 2 from the dialog and LocalDate(year, 3,
            // 5).
            birthDate = new LocalDate(year, month + 1, dayOfMonth);
            updateBirthDateText();
            madeChanges();
        }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
    }

    private void updateBirthDateText() {
        // A null date clears the text.
        birthDateTextView.setText(birthDate != null ? DateHelper.formatDate(getContext(), birthDate) : null);
    }

    @Override
    protected String getAvatarUrl() {
        // Without a person there is no avatar URL.
        if (membership.person == null) {
            return null;
        }
        return MembershipHelper.getAvatarUrl(getContext(), membership.person.image_id, membership.person.photo);
    }

    @Override
    protected void updateAboutText() {
        // A missing about text leaves the field as it is.
        if (membership.person != null && membership.person.about != null) {
            aboutEditText.setText(membership.person.about);
        }
    }

    /**
     * Both toolbar buttons are disabled so the sheet can be neither cancelled nor saved twice
     * while a request runs. onSaveFailed re-enables them, and success closes the sheet.
     */
    @Override
    protected void saveMembership() {
        if (membership == null) {
            return;
        }
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        CommunityEditableMembershipPatchInput patchInput = getPatchInput();

        Object image = choosePhotoWidget.getImage();
        if (image instanceof Uri) {
            // A new photo is uploaded first; the patch then refers to the stored image.
            uploadPhotoAndSave((Uri) image, patchInput);
        } else {
            patchMembership(patchInput);
        }

        // Logged when saving starts, before any reply arrives.
        UtilAnalytics.logEvent(getContext(), "USER_PROFILE_SAVED");
    }

    private CommunityEditableMembershipPatchInput getPatchInput() {
        CommunityEditableMembershipPatchInput patchInput = new CommunityEditableMembershipPatchInput();

        // The current image fields are copied unless the photo was removed, in which case they are
        // not set. A new upload later replaces them.
        if (membership.person != null && !choosePhotoWidget.isRemoveImage()) {
            patchInput.person.image_id = membership.person.image_id;
            patchInput.person.photo = membership.person.photo;
        }
        // The about text is always sent and, unlike the other fields, is not trimmed.
        patchInput.person.about = aboutEditText.getText().toString();

        // Personal, address and extra-field values are sent only when the membership may be
        // edited, each trimmed.
        if (membership.isMembershipEditable) {
            patchInput.person.firstName = firstNameEditText.getText().toString().trim();
            patchInput.person.middleName = middleNameEditText.getText().toString().trim();
            patchInput.person.lastName = lastNameEditText.getText().toString().trim();
            if (birthDate != null) {
                // For example, 5 March 1990 becomes "1990-03-05T00:00:00.000Z".
                patchInput.person.birthDate = birthDate.toString("yyyy-MM-dd") + "T00:00:00.000Z";
            }
            patchInput.person.gender = genderWidget.getSelectedGender();
            patchInput.person.emailAddress = emailEditText.getText().toString().trim();
            patchInput.person.mobileNumber = mobileNumberEditText.getText().toString().trim();
            patchInput.person.phoneNumber = phoneNumberEditText.getText().toString().trim();

            patchInput.address.streetName = streetEditText.getText().toString().trim();
            patchInput.address.houseNumber = houseNumberEditText.getText().toString().trim();
            patchInput.address.addition = additionEditText.getText().toString().trim();
            patchInput.address.postalCode = postalCodeEditText.getText().toString().trim();
            patchInput.address.city = cityEditText.getText().toString().trim();
            patchInput.address.country = countryEditText.getText().toString().trim();

            List<MembershipExtraFieldInput> extraFields = new ArrayList<>();
            for (Map.Entry<MembershipExtraField, EditText> entry : extraFieldEditTexts.entrySet()) {
                MembershipExtraFieldInput extraField = new MembershipExtraFieldInput();
                extraField._id = entry.getKey()._id;
                extraField.value = entry.getValue().getText().toString().trim();
                extraFields.add(extraField);
            }
            patchInput.extraFields = extraFields.toArray(new MembershipExtraFieldInput[0]);
        }

        return patchInput;
    }

    /**
     * Decodes the picked image to bytes on a new thread, uploads them for this membership, and
     * then patches with the returned image id. A decode failure or failed upload ends in
     * onSaveFailed.
     */
    private void uploadPhotoAndSave(Uri uri, CommunityEditableMembershipPatchInput patchInput) {
        Context context = getContext();
        VolleyFeedLoader.SocieVolleyFeedListener<String> uploadListener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(context) {
            @Override
            public void onResponse(String string) {
                // The upload reply is parsed as a JSON object whose "_id" becomes the image id.
                // The photo field is cleared so the patch refers only to the new upload.
                JsonObject jsonObject = JsonParser.parseString(string).getAsJsonObject();
                patchInput.person.image_id = jsonObject.get("_id").getAsString();
                patchInput.person.photo = null;
                patchMembership(patchInput);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                onSaveFailed();
            }
        };

        String lastSegment = uri.getLastPathSegment();
        // The extension is taken from the last dot of the path's last segment. For example,
        // "a.b.png" gives ".png", and a segment without a dot gives ".jpg".
        String fileType = lastSegment != null && lastSegment.contains(".") ? lastSegment.substring(lastSegment.lastIndexOf(".")) : ".jpg";
        FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {
            @Override
            public void onBytes(byte... bytes) {
                // The upload is filed under "memberships" with this membership's id.
                new VolleyFeedLoader(uploadListener, context).uploadPhoto(bytes, "memberships", membershipId, fileType, null);
                UtilAnalytics.logEvent(context, "USER_AVATAR_UPLOADED");
            }

            @Override
            public void onFail() {
                // Called on the worker thread, so the views are reset on the main thread.
                loadingAnimationContainer.post(() -> {
                    ToastHelper.showSocieToast(context, R.string.members_photo_processing_failed);
                    onSaveFailed();
                });
            }
        };
        // The decoding runs off the main thread, and the listener is called from that thread.
        new Thread(new FileHelper.BitmapUriToBytesRunnable(context, uri, bytesListener)).start();
    }

    /**
     * Sends the patch. On success it fetches the user's own membership again before flagging and
     * closing; on failure it restores the toolbar through onSaveFailed.
     */
    private void patchMembership(CommunityEditableMembershipPatchInput patchInput) {
        Context context = getContext();
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(context) {
            @Override
            public void onResponse(Void v) {
                // The user's own membership is fetched again, so the app shows the new profile.
                VolleyFeedLoader.SocieVolleyFeedListener<Membership> meListener = new VolleyFeedLoader.SocieVolleyFeedListener<Membership>(context) {
                    @Override
                    public void onResponse(Membership response) {
                        // Marks this membership and the overview module for refresh by other
                        // screens.
                        DataController.getInstance().setObjectIdToUpdate(membershipId);
                        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                        dismissAllowingStateLoss();
                        ToastHelper.showSocieToast(context, R.string.common_saved, R.string.fa_check);
                    }
                };
                new VolleyFeedLoader(meListener, context).getMeMembership();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                onSaveFailed();
            }
        };
        new VolleyFeedLoader(listener, context).patchEditableMembership(membershipId, patchInput);
    }

    /**
     * Puts the sheet back into an editable state after any failed step, unless the fragment is
     * already detached.
     */
    private void onSaveFailed() {
        if (getContext() == null) {
            return;
        }
        toolbar.setLeftEnabled(true);
        toolbar.setRightEnabled(true);
        loadingAnimationContainer.setVisibility(View.GONE);
    }
}
