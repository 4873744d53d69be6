package nl.alvinor.socie.module.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the full-screen video view that a web page hands over (WebChromeClient.onShowCustomView)
 * in a dialog that covers the whole screen.
 */
public class WebVideoFragment extends DialogFragment {

    private final View videoView;

    /**
     * For Android, which builds the fragment anew after the activity is recreated; the web view's
     * video view is gone by then, so the fragment removes itself without showing anything.
     */
    public WebVideoFragment() {
        this(null);
    }

    public WebVideoFragment(View videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (videoView == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (videoView == null) {
            return null;
        }
        // The web view may hand over a view that still has a parent; it can only be shown here
        // once it is detached from that parent.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        return videoView;
    }
}
