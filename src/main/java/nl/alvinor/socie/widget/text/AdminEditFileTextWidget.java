/*
 * Lets an admin rename a file attachment in place, switching between a read-only name label and an
 * editable field. setInputEnabled(true) starts editing by showing the field and focusing it. When
 * the field loses focus, the resolved name is written to the attachment title and shown again, and
 * the Done key triggers this by clearing focus. Both onFocusChange and getText read the attachment
 * field, so updateContent has to set it before the field can lose focus. Blank names, or names
 * that start with their extension, fall back to the last name set or to a generated dated name.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.images_files.Attachment;

import org.joda.time.DateTime;

public class AdminEditFileTextWidget extends FrameLayout {

    private EditText inputText;
    private TextView editTextValue;

    private String originalName;
    private Attachment attachment;
    private OnFocusChangeListener onFocusChangeListener;

    public AdminEditFileTextWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.admin_edit_file_text_widget, this);

        this.inputText = findViewById(R.id.editTextText);
        this.editTextValue = findViewById(R.id.editTextValue);

        inputText.setOnFocusChangeListener(this::onFocusChange);
        inputText.setOnEditorActionListener(this::onDone);

        inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        setInputEnabled(false);
    }

    /**
     * On blur the name from getText, with its fallbacks applied, is saved as the attachment title
     * and passed back through setText so the label and the field agree. The outer listener, if
     * any, is told afterwards for both gaining and losing focus.
     */
    private void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            attachment.setTitle(this.getText());
            this.setText(this.getText());
        }

        if (null != onFocusChangeListener) onFocusChangeListener.onFocusChange(v, hasFocus);
    }

    /**
     * Handles only the Done action; clearing focus runs onFocusChange, which saves the name. Other
     * actions return false and fall through to default handling.
     */
    private boolean onDone(TextView v, int actionId, KeyEvent k) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.clearFocus();
            this.setEnabled(false);
            return true;
        }
        return false;
    }

    public void setText(String text) {
        // Null or empty text is ignored, so a blank title never replaces originalName or the text
        // already shown.
        if (text == null || text.isEmpty()) return;
        originalName = text;
        editTextValue.setText(text);
        inputText.setText(text);
        // Puts the cursor just before the extension, e.g. "report.pdf" puts it at index 6 so
        // typing edits the base name.
        inputText.setSelection(getIndexOfExtension(text));
    }

    /**
     * Fallback order: the typed text if it is usable, else originalName, else "file-" plus a date
     * string without spaces plus the attachment's extension.
     */
    public String getText() {
        if (isStringEmptyOrNull(inputText.getText().toString())) {
            if (isStringEmptyOrNull(originalName)) {
                return String.format("file-%s.%s", DateHelper.getDateWithoutSpaces(new DateTime()), attachment.getExtension());
            }
            return originalName;
        }

        return inputText.getText().toString();
    }

    public void updateContent(Attachment attachment) {
        this.attachment = attachment;
        setText(attachment.getTitle());
    }

    /**
     * Always switches back to the label first; only when enabling does it show the input and
     * request focus.
     */
    public void setInputEnabled(boolean enabled) {
        inputText.setEnabled(enabled);
        setSingleLine();
        if (enabled) {
            setMultiLine();
            inputText.requestFocus();
        }
    }

    @Override
    public void clearFocus() {
        inputText.clearFocus();
    }

    public void setOnInputFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Keeps only the extension, e.g. "report.pdf" becomes ".pdf"; a name without a usable
     * extension becomes empty.
     */
    public void clearText() {
        String tempText = inputText.getText().toString();
        inputText.setText("");
        inputText.setText(tempText.substring(getIndexOfExtension(tempText)));
    }

    /**
     * Returns the index of the last dot, or the full length when there is no dot or the dot is the
     * last character. Examples: "a.txt" gives 1, "notes." gives 6, "readme" gives 6.
     */
    private int getIndexOfExtension(String text) {
        if (text == null || text.isEmpty()) return 0;
        if (!text.contains(".") || text.substring(text.lastIndexOf(".")).length() <= 1) {
            return text.length();
        }

        return text.lastIndexOf(".");
    }

    private boolean isStringEmptyOrNull(String text) {
        // Also counts whitespace-only text, and names whose extension starts at index 0 such as
        // ".pdf", as empty.
        return text == null || text.isEmpty() || text.replaceAll("\\s", "").isEmpty() || getIndexOfExtension(text) == 0;
    }

    public void setSingleLine() {
        editTextValue.setVisibility(View.VISIBLE);
        inputText.setVisibility(View.GONE);
    }

    public void setMultiLine() {
        editTextValue.setVisibility(View.GONE);
        inputText.setVisibility(View.VISIBLE);
    }
}
