/*
 * Shows one news article: it takes the module, page and news IDs from its arguments and uses the
 * cached article if DataController has it, otherwise shows a loading view and fetches it with
 * VolleyFeedLoader. Either path ends in initBody, which fills the title, dates, image, comments
 * bar, headline, body, external link, video, audio, image count, feed name and attachments from
 * the shared article field. initBody can run more than once, after a reload, so its video setup is
 * guarded by a flag. onResume and onPause resume and pause the video player and reload or stop the
 * embedded audio player.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.AudioPlayerActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.attachments.AttachmentListWidget;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class FragmentArticle extends Fragment {

    private String module_id;
    private String page_id;
    private String news_id;

    private LoadingViewHelper loadingViewHelper;

    private TextView tvTitle;
    private TextView tvPublishDate;
    private TextView tvModified;
    private WidgetAvatar imgPhoto;
    private TextView tvImageCount;
    private LinearLayout llBottomBarComments;
    private TextView btnExternalArticle;
    private TextView tvHeadline;
    private TextView tvBody;
    private TextView tvHtmlFailed;
    private VideoPlayerHelper videoPlayerHelper;
    private boolean videoPlayerInitialized;
    private AttachmentListWidget attachmentListWidget;
    private WebView audioWebView;
    private View audioViewGroup;
    private View listenViewGroup;
    private TextView feedTextView;
    private View feedViewGroup;

    private View rlImage;

    private News article;

    public FragmentArticle() {
        super(R.layout.fragment_article);
    }

    /**
     * Stores the three IDs under the keys that readBundle reads back in onViewCreated.
     */
    public static FragmentArticle newInstance(String module_id, String page_id, String news_id) {
        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("page_id", page_id);
        args.putString("news_id", news_id);

        FragmentArticle fragmentArticle = new FragmentArticle();
        fragmentArticle.setArguments(args);

        return fragmentArticle;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            module_id = bundle.getString("module_id");
            page_id = bundle.getString("page_id");
            news_id = bundle.getString("news_id");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readBundle(getArguments());

        // Null when the article is not in the DataController cache, which selects the fetch path
        // below.
        article = DataController.getInstance().getArticle(news_id);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvPublishDate = view.findViewById(R.id.tvPublishDate);
        tvModified = view.findViewById(R.id.tvModified);
        tvImageCount = view.findViewById(R.id.tvImageCount);
        imgPhoto = view.findViewById(R.id.imgPhoto);
        rlImage = view.findViewById(R.id.rlImage);
        llBottomBarComments = view.findViewById(R.id.llBottomBarComments);
        btnExternalArticle = view.findViewById(R.id.btnExternalArticle);
        tvHeadline = view.findViewById(R.id.tvHeadline);
        tvBody = view.findViewById(R.id.tvBody);
        tvHtmlFailed = view.findViewById(R.id.tvHtmlFailed);

        videoPlayerHelper = new VideoPlayerHelper(this);

        listenViewGroup = view.findViewById(R.id.listen_view_group);
        View listenButton = view.findViewById(R.id.listen_button);
        listenButton.setOnClickListener(new OnAudioButtonClickListener());
        View listenMoreButton = view.findViewById(R.id.listen_more_button);
        listenMoreButton.setOnClickListener(v -> showListenMoreBottomSheet());
        audioViewGroup = view.findViewById(R.id.audio_view_group);
        audioWebView = view.findViewById(R.id.audio_web_view);
        // JavaScript is enabled for this WebView, which updateAudio loads with an embedded audio
        // player URL.
        audioWebView.getSettings().setJavaScriptEnabled(true);

        feedViewGroup = view.findViewById(R.id.feed_view_group);
        feedTextView = view.findViewById(R.id.feed_text_view);

        attachmentListWidget = view.findViewById(R.id.widget_attachments_list);

        // loadingViewHelper is only created on this path, so every later use of it checks for null
        // and does nothing when the article came from the cache.
        if (article == null) {
            loadingViewHelper = new LoadingViewHelper();
            loadingViewHelper.init(getContext(), view, DataController.getInstance().getModule(module_id));
            loadingViewHelper.loading();

            loadArticle();
        } else {
            initBody(article);
        }


        View advertisementView = requireView().findViewById(R.id.advertisement_view);
        if (AdvertisementHelper.hasAdvertisement(module_id)) {
            advertisementView.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), getView(), module_id);
        } else {
            advertisementView.setVisibility(View.GONE);
        }

        // loadArticle is registered as a reload action, so a fetched article can pass through
        // onArticleResult and initBody again on a view that is already filled.
        ViewHelper.addWindowFocusReloadObserver(view, this::loadArticle);
    }

    @Override
    public void onResume() {
        super.onResume();

        UtilAnalytics.logScreen(getContext(), "NEWS_ITEM", "news_id", news_id);

        // updateAudio loads the embedded player URL again after onPause replaced it in
        // stopAudioWebView.
        videoPlayerHelper.resume();
        updateAudio();
    }

    private void initBody(final News article) {
        this.article = article;

        // The article is recorded as viewed on every initBody call, including repeat calls after a
        // reload.
        DataController.getInstance().addToViewedContent(article.get_id());

        tvTitle.setText(article.getTitle());
        tvPublishDate.setText(DateHelper.getSimpleDateFormat(getContext(), article.getPublishDate()));

        // The last-modified line is only shown when the modified date is later than the publish
        // date; an equal or earlier date leaves it hidden.
        if (article.getModified() != null && article.getModified().after(article.getPublishDate())) {
            String modifiedStr = getString(R.string.common_separate_space, getString(R.string.common_last_modified) + ":", DateHelper.getSimpleDateFormat(getContext(), article.getModified()));
            tvModified.setText(modifiedStr);
            tvModified.setVisibility(View.VISIBLE);
        }

        // getNewsImageUrl prefers the first entry of the images list over the single image URL, so
        // the header photo and the image viewer can start from different sources.
        String imageUrl = getNewsImageUrl(article);

        if (imageUrl == null || imageUrl.length() == 0) {
            rlImage.setVisibility(View.GONE);
        } else {
            imgPhoto.setImageURI(imageUrl);
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImageViewer(article);
                }
            });
            imgPhoto.setBorderRadius(4);
        }

        Module module = DataController.getInstance().getModule(module_id);

        if (CommentHelper.canCommentOnArticle(module, article)) {
            llBottomBarComments.setVisibility(View.VISIBLE);

            TextView tvComments = llBottomBarComments.findViewById(R.id.tvComments);

            // Three label styles: exactly 1 comment gives the gray single-comment label, 0 gives
            // the blue reply label, and any other count, such as 5, gives the gray plural label
            // filled with "5".
            if (article.commentCount == 1) {
                tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_gray));
                tvComments.setTextColor(getResources().getColor(R.color.txtSecondary));
                tvComments.setText(R.string.common_comment_single);
            } else if (article.commentCount == 0) {
                tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue));
                tvComments.setTextColor(getResources().getColor(R.color.txtBlue));
                tvComments.setText(R.string.moments_reply);
            } else {
                tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_gray));
                tvComments.setTextColor(getResources().getColor(R.color.txtSecondary));
                tvComments.setText(getString(R.string.common_comments_many, String.valueOf(article.commentCount)));
            }

            tvComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("module_id", module_id);
                    bundle.putString("page_id", page_id);
                    // The comments screen gets the item type "news" and the article ID as a key
                    // and value pair, together with the module and page IDs.
                    bundle.putString("idKey", "news");
                    bundle.putString("idValue", article.get_id());

                    NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
                }
            });

            // Emoji add to bottom bar
            EmojiViewHelper emojiViewHelper = new EmojiViewHelper();
            emojiViewHelper.init(getActivity(), llBottomBarComments.findViewById(R.id.llEmojiWidget), module_id, "news", article.get_id());
        }

        // Format HTML body
        try {
            if (article.getHeadline() == null || article.getHeadline().isEmpty()) {
                tvHeadline.setVisibility(View.GONE);
            } else {
                TextViewHelper.setLinkifiedText(tvHeadline, article.getHeadline(), true);
            }

            // Format HTML body
            if (article.getBody() == null || article.getBody().isEmpty()) {
                tvBody.setVisibility(View.GONE);
            } else {
                TextViewHelper.setLinkifiedText(tvBody, article.getBody(), true);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            tvHeadline.setVisibility(View.GONE);
            tvBody.setVisibility(View.GONE);

            String html = article.getBody();

            String headline = article.getHeadline();
            if (headline != null && !headline.isEmpty()) {
                // In the fallback the headline, when present, is placed above the body, separated
                // by two line breaks.
                html = headline + "<br><br>" + html;
            }

            tvHtmlFailed.setVisibility(View.VISIBLE);
            tvHtmlFailed.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
            tvHtmlFailed.setMovementMethod(LinkMovementMethod.getInstance()); // make links clickable
        }

        // Article url (e.g. external link)
        if (article.getArticleUrl() == null || article.getArticleUrl().length() <= 5 ||
                article.getArticleUrl().equals(article.getVideoUrl()) ||
                article.getArticleUrl().equals(article.audioUrl)) {
            btnExternalArticle.setVisibility(View.GONE);
        } else {
            btnExternalArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionHelper.openUrlExternal(getContext(), article.getArticleUrl(), "ARTICLE_URL_OPENED", "news_id", article.get_id());
                }
            });
        }

        View videoViewGroup = requireView().findViewById(R.id.video_view_group);
        if (article.getVideoUrl() == null || article.getVideoUrl().length() <= 5) {
            videoViewGroup.setVisibility(View.GONE);
        } else {
            videoViewGroup.setVisibility(View.VISIBLE);

            // The flag keeps the player from being set up again when initBody runs a second time
            // for the same fragment.
            if (!videoPlayerInitialized) {
                videoPlayerHelper.init(article.getVideoUrl());
                videoPlayerInitialized = true;
            }
        }

        // These four updates read the article field, which was set at the top of this method, so
        // they must run after that assignment.
        updateAudio();
        updateImageCount();
        updateFeed();
        updateAttachments();
    }

    /**
     * A non-empty images list is copied into the viewer; otherwise the single image URL is used.
     * When neither is present, tapping does nothing.
     */
    private void openImageViewer(News news) {
        if (news.getImages() != null && !news.getImages().isEmpty()) {
            MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(new ArrayList<>(news.getImages()));
            mediaViewerFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
        } else if (news.getImageUrl() != null) {
            MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(news.getImageUrl());
            mediaViewerFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
        }
    }

    private String getNewsImageUrl(News news) {
        String imageUrl = news.getImageUrl();
        if (news.getImages() != null && news.getImages().size() > 0) {
            // Only the first image's file ID is turned into a large-image URL; the rest are shown
            // in the viewer and counted by updateImageCount.
            String file_id = news.getImages().get(0).get_id();
            imageUrl = ImageHelper.getLargeImageById(getContext(), file_id);
        }
        return imageUrl;
    }


    // Return from server: found newsItem
    public void onArticleResult(News newsItem) {
        // A result that arrives after the fragment has been removed or detached is dropped, so
        // views are not filled for a fragment that is gone.
        if (isFragmentUIActive()) {
            initBody(newsItem);

            if (loadingViewHelper != null) {
                loadingViewHelper.hide();
            }
        }
    }

    /**
     * When there is no loading view, because the article came from the cache, a failed reload
     * shows nothing. A 404 shows the not-found text; any other code shows the request-failed text.
     */
    public void requestFailed(int errorresponse) {
        if (isFragmentUIActive()) {
            if (loadingViewHelper != null) {
                loadingViewHelper.noResults();

                // The error icon is only set when the module itself cannot be found in
                // DataController.
                if (DataController.getInstance().getModule(module_id) == null) {
                    loadingViewHelper.setIcon(getString(R.string.fa_times_circle));
                }
                if (errorresponse == 404) {
                    loadingViewHelper.setText(R.string.common_not_found);
                } else {
                    loadingViewHelper.setText(R.string.common_request_failed);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        videoPlayerHelper.pause();
        stopAudioWebView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        videoPlayerHelper.destroyView();
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is added and is neither detached nor being removed; the
        // result callbacks check this before touching views.
        return isAdded() && !isDetached() && !isRemoving();
    }

    private void updateAudio() {
        // Both audio groups are hidden first, so an article without audio shows neither after a
        // reload.
        listenViewGroup.setVisibility(View.GONE);
        audioViewGroup.setVisibility(View.GONE);

        if (article != null && !TextUtils.isEmpty(article.audioUrl)) {
            // An audio URL that contains the SoundCloud domain plays in the embedded WebView, and
            // any other audio URL shows the listen button, which opens AudioPlayerActivity.
            if (article.audioUrl.contains("soundcloud.com/")) {
                String url;
                // A URL that already points at the embed player is used as it is; any other track
                // URL is wrapped in the player URL and followed by the display options.
                if (article.audioUrl.contains("w.soundcloud.com/player")) {
                    url = article.audioUrl;
                } else {
                    String base = "https://w.soundcloud.com/player/?url=";
                    String options = "&color=#ff5500&auto_play=false&hide_related=true&show_comments=false&show_user=true&show_reposts=false&show_teaser=false&visual=true";
                    url = base + article.audioUrl + options;
                }
                // Only ':', '/', '?', '=' and '&' stay unescaped, so the '#' in the color option,
                // for example, is sent as "%23ff5500".
                url = Uri.encode(url, ":/?=&");
                audioViewGroup.setVisibility(View.VISIBLE);
                audioWebView.loadUrl(url);
            } else {
                listenViewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from onPause; the player URL is set again by updateAudio in onResume.
     */
    private void stopAudioWebView() {
        audioWebView.loadUrl("");
    }

    private void loadArticle() {
        // The loader is given this fragment; onArticleResult and requestFailed are the public
        // methods that handle a fetched article or a failure.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getNewsItem(module_id, page_id, news_id);
    }

    private void updateImageCount() {
        tvImageCount.setVisibility(View.GONE);

        List<KeyId> images = article.getImages();
        if (images != null) {
            // The first image is already shown as the header photo, so only the extra images are
            // counted. For example, 3 images show "+2" and 1 image shows no count.
            int nImages = images.size() - 1;
            if (nImages > 0) {
                tvImageCount.setVisibility(View.VISIBLE);
                tvImageCount.setText(getString(R.string.common_prefix_plus, String.valueOf(nImages)));
            }
        }
    }

    private void updateFeed() {
        if (article != null) {
            if (TextUtils.isEmpty(article.feedName)) {
                feedViewGroup.setVisibility(View.GONE);
            } else {
                feedViewGroup.setVisibility(View.VISIBLE);
                feedTextView.setText(article.feedName);
            }
        }
    }

    private void updateAttachments() {
        attachmentListWidget.setVisibility(View.GONE);
        // The listener drives the shared loading view while an attachment is opened: onStart shows
        // it, while onOpen and onFail both hide it.
        attachmentListWidget.setViewHttpFileListener(new FileHelper.ViewHttpFileListener() {

            @Override
            protected void onStart() {
                if (loadingViewHelper != null) {
                    loadingViewHelper.loading();
                }
            }

            @Override
            protected void onOpen() {
                if (loadingViewHelper != null) {
                    loadingViewHelper.hide();
                }
            }

            @Override
            protected void onFail() {
                onOpen();
            }
        });

        // The widget is made visible whenever an article exists and gets its file list.
        if (article != null) {
            attachmentListWidget.setVisibility(View.VISIBLE);
            attachmentListWidget.updateContent(article.getFiles());
        }
    }

    /**
     * Builds the cover image the same way as getNewsImageUrl and passes it with the audio URL as
     * the "audio_url" and "image_url" extras to AudioPlayerActivity.
     */
    private final class OnAudioButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String imageUrl;
            if (article.getImages() != null && !article.getImages().isEmpty()) {
                String file_id = article.getImages().get(0).get_id();
                imageUrl = ImageHelper.getLargeImageById(view.getContext(), file_id);
            } else {
                imageUrl = article.getImageUrl();
            }

            Intent intent = new Intent(view.getContext(), AudioPlayerActivity.class);
            intent.putExtra("audio_url", article.audioUrl);
            intent.putExtra("image_url", imageUrl);
            startActivity(intent);
        }
    }

    /**
     * Static and holding only the URL, so it keeps no reference to the fragment.
     */
    private static final class OnOpenAudioExternalClickListener implements View.OnClickListener {

        private final String url;

        private OnOpenAudioExternalClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            ActionHelper.openUrlExternal(v.getContext(), url);
        }
    }

    private void showListenMoreBottomSheet() {
        // Nothing opens without a context, an article or an audio URL.
        if (getContext() == null || article == null || TextUtils.isEmpty(article.audioUrl)) {
            return;
        }

        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption shareOption = new BottomSheetOption();
        shareOption.setIcon(getContext(), R.string.fa_share);
        shareOption.setLabel(getContext(), R.string.common_share);
        shareOption.setOnClickListener(v -> {
            genericBottomSheet.dismiss();

            String url = article.audioUrl;
            // Sharing uses the article URL when it is not blank and falls back to the audio URL
            // otherwise.
            if (!StringHelper.isBlank(article.getArticleUrl())) {
                url = article.getArticleUrl();
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            Intent chooseIntent = Intent.createChooser(shareIntent, null);
            getContext().startActivity(chooseIntent);
        });

        BottomSheetOption openExternalOption = new BottomSheetOption();
        openExternalOption.setIcon(getContext(), R.string.fa_up_right_from_square);
        openExternalOption.setLabel(getContext(), R.string.common_open_audio_external);
        openExternalOption.setOnClickListener(v -> {
            genericBottomSheet.dismiss();
            // The external option always opens the audio URL, not the article URL.
            new OnOpenAudioExternalClickListener(article.audioUrl).onClick(v);
        });

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(shareOption);
        bottomSheetOptions.add(openExternalOption);

        genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
        genericBottomSheet.show();
    }

}
