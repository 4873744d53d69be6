/*
 * Text input that turns '@' mentions into TagSpan tags picked from a suggestion dropdown. The
 * tokenizer marks the text from the nearest '@' before the cursor as the query. performFiltering
 * sends that query, without the '@', to OnSearchListener after a one-second pause, and the caller
 * hands back matches through setMemberships. While a search is pending the adapter shows one
 * loading row. Picking a row first runs convertSelectionToString, which remembers the membership,
 * then replaceText, which swaps the query for a tag and a space. Selection changes keep the cursor
 * out of tags, and a one-character deletion right after a tag removes the whole tag.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.MentionableMembershipResponse;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

public class TagEditTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Debounce window: each new query restarts the 1000 ms wait, so only the last query in a burst
     * reaches the listener.
     */
    private static final int SEARCH_DELAY_MILLIS = 1000;

    private final List<MentionableMembershipResponse> memberships = new ArrayList<>();
    private final TagAdapter adapter = new TagAdapter();

    /**
     * Pending search, kept so that a newer query can cancel it before it fires.
     */
    private Runnable searchRunnable;

    /**
     * Set by convertSelectionToString and read by replaceText, which runs right after it during
     * completion.
     */
    private MentionableMembershipResponse selectedMembership;
    /**
     * Last query without its leading '@'. It is also passed to each row when the row is bound.
     */
    private String searchText;

    /**
     * Snapshot of the text and the caret end, taken before every change, so removeTagSpans can see
     * where tags were before a deletion.
     */
    private Editable beforeTextChangedText;
    private int beforeTextChangedSelectionEnd;

    private final Tokenizer tokenizer = new TagTokenizer();

    @Nullable
    private OnSearchListener onSearchListener;
    /**
     * True from posting a search until it runs. While true, the adapter reports a single loading
     * row.
     */
    private boolean isLoading;

    public interface OnSearchListener {
        void onSearch(CharSequence query);
    }

    public TagEditTextView(Context context) {
        this(context, null);
    }

    public TagEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAdapter(adapter);
        setTokenizer(tokenizer);

        addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // A copy is needed because the live text changes right after this. The copy holds
                // the same span objects, which removeTagSpans then looks up in the current text.
                beforeTextChangedText = new SpannableStringBuilder(text);
                beforeTextChangedSelectionEnd = getSelectionEnd();
            }
        });
        addTextChangedListener(new KeepMentionSpanLengthFixedTextWatcher());
    }

    public void setOnSearchListener(@Nullable OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        updateDropDownVerticalOffset();
        updateSelectionPosition(selStart, selEnd);
        updateSuggestions(selStart, selEnd);
    }

    private void updateSuggestions(int selStart, int selEnd) {
        int inputType = getInputType();
        int numSpans = getText().getSpans(selStart, selEnd, TagSpan.class).length;

        boolean hasPredefinedSpans = numSpans > 0;
        boolean hasVisiblePassword = (inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0;

        // Adding the visible-password variation keeps keyboards from offering suggestions while
        // the selection touches a tag. That variation can switch the view to monospace, so the
        // default typeface is set again. Otherwise, when the flag is present, it is removed.
        if (hasPredefinedSpans && !hasVisiblePassword) {
            //noinspection deprecation
            setInputType(inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            setTypeface(Typeface.DEFAULT);
        } else if (hasVisiblePassword) {
            //noinspection deprecation
            setInputType(inputType & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    private void updateSelectionPosition(int selStart, int selEnd) {
        Editable text = getText();

        TagSpan[] spans = text.getSpans(selStart, selEnd, TagSpan.class);

        // A caret strictly inside a tag jumps to the nearer edge, with ties going to the start.
        // For a tag from 5 to 12, caret 10 is 5 from the start and 2 from the end, so it moves to
        // 12. At an edge the strict checks fail, so the follow-up selection change leaves it
        // there.
        if (selStart == selEnd && spans.length > 0) {
            final TagSpan span = spans[0];
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (selStart > start && selStart < end) {
                if (Math.abs(selStart - start) > Math.abs(selStart - end))
                    setSelection(end);
                else
                    setSelection(start);
            }
        } else {
            // A range that touches tags grows to cover each of them whole, so a tag cannot be
            // partly selected or partly replaced.
            int newSelStart = selStart;
            int newSelEnd = selEnd;

            for (final TagSpan span : spans) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);

                newSelStart = Math.min(newSelStart, start);
                newSelEnd = Math.max(newSelEnd, end);
            }

            setSelection(newSelStart, newSelEnd);
        }
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);

        updateDropDownVerticalOffset();
    }

    private void updateDropDownVerticalOffset() {
        if (getLayout() != null) {
            int line = getLayout().getLineForOffset(getSelectionEnd());
            int baseline = getLayout().getLineBottom(line);
            // The dropdown opens below the view, so this moves it up to the caret's line. For
            // example, line bottom 120, height 300, padding 10 and 10 and scroll 0 give 120 - 300
            // + 20 = -160.
            int ddVerticalOffset = baseline - getHeight() + getPaddingTop() + getPaddingBottom() - getScrollY();

            setDropDownVerticalOffset(ddVerticalOffset);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        super.performFiltering(text, start, end, keyCode);

        // The framework filter still runs, but the list contents come from the search listener.
        performSearch(text, start, end);
    }

    private void performSearch(CharSequence text, int start, int end) {
        searchText = text.subSequence(start, end).toString();

        // A token "@ann" becomes the query "ann". A bare "@" becomes empty and starts no search.
        if (!searchText.isEmpty() && searchText.charAt(0) == '@') {
            searchText = searchText.subSequence(1, searchText.length()).toString();
        }

        if (onSearchListener == null || searchText.isEmpty()) return;

        // Cancelling the earlier runnable means only the latest query is sent, once typing pauses
        // for one second.
        if (searchRunnable != null) {
            getHandler().removeCallbacks(searchRunnable);
        }
        searchRunnable = () -> {
            onSearchListener.onSearch(searchText);
            isLoading = false;
        };
        getHandler().postDelayed(searchRunnable, SEARCH_DELAY_MILLIS);
        isLoading = true;
    }

    public void setMemberships(Collection<MentionableMembershipResponse> newMemberships) {
        memberships.clear();
        memberships.addAll(newMemberships);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        if (selectedItem instanceof MentionableMembershipResponse) {

            // Remembered here because replaceText receives only the converted string, not the
            // item.
            selectedMembership = (MentionableMembershipResponse) selectedItem;

            return MembershipHelper.getFullName(getContext(), selectedMembership.appendedMembership);
        }

        // Anything that is not a membership, including null, converts to an empty string.
        return "";
    }

    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();

        // Relies on selectedMembership from convertSelectionToString; the text argument is not
        // used.
        Spannable tag = TagSpan.getSpannable(getContext(), selectedMembership.appendedMembership);

        Editable editable = new SpannableStringBuilder(tag)
                .append(" ");

        int end = getSelectionEnd();
        // Replaces from the '@' to the caret. In "hi @an" with the caret at 6 the token starts at
        // 3, so "@an" becomes the tag followed by a space.
        int start = tokenizer.findTokenStart(getText(), end);

        getText().replace(start, end, tokenizer.terminateToken(editable));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // A length drop of exactly 1 is treated as a single-character delete, such as a backspace.
        if (lengthAfter - lengthBefore == -1) {
            removeTagSpans();
        }
    }

    private void removeTagSpans() {
        Editable text = getText();
        int end = getSelectionEnd();

        // Only a collapsed caret with a snapshot from beforeTextChanged is handled.
        if (getSelectionStart() != end || beforeTextChangedText == null) return;

        int length = beforeTextChangedText.length();
        TagSpan[] tagSpans = beforeTextChangedText.getSpans(0, length, TagSpan.class);

        for (TagSpan span : tagSpans) {
            // A tag whose end matched the caret before the change sat directly behind it, so the
            // deleted character was its last one. The rest of that tag is removed as well.
            if (beforeTextChangedText.getSpanEnd(span) == beforeTextChangedSelectionEnd) {
                text.replace(text.getSpanStart(span), text.getSpanEnd(span), "");
                text.removeSpan(span);
            }
        }
    }

    private final class TagAdapter extends BaseAdapter implements Filterable {

        private final TagFilter filter;

        TagAdapter() {
            filter = new TagFilter();
        }

        @Override
        public int getCount() {
            // While a search is pending, the count is always one, the loading row, whatever the
            // list holds.
            if (isLoading) return 1;

            return memberships.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the list give null. This happens for the loading row when no
            // memberships are held.
            if (position < memberships.size())
                return memberships.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            Object item = getItem(position);

            // Null items get id 0.
            if (item != null)
                return item.hashCode();
            else
                return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it already has the wanted type; otherwise a new
            // one is made.
            if (isLoading) {
                if (!(convertView instanceof ActivitiesLoadingView))
                    convertView = new ActivitiesLoadingView(getContext());
            } else {
                if (!(convertView instanceof TagMembershipView))
                    convertView = new TagMembershipView(parent.getContext());
            }

            // Only membership rows are bound, and searchText is passed along with the membership.
            if (convertView instanceof TagMembershipView && position < memberships.size()) {
                MentionableMembershipResponse membership = memberships.get(position);

                if (membership != null) {
                    ((TagMembershipView) convertView).setTagMembership(membership, searchText);
                }
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }

    private final class TagFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.count = memberships.size();
            results.values = memberships;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            adapter.notifyDataSetChanged();
        }
    }

    private static class TagTokenizer implements Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Scans back from the cursor to the nearest '@', skipping the cursor index when it
            // equals the length. In "hey @jo" with cursor 7 it returns 4. With no '@' the token
            // starts at the cursor and is empty.
            for (int i = cursor; i >= 0; i--) {
                if (i < text.length() && text.charAt(i) == '@') {
                    return i;
                }
            }
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // Returns the first whitespace at or after the cursor, or 0 when there is none.
            for (int i = cursor; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // No separator is added here because replaceText already appends a space.
            return text;
        }
    }
}
