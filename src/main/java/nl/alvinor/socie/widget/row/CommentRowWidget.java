/*
 * Turns the generic row into a remark editor: a tap on the row opens a bottom-sheet text editor,
 * and saving writes the text back into the row and then passes it to an optional listener.
 * updateContent switches between a filled state (comment icon, the text, a modify link) and an
 * empty prompt state (plus icon, add-remark text, no bottom line).
 */
package nl.alvinor.socie.widget.row;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.base.edit.BottomSheetEditText;
import nl.alvinor.socie.dialog.base.edit.OnBottomSheetEditTextSaveListener;

public class CommentRowWidget extends WidgetGenericRow {

    /**
     * Built once in init and reused for every tap.
     */
    BottomSheetEditText bottomSheetEditText;
    OnBottomSheetEditTextSaveListener saveListener;

    public CommentRowWidget(Context context) {
        this(context, null);
    }

    public CommentRowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setIconColor(getResources().getColor(R.color.white));
        setIconBackground(getResources().getDrawable(R.drawable.bg_icon_blue));
        // The flag is OR-ed onto the bottom text's current flags, so the modify link is
        // underlined.
        setTextBottomPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        setTextBottomColor(getResources().getColor(R.color.txtBlue));

        setOnClickListener(this::onClick);

        bottomSheetEditText = new BottomSheetEditText(getContext());
        initBottomSheetEditText(bottomSheetEditText);
    }

    public void initBottomSheetEditText(BottomSheetEditText bottomSheetEditText) {
        bottomSheetEditText.setTextHeader(R.string.common_add_remark);
        bottomSheetEditText.setSaveListener(this::onSaveListener);
    }

    public void onSaveListener(String text) {
        // The row shows the saved text, or the add-remark prompt when it is empty, before the listener runs.
        updateContent(text);
        if (saveListener != null) {
            saveListener.save(text);
        }
    }

    public void updateContent(String text) {
        if (text != null && !text.isEmpty()) {
            setIcon(getResources().getString(R.string.fa_comment_exclamation));
            setText(text);
            setTextColor(getResources().getColor(R.color.txtPrimary));
            setTextBottom(R.string.common_modify);
        } else {
            setIcon(getResources().getString(R.string.fa_plus));
            setText(R.string.common_add_remark);
            setTextColor(getResources().getColor(R.color.txtBlue));
            setTextBottom("");
        }
    }

    public void onClick(View view) {
        // The second argument is true when the row still shows the add-remark prompt, for example
        // after updateContent(null) or updateContent(""); in that case the first argument is the
        // prompt string itself.
        bottomSheetEditText.show(getText().toString(), getText().toString().equals(getResources().getString(R.string.common_add_remark)));
    }

    public void setSaveListener(OnBottomSheetEditTextSaveListener saveListener) {
        // May stay unset or be null; onSaveListener then only updates the row.
        this.saveListener = saveListener;
    }
}
