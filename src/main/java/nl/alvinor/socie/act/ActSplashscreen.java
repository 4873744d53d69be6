package nl.alvinor.socie.act;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.user.ActPolicyChanges;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppInfo;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.customization.Customization;
import nl.alvinor.socie.model.customization.CustomizationsMenu;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.modules.Advertisement;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.util.Util;

/**
 * The launcher. It checks the server, restores the login and loads the chosen community with
 * everything the main screen reads from DataController, one request after the other, then starts
 * MainActivity with the community's menu. Without a login it opens StartActivity; without a chosen
 * community the app list.
 * <p>
 * VolleyFeedLoader calls the on...Result methods on this exact class, so every request here is
 * made with the activity itself as listener. Push notifications start it with the extras
 * community_id, membership_id and notification_id; invite links arrive as a VIEW intent.
 */
public class ActSplashscreen extends AppCompatActivity {

    /**
     * Only compared in onActivityResult to spot the policy screen's answer.
     */
    private static final int POLICY_CHANGES_REQUEST_CODE = 1347;

    private ImageView splashImageView;
    private ImageView logoImageView;

    /**
     * Null unless the app was opened by a VIEW intent with a link. It is handed to whichever
     * screen comes next.
     */
    private String inviteCode;
    private String notificationId;

    /**
     * News and document requests still running. The notification and the menu are loaded once it
     * is back at 0.
     */
    private int pendingContentCount;

    /**
     * Set once the community, its modules and the memberships are in. What follows only fills
     * caches, so a failure from then on no longer stops the start.
     */
    private boolean isLoadingOptionalData;

    public ActSplashscreen() {
        super(R.layout.splashscreen_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        splashImageView = findViewById(R.id.splash_image_view);
        logoImageView = findViewById(R.id.logo_image_view);

        // Read before the community is loaded, so a community named by a notification is the one
        // that loads.
        readIntent(getIntent());

        // Everything is loaded again, also when switching to another community.
        DataController.reset(this);

        checkServer();
    }

    private void readIntent(Intent intent) {
        // A push notification names its community and membership. They are stored the same way
        // CommunityHelper.startCommunity stores a chosen community.
        String communityId = intent.getStringExtra("community_id");
        if (communityId != null) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("community_id", communityId);
            // Written even when the extra is missing. A null value removes the key, so a
            // membership of the previous community is not kept, and loadCommunity picks the first
            // membership in the new one.
            editor.putString("membership_id", intent.getStringExtra("membership_id"));
            editor.commit();
        }
        notificationId = intent.getStringExtra("notification_id");

        // An invite link ends in the invite code, e.g. https://invite.example/CODE.
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null) {
            // Null for a link without a path, which then counts as no invite.
            inviteCode = data.getLastPathSegment();
        }
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    // <editor-fold defaultstate="collapsed" desc="Server and login">

    private void checkServer() {
        // Reset so that after a retry, failures before the content step stop the start again.
        isLoadingOptionalData = false;
        new VolleyFeedLoader(this, this).getServerPing(0);
    }

    public void onPingSuccess() {
        new VolleyFeedLoader(this, this).getAppInfo();
    }

    /**
     * Called after the ping has failed ten times.
     */
    public void onPingFailed() {
        showRetryDialog(getString(R.string.common_failed_to_connect));
    }

    public void onAppInfoResult(AppInfo appInfo) {
        checkLogin();
    }

    public void onAppInfoFailed(ErrorMessage errorMessage) {
        // The server's own text is shown when it sent one.
        if (errorMessage != null && errorMessage.getErrorMessage() != null) {
            showRetryDialog(errorMessage.getErrorMessage());
        } else {
            showRetryDialog(getString(R.string.common_request_failed));
        }
    }

    /**
     * The access token lives in memory only; after a cold start it is fetched again with the
     * stored refresh token. A login that is no longer stored (logged out) counts as none, whatever
     * token is still in memory.
     */
    private void checkLogin() {
        if (new SecurePreferences(this).getString("AUTH_REFRESH_TOKEN") == null) {
            startStartActivity();
        } else if (SocieAuthHandler.getInstance().getSocieToken() != null && SocieAuthHandler.getInstance().isTokenValid()) {
            loadCommunity();
        } else {
            refreshToken(null);
        }
    }

    private void refreshToken(String acceptPolicy) {
        // Has its own listener because a 426 and a 0 here need other handling than requestFailed
        // gives.
        new VolleyFeedLoader(new OnRefreshTokenListener(), this).refreshToken(acceptPolicy);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == POLICY_CHANGES_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The accepted policy type goes along with the new refresh. An answer without data
                // counts as a refusal.
                refreshToken(data.getStringExtra("type"));
            } else {
                // Policy changes not accepted
                AuthHelper.logOff(this);
                finish();
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Community">

    private void loadCommunity() {
        SharedPreferences prefs = getPreferences();
        String communityId = prefs.getString("community_id", null);

        if (communityId == null) {
            // Nothing chosen yet: a user with a single membership gets it, anyone else picks one.
            if (!SocieAuthHandler.getInstance().initSingleCommunityMembershipPreferences(this)) {
                startMyApps();
                return;
            }
        } else if (prefs.getString("membership_id", null) == null) {
            // A community without a membership, e.g. from a notification or a failed login: the
            // user's first membership in it is used.
            List<String> membershipIds = SocieAuthHandler.getInstance().getMembershipIds(communityId, null);
            if (membershipIds.isEmpty()) {
                startMyApps();
                return;
            }
            prefs.edit().putString("membership_id", membershipIds.get(0)).commit();
        }

        new VolleyFeedLoader(this, this).getCommunity();
    }

    public void onCommunityResult(Community community) {
        // The app takes the type of the community the user is in (Util.isAppType and the like read it).
        getPreferences().edit().putString(Util.KEY_APP_TYPE, community.getAppType()).commit();
        new VolleyFeedLoader(this, this).getCustomization();
    }

    public void onCustomizationResult(Customization customization) {
        // Images stored on an earlier start are shown at once. Each new download shows them again
        // through onImageDownloadedResult.
        showCustomizationImages();
        downloadCustomizationImages(customization);

        new VolleyFeedLoader(this, this).getModules();
    }

    public void onModulesResult() {
        // A device that got its Firebase token before the login is registered once the login holds.
        if (!getPreferences().getBoolean(Util.KEY_FIREBASE_TOKEN_REGISTERED, false)) {
            // Runs beside the chain. The start waits neither for the token nor for the
            // registration.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> new VolleyFeedLoader(null, this).registerUserDevice(token));
        }
        // Every step is started from the previous result, so the order of requests is fixed.
        new VolleyFeedLoader(this, this).getMeMembership();
    }

    public void onMeMembershipResult() {
        // New loaders from here on send the membership in their headers.
        new VolleyFeedLoader(this, this).getMeMemberships();
    }

    public void onMeMembershipsResult() {
        new VolleyFeedLoader(this, this).getMeFamilyMemberships();
    }

    public void onMeFamilyMembershipsResult() {
        new VolleyFeedLoader(this, this).getPages();
    }

    public void onPagesResult() {
        new VolleyFeedLoader(this, this).getExtraFields();
    }

    public void onExtraFieldsResult() {
        loadContent();
    }

    /**
     * The first page of every news and documents module the user can open is cached up front, with
     * the advertisements.
     */
    private void loadContent() {
        // Set before the first content request, so a failure of any of them is already treated as
        // optional.
        isLoadingOptionalData = true;

        List<Module> modules = DataController.getInstance().getModules();
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        // Starts from the number of news requests the loader reports. The document requests and
        // the advertisements are added below.
        pendingContentCount = volleyFeedLoader.getPrimaryModuleContent(modules);

        for (Module module : modules) {
            // Only modules with a first page can have it loaded.
            if ("DOCUMENTS".equalsIgnoreCase(module.getType()) && ModuleHelper.hasAccessToModule(module)
                    && module.getPages() != null && !module.getPages().isEmpty() && module.getPages().get(0) != null) {
                volleyFeedLoader.getDocuments(module.get_id(), module.getPages().get(0).get_id());
                pendingContentCount++;
            }
        }

        // the sponsor blocks and the overview's sponsor widget find the advertisements in DataController
        pendingContentCount++;
        // The advertisement request always adds one, so the count is never 0 here. The next step
        // therefore always starts from onContentResult, even with no modules.
        new VolleyFeedLoader(new AdvertisementsListener(), this).getAdvertisements();
    }

    private class AdvertisementsListener implements VolleyFeedLoader.VolleyFeedListener<Advertisement[]> {
        @Override
        public void onResponse(Advertisement[] advertisements) {
            DataController.getInstance().setAdvertisements(Arrays.asList(advertisements));
            onContentResult();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Failure still counts down, because this listener never reaches requestFailed.
            onContentResult();
        }
    }

    public void onModuleNewsResult() {
        onContentResult();
    }

    public void onDocumentsResult() {
        onContentResult();
    }

    private void onContentResult() {
        // The next step runs once, when the last answer arrives. For example, 2 news, 1 document
        // and the advertisements give 4; the fourth answer, success or failure, loads the
        // notification.
        pendingContentCount--;
        if (pendingContentCount == 0) {
            loadNotification();
        }
    }

    private void loadNotification() {
        if (notificationId != null) {
            new VolleyFeedLoader(this, this).getNotification(notificationId);
        } else {
            loadCustomizationsMenu();
        }
    }

    /**
     * The notification is cached in DataController, where MainActivity opens it. A notification
     * about an event also gets its event cached. Null when the community has no notifications
     * module.
     */
    public void onNotificationResult(Notification notification) {
        if (notification != null && notification.objectReference != null && notification.objectReference.event_id != null) {
            // A failure of this request reaches requestFailed with the count at 0, which then
            // loads the menu.
            new VolleyFeedLoader(this, this).getEvent(notification.objectReference.event_id);
        } else {
            loadCustomizationsMenu();
        }
    }

    public void onEventResult() {
        loadCustomizationsMenu();
    }

    private void loadCustomizationsMenu() {
        // Has its own listener, so a failed menu shows the retry dialog even though the optional
        // phase has begun.
        new VolleyFeedLoader(new OnCustomizationsMenuListener(), this).getCustomizationsMenu();
    }

    /**
     * Failures of the requests made with this activity as listener.
     */
    public void requestFailed(int statusCode) {
        // Answers that arrive after this screen has left are dropped.
        if (isFinishing()) {
            return;
        }

        if (isLoadingOptionalData) {
            // The main screen opens without the missing content, notification or event.
            if (pendingContentCount > 0) {
                onContentResult();
            } else {
                loadCustomizationsMenu();
            }
        } else if (statusCode == 401) {
            // The login is no longer valid.
            AuthHelper.logOff(this);
            finish();
        } else if (statusCode == 403 || statusCode == 404) {
            // The stored community or membership is gone or closed to this user, who picks again.
            getPreferences().edit().remove("community_id").remove("membership_id").apply();
            startMyApps();
        } else {
            showRetryDialog(getString(R.string.common_request_failed));
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Images">

    /**
     * Shows the community's splash picture and logo when they were stored on an earlier start.
     */
    private void showCustomizationImages() {
        String communityId = getPreferences().getString("community_id", null);
        // Files are kept per community, so one community's images never show for another.
        FileHelper fileHelper = new FileHelper(this, communityId);
        Customization customization = DataController.getInstance().getCustomization();

        Bitmap splashBitmap = fileHelper.getBitmap("splash_picture_POR1024");
        if (splashBitmap != null) {
            splashImageView.setImageBitmap(splashBitmap);
        }

        Bitmap logoBitmap = fileHelper.getBitmap("logo_SQR500");
        // A logo is also shown while the customization is not loaded yet.
        if (logoBitmap != null && (customization == null || !customization.hideLogoOnSplash)) {
            logoImageView.setImageBitmap(logoBitmap);
            logoImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores every customization image under its key, e.g. logo_SQR500, for the notifications,
     * the contact screen and the next splash. An image id that was stored before is not fetched
     * again.
     */
    private void downloadCustomizationImages(Customization customization) {
        if (customization == null || customization.getImages() == null) {
            return;
        }

        SharedPreferences prefs = getPreferences();
        String communityId = prefs.getString("community_id", null);
        FileHelper fileHelper = new FileHelper(this, communityId);

        for (Map.Entry<String, Map<String, String>> image : customization.getImages().entrySet()) {
            String imageId = image.getValue() != null ? image.getValue().get("_id") : null;
            if (imageId == null) {
                continue;
            }
            // Both must hold: if the stored file is gone, the image is downloaded again despite
            // the flag.
            if (prefs.getBoolean("image_stored" + imageId, false) && fileHelper.fileExists(image.getKey())) {
                continue;
            }

            String url = ImageHelper.getCommunityLargeImageById(this, communityId, imageId);
            fileHelper.downloadAndStoreBitmap(url, image.getKey(), imageId, this, this);
        }
    }

    /**
     * Each stored image redraws both pictures from the files.
     */
    public void onImageDownloadedResult(Boolean stored, String key) {
        if (stored && !isFinishing()) {
            showCustomizationImages();
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Next screen">

    private void startMainActivity(CustomizationsMenu customizationsMenu) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("customizations_menu", customizationsMenu);
        // This screen finishes here, so the invite intent below goes to the MainActivity just
        // started.
        startClearingTask(intent);

        // MainActivity (singleTop) takes an invite code only as a new intent, so the code follows
        // the start as a second intent to the activity now on top.
        if (inviteCode != null) {
            Intent inviteIntent = new Intent(this, MainActivity.class);
            inviteIntent.putExtra("invite_code", inviteCode);
            inviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(inviteIntent);
        }
    }

    private void startStartActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("invite_code", inviteCode);
        // A community already chosen, e.g. by a notification, is opened right after the login.
        intent.putExtra("first_start_community_id", getPreferences().getString("community_id", null));
        startClearingTask(intent);
    }

    private void startMyApps() {
        Intent intent = new Intent(this, FullScreenFragmentActivity.class);
        intent.putExtra("start_destination", R.id.my_apps_fragment);
        intent.putExtra("invite_code", inviteCode);
        startClearingTask(intent);
    }

    private void startClearingTask(Intent intent) {
        // CLEAR_TASK takes effect only together with NEW_TASK. The pair leaves the next screen as
        // the only one in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Trying again starts over at the server check.
     */
    private void showRetryDialog(String message) {
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setMessage(message);
        // Not cancelable: the user either retries or closes the app, so the screen never stays
        // blank.
        builder.setCancelable(false);
        // Restarts the whole chain from the ping, including the login check.
        builder.setPositiveButton(R.string.common_try_again, (dialog, which) -> checkServer());
        builder.setNegativeButton(R.string.common_close, (dialog, which) -> finish());
        builder.show();
    }

    // </editor-fold>

    private final class OnRefreshTokenListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        @Override
        public void onResponse(AuthResponse authResponse) {
            AuthHelper.setAuth(ActSplashscreen.this, authResponse);
            loadCommunity();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // A refresh refused because a changed policy has not been accepted yet.
            if (statusCode == 426) {
                // A changed policy has to be accepted first.
                Intent intent = new Intent(ActSplashscreen.this, ActPolicyChanges.class);
                intent.putExtra("errorMessage", errorMessage);
                // The answer arrives in onActivityResult under POLICY_CHANGES_REQUEST_CODE.
                startActivityForResult(intent, POLICY_CHANGES_REQUEST_CODE);
            } else if (statusCode == 0) {
                // No answer from the server.
                showRetryDialog(getString(R.string.common_failed_to_connect));
            } else {
                // The stored login is no longer valid.
                AuthHelper.logOff(ActSplashscreen.this);
                finish();
            }
        }
    }

    private final class OnCustomizationsMenuListener extends VolleyFeedLoader.SocieVolleyFeedListener<CustomizationsMenu> {

        @Override
        public void onResponse(CustomizationsMenu customizationsMenu) {
            startMainActivity(customizationsMenu);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            showRetryDialog(getString(R.string.common_request_failed));
        }
    }
}
