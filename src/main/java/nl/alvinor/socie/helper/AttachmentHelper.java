/*
 * Opens an attachment through FileHelper, in the in-app PDF viewer, or in an external app. The
 * choice depends on whether the attachment has a local URI and on its file type. Also counts the
 * attachments that have a local URI.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.act.ActPdfViewer;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.images_files.Attachment;

public class AttachmentHelper {


    public static void openAttachment(Context context, Attachment attachment, Fragment fragment) {
        if (context == null || attachment == null) {
            return;
        }

        // Without a URI the attachment is handed to FileHelper. With one, a PDF goes to the in-app
        // viewer and any other type goes to an external viewer.
        if (attachment.getUri() == null || attachment.getUri().toString().isEmpty()) {
            FileHelper.openFile(context, attachment, fragment, null);
        } else {
            if ("application/pdf".equalsIgnoreCase(attachment.getFileType())) {
                // The viewer receives the attachment's URL for the current community, not its
                // local URI.
                openAttachmentInApp(context, attachment.getTitle(), attachment.getUrl(DataController.getInstance().getCommunity()), attachment.get_id());
            } else {
                openAttachment(context, attachment);
            }
        }
    }

    private static void openAttachmentInApp(Context context, String title, String url, String fileId) {
        Intent detailIntent = new Intent(context, ActPdfViewer.class);
        detailIntent.putExtra("title", title);
        detailIntent.putExtra("uri", url);
        detailIntent.putExtra("file_id", fileId);
        context.startActivity(detailIntent);
    }

    private static void openAttachment(Context context, Attachment attachment) {
        if (context == null || attachment == null || attachment.getUri() == null) {
            return;
        }

        Intent fileIntent = new Intent(Intent.ACTION_VIEW, attachment.getUri());
        fileIntent.setDataAndType(attachment.getUri(), attachment.getFileType());

        // The read grant lets the receiving app open a content URI it could not otherwise access.
        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fileIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(fileIntent);
    }

    public static int getNonUploadedAttachmentsSize(List<Attachment> attachments) {
        // Copies into an ArrayList, so the counting overload is chosen instead of this one calling
        // itself.
        return getNonUploadedAttachmentsSize(new ArrayList<>(attachments));
    }

    public static int getNonUploadedAttachmentsSize(ArrayList<Attachment> attachments) {
        int size = 0;

        if (attachments != null) {
            for (Attachment attachment : attachments) {
                // Each attachment with a URI counts once: two of three attachments with URIs give
                // 2. A null list gives 0.
                if (attachment.getUri() != null) {
                    size += 1;
                }
            }
        }

        return size;
    }
}
