/*
 * Reads type and membership_id from the intent once and derives one boolean from them, which picks
 * the title, the description and the analytics screen name. Sending disables the button and shows
 * the progress bar until the loader answers. On success the screen finishes; on failure both are
 * restored. Any type other than MEMBERSHIP_UNREGISTER, including a missing one, shows the register
 * texts, while the raw type is still what gets sent.
 */
package nl.alvinor.socie.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Form to ask the administrators to become a member (type MEMBERSHIP_REGISTER) or to end a
 * membership (type MEMBERSHIP_UNREGISTER, for membership_id), with an optional message. It is
 * sent as a ticket; the loader reports back through onAddTicketRegisterResult or requestFailed.
 */
public class ActTicketRegister extends AppCompatActivity {

    private static final String TYPE_UNREGISTER = "MEMBERSHIP_UNREGISTER";

    private String type;
    private String membershipId;

    private EditText messageEditText;
    private Button sendButton;
    private View progressBar;

    public ActTicketRegister() {
        super(R.layout.act_ticket_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getStringExtra("type");
        membershipId = getIntent().getStringExtra("membership_id");
        // E.g. MEMBERSHIP_REGISTER or no type extra gives false, so the become-member title is
        // used.
        boolean unregister = TYPE_UNREGISTER.equals(type);

        ToolbarHelper.init(this, getString(unregister ? R.string.common_unsubscribe : R.string.common_become_member), true);

        TextView descriptionTextView = findViewById(R.id.description_text_view);
        descriptionTextView.setText(unregister ? R.string.ticket_unregister_description : R.string.ticket_register_description);

        messageEditText = findViewById(R.id.message_edit_text);
        progressBar = findViewById(R.id.progress_bar);
        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(v -> send());

        UtilAnalytics.logScreen(this, unregister ? "TICKET_UNREGISTER" : "TICKET_REGISTER", "membership_id", membershipId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void send() {
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // The message is trimmed, so a message of only spaces is sent as an empty string. It is
        // sent without a length check because the message is optional. membershipId is passed as
        // it came in the intent and may be null.
        new VolleyFeedLoader(this, this).addTicketRegister(type, messageEditText.getText().toString().trim(), membershipId);
    }

    /**
     * The screen closes without setting a result code.
     */
    public void onAddTicketRegisterResult() {
        UtilAnalytics.logEvent(this, TYPE_UNREGISTER.equals(type) ? "TICKET_MEMBERSHIP_UNREGISTER" : "TICKET_MEMBERSHIP_REGISTER");
        ToastHelper.showSocieToast(this, R.string.ticket_request_sent, R.string.fa_check);
        finish();
    }

    /**
     * The typed message stays in the field, so the user can send again without retyping it.
     */
    public void requestFailed() {
        sendButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        ToastHelper.showSocieErrorToast(this, R.string.common_request_failed);
    }
}
