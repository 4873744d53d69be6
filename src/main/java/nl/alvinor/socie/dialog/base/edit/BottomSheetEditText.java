/*
 * A bottom sheet with a header, one text field and confirm and close buttons. The layout is
 * inflated and its views are looked up in the constructor, so the setters work before the dialog
 * is shown. Listeners and styling are applied later, on first start, through four overridable
 * hooks called from init. Subclasses change behaviour by overriding these hooks. Confirm hands the
 * field's text to the optional save listener and then dismisses; close only dismisses.
 */
package nl.alvinor.socie.dialog.base.edit;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.base.SocieBaseBottomSheetDialog;

public class BottomSheetEditText extends SocieBaseBottomSheetDialog {
    private TextView header;
    private EditText textContainer;
    private TextView confirmBtn;
    private TextView closeBtn;
    private OnBottomSheetEditTextSaveListener saveListener;

    public BottomSheetEditText(@NonNull Context context) {
        // Uses the app's bottom sheet theme when no theme is given.
        this(context, R.style.Redesign2020_BottomSheetDialogTheme);
    }

    public BottomSheetEditText(@NonNull Context context, int theme) {
        super(context, theme);
        // The content is set here rather than in init, so the view fields below are filled before
        // show() and callers can set text or header first.
        setContentView(R.layout.bottomsheet_text_select);

        header = findViewById(R.id.sheet_header);
        textContainer = findViewById(R.id.selected_text_container);
        confirmBtn = findViewById(R.id.confirm_button);
        closeBtn = findViewById(R.id.close_button);
    }

    @Override
    public void init() {
        // Each hook receives the view looked up in the constructor; overriding a hook without
        // calling super drops that view's default listener.
        initHeader(header);
        initTextContainer(textContainer);
        initConfirmBtn(confirmBtn);
        initCloseBtn(closeBtn);
    }

    public void initHeader(TextView tv) {
    }

    public void initTextContainer(final EditText et) {
        et.setFocusable(true);
    }

    public void initConfirmBtn(TextView btn) {
        btn.setOnClickListener(this::onConfirmClick);
    }

    public void initCloseBtn(TextView btn) {
        btn.setOnClickListener(this::onCloseClick);
    }

    protected void onConfirmClick(View v) {
        // The listener is optional. Without one the text is discarded, but the sheet still closes.
        if (saveListener != null) {
            saveListener.save(textContainer.getText().toString());
        }
        dismiss();
    }

    protected void onCloseClick(View v) {
        dismiss();
    }

    public void setText(String txt) {
        textContainer.setText(txt);
    }

    public void setTextHeader(String txt) {
        header.setText(txt);
    }

    public void setTextHeader(int txt) {
        header.setText(txt);
    }

    public void setPlaceHolder(String txt) {
        textContainer.setHint(txt);
    }

    public void setPlaceHolder(int txt) {
        textContainer.setHint(txt);
    }

    public void show(String txt) {
        show(txt, false);
    }

    public void show(String txt, boolean isPlaceHolder) {
        // Dialog.show() runs onStart, so the init hooks have already run when the text or hint is
        // applied.
        show();
        // In placeholder mode only the hint is set and any existing text stays. For example,
        // show("Name", true) displays "Name" only while the field is empty.
        if(isPlaceHolder) {
            setPlaceHolder(txt);
        } else {
            setText(txt);
        }
    }

    public EditText getTextContainer() {
        return textContainer;
    }

    public TextView getConfirmBtn() {
        return confirmBtn;
    }

    public TextView getCloseBtn() {
        return closeBtn;
    }

    public void setSaveListener(OnBottomSheetEditTextSaveListener saveListener) {
        this.saveListener = saveListener;
    }
}
