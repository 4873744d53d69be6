/*
 * Builds an info banner on top of IconTextView with an info icon, a title that names an account,
 * and a description that ends in an underlined "create account" link. Setup runs from
 * onFinishInflate, so it happens only when the view is inflated from a layout, not when a
 * constructor is called directly. The link reads onLinkClickListener at tap time, so the listener
 * can be set before or after setup.
 */
package nl.alvinor.socie.module.login.login;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.text.IconTextView;

public class AccountInfoWidget extends IconTextView {

    /**
     * Null until setOnLinkClickListener is called; until then a tap on the link does nothing.
     */
    private View.OnClickListener onLinkClickListener;

    public AccountInfoWidget(Context context) {
        this(context, null);
    }

    public AccountInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void init() {
        // Both texts use the app name by default; initTitle or initDescription can be called again
        // later with another name to replace them.
        initTitle(getResources().getString(R.string.app_name));
        initDescription(getResources().getString(R.string.app_name));
        initBackground();
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void initTitle(final String name) {
        setIconText(R.string.fa_info_circle);
        setIconTextColor(getResources().getColor(R.color.btnPrimaryBlue));
        setTitleText(getResources().getString(R.string.login_separate_account_requirement, name));
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void initDescription(final String name) {
        // The formatted description comes first, and the link text is appended to it below.
        final SpannableStringBuilder descriptionSpannableStringBuilder = new SpannableStringBuilder(getResources().getString(R.string.login_separate_account_description, name));
        final ClickableSpan linkClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onLinkClickListener != null) {
                    onLinkClickListener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The base implementation is not called, so the link is underlined but keeps the
                // paint's own colour instead of the link colour.
                ds.setUnderlineText(true);
            }
        };

        final String createAccount = getResources().getString(R.string.login_create_account_link);
        // The link goes at the end after a space, so the span is the last createAccount.length()
        // characters: a 20-character description plus a 6-character link gives length 27, and the
        // span runs from 21 to 27.
        descriptionSpannableStringBuilder.append(" ").append(createAccount);
        descriptionSpannableStringBuilder.setSpan(linkClickableSpan, descriptionSpannableStringBuilder.length() - createAccount.length(), descriptionSpannableStringBuilder.length(), 0);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
        // the link would not respond.
        getDescriptionTextView().setMovementMethod(LinkMovementMethod.getInstance());
        getDescriptionTextView().setText(descriptionSpannableStringBuilder);
    }

    @SuppressWarnings({"unused", "WeakerAccess", "deprecation"})
    public void initBackground() {
        setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
        // The same spacing value pads all four sides.
        final int padding = getResources().getDimensionPixelSize(R.dimen.spacing_between_views);
        setPadding(padding, padding, padding, padding);
    }

    public void setOnLinkClickListener(OnClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }
}
