/*
 * Handles the keyboard's search action by dropping focus and hiding the keyboard; the search
 * itself is started by the text watcher, not here.
 */
package nl.alvinor.socie.fragment.base.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import nl.alvinor.socie.util.Util;

public class OnSearchEditorActionListener implements TextView.OnEditorActionListener {
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			view.clearFocus();
			Util.hideKeyboard(view);
			return true;
		}
		// Other actions return false, so the default handling still applies.
		return false;
	}
}
