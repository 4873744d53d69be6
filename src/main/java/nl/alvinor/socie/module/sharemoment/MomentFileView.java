/*
 * Shows one file of a moment as a row with its extension and title; setMomentFile must be called
 * before the row is tapped or drawn. A tap opens the file through FileHelper when its fileType is
 * known, and otherwise fetches the file by id first, with OnFileLoadedListener taking the result.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.images_files.MomentFile;

public class MomentFileView extends FrameLayout implements View.OnClickListener {

    private final TextView extensionTextView;
    private final TextView titleTextView;

    private MomentFile file;

    public MomentFileView(Context context) {
        super(context);
        inflate(context, R.layout.moment_file_view, this);

        setOnClickListener(this);

        extensionTextView = findViewById(R.id.extension_text_view);
        titleTextView = findViewById(R.id.title_text_view);
    }

    @Override
    public void onClick(View v) {
        // Without a fileType the file cannot be opened directly, so it is loaded by id first.
        if (file.fileType != null) {
            FileHelper.openFile(getContext(), file);
        } else {
            OnFileLoadedListener onFileLoadedListener = new OnFileLoadedListener(getContext(), file);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onFileLoadedListener, getContext());
            volleyFeedLoader.getFile(file.get_id());
        }
    }

    /**
     * Replaces the file and redraws both labels at once.
     */
    public void setMomentFile(MomentFile file) {
        this.file = file;
        updateView();
    }

    private void updateView() {
        extensionTextView.setText(file.extension);
        titleTextView.setText(file.title);
    }
}
