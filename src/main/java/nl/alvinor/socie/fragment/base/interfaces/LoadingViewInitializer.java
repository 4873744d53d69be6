/*
 * Callback handed a non-null Lottie animation view to configure it.
 */
package nl.alvinor.socie.fragment.base.interfaces;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

public interface LoadingViewInitializer {
    void initLoadingView(@NonNull LottieAnimationView loadingAnimation);
}
