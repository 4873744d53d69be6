/*
 * Bottom sheet that confirms a new reservation. The constructor inflates the layout and wires the
 * button to dismiss. It also replaces the title and body with texts from the courts reservation
 * module's preferences when those texts are non-empty. setTitle, setContent and
 * setButtonOnClickListener can override all of this afterwards.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.Module;

public class ReservationCreatedDialog extends BottomSheetDialog {
    public ReservationCreatedDialog(@NonNull Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        setContentView(R.layout.reservation_created_dialog);

        // The module is found by type, not passed in; when it is missing or has no preferences,
        // the layout's own texts stay.
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");

        if (module != null && module.getPreferences() != null) {
            if (!TextUtils.isEmpty(module.getPreferences().getReservationConfirmTitle())) {
                ((TextView)findViewById(R.id.title_text_view)).setText(module.getPreferences().getReservationConfirmTitle());
            }
            if (!TextUtils.isEmpty(module.getPreferences().getReservationConfirmContent())) {
                ((TextView)findViewById(R.id.content_text_view)).setText(module.getPreferences().getReservationConfirmContent());
            }
        }

        findViewById(R.id.got_it_button).setOnClickListener(view -> dismiss());
    }

    @Override
    public void setTitle(int titleId) {
        TextView titleTextView = findViewById(R.id.title_text_view);
        titleTextView.setText(getContext().getString(titleId));
    }

    public void setContent(String text) {
        TextView contentTextView = findViewById(R.id.content_text_view);
        contentTextView.setText(text);
    }

    public void setButtonOnClickListener(View.OnClickListener onClickListener) {
        // Replacing the listener drops the default dismiss, so the new listener must close the
        // dialog itself if that is needed.
        if (findViewById(R.id.got_it_button) == null) return;
        findViewById(R.id.got_it_button).setOnClickListener(onClickListener);
    }
}
