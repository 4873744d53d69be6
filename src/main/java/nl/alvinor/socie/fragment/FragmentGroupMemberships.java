/*
 * Renders a list of memberships as one WidgetMembership per entry inside a container, with an
 * empty-state text when the list has none. setMemberships stores the list and redraws, and
 * onViewCreated binds the views and redraws as well, so whichever of the two runs last fills the
 * screen. Both go through updateView, which does nothing while the fragment has no view.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.members.WidgetMembership;

/**
 * A plain list of members, one tab of a group's presence. The memberships may be set before the
 * view exists; they are shown as soon as it does.
 */
public class FragmentGroupMemberships extends Fragment {

    /**
     * Starts as an empty list, so the redraw in onViewCreated can iterate even if setMemberships
     * was never called.
     */
    private ArrayList<Membership> memberships = new ArrayList<>();

    private LinearLayout membershipsContainer;
    private TextView emptyTextView;

    public FragmentGroupMemberships() {
        super(R.layout.fragment_group_memberships);
    }

    public static FragmentGroupMemberships newInstance() {
        return new FragmentGroupMemberships();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        membershipsContainer = view.findViewById(R.id.memberships_container);
        emptyTextView = view.findViewById(R.id.empty_text_view);

        updateView();
    }

    /**
     * Replaces the stored list with the given one; it must not be null, because updateView
     * iterates it.
     */
    public void setMemberships(ArrayList<Membership> memberships) {
        this.memberships = memberships;
        updateView();
    }

    private void updateView() {
        if (getView() == null) {
            return;
        }

        // Clearing first makes each call a full rebuild, so repeated calls never stack duplicate
        // widgets.
        membershipsContainer.removeAllViews();
        for (Membership membership : memberships) {
            WidgetMembership widgetMembership = new WidgetMembership(requireContext());
            widgetMembership.setMembership(membership.appendedMembership);
            // The widget is registered as its own click listener.
            widgetMembership.setOnClickListener(widgetMembership);
            membershipsContainer.addView(widgetMembership);
        }

        emptyTextView.setVisibility(memberships.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
