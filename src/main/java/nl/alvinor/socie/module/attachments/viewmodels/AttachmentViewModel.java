/*
 * Holds the working list of attachments as LiveData and passes upload requests to
 * AttachmentRepository. reset starts either an empty list or a deep copy of a given list. add and
 * remove change the current list in place and then set it again so observers are notified. Each
 * upload call returns a fresh LiveData that the repository fills.
 */
package nl.alvinor.socie.module.attachments.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.module.attachments.repositories.AttachmentRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class AttachmentViewModel extends AbstractBaseViewModel<AttachmentRepository> {

    /**
     * Never null after construction, because the constructor calls reset().
     */
    private MutableLiveData<ArrayList<Attachment>> liveAttachments;
    private ArrayList<Attachment> originalAttachments;

    public AttachmentViewModel(AttachmentRepository repository) {
        super(repository);
        reset();
    }

    public void reset() {
        // Here the live value is the same list object as originalAttachments, so adding or
        // removing also changes originalAttachments.
        originalAttachments = new ArrayList<>();
        liveAttachments = new MutableLiveData<>(originalAttachments);
    }

    public void reset(ArrayList<Attachment> originalAttachments) {
        this.originalAttachments = originalAttachments;
        // Each attachment is copied, so edits leave the caller's list and its attachments
        // untouched.
        liveAttachments = new MutableLiveData<>(deepCopyAttachments(originalAttachments));
    }

    /**
     * A single picked document arrives in getData() and several arrive in getClipData(). getData()
     * is checked first, and an intent with neither adds nothing.
     */
    public void addAttachment(Context context, Intent intent) {
        if (intent.getData() != null) {
            // Get the single document's Uri
            Uri uri = intent.getData();
            addAttachment(new Attachment(context, uri));
        } else if (intent.getClipData() != null) {
            // Get the selected documents Uri's
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                Uri uri = intent.getClipData().getItemAt(i).getUri();
                addAttachment(new Attachment(context, uri));
            }
        }
    }

    public void addAttachment(Attachment attachment) {
        final ArrayList<Attachment> attachments = liveAttachments.getValue();
        // The list is changed in place and then set again, because setValue is what notifies
        // observers.
        attachments.add(attachment);

        liveAttachments.setValue(attachments);
    }

    public LiveData<ArrayList<Attachment>> getAttachments() {
        return liveAttachments;
    }

    public void removeAttachment(Attachment attachment) {
        if (liveAttachments.getValue() != null) {
            ArrayList<Attachment> attachments = liveAttachments.getValue();

            // Every element equal to the given attachment is removed, so all duplicates go. With
            // no match the list is unchanged, but observers are still notified.
            for (Iterator<Attachment> iterator = attachments.iterator(); iterator.hasNext(); ) {
                Attachment iteratorAttachment = iterator.next();
                if (iteratorAttachment.equals(attachment)) {
                    iterator.remove();
                }
            }

            liveAttachments.setValue(attachments);
        }
    }

    private ArrayList<Attachment> deepCopyAttachments(ArrayList<Attachment> originalAttachments) {
        ArrayList<Attachment> attachments = new ArrayList<>();

        for (Attachment originalAttachment : originalAttachments) {
            attachments.add(new Attachment(originalAttachment));
        }

        return attachments;
    }

    public LiveData<ArrayList<Attachment>> uploadAttachments(List<Attachment> attachments) {
        return uploadAttachments(new ArrayList<>(attachments));
    }

    public LiveData<ArrayList<Attachment>> uploadAttachments(ArrayList<Attachment> attachments) {
        final MutableLiveData<ArrayList<Attachment>> result = new MutableLiveData<>();
        // For a null or empty list the returned LiveData never receives a value, so its observers
        // are not called.
        if (attachments != null && !attachments.isEmpty()) {
            getRepository().uploadAttachments(result, attachments);
        }

        return result;
    }
}
