/*
 * Shows a header and a vertical list of attachment rows, each with extension and title, that open
 * the file when tapped. updateContent rebuilds every row on each call and hides the whole section
 * when the list is null or empty. The ViewHttpFileListener set on this widget is passed to
 * FileHelper.openFile on each tap.
 */
package nl.alvinor.socie.module.attachments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FragmentHelper;
import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.util.UtilAnalytics;

public class AttachmentListWidget extends FrameLayout {

    private LinearLayout llFile;
    private TextView tvFiles;
    private LinearLayout llFiles;
    private FileHelper.ViewHttpFileListener viewHttpFileListener;

    public AttachmentListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.attachment_list_widget, this);

        llFile = findViewById(R.id.llFile);
        tvFiles = findViewById(R.id.tvFiles);
        llFiles = findViewById(R.id.llFiles);

        // Hidden until updateContent receives a non-empty list.
        llFile.setVisibility(GONE);
    }

    public void updateContent(List<Attachment> attachments) {
        // Cleared before the empty check so an empty update also removes rows from an earlier
        // list.
        llFiles.removeAllViews();

        if (attachments == null || attachments.isEmpty()) {
            llFile.setVisibility(GONE);
            return;
        }

        llFile.setVisibility(VISIBLE);

        // One attachment uses the singular string; otherwise the count is formatted into the
        // plural string, e.g. three attachments pass "3".
        if (attachments.size() == 1) {
            tvFiles.setText(R.string.documents_files_single);
        } else {
            tvFiles.setText(getResources().getString(R.string.documents_files_many, String.valueOf(attachments.size())));
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Attachment attachment : attachments) {
            // Inflated without a parent, so the row is attached only by the addView at the end of
            // the loop.
            LinearLayout fileLayout = (LinearLayout) inflater.inflate(R.layout.widget_file, null);
            ((TextView) fileLayout.findViewById(R.id.tvExtension)).setText(attachment.getExtension());
            ((TextView) fileLayout.findViewById(R.id.tvTitle)).setText(attachment.getTitle());

            fileLayout.findViewById(R.id.llFile).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at tap time, not when the row is built, so
                    // setting it after updateContent still takes effect; the analytics event is
                    // logged after the open call.
                    FileHelper.openFile(getContext(), attachment, FragmentHelper.getFragment(getContext()), viewHttpFileListener);
                    UtilAnalytics.logEvent(getContext(), "FILE_DOWNLOADED");
                }
            });

            llFiles.addView(fileLayout);
        }
    }

    public void setViewHttpFileListener(FileHelper.ViewHttpFileListener viewHttpFileListener) {
        this.viewHttpFileListener = viewHttpFileListener;
    }
}
