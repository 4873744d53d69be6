/*
 * Shows the first screen before sign-in: a looping backdrop of floating bubble images, a welcome
 * text chosen by package name, and buttons that open the create-account and log-in dialogs.
 * onCreate wires the views, starts the bubbles and reads an optional invite code. Unless the
 * disable extra is set, it also asks the Google credentials API for a saved account at once; with
 * that extra the request waits for the log-in button, and a directly returned credential is not
 * used. A credential that comes back is sent to the login endpoint, and a 400 answer deletes it
 * from the store. The invite code is passed to both dialogs and triggers a background page fetch
 * that reveals the inviting community's name.
 */
package nl.alvinor.socie.module.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.io.IOException;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.enums.AppType;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.module.login.create_account.CreateAccountFragment;
import nl.alvinor.socie.module.login.login.LogInFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class StartActivity extends AppCompatActivity {
    /**
     * Boolean extra; when true, the credential request runs only from the log-in button instead of
     * at creation.
     */
    public static final String DISABLE_REQUEST_CREDENTIALS_EXTRA_NAME = "disable_request_credentials";
    /**
     * Boolean extra; when true, the log-in dialog opens as soon as the activity is created.
     */
    public static final String SHOW_LOG_IN_EXTRA_NAME = "show_log_in";

    /**
     * Ties the resolution started in requestCredentials to its result in onActivityResult.
     */
    private static final int AUTH_CREDENTIALS_READ_REQUEST_CODE = 249;
    /**
     * Length of one full bubble loop in milliseconds, split between the rising leg and the return
     * leg.
     */
    private static final int BOTTOM_TO_TOP_ANIMATION_DURATION = 60 * 1000;
    /**
     * Screens wider than this many dp show six bubbles; narrower ones show four.
     */
    private static final int WIDE_DISPLAY_WIDTH_DP = 450;
    private static final int BALLOON_WIDTH = 270;
    private static final int BALLOON_DIM_FADE_DURATION = 200;
    private static final float BALLOON_ARROW_POSITION = 0.9F;
    /**
     * Used with Math.PI to turn the radian angles in BUBBLES into degrees.
     */
    private static final float HALF_DEGREES = 180F;

    /**
     * Each entry gives a size passed to ContextHelper.getDimensionPixelSize, a start point as
     * fractions of screen width and height, an end x fraction, and start and end rotations in
     * radians. Bubble i is paired with image i of the chosen array, so BUBBLES and every image
     * array need at least as many entries as the bubble count, which is six at most.
     */
    private static final AnimatingImage[] BUBBLES = {
            new AnimatingImage(44, new PointF(0.9F, 0.7F), 0.8F, -0.4F, 0.1F),
            new AnimatingImage(48, new PointF(0.1F, 0.5F), 0.3F, 0.2F, 0),
            new AnimatingImage(73, new PointF(0.7F, 0.15F), 0.85F, 0.5F, 0.3F),
            new AnimatingImage(38, new PointF(0.2F, 0.9F), 0.15F, -0.1F, -0.3F),
            new AnimatingImage(48, new PointF(0.5F, 0.3F), 0.55F, -0.1F, 0.1F),
            new AnimatingImage(38, new PointF(0.6F, 0.8F), 0.45F, 0.2F, -0.2F)
    };

    /**
     * Default image set; used when none of the package or app-type checks in initStartBubbles
     * match.
     */
    private static final int[] SOCIE_BUBBLE_IMAGE_RESOURCE_IDS = new int[]{
            R.drawable.start_bubble_images,
            R.drawable.start_bubble_post,
            R.drawable.start_bubble_bell,
            R.drawable.start_bubble_calendar,
            R.drawable.start_bubble_files,
            R.drawable.start_bubble_male
    };

    private static final int[] CHURCH_BUBBLE_IMAGE_RESOURCE_IDS = new int[]{
            R.drawable.start_bubble_church,
            R.drawable.start_bubble_calendar,
            R.drawable.start_bubble_bell,
            R.drawable.start_bubble_pray,
            R.drawable.start_bubble_female,
            R.drawable.start_bubble_male
    };

    private static final int[] ALLUNITED_BUBBLE_IMAGE_RESOURCE_IDS = new int[]{
            R.drawable.start_bubble_gymnastics,
            R.drawable.start_bubble_hockey,
            R.drawable.start_bubble_athletics,
            R.drawable.start_bubble_cycling,
            R.drawable.start_bubble_skating,
            R.drawable.start_bubble_swimming
    };

    private static final int[] SCOUTING_BUBBLE_IMAGE_RESOURCE_IDS = new int[]{
            R.drawable.start_bubble_campfire,
            R.drawable.start_bubble_tent,
            R.drawable.start_bubble_compass,
            R.drawable.start_bubble_sailboat,
            R.drawable.start_bubble_male,
            R.drawable.start_bubble_bell
    };

    /**
     * Dim overlay faded in while the invite hint balloon is showing.
     */
    private View balloonDimView;
    private View inviteCommunityViewGroup;
    private View createAccountButton;

    /**
     * Taken from the "invite_code" extra and null when absent; it is passed to both dialogs and to
     * AuthHelper.logIn.
     */
    private String inviteCode;
    /**
     * Copy of the disable extra; it decides both when credentials are requested and whether a
     * direct result logs in.
     */
    private boolean showRequestCredentialsOnLoginButtonAndDontStartImmediately;

    public StartActivity() {
        super(R.layout.start_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        showRequestCredentialsOnLoginButtonAndDontStartImmediately = intent.getBooleanExtra(DISABLE_REQUEST_CREDENTIALS_EXTRA_NAME, false);
        AppType appType = Util.getAppType(this);

        int backgroundColor;
        // One app type and premium apps get a fixed color; every other app uses the helper's
        // default primary color.
        if (appType == AppType.SOCIE || Util.isPremiumApp(this)) {
            backgroundColor = getResources().getColor(R.color.btnPrimaryBlue);
        } else {
            // App specifieke kleur
            backgroundColor = ColorHelper.getDefaultPrimaryColor(this);
        }

        View backgroundViewGroup = findViewById(R.id.background_view_group);
        backgroundViewGroup.setBackgroundColor(backgroundColor);

        String packageName = Util.getBasePackageName(this);
        String appName = this.getString(R.string.app_name);
        String welcomeText;

        // Package names are compared ignoring case; any unlisted package gets the generic welcome
        // with the app name.
        if ("nl.alvinor.socie".equalsIgnoreCase(packageName)) {
            welcomeText = this.getString(R.string.start_up_to_date_socie);
        } else if ("nl.alvinor.socie.tennis".equalsIgnoreCase(packageName)) {
            welcomeText = this.getString(R.string.start_up_to_date_allunited);
        } else if ("nl.alvinor.socie.scipio".equalsIgnoreCase(packageName)) {
            welcomeText = this.getString(R.string.start_welcome_to_the, appName + " App");
        } else if ("nl.alvinor.socie.mijnrkk".equalsIgnoreCase(packageName)) {
            welcomeText = this.getString(R.string.start_welcome_to_the, appName + " app");
        } else if ("nl.alvinor.socie.scoutingnl".equalsIgnoreCase(packageName)) {
            welcomeText = this.getString(R.string.start_welcome_to_the, "app van Scouting");
        } else {
            welcomeText = this.getString(R.string.start_welcome_to, appName);
        }

        TextView welcomeTextView = findViewById(R.id.welcome_text_view);

        // Counts the lines separated by CRLF, LFCR, CR or LF so the view shows exactly that many.
        // For example "Hi\nthere" gives 2, and a trailing line break adds no line because split
        // drops trailing empty parts.
        int lines = Pattern.compile("(\r\n|\n\r|\r|\n)").split(welcomeText).length;
        welcomeTextView.setMaxLines(lines);
        welcomeTextView.setText(welcomeText);

        balloonDimView = findViewById(R.id.balloon_dim_view);

        createAccountButton = findViewById(R.id.create_account_button);
        // inviteCode is read at click time, so the value set later by initInviteCode is the one
        // used.
        createAccountButton.setOnClickListener(v -> CreateAccountFragment.newInstance(inviteCode).show(getSupportFragmentManager(), "CREATE_ACCOUNT"));

        View logInButton = findViewById(R.id.log_in_button);
        logInButton.setOnClickListener(v -> {
            showLogIn();

            // In deferred mode the credential request starts here instead of in onCreate.
            if (showRequestCredentialsOnLoginButtonAndDontStartImmediately) {
                requestCredentials();
            }
        });

        inviteCommunityViewGroup = findViewById(R.id.invite_community_view_group);
        inviteCommunityViewGroup.setOnClickListener(v -> showInviteHint());

        initStartBubbles();
        // Must run before showLogIn below so the log-in dialog receives the invite code.
        initInviteCode();

        if (!showRequestCredentialsOnLoginButtonAndDontStartImmediately) {
            requestCredentials();
        }

        boolean showLogIn = getIntent().getBooleanExtra(SHOW_LOG_IN_EXTRA_NAME, false);

        if (showLogIn) {
            showLogIn();
        }

        UtilAnalytics.logScreen(this, "START");
    }

    private void initStartBubbles() {
        ViewGroup startBubblesViewGroup = findViewById(R.id.start_bubbles_view_group);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int count;

        // Width in dp is pixels divided by density. For example, 1080 px at density 2.625 is about
        // 411 dp, which gives 4 bubbles.
        if (displayMetrics.widthPixels / displayMetrics.density > WIDE_DISPLAY_WIDTH_DP) {
            count = 6;
        } else {
            count = 4;
        }

        int[] bubbleImageResourceIds;

        AppType appType = Util.getAppType(this);

        String basePackageName = Util.getBasePackageName(this);

        // The package check comes before the app-type checks, so it wins for that package whatever
        // its app type.
        if ("nl.alvinor.socie.tennis".equalsIgnoreCase(basePackageName)) {
            bubbleImageResourceIds = ALLUNITED_BUBBLE_IMAGE_RESOURCE_IDS;
        } else if (appType == AppType.CHURCH || appType == AppType.RKK) {
            bubbleImageResourceIds = CHURCH_BUBBLE_IMAGE_RESOURCE_IDS;
        } else if (appType == AppType.SCOUTING_NL) {
            bubbleImageResourceIds = SCOUTING_BUBBLE_IMAGE_RESOURCE_IDS;
        } else {
            bubbleImageResourceIds = SOCIE_BUBBLE_IMAGE_RESOURCE_IDS;
        }

        for (int i = 0; i < count; i++) {
            AnimatingImage animatingImage = BUBBLES[i];
            // The same pixel size is used for width and height, so each bubble is square.
            int bubbleWidth = ContextHelper.getDimensionPixelSize(this, animatingImage.size);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bubbleWidth, bubbleWidth);

            ImageView bubbleImageView = new ImageView(this);
            bubbleImageView.setImageResource(bubbleImageResourceIds[i]);
            bubbleImageView.setLayoutParams(layoutParams);
            bubbleImageView.setRotation(getRotationDegrees(animatingImage.startRotationAngle));

            // Both coordinates centre the bubble on its start point; see getPositionByPercentage.
            bubbleImageView.setX(getPositionByPercentage(displayMetrics.widthPixels, bubbleWidth, animatingImage.startPointPercentage.x));
            bubbleImageView.setY(getPositionByPercentage(displayMetrics.heightPixels, bubbleWidth, animatingImage.startPointPercentage.y));

            startBubblesViewGroup.addView(bubbleImageView);

            // Each bubble starts at its start point and first rises off the top, then the two legs
            // alternate.
            startStartToTopBubbleAnimation(bubbleImageView, displayMetrics, animatingImage);
        }
    }

    private static void startStartToTopBubbleAnimation(View view, DisplayMetrics displayMetrics, AnimatingImage animatingImage) {
        // Before the first layout pass view.getWidth() returns 0, so the size is taken from the
        // dimension again.
        int viewWidth = ContextHelper.getDimensionPixelSize(view.getContext(), animatingImage.size);

        // The rising leg is proportional to the start height. For example, y 0.7 gives round(60000
        // × 0.7) = 42000 ms, leaving 18000 ms for the return leg.
        int duration = Math.round(BOTTOM_TO_TOP_ANIMATION_DURATION * animatingImage.startPointPercentage.y);

        view.animate()
                .rotation(getRotationDegrees(animatingImage.endRotationAngle))
                .x(getPositionByPercentage(displayMetrics.widthPixels, viewWidth, animatingImage.endPointXPercentage))
                .y(-viewWidth)
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each leg starts the other when it ends, so the bubbles loop as long as
                        // the view stays attached to a window.
                        if (view.isAttachedToWindow()) {
                            startBottomToStartBubbleAnimation(view, displayMetrics, animatingImage);
                        }
                    }
                })
                .start();
    }

    private static void startBottomToStartBubbleAnimation(View view, DisplayMetrics displayMetrics, AnimatingImage animatingImage) {
        // Same split as the rising leg; this leg gets the remaining part of the loop.
        int duration = Math.round(BOTTOM_TO_TOP_ANIMATION_DURATION * animatingImage.startPointPercentage.y);

        // Jumps the bubble to the bottom edge so it rises back up to its start point.
        view.setY(displayMetrics.heightPixels);

        view.animate()
                .rotation(getRotationDegrees(animatingImage.startRotationAngle))
                .x(getPositionByPercentage(displayMetrics.widthPixels, view.getWidth(), animatingImage.startPointPercentage.x))
                .y(getPositionByPercentage(displayMetrics.heightPixels, view.getHeight(), animatingImage.startPointPercentage.y))
                .setDuration(BOTTOM_TO_TOP_ANIMATION_DURATION - duration)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (view.isAttachedToWindow()) {
                            startStartToTopBubbleAnimation(view, displayMetrics, animatingImage);
                        }
                    }
                })
                .start();
    }

    /**
     * Asks for a saved username and password credential; the result is handled asynchronously in
     * the listener.
     */
    private void requestCredentials() {
        CredentialsClient credentialsClient = Credentials.getClient(this);
        Task<CredentialRequestResponse> response = credentialsClient.request(
                new CredentialRequest.Builder()
                        .setPasswordLoginSupported(true)
                        .build());

        response.addOnCompleteListener(task -> {
            // A credential that comes back directly is used only in immediate mode; in deferred
            // mode it is ignored here.
            if (task.isSuccessful() && task.getResult().getCredential() != null && !showRequestCredentialsOnLoginButtonAndDontStartImmediately) {
                login(task.getResult().getCredential());
            } else {
                Exception exception = task.getException();
                if (exception instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                    // RESOLUTION_REQUIRED means the user has to pick an account, so a picker is
                    // launched and its answer arrives in onActivityResult. Other failures are
                    // ignored.
                    if (resolvable.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            resolvable.startResolutionForResult(this, AUTH_CREDENTIALS_READ_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException sendException) {
                            FirebaseCrashlytics.getInstance().recordException(sendException);
                        }
                    }
                }
            }
        });
    }

    private void login(Credential credential) {
        // Credentials without a password are skipped, since the login call needs one.
        if (credential.getPassword() == null) {
            return;
        }

        VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse response) {
                Intent intent = getIntent();
                // The community id extra is read when the answer arrives and forwarded with the
                // invite code.
                String firstStartCommunityId = intent.getStringExtra("first_start_community_id");

                AuthHelper.logIn(StartActivity.this, response, inviteCode, firstStartCommunityId);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);

                // A 400 answer removes the stored credential with this id from the credentials
                // store.
                if (statusCode == 400) {
                    removeSmartLockCredentials(credential.getId());
                }
            }
        };

        // The password is passed as a char array together with the app type.
        LoginInput loginInput = new LoginInput(credential.getId(), credential.getPassword().toCharArray(), Util.getAppType(this));
        new VolleyFeedLoader(listener, this).login(loginInput);

        SecurePreferences securePreferences = new SecurePreferences(this);
        // The username is stored right after the request is sent, before its outcome is known.
        securePreferences.put("AUTH_USERNAME", credential.getId());
    }

    private void removeSmartLockCredentials(String id) {
        CredentialsClient credentialsClient = Credentials.getClient(this);
        credentialsClient.delete(new Credential.Builder(id).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries data logs in; a cancelled picker does nothing.
        if (requestCode == AUTH_CREDENTIALS_READ_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            login(credential);
        }
    }

    /**
     * Opens the log-in dialog with the invite code and the optional community id extra.
     */
    public void showLogIn() {
        Intent intent = getIntent();
        String firstStartCommunityId = intent.getStringExtra("first_start_community_id");

        LogInFragment.newInstance(inviteCode, firstStartCommunityId).show(getSupportFragmentManager(), "LOG_IN");
    }

    private void initInviteCode() {
        if (getIntent() == null) {
            return;
        }

        inviteCode = getIntent().getStringExtra("invite_code");

        if (inviteCode == null) {
            return;
        }

        // Network calls are not allowed on Android's main thread, so the page is fetched on a new
        // thread.
        new Thread(() -> {
            try {
                Document doc = Jsoup.connect("https://invite.example/" + inviteCode).get();
                // Takes the first element whose name attribute matches; its content attribute
                // holds the community name.
                Element element = doc.getElementsByAttributeValue("name", "socie:communityName").first();

                if (element != null) {
                    String communityName = element.attr("content");

                    // View changes must run on the main thread, so the update is posted back
                    // there.
                    runOnUiThread(() -> {
                        TextView inviteCommunityNameTextView = findViewById(R.id.invite_community_name_text_view);
                        inviteCommunityNameTextView.setText(communityName);

                        inviteCommunityViewGroup.setVisibility(View.VISIBLE);
                    });
                }
            } catch (IOException e) {
                // On a failed fetch the error is recorded and the invite view group is left as it
                // was.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }).start();
    }

    private void showInviteHint() {
        // Fades the dim overlay in; the dismiss listener below fades it out again.
        balloonDimView.animate()
                .alpha(1)
                .setDuration(BALLOON_DIM_FADE_DURATION)
                .start();

        Balloon balloon = new Balloon.Builder(this)
                .setArrowPosition(BALLOON_ARROW_POSITION)
                .setBackgroundColorResource(R.color.btnPrimaryBlue)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setCornerRadiusResource(R.dimen.radius_large)
                .setDismissWhenTouchOutside(false)
                .setHeight(Integer.MIN_VALUE)
                .setMarginRightResource(R.dimen.spacing)
                .setOnBalloonDismissListener(() -> balloonDimView.animate()
                        .alpha(0)
                        .setDuration(BALLOON_DIM_FADE_DURATION)
                        .start())
                .setPaddingResource(R.dimen.spacing_half)
                .setTextColorResource(R.color.white)
                .setTextGravity(Gravity.END)
                .setTextResource(R.string.user_memberships_start_invite_tip)
                .setTextSizeResource(R.dimen.text_size)
                .setWidth(BALLOON_WIDTH)
                .build();

        // Touch-outside dismissal is off in the builder, so this listener dismisses the balloon
        // itself, which also runs the fade-out.
        balloon.setOnBalloonOutsideTouchListener((view1, motionEvent) -> balloon.dismiss());

        balloon.showAlignTop(createAccountButton, 1000);
    }

    private static float getPositionByPercentage(int dimensionPixels, int viewSizePixels, float percentageAmount) {
        // Centres the view on the fraction point. For example, a 1000 px screen, a 100 px view and
        // 0.9 give 900 − 50 = 850.
        return percentageAmount * dimensionPixels - (viewSizePixels * 0.5F);
    }

    private static float getRotationDegrees(float rotationAngle) {
        // Converts radians to degrees; for example, −0.4 × 180 / π ≈ −22.9°.
        return (float) (rotationAngle * HALF_DEGREES / Math.PI);
    }

    /**
     * The fixed path of one bubble: its size, its start point, its end x position, and its
     * rotation at each end.
     */
    private static final class AnimatingImage {
        private final int size;
        private final PointF startPointPercentage;
        private final float endPointXPercentage;
        private final float startRotationAngle;
        private final float endRotationAngle;

        private AnimatingImage(int size, PointF startPointPercentage, float endPointXPercentage, float startRotationAngle, float endRotationAngle) {
            this.size = size;
            this.startPointPercentage = startPointPercentage;
            this.endPointXPercentage = endPointXPercentage;
            this.startRotationAngle = startRotationAngle;
            this.endRotationAngle = endRotationAngle;
        }
    }
}
