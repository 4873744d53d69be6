/*
 * Full-screen bottom sheet where the user builds a list of photos to add. Picked media arrive
 * through onActivityResult and are appended to imageUris; edits replace an entry in place and
 * removals drop one. Every change goes through updatePhotosView, which pushes the list to the grid
 * adapter and sets the made-changes flag by whether the list is empty. Saving with a non-empty
 * list dismisses the sheet and hands the list to the OnAddPhotosListener; saving with an empty
 * list shows an error snackbar instead.
 */
package nl.alvinor.socie.module.media.add_photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBaseBottomSheetFullScreen;
import nl.alvinor.socie.fragment.base.interfaces.NoResultsViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.RecycleViewInitializer;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class AddPhotosFragment extends AbstractBaseBottomSheetFullScreen implements RecycleViewInitializer, NoResultsViewInitializer {

    private final AddPhotosAdapter addPhotosAdapter = new AddPhotosAdapter();
    /**
     * The list of chosen photos that edits, removals and picks change; the adapter only receives
     * copies of it through setPhotos.
     */
    private final List<Uri> imageUris = new ArrayList<>();

    private OnAddPhotosListener onAddPhotosListener;
    private NoResultsView noResultsView;
    private RecyclerView photosRecyclerView;
    private Button addPhotosButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.add_photos_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noResultsView = view.findViewById(R.id.no_results_view);
        photosRecyclerView = view.findViewById(R.id.photos_recycler_view);
        addPhotosButton = view.findViewById(R.id.add_photos_button);

        addPhotosAdapter.setOnPhotoEditedListener((index, uri) -> {
            // Replaces the entry at the reported index in place, keeping the order of the other
            // photos.
            imageUris.set(index, uri);

            updatePhotosView();
        });

        addPhotosAdapter.setOnRemovePhotoListener(uri -> {
            // remove(Object) drops only the first equal URI, so if the same URI was picked twice
            // one copy stays.
            imageUris.remove(uri);

            updatePhotosView();
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart; the divider decoration is only added the first time.
        initRecycleView(photosRecyclerView);
        initNoResultsView(noResultsView);
        initAddPhotosBtn(addPhotosButton);
    }

    @Override
    public void initToolbar(BottomSheetToolbar toolbar) {
        super.initToolbar(toolbar);

        toolbar.setTitleText(R.string.media_add_photos);
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        // Three photos per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(addPhotosAdapter);
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new AddPhotosDividerDecoration(0));
        }
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        noResultsView.setIcon(R.string.fa_images);
        noResultsView.setText(null);
    }

    public void initAddPhotosBtn(Button addPhotosButton) {
        this.addPhotosButton.setOnClickListener(v -> {
            // The permission result and the picker result come back through the two callbacks
            // below, which pass them to the same helper.
            MediaPickerHelper.show(this);
        });
    }

    @Override
    public void onSave(boolean madeChanges) {
        if (madeChanges) {
            // The sheet is dismissed first, then the listener receives the live imageUris list
            // itself, not a copy.
            dismissAllowingStateLoss();

            if (onAddPhotosListener != null) {
                onAddPhotosListener.onAdd(imageUris);
            }
        } else {
            SnackbarHelper.showSocieErrorSnackbar(getContext(), getString(R.string.media_no_images_selected));
        }
    }

    public void setOnAddPhotosListener(OnAddPhotosListener onAddPhotosListener) {
        this.onAddPhotosListener = onAddPhotosListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, so the current list stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(requestCode, data, this::onMediaFilesPicked);
        }
    }

    private void onMediaFilesPicked(Collection<Uri> uris) {
        // Appends, so each pick adds to the photos already chosen; duplicates are not filtered
        // out.
        imageUris.addAll(uris);

        updatePhotosView();
    }

    private void updatePhotosView() {
        addPhotosAdapter.setPhotos(imageUris);

        // The count is read back from the adapter after setPhotos. An empty list shows the
        // no-results view and clears made-changes, so onSave then shows the error snackbar rather
        // than returning nothing.
        if (addPhotosAdapter.getItemCount() == 0) {
            noResultsView.setVisibility(View.VISIBLE);

            madeChanges(false);
        } else {
            noResultsView.setVisibility(View.GONE);

            madeChanges(true);
        }
    }


    @Override
    public NoResultsView getNoResultsView() {
        return noResultsView;
    }

    @FunctionalInterface
    public interface OnAddPhotosListener {
        void onAdd(Collection<Uri> imageUris);
    }

    /**
     * Grid divider that also reserves space below the last item, sized from the add-photos button.
     */
    private final class AddPhotosDividerDecoration extends SocieDividerDecoration {

        private AddPhotosDividerDecoration(int left) {
            super(left);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final RecyclerView.Adapter<?> adapter = parent.getAdapter();

            if (adapter != null) {
                final int itemCount = adapter.getItemCount();
                final int childAdapterPosition = parent.getChildAdapterPosition(view);

                // Only the item at the last adapter position gets the extra space; in the
                // three-column grid, other items on that row keep their normal bottom offset.
                if (childAdapterPosition + 1 == itemCount) {
                    int extraBottomPadding = 0;
                    final ViewGroup.LayoutParams layoutParams = addPhotosButton.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        extraBottomPadding = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    }
                    // For example, a button 144 px high with top and bottom margins of 16 px each
                    // gives a bottom offset of 176 px. This replaces the bottom the base class
                    // set, and layout params without margins count as 0.
                    outRect.bottom = addPhotosButton.getHeight() + extraBottomPadding;
                }
            }
        }
    }
}
