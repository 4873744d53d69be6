/*
 * Wraps an EditText and a clear button from an inflated layout into a debounced search field. Each
 * text change cancels the pending timer; then, if a listener is set, it either reports the trimmed
 * phrase as too short, or reports it as started and schedules a new timer that delivers it again
 * after the delay on the UI thread. The minimum length and the delay both stay zero until their
 * setters are called.
 */
package nl.alvinor.socie.widget.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.util.Util;

public class SearchEditText extends FrameLayout {

	private final View clearButton;
	private final EditText editText;

	private OnSearchListener onSearchListener;
	private int minimalSearchLength;
	private Timer searchTimer;
	private int searchDelayMillis;

	public SearchEditText(Context context) {
		this(context, null);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.search_edit_text, this);

		// icon(s)
		final TextDrawable drawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_search);
		drawable.setColor(getResources().getColor(R.color.txtSecondaryLighter));

		// edit text
		editText = findViewById(R.id.edit_text);
		editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		// Only the search action is consumed, after hiding the keyboard; other actions return
		// false so their default handling still runs.
		editText.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				Util.hideKeyboard(v);
				return true;
			}
			return false;
		});
		editText.addTextChangedListener(new SearchTextWatcher());

		// clear button
		clearButton = findViewById(R.id.clear_button);
		// Setting null text fires afterTextChanged with empty text, which hides this button again.
		clearButton.setOnClickListener(view -> editText.setText(null));
	}

	public void setMinimalSearchLength(int minimalSearchLength) {
		this.minimalSearchLength = minimalSearchLength;
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	public void setSearchDelayMillis(int searchDelayMillis) {
		this.searchDelayMillis = searchDelayMillis;
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Posted so the keyboard is shown after the current focus request has been handled.
		post(() -> TextViewHelper.showKeyboard(editText));

		return super.requestFocus(direction, previouslyFocusedRect);
	}

	private class SearchTextWatcher extends TextWatcherAdapter {

		@Override
		public void afterTextChanged(Editable s) {
			final String trimmedSearchPhrase = s.toString().trim();

			// Cancelling first gives the debounce: with a 300 ms delay, typing "a" then "ab" 100
			// ms apart drops the task for "a", so only "ab" reaches afterSearchDelay.
			if (searchTimer != null) {
				searchTimer.cancel();
			}

			if (onSearchListener != null) {
				// The check uses the trimmed text: with a minimum of 3, "  ab " trims to "ab",
				// length 2, so only onLengthBelowMinimum fires.
				if (trimmedSearchPhrase.length() >= minimalSearchLength) {
					searchTimer = new Timer();
					searchTimer.schedule(new SearchTimerTask(trimmedSearchPhrase), searchDelayMillis);
					onSearchListener.onSearchStarted(trimmedSearchPhrase);
				} else {
					onSearchListener.onLengthBelowMinimum(trimmedSearchPhrase);
				}
			}

			// Visibility uses the untrimmed length, so whitespace alone still shows the button.
			if (s.length() == 0) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
				// Posted because the button's width is only known after layout; using it as right
				// padding keeps typed text from running under the button.
				editText.post(() -> editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), clearButton.getWidth(), editText.getPaddingBottom()));
			}
		}
	}

	/**
	 * A class with empty methods, so callers override only the callbacks they need.
	 */
	public static class OnSearchListener {
		public void onSearchStarted(String searchPhrase) {
		}

		public void onLengthBelowMinimum(String searchPhrase) {
		}

		public void afterSearchDelay(String searchPhrase) {
		}
	}

	private final class SearchTimerTask extends TimerTask {

		private final String searchText;

		private SearchTimerTask(String searchText) {
			this.searchText = searchText;
		}

		@Override
		public void run() {
			final Activity activity = Util.getActivityByContext(getContext());
			if (activity != null && onSearchListener != null) {
				activity.runOnUiThread(() -> onSearchListener.afterSearchDelay(searchText));
			}
		}
	}
}
