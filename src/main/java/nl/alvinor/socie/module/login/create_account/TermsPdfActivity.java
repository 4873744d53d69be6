/*
 * Downloads the terms PDF on a background thread into a fixed cache file. Back on the main thread,
 * it renders every page to a bitmap and stacks the pages as image views. A download error, or a
 * file that PdfRenderer cannot open, ends in an error toast and closes the screen. Both UI steps
 * return early once the activity is finishing, because the download thread keeps running after the
 * user leaves.
 */
package nl.alvinor.socie.module.login.create_account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.io.ByteStreams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.http.HttpHelper;

/**
 * Shows the app's terms, a PDF from the terms URL, page by page at the width of the screen.
 */
public class TermsPdfActivity extends AppCompatActivity {

    /**
     * A single fixed name, so each load overwrites the previous copy in the cache directory
     * instead of adding another file.
     */
    private static final String FILE_NAME = "terms.pdf";

    private LinearLayout pagesViewGroup;
    private View progressBar;

    public static Intent getInstance(Context context) {
        return new Intent(context, TermsPdfActivity.class);
    }

    public TermsPdfActivity() {
        super(R.layout.terms_pdf_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.init(this, getString(R.string.registration_terms), true);

        pagesViewGroup = findViewById(R.id.pages_view_group);
        progressBar = findViewById(R.id.progress_bar);

        loadTerms();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The PDF is downloaded off the main thread into the cache and shown from there.
     */
    private void loadTerms() {
        String url = ActionHelper.getTermsUrl(this);
        File file = new File(getCacheDir(), FILE_NAME);

        new Thread(() -> {
            try {
                HttpURLConnection connection = HttpHelper.getHttpConnection(url);
                try (InputStream inputStream = connection.getInputStream();
                     OutputStream outputStream = new FileOutputStream(file)) {
                    ByteStreams.copy(inputStream, outputStream);
                }
                runOnUiThread(() -> showPdf(file));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                runOnUiThread(this::showLoadFailed);
            }
        }).start();
    }

    private void showPdf(File file) {
        // The user may have left during the download, and a finishing activity gets no pages.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);

        // Example: a 1080 px wide screen and an A4 page of 595 by 842 points give 1080 * 842 / 595
        // = 1528 px high. Multiplying before dividing keeps the integer result from losing
        // precision. At 4 bytes per ARGB_8888 pixel, that page takes about 6.6 MB.
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor)) {
            for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = pdfRenderer.openPage(i)) {
                    // Pages keep their aspect ratio at the width of the screen.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // render draws only the page content, so the bitmap is filled white first;
                    // otherwise transparent areas would show whatever is behind the view.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    ImageView pageImageView = new ImageView(this);
                    pageImageView.setAdjustViewBounds(true);
                    pageImageView.setImageBitmap(bitmap);
                    pagesViewGroup.addView(pageImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (IOException e) {
            // A download that is not a PDF ends up here too.
            FirebaseCrashlytics.getInstance().recordException(e);
            showLoadFailed();
        }
    }

    /**
     * Reached from the download thread through runOnUiThread and from showPdf, so it runs on the
     * main thread. It finishes the screen rather than leave it empty.
     */
    private void showLoadFailed() {
        if (isFinishing()) {
            return;
        }
        ToastHelper.showSocieErrorToast(this, R.string.common_request_failed);
        finish();
    }
}
