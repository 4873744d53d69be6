/*
 * Binds one bar tab mutation per row: its description, its date with time through DateHelper, and
 * its amount formatted by CurrencyHelper. Date and amount are optional; a missing one leaves its
 * view empty, so recycled rows show no old value.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.BarTab;

/**
 * List adapter for bar tab transactions: description, date and amount; amounts below zero are red.
 */
public class AdapterTransactions extends ArrayAdapter<BarTab.Mutation> {
    private final Context context;
    private final List<BarTab.Mutation> mutations;

    public AdapterTransactions(Context context, List<BarTab.Mutation> mutations) {
        super(context, R.layout.adapter_view_transaction, mutations);
        this.context = context;
        this.mutations = mutations;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are read by position from the list passed to the constructor on every bind.
        BarTab.Mutation mutation = mutations.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_transaction, parent, false);
        }

        TextView descriptionTextView = convertView.findViewById(R.id.description_text_view);
        descriptionTextView.setText(mutation.getDescription());

        TextView dateTextView = convertView.findViewById(R.id.date_text_view);
        dateTextView.setText(mutation.getDate() != null ? DateHelper.getSimpleDateWithTime(context, mutation.getDate()) : null);

        TextView amountTextView = convertView.findViewById(R.id.amount_text_view);
        if (mutation.getAmount() != null) {
            amountTextView.setText(CurrencyHelper.getCurrency(mutation.getAmount()));
            // Only strictly negative amounts turn red; zero and positive amounts use the primary
            // color, so a recycled red row turns back when it binds a non-negative amount.
            amountTextView.setTextColor(ContextCompat.getColor(context, mutation.getAmount() < 0 ? R.color.txtRed : R.color.txtPrimary));
        } else {
            // A null amount clears the text and is never compared with zero.
            amountTextView.setText(null);
        }

        return convertView;
    }
}
