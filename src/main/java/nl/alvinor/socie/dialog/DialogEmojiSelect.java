/*
 * Shows a fixed set of emojis in a grid inside an alert dialog that has only a cancel button. The
 * adapter builds each cell as a plain centred TextView. A tap passes the emoji at that position to
 * the listener given to setListener and then closes the dialog. Without a listener, a tap only
 * closes it.
 */
package nl.alvinor.socie.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.EmojiViewHelper;

/**
 * Grid of emojis to react with; the chosen one goes to the listener and the dialog closes.
 */
public class DialogEmojiSelect extends DialogFragment {

    private static final String[] EMOJIS = {
            "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE2E", "\uD83D\uDE22",
            "\uD83D\uDE21", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83C\uDF89", "\uD83D\uDD25", "\uD83D\uDCAA",
            "\uD83D\uDE0A", "\uD83D\uDE09", "\uD83E\uDD14", "\uD83D\uDE31", "\uD83D\uDE0E", "\uD83E\uDD73",
            "\uD83D\uDC4E", "\uD83D\uDC4C", "\u26BD", "\uD83C\uDFC6", "\u2B50", "\uD83D\uDE80"
    };

    /**
     * Held only in this field, so a fragment recreated by the system has no listener until
     * setListener is called again.
     */
    private EmojiViewHelper listener;

    public void setListener(EmojiViewHelper listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireContext(), R.layout.dialog_emoji_select, null);

        GridView gridView = view.findViewById(R.id.emoji_grid_view);
        // Layout resource 0 is passed because getView builds every cell itself and never inflates
        // one.
        gridView.setAdapter(new ArrayAdapter<String>(requireContext(), 0, EMOJIS) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled cell is reused when it is a TextView. Gravity, size and text are set
                // again on every bind, so nothing from its earlier use remains.
                TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                textView.setText(getItem(position));
                return textView;
            }
        });
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (listener != null) {
                // The position indexes EMOJIS directly, which matches what was shown because the
                // adapter was given the same array.
                listener.onEmojiSelected(EMOJIS[position]);
            }
            dismiss();
        });

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.comments_add_emoji)
                .setView(view)
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }
}
