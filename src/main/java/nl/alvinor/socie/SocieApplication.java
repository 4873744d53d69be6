/*
 * Application subclass that starts bundle-size logging and sets up the Fresco image pipeline at
 * launch, with downsampling on and the HTTP client from ApiClient.getOkHttpClient(). It then
 * registers itself for activity lifecycle callbacks. These callbacks keep currentActivity set to
 * the resumed activity and measure each saved-state bundle on create and on save, reporting any
 * over 1 MB to Crashlytics.
 */
package nl.alvinor.socie;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gu.toolargetool.TooLargeTool;

import java.util.Locale;

import nl.alvinor.socie.data.ApiClient;

public class SocieApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
	// Bundles larger than this are reported to Crashlytics
	private static final int MAX_BUNDLE_SIZE = 1048576; // 1MB

	/**
	 * Null from a pause until the next resume, so callers of getCurrentActivity must handle null.
	 */
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();

		TooLargeTool.startLogging(this);

		Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, ApiClient.getOkHttpClient())
				.setDownsampleEnabled(true)
				.build());

		// Without this registration, currentActivity is never set and no bundle is measured.
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops Fresco's cached images to give memory back when the system runs low.
		Fresco.getImagePipeline().clearCaches();
	}

	public Activity getCurrentActivity() {
		return this.currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	// Measures the parceled size of the bundle and reports it when it is too large
	private void checkBundleSize(Bundle bundle, Activity activity) {
		if (bundle != null) {
			Parcel parcel = Parcel.obtain();
			try {
				bundle.writeToParcel(parcel, 0);
				// dataSize is the number of bytes the bundle wrote; for example, 1,048,577 bytes
				// exceeds the 1,048,576 limit and is reported, while exactly 1,048,576 is not.
				int bundleSize = parcel.dataSize();
				Log.d("BundleChecker", "Bundle size: " + bundleSize + " bytes");
				if (bundleSize > MAX_BUNDLE_SIZE) {
					Log.e("BundleChecker", "Bundle size exceeds limit: " + bundleSize + " bytes");
					reportLargeBundleError(bundleSize, activity);
				}
			} finally {
				// Runs even if writeToParcel throws, so the pooled parcel always goes back.
				parcel.recycle();
			}
		}
	}

	private void reportLargeBundleError(int bundleSize, Activity activity) {
		String activityName = activity != null ? activity.getClass().getSimpleName() : "Unknown";
		String errorMessage = String.format(Locale.getDefault(), "Bundle size exceeds limit in %s: %d bytes", activityName, bundleSize);
		// Recorded as a non-fatal exception; nothing is thrown to the app.
		FirebaseCrashlytics.getInstance().recordException(new RuntimeException(errorMessage));
		Log.e("BundleChecker", errorMessage);
	}

	// ActivityLifecycleCallbacks methods

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// savedInstanceState is null on a first launch, so only recreated activities are measured.
		checkBundleSize(savedInstanceState, activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// not used
	}

	@Override
	public void onActivityResumed(Activity activity) {
		this.setCurrentActivity(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		this.setCurrentActivity(null);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// not used
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		checkBundleSize(outState, activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// not used
	}
}
