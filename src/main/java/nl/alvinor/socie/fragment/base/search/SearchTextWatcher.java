package nl.alvinor.socie.fragment.base.search;

import android.app.Activity;
import android.text.Editable;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.adapter.TextWatcherAdapter;

public class SearchTextWatcher extends TextWatcherAdapter {
	private OnSearchListener onSearchListener;
	private Activity activity;
	/**
	 * One timer is held so each keystroke can cancel the pending search before starting a new
	 * delay.
	 */
	private Timer timer;
	private int searchDelay;

	public SearchTextWatcher(Activity activity, OnSearchListener onSearchListener, int searchDelay) {
		this.activity = activity;
		this.onSearchListener = onSearchListener;
		this.searchDelay = searchDelay;
	}

	@Override
	public void afterTextChanged(final Editable s) {
		//cancel the already scheduled timer
		if (timer != null)
			timer.cancel();

		//schedule new timer
		timer = new Timer();
		// The timer runs off the main thread, so the callback is posted back to the UI thread
		// before it touches views.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(activity != null) {
					// s is read when the timer fires, so it holds the text as it is after the
					// delay.
					activity.runOnUiThread(() -> onSearchListener.OnSearch(s.toString()));
				}
			}
		}, getSearchDelayMilliseconds());
	}

	/**
	 * The amount of milliseconds required to pass after the user stops typing for the search to start.
	 **/
	public int getSearchDelayMilliseconds() {
		return searchDelay;
	}
}
