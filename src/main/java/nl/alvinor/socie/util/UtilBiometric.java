/*
 * Static checks for biometric login: Android version, fingerprint hardware, enrolled fingerprints
 * and the fingerprint permission.
 */
package nl.alvinor.socie.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * What the device offers for biometric login: BiometricPrompt from Android 9, fingerprint from
 * Android 6.
 */
public class UtilBiometric {

    public static boolean isBiometricPromptEnabled() {
        // API 28 and up, where BiometricPrompt exists.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isSdkVersionSupported() {
        // API 23 and up, the first release with the platform fingerprint API.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isHardwareSupported(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * True when at least one fingerprint is enrolled.
     */
    public static boolean isFingerprintAvailable(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static boolean isPermissionGranted(Context context) {
        // USE_FINGERPRINT is a normal permission, granted at install when it is declared in the
        // manifest.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }
}
