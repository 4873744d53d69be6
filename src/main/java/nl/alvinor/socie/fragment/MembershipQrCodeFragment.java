/*
 * Shows the signed-in member's card with a QR code for scanning. It fills in the name, community
 * and avatar from the stored membership, then asks the loader for AllUnited QR data, and the code
 * is drawn when onAllunitedQrCodeResult is called back. The showClubQr flag is set at start and by
 * the club/union toggle; it decides whether the drawn code holds the server's scan string or the
 * member's union number kept in unionNumber. Screen brightness is raised while the fragment is the
 * primary navigation fragment and again when a code is drawn. The toolbar scan action asks for
 * camera permission before it opens the scanner activity.
 */
package nl.alvinor.socie.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.EncodeHintType;

import net.glxn.qrgen.android.QRCode;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActMembershipQrCodeScanner;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.QrCode;
import nl.alvinor.socie.model.partners.allunited.AllUnitedQrCode;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class MembershipQrCodeFragment extends Fragment {

    private TextView btnClub, btnUnion;
    private Toolbar toolbar;
    private LoadingViewHelper loadingViewHelper;
    /**
     * True draws the club code and false draws the union code. It is read only when a result
     * arrives, so it must be set before getQrCode is called.
     */
    private boolean showClubQr;
    /**
     * Comes from the membership's "tennisBondsnummer" extra field and stays null when that field
     * is missing or its text is empty. A null value hides the toggle and rules out the union
     * choice.
     */
    private String unionNumber;

    /**
     * Passing the layout to the Fragment constructor lets the base class inflate it, so no
     * onCreateView override is needed.
     */
    public MembershipQrCodeFragment() {
        super(R.layout.activity_membership_qr_code);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar, getString(R.string.members_qr_code_title));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_scan_qr) {
                    startQrScanner();
                    return true;
                }
                return false;
            }
        });

        // Set up before any request so that getQrCode and requestFailed can show the loader or
        // switch it to the no-results state.
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, null);
        loadingViewHelper.setIcon("FAS_f029");

        int secondaryColor = ColorHelper.getSecondaryColor(getContext());
        view.findViewById(R.id.llBackground).setBackgroundColor(secondaryColor);

        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null && meMembership.getExtraFields() != null && meMembership.getExtraFields().containsKey("tennisBondsnummer") && String.valueOf(meMembership.getExtraFields().get("tennisBondsnummer")).length() > 0)
            unionNumber = String.valueOf(meMembership.getExtraFields().get("tennisBondsnummer"));

        QrCode qrCode = DataController.getInstance().getCommunity().getQrCode();

        // The toggle appears only when the community enables both codes and the member has a union
        // number. In every other case the toggle row is hidden and the choice is fixed further
        // down.
        if (qrCode.isClubEnabled() && qrCode.isUnionEnabled() && unionNumber != null) {

            btnClub = view.findViewById(R.id.btnClub);
            btnUnion = view.findViewById(R.id.btnUnion);

            btnClub.setText(qrCode.getLabelClub());
            btnUnion.setText(qrCode.getLabelUnion());

            // Club starts selected, which matches the club default chosen after initMembership
            // whenever both codes are enabled.
            setViewSelected(btnClub, true);
            setViewSelected(btnUnion, false);

            btnClub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewSelected(btnClub, true);
                    setViewSelected(btnUnion, false);
                    showClubQr = true;
                    // Each tap asks the server again rather than reusing the last result, because
                    // the image is built only inside the result callback.
                    getQrCode();
                }
            });

            btnUnion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewSelected(btnClub, false);
                    setViewSelected(btnUnion, true);
                    showClubQr = false;
                    getQrCode();
                }
            });

        } else {
            view.findViewById(R.id.llToggleOptions).setVisibility(View.GONE);
        }

        initMembership();

        // Club wins when it is enabled, and union is chosen only when it is enabled and a number
        // exists. If neither holds, showClubQr keeps its false default, so the result path falls
        // back to the null union number and hides the image.
        if (qrCode.isClubEnabled()) {
            showClubQr = true;
        } else if (qrCode.isUnionEnabled() && unionNumber != null) {
            showClubQr = false;
        }

        getQrCode();

        UtilAnalytics.logScreen(getContext(), "MEMBER_QR_CODE", null, null);

    }

    /**
     * While this fragment is primary, the window is forced to full brightness; when it stops being
     * primary, -1 removes the override so the user's own brightness applies again.
     */
    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // The callback can arrive while the fragment is detached, when there is no window to
        // change.
        if (getActivity() != null) {
            Window window = requireActivity().getWindow();
            WindowManager.LayoutParams windowLayout = window.getAttributes();
            if (isPrimaryNavigationFragment)
                windowLayout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            else
                windowLayout.screenBrightness = -1.0f;
            window.setAttributes(windowLayout);
        }
    }

    /**
     * Filled blue with white text marks the chosen option, and a blue border with blue text marks
     * the other one.
     */
    private void setViewSelected(TextView view, boolean selected) {
        if (selected) {
            view.setBackgroundResource(R.drawable.bg_rounded_blue_full);
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        } else {
            view.setBackgroundResource(R.drawable.bg_rounded_blue_border);
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.txtBlue));
        }
    }

    // Request the AllUnited QR code; the result arrives in onAllunitedQrCodeResult
    public void getQrCode() {

        // Disable for non-AllUnited apps and if user has no external membership reference
        if (!Util.isAppTypeAllUnited(getContext()) || DataController.getInstance().getUserMembershipExternalReference() == null) {
            // noResults replaces the loader so the screen does not keep waiting for a request that
            // is never made.
            loadingViewHelper.noResults();
            return;
        }

        // The loader stays on screen until the result callback hides it.
        loadingViewHelper.show();

        // Make a request to fetch QR code data
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
        feedLoader.getAllUnitedQrCode();
    }

    public void onAllunitedQrCodeResult(AllUnitedQrCode qrCode) {
        // The response can arrive after the view is destroyed; without this check the requireView
        // calls below would throw.
        if (getView() == null)
            return;

        loadingViewHelper.hide();

        TextView failMessage = requireView().findViewById(R.id.tvFailMessage);

        // A non-empty fail message is shown alongside the code rather than instead of it, and a
        // null or empty one hides the text.
        if (qrCode.getFailMessage() != null && qrCode.getFailMessage().length() > 0) {
            failMessage.setVisibility(View.VISIBLE);
            failMessage.setText(qrCode.getFailMessage());
        } else {
            failMessage.setVisibility(View.GONE);
        }

        ImageView imageView = requireView().findViewById(R.id.ivQrCode);
        TextView subInfo = requireView().findViewById(R.id.tvSub);

        if (qrCode.showQrCode()) {
            imageView.setVisibility(View.VISIBLE);
            subInfo.setVisibility(View.VISIBLE);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The code is half the stored device width, using 500 pixels when none is stored: a
            // width of 1080 gives 540 by 540, and the default gives 250.
            int qrSize = (int) Math.round(sharedPreferences.getInt("deviceResW", 500) * 0.5);

            String scanString = qrCode.getScanString();

            // For the club code, the server's scan string is encoded and the label shows the
            // external membership reference. For the union code, both the image and the label use
            // unionNumber.
            if (showClubQr) {
                if (DataController.getInstance().getUserMembershipExternalReference() != null) {
                    TextView qrValue = requireView().findViewById(R.id.tvQrValue);
                    qrValue.setText(DataController.getInstance().getUserMembershipExternalReference());
                }
            } else {
                scanString = unionNumber;
                TextView qrValue = requireView().findViewById(R.id.tvQrValue);
                qrValue.setText(unionNumber);
            }

            // A null or empty value, such as a missing union number, hides the image and its
            // caption instead of encoding nothing.
            if (scanString != null && scanString.length() > 0) {
                // A margin of 0 drops the quiet-zone border so the code fills the image view.
                Bitmap qrBitmap = QRCode.from(scanString).withHint(EncodeHintType.MARGIN, 0).withSize(qrSize, qrSize).bitmap();
                imageView.setImageBitmap(qrBitmap);

                // The image starts at 30% opacity and half size, then grows to full over 300 ms on
                // a decelerating curve.
                imageView.setAlpha(0.3f);
                imageView.setScaleX(0.5f);
                imageView.setScaleY(0.5f);
                imageView.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .alpha(1)
                        .setDuration(300)
                        .scaleX(1)
                        .scaleY(1);

                // Brightness is forced to full here whenever a code is drawn, whether or not the
                // fragment is primary.
                WindowManager.LayoutParams layoutParams = requireActivity().getWindow().getAttributes();
                layoutParams.screenBrightness = 1F;
                requireActivity().getWindow().setAttributes(layoutParams);
            } else {
                imageView.setVisibility(View.GONE);
                subInfo.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
            subInfo.setVisibility(View.GONE);
        }

        MenuItem menuItemScan = toolbar.getMenu().findItem(R.id.action_scan_qr);
        // Each result updates the scan action, which is visible only when the result's
        // canScanQrCode flag is set.
        menuItemScan.setVisible(qrCode.canScanQrCode);
    }

    /**
     * Fills the name, community name, avatar letters and avatar image from the appended
     * membership, and leaves the header as laid out when there is no membership. The letters are
     * always set, while the image view shows only when an avatar URL exists.
     */
    private void initMembership() {
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership != null) {

            TextView name = requireView().findViewById(R.id.tvUser);
            name.setText(MembershipHelper.getFullName(getContext(), membership.appendedMembership));

            if (DataController.getInstance().getCommunity() != null) {
                TextView community = requireView().findViewById(R.id.tvCommunity);
                community.setText(DataController.getInstance().getCommunity().getName());
            }

            TextView avatarLetters = requireView().findViewById(R.id.tvAvatar);
            avatarLetters.setText(MembershipHelper.getAvatarLetters(membership.appendedMembership));

            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership.appendedMembership, true);
            if (avatarUrl != null) {
                requireView().findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) requireView().findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
            } else {
                requireView().findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Turns the loading state into the no-results view and shows a generic request-failed toast.
     */
    public void requestFailed() {
        loadingViewHelper.noResults();
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }

    private void startQrScanner() {

        // Without camera permission it only asks for it; the scanner opens on a later call, once
        // the permission check passes.
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA},
                    101);
        } else {
            Intent newIntent = new Intent(getContext(), ActMembershipQrCodeScanner.class);
            Bundle bundle = new Bundle();
            newIntent.putExtras(bundle);
            startActivity(newIntent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied first result shows a toast. Any other outcome calls startQrScanner, which
        // checks the permission again before opening the scanner.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            //Permission denied explanation
            Toast.makeText(getContext(), R.string.common_download_permission_denied, Toast.LENGTH_LONG).show();
        } else {
            startQrScanner();
        }
    }

}
