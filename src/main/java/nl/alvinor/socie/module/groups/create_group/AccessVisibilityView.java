/*
 * Shows a group's access and visibility as two tappable rows, lets the user change them through
 * bottom-sheet dialogs, and reports every change through one listener. Either setGroup overload,
 * or a dialog choice, writes the selection fields. It then calls updateAccessAndVisibility, which
 * redraws from those fields, and then notifies OnSelectionChangedListener. The visibility row is
 * shown only while access is PRIVATE. The access row can be tapped only while canJoin is true.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupAccess;
import nl.alvinor.socie.model.modules.groups.GroupPostInput;
import nl.alvinor.socie.model.modules.groups.GroupVisibility;

public class AccessVisibilityView extends FrameLayout {

    /**
     * Opacity for the access title and value when the access row is locked; 0.5 draws them half
     * transparent.
     */
    private static final float DISABLED_ALPHA = 0.5f;

    private final TextView accessTextView;
    private final TextView visibilityTextView;

    private OnSelectionChangedListener onSelectionChangedListener;

    /**
     * Both fields start null and are filled by setGroup or a dialog choice. A null access draws as
     * public, because only PRIVATE takes the private branch of updateAccessAndVisibility.
     */
    private GroupAccess selectedAccess;
    private GroupVisibility selectedVisibility;
    /**
     * Starts false, so a redraw before any setGroup call dims the access row and leaves it without
     * a click listener.
     */
    private boolean canJoin;

    public AccessVisibilityView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.access_visibility_view, this);

        accessTextView = findViewById(R.id.access_text_view);
        visibilityTextView = findViewById(R.id.visibility_text_view);
        visibilityTextView.setOnClickListener(new OnVisibilityClickListener());
        initTextViewDrawwables();

        // Deferred with post, so the first draw runs on a later UI loop pass after construction.
        // If setGroup runs before then, the deferred pass just redraws the same fields.
        post(this::updateAccessAndVisibility);
    }

    /*
    |--------------------------------------------------------------------------
    | init
    |--------------------------------------------------------------------------
    */
    private void initTextViewDrawwables() {
        // One chevron drawable is tinted with the secondary text color and put at the end side of
        // both rows.
        int textColor = getResources().getColor(R.color.txtSecondary);
        TextDrawable fontAwesomeDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_chevron_down);
        fontAwesomeDrawable.setColor(textColor);

        accessTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, fontAwesomeDrawable, null);
        visibilityTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, fontAwesomeDrawable, null);
    }

    /*
    |--------------------------------------------------------------------------
    | public methods
    |--------------------------------------------------------------------------
    */

    public void setGroup(AppendedGroup group) {
        // The access is derived from whether the group can be joined. For example, canJoin true
        // gives PUBLIC with an editable row, and false gives PRIVATE with the row dimmed and
        // locked. The visibility is copied unchanged.
        canJoin = group.canJoin;

        if (group.canJoin) {
            selectedAccess = GroupAccess.PUBLIC;
        } else {
            selectedAccess = GroupAccess.PRIVATE;
        }

        selectedVisibility = group.visibility;

        updateAccessAndVisibility();

        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionChanged(selectedAccess, selectedVisibility);
        }
    }

    /**
     * A new group always starts editable, and its access and visibility are taken as they are. The
     * listener is told right away, so the host sees the starting values.
     */
    public void setGroup(GroupPostInput group) {
        canJoin = true;

        selectedAccess = group.access;

        selectedVisibility = group.visibility;

        updateAccessAndVisibility();

        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionChanged(selectedAccess, selectedVisibility);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.onSelectionChangedListener = onSelectionChangedListener;
    }

    /*
    |--------------------------------------------------------------------------
    | update
    |--------------------------------------------------------------------------
    */
    private void updateAccessAndVisibility() {
        // Looked up on each redraw rather than cached; both views belong to the inflated layout.
        View privateWarningViewGroup = findViewById(R.id.private_warning_view_group);
        View visibilityTitleTextView = findViewById(R.id.visibility_title_text_view);

        if (canJoin) {
            // A fresh listener is attached on each redraw while joining is allowed. The locked
            // branch clears it, so taps on a locked row do nothing.
            accessTextView.setOnClickListener(new OnAccessClickListener());
        } else {
            findViewById(R.id.access_title_text_view).setAlpha(DISABLED_ALPHA);
            accessTextView.setAlpha(DISABLED_ALPHA);
            accessTextView.setOnClickListener(null);
        }

        // Only PRIVATE shows the warning and the visibility row. Any other access, null included,
        // hides them and draws the public label.
        if (selectedAccess == GroupAccess.PRIVATE) {
            accessTextView.setText(R.string.common_private_access);
            privateWarningViewGroup.setVisibility(VISIBLE);
            visibilityTitleTextView.setVisibility(VISIBLE);
            visibilityTextView.setVisibility(VISIBLE);

            // Anything other than HIDDEN, null included, draws as visible.
            if (selectedVisibility == GroupVisibility.HIDDEN) {
                visibilityTextView.setText(R.string.common_hidden);
            } else {
                visibilityTextView.setText(R.string.common_visible);
            }

        } else {
            accessTextView.setText(R.string.common_public_access);
            privateWarningViewGroup.setVisibility(GONE);
            visibilityTitleTextView.setVisibility(GONE);
            visibilityTextView.setVisibility(GONE);
        }
    }

    /*
    |--------------------------------------------------------------------------
    | interfaces
    |--------------------------------------------------------------------------
    */
    @FunctionalInterface
    public interface OnSelectionChangedListener {

        void onSelectionChanged(GroupAccess access, GroupVisibility visibility);

    }

    /*
    |--------------------------------------------------------------------------
    | listeners
    |--------------------------------------------------------------------------
    */
    private class OnAccessClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog opens with the current access pre-checked. Its callback updates the
            // state, redraws, and then notifies, in that order, so the listener sees the redrawn
            // values.
            GroupAccessDialog accessDialog = new GroupAccessDialog(getContext(), selectedAccess);
            accessDialog.setOnOptionClickListener((access) -> {
                selectedAccess = access;

                // Public access hides the visibility row, so visibility is reset to VISIBLE.
                // Choosing PRIVATE keeps whatever visibility was set before.
                if (selectedAccess == GroupAccess.PUBLIC) {
                    selectedVisibility = GroupVisibility.VISIBLE;
                }

                updateAccessAndVisibility();

                if (onSelectionChangedListener != null) {
                    onSelectionChangedListener.onSelectionChanged(selectedAccess, selectedVisibility);
                }
            });
            accessDialog.show();
        }

    }

    private class OnVisibilityClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            GroupVisibilityDialog visibilityDialog = new GroupVisibilityDialog(getContext(), selectedVisibility);
            visibilityDialog.setOnOptionClickListener((visibility) -> {
                // This row is only visible while access is PRIVATE, so this path only changes
                // visibility for a private group.
                selectedVisibility = visibility;
                updateAccessAndVisibility();

                if (onSelectionChangedListener != null) {
                    onSelectionChangedListener.onSelectionChanged(selectedAccess, selectedVisibility);
                }
            });
            visibilityDialog.show();
        }

    }

}
