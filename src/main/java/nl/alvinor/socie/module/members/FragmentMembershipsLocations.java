/*
 * Shows a module's members as clustered markers on a Google map, with a card for the selected
 * member. onViewCreated resolves the module, requests the map asynchronously and shows the loading
 * view. onMapReady builds the cluster manager and renderer, wires the click listeners and places
 * the camera. Only then does it call loadMembers, because the response handler adds items to
 * clusterManager and moves mMap. Tapping a single member fills the card and raises its marker,
 * tapping a cluster opens a list screen, and tapping the map clears the selection.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentMembershipsLocations extends Fragment implements OnMapReadyCallback {

    private GoogleMap mMap;
    private ClusterManager<MemberClusterItem> clusterManager;
    /**
     * The marker raised by the current selection. selectedMarkerZIndex keeps its z-index from
     * before it was raised, so deselectItem can restore it.
     */
    private Marker selectedMarker;
    private float selectedMarkerZIndex = 0;
    private MemberClusterItem selectedMember;
    private Module module;
    private CardView selectedMemberView;
    private View loadingAnimationView;
    /**
     * Replaced, not appended to, by each response. It holds only the members that have
     * coordinates.
     */
    private List<MemberClusterItem> members = new ArrayList<>();

    public FragmentMembershipsLocations() {
    }

    public static FragmentMembershipsLocations newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("module_id", id);

        FragmentMembershipsLocations sr = new FragmentMembershipsLocations();
        sr.setArguments(args);

        return sr;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_memberships_locations, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }

        // If the layout has no map fragment, onMapReady never runs, no members are loaded and the
        // loading view stays up.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        selectedMemberView = view.findViewById(R.id.location_card_view);

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        // Only the response handler hides this view; the listener does not handle failure, so the
        // view stays visible when a request fails.
        loadingAnimationView.setVisibility(View.VISIBLE);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "MEMBERS_MAP");
    }

    private void loadMembers() {
        Context context = getContext();

        VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> listener = new VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>>(context) {
            @Override
            public void onResponse(List<MembersResponse> response) {
                List<MemberClusterItem> clusterItems = new ArrayList<>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                boolean locationsLoaded = false;

                // The index stored in each item is the member's position in the full response,
                // including members that have no coordinates. For example, if member 0 has no
                // location, the first item gets index 1.
                for (int i = 0; i < response.size(); i++) {
                    MembersResponse member = response.get(i);

                    // Only when member address and the member address latitude and longitude is set.
                    if (member.address != null && member.address.getLat() != null && member.address.getLng() != null) {
                        MemberClusterItem offsetItem = new MemberClusterItem(member, i);
                        clusterItems.add(offsetItem);

                        clusterManager.addItem(offsetItem);
                        builder.include(new LatLng(member.address.getLat(), member.address.getLng()));

                        locationsLoaded = true;
                    }
                }

                // Clustering runs once, after every item has been added.
                clusterManager.cluster();

                // The flag guards builder.build(), which throws when no point was included. When
                // no member has a location, the camera stays where onMapReady put it.
                if (locationsLoaded) {
                    LatLngBounds bounds = builder.build();
                    // This fits all member locations on screen with 100 pixels of padding.
                    CameraUpdate locationUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                    mMap.animateCamera(locationUpdate);
                }

                members = clusterItems;
                loadingAnimationView.setVisibility(View.GONE);
            }
        };
        new VolleyFeedLoader(listener, context).getMembersLocations();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        clusterManager = new ClusterManager<>(requireContext(), mMap);

        MemberClusterRenderer clusterRenderer = new MemberClusterRenderer(Objects.requireNonNull(getActivity()).getApplicationContext(), mMap, clusterManager);
        // With a minimum of 2, any two nearby members can merge into one cluster marker.
        clusterRenderer.setMinClusterSize(2);

        clusterManager.setRenderer(clusterRenderer);
        // Returning true consumes the click, so the map's default marker handling does not run;
        // didSelectMember moves the camera itself.
        clusterManager.setOnClusterItemClickListener(item -> {
            didSelectMember(item);

            return true;
        });
        clusterManager.setOnClusterClickListener(cluster -> {
            // The card and the raised marker are cleared before the list screen opens.
            deselectItem();

            Bundle bundle = new Bundle();

            ArrayList<MemberClusterItem> members = new ArrayList<MemberClusterItem>(cluster.getItems());
            // Sorting by the stored index lists the cluster's members in the same order as the
            // response.
            Collections.sort(members, (m1, m2) -> Integer.compare(m1.getIndex(), m2.getIndex()));

            bundle.putSerializable("items", members);
            bundle.putString("title", getString(R.string.common_members));

            // Launch new fragment to show cluster items in a list
            NavigationHelper.navigate(getContext(), R.id.cluster_locations_fragment, bundle);
            return true;
        });

        // This is the starting view at zoom level 4, animated over 100 ms before any member
        // arrives. A later load with locations replaces it with the members' bounds.
        LatLng eu = new LatLng(50.679731, 8.5595753);
        CameraUpdate locationUpdate = CameraUpdateFactory.newLatLngZoom(eu, 4);
        mMap.animateCamera(locationUpdate, 100, null);

        // Point the map's listeners at the listeners implemented by the cluster manager.
        mMap.setOnCameraIdleListener(clusterManager);
        // Marker clicks go to the cluster manager, which passes them on to the cluster and
        // cluster-item listeners set above.
        mMap.setOnMarkerClickListener(clusterManager);

        mMap.setOnMapClickListener(latLng -> deselectItem());

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // The answer fills clusterManager and mMap, so the members are loaded once the map is ready.
        loadMembers();

        // A style that fails to parse or cannot be found is only logged, and the map keeps its
        // default style.
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    requireContext(), R.raw.maps_styling));

            if (!success) {
                Log.e("GoogleMaps", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("GoogleMaps", "Can't find style. Error: ", e);
        }

    }

    private void didSelectMember(MemberClusterItem item) {
        selectedMember = item;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WidgetMember widgetMember = new WidgetMember(requireContext());
        widgetMember.setLayoutParams(layoutParams);
        widgetMember.setMember(item.getMembersResponse());

        selectedMemberView.removeAllViews();
        selectedMemberView.addView(widgetMember);

        for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
            // Markers are matched to the member by comparing their snippet with the member's _id,
            // ignoring case; markers without a snippet are skipped.
            if (marker.getSnippet() != null && marker.getSnippet().equalsIgnoreCase(item.getMembersResponse()._id)) {
                selectedMarkerZIndex = marker.getZIndex();
                selectedMarker = marker;
                // Float.MAX_VALUE draws the selected marker above all others; its previous z-index
                // is kept for deselectItem.
                marker.setZIndex(Float.MAX_VALUE);
            }
        }

        // The camera centres on the member without changing the zoom.
        CameraUpdate locationUpdate = CameraUpdateFactory.newLatLng(item.getPosition());
        mMap.animateCamera(locationUpdate);
    }

    private void deselectItem() {
        // This is null when nothing is selected or when no marker matched the selected member.
        if (selectedMarker != null) {
            selectedMarker.setZIndex(selectedMarkerZIndex);
            selectedMarker = null;
        }

        selectedMember = null;

        selectedMemberView.removeAllViews();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // Reapplies the toolbar when this fragment becomes the primary navigation fragment again.
        // It does so only while an activity and a view exist, because initToolbar calls
        // requireView.
        if (getActivity() != null && getView() != null && isPrimaryNavigationFragment) {
            initToolbar();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        // The toolbar shows the module's name when the module was found; otherwise it gets the
        // helper's default setup.
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

}
