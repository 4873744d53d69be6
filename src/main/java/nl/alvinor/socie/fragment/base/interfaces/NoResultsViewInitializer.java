/*
 * Configures a non-null NoResultsView when handed one and exposes the NoResultsView it uses.
 */
package nl.alvinor.socie.fragment.base.interfaces;

import androidx.annotation.NonNull;

import nl.alvinor.socie.widget.NoResultsView;

public interface NoResultsViewInitializer {
    void initNoResultsView(@NonNull NoResultsView noResultsView);
    NoResultsView getNoResultsView();
}
