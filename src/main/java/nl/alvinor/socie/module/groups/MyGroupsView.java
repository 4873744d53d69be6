/*
 * Top section of a groups screen. Two buttons, each with a blue icon-font drawable, navigate to
 * the user's groups and to group discovery. A horizontal recycler shows the groups passed to
 * setGroups. A badge view is visible only while setMyInvites receives a non-empty collection. The
 * adapter is created once in the constructor and kept for the life of the view, so setGroups only
 * replaces its content.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.module.groups.overview_widgets.PrimaryGroupsAdapter;

public class MyGroupsView extends FrameLayout {

    private final PrimaryGroupsAdapter myGroupsAdapter;

    public MyGroupsView(Context context) {
        super(context);
        inflate(context, R.layout.my_groups_view, this);

        // The adapter has to exist before initMyGroupsRecyclerView attaches it, so it is created
        // ahead of both init calls.
        myGroupsAdapter = new PrimaryGroupsAdapter();

        initButtons();
        initMyGroupsRecyclerView();
    }

    private void initButtons() {
        // One colour read from resources tints both button icons.
        int color = getResources().getColor(R.color.txtBlue);

        //my_groups_button
        TextDrawable myGroupsDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_users);
        myGroupsDrawable.setColor(color);
        Button myGroupsButton = findViewById(R.id.my_groups_button);
        myGroupsButton.setOnClickListener(new OnMyGroupsClickListener());
        // The relative setter puts the icon at the start side: on the left in left-to-right
        // layouts and on the right in right-to-left layouts.
        myGroupsButton.setCompoundDrawablesRelativeWithIntrinsicBounds(myGroupsDrawable, null, null, null);

        //discover_button
        Button discoverGroupsButton = findViewById(R.id.discover_button);
        discoverGroupsButton.setOnClickListener(view -> NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment));
        TextDrawable discoverDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_compass);
        discoverDrawable.setColor(color);
        discoverGroupsButton.setCompoundDrawablesRelativeWithIntrinsicBounds(discoverDrawable, null, null, null);
    }

    private void initMyGroupsRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The horizontal orientation lays out the groups in a single row that scrolls sideways.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        RecyclerView myGroupsRecyclerView = findViewById(R.id.my_groups_recycler_view);
        myGroupsRecyclerView.setLayoutManager(layoutManager);
        myGroupsRecyclerView.setAdapter(myGroupsAdapter);
    }

    public void setGroups(Collection<AppendedGroup> groups) {
        myGroupsAdapter.setGroups(groups);
    }

    public void setMyInvites(Collection<AppendedGroup> myInvites) {
        View badge = findViewById(R.id.my_groups_badge_view);
        // The collection must not be null. Only whether it is empty matters; the number of invites
        // is not shown.
        if (myInvites.isEmpty()) {
            badge.setVisibility(GONE);
        } else {
            badge.setVisibility(VISIBLE);
        }
    }

    /**
     * The listener is static and takes the context from the clicked view, so it holds no reference
     * to the enclosing MyGroupsView.
     */
    private static class OnMyGroupsClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            NavigationHelper.navigate(v.getContext(), R.id.my_groups_fragment);
        }
    }
}
