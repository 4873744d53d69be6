package nl.alvinor.socie.module.sharemoment.tags;

import android.text.Editable;
import android.text.Spanned;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.adapter.TextWatcherAdapter;

/**
 * A mention stays a mention only while its text is whole: when an edit changes the length of a
 * tag's text, the tag is dropped and its remaining text stays as plain text.
 */
public class KeepMentionSpanLengthFixedTextWatcher extends TextWatcherAdapter {

    /**
     * Span lengths measured just before the current edit, keyed by the span object, in characters.
     */
    private final Map<TagSpan, Integer> spanLengths = new HashMap<>();

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // Emptied first so lengths from an earlier edit are never compared.
        spanLengths.clear();

        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            for (TagSpan span : spanned.getSpans(0, spanned.length(), TagSpan.class)) {
                spanLengths.put(span, spanned.getSpanEnd(span) - spanned.getSpanStart(span));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        for (TagSpan span : text.getSpans(0, text.length(), TagSpan.class)) {
            Integer length = spanLengths.get(span);

            // Tags inserted by this edit were not measured before it and are left alone.
            if (length != null && text.getSpanEnd(span) - text.getSpanStart(span) != length) {
                // Removing the span keeps its characters, so the text stays as plain text.
                text.removeSpan(span);
            }
        }
    }
}
