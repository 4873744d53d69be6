/*
 * Shows a module's locations on a Google map with clustered markers, a draggable bottom-sheet list
 * and an optional row of category filter buttons. Loading is chained: onViewCreated requests the
 * map, onMapReady sets up the ClusterManager and asks for categories, the categories response
 * builds the buttons and asks for locations, and the locations response fills the clusters, the
 * list and the camera. Choosing a location, from a marker or a list row, pulls its item out of the
 * clusters into one highlighted marker and shows its card while the sheet hides, and deselectItem
 * undoes this. Choosing a category rebuilds the clusters and the list from allLocations.
 */
package nl.alvinor.socie.module.locations;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.locations.AppendedCategory;
import nl.alvinor.socie.model.modules.locations.Location;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.WidgetLocation;

public class LocationsModuleFragment extends Fragment implements OnMapReadyCallback {

    /**
     * One adapter for the sheet list; every load and every filter replaces its contents through
     * setLocations.
     */
    private final LocationsAdapter adapter = new LocationsAdapter();
    private Module module;
    /**
     * Every location from the last locations response, with or without coordinates;
     * filterLocations always works from this list rather than from what is currently shown.
     */
    private List<Location> allLocations = new ArrayList<>();
    /**
     * Empty until the categories response arrives; while empty, no category bar is shown and no
     * top map padding is used.
     */
    private List<AppendedCategory> categories = new ArrayList<>();
    private HorizontalScrollView categoriesScrollView;
    private LinearLayout categoriesLayout;
    private TextView locationsTextView;
    private RecyclerView locationsRecyclerView;
    private ConstraintLayout mBottomSheetLayout;
    /**
     * Active filter category, or null for all locations; the tapped category is compared with it
     * by reference, and locations are matched to it by _id.
     */
    private AppendedCategory selectedCategory;
    /**
     * Button of the active category, kept so its highlight can be animated back when another
     * category is tapped.
     */
    private IconButton selectedBadgeView;
    private CardView selectedLocationView;
    /**
     * Item currently drawn as the highlighted marker; while set it is out of clusterManager and
     * must be added back before another item replaces it.
     */
    private LocationItem selectedLocationItem;
    /**
     * Highlighted marker for selectedLocationItem, added straight to the map outside the cluster
     * renderer.
     */
    private Marker selectedMarker;
    private View loadingAnimationView;

    private GoogleMap mMap;
    /**
     * Created in onMapReady, so selection, filtering and the locations response all rely on the
     * map being ready first.
     */
    private ClusterManager<LocationItem> clusterManager;

    public LocationsModuleFragment() {
        super(R.layout.locations_module_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the fragment has no arguments; module can still be null,
        // which initToolbar handles but the feed loads do not, since they call get_id on it.
        module = (Module) requireArguments().get("module");

        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        if (mapFragment != null) {
            // The map arrives asynchronously in onMapReady, and all data loading starts there
            // rather than here.
            mapFragment.getMapAsync(this);
        }

        categoriesScrollView = view.findViewById(R.id.categories_scroll_view);
        categoriesLayout = view.findViewById(R.id.categories_layout);
        selectedLocationView = view.findViewById(R.id.location_card_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        // The loading view stays up until the locations response hides it.
        loadingAnimationView.setVisibility(View.VISIBLE);

        initToolbar();
        initRecylerView();

        mBottomSheetLayout = view.findViewById(R.id.locations_bottom_sheet_layout);
        BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        mBottomSheetBehavior.setDraggable(true);
        // The sheet starts collapsed and not hideable; it is hidden only while a location is
        // selected or when no loaded location has coordinates.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        locationsTextView = view.findViewById(R.id.all_locations_text_view);
        locationsRecyclerView = view.findViewById(R.id.recycler_view);

        // Tapping the map card collapses the sheet and scrolls its list back to the top.
        view.findViewById(R.id.map_card_view).setOnClickListener(v -> collapseBottomSheet());

        adapter.setOnLocationWidgetClickListener((locationItem) -> {
            // Rows whose wrapped map item is null have nothing to place on the map, so taps on
            // them are ignored; other taps select the item and may zoom the camera.
            if (locationItem.locationItem == null) return;
            didSelectLocationItem(locationItem.locationItem, true);
        });
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // This callback can come before the view exists or after the fragment has left its
        // activity, when requireView in initToolbar would throw.
        if (getActivity() == null || getView() == null) return;
        if (isPrimaryNavigationFragment) {
            // Reapplies the toolbar menu and title each time this fragment becomes the primary
            // navigation fragment again.
            initToolbar();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        // The search item hands the same module to the search screen, so that search stays within
        // this module.
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.search_menu_item);
        menuItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search));
        menuItem.setOnMenuItemClickListener(item -> {
            Bundle args = new Bundle();
            args.putSerializable("module", module);
            NavigationHelper.navigate(getContext(), R.id.search_locations_fragment, args);
            return true;
        });

        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    private void initRecylerView() {
        // Hooks the shared adapter to the list with the project's scroll layout manager and
        // divider; rows arrive later through setLocations.
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        SocieDividerDecoration socieDividerDecoration = new SocieDividerDecoration(getContext());

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(socieDividerDecoration);
    }

    private void loadLocations() {
        // Called only from setupCategories, so locations are fetched after the category bar is
        // built; results arrive in OnLocationsLoadedListener.
        OnLocationsLoadedListener locationsLoadedListener = new OnLocationsLoadedListener(getContext());
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(locationsLoadedListener, getContext());
        feedLoader.getLocations(module.get_id());
    }

    private void loadCategories() {
        // Results arrive in OnCategoriesLoadedListener, which builds the category bar and then
        // starts the locations load.
        OnCategoriesLoadedListener categoriesLoadedListener = new OnCategoriesLoadedListener(getContext());
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(categoriesLoadedListener, getContext());
        feedLoader.getCategories(module.get_id());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        clusterManager = new ClusterManager<>(requireContext(), mMap);
        // The renderer draws each item's icon; it is built with the application context, and
        // getActivity is asserted non-null here.
        clusterManager.setRenderer(new CustomIconRenderer(Objects.requireNonNull(getActivity()).getApplicationContext(), mMap, clusterManager));

        // A marker tap selects its item without changing the zoom; returning true stops the map's
        // default marker handling.
        clusterManager.setOnClusterItemClickListener(item -> {
            didSelectLocationItem(item, false);
            return true;
        });

        clusterManager.setOnClusterClickListener(cluster -> {
            Bundle args = new Bundle();
            // The cluster's items are copied into an ArrayList so they fit in the Bundle as one
            // Serializable for the cluster list screen.
            ArrayList<LocationItem> items = new ArrayList<>(cluster.getItems());
            args.putSerializable("items", items);
            NavigationHelper.navigate(getContext(), R.id.cluster_locations_fragment, args);
            return true;
        });

        LatLng europe = new LatLng(50.679731, 8.5595753);
        CameraUpdate cu2 = CameraUpdateFactory.newLatLngZoom(
                europe, 4f);
        // Opening view over a fixed point at zoom 4, animated over 100 ms; it stays in place if no
        // loaded location has coordinates.
        mMap.animateCamera(cu2, 100, null);

        // The cluster manager regroups markers when the camera settles, for example after a zoom,
        // and takes marker taps so it can route them to the two listeners above.
        mMap.setOnCameraIdleListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager);
        // Tapping empty map clears the current selection.
        mMap.setOnMapClickListener((latLng) -> deselectItem());

        // Padding keeps map content clear of the category bar (56dp, only when categories exist)
        // and the collapsed sheet. For example, at density 2.0 these give 112px top and 144px
        // bottom. setupCategories, which runs later, sets the bottom to 86dp instead.
        if (getContext() != null) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            int topPadding = categories.isEmpty() ? 0 : (int) (56.0f * scale);
            int bottomPadding = (int) (72.0f * scale);
            mMap.setPadding(0, topPadding, 0, bottomPadding);
        }

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        try {
            // setMapStyle returns false when the style JSON cannot be parsed, while a missing raw
            // resource throws instead; both cases are logged and the map keeps its default look.
            boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    requireContext(), R.raw.maps_styling));

            if (!success) {
                Log.e("GoogleMaps", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("GoogleMaps", "Can't find style. Error: ", e);
        }

        // Categories, then locations, load once the map is ready, since their answers fill
        // clusterManager and mMap.
        loadCategories();
    }

    private void didSelectLocationItem(LocationItem locationItem, boolean animateCamera) {
        // Handing the previous item back before taking the new one keeps each location on the map
        // exactly once; picking the same item again adds it and removes it in turn.
        if (selectedLocationItem != null) {
            clusterManager.addItem(selectedLocationItem);
        }

        // The selected item is taken out of the clusters and shown as its own highlighted marker
        selectedLocationItem = locationItem;
        clusterManager.removeItem(selectedLocationItem);
        clusterManager.cluster();

        if (selectedMarker != null) {
            // Only one highlighted marker exists at a time, so the old one is removed before the
            // new one is added.
            selectedMarker.remove();
        }

        selectedMarker = mMap.addMarker(new MarkerOptions()
                .position(locationItem.getPosition())
                .title(locationItem.getTitle())
                .icon(CustomIconRenderer.bitmapDescriptorFromVector(locationItem, getContext(), true)));

        BottomSheetBehavior<ConstraintLayout> mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        // The sheet must be made hideable before STATE_HIDDEN can take effect; it gives way to the
        // selected location's card.
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        WidgetLocation widgetLocation = new WidgetLocation(requireContext());
        widgetLocation.setLayoutParams(layoutParams);
        widgetLocation.setLocation(new LocationItemObject(locationItem.getLocation(), null), null);

        // The card is rebuilt for each selection, and the previous card is removed first so only
        // one is shown.
        selectedLocationView.removeAllViews();
        selectedLocationView.addView(widgetLocation);

        CameraUpdate cu = CameraUpdateFactory.newLatLng(locationItem.getPosition());
        // Only list taps zoom in: from zoom 8 a list tap moves to the item at zoom 12, at zoom 15
        // it only pans, and a marker tap always only pans.
        if (animateCamera && mMap.getCameraPosition().zoom < 12) {
            cu = CameraUpdateFactory.newLatLngZoom(locationItem.getPosition(), 12f);
        }
        mMap.animateCamera(cu);
    }

    public boolean hasSelectedLocationItem() {
        return selectedLocationItem != null;
    }

    public void deselectItem() {
        // With nothing selected this still re-clusters, resets the sheet and clears the card.
        if (selectedLocationItem != null) {
            clusterManager.addItem(selectedLocationItem);
        }
        // Re-clustering is needed so the returned item shows up inside its cluster again.
        clusterManager.cluster();

        if (selectedMarker != null) {
            selectedMarker.remove();
        }

        selectedLocationItem = null;
        selectedMarker = null;

        BottomSheetBehavior<ConstraintLayout> mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        // No longer hideable, so the list sheet cannot be dragged away; an expanded sheet is left
        // expanded, any other state goes back to collapsed.
        mBottomSheetBehavior.setHideable(false);

        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        selectedLocationView.removeAllViews();
    }

    public boolean isBottomExpanded() {
        BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        return mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void collapseBottomSheet() {
        // The list is scrolled to its first row before collapsing, so it reopens at the top.
        locationsRecyclerView.smoothScrollToPosition(0);
        BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void setupCategories() {
        // One button per category, in response order; each click toggles that category as the
        // filter.
        for (AppendedCategory category : categories) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            IconButton badgeView = new IconButton(requireContext());
            badgeView.setLayoutParams(params);
            badgeView.setLeftIconFa(category.iconFa);
            badgeView.setButtonName(category.name);

            badgeView.setOnClickListener(v -> didSelectCategory(category, badgeView));
            categoriesLayout.addView(badgeView);
        }

        if (getContext() != null) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            if (mMap != null) {
                // Same 56dp bar padding as in onMapReady, but the bottom becomes 86dp; at density
                // 2.0 that is 112px top and 172px bottom.
                int topPadding = categories.isEmpty() ? 0 : (int) (56.0f * scale);
                int bottomPadding = (int) (86.0f * scale);
                mMap.setPadding(0, topPadding, 0, bottomPadding);
            }

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) locationsRecyclerView.getLayoutParams();
            // The list sits 72dp down when the bar is shown (the 56dp bar plus 16dp) and 16dp
            // otherwise; at density 2.0 that is 144px or 32px.
            marginParams.topMargin = (int) ((categories.isEmpty() ? 16 : 72) * scale);
            categoriesScrollView.setVisibility(categories.isEmpty() ? View.GONE : View.VISIBLE);
        }

        // Locations are requested only now, so the bar and paddings are in place before markers
        // and camera bounds are applied.
        loadLocations();
    }

    private void didSelectCategory(AppendedCategory category, IconButton badgeView) {
        IconButton previousBadgeView = selectedBadgeView;
        if (previousBadgeView != null) {
            // Shrinks the previously active button from 1.05 back to normal size around its
            // center; fillAfter keeps each scale once its 200 ms animation ends.
            ScaleAnimation shrink = new ScaleAnimation(
                    1.05f, 1.0f,
                    1.05f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            shrink.setFillAfter(true);
            shrink.setDuration(200);
            previousBadgeView.startAnimation(shrink);

            // These three 200 ms color animations return the name, icon and background to their
            // unselected colors, mirroring the highlight in the else branch below.
            int colorFrom = getResources().getColor(R.color.white);
            int colorTo = getResources().getColor(R.color.txtPrimary);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(200);
            colorAnimation.addUpdateListener(animator -> previousBadgeView.nameTextView.setTextColor((int) animator.getAnimatedValue()));
            colorAnimation.start();

            int colorFrom2 = getResources().getColor(R.color.white);
            int colorTo2 = getResources().getColor(R.color.txtSecondaryAlpha38);
            ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom2, colorTo2);
            colorAnimation2.setDuration(200);
            colorAnimation2.addUpdateListener(animator -> previousBadgeView.leftIconTextView.setTextColor((int) animator.getAnimatedValue()));
            colorAnimation2.start();

            int colorFrom3 = getResources().getColor(R.color.btnPrimaryBlue);
            int colorTo3 = getResources().getColor(R.color.white);
            ValueAnimator colorAnimation3 = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom3, colorTo3);
            colorAnimation3.setDuration(200);
            colorAnimation3.addUpdateListener(animator -> previousBadgeView.contentLayout.setBackgroundColor((int) animator.getAnimatedValue()));
            colorAnimation3.start();

            // Cleared here so that tapping the active category again leaves no button highlighted.
            selectedBadgeView = null;
        }

        // Tapping the active category again turns the filter off and shows all locations; any
        // other category becomes the filter and its button is scaled up and recolored.
        if (this.selectedCategory == category) {
            this.selectedCategory = null;
        } else {
            this.selectedCategory = category;
            this.selectedBadgeView = badgeView;

            ScaleAnimation scaleUpAnimation = new ScaleAnimation(
                    1.0f, 1.05f,
                    1.0f, 1.05f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleUpAnimation.setFillAfter(true);
            scaleUpAnimation.setDuration(200);
            badgeView.startAnimation(scaleUpAnimation);

            int colorFrom = getResources().getColor(R.color.txtPrimary);
            int colorTo = getResources().getColor(R.color.white);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(200);
            colorAnimation.addUpdateListener(animator -> badgeView.nameTextView.setTextColor((int) animator.getAnimatedValue()));
            colorAnimation.start();

            int colorFrom2 = getResources().getColor(R.color.txtSecondaryAlpha38);
            int colorTo2 = getResources().getColor(R.color.white);
            ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom2, colorTo2);
            colorAnimation2.setDuration(200);
            colorAnimation2.addUpdateListener(animator -> badgeView.leftIconTextView.setTextColor((int) animator.getAnimatedValue()));
            colorAnimation2.start();

            int colorFrom3 = getResources().getColor(R.color.white);
            int colorTo3 = getResources().getColor(R.color.btnPrimaryBlue);
            ValueAnimator colorAnimation3 = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom3, colorTo3);
            colorAnimation3.setDuration(200);
            colorAnimation3.addUpdateListener(animator -> badgeView.contentLayout.setBackgroundColor((int) animator.getAnimatedValue()));
            colorAnimation3.start();
        }

        // Deselecting first removes the highlighted marker and card and restores the sheet;
        // filterLocations then clears clusterManager, which drops the item deselectItem handed
        // back.
        deselectItem();
        filterLocations();
    }

    private void filterLocations() {
        List<Location> locationsToRender = new ArrayList<>();

        if (selectedCategory != null) {
            for (Location location : allLocations) {
                // Locations without a category never match a selected category, but they are shown
                // when no filter is set.
                if (location.appendedCategory != null && location.appendedCategory._id.equals(selectedCategory._id)) {
                    locationsToRender.add(location);
                }
            }
        } else {
            // With no filter the full list is used directly, not copied.
            locationsToRender = allLocations;
        }

        // Cleared before refilling so items from the previous filter do not remain.
        clusterManager.clearItems();
        List<LocationItemObject> models = new ArrayList<>();
        for (Location location : locationsToRender) {
            // Only locations with a LatLng get a map item and a list row.
            if (location.getLatLngAddress() != null) {
                LocationItem offsetItem = new LocationItem(location);
                models.add(new LocationItemObject(location, offsetItem));
                clusterManager.addItem(offsetItem);
            }
        }

        clusterManager.cluster();
        adapter.setLocations(models);

        // The label shows the chosen category's name, or the all-locations text, followed by the
        // number of locations the filter matched.
        String txt = (selectedCategory != null ? selectedCategory.name : getContext().getString(R.string.common_all_locations)) + " (" + locationsToRender.size() + ")";
        locationsTextView.setText(txt);
    }

    private final class OnCategoriesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedCategory[]> {

        private OnCategoriesLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AppendedCategory... appendedCategories) {
            // The response can arrive after the fragment has detached, and then nothing is
            // updated.
            if (getContext() == null) return;
            // Arrays.asList gives a fixed-size list backed by the response array.
            categories = Arrays.asList(appendedCategories);
            setupCategories();
        }
    }

    private final class OnLocationsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Location[]> {

        private OnLocationsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Location... strings) {
            // Ignored if the fragment has detached before the response arrived.
            if (getContext() == null) return;
            loadingAnimationView.setVisibility(View.GONE);

            boolean animateCamera = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            List<Location> locations = Arrays.asList(strings);
            // Stored in full so later category filters work from every location, including those
            // without coordinates.
            allLocations = locations;

            List<LocationItemObject> models = new ArrayList<>();
            for (Location location : locations) {
                // Only locations with both coordinates are placed; each one widens the camera
                // bounds and enables the camera move below.
                if (location.address != null && location.address.getLat() != null && location.address.getLng() != null) {
                    LocationItem offsetItem = new LocationItem(location);
                    models.add(new LocationItemObject(location, offsetItem));
                    clusterManager.addItem(offsetItem);
                    builder.include(location.getLatLngAddress());
                    animateCamera = true;
                }
            }

            clusterManager.cluster();

            if (animateCamera) {
                // Fits every placed location with 100px padding; when the response holds exactly
                // one location and it has a LatLng, the camera zooms to it at level 14 instead.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                if (locations.size() == 1 && locations.get(0).getLatLngAddress() != null) {
                    cu = CameraUpdateFactory.newLatLngZoom(locations.get(0).getLatLngAddress(), 14f);
                }
                mMap.animateCamera(cu);
            }
            adapter.setLocations(models);

            // Counts placed locations only: for example, 10 loaded with 2 lacking coordinates
            // reads "(8)".
            String txt = getContext().getString(R.string.common_all_locations) + " (" + models.size() + ")";
            locationsTextView.setText(txt);

            // With nothing to list, the sheet is made hideable and hidden entirely.
            if (models.isEmpty()) {
                BottomSheetBehavior<ConstraintLayout> mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
                mBottomSheetBehavior.setHideable(true);
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }
}
