/*
 * Callback that the text watcher calls with the current search text.
 */
package nl.alvinor.socie.fragment.base.search;

public interface OnSearchListener {
	void OnSearch(String input);
}
