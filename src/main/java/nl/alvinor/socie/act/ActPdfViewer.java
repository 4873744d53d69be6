/*
 * Shows a PDF as a vertical stack of images, one per page, at the full screen width. onCreate
 * takes the url or uri extra and hands it to FileHelper, which calls onFileDownloadedResult with
 * the bytes. Those bytes are written to the cache directory, named after file_id, and rendered
 * with PdfRenderer. Each failure along the way shows an error toast and closes the screen.
 */
package nl.alvinor.socie.act;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Shows a PDF file of the community page by page at the width of the screen. The file is
 * downloaded by FileHelper, which hands the bytes to onFileDownloadedResult.
 */
public class ActPdfViewer extends AppCompatActivity {

    private LinearLayout pagesViewGroup;
    private View progressBar;
    private String fileId;

    public ActPdfViewer() {
        super(R.layout.act_pdf_viewer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.init(this, getIntent().getStringExtra("title"), true);

        pagesViewGroup = findViewById(R.id.pages_view_group);
        progressBar = findViewById(R.id.progress_bar);

        fileId = getIntent().getStringExtra("file_id");
        // Files are opened with the url extra, attachments with the uri extra.
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            url = getIntent().getStringExtra("uri");
        }

        if (url == null) {
            showLoadFailed();
            return;
        }
        // The result comes back later through onFileDownloadedResult, and the progress bar stays
        // visible until then.
        new FileHelper().UriToBytesArray(this, url);

        UtilAnalytics.logScreen(this, "DOCUMENTS_ITEM", "file_id", fileId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The downloaded file, or null when it could not be fetched.
     */
    public void onFileDownloadedResult(byte[] bytes) {
        // The download can finish after the user has left; nothing is written or rendered then.
        if (isFinishing()) {
            return;
        }
        if (bytes == null) {
            showLoadFailed();
            return;
        }

        // Without a file_id the name falls back to file.pdf.
        File file = new File(getCacheDir(), (fileId != null ? fileId : "file") + ".pdf");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(bytes);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            showLoadFailed();
            return;
        }
        showPdf(file);
    }

    private void showPdf(File file) {
        progressBar.setVisibility(View.GONE);

        int width = getResources().getDisplayMetrics().widthPixels;
        // All pages are rendered at once. The renderer and descriptor close when the loop ends,
        // while the bitmaps stay in the image views.
        try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor)) {
            for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = pdfRenderer.openPage(i)) {
                    // Pages keep their aspect ratio at the width of the screen.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // Pages without a background of their own would otherwise appear transparent.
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
     * Also used before any download starts, when neither extra was given.
     */
    private void showLoadFailed() {
        ToastHelper.showSocieErrorToast(this, R.string.common_request_failed);
        finish();
    }
}
