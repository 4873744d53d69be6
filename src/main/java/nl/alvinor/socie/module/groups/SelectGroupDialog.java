/*
 * A bottom sheet for choosing the group to post a moment in. On construction it opens expanded,
 * starts loading the groups that allow moments for the module, and renders one row per group held.
 * When the load answers, the callback replaces the shared groups list and renders again. Tapping a
 * row looks up that group's moments module, closes this sheet and opens the add-moment sheet for
 * that module and group.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupModuleResponse;
import nl.alvinor.socie.module.members.WidgetGroup;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;

public class SelectGroupDialog extends BottomSheetDialog {

    private final String moduleId;
    private final Collection<AppendedGroup> groups;

    public SelectGroupDialog(@NonNull Context context, String moduleId) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        groups = new ArrayList<>();

        setContentView(R.layout.select_group_dialog);
        // With skip-collapsed set, the sheet opens fully expanded, and dragging it down hides it
        // instead of stopping at a collapsed height.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        // moduleId must be assigned before loadGroups runs, because the request reads it.
        this.moduleId = moduleId;

        findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());

        loadGroups();
        // updateView only adds rows for the groups held at the time of the call; the rows for
        // loaded groups come from the callback, which calls it again.
        updateView();
    }

    private void loadGroups() {
        VolleyFeedLoader groupsLoader = new VolleyFeedLoader(new OnGroupsLoadedListener(), getContext());
        groupsLoader.getInteractiveGroups(moduleId, "MOMENTS");
    }

    private void updateView() {
        ViewGroup groupsViewGroup = findViewById(R.id.groups_view_group);
        // If the layout lacks the container, no rows are added and the sheet shows only its other
        // views.
        if (groupsViewGroup == null) {
            return;
        }

        // Rows are only appended and earlier ones are never removed, so each call adds one widget
        // for every group currently held.
        for (AppendedGroup group : groups) {
            WidgetGroup widgetGroup = new WidgetGroup(getContext());
            widgetGroup.setGroup(group);
            widgetGroup.setOnClickListener(v -> {
                FragmentManager fragmentManager = ContextHelper.getFragmentManager(getContext());

                // If no fragment manager can be reached from the context, or the group has no
                // moments module, a tap does nothing and the sheet stays open.
                if (fragmentManager != null) {
                    GroupModuleResponse module = GroupHelper.getModule(group, ModuleType.MOMENTS);
                    if (module != null) {
                        // This sheet is closed before the add-moment sheet is shown on the same
                        // fragment manager, so only the new sheet stays on screen.
                        dismiss();

                        AddMomentBottomSheet addMomentBottomSheet = AddMomentBottomSheet.newInstanceGroupsModule(module._id, group);
                        addMomentBottomSheet.show(fragmentManager, "ADD_MOMENT");
                    }
                }
            });

            groupsViewGroup.addView(widgetGroup);
        }
    }

    private class OnGroupsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {
        @Override
        public void onResponse(AppendedGroup... groups) {
            // The loading view is hidden on every response, including an empty one, which then
            // leaves the sheet without rows.
            View loadingView = findViewById(R.id.loading_animation_view_group);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            // Each response replaces the held groups rather than adding to them.
            SelectGroupDialog.this.groups.clear();
            SelectGroupDialog.this.groups.addAll(Arrays.asList(groups));
            updateView();
        }
    }
}
