/*
 * Uploads the attachments that AttachmentHelper counts as not yet uploaded and reports the outcome
 * through a MutableLiveData supplied by the caller. Each successful upload copies the returned id
 * onto its attachment. A completed batch posts the whole input list, and a failure posts only the
 * attachments finished so far.
 */
package nl.alvinor.socie.module.attachments.repositories;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.helper.AttachmentHelper;
import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.repo.AbstractBaseRepository;
import nl.alvinor.socie.util.storage.FileSaver;

public class AttachmentRepository extends AbstractBaseRepository {

    public AttachmentRepository(Context context) {
        super(context);
    }

    public MutableLiveData<ArrayList<Attachment>> uploadAttachments(final MutableLiveData<ArrayList<Attachment>> result, final ArrayList<Attachment> attachments) {
        final ArrayList<Attachment> uploadedAttachments = new ArrayList<>();

        // When nothing is pending, the input is posted at once and no upload starts.
        if (AttachmentHelper.getNonUploadedAttachmentsSize(attachments) > 0) {
            new FileSaver<>(getContext(), "events", attachments)
                    .upload(new SocieCallback<Pair<KeyId, Attachment>>(getContext()) {

                        @Override
                        public void onSuccess(Pair<KeyId, Attachment> response) {
                            // The returned key's id is written onto the uploaded attachment
                            // itself, so the posted input list carries the new ids.
                            response.second.set_id(response.first.get_id());
                            uploadedAttachments.add(response.second);

                            // The pending count is recomputed from the input list on each success
                            // and compared with the number of uploads finished so far.
                            if (uploadedAttachments.size() == AttachmentHelper.getNonUploadedAttachmentsSize(attachments)) {
                                result.setValue(attachments);
                            }
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();

                            // On failure the result holds only the attachments uploaded before it,
                            // not the full input.
                            result.setValue(uploadedAttachments);
                        }
                    });
        } else {
            result.setValue(attachments);
        }

        // This is the same LiveData that was passed in; its value is set later, from the
        // callbacks.
        return result;
    }
}
