/*
 * Lists the items of one map cluster under a toolbar that shows the given title. newInstance puts
 * the items and the title into the argument bundle, and onViewCreated reads them back.
 * initRecylerView then picks an adapter from the type of the first item: location items go to
 * LocationsAdapter and member items go to AdapterMemberships.
 */
package nl.alvinor.socie.module.locations;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.module.members.AdapterMemberships;
import nl.alvinor.socie.module.members.MemberClusterItem;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class ClusterLocationsFragment extends Fragment {

    private RecyclerView locationsRecyclerView;
    /**
     * Both adapters are built up front, but initRecylerView attaches at most one of them.
     */
    private final LocationsAdapter locationsAdapter = new LocationsAdapter();
    private final AdapterMemberships membersAdapter = new AdapterMemberships();
    private ArrayList<ClusterItem> items;
    private String title;

    public ClusterLocationsFragment() {
        super(R.layout.cluster_locations_fragment);
    }

    /**
     * Create the fragment through this method, not the bare constructor, because onViewCreated
     * calls requireArguments, which throws when no arguments were set.
     */
    public static ClusterLocationsFragment newInstance(ArrayList<ClusterItem> items, String title) {
        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putString("title", title);
        ClusterLocationsFragment fragment = new ClusterLocationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unchecked cast; the stored list must hold ClusterItem objects, as put in by newInstance.
        items = (ArrayList<ClusterItem>) requireArguments().getSerializable("items");
        title = requireArguments().getString("title");
        ToolbarHelper.init((Toolbar) requireView().findViewById(R.id.toolbar), title);

        locationsRecyclerView = view.findViewById(R.id.recycler_view);
        initRecylerView();
    }

    private void initRecylerView() {
        RecyclerView.LayoutManager recylerLayoutManager = new RecyclerScrollLayoutManager(getContext());
        RecyclerView.ItemDecoration decoration = new SocieDividerDecoration(getContext());

        locationsRecyclerView.setLayoutManager(recylerLayoutManager);
        locationsRecyclerView.addItemDecoration(decoration);

        // With no items, the list keeps its layout manager and divider but gets no adapter, so it
        // stays empty. Returning here also avoids calling items.get(0) on an empty list.
        if (items.isEmpty()) {
            return;
        }

        // The first item decides the adapter. The instanceof checks in the loops skip later items
        // of the other type, and if the first item is of neither type, no adapter is set.
        if (items.get(0) instanceof LocationItem) {
            List<LocationItemObject> locationItems = new ArrayList<>();

            for (ClusterItem item : items) {
                if (item instanceof LocationItem) {
                    LocationItem locationItem = (LocationItem) item;
                    // Each wrapper pairs the item's location with the item itself, for
                    // LocationsAdapter.
                    LocationItemObject locationItemObject = new LocationItemObject(locationItem.getLocation(), locationItem);
                    locationItems.add(locationItemObject);
                }
            }

            locationsRecyclerView.setAdapter(locationsAdapter);
            locationsAdapter.setLocations(locationItems);
        } else if (items.get(0) instanceof MemberClusterItem) {
            List<MembersResponse> members = new ArrayList<>();

            for (ClusterItem item : items) {
                if (item instanceof MemberClusterItem) {
                    MemberClusterItem marker = (MemberClusterItem) item;
                    members.add(marker.getMembersResponse());
                }
            }

            locationsRecyclerView.setAdapter(membersAdapter);
            membersAdapter.setMembers(members, "", false);
        }
    }
}
