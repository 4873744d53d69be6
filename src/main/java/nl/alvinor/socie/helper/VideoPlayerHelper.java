package nl.alvinor.socie.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import nl.alvinor.socie.R;

/**
 * Plays the video of an article, document, survey or donation in the screen's video_view_group:
 * YouTube links in an embedded web player, other addresses in a native player. The screen
 * forwards its pause, resume and view destruction.
 */
public class VideoPlayerHelper {

    /**
     * This is width to height: a group 360 px wide gives a player 203 px high.
     */
    private static final float VIDEO_ASPECT_RATIO = 16f / 9f;

    private final Fragment fragment;

    private ExoPlayer exoPlayer;
    private WebView webView;

    public VideoPlayerHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows the player for the address; a video that was shown before is replaced.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(String videoUrl) {
        View view = fragment.getView();
        Context context = fragment.getContext();
        // Called before the view exists or after it is gone, init does nothing.
        if (view == null || context == null || videoUrl == null) {
            return;
        }
        ViewGroup videoViewGroup = view.findViewById(R.id.video_view_group);
        if (videoViewGroup == null) {
            return;
        }

        // The earlier player is released before its view is removed, so a second init does not
        // leave one playing.
        destroyView();
        videoViewGroup.removeAllViews();
        videoViewGroup.setVisibility(View.VISIBLE);

        View playerView;
        if (StringHelper.isYouTubeUrl(videoUrl)) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            // Playback in the web player starts only on a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(StringHelper.getYouTubeUrl(videoUrl));
            playerView = webView;
        } else {
            exoPlayer = new ExoPlayer.Builder(context).build();
            exoPlayer.setMediaItem(MediaItem.fromUri(videoUrl));
            // prepare() loads the media without starting it, because playWhenReady is left at its
            // default of false.
            exoPlayer.prepare();

            StyledPlayerView styledPlayerView = new StyledPlayerView(context);
            styledPlayerView.setPlayer(exoPlayer);
            playerView = styledPlayerView;
        }

        // WRAP_CONTENT is only a starting value; the posted task sets the real height.
        videoViewGroup.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The player fills the width in 16:9; the width is known only after layout.
        videoViewGroup.post(() -> {
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            layoutParams.height = Math.round(videoViewGroup.getWidth() / VIDEO_ASPECT_RATIO);
            playerView.setLayoutParams(layoutParams);
        });
    }

    /**
     * Either player may be null when no video was shown.
     */
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * The web player continues; the native player stays paused until the user plays it.
     */
    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Releases the player; call when the screen's view is destroyed.
     */
    public void destroyView() {
        if (exoPlayer != null) {
            exoPlayer.release();
            // Set to null so that pause and a second destroyView skip the released player.
            exoPlayer = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
