/*
 * Lets callers switch a widget between its loading, content and no-results states.
 */
package nl.alvinor.socie.widget.base.interfaces;

public interface SocieBaseWidget {

    void setLoading(boolean loading);

    void setNoResults(String str);

    void setNoResults(int resId);

    void setNoResultsVisible(boolean visible);
}
