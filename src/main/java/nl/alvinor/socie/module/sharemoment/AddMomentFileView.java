/*
 * Shows one attached file as a tappable row with its extension and title, plus a remove button
 * that forwards to an optional OnRemoveListener. A tap picks how to open the file from the wrapped
 * MomentFileViewModel. If its MomentFile has an id, the file opens directly when fileType is
 * known; otherwise a VolleyFeedLoader fetches it by id first. If there is no id, an ACTION_VIEW
 * intent is sent for the local uri and mime type. setMomentFile must be called before the view is
 * tapped, because onClick reads the model without a null check.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.SnackbarHelper;

public class AddMomentFileView extends FrameLayout implements View.OnClickListener {

    public interface OnRemoveListener {
        void remove();
    }

    private MomentFileViewModel momentFile;

    /**
     * May stay null; the remove button then does nothing when tapped.
     */
    public OnRemoveListener onRemoveListener;

    private final TextView extensionTextView;
    private final TextView titleTextView;

    public AddMomentFileView(Context context) {
        super(context);
        inflate(context, R.layout.add_moment_file_view, this);

        setOnClickListener(this);

        extensionTextView = findViewById(R.id.extension_text_view);
        titleTextView = findViewById(R.id.title_text_view);

        TextView removeButton = findViewById(R.id.remove_button);
        removeButton.setOnClickListener(new OnRemoveClikListener());
    }

    private class OnRemoveClikListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (onRemoveListener != null) {
                onRemoveListener.remove();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The id decides the path: with an id the file goes through FileHelper or the loader, and
        // without one it is opened from the local uri.
        if (momentFile.momentFile.get_id() != null) {
            if (momentFile.momentFile.fileType != null) {
                FileHelper.openFile(getContext(), momentFile.momentFile);
            } else {
                // Without a fileType, the file is fetched by id and OnFileLoadedListener receives
                // the result together with the context and file.
                OnFileLoadedListener onFileLoadedListener = new OnFileLoadedListener(getContext(), momentFile.momentFile);
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onFileLoadedListener, getContext());
                volleyFeedLoader.getFile(momentFile.momentFile.get_id());
            }

        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Lets the receiving app read the uri, which it might not otherwise have access
                // to.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(momentFile.uri, momentFile.mimeType);
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // Shown when no installed app handles ACTION_VIEW for this uri and mime type.
                SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_dialog_no_app_title);
            }
        }
    }

    /**
     * Replaces the model and redraws the extension and title at once.
     */
    public void setMomentFile(MomentFileViewModel momentFile) {
        this.momentFile = momentFile;
        updateView();
    }

    private void updateView() {
        extensionTextView.setText(momentFile.momentFile.extension);
        titleTextView.setText(momentFile.momentFile.title);
    }
}
