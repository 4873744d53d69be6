/*
 * A camera preview decodes one QR code at a time, and each decoded text goes to the loader, which
 * calls back onAllUnitedCheckInResult or requestFailed. After one decode nothing more is read
 * until startScanning runs again, either from the scan-again button or after a failed request. The
 * progress bar covers the time a request is running, and the result panel shows a refusal. A
 * successful check-in changes the extra-fields map of the membership object held by DataController
 * in place.
 */
package nl.alvinor.socie.act.tennis;

import android.Manifest;
import android.app.Activity;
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
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.check_in.AllUnitedCheckInStatus;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Checks the member in by scanning the club's check-in QR code. A successful check-in is written
 * to the member's extra fields, where the menu and the web shop read it, and closes the screen
 * with RESULT_OK; a refused one shows the server's reason and lets the member scan again.
 */
public class ActAllUnitedCheckInScanner extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult. It only has to be unique among the requests this
     * activity makes.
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
        ToolbarHelper.init(this, getString(R.string.check_in_scanner_title), true);

        barcodeView = findViewById(R.id.barcode_view);
        // Only QR codes are decoded, so any other barcode in front of the camera is ignored.
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        progressBar = findViewById(R.id.progress_bar);
        resultViewGroup = findViewById(R.id.result_view_group);
        resultTitleTextView = findViewById(R.id.result_title_text_view);
        resultTextView = findViewById(R.id.result_text_view);
        findViewById(R.id.scan_again_button).setOnClickListener(v -> startScanning());

        // The screens that open this one do not ask for the camera themselves.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in onRequestPermissionsResult. The decoder is set up right
            // away either way, and the camera preview itself runs from onResume.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
        startScanning();

        UtilAnalytics.logScreen(this, "ALLUNITED_CHECK_IN_SCANNER", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the screen is in the foreground; onPause releases it again.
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

        // Without the camera there is nothing to scan with; the caller sees RESULT_CANCELED.
        if (requestCode == CAMERA_PERMISSION_REQUEST && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Clears the previous outcome and the progress bar. decodeSingle delivers only the first code
     * it finds, so each scan leads to exactly one request.
     */
    private void startScanning() {
        resultViewGroup.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        barcodeView.decodeSingle(result -> onScanned(result.getText()));
    }

    private void onScanned(String qrData) {
        // The progress bar stays up until the loader answers, and no decode runs in the meantime.
        progressBar.setVisibility(View.VISIBLE);
        new VolleyFeedLoader(this, this).checkInAllUnitedQrCode(qrData);
    }

    public void onAllUnitedCheckInResult(AllUnitedCheckInStatus status) {
        progressBar.setVisibility(View.GONE);

        // Both conditions must hold. E.g. isCheckedIn true with a null checkOutDate is handled as
        // a refusal and shows the result panel.
        if (status.isCheckedIn && status.checkOutDate != null) {
            // The same two extra fields the server sends with the membership, so the check-in
            // shows at once without reloading it.
            Membership membership = DataController.getInstance().getMeMembership();
            // Updates only when the membership and its extra-fields map exist. Without them the
            // check-in still counts and the screen still closes.
            if (membership != null && membership.getExtraFields() != null) {
                Map<String, Object> extraFields = membership.getExtraFields();
                extraFields.put("isCheckedIn", Boolean.TRUE);
                extraFields.put("checkOutDate", status.checkOutDate);
            }

            ToastHelper.showSocieToast(this, R.string.check_in_scanner_checked_in, R.string.fa_check);
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        // The panel stays until scan again is tapped, since scanning is not restarted here.
        resultViewGroup.setVisibility(View.VISIBLE);
        resultTitleTextView.setText(R.string.check_in_scanner_failed);
        resultTextView.setText(status.message);
        // A null or empty message hides the text line, so only the failed title remains.
        resultTextView.setVisibility(TextUtils.isEmpty(status.message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Unlike a refusal, a failed request shows no result panel and restarts scanning at once.
     */
    public void requestFailed() {
        progressBar.setVisibility(View.GONE);
        ToastHelper.showSocieToast(this, R.string.common_request_failed);
        startScanning();
    }
}
