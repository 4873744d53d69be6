/*
 * newInstance creates a dark-themed sheet first, because every option's click listener wraps its
 * action so that the sheet closes. It then adds share and download for one image URL, plus a
 * report option only when an album photo is given. The options appear in that order: share,
 * download, report.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.listeners.CloseBottomSheetOnClickListener;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.media.AlbumPhotosResponse;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaItem;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerPhotoFragment;
import nl.alvinor.socie.module.media.mediaviewer.OnDownloadClickListener;
import nl.alvinor.socie.module.media.mediaviewer.OnShareClickListener;

/**
 * Builds the media viewer's menu for one album photo: share, download and, for an album photo,
 * report. The photo is either an album photo or a media item of an external album.
 */
public class PhotoBottomSheetBuilder {

    private final MediaViewerPhotoFragment fragment;
    private final MediaAlbum album;
    /**
     * Used only when photo is null, and in that case it must not be null, since its URL becomes
     * the shared and downloaded image.
     */
    private final MediaItem mediaItem;
    private final AlbumPhotosResponse photo;

    public PhotoBottomSheetBuilder(MediaViewerPhotoFragment fragment, MediaAlbum album, MediaItem mediaItem, AlbumPhotosResponse photo) {
        this.fragment = fragment;
        this.album = album;
        this.mediaItem = mediaItem;
        this.photo = photo;
    }

    public GenericBottomSheet newInstance() {
        // requireContext throws if the fragment is not attached.
        Context context = fragment.requireContext();
        GenericBottomSheet bottomSheet = GenericBottomSheet.darkTheme(context);

        // An album photo's URL is built from its id as a large image; otherwise the media item's
        // own URL is used.
        String imageUrl = photo != null ? ImageHelper.getLargeImageById(context, photo._id) : mediaItem.getUrl();

        BottomSheetOption share = new BottomSheetOption();
        share.setIcon(context.getString(R.string.fa_share));
        share.setLabel(context.getString(R.string.common_share));
        share.setOnClickListener(new CloseBottomSheetOnClickListener(bottomSheet, new OnShareClickListener(imageUrl)));

        BottomSheetOption download = new BottomSheetOption();
        download.setIcon(context.getString(R.string.fa_cloud_download_alt));
        download.setLabel(context.getString(R.string.common_download));
        download.setOnClickListener(new CloseBottomSheetOnClickListener(bottomSheet, new OnDownloadClickListener(imageUrl)));

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(share);
        options.add(download);

        // Report also needs the album: its module and page ids go to the report sheet, along with
        // the photo id under the key "photo_id".
        if (photo != null) {
            BottomSheetOption report = new BottomSheetOption();
            report.setIcon(context.getString(R.string.fa_flag));
            report.setLabel(context.getString(R.string.common_report));
            report.setOnClickListener(new CloseBottomSheetOnClickListener(bottomSheet, v -> {
                // Shown on the viewer fragment's child fragment manager, so the report sheet
                // belongs to that fragment.
                FragmentManager fragmentManager = fragment.getChildFragmentManager();
                BottomSheetUserReport.newInstance(album.module_id, album.getPage_id(), "photo_id", photo._id).show(fragmentManager, "CREATE_USER_REPORT");
            }));
            options.add(report);
        }

        // The options are set on the sheet only once all are built; the caller still has to show
        // it.
        bottomSheet.setBottomSheetOptions(options);
        return bottomSheet;
    }
}
