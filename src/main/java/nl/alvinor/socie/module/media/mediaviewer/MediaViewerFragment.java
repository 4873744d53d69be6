/*
 * Full-screen dialog that pages through a list of media items. Every newInstance overload ends in
 * one that stores album, items, start position and hide-menu flag in the arguments. onViewCreated
 * reads these back, wires the back and menu buttons, builds the pager on a MediaViewerAdapter and
 * shows the "n of m" label. On each page change the label and the menu button's visibility are
 * refreshed, and looking up the current page also starts or stops the video pages around it.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.notifications.Notification;

public class MediaViewerFragment extends DialogFragment {

    private ViewPager2 viewPager;

    private MediaViewerAdapter adapter;
    private MediaAlbum album;
    private ArrayList<? extends Serializable> items;
    /**
     * When true, the menu button stays hidden on every page.
     */
    private boolean hideMenu;
    private int position;
    private View backButton;
    private TextView positionTextView;
    private View menuButton;
    private MediaViewerImageFragment.OnEditListener onEditImageListener;

    /**
     * The system recreates fragments through this empty public constructor, so all input travels
     * in the arguments bundle.
     */
    public MediaViewerFragment() {
    }

    public static MediaViewerFragment newInstance(String image) {
        final ArrayList<String> items = new ArrayList<>();
        items.add(image);

        // A single item always opens at index 0 with no album.
        return newInstance(null, items, 0);
    }

    public static MediaViewerFragment newInstance(String image, boolean hideMenu) {
        final ArrayList<String> items = new ArrayList<>();
        items.add(image);

        return newInstance(null, items, 0, hideMenu);
    }

    public static MediaViewerFragment newInstance(ArrayList<? extends Serializable> items) {
        return newInstance(null, items, 0);
    }

    public static MediaViewerFragment newInstance(ArrayList<? extends Serializable> items, int position) {
        return newInstance(null, items, position);
    }

    public static MediaViewerFragment newInstance(MediaAlbum album, ArrayList<? extends Serializable> items, int position) {
        return newInstance(album, items, position, false);
    }

    public static MediaViewerFragment newInstance(MediaAlbum album, ArrayList<? extends Serializable> items, int position, boolean hideMenu) {
        final Bundle args = new Bundle();
        args.putSerializable("album", album);
        args.putSerializable("items", items);
        // Stored as boxed serializable values but read back with getInt and getBoolean in
        // onViewCreated, which works only while the stored types stay Integer and Boolean.
        args.putSerializable("position", position);
        args.putSerializable("hide_menu", hideMenu);

        final MediaViewerFragment fragment = new MediaViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MediaViewerFragment newInstance(Notification notification) {
        final ArrayList<Notification> items = new ArrayList<>();
        items.add(notification);

        return newInstance(null, items, 0, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.Redesign2020_WindowAnimations);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_viewer_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window over the whole screen on a transparent background.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // API 30 and later hide the status bar through the insets controller; older versions
            // use the full-screen window flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dialog.getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
            } else {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        album = (MediaAlbum) getArguments().getSerializable("album");
        items = (ArrayList<? extends Serializable>) requireArguments().getSerializable("items");
        position = requireArguments().getInt("position");
        hideMenu = requireArguments().getBoolean("hide_menu");

        viewPager = view.findViewById(R.id.view_pager);
        backButton = view.findViewById(R.id.back_button);
        positionTextView = view.findViewById(R.id.position_text_view);
        menuButton = view.findViewById(R.id.menu_button);

        // initViewPager creates the adapter that updatePositionText reads, so the label can only
        // be set after it.
        initBackButton();
        initMenuButton();
        initViewPager();
        updatePositionText();
    }

    /**
     * Must be called before the view is created: initViewPager passes the listener to the adapter
     * once, and later calls never reach it.
     */
    public void setOnEditImageListener(MediaViewerImageFragment.OnEditListener onEditImageListener) {
        this.onEditImageListener = onEditImageListener;
    }

    private void initBackButton() {
        backButton.setOnClickListener(new OnBackButtonClickListener());
    }

    private void initMenuButton() {
        menuButton.setOnClickListener(new OnMenuButtonClickListener());
    }

    private void initViewPager() {
        adapter = new MediaViewerAdapter(this, album, items, onEditImageListener);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side built, so the neighbouring pages that getCurrentFragment
        // looks at usually exist.
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new OnMediaPageChangeCallback());
        viewPager.setCurrentItem(position, false);
        // Posted rather than run now, so the check happens after the pager has had a chance to
        // create the page's fragment. Run at once, the lookup could find no fragment and hide the
        // menu.
        menuButton.post(new UpdateMenuButtonRunnable());
    }

    private void updatePositionText() {
        // With zero or one item the label is hidden.
        if (adapter.getItemCount() > 1) {
            // The pager index is zero-based, so item 2 of 5 reads as "3" of "5".
            final String position = String.valueOf(viewPager.getCurrentItem() + 1);
            final String itemCount = String.valueOf(adapter.getItemCount());
            final String text = getString(R.string.media_index_of, position, itemCount);
            positionTextView.setText(text);
            positionTextView.setVisibility(View.VISIBLE);
        } else {
            positionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * More than a lookup: each call runs playVideo(true) on the current page if it is a video
     * page, and playVideo(false) on video pages just before and after it. The index checks keep it
     * from stepping past the first or last item.
     */
    private Fragment getCurrentFragment() {
        final int position = viewPager.getCurrentItem();
        if (adapter.getFragment(position) instanceof MediaViewerVideoFragment) {
            ((MediaViewerVideoFragment) adapter.getFragment(position)).playVideo(true);
        }
        if (position > 0 && adapter.getFragment(position - 1) instanceof MediaViewerVideoFragment) {
            ((MediaViewerVideoFragment) adapter.getFragment(position - 1)).playVideo(false);
        }
        if (position < adapter.getItemCount() - 1 && adapter.getFragment(position + 1) instanceof MediaViewerVideoFragment) {
            ((MediaViewerVideoFragment) adapter.getFragment(position + 1)).playVideo(false);
        }

        return adapter.getFragment(position);
    }

    private class OnBackButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    private class OnMenuButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only pages that implement OnMenuClickListener handle the click; others ignore it.
            final Fragment fragment = getCurrentFragment();
            if (fragment instanceof OnMenuClickListener) {
                ((OnMenuClickListener) fragment).onMenuClick();
            }
        }
    }

    private class UpdateMenuButtonRunnable implements Runnable {

        @Override
        public void run() {
            // Visible only when the menu is not suppressed and the current page can handle a menu
            // click.
            if (!hideMenu && getCurrentFragment() instanceof OnMenuClickListener) {
                menuButton.setVisibility(View.VISIBLE);
            } else {
                menuButton.setVisibility(View.GONE);
            }
        }
    }

    private class OnMediaPageChangeCallback extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            updatePositionText();
            // Posted for the same reason as in initViewPager, so the new page's fragment can exist
            // before it is checked.
            menuButton.post(new UpdateMenuButtonRunnable());
        }
    }
}
