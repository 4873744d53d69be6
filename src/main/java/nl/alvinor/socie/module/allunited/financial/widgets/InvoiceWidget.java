/*
 * Card view for one invoice: it inflates its layout into itself and keeps the five child views it
 * fills. updateContent is the entry point, writing title, payment button, subtitle, amount and
 * status tag from one InvoiceResponse. Clicks on the whole card go to the listener passed to
 * setOnWidgetClickListener.
 */
package nl.alvinor.socie.module.allunited.financial.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.sql.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.partners.allunited.financial.InvoiceResponse;
import nl.alvinor.socie.module.allunited.financial.models.InvoiceStatus;
import nl.alvinor.socie.module.donations.interfaces.OnWidgetChangeListener;
import nl.alvinor.socie.module.donations.widgets.util.CurrencyAmountWidget;

import org.joda.time.DateTime;

public class InvoiceWidget extends FrameLayout {

	private final TextView statusTag;
	private final TextView titleText;
	private final TextView subtitleText;
	private final CurrencyAmountWidget amountWidget;
	private final Button paymentButton;

	public InvoiceWidget(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		inflate(context, R.layout.invoice_widget, this);

		statusTag = findViewById(R.id.invoice_status_tag);
		titleText = findViewById(R.id.invoice_title_view);
		subtitleText = findViewById(R.id.invoice_secondary_view);
		amountWidget = findViewById(R.id.amount_widget);
		paymentButton = findViewById(R.id.paymentButton);
	}

	public void setInvoiceStatusTag(InvoiceResponse invoiceResponse) {
		InvoiceStatus status = invoiceResponse.getStatus();

		// The status must not be null, because switching on a null enum throws
		// NullPointerException.
		switch (status) {
			case OPEN:
				statusTag.setText(getResources().getString(R.string.common_open));
				statusTag.setTextColor(getResources().getColor(R.color.txtBlue));
				statusTag.setBackgroundResource(R.drawable.tag_rounded_blue);
				break;
			case PAID:
				statusTag.setText(getResources().getString(R.string.common_paid));
				statusTag.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
				statusTag.setBackgroundResource(R.drawable.tag_rounded_green);
				break;
			case OVERDUE:
				statusTag.setText(getResources().getString(R.string.common_expired));
				statusTag.setTextColor(getResources().getColor(R.color.txtRed));
				statusTag.setBackgroundResource(R.drawable.tag_rounded_red);
				break;
		}
	}

	public void setAmountWidget(InvoiceResponse invoiceResponse) {
		// setColor receives a color resource id, not a resolved color value.
		amountWidget.setColor(R.color.txtPrimary);
		amountWidget.setAmount(invoiceResponse.getAmount());
	}

	public String getDate(Date date) {
		// The java.sql.Date is wrapped in a Joda DateTime so DateHelper can format it as a short
		// day and date.
		DateTime dateTime = new DateTime(date);

		return DateHelper.getShortDayAndDate(dateTime);
	}

	public void setTitleText(InvoiceResponse invoiceResponse) {
		// A null description would be concatenated as the text "null".
		String titleText = invoiceResponse.getDescription() + " " + getDate(invoiceResponse.getInvoiceDate());

		this.titleText.setText(titleText);
	}

	public void setPaymentLink(InvoiceResponse invoiceResponse) {
		// The button appears only for a non-null URL that StringHelper accepts. A click opens it
		// with an ACTION_VIEW intent, so the system picks the app that handles it.
		if (invoiceResponse.getPaymentUrl() != null && StringHelper.isValidUrl(invoiceResponse.getPaymentUrl())) {
			this.paymentButton.setVisibility(VISIBLE);

			Uri uri = Uri.parse(invoiceResponse.getPaymentUrl());
			this.paymentButton.setOnClickListener(v -> getContext()
				.startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)));
		} else {
			// Hiding the button here matters because the adapter reuses widgets; without it, a
			// button shown for an earlier invoice would stay visible.
			this.paymentButton.setVisibility(GONE);
		}
	}

	public void setSubtitleText(InvoiceResponse invoiceResponse) {
		String date = getDate(invoiceResponse.getInvoiceDate());
		String invoiceNumber = invoiceResponse.getInvoiceNumber();

		// The subtitle reads as the date, a spaced middle dot, then the invoice number.
		String separator = " \u00b7 ";
		String subtitleText = date + separator + invoiceNumber;

		this.subtitleText.setText(subtitleText);
	}

	public void updateContent(InvoiceResponse invoice) {
		setTitleText(invoice);
		setPaymentLink(invoice);
		setSubtitleText(invoice);
		setAmountWidget(invoice);
		setInvoiceStatusTag(invoice);
	}

	public void setOnWidgetClickListener(OnWidgetChangeListener<InvoiceWidget> listener) {
		// This replaces any earlier card listener. The null check runs at click time, so a null
		// listener leaves the card clickable but doing nothing.
		setOnClickListener(v -> {
			if (listener != null) {
				listener.onChange(this);
			}
		});
	}
}
