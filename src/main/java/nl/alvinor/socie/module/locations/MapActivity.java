/*
 * Shows one location, passed in the launching Intent, as a single highlighted marker on a styled
 * Google map with its card below, zoomed in at level 14. startActivity builds that Intent;
 * onCreate reads the location and requests the map, and onMapReady draws the marker, the card and
 * the camera move.
 */
package nl.alvinor.socie.module.locations;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.ParentCommunityActivity;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.locations.Location;
import nl.alvinor.socie.widget.WidgetLocation;

public class MapActivity extends ParentCommunityActivity implements OnMapReadyCallback {

    private Location location;
    private GoogleMap mMap;

    private CardView selectedLocationView;

    public static void startActivity(Context context, Location location) {
        Intent intent = new Intent(context, MapActivity.class);
        // The location travels as an Intent extra and is read back with getSerializableExtra in
        // onCreate.
        intent.putExtra("location", location);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        ToolbarHelper.init(this, null, getResources().getColor(R.color.white));

        // Read before the map is requested, so the location is already assigned when onMapReady
        // runs.
        location = (Location) getIntent().getSerializableExtra("location");

        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        selectedLocationView = findViewById(R.id.location_card_view);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnCameraIdleListener(() -> {
        });

        // Returning false keeps the map's default marker tap handling.
        mMap.setOnMarkerClickListener((marker) -> false);
        mMap.setOnMapClickListener((latLng) -> {
        });

        float scale = getResources().getDisplayMetrics().density;
        int topPadding = 0;
        // Bottom padding keeps the marker clear of the card; at density 2.0 this is 176px.
        int bottomPadding = (int) (88.0f * scale);
        mMap.setPadding(0, topPadding, 0, bottomPadding);

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Starts true so a missing style resource logs only the not-found error and not a parse
        // failure as well.
        boolean success = true;
        try {
            success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    this, R.raw.maps_styling));
        } catch (Resources.NotFoundException e) {
            Log.e("GoogleMaps", "Can't find style. Error: ", e);
        }
        if (!success) {
            Log.e("GoogleMaps", "Style parsing failed.");
        }

        LocationItem locationItem = new LocationItem(location);
        mMap.addMarker(new MarkerOptions()
                .position(locationItem.getPosition())
                .title(locationItem.getTitle())
                .icon(CustomIconRenderer.bitmapDescriptorFromVector(locationItem, this, true)));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        WidgetLocation widgetLocation = new WidgetLocation(this);
        widgetLocation.setLayoutParams(layoutParams);
        // The listener passed to the card finishes this activity.
        widgetLocation.setLocation(new LocationItemObject(locationItem.getLocation(), null), (v) -> finish());

        selectedLocationView.removeAllViews();
        selectedLocationView.addView(widgetLocation);

        // Centers on the location at zoom 14, the same level the fragment uses when exactly one
        // location is loaded.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(locationItem.getPosition(), 14f);
        mMap.animateCamera(cu);
    }
}
