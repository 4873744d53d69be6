/*
 * Shows the detail page of one Location passed in the "location" argument: a header with action
 * buttons, a description that can be cut to three lines, one image or a carousel of up to six,
 * rows of contact details and extra fields, and a small map preview. onViewCreated reads the
 * argument, binds the views, starts the async map load and then calls updateLocation, which fills
 * every view from the shared location field. onMapReady later places a single clustered marker and
 * zooms to it. Tapping a row opens a bottom sheet of actions; tapping the map opens MapActivity.
 * The location field is set before either of these runs, because onViewCreated returns early when
 * it is missing.
 */
package nl.alvinor.socie.module.locations;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActPhotos;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.locations.Location;
import nl.alvinor.socie.model.modules.memberships.ExtraField;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.FaImageButton;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

import org.jsoup.internal.StringUtil;

public class LocationFragment extends Fragment implements OnMapReadyCallback {

    private ClusterManager<LocationItem> clusterManager;
    private GoogleMap mMap;
    private Location location;

    private TextView nameText;
    private TextView categoryText;
    private TextView addressText;
    private FaImageButton navigateButton;
    private FaImageButton callButton;
    private FaImageButton websiteButton;
    private FaImageButton emailButton;
    private TextView descriptionTextView;
    private SimpleDraweeView singleImage;
    HorizontalScrollView imagesCarousel;
    private LinearLayout imagesCarouselLayout;
    private ViewGroup generalInfoContainer;
    private WidgetGenericRow addressInfo;
    private WidgetGenericRow phoneInfo;
    private WidgetGenericRow mobileInfo;
    private WidgetGenericRow websiteInfo;
    private WidgetGenericRow emailInfo;

    /**
     * When true, updateLocation shows the full description at once instead of the three-line cut
     * with a show-more link.
     */
    private boolean isDescriptionExpanded = false;
    /**
     * Number of children the general info container has from the layout; any child at or past this
     * index is an extra-field row added at runtime.
     */
    private int defaultGeneralInfoWidgetCount = 0;

    /**
     * The layout id goes to the Fragment constructor, so the base class inflates it and
     * onViewCreated can look up the views by id.
     */
    public LocationFragment() {
        super(R.layout.location_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a Location instance is accepted; a missing bundle, a missing key or another type
        // all leave location null.
        if (getArguments() != null) {
            Serializable intentSerializable = getArguments().getSerializable("location");
            if (intentSerializable instanceof Location) {
                location = (Location) intentSerializable;
            }
        }

        // Without a location the fragment navigates up and shows an error, returning before views
        // are bound or the map is requested, so no later method sees a null location.
        if (location == null) {
            NavigationHelper.navigateUp(getContext());
            SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_request_failed);
            return;
        }

        nameText = requireView().findViewById(R.id.name_text);
        categoryText = requireView().findViewById(R.id.category_text_view);
        addressText = requireView().findViewById(R.id.address_text_view);
        navigateButton = requireView().findViewById(R.id.navigate_button);
        callButton = requireView().findViewById(R.id.call_button);
        websiteButton = requireView().findViewById(R.id.website_button);
        emailButton = requireView().findViewById(R.id.email_button);
        descriptionTextView = requireView().findViewById(R.id.description_text_view);
        singleImage = requireView().findViewById(R.id.single_image);
        imagesCarousel = requireView().findViewById(R.id.images_carousel);
        imagesCarouselLayout = requireView().findViewById(R.id.images_carousel_layout);
        generalInfoContainer = requireView().findViewById(R.id.general_info_container);
        addressInfo = requireView().findViewById(R.id.address_info);
        phoneInfo = requireView().findViewById(R.id.phone_info);
        mobileInfo = requireView().findViewById(R.id.mobile_info);
        websiteInfo = requireView().findViewById(R.id.website_info);
        emailInfo = requireView().findViewById(R.id.email_info);

        // Read before updateLocation adds any extra-field rows, so the count covers only the rows
        // declared in the layout.
        defaultGeneralInfoWidgetCount = generalInfoContainer.getChildCount();

        // The map lives in a child fragment; if it is absent, onMapReady is never called and no
        // marker is shown.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        UtilAnalytics.logScreen(getContext(), "LOCATION", "location_id", location._id);

        updateLocation();
    }

    /**
     * Fills all views from location. Each section sets visibility both ways and runtime rows are
     * removed before being added, so the header, buttons and info rows come out the same if this
     * runs again.
     */
    private void updateLocation() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        toolbar.setTitle(location.name);
        nameText.setText(location.name);

        if (location.appendedCategory != null) {
            categoryText.setVisibility(View.VISIBLE);
            categoryText.setText(location.appendedCategory.name);
        } else {
            categoryText.setVisibility(View.GONE);
        }

        // When the single-line address is empty, the header shows the raw coordinates instead,
        // e.g. lat 52.1 and lng 4.3 give "52.1, 4.3".
        String addressSingleLine = AddressHelper.getAddressSingleLine(location.address);
        if (!addressSingleLine.isEmpty()) {
            addressText.setText(addressSingleLine);
        } else {
            addressText.setText(location.address.lat + ", " + location.address.lng);
        }

        navigateButton.setVisibility(View.VISIBLE);
        navigateButton.setImageText(getString(R.string.fa_directions));
        navigateButton.setText(getString(R.string.common_navigate));
        // The navigate button reads the header text when tapped, so it passes the coordinates
        // string when there is no address.
        navigateButton.setOnClickListener(view -> ActionHelper.openMapsUrlExternal(getContext(), addressText.getText().toString()));

        callButton.setImageText(getString(R.string.fa_phone));
        callButton.setText(getString(R.string.common_call));
        // The dialer gets the phone number when it is not blank and the mobile number otherwise;
        // the checks below show the button when either one is set.
        callButton.setOnClickListener(view -> ActionHelper.openPhoneDialer(getContext(), !StringUtil.isBlank(location.phoneNumber) ? location.phoneNumber : location.mobileNumber));

        if (!StringUtil.isBlank(location.phoneNumber)) {
            callButton.setVisibility(View.VISIBLE);
        } else if (!StringUtil.isBlank(location.mobileNumber)) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }

        websiteButton.setImageText(getString(R.string.fa_globe));
        websiteButton.setText(getString(R.string.common_website));
        websiteButton.setOnClickListener(view -> ActionHelper.openUrlExternal(getContext(), location.website));

        if (!StringUtil.isBlank(location.website)) {
            websiteButton.setVisibility(View.VISIBLE);
        } else {
            websiteButton.setVisibility(View.GONE);
        }

        emailButton.setImageText(getString(R.string.fa_envelope));
        emailButton.setText(getString(R.string.common_email));
        emailButton.setOnClickListener(view -> ActionHelper.openEmailApp(getContext(), location.emailAddress));

        if (!StringUtil.isBlank(location.emailAddress)) {
            emailButton.setVisibility(View.VISIBLE);
        } else {
            emailButton.setVisibility(View.GONE);
        }

        // The description is trimmed before links are added; when it is null or empty the view
        // keeps whatever visibility the layout gave it.
        if (location.description != null && !TextUtils.isEmpty(location.description)) {
            descriptionTextView.setVisibility(View.VISIBLE);
            CharSequence linkifiedText = TextViewHelper.getLinkifiedText(descriptionTextView, location.description.trim(), false, false);
            if (isDescriptionExpanded) {
                descriptionTextView.setMaxLines(Integer.MAX_VALUE);
                descriptionTextView.setText(linkifiedText);
            } else {
                // Collapses to 3 lines with a show-more action; tapping it shows the full text in
                // place but leaves isDescriptionExpanded unchanged.
                TextViewHelper.setShowMoreText(descriptionTextView, linkifiedText, 3, view -> {
                    descriptionTextView.setMaxLines(Integer.MAX_VALUE);
                    descriptionTextView.setText(linkifiedText);
                });
            }
            // Needed so the links added by getLinkifiedText respond to taps.
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (location.images != null && location.images.length > 0) {

            // Exactly one image uses the single image view and opens the viewer at index 0; two or
            // more use the carousel.
            if (location.images.length == 1) {
                singleImage.setVisibility(View.VISIBLE);
                imagesCarousel.setVisibility(View.GONE);

                String url = location.getFirstImageUrl(getContext(), true);
                singleImage.setImageURI(url);
                singleImage.setOnClickListener(v -> openImageViewer(0));
            } else {
                singleImage.setVisibility(View.GONE);
                imagesCarousel.setVisibility(View.VISIBLE);

                // Deferred with post so the carousel has been laid out and getWidth returns its
                // real size instead of 0.
                imagesCarousel.post(() -> {
                    // At most six tiles are built, whatever the number of images.
                    for (int i = 0; i < Math.min(location.images.length, 6); i++) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        CarouselImage carouselImage = new CarouselImage(requireContext());
                        carouselImage.setLayoutParams(layoutParams);

                        // Each tile is 75% of the carousel width with a 4:3 ratio; the division
                        // runs before the multiplication, so a width of 401 gives 401 / 4 * 3 =
                        // 300.
                        int width = (int) (imagesCarousel.getWidth() * 0.75);
                        carouselImage.setMinimumWidth(width);
                        carouselImage.setMinimumHeight(width / 4 * 3);

                        imagesCarouselLayout.addView(carouselImage);

                        carouselImage.setImageUrl(location.images[i].getUrl(getContext(), false));

                        // With more than six images, the sixth tile (i == 5) shows the hidden
                        // count, e.g. 9 images give 3, and opens the full grid instead of the
                        // viewer.
                        if (i == 5 && location.images.length > 6) {
                            carouselImage.setOverflow(location.images.length - 6);
                            carouselImage.setOnClickListener(v -> openImageGrid());
                        } else {
                            // Copies the loop index into a final local so each click listener
                            // keeps its own position.
                            final int position = i;
                            carouselImage.setOnClickListener(v -> openImageViewer(position));
                        }
                    }
                });

            }
        } else {
            singleImage.setVisibility(View.GONE);
            imagesCarousel.setVisibility(View.GONE);
        }

        // Everything starts hidden; each section below shows the container only when it has a
        // value, so with no data the whole block stays hidden.
        generalInfoContainer.setVisibility(View.GONE);
        addressInfo.setVisibility(View.GONE);
        phoneInfo.setVisibility(View.GONE);
        mobileInfo.setVisibility(View.GONE);
        websiteInfo.setVisibility(View.GONE);
        emailInfo.setVisibility(View.GONE);

        // The multi-line form is shown and copied, while the sheet's open-location action receives
        // the single-line form.
        String address = AddressHelper.getAddressMultiLine(location.address);
        if (!TextUtils.isEmpty(address)) {
            generalInfoContainer.setVisibility(View.VISIBLE);
            addressInfo.setVisibility(View.VISIBLE);
            addressInfo.setIconColor(getResources().getColor(R.color.txtBlue));
            addressInfo.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
            addressInfo.setIcon(getString(R.string.fa_map_marker_alt));
            addressInfo.setText(getString(R.string.members_address));
            addressInfo.setTextRightMaxLines(4);
            addressInfo.setTextRight(address);
            addressInfo.setOnClickListener(view -> {
                String addressSingleLine1 = AddressHelper.getAddressSingleLine(location.address);
                showGeneralInfoBottomSheet(getString(R.string.members_address), address, ExtraField.Type.LOCATION, addressSingleLine1);
            });
        }

        // TextUtils.isEmpty treats a whitespace-only number as present here, unlike the isBlank
        // check used for the call button.
        String phoneNumber = location.phoneNumber;
        if (!TextUtils.isEmpty(phoneNumber)) {
            generalInfoContainer.setVisibility(View.VISIBLE);
            phoneInfo.setVisibility(View.VISIBLE);
            phoneInfo.setIconColor(getResources().getColor(R.color.txtBlue));
            phoneInfo.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
            phoneInfo.setIcon(getString(R.string.fa_phone));
            phoneInfo.setText(getString(R.string.common_phone_number));
            phoneInfo.setTextRight(phoneNumber);
            phoneInfo.setOnClickListener(view -> showGeneralInfoBottomSheet(getString(R.string.common_phone_number), phoneNumber, ExtraField.Type.PHONE_NUMBER, null));
        }

        String mobileNumber = location.mobileNumber;
        if (!TextUtils.isEmpty(mobileNumber)) {
            generalInfoContainer.setVisibility(View.VISIBLE);
            mobileInfo.setVisibility(View.VISIBLE);
            mobileInfo.setIconColor(getResources().getColor(R.color.txtBlue));
            mobileInfo.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
            mobileInfo.setIcon(getString(R.string.fa_mobile));
            mobileInfo.setText(getString(R.string.members_mobile_number));
            mobileInfo.setTextRight(mobileNumber);
            mobileInfo.setOnClickListener(view -> showGeneralInfoBottomSheet(getString(R.string.members_mobile_number), mobileNumber, ExtraField.Type.PHONE_NUMBER, null));
        }

        String website = location.website;
        if (!TextUtils.isEmpty(website)) {
            generalInfoContainer.setVisibility(View.VISIBLE);
            websiteInfo.setVisibility(View.VISIBLE);
            websiteInfo.setIconColor(getResources().getColor(R.color.txtBlue));
            websiteInfo.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
            websiteInfo.setIcon(getString(R.string.fa_globe));
            websiteInfo.setText(getString(R.string.common_website));
            websiteInfo.setTextRight(website);
            websiteInfo.setOnClickListener(view -> showGeneralInfoBottomSheet(getString(R.string.common_website), website, ExtraField.Type.URL, null));
        }

        String emailAddress = location.emailAddress;
        if (!TextUtils.isEmpty(emailAddress)) {
            generalInfoContainer.setVisibility(View.VISIBLE);
            emailInfo.setVisibility(View.VISIBLE);
            emailInfo.setIconColor(getResources().getColor(R.color.txtBlue));
            emailInfo.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
            emailInfo.setIcon(getString(R.string.fa_envelope));
            emailInfo.setText(getString(R.string.common_email_address));
            emailInfo.setTextRight(emailAddress);
            emailInfo.setOnClickListener(view -> showGeneralInfoBottomSheet(getString(R.string.common_email_address), emailAddress, ExtraField.Type.EMAIL, null));
        }

        // Drop previously added extra field rows, keeping the rows from the layout
        generalInfoContainer.removeViewsInLayout(defaultGeneralInfoWidgetCount, generalInfoContainer.getChildCount() - defaultGeneralInfoWidgetCount);

        // Only String values are shown, with the map key as the label; other value types and empty
        // strings are skipped.
        if (location.extraFields != null && !location.extraFields.isEmpty()) {
            for (String key : location.extraFields.keySet()) {
                Object object = location.extraFields.get(key);

                if (object instanceof String) {
                    String value = String.valueOf(location.extraFields.get(key));

                    if (!TextUtils.isEmpty(value)) {
                        String icon = getString(R.string.fa_info_circle);

                        // Rows built in code get the spacing dimension as padding on every side
                        // and wrap the value to at most 3 lines.
                        WidgetGenericRow row = new WidgetGenericRow(requireContext(), null);
                        row.setIcon(icon);
                        row.setIconColor(getResources().getColor(R.color.txtBlue));
                        row.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
                        row.setText(key);
                        row.setTextRight(value);
                        row.setTextRightMaxLines(3);
                        int dimen = getResources().getDimensionPixelSize(R.dimen.spacing);
                        row.setPadding(dimen, dimen, dimen, dimen);

                        generalInfoContainer.setVisibility(View.VISIBLE);
                        generalInfoContainer.addView(row);

                        // TEXT has no case in the bottom sheet switch, so these rows offer only
                        // the copy action.
                        row.setOnClickListener(view -> showGeneralInfoBottomSheet(key, value, ExtraField.Type.TEXT, null));
                    }
                }
            }
        }
    }

    /**
     * Copies the image array into a list and shows the media viewer in the parent fragment manager
     * at the tapped index; does nothing when there are no images.
     */
    private void openImageViewer(int initialIndex) {
        if (location.images != null && location.images.length > 0) {
            MediaViewerFragment.newInstance(new ArrayList<>(Arrays.asList(location.images)), initialIndex).show(getParentFragmentManager(), "MEDIA_VIEWER");
        }
    }

    /**
     * Passes every image to the grid, not only the six shown in the carousel.
     */
    private void openImageGrid() {
        ActPhotos.startActivity(requireContext(), new ArrayList<>(Arrays.asList(location.images)));
    }

    /**
     * Builds a sheet titled with the label and subtitled with the value. The type-specific action
     * comes first and copy is always last, so a null or TEXT type gives copy alone.
     * addressSingleLine is used only by the LOCATION action.
     */
    private void showGeneralInfoBottomSheet(CharSequence title, String copyableText, ExtraField.Type type, String addressSingleLine) {
        BottomSheetOption copyOption = new BottomSheetOption();
        copyOption.setIcon(getString(R.string.fa_copy));
        copyOption.setLabel(getString(R.string.common_copy_text));
        copyOption.setOnClickListener(ClipboardHelper.getClickListener(requireContext(), copyableText));

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        if (type != null) {
            switch (type) {
                case EMAIL:
                    BottomSheetOption emailOption = new BottomSheetOption();
                    emailOption.setIcon(getString(R.string.fa_envelope));
                    emailOption.setLabel(getString(R.string.common_compose_email));
                    emailOption.setOnClickListener(view -> ActionHelper.openEmailApp(requireContext(), copyableText));

                    bottomSheetOptions.add(emailOption);
                    break;
                case PHONE_NUMBER:
                    BottomSheetOption phoneOption = new BottomSheetOption();
                    phoneOption.setIcon(getString(R.string.fa_phone));
                    phoneOption.setLabel(getString(R.string.common_dial_phone_number));
                    phoneOption.setOnClickListener(view -> ActionHelper.openPhoneDialer(getContext(), copyableText));

                    bottomSheetOptions.add(phoneOption);
                    break;
                case LOCATION:
                    BottomSheetOption locationOption = new BottomSheetOption();
                    locationOption.setIcon(getString(R.string.fa_map_marker_alt));
                    locationOption.setLabel(getString(R.string.common_open_location));
                    locationOption.setOnClickListener(view -> {
                        // Guards against the fragment being detached when the option is tapped,
                        // since requireContext would throw then.
                        if (getContext() == null) {
                            return;
                        }
                        // Falls back to the copied text when no single-line address was passed.
                        String address = addressSingleLine != null ? addressSingleLine : copyableText;
                        ActionHelper.openMapsUrlExternal(requireContext(), address);
                    });

                    bottomSheetOptions.add(locationOption);
                    break;
                case URL:
                    BottomSheetOption openLinkOption = new BottomSheetOption();
                    openLinkOption.setIcon(getString(R.string.fa_globe));
                    openLinkOption.setLabel(getString(R.string.common_open_website));
                    openLinkOption.setOnClickListener(view -> ActionHelper.openUrlExternal(getContext(), copyableText));

                    bottomSheetOptions.add(openLinkOption);
                    break;
            }
        }

        bottomSheetOptions.add(copyOption);

        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(requireContext());
        genericBottomSheet.setTitle(title);
        genericBottomSheet.setSubtitleText(copyableText);
        genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
        genericBottomSheet.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        clusterManager = new ClusterManager<>(requireContext(), mMap);
        // The renderer is given the application context rather than the activity itself.
        clusterManager.setRenderer(new CustomIconRenderer(Objects.requireNonNull(getActivity()).getApplicationContext(), mMap, clusterManager));

        // The cluster manager reclusters when the camera stops moving, including after the
        // animation below.
        mMap.setOnCameraIdleListener(clusterManager);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // A style that fails to parse or load is only logged, and the map keeps its default look.
        try {
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.maps_styling));

            if (!success) {
                Log.e("GoogleMaps", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("GoogleMaps", "Can't find style. Error: ", e);
        }

        LocationItem locationItem = new LocationItem(location);
        clusterManager.addItem(locationItem);
        clusterManager.cluster();

        mMap.setOnMapClickListener(latLng -> openMap());
        // Returning true consumes the marker click, so the map's default marker handling does not
        // run.
        mMap.setOnMarkerClickListener(marker -> {
            openMap();
            return true;
        });

        // Centres on the marker at zoom level 14 with an animated move.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(locationItem.getPosition(), 14);
        mMap.animateCamera(cameraUpdate);
    }

    private void openMap() {
        MapActivity.startActivity(requireContext(), location);
    }
}
