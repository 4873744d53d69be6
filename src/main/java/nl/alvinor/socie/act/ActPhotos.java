/*
 * Shows the photos passed in the intent as a three-column grid of square thumbnails and opens the
 * media viewer at the tapped one. onCreate merges the keyIds parcelable list and the images
 * serializable list into one list, ids first. The adapter works out each entry's thumbnail url
 * from its type, and the same list goes to MediaViewerFragment together with the tapped position.
 */
package nl.alvinor.socie.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.images_files.Image;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;

/**
 * All photos of a comment or a location as a grid of thumbnails; a tap opens the photo viewer at
 * that photo. The photos come as image ids ("keyIds") or as images ("images").
 */
public class ActPhotos extends AppCompatActivity {

    private static final int SPAN_COUNT = 3;

    /**
     * Holds KeyId and Image entries side by side. Adding the KeyId list to it compiles only
     * because KeyId is Serializable.
     */
    private final ArrayList<Serializable> photos = new ArrayList<>();

    public ActPhotos() {
        super(R.layout.act_photos);
    }

    /**
     * Fills only the images extra; onCreate reads keyIds as well when an intent carries them.
     */
    public static void startActivity(Context context, ArrayList<Image> images) {
        Intent intent = new Intent(context, ActPhotos.class);
        intent.putExtra("images", images);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<KeyId> keyIds = getIntent().getParcelableArrayListExtra("keyIds");
        if (keyIds != null) {
            photos.addAll(keyIds);
        }
        Serializable images = getIntent().getSerializableExtra("images");
        // The instanceof check also skips a missing extra, since null is never an instance.
        if (images instanceof ArrayList) {
            for (Object image : (ArrayList<?>) images) {
                photos.add((Serializable) image);
            }
        }

        // The title counts both kinds together, e.g. 2 ids and 3 images give 5.
        ToolbarHelper.init(this, getString(R.string.common_photos_many, String.valueOf(photos.size())), true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.setAdapter(new PhotosAdapter());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * An id gets its thumbnail url from ImageHelper, and an image gives its own url with the true
     * flag; any other type gives null.
     */
    private String getThumbUrl(Serializable photo) {
        if (photo instanceof KeyId) {
            return ImageHelper.getThumbImageById(this, ((KeyId) photo).get_id());
        } else if (photo instanceof Image) {
            return ((Image) photo).getUrl(this, true);
        }
        return null;
    }

    private class PhotosAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Before the grid has been measured its width is 0, so the screen width is used
            // instead; e.g. a width of 1080 gives tiles 360 pixels high.
            SimpleDraweeView imageView = new SimpleDraweeView(parent.getContext());
            // Square tiles: a third of the grid's width each way.
            int size = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() / SPAN_COUNT : getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return new PhotoViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            holder.imageView.setImageURI(getThumbUrl(photos.get(position)));
            // The position is read at tap time, not at bind time, so it stays right after the
            // holder is reused. The whole list is handed over, so the viewer gets every photo and
            // a start index.
            holder.imageView.setOnClickListener(v -> MediaViewerFragment.newInstance(photos, holder.getAdapterPosition())
                    .show(getSupportFragmentManager(), "MEDIA_VIEWER"));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView imageView;

        PhotoViewHolder(@NonNull SimpleDraweeView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
