/*
 * A full-screen bottom sheet where a user picks a report reason, writes a message and sends it as
 * a ticket. The factory methods pack the target identifiers and an optional preset type into the
 * arguments. onViewCreated unpacks them before it builds the reason row, the message field and the
 * toolbar. The send button passes everything to VolleyFeedLoader.addTicket and locks the sheet
 * behind a loading view. onAddUserReportResult then dismisses the sheet and shows a success
 * snackbar, while the close listener is told in onDestroy.
 */
package nl.alvinor.socie.module.account.user_report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.button.option.AdminOptionWidget;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;
import nl.alvinor.socie.widget.text.AdminEditTextWidget;

public class BottomSheetUserReport extends AbstractBottomSheetFullScreen {

    private String moduleId;
    private String pageId;
    private String idKey;
    private String idValue;

    private View loadingAnimationViewGroup;
    private BottomSheetUserReportListener onCloseListener;

    private BottomSheetToolbar toolbar;

    private AdminOptionWidget reasonOptionView;

    private AdminEditTextWidget messageEditTextView;

    /**
     * Default reason when the arguments carry no preset type; the picker or the reportType
     * argument replaces it.
     */
    private UserReportType selectedType = UserReportType.CONTENT_INCORRECT;

    /**
     * Only these four types are offered in the picker, and their order sets the picker indexes.
     */
    private final List<UserReportType> reasons = Arrays.asList(
            UserReportType.CONTENT_INCORRECT,
            UserReportType.CONTENT_OFFENSIVE,
            UserReportType.CONTENT_SPAM,
            UserReportType.CONTENT_OTHER
    );

    /**
     * Report without a target: module, page and id stay null and the given type is preset, e.g.
     * REQUEST_PLUS_FEATURE.
     */
    public static BottomSheetUserReport newInstance(UserReportType reportType) {
        return newInstance(null, null, null, null, reportType);
    }

    /**
     * Report about a specific item; no type is stored, so the sheet opens with CONTENT_INCORRECT
     * selected.
     */
    public static BottomSheetUserReport newInstance(String moduleId, String pageId, String idKey, String idValue) {
        return newInstance(moduleId, pageId, idKey, idValue, null);
    }

    private static BottomSheetUserReport newInstance(String moduleId, String pageId, String idKey, String idValue, UserReportType reportType) {
        Bundle args = new Bundle();
        // Only non-null values are stored, so a missing key reads back as null in onViewCreated.
        if (moduleId != null) {
            args.putString("moduleId", moduleId);
        }
        if (pageId != null) {
            args.putSerializable("pageId", pageId);
        }
        if (idKey != null) {
            args.putSerializable("idKey", idKey);
        }
        if (idValue != null) {
            args.putSerializable("idValue", idValue);
        }
        if (reportType != null) {
            // The type travels as its enum name and is turned back with valueOf, so it must match
            // a constant exactly.
            args.putSerializable("reportType", reportType.name());
        }

        BottomSheetUserReport fragment = new BottomSheetUserReport();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.user_report_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleId = requireArguments().getString("moduleId");
        pageId = requireArguments().getString("pageId");
        idKey = requireArguments().getString("idKey");
        idValue = requireArguments().getString("idValue");
        if (requireArguments().getString("reportType") != null) {
            selectedType = UserReportType.valueOf(requireArguments().getString("reportType"));
        }

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);
        loadingAnimationViewGroup.setVisibility(View.GONE);

        reasonOptionView = view.findViewById(R.id.reason_option_view);
        reasonOptionView.setVisibility(View.VISIBLE);
        reasonOptionView.setIconText(R.string.fa_question);
        reasonOptionView.setTitleText(R.string.common_reason);
        reasonOptionView.setValueText(getName(selectedType));
        reasonOptionView.setChevronDown();
        reasonOptionView.setOnClickListener(clickedView -> showReasonPicker());

        messageEditTextView = view.findViewById(R.id.message_edit_text_view);
        messageEditTextView.setIconText(R.string.fa_comment);
        messageEditTextView.setHint(R.string.ticket_message);
        messageEditTextView.setMultiLine();
        messageEditTextView.showLines(8);

        setupToolbar(view);

        // A Plus feature request has no reason to choose. The reason row is hidden, the type stays
        // REQUEST_PLUS_FEATURE for sending, and the message is prefilled with the cursor after the
        // given text.
        if (selectedType == UserReportType.REQUEST_PLUS_FEATURE) {
            reasonOptionView.setVisibility(View.GONE);
            messageEditTextView.setText(getString(R.string.ticket_message_plus_given));
            messageEditTextView.showKeyboard();
            messageEditTextView.setSelectionEnd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs on every teardown, whether the report was sent, closed with the left button or
        // dismissed another way.
        if (onCloseListener != null) {
            onCloseListener.change(this);
        }
    }

    private void setupToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(getString(R.string.ticket_report));
        toolbar.setRightOnClickListener(clickedView -> createUserReport());
        toolbar.setRightText(R.string.common_send);
        toolbar.setLeftOnClickListener(clickedView -> this.dismiss());
    }

    private void showReasonPicker() {
        List<DialogOptionPicker.PickerOption> options = new ArrayList<>();
        for (UserReportType reason : reasons) {
            options.add(new DialogOptionPicker.PickerOption(getName(reason), null, null));
        }
        DialogOptionPicker dialog = new DialogOptionPicker(requireContext(), options);
        dialog.setTitle(R.string.ticket_notify_reason);
        dialog.setSubtitle(null);
        // The current type's position in reasons marks the selected row; picking a row replaces
        // selectedType and updates the row text, e.g. index 2 gives CONTENT_SPAM.
        dialog.setSelectedIndex(reasons.indexOf(selectedType));
        dialog.setOnSelectListener(index -> {
            selectedType = reasons.get(index);
            didChangeSelectedType();
        });
        dialog.show();
    }

    private String getName(UserReportType reportType) {
        // Any type outside the first three, including CONTENT_OTHER and the membership and Plus
        // types, gets the generic other label.
        switch (reportType) {
            case CONTENT_INCORRECT:
                return getString(R.string.ticket_incorrect_content);
            case CONTENT_OFFENSIVE:
                return getString(R.string.ticket_offensive_content);
            case CONTENT_SPAM:
                return getString(R.string.ticket_spam);
            default:
                return getString(R.string.common_other);
        }
    }

    private void didChangeSelectedType() {
        reasonOptionView.setValueText(getName(selectedType));
    }

    private void createUserReport() {
        // The keyboard, loading view and both toolbar buttons are handled first, so the user
        // cannot send twice or close the sheet while the request runs.
        Util.hideKeyboard(getView());

        loadingAnimationViewGroup.setVisibility(View.VISIBLE);
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        // The type goes out as its enum name, e.g. CONTENT_SPAM; the ids are null when the sheet
        // came from the type-only factory.
        volleyFeedLoader.addTicket(moduleId, pageId, selectedType.name(), messageEditTextView.getText().toString(), idKey, idValue);
    }

    public void onAddUserReportResult() {
        // dismissAllowingStateLoss avoids an exception if the result arrives after the fragment's
        // state has been saved.
        dismissAllowingStateLoss();

        SnackbarHelper.showSocieSuccessSnackbar(getContext(), R.string.ticket_sent_to_administrator);
    }

    public void setOnCloseListener(BottomSheetUserReportListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }
}
