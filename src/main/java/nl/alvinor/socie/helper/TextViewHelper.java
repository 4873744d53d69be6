package nl.alvinor.socie.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericInfoBottomSheet;
import nl.alvinor.socie.model.modules.memberships.ExtraField;

public final class TextViewHelper {

    /**
     * The ellipsis is followed by a space so it stays apart from the "show more" words.
     */
    private static final String ELLIPSIS = "\u2026 ";

    private TextViewHelper() {
        // not initializable
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Lets a multi-line edit text scroll its own text while it sits in a scroll view: as long as
     * the finger is down on it, the parents may not take over the touch events.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void enableScrollingInsideScrollView(EditText editText) {
        editText.setVerticalScrollBarEnabled(true);
        editText.setOnTouchListener((view, event) -> {
            // Only a focused edit text with text to scroll keeps the gesture. Otherwise the scroll
            // view scrolls as usual.
            if (view.hasFocus() && (view.canScrollVertically(1) || view.canScrollVertically(-1))) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                        || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                    // The lock is released when the finger lifts or the gesture is cancelled, so
                    // the next gesture can scroll the parent again.
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false lets the edit text still handle the touch itself, for the cursor and
            // its own scrolling.
            return false;
        });
    }

    /**
     * Strips bold, italic, underline and other text styles, e.g. from pasted text, so only plain
     * text (and coloured spans such as member tags) remains. The keyboard's own composing
     * underline is left alone.
     */
    public static void disableStyling(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the result matters.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the result matters.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                for (CharacterStyle span : editable.getSpans(0, editable.length(), CharacterStyle.class)) {
                    // The keyboard marks the word being typed with composing spans. Removing them
                    // would disturb typing.
                    boolean isComposing = (editable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0;
                    if (!isComposing && isStyleSpan(span)) {
                        editable.removeSpan(span);
                    }
                }
            }
        });
    }

    private static boolean isStyleSpan(CharacterStyle span) {
        // Foreground colour and clickable spans are not listed, so coloured tags survive.
        return span instanceof StyleSpan || span instanceof UnderlineSpan || span instanceof StrikethroughSpan
                || span instanceof TypefaceSpan || span instanceof RelativeSizeSpan || span instanceof AbsoluteSizeSpan
                || span instanceof BackgroundColorSpan;
    }

    public static void setLinkifiedText(TextView textView, String text) {
        setLinkifiedText(textView, text, false);
    }

    public static void setLinkifiedText(TextView textView, String text, boolean isHtml) {
        setLinkifiedText(textView, text, isHtml, false);
    }

    /**
     * Shows the text with clickable links; see getLinkifiedText.
     */
    public static void setLinkifiedText(TextView textView, CharSequence text, boolean isHtml, boolean skipDialog) {
        textView.setText(getLinkifiedText(textView, text, isHtml, skipDialog));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The text (read as HTML when isHtml) with its links, web and e-mail addresses and phone
     * numbers made clickable. A tapped link opens a sheet to open or copy it; with skipDialog it
     * opens at once. A null text gives an empty text.
     */
    public static CharSequence getLinkifiedText(TextView textView, CharSequence text, boolean isHtml, boolean skipDialog) {
        if (text == null) {
            return "";
        }

        // HTML paragraphs leave trailing line breaks behind; trimming them prevents empty lines
        // under the text.
        CharSequence source = isHtml ? trimTrailingWhitespace(HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT)) : text;
        SpannableStringBuilder builder = new SpannableStringBuilder(source);

        // Linkify drops the links already present (such as HTML anchors), so they are put back
        // afterwards.
        URLSpan[] existingSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        // The ranges are saved before Linkify runs, because the spans are removed from the text
        // then.
        int[][] existingRanges = new int[existingSpans.length][];
        for (int i = 0; i < existingSpans.length; i++) {
            existingRanges[i] = new int[]{builder.getSpanStart(existingSpans[i]), builder.getSpanEnd(existingSpans[i])};
        }

        Linkify.addLinks(builder, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        for (int i = 0; i < existingSpans.length; i++) {
            // Links Linkify found inside an existing link are removed, so the original link covers
            // its whole range.
            for (URLSpan overlapping : builder.getSpans(existingRanges[i][0], existingRanges[i][1], URLSpan.class)) {
                builder.removeSpan(overlapping);
            }
            builder.setSpan(existingSpans[i], existingRanges[i][0], existingRanges[i][1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Context context = textView.getContext();
        // Every link, old or new, gets the same range with a LinkSpan, so all taps go through the
        // sheet or skipDialog logic.
        for (URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new LinkSpan(context, urlSpan.getURL(), skipDialog), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static CharSequence trimTrailingWhitespace(CharSequence text) {
        int end = text.length();
        // Example: "abc\n\n" becomes "abc". An all-whitespace text becomes empty.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    /**
     * A link that opens its address in the matching app, or first offers that in a sheet.
     */
    private static final class LinkSpan extends URLSpan {
        private final Context context;
        private final boolean skipDialog;

        private LinkSpan(Context context, String url, boolean skipDialog) {
            super(url);
            this.context = context;
            this.skipDialog = skipDialog;
        }

        @Override
        public void onClick(@NonNull View widget) {
            String url = getURL();
            // Linkify gives e-mail and phone links the "mailto:" and "tel:" schemes; the bare
            // address or number is passed on.
            if (url.startsWith("mailto:")) {
                String emailAddress = url.substring("mailto:".length());
                if (skipDialog) {
                    ActionHelper.openEmailApp(context, emailAddress);
                } else {
                    new GenericInfoBottomSheet(context, R.string.common_email, emailAddress, ExtraField.Type.EMAIL).show();
                }
            } else if (url.startsWith("tel:")) {
                String phoneNumber = url.substring("tel:".length());
                if (skipDialog) {
                    ActionHelper.openPhoneDialer(context, phoneNumber);
                } else {
                    new GenericInfoBottomSheet(context, R.string.common_phone_number, phoneNumber, ExtraField.Type.PHONE_NUMBER).show();
                }
            } else if (skipDialog) {
                ActionHelper.openUrlExternal(context, url);
            } else {
                new GenericInfoBottomSheet(context, R.string.common_website, url, ExtraField.Type.URL).show();
            }
        }
    }

    public static void setShowMoreText(TextView textView, String text, int maxLines) {
        setShowMoreText(textView, text, maxLines, view -> {
            // By default, "show more" lifts the line limit and restores the full text.
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setText(text);
        });
    }

    public static void setShowMoreText(TextView textView, CharSequence text, int maxLines, View.OnClickListener onShowMoreClickListener) {
        setShowMoreText(textView, text, maxLines, onShowMoreClickListener, false);
    }

    /**
     * Shows at most maxLines lines of the text. Longer text is cut and ends in "… show more",
     * whose tap calls the listener (which typically shows the whole text). With textClickable a
     * tap anywhere on the cut text calls the listener too. The text has to be laid out to know
     * its lines, so on a view without a width yet the cut happens after layout.
     */
    public static void setShowMoreText(TextView textView, CharSequence text, int maxLines, View.OnClickListener onShowMoreClickListener, boolean textClickable) {
        textView.setMaxLines(maxLines);
        textView.setText(text);
        // A listener left from an earlier call is cleared first, so a text that fits is not
        // clickable.
        textView.setOnClickListener(null);
        textView.setClickable(false);

        // A view without a width cannot be measured yet. Posting runs the cut after the view has
        // been laid out.
        if (textView.getWidth() == 0) {
            textView.post(() -> applyShowMoreText(textView, text, maxLines, onShowMoreClickListener, textClickable));
        } else {
            applyShowMoreText(textView, text, maxLines, onShowMoreClickListener, textClickable);
        }
    }

    private static void applyShowMoreText(TextView textView, CharSequence text, int maxLines, View.OnClickListener onShowMoreClickListener, boolean textClickable) {
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        // The text may have been replaced meanwhile, or the view is still not laid out.
        if (width <= 0 || text == null || !TextUtils.equals(textView.getText().toString(), text.toString())) {
            return;
        }

        if (getLineCount(textView, text, width) <= maxLines) {
            return;
        }

        String showMore = textView.getContext().getString(R.string.common_show_more);
        Layout layout = createLayout(textView, text, width);
        // The cut starts at the end of the last allowed line, so maxLines must be at least 1 here.
        int cut = layout.getLineEnd(maxLines - 1);

        SpannableStringBuilder collapsedText;
        // The cut moves back one character at a time until the text plus "… show more" fits. At
        // cut 0 the loop stops even if it still does not fit.
        do {
            cut = Math.max(0, cut - 1);
            // Trailing whitespace is trimmed, so no gap appears before the ellipsis.
            collapsedText = new SpannableStringBuilder(trimTrailingWhitespace(text.subSequence(0, cut)));
            collapsedText.append(ELLIPSIS);
            int showMoreStart = collapsedText.length();
            collapsedText.append(showMore);
            // When the whole text is clickable, the words are only coloured, so one tap does not
            // call the listener twice.
            Object showMoreSpan = textClickable
                    ? new ForegroundColorSpan(textView.getLinkTextColors().getDefaultColor())
                    : new ShowMoreSpan(onShowMoreClickListener);
            collapsedText.setSpan(showMoreSpan, showMoreStart, collapsedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } while (cut > 0 && getLineCount(textView, collapsedText, width) > maxLines);

        textView.setText(collapsedText);
        // Link movement is needed for taps on the show-more span and on links in the text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (textClickable) {
            // With textClickable, the view's click listener takes the place of the span.
            textView.setOnClickListener(onShowMoreClickListener);
        }
    }

    private static int getLineCount(TextView textView, CharSequence text, int width) {
        return createLayout(textView, text, width).getLineCount();
    }

    @SuppressWarnings("deprecation")
    private static Layout createLayout(TextView textView, CharSequence text, int width) {
        TextPaint paint = textView.getPaint();
        // The view's own paint, line spacing and padding setting are used, so the counted lines
        // match what the view shows.
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
    }

    /**
     * The "show more" words: link coloured, not underlined.
     */
    private static final class ShowMoreSpan extends ClickableSpan {
        private final View.OnClickListener onClickListener;

        private ShowMoreSpan(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (onClickListener != null) {
                onClickListener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            super.updateDrawState(textPaint);
            // The link colour comes from the parent class; only the underline is turned off.
            textPaint.setUnderlineText(false);
        }
    }
}
