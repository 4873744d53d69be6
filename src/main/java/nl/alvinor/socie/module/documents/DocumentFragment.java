/*
 * Shows one document, found by the module, page and document ids in the fragment arguments. init
 * looks all three up in DataController; a cached document is rendered by initBody and initFiles,
 * missing ids send the user back, and otherwise VolleyFeedLoader is asked to fetch the document.
 * onDocumentResult runs init again so the lookup is repeated, while requestFailed shows a message
 * and leaves the screen. tmpFile carries the tapped file from its click handler to
 * onRequestPermissionsResult, and the video player follows the resume, pause and stop callbacks.
 */
package nl.alvinor.socie.module.documents;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.listeners.OpenFileViewHttpFileListener;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class DocumentFragment extends Fragment {

	private nl.alvinor.socie.model.modules.Module module;
	private Page page;
	private Document document;
	/**
	 * The file last tapped in the file list, kept so a download can start after the permission
	 * prompt returns.
	 */
	private MomentFile tmpFile;
	private View loadingAnimationView;
	private VideoPlayerHelper videoPlayerHelper;

	public DocumentFragment() {
		super(R.layout.document_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		init();
		// This is set after init, but the file click handlers read the field only when tapped, so
		// by then it holds the view.
		loadingAnimationView = view.findViewById(R.id.loading_animation_view);

	}

	private void init() {
		// Without a context nothing is looked up or set up, and every field keeps its previous
		// value.
		if (getContext() == null) {
			return;
		}

		module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
		page = DataController.getInstance().getPage(requireArguments().getString("page_id"));
		document = DataController.getInstance().getPageDocument(requireArguments().getString("document_id"));

		videoPlayerHelper = new VideoPlayerHelper(this);

		final Toolbar toolbar = requireView().findViewById(R.id.toolbar);

		ToolbarHelper.init(toolbar);

		if (module != null) {
			toolbar.setTitle(module.getName());
		}

		if (document != null) {
			initBody();
			UtilAnalytics.logScreen(getContext(), "DOCUMENTS_ITEM", "document_id", document.get_id());
		} else if (module == null || page == null || requireArguments().getString("document_id") == null) {
			NavHostFragment.findNavController(this).navigateUp();
		} else {
			// The loader gets this fragment, and the module id, page id and document id together
			// identify the document to fetch.
			VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
			loader.getDocument(module.get_id(), page.get_id(), requireArguments().getString("document_id"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		videoPlayerHelper.resume();
	}

	/**
	 * Inits the page with content.
	 */
	private void initBody() {

		TextView tvTitle = requireView().findViewById(R.id.tvTitle);
		tvTitle.setText(document.getTitle());

		TextView tvPublishDate = requireView().findViewById(R.id.tvPublishDate);
		// The publish date is hidden only when the module preferences say dates are hidden; a
		// missing module or missing preferences shows it.
		if (module != null && module.getPreferences() != null && module.getPreferences().isDatesHidden) {
			tvPublishDate.setVisibility(View.GONE);
		} else {
			tvPublishDate.setText(DateHelper.getSimpleDateFormat(getContext(), document.getCreated()));
			tvPublishDate.setVisibility(View.VISIBLE);
		}

		TextView tvModified = requireView().findViewById(R.id.tvModified);
		// Hidden by default; it is shown only for a document with a modified date when dates are
		// not hidden, the same rule used for the publish date.
		tvModified.setVisibility(View.GONE);
		if (document.getModified() != null && (module == null || module.getPreferences() == null || !module.getPreferences().isDatesHidden)) {
			tvModified.setVisibility(View.VISIBLE);
			tvModified.setText(getString(R.string.common_separate_space, getString(R.string.common_last_modified), DateHelper.getSimpleDateFormat(getContext(), document.getModified())));
		}

		final View rlImage = requireView().findViewById(R.id.rlImage);
		// Only the first image is displayed, but a tap opens the viewer with every image, and
		// updateImageCount shows how many more there are.
		if (document.getImages() != null && document.getImages().size() > 0) {
			String url = ImageHelper.getLargeImageById(getContext(), document.getImages().get(0).get_id());
			if (url != null && url.length() > 0) {
				WidgetAvatar imgPhoto = requireView().findViewById(R.id.imgPhoto);
				imgPhoto.setImageURI(url);
				imgPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openImageViewer(document.getImages());
					}
				});
				imgPhoto.setBorderRadius(4);
			} else {
				rlImage.setVisibility(View.GONE);
			}
		} else {
			rlImage.setVisibility(View.GONE);
		}

		if (CommentHelper.canCommentOnDocument(module)) {

			// Comments and emojis
			LinearLayout llBottomBarComments = requireView().findViewById(R.id.llBottomBarComments);
			llBottomBarComments.setVisibility(View.VISIBLE);

			// Comment button
			TextView tvComments = llBottomBarComments.findViewById(R.id.tvComments);

			// The label depends on the count: 1 gives the single-comment text, 0 gives a blue
			// reply prompt, and any other count, such as 5, fills the many-comments text with "5".
			if (document.commentCount == 1) {
				tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_gray));
				tvComments.setTextColor(getResources().getColor(R.color.txtSecondary));
				tvComments.setText(R.string.common_comment_single);
			} else if (document.commentCount == 0) {
				tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue));
				tvComments.setTextColor(getResources().getColor(R.color.txtBlue));
				tvComments.setText(R.string.moments_reply);
			} else {
				tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_gray));
				tvComments.setTextColor(getResources().getColor(R.color.txtSecondary));
				tvComments.setText(getString(R.string.common_comments_many, String.valueOf(document.commentCount)));
			}

			tvComments.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Bundle bundle = new Bundle();
					// The comments screen receives the same "documents" key and document id pair
					// that the emoji widget below is given.
					bundle.putString("module_id", module.get_id());
					bundle.putString("page_id", page.get_id());
					bundle.putString("idKey", "documents");
					bundle.putString("idValue", document.get_id());
					NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
				}

			});

			// Emoji button
			EmojiViewHelper emojiViewHelper = new EmojiViewHelper();

			LinearLayout llEmojiWidget = llBottomBarComments.findViewById(R.id.llEmojiWidget);
			emojiViewHelper.init(
					getActivity(),            // activity
					llEmojiWidget,            // view
					module.get_id(),    // module_id
					"documents",            // idKey
					document.get_id()        // idValue
			);

		}

		final TextView tvBody = requireView().findViewById(R.id.tvBody);
		if (!TextUtils.isEmpty(document.getBody())) {
			TextViewHelper.setLinkifiedText(tvBody, document.getBody(), true);
		} else {
			tvBody.setVisibility(View.GONE);
		}

		initFiles();

		TextView btnArticleExternal = requireView().findViewById(R.id.btnExternalArticle);
		btnArticleExternal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onArticleExternal(v);
			}
		});
		if (TextUtils.isEmpty(document.getArticleUrl())) {
			btnArticleExternal.setVisibility(View.GONE);
		}

		View videoViewGroup = requireView().findViewById(R.id.video_view_group);
		// A video is shown only when its URL is longer than five characters; a null or shorter
		// value hides the video area.
		if (document.getVideoUrl() != null && document.getVideoUrl().length() > 5) {
			videoViewGroup.setVisibility(View.VISIBLE);
			videoPlayerHelper.init(document.getVideoUrl());
		} else {
			videoViewGroup.setVisibility(View.GONE);
		}

		View advertisementView = requireView().findViewById(R.id.advertisement_view);
		// Without a module there is no advertisement to look up, so the view is hidden.
		if (module != null && AdvertisementHelper.hasAdvertisement(module.get_id())) {
			advertisementView.setVisibility(View.VISIBLE);
			AdvertisementHelper.initAdvertisement(getContext(), getView(), module.get_id());
		} else {
			advertisementView.setVisibility(View.GONE);
		}

		updateImageCount();
	}

	private void openImageViewer(List<KeyId> keyIdList) {
		// The viewer gets a new ArrayList holding the same KeyId entries, not the document's own
		// list.
		MediaViewerFragment dialog = MediaViewerFragment.newInstance(new ArrayList<>(keyIdList));
		dialog.show(getChildFragmentManager(), "MEDIA_VIEWER");

	}

	/**
	 * Opens the article URL outside the app with the analytics event name and document id; nothing
	 * happens before a document is loaded.
	 */
	public void onArticleExternal(View view) {
		if (document != null) {
			ActionHelper.openUrlExternal(getContext(), document.getArticleUrl(), "ARTICLE_URL_OPENED", "document_id", document.get_id());
		}
	}

	/**
	 * Shows the document's files, one widget per file
	 */
	private void initFiles() {
		LinearLayout llFile = requireView().findViewById(R.id.llFile);
		// A null or empty file list hides the whole file section and adds no rows.
		if (document.getFiles() == null || document.getFiles().size() == 0) {
			llFile.setVisibility(View.GONE);
			return;
		}

		// Set texts
		TextView tvFiles = requireView().findViewById(R.id.tvFiles);
		// One file gives the single-file label; three files fill the many-files text with "3".
		if (document.getFiles().size() == 1) {
			tvFiles.setText(R.string.documents_files_single);
		} else if (document.getFiles().size() > 1) {
			tvFiles.setText(getString(R.string.documents_files_many, String.valueOf(document.getFiles().size())));
		}
		LinearLayout llFiles = requireView().findViewById(R.id.llFiles);

		// Inflate the layout per file
		final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		for (final MomentFile file : document.getFiles()) {
			// Each file gets its own row from widget_file, inflated without a parent and appended
			// to llFiles in list order.
			LinearLayout llLoopFile = (LinearLayout) layoutInflater.inflate(R.layout.widget_file, null);

			TextView tvExtension = llLoopFile.findViewById(R.id.tvExtension);
			tvExtension.setText(file.extension);
			TextView tvTitle = llLoopFile.findViewById(R.id.tvTitle);
			tvTitle.setText(file.title);

			llLoopFile.findViewById(R.id.llFile).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved before opening so that onRequestPermissionsResult knows which file to
					// download if a permission prompt follows.
					tmpFile = file;

					FileHelper.openFile(getContext(), file, DocumentFragment.this, new OpenFileViewHttpFileListener(loadingAnimationView));

					// Log event
					UtilAnalytics.logEvent(getContext(), "FILE_DOWNLOADED");
				}
			});

			llFiles.addView(llLoopFile);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Was the result of the permission check denied?
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			Toast.makeText(getContext(), R.string.common_download_permission_denied, Toast.LENGTH_LONG).show();
		} else {
			DownloadHelper.downloadFile(
					this,
					FileHelper.getFileUrl(tmpFile.get_id()),
					tmpFile.fileType,
					tmpFile.title,
					tmpFile.get_id());
		}
	}

	/**
	 * Runs the whole init again, which finds the document in DataController and builds the page.
	 */
	public void onDocumentResult() {
		init();
	}

	/**
	 * Is called when loading the document fails
	 *
	 * @param pStatusCode HTTP status code of the failed request
	 */
	public void requestFailed(int pStatusCode) {
		if (getContext() == null) {
			return;
		}

		// A 401 status shows the not-found message, every other status the general failure
		// message, and both then leave the screen.
		if (pStatusCode == 401) {
			Toast.makeText(getContext(), R.string.common_not_found, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
		}
		NavHostFragment.findNavController(this).navigateUp();

	}

	@Override
	public void onPause() {
		super.onPause();
		videoPlayerHelper.pause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The player view is destroyed on stop, and onResume calls resume on the same helper when
		// the fragment comes back.
		videoPlayerHelper.destroyView();
	}

	private void updateImageCount() {
		TextView imgCount = requireView().findViewById(R.id.tvImageCount);
		imgCount.setVisibility(View.GONE);

		List<KeyId> images = document.getImages();
		if (images == null) {
			return;
		}

		// The first image is already on screen, so four images give "+3", and a single image gives
		// 0 and leaves the label hidden.
		int imageCount = images.size() - 1;

		if (imageCount > 0) {
			imgCount.setVisibility(View.VISIBLE);
			imgCount.setText(getString(R.string.common_prefix_plus, String.valueOf(imageCount)));
		}
	}
}
