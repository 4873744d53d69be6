/*
 * Scans membership QR codes one at a time and has the server check each one. startScanning hides
 * the previous result and arms a single decode. The scanned text goes to the loader, whose
 * callback shows valid or invalid with the member's name and message; a failed request shows a
 * toast and arms the scanner again. The camera preview follows the activity's resume and pause,
 * and a refused camera permission closes the screen.
 */
package nl.alvinor.socie.act;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.KnltbHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.partners.allunited.AllUnitedQrCodeCheck;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Scans another member's membership QR code with the camera and shows whether the server accepts
 * it and whose it is. After each result the next code can be scanned.
 */
public class ActMembershipQrCodeScanner extends AppCompatActivity {

    /**
     * Request code that links onRequestPermissionsResult back to the request made in onCreate.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 101;

    private DecoratedBarcodeView barcodeView;
    private View progressBar;
    private View resultViewGroup;
    private TextView resultTitleTextView;
    private TextView resultTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scanner);
        ToolbarHelper.init(this, getString(R.string.qr_scanner_title), true);

        barcodeView = findViewById(R.id.barcode_view);
        // Only QR codes are decoded, so other barcode types in view are ignored.
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        progressBar = findViewById(R.id.progress_bar);
        resultViewGroup = findViewById(R.id.result_view_group);
        resultTitleTextView = findViewById(R.id.result_title_text_view);
        resultTextView = findViewById(R.id.result_text_view);
        findViewById(R.id.scan_again_button).setOnClickListener(v -> startScanning());

        // The camera is asked for here as well, for when the permission was withdrawn since the
        // screen that opened this one checked it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
        // Scanning is armed right away, even while the permission dialog is still open.
        startScanning();

        UtilAnalytics.logScreen(this, "MEMBERSHIP_QR_CODE_SCANNER", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview runs only between onResume and onPause, so the camera is released whenever
        // the screen is not in front.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Without the camera there is nothing to scan with.
        if (requestCode == CAMERA_PERMISSION_REQUEST && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void startScanning() {
        resultViewGroup.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // decodeSingle delivers one result and then stops, so each code is checked once until the
        // user taps scan again or a request fails.
        barcodeView.decodeSingle(result -> onScanned(result.getText()));
    }

    /**
     * The raw text of the code goes to the server as it is; nothing is parsed here.
     */
    private void onScanned(String scanData) {
        progressBar.setVisibility(View.VISIBLE);
        new VolleyFeedLoader(this, this).getAllUnitedQrCodeCheck(scanData);
    }

    public void onAllunitedQrCodeCheckResult(AllUnitedQrCodeCheck check) {
        progressBar.setVisibility(View.GONE);
        resultViewGroup.setVisibility(View.VISIBLE);

        resultTitleTextView.setText(check.isValid ? R.string.qr_scanner_valid : R.string.qr_scanner_invalid);
        // The name and message are combined by KnltbHelper.join. When that gives an empty text,
        // only the title is shown.
        String name = check.appendedMembership != null ? MembershipHelper.getFullName(this, check.appendedMembership) : null;
        String text = KnltbHelper.join(name, check.message);
        resultTextView.setText(text);
        resultTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The scanner restarts at once after a failure, so the same code can simply be scanned again.
     */
    public void requestFailed() {
        progressBar.setVisibility(View.GONE);
        ToastHelper.showSocieToast(this, R.string.common_request_failed);
        startScanning();
    }
}
