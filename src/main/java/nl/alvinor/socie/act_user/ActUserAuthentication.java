/*
 * Lets the user unlock the current community, either with a five-character PIN stored per user id
 * or with their password, and reports the outcome to the caller as RESULT_OK or RESULT_CANCELED.
 * onCreate picks the start step: PIN entry when a PIN is stored for the user, otherwise the
 * password step, which starts a login request through VolleyFeedLoader. A successful login leads
 * to creating a PIN, repeating it, and then, where the device allows it, choosing whether to use
 * biometrics for later unlocks. Only one of five step layouts is visible at a time, and
 * onBackPressed reads which one to decide where back leads. Every path ends in
 * authenticationSuccessful or authenticationFailed, which also set the DataController
 * authenticated flag when the community's auth level is "MEMBERSHIP".
 */
package nl.alvinor.socie.act_user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.user.ActPolicyChanges;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.UtilBiometric;

public class ActUserAuthentication extends AppCompatActivity
{
    public final static int USER_AUTHENTICATION_REQUEST = 1346;

    private ProgressBar progressBarLoading;
    /**
     * Step containers for password, PIN entry, PIN creation, PIN repeat and biometric opt-in. Each
     * show method and checkBiometric makes exactly one VISIBLE and hides the other four, so
     * visibility is the only record of the current step.
     */
    private LinearLayout passwordLayout;
    private LinearLayout pinCodeLayout;
    private LinearLayout pinCodeCreateLayout;
    private LinearLayout pinCodeRepeatLayout;
    private LinearLayout biometricLayout;

    /**
     * The typed text is stored untrimmed in SecurePreferences under AUTH_PASSWORD before the login
     * request starts.
     */
    private EditText password;
    private Button btnLogin;
    private TextView btnReset;
    /**
     * Entry field for an existing PIN; its watcher calls checkPinCode once it reaches five
     * characters.
     */
    private EditText pinCode;
    private TextView pinCodeError;
    /**
     * The create and repeat fields are compared through firstPinCode, not read directly against
     * each other.
     */
    private EditText pinCodeCreate;
    private EditText pinCodeRepeat;
    private TextView pinCodeRepeatError;

    /**
     * Read from SecurePreferences under AUTH_USERNAME in onCreate and may be null; it fills the
     * step texts and is the address that btnReset sends recovery mail to.
     */
    private String emailAddress;
    /**
     * Holds the PIN typed in the create step until the repeat step matches it. onBackPressed sets
     * it back to null whenever the user leaves the create or later steps.
     */
    private String firstPinCode;

    private TextView tvPasswordTitle;
    private TextView tvPasswordDescription;
    private TextView tvEnterPinCode;
    private TextView tvPinCodeCreateDescription;
    
    /**
     * Each circle position has an On and an Off view, and the watchers keep exactly one of each
     * pair visible, so the number of On views equals the number of characters typed. Three sets of
     * five serve the entry, create and repeat fields.
     */
    private TextView tvPinCircle1On;
    private TextView tvPinCircle1Off;
    private TextView tvPinCircle2On;
    private TextView tvPinCircle2Off;
    private TextView tvPinCircle3On;
    private TextView tvPinCircle3Off;
    private TextView tvPinCircle4On;
    private TextView tvPinCircle4Off;
    private TextView tvPinCircle5On;
    private TextView tvPinCircle5Off;
    private TextView tvPinCircleCreate1On;
    private TextView tvPinCircleCreate1Off;
    private TextView tvPinCircleCreate2On;
    private TextView tvPinCircleCreate2Off;
    private TextView tvPinCircleCreate3On;
    private TextView tvPinCircleCreate3Off;
    private TextView tvPinCircleCreate4On;
    private TextView tvPinCircleCreate4Off;
    private TextView tvPinCircleCreate5On;
    private TextView tvPinCircleCreate5Off;
    private TextView tvPinCircleRepeat1On;
    private TextView tvPinCircleRepeat1Off;
    private TextView tvPinCircleRepeat2On;
    private TextView tvPinCircleRepeat2Off;
    private TextView tvPinCircleRepeat3On;
    private TextView tvPinCircleRepeat3Off;
    private TextView tvPinCircleRepeat4On;
    private TextView tvPinCircleRepeat4Off;
    private TextView tvPinCircleRepeat5On;
    private TextView tvPinCircleRepeat5Off;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Allow transition animation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Android requires window features to be requested before any content is set, so this
            // must stay ahead of setContentView.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Slide());
            getWindow().setExitTransition(new Slide());
        }
        setContentView(R.layout.activity_user_authentication);
        ToolbarHelper.init(this, " ", false);

        // The close icon set here comes back as android.R.id.home, which onOptionsItemSelected
        // treats as cancelling.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        }

        progressBarLoading = findViewById(R.id.progressBarLoading);

        passwordLayout = findViewById(R.id.llPassword);
        pinCodeLayout = findViewById(R.id.llPinCode);
        pinCodeCreateLayout = findViewById(R.id.llPinCodeCreate);
        pinCodeRepeatLayout = findViewById(R.id.llPinCodeRepeat);
        biometricLayout = findViewById(R.id.llBiometric);

        password = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);

        tvPasswordTitle = findViewById(R.id.tvPasswordTitle);
        tvPasswordDescription = findViewById(R.id.tvPasswordDescription);
        tvEnterPinCode = findViewById(R.id.tvEnterPinCode);
        tvPinCodeCreateDescription = findViewById(R.id.tvPinCodeCreateDescription);
        btnReset = findViewById(R.id.btnReset);

        pinCode = findViewById(R.id.etPinCode);
        pinCodeError = findViewById(R.id.tvPinCodeError);
        pinCodeCreate = findViewById(R.id.etPinCodeCreate);
        pinCodeRepeat = findViewById(R.id.etPinCodeRepeat);
        pinCodeRepeatError = findViewById(R.id.tvPinCodeRepeatError);

        tvPinCircle1On = findViewById(R.id.tvPinCircle1On);
        tvPinCircle1Off = findViewById(R.id.tvPinCircle1Off);
        tvPinCircle2On = findViewById(R.id.tvPinCircle2On);
        tvPinCircle2Off = findViewById(R.id.tvPinCircle2Off);
        tvPinCircle3On = findViewById(R.id.tvPinCircle3On);
        tvPinCircle3Off = findViewById(R.id.tvPinCircle3Off);
        tvPinCircle4On = findViewById(R.id.tvPinCircle4On);
        tvPinCircle4Off = findViewById(R.id.tvPinCircle4Off);
        tvPinCircle5On = findViewById(R.id.tvPinCircle5On);
        tvPinCircle5Off = findViewById(R.id.tvPinCircle5Off);
        tvPinCircleCreate1On = findViewById(R.id.tvPinCircleCreate1On);
        tvPinCircleCreate1Off = findViewById(R.id.tvPinCircleCreate1Off);
        tvPinCircleCreate2On = findViewById(R.id.tvPinCircleCreate2On);
        tvPinCircleCreate2Off = findViewById(R.id.tvPinCircleCreate2Off);
        tvPinCircleCreate3On = findViewById(R.id.tvPinCircleCreate3On);
        tvPinCircleCreate3Off = findViewById(R.id.tvPinCircleCreate3Off);
        tvPinCircleCreate4On = findViewById(R.id.tvPinCircleCreate4On);
        tvPinCircleCreate4Off = findViewById(R.id.tvPinCircleCreate4Off);
        tvPinCircleCreate5On = findViewById(R.id.tvPinCircleCreate5On);
        tvPinCircleCreate5Off = findViewById(R.id.tvPinCircleCreate5Off);
        tvPinCircleRepeat1On = findViewById(R.id.tvPinCircleRepeat1On);
        tvPinCircleRepeat1Off = findViewById(R.id.tvPinCircleRepeat1Off);
        tvPinCircleRepeat2On = findViewById(R.id.tvPinCircleRepeat2On);
        tvPinCircleRepeat2Off = findViewById(R.id.tvPinCircleRepeat2Off);
        tvPinCircleRepeat3On = findViewById(R.id.tvPinCircleRepeat3On);
        tvPinCircleRepeat3Off = findViewById(R.id.tvPinCircleRepeat3Off);
        tvPinCircleRepeat4On = findViewById(R.id.tvPinCircleRepeat4On);
        tvPinCircleRepeat4Off = findViewById(R.id.tvPinCircleRepeat4Off);
        tvPinCircleRepeat5On = findViewById(R.id.tvPinCircleRepeat5On);
        tvPinCircleRepeat5Off = findViewById(R.id.tvPinCircleRepeat5Off);

        // Declining biometrics still finishes with success, because this layout is only shown by
        // checkBiometric after the new PIN has already been saved.
        findViewById(R.id.btnAppRatingNo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveUseBiometric(false);
                authenticationSuccessful();
            }
        });

        // Accepting opens a biometric prompt. Only a successful scan stores true and finishes.
        // Errors, failed scans and cancel are not overridden, so they leave the biometric layout
        // on screen and the user can choose again.
        findViewById(R.id.btnAppRatingYes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The executor below runs each callback at once on the thread that hands it over,
                // with no queueing or thread switch.
                BiometricPrompt biometricPrompt = new BiometricPrompt(ActUserAuthentication.this,
                        new Executor()
                        {
                            @Override
                            public void execute(Runnable runnable)
                            {
                                runnable.run();
                            }
                        },
                        new BiometricPrompt.AuthenticationCallback()
                        {
                            @Override
                            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
                            {
                                saveUseBiometric(true);
                                authenticationSuccessful();
                            }
                        });

                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.user_authentication_authenticate))
                        .setSubtitle(null)
                        .setDescription(getString(R.string.user_authentication_biometric_confirm))
                        .setNegativeButtonText(getString(R.string.common_cancel))
                        .build();

                biometricPrompt.authenticate(promptInfo);
            }
        });

        // From Android O on, the password and all three PIN fields, with their descendants, are
        // excluded from the autofill service, so it neither fills nor offers to save them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            password.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            pinCode.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            pinCodeCreate.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            pinCodeRepeat.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        SecurePreferences preferences = new SecurePreferences(ActUserAuthentication.this);
        // May be null if nothing was stored. btnReset then does nothing, and the step texts are
        // formatted with the null value.
        emailAddress = preferences.getString("AUTH_USERNAME");

        // Without a community there is nothing to unlock, so the activity closes without setting a
        // result and the caller receives the default RESULT_CANCELED. Otherwise a stored PIN for
        // the current user id chooses PIN entry over the password step.
        if (DataController.getInstance().getCommunity() != null)
        {
            if(hasPinCode())
            {
                showPinCodeLayout();
            }
            else
            {
                showPasswordLayout();
            }
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The same community check runs on every resume, so the screen also closes if the
        // community disappears after onCreate.
        if (DataController.getInstance().getCommunity() == null)
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back depends on the visible step. On the password step it uses the default finish, which
        // leaves the DataController flag untouched. On PIN entry it cancels through
        // authenticationFailed. On create it discards the draft and returns to the password step.
        // On repeat and on the biometric step it clears both fields and firstPinCode and restarts
        // creation; a PIN already saved by checkRepeatedPinCode stays stored.
        if(passwordLayout.getVisibility() == View.VISIBLE)
        {
            super.onBackPressed();
        }
        else if(pinCodeLayout.getVisibility() == View.VISIBLE)
        {
            authenticationFailed();
        }
        else if(pinCodeCreateLayout.getVisibility() == View.VISIBLE)
        {
            pinCodeCreate.setText("");
            firstPinCode = null;
            showPasswordLayout();
        }
        else if(pinCodeRepeatLayout.getVisibility() == View.VISIBLE)
        {
            pinCodeRepeat.setText("");
            pinCodeCreate.setText("");
            firstPinCode = null;
            showCreatePinCodeLayout();
        }
        else if(biometricLayout.getVisibility() == View.VISIBLE)
        {
            pinCodeRepeat.setText("");
            pinCodeCreate.setText("");
            firstPinCode = null;
            showCreatePinCodeLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar close icon always cancels, whatever step is showing, unlike the back
            // button.
            case android.R.id.home:
            {
                authenticationFailed();

                return true;
            }

            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Not called from Java code in this class. The public method with a single View parameter is
     * the signature a layout onClick attribute needs.
     */
    @SuppressWarnings("unused")
    public void btnLogin(View view)
    {
        // Whitespace-only input is ignored, but the stored value keeps any leading or trailing
        // spaces because the untrimmed text is saved.
        if (password.getText().toString().trim().length() == 0) { return; }

        SecurePreferences preferences = new SecurePreferences(ActUserAuthentication.this);
        // loginSocie takes no arguments, so the password is not passed to it directly. It is saved
        // here before the request starts.
        preferences.put("AUTH_PASSWORD", password.getText().toString());

        // Disables the password field and both buttons until a success or failure callback calls
        // toggleLoading(false).
        toggleLoading(true);
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.loginSocie();
    }

    /**
     * Every successful password login continues to PIN creation, which replaces any PIN stored
     * earlier under the same key.
     */
    public void onLoginSocieSuccess()
    {
        toggleLoading(false);

        showCreatePinCodeLayout();
    }

    public void onLoginSocieFailed(int errorCode, ErrorMessage errorMessage)
    {
        // Code 426 opens ActPolicyChanges with the error message and request code 1347, which
        // onActivityResult matches. The loading state is not cleared in this branch, so the inputs
        // stay disabled while that screen is open.
        if (errorCode == 426)
        {
            Intent intent = new Intent(this, ActPolicyChanges.class);
            intent.putExtra("errorMessage", errorMessage);
            startActivityForResult(intent, 1347);
        }
        else
        {
            // Prefers the message supplied with the error; with no error object or no text it
            // falls back to the generic reset-error string.
            if (errorMessage != null && errorMessage.getErrorMessage() != null)
            {
                Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, R.string.login_reset_error, Toast.LENGTH_LONG).show();
            }

            toggleLoading(false);
        }
    }

    @SuppressWarnings("unused")
    public void btnReset(View view)
    {
        if (emailAddress != null)
        {
            if (emailAddress.length() == 0) { return; }

            toggleLoading(true);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
            volleyFeedLoader.sendRecoverEmail(emailAddress.toLowerCase());
        }
    }

    @SuppressWarnings("unused")
    public void btnPinCodeReset(View view)
    {
        // After the user confirms, the stored PIN and the biometric choice for the current user id
        // are deleted and the password step is shown, so the next successful login creates a new
        // PIN.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.user_authentication_reset);
        builder.setMessage(R.string.user_authentication_reset_confirm);
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActUserAuthentication.this).edit();
                // Keys are the prefix joined with the user id, so id 42 gives "pinCode42". Java
                // joins a null id as the text "null", giving "pinCodenull".
                editor.remove("pinCode" + SocieAuthHandler.getInstance().getUser_id());
                editor.remove("useBiometric" + SocieAuthHandler.getInstance().getUser_id());
                editor.apply();

                showPasswordLayout();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) { }
        });

        // The dialog is only shown while the activity is not finishing, so no window is attached
        // to an activity that is being closed.
        if (! isFinishing()) { builder.show(); }
    }

    public void onRecoverEmailSuccess()
    {
        toggleLoading(false);
        // Hides the reset button after one successful mail, so this screen cannot request another.
        btnReset.setVisibility(View.GONE);
        if (emailAddress != null)
        {
            Toast.makeText(this, getString(R.string.login_reset_success, emailAddress.toLowerCase()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same fallback rule as the login failure path, but it always clears the loading
     * state.
     */
    public void onRecoverEmailFailed(ErrorMessage errorMessage)
    {
        toggleLoading(false);
        if (errorMessage != null && errorMessage.getErrorMessage() != null)
        {
            Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.login_reset_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dereferences getCommunity() without a null check, relying on onCreate having confirmed a
     * community before any step is shown.
     */
    private void showPasswordLayout()
    {
        passwordLayout.setVisibility(View.VISIBLE);
        pinCodeLayout.setVisibility(View.GONE);
        pinCodeCreateLayout.setVisibility(View.GONE);
        pinCodeRepeatLayout.setVisibility(View.GONE);
        biometricLayout.setVisibility(View.GONE);

        password.requestFocus();

        tvPasswordTitle.setText(getString(R.string.user_authentication_required, DataController.getInstance().getCommunity().getName()));
        tvPasswordDescription.setText(getString(R.string.user_authentication_enter_password, emailAddress));
    }

    /**
     * Shows PIN entry, wires its five-circle watcher, focuses the field with the keyboard, and
     * starts a biometric prompt straight away if the user opted in earlier.
     */
    private void showPinCodeLayout()
    {
        passwordLayout.setVisibility(View.GONE);
        pinCodeLayout.setVisibility(View.VISIBLE);
        pinCodeCreateLayout.setVisibility(View.GONE);
        pinCodeRepeatLayout.setVisibility(View.GONE);
        biometricLayout.setVisibility(View.GONE);

        tvEnterPinCode.setText(getString(R.string.user_authentication_enter_pin_code, DataController.getInstance().getCommunity().getName()));

        pinCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Lengths 1 to 5 turn on that many circles. For "123", length 3 turns circles 1 to
                // 3 On and leaves 4 and 5 Off. Length 0 matches no case here and is handled in
                // afterTextChanged, and longer input matches no case and leaves the circles
                // unchanged.
                switch (s.length())
                {
                    case 1:
                    {
                        tvPinCircle1On.setVisibility(View.VISIBLE);
                        tvPinCircle1Off.setVisibility(View.GONE);
                        tvPinCircle2On.setVisibility(View.GONE);
                        tvPinCircle2Off.setVisibility(View.VISIBLE);
                        tvPinCircle3On.setVisibility(View.GONE);
                        tvPinCircle3Off.setVisibility(View.VISIBLE);
                        tvPinCircle4On.setVisibility(View.GONE);
                        tvPinCircle4Off.setVisibility(View.VISIBLE);
                        tvPinCircle5On.setVisibility(View.GONE);
                        tvPinCircle5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2:
                    {
                        tvPinCircle1On.setVisibility(View.VISIBLE);
                        tvPinCircle1Off.setVisibility(View.GONE);
                        tvPinCircle2On.setVisibility(View.VISIBLE);
                        tvPinCircle2Off.setVisibility(View.GONE);
                        tvPinCircle3On.setVisibility(View.GONE);
                        tvPinCircle3Off.setVisibility(View.VISIBLE);
                        tvPinCircle4On.setVisibility(View.GONE);
                        tvPinCircle4Off.setVisibility(View.VISIBLE);
                        tvPinCircle5On.setVisibility(View.GONE);
                        tvPinCircle5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3:
                    {
                        tvPinCircle1On.setVisibility(View.VISIBLE);
                        tvPinCircle1Off.setVisibility(View.GONE);
                        tvPinCircle2On.setVisibility(View.VISIBLE);
                        tvPinCircle2Off.setVisibility(View.GONE);
                        tvPinCircle3On.setVisibility(View.VISIBLE);
                        tvPinCircle3Off.setVisibility(View.GONE);
                        tvPinCircle4On.setVisibility(View.GONE);
                        tvPinCircle4Off.setVisibility(View.VISIBLE);
                        tvPinCircle5On.setVisibility(View.GONE);
                        tvPinCircle5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4:
                    {
                        tvPinCircle1On.setVisibility(View.VISIBLE);
                        tvPinCircle1Off.setVisibility(View.GONE);
                        tvPinCircle2On.setVisibility(View.VISIBLE);
                        tvPinCircle2Off.setVisibility(View.GONE);
                        tvPinCircle3On.setVisibility(View.VISIBLE);
                        tvPinCircle3Off.setVisibility(View.GONE);
                        tvPinCircle4On.setVisibility(View.VISIBLE);
                        tvPinCircle4Off.setVisibility(View.GONE);
                        tvPinCircle5On.setVisibility(View.GONE);
                        tvPinCircle5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5:
                    {
                        tvPinCircle1On.setVisibility(View.VISIBLE);
                        tvPinCircle1Off.setVisibility(View.GONE);
                        tvPinCircle2On.setVisibility(View.VISIBLE);
                        tvPinCircle2Off.setVisibility(View.GONE);
                        tvPinCircle3On.setVisibility(View.VISIBLE);
                        tvPinCircle3Off.setVisibility(View.GONE);
                        tvPinCircle4On.setVisibility(View.VISIBLE);
                        tvPinCircle4Off.setVisibility(View.GONE);
                        tvPinCircle5On.setVisibility(View.VISIBLE);
                        tvPinCircle5Off.setVisibility(View.GONE);
                        // The check runs from inside the watcher, so the setText("") that
                        // checkPinCode uses on a mismatch fires this watcher again with length 0.
                        checkPinCode(s.toString());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Trimming means whitespace-only input also resets all circles to Off. This runs
                // after onTextChanged and overrides what it set.
                if (TextUtils.isEmpty(s.toString().trim()))
                {
                    tvPinCircle1On.setVisibility(View.GONE);
                    tvPinCircle1Off.setVisibility(View.VISIBLE);
                    tvPinCircle2On.setVisibility(View.GONE);
                    tvPinCircle2Off.setVisibility(View.VISIBLE);
                    tvPinCircle3On.setVisibility(View.GONE);
                    tvPinCircle3Off.setVisibility(View.VISIBLE);
                    tvPinCircle4On.setVisibility(View.GONE);
                    tvPinCircle4Off.setVisibility(View.VISIBLE);
                    tvPinCircle5On.setVisibility(View.GONE);
                    tvPinCircle5Off.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Posted to the field's queue so focus and the keyboard request run after the view has
        // been laid out and shown, not while the layout is still changing.
        pinCode.post(new Runnable()
        {
            @Override
            public void run()
            {
                pinCode.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pinCode, 0);
            }
        });

        // The prompt runs only when the device supports it and the user's stored choice is true.
        // Success skips PIN entry entirely, and cancel leaves the PIN field usable.
        if(isBiometricPossible(this))
        {
            if(hasBiometric())
            {
                BiometricPrompt biometricPrompt = new BiometricPrompt(ActUserAuthentication.this,
                        new Executor()
                        {
                            @Override
                            public void execute(Runnable runnable)
                            {
                                runnable.run();
                            }
                        },
                        new BiometricPrompt.AuthenticationCallback()
                        {
                            @Override
                            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
                            {
                                authenticationSuccessful();
                            }
                        });

                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.user_authentication_authenticate))
                        .setSubtitle(null)
                        .setDescription(getString(R.string.user_authentication_biometric))
                        .setNegativeButtonText(getString(R.string.common_cancel))
                        .build();

                biometricPrompt.authenticate(promptInfo);
            }
        }
    }

    private void showCreatePinCodeLayout()
    {
        passwordLayout.setVisibility(View.GONE);
        pinCodeLayout.setVisibility(View.GONE);
        pinCodeCreateLayout.setVisibility(View.VISIBLE);
        pinCodeRepeatLayout.setVisibility(View.GONE);
        biometricLayout.setVisibility(View.GONE);

        // The create step shows the email address so the user can see which account the PIN
        // belongs to.
        tvPinCodeCreateDescription.setText(getString(R.string.user_authentication_create_pin_code_description, emailAddress));

        pinCodeCreate.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same length-to-circles mapping as the entry field, applied to the create set.
                switch (s.length())
                {
                    case 1:
                    {
                        tvPinCircleCreate1On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate1Off.setVisibility(View.GONE);
                        tvPinCircleCreate2On.setVisibility(View.GONE);
                        tvPinCircleCreate2Off.setVisibility(View.VISIBLE);
                        tvPinCircleCreate3On.setVisibility(View.GONE);
                        tvPinCircleCreate3Off.setVisibility(View.VISIBLE);
                        tvPinCircleCreate4On.setVisibility(View.GONE);
                        tvPinCircleCreate4Off.setVisibility(View.VISIBLE);
                        tvPinCircleCreate5On.setVisibility(View.GONE);
                        tvPinCircleCreate5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2:
                    {
                        tvPinCircleCreate1On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate1Off.setVisibility(View.GONE);
                        tvPinCircleCreate2On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate2Off.setVisibility(View.GONE);
                        tvPinCircleCreate3On.setVisibility(View.GONE);
                        tvPinCircleCreate3Off.setVisibility(View.VISIBLE);
                        tvPinCircleCreate4On.setVisibility(View.GONE);
                        tvPinCircleCreate4Off.setVisibility(View.VISIBLE);
                        tvPinCircleCreate5On.setVisibility(View.GONE);
                        tvPinCircleCreate5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3:
                    {
                        tvPinCircleCreate1On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate1Off.setVisibility(View.GONE);
                        tvPinCircleCreate2On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate2Off.setVisibility(View.GONE);
                        tvPinCircleCreate3On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate3Off.setVisibility(View.GONE);
                        tvPinCircleCreate4On.setVisibility(View.GONE);
                        tvPinCircleCreate4Off.setVisibility(View.VISIBLE);
                        tvPinCircleCreate5On.setVisibility(View.GONE);
                        tvPinCircleCreate5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4:
                    {
                        tvPinCircleCreate1On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate1Off.setVisibility(View.GONE);
                        tvPinCircleCreate2On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate2Off.setVisibility(View.GONE);
                        tvPinCircleCreate3On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate3Off.setVisibility(View.GONE);
                        tvPinCircleCreate4On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate4Off.setVisibility(View.GONE);
                        tvPinCircleCreate5On.setVisibility(View.GONE);
                        tvPinCircleCreate5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5:
                    {
                        tvPinCircleCreate1On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate1Off.setVisibility(View.GONE);
                        tvPinCircleCreate2On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate2Off.setVisibility(View.GONE);
                        tvPinCircleCreate3On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate3Off.setVisibility(View.GONE);
                        tvPinCircleCreate4On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate4Off.setVisibility(View.GONE);
                        tvPinCircleCreate5On.setVisibility(View.VISIBLE);
                        tvPinCircleCreate5Off.setVisibility(View.GONE);
                        // The fifth character fixes the first PIN and moves on to the repeat step
                        // at once. The create field keeps its text until onBackPressed clears it.
                        firstPinCode = s.toString();
                        showPinCodeRepeatLayout();
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s.toString().trim()))
                {
                    tvPinCircleCreate1On.setVisibility(View.GONE);
                    tvPinCircleCreate1Off.setVisibility(View.VISIBLE);
                    tvPinCircleCreate2On.setVisibility(View.GONE);
                    tvPinCircleCreate2Off.setVisibility(View.VISIBLE);
                    tvPinCircleCreate3On.setVisibility(View.GONE);
                    tvPinCircleCreate3Off.setVisibility(View.VISIBLE);
                    tvPinCircleCreate4On.setVisibility(View.GONE);
                    tvPinCircleCreate4Off.setVisibility(View.VISIBLE);
                    tvPinCircleCreate5On.setVisibility(View.GONE);
                    tvPinCircleCreate5Off.setVisibility(View.VISIBLE);
                }
            }
        });

        pinCodeCreate.post(new Runnable()
        {
            @Override
            public void run()
            {
                pinCodeCreate.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pinCodeCreate, 0);
            }
        });
    }

    private void showPinCodeRepeatLayout()
    {
        passwordLayout.setVisibility(View.GONE);
        pinCodeLayout.setVisibility(View.GONE);
        pinCodeCreateLayout.setVisibility(View.GONE);
        pinCodeRepeatLayout.setVisibility(View.VISIBLE);
        biometricLayout.setVisibility(View.GONE);

        // Posted for the same reason as the other fields: focus and the keyboard request must run
        // after the repeat layout is visible.
        pinCodeRepeat.post(new Runnable()
        {
            @Override
            public void run()
            {
                pinCodeRepeat.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pinCodeRepeat, 0);
            }
        });

        pinCodeRepeat.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // Same length-to-circles mapping, applied to the repeat set.
                switch (s.length())
                {
                    case 1:
                    {
                        tvPinCircleRepeat1On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat1Off.setVisibility(View.GONE);
                        tvPinCircleRepeat2On.setVisibility(View.GONE);
                        tvPinCircleRepeat2Off.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat3On.setVisibility(View.GONE);
                        tvPinCircleRepeat3Off.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat4On.setVisibility(View.GONE);
                        tvPinCircleRepeat4Off.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat5On.setVisibility(View.GONE);
                        tvPinCircleRepeat5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2:
                    {
                        tvPinCircleRepeat1On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat1Off.setVisibility(View.GONE);
                        tvPinCircleRepeat2On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat2Off.setVisibility(View.GONE);
                        tvPinCircleRepeat3On.setVisibility(View.GONE);
                        tvPinCircleRepeat3Off.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat4On.setVisibility(View.GONE);
                        tvPinCircleRepeat4Off.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat5On.setVisibility(View.GONE);
                        tvPinCircleRepeat5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3:
                    {
                        tvPinCircleRepeat1On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat1Off.setVisibility(View.GONE);
                        tvPinCircleRepeat2On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat2Off.setVisibility(View.GONE);
                        tvPinCircleRepeat3On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat3Off.setVisibility(View.GONE);
                        tvPinCircleRepeat4On.setVisibility(View.GONE);
                        tvPinCircleRepeat4Off.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat5On.setVisibility(View.GONE);
                        tvPinCircleRepeat5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4:
                    {
                        tvPinCircleRepeat1On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat1Off.setVisibility(View.GONE);
                        tvPinCircleRepeat2On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat2Off.setVisibility(View.GONE);
                        tvPinCircleRepeat3On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat3Off.setVisibility(View.GONE);
                        tvPinCircleRepeat4On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat4Off.setVisibility(View.GONE);
                        tvPinCircleRepeat5On.setVisibility(View.GONE);
                        tvPinCircleRepeat5Off.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5:
                    {
                        tvPinCircleRepeat1On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat1Off.setVisibility(View.GONE);
                        tvPinCircleRepeat2On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat2Off.setVisibility(View.GONE);
                        tvPinCircleRepeat3On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat3Off.setVisibility(View.GONE);
                        tvPinCircleRepeat4On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat4Off.setVisibility(View.GONE);
                        tvPinCircleRepeat5On.setVisibility(View.VISIBLE);
                        tvPinCircleRepeat5Off.setVisibility(View.GONE);
                        // Compared against firstPinCode. On a mismatch the field is cleared, and
                        // this watcher runs again with length 0.
                        checkRepeatedPinCode(s.toString());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s.toString().trim()))
                {
                    tvPinCircleRepeat1On.setVisibility(View.GONE);
                    tvPinCircleRepeat1Off.setVisibility(View.VISIBLE);
                    tvPinCircleRepeat2On.setVisibility(View.GONE);
                    tvPinCircleRepeat2Off.setVisibility(View.VISIBLE);
                    tvPinCircleRepeat3On.setVisibility(View.GONE);
                    tvPinCircleRepeat3Off.setVisibility(View.VISIBLE);
                    tvPinCircleRepeat4On.setVisibility(View.GONE);
                    tvPinCircleRepeat4Off.setVisibility(View.VISIBLE);
                    tvPinCircleRepeat5On.setVisibility(View.GONE);
                    tvPinCircleRepeat5Off.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Looks up the PIN stored for the current user id and compares it with equals. A missing
     * stored value is handled like a wrong PIN. With "12345" stored, typing "12346" clears the
     * field and shows the error, and the user stays on this step.
     */
    private void checkPinCode(String pinCode)
    {
        String savedPinCode = PreferenceManager.getDefaultSharedPreferences(this).getString("pinCode" + SocieAuthHandler.getInstance().getUser_id(), null);

        if(savedPinCode != null)
        {
            if(savedPinCode.equals(pinCode))
            {
                pinCodeError.setVisibility(View.GONE);
                authenticationSuccessful();
            }
            else
            {
                // The parameter hides the field of the same name, so this.pinCode is needed to
                // reach the EditText.
                this.pinCode.setText("");
                pinCodeError.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            this.pinCode.setText("");
            pinCodeError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A match stores the PIN first and then offers biometrics, so leaving at the biometric step
     * still keeps the PIN. A mismatch clears only the repeat field and keeps firstPinCode, so the
     * user retries the repeat without starting over.
     */
    private void checkRepeatedPinCode(String repeatedPinCode)
    {
        if(firstPinCode != null && firstPinCode.equals(repeatedPinCode))
        {
            pinCodeRepeatError.setVisibility(View.GONE);

            savePinCode();
            checkBiometric();
        }
        else
        {
            this.pinCodeRepeat.setText("");
            pinCodeRepeatError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * hasPinCode sees the new value straight away.
     */
    private void savePinCode()
    {
        if(firstPinCode != null)
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("pinCode" + SocieAuthHandler.getInstance().getUser_id(), firstPinCode);
            editor.apply();
        }
    }

    /**
     * Stored under the same per-user key scheme as the PIN, and read back by hasBiometric.
     */
    private void saveUseBiometric(boolean value)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("useBiometric" + SocieAuthHandler.getInstance().getUser_id(), value);
        editor.apply();
    }

    /**
     * With no user id this returns false, so onCreate starts with the password step.
     */
    private boolean hasPinCode()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if(SocieAuthHandler.getInstance().getUser_id() != null)
        {
            return sharedPreferences.getString("pinCode" + SocieAuthHandler.getInstance().getUser_id(), null) != null;
        }

        return false;
    }

    /**
     * Defaults to false when nothing is stored, so biometrics are used only after an explicit yes
     * on the biometric step.
     */
    private boolean hasBiometric()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if(SocieAuthHandler.getInstance().getUser_id() != null)
        {
            return sharedPreferences.getBoolean("useBiometric" + SocieAuthHandler.getInstance().getUser_id(), false);
        }

        return false;
    }

    /**
     * The keyboard is hidden first because the biometric step has no text field to type into. On
     * devices where isBiometricPossible is false, creating a PIN ends in success straight away.
     */
    private void checkBiometric()
    {
        if(isBiometricPossible(this))
        {
            View view = getCurrentFocus();

            if (view != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            passwordLayout.setVisibility(View.GONE);
            pinCodeLayout.setVisibility(View.GONE);
            pinCodeCreateLayout.setVisibility(View.GONE);
            pinCodeRepeatLayout.setVisibility(View.GONE);
            biometricLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            authenticationSuccessful();
        }
    }

    /**
     * Two checks depending on UtilBiometric. When isBiometricPromptEnabled is true, hardware
     * support and an available fingerprint are enough. Otherwise, on a supported SDK, permission
     * must be granted as well. In every other case it returns false.
     */
    private static boolean isBiometricPossible(Context context)
    {
        if(UtilBiometric.isBiometricPromptEnabled())
        {
            return UtilBiometric.isHardwareSupported(context) && UtilBiometric.isFingerprintAvailable(context);
        }

        if (UtilBiometric.isSdkVersionSupported())
        {
            return UtilBiometric.isHardwareSupported(context) && UtilBiometric.isFingerprintAvailable(context) && UtilBiometric.isPermissionGranted(context);
        }

        return false;
    }

    /**
     * The authenticated flag is set only for the "MEMBERSHIP" auth level; other levels finish with
     * RESULT_OK and leave the flag unchanged. The result intent carries no extras.
     */
    private void authenticationSuccessful()
    {
        if (DataController.getInstance() != null)
        {
            final String community_authLevel = DataController.getInstance().getCommunity().getAuthLevel();
            if (community_authLevel != null && community_authLevel.equals("MEMBERSHIP"))
            {
                DataController.getInstance().setUserAuthenticated(true);
            }

            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
        else
        {
            // Without a DataController instance, the request is treated as cancelled.
            authenticationFailed();
        }
    }

    /**
     * Mirrors authenticationSuccessful: it clears the flag only for "MEMBERSHIP", but it sets
     * RESULT_CANCELED and finishes even when there is no DataController.
     */
    private void authenticationFailed()
    {
        if (DataController.getInstance() != null)
        {
            final String community_authLevel = DataController.getInstance().getCommunity().getAuthLevel();
            if (community_authLevel != null && community_authLevel.equals("MEMBERSHIP"))
            {
                DataController.getInstance().setUserAuthenticated(false);
            }
        }

        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Covers only the password step's controls; the PIN fields are not disabled while loading.
     */
    private void toggleLoading(boolean show)
    {
        if (show)
        {
            progressBarLoading.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBarLoading.setVisibility(View.GONE);
        }

        password.setEnabled(!show);
        btnLogin.setEnabled(!show);
        btnReset.setEnabled(!show);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles the return from the policy screen opened in onLoginSocieFailed. Acceptance with
        // data continues the login with the returned "type" extra, and any other outcome logs the
        // user out.
        if (requestCode == 1347)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
                // The loading state from btnLogin is still on at this point, since the 426 branch
                // never cleared it.
                volleyFeedLoader.loginAcceptPolicy(data.getStringExtra("type"));
            }
            else
            {
                SocieAuthHandler.getInstance().logoutAndRemovePreferences(this);
            }
        }

        // Called for every request code, so results this activity does not handle still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
