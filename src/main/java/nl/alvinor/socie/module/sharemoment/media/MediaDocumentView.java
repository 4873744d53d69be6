/*
 * Shows one moment file as a tappable row with its extension and title. setFile supplies the file.
 * A tap either opens the file at once or, when its type is not yet known, first asks the server
 * for it by id and hands the result to an OnFileLoadedListener.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.module.sharemoment.OnFileLoadedListener;

public class MediaDocumentView extends FrameLayout implements View.OnClickListener {

    private final TextView extensionTextView;
    private final TextView titleTextView;

    private MomentFile momentFile;

    public MediaDocumentView(Context context) {
        this(context, null);
    }

    public MediaDocumentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.media_document_view, this);
        setOnClickListener(this);
        extensionTextView = findViewById(R.id.extension_text_view);
        titleTextView = findViewById(R.id.title_text_view);
    }

    /**
     * A tap before setFile, or after setFile(null), does nothing. A known fileType means the file
     * can be opened directly; a null fileType triggers a fetch of the file by its id first.
     */
    @Override
    public void onClick(View view) {
        if (momentFile != null) {
            if (momentFile.fileType != null) {
                FileHelper.openFile(getContext(), momentFile);
            } else {
                OnFileLoadedListener onFileLoadedListener = new OnFileLoadedListener(getContext(), momentFile);
                new VolleyFeedLoader(onFileLoadedListener, getContext()).getFile(momentFile.get_id());
            }
        }
    }

    /**
     * Passing null clears the stored file but leaves the previous extension and title texts on
     * screen.
     */
    public void setFile(MomentFile momentFile) {
        this.momentFile = momentFile;
        if (momentFile != null) {
            extensionTextView.setText(momentFile.extension);
            titleTextView.setText(momentFile.title);
        }
    }
}
