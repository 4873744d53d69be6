/*
 * Bottom sheet for editing a list of attachments: it shows them with drag-and-drop reordering,
 * adds files picked from the system content picker, and offers view, rename and remove through a
 * second options sheet. The AttachmentViewModel holds the working list; init seeds it from the
 * constructor's list, and setupList observes it so each add or remove re-renders the list. Done
 * passes the view model's current list to the save listener and dismisses. setupList relies on the
 * adapter and view model that init creates, so init has to run first.
 */
package nl.alvinor.socie.module.attachments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.bottomsheet.BottomSheetAddAbstract;
import nl.alvinor.socie.listeners.DisableScrollOnParentListener;
import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.module.attachments.adapters.AttachmentAdapter;
import nl.alvinor.socie.module.attachments.interfaces.OnAttachmentSave;
import nl.alvinor.socie.module.attachments.models.AttachmentItemWidgetState;
import nl.alvinor.socie.module.attachments.repositories.AttachmentRepository;
import nl.alvinor.socie.module.attachments.viewmodels.AttachmentViewModel;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.drag_and_drop.DragAndDropAdapter;
import nl.alvinor.socie.util.drag_and_drop.DragAndDropRecycleListener;
import nl.alvinor.socie.viewmodel.ViewModelProvider;

public class BottomSheetAddAttachment extends BottomSheetAddAbstract<Attachment> {

    /**
     * Marks this sheet's picker result in onActivityResult; other request codes go to the
     * superclass.
     */
    private static final int REQUEST_CODE_FILE_UPLOAD = 5622;

    private AttachmentViewModel attachmentViewModel;

    private DragAndDropRecycleListener dragAndDropRecycleListener;
    /**
     * The row last put into rename mode; onSave returns it to display state.
     */
    private AttachmentItemWidget attachmentItemWidget;
    private BottomSheetAttachmentOptions bottomSheetAttachmentOptions;

    /**
     * A private copy of the constructor's list, so later changes to the caller's list do not reach
     * it; empty when the no-argument constructor is used.
     */
    private final ArrayList<Attachment> attachmentsInput = new ArrayList<>();

    private OnAttachmentSave onAttachmentSave;

    private AttachmentAdapter attachmentAdapter;

    public BottomSheetAddAttachment() {
    }

    public BottomSheetAddAttachment(List<Attachment> attachmentsInput) {
        super();
        if (attachmentsInput != null) {
            this.attachmentsInput.addAll(attachmentsInput);
        }
    }

    @Override
    protected void init() {
        //Setup Adapter
        attachmentAdapter = new AttachmentAdapter();
        attachmentAdapter.setOnAttachmentClick(this::onAttachmentClick);
        attachmentAdapter.setOnAttachmentItemWidgetStateChange(this::onAttachmentChange);

        bottomSheetAttachmentOptions = new BottomSheetAttachmentOptions(requireContext());
        bottomSheetAttachmentOptions.setOnAttachmentRemoved(this::onAttachmentRemove);
        bottomSheetAttachmentOptions.setOnAttachmentNameChange(this::onAttachmentNameChange);

        attachmentViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(AttachmentViewModel.class, AttachmentRepository.class);
        // Seeds the view model's working list with the input; later add, remove and save calls act
        // on that list.
        attachmentViewModel.reset(attachmentsInput);

        setOnClickListener(this::addAttachmentClickListener);

        // Renders the input directly, before the observer in setupList is attached.
        updateContent(attachmentsInput);
    }

    @Override
    protected void setupToolbar() {

        bottomSheetToolbar.setTitleText(R.string.common_attachments);
        bottomSheetToolbar.setLeftOnClickListener(this::onCancel);
        bottomSheetToolbar.setRightOnClickListener(this::onSave);
        bottomSheetToolbar.setRightText(R.string.common_done);
    }

    @Override
    protected void setupList() {
        //Setup RecyclerView to support drag and drop
        DragAndDropAdapter dragAndDropAdapter = new DragAndDropAdapter<>(attachmentAdapter);

        dragAndDropRecycleListener = new DragAndDropRecycleListener(dragAndDropAdapter);
        // The touch helper drives drags through this listener, whose long-press drag is switched
        // on and off in onAttachmentChange.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragAndDropRecycleListener);

        stretchedListWidget.setAdapter(dragAndDropAdapter);
        stretchedListWidget.setNoResultsText(Util.getEventString(getContext(), R.string.events_add_attachments, R.string.events_add_attachments_scipio));
        stretchedListWidget.setNoResultsImage(R.drawable.documents_illustration);
        stretchedListWidget.addOnItemTouchListener(new DisableScrollOnParentListener());
        stretchedListWidget.addItemTouchHelper(itemTouchHelper);
        stretchedListWidget.setFocusable(true);
        stretchedListWidget.setFocusableInTouchMode(true);
        stretchedListWidget.requestFocus();

        // Every change to the view model's list re-runs updateContent while this sheet's lifecycle
        // is active.
        attachmentViewModel.getAttachments().observe(this, this::updateContent);

        stretchedListWidget.setLoading(false);
    }

    @Override
    protected void onSave(View view) {

        if (onAttachmentSave != null) {
            // Sends the view model's current list to the listener; nothing is sent if no listener
            // is set.
            onAttachmentSave.save(attachmentViewModel.getAttachments().getValue());
        }

        if (attachmentItemWidget != null) {
            // Ends a rename still in progress before the sheet closes.
            attachmentItemWidget.setWidgetState(AttachmentItemWidgetState.DISPLAY_ATTACHMENT);
        }
        dismiss();
    }


    private void onAttachmentClick(AttachmentItemWidget attachmentItemWidget, Attachment attachment) {
        // Only a row in DISPLAY_ATTACHMENT opens the options sheet, which gets the row and
        // attachment so its callbacks can act on them.
        if (attachmentItemWidget.getWidgetState().equals(AttachmentItemWidgetState.DISPLAY_ATTACHMENT)) {
            bottomSheetAttachmentOptions.updateContent(attachmentItemWidget, attachment);
            bottomSheetAttachmentOptions.show();
        }
    }


    private void onAttachmentChange(AttachmentItemWidgetState attachmentItemWidgetState) {
        // Long-press drag is on for every state except EDIT_NAME_ATTACHMENT, so no row can be
        // dragged while one is being renamed.
        dragAndDropRecycleListener.setLongPressDrag(true);

        if (attachmentItemWidgetState.equals(AttachmentItemWidgetState.EDIT_NAME_ATTACHMENT)) {
            dragAndDropRecycleListener.setLongPressDrag(false);
        }
    }


    private void onAttachmentRemove(AttachmentItemWidget attachmentItemWidget, Attachment attachment) {
        // Removing from the view model triggers the observer, which re-renders the list without
        // this attachment.
        attachmentViewModel.removeAttachment(attachment);
        madeChanges();
    }


    private void onAttachmentNameChange(AttachmentItemWidget attachmentItemWidget, Attachment attachment) {
        if (attachmentItemWidget != null) {
            this.attachmentItemWidget = attachmentItemWidget;
            // Edit state enables the row's title input; the soft input mode then keeps the
            // keyboard shown for typing the new name.
            this.attachmentItemWidget.setWidgetState(AttachmentItemWidgetState.EDIT_NAME_ATTACHMENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    private void addAttachmentClickListener(View view) {

        String accountType = DataController.getInstance().getCommunity().getAccountType();
        // Communities with the START account type get showSociePlusScreen instead of the file
        // picker.
        if (accountType.equalsIgnoreCase("START")) {
            showSociePlusScreen(view);
        } else {
            // Opens the system picker for any type, narrowed by the white-listed MIME types, and
            // allows several files in one pick.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, Util.WHITE_LIST_FILE_TYPES);
            startActivityForResult(intent, REQUEST_CODE_FILE_UPLOAD);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request with data is handled here; a cancel or another
        // request code falls through to the superclass.
        if (requestCode == REQUEST_CODE_FILE_UPLOAD && resultCode == Activity.RESULT_OK && data != null) {
            addAttachment(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void addAttachment(Intent data) {
        // The view model reads the picked file or files from the intent; the observer then shows
        // them.
        attachmentViewModel.addAttachment(getContext(), data);
    }

    @Override
    protected void setDescriptionVisibility(List<Attachment> attachments) {
        // The description is shown only when there is at least one attachment.
        description.setVisibility(View.GONE);
        if (attachments != null && !attachments.isEmpty()) {
            description.setVisibility(View.VISIBLE);
        }
    }

    public void setOnAttachmentSave(OnAttachmentSave onAttachmentSave) {
        this.onAttachmentSave = onAttachmentSave;
    }

    @Override
    public void updateContent(List<Attachment> attachments) {
        // Shared by init for the first render and by the view model observer for every later
        // change.
        setDescriptionVisibility(attachments);
        stretchedListWidget.updateContent(attachments);
        stretchedListWidget.setLoading(false);
    }
}
