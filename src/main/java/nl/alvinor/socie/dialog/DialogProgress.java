/*
 * Shows a non-cancelable progress dialog with an optional title and message above an indeterminate
 * spinner tinted in the primary blue color. Title and message are plain fields that are read only
 * when the dialog is created, so setTitle and setMessage must be called before the fragment is
 * shown.
 */
package nl.alvinor.socie.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import nl.alvinor.socie.R;

public class DialogProgress extends DialogFragment {

    private String title;
    private String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View dialog = inflater.inflate(R.layout.dialog_progress,null);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        // Null or empty text keeps whatever the layout already shows.
        if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
        }

        if (message != null && !message.isEmpty()) {
            tvMessage.setText(message);
        }

        progressBar.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.btnPrimaryBlue), PorterDuff.Mode.SRC_IN);

        // Back presses and outside taps do not close the dialog, so the caller must dismiss the
        // fragment.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(dialog);

        return builder.create();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
