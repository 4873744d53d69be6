/*
 * Setup hooks that a widget runs on its own views: a general init plus one step each for the
 * no-results view and the loading view.
 */
package nl.alvinor.socie.widget.base.interfaces;

import com.airbnb.lottie.LottieAnimationView;

import nl.alvinor.socie.widget.NoResultsView;

public interface SocieBaseWidgetInitializers {

    void init();

    void initNoResultsView(NoResultsView no_results);

    void initLoadingView(LottieAnimationView loading);
}
