/*
 * Pairs a header text with a DynamicEditTextButton and forwards most calls to that button. Setting
 * the header also gives the button's bottom-sheet editor the same string as its header and its
 * placeholder. init passes the header and the button to two empty hooks, which subclasses can
 * override.
 */
package nl.alvinor.socie.widget.button.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.base.edit.OnBottomSheetEditTextSaveListener;
import nl.alvinor.socie.widget.base.SocieBaseFrameLayout;

public class HeaderEditTextButton extends SocieBaseFrameLayout {

    private final TextView textHeader;
    private final DynamicEditTextButton attentionEditBtn;

    public HeaderEditTextButton(Context context) {
        this(context, null);
    }

    public HeaderEditTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.attendant_attention_widget, this);

        textHeader = findViewById(R.id.text_header);
        attentionEditBtn = findViewById(R.id.attention_edit_btn);
    }

    @Override
    public void init() {
        initHeader(textHeader);
        initDynamicEditTextBtn(attentionEditBtn);
    }

    public void initDynamicEditTextBtn(DynamicEditTextButton attention) { }

    public void initHeader(TextView header) { }

    public void setSaveListener(OnBottomSheetEditTextSaveListener saveListener) {
        attentionEditBtn.setSaveListener(saveListener);
    }

    public void setEditButtonVisibility(boolean visible) {
        attentionEditBtn.setEditButtonVisibility(visible);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is attached to the inner button, not this frame, so it replaces whatever
        // click listener that button holds, including the one that opens its editor.
        attentionEditBtn.setOnClickListener(l);
    }

    public void setText(String string) {
        attentionEditBtn.setText(string);
    }

    public void setText(int resId) {
        attentionEditBtn.setText(resId);
    }

    public void setTextHeader(String string) {
        textHeader.setText(string);

        attentionEditBtn.setBottomSheetHeader(string);
        // The header doubles as the placeholder: the header "Name" gives a sheet headed "Name"
        // with the placeholder "Name".
        attentionEditBtn.setBottomSheetPlaceHolder(string);
    }

    public void setTextHeader(int resId) {
        // Resolves the resource and then applies the same three updates as the String overload.
        setTextHeader(getResources().getString(resId));
    }

    public void setBackgroundBtn(int resId) {
        attentionEditBtn.setBackgroundResource(resId);
    }

    public void setBackgroundBtn(Drawable drawable) {
        attentionEditBtn.setBackground(drawable);
    }
}
