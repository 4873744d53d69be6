/*
 * Callback for a tapped search result, given the tapped view and the community that row shows.
 */
package nl.alvinor.socie.module.login.search_apps;

import android.view.View;

import nl.alvinor.socie.model.CommunitySearch;

public interface OnSearchAppViewClickListener {
    void onClick(final View view, final CommunitySearch community);
}
