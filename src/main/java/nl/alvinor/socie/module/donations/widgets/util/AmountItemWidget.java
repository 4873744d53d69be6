/*
 * Base row widget for amount items: it inflates one shared layout with an avatar group, title,
 * subtitle, amount and transaction-cost text, and exposes protected fields so subclasses can fill
 * them directly. Subtitle and cost start hidden and appear only once a value is set. Each image
 * setter clears the avatars, adds at most one and then refreshes.
 */
package nl.alvinor.socie.module.donations.widgets.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.widget.avatar.AvatarsWidget;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.LocalDate;

public class AmountItemWidget extends FrameLayout {

    protected TextView transactionCostText;
    protected TextView titleText;
    protected TextView dateText;
    protected CurrencyAmountWidget amountWidget;
    protected AvatarsWidget image;

    public AmountItemWidget(Context context) {
        super(context);
        init(context);
    }

    public AmountItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.payment_widget, this);

        image = findViewById(R.id.image_view);
        titleText = findViewById(R.id.title_text_view);
        dateText = findViewById(R.id.subtitle_text_view);
        amountWidget = findViewById(R.id.amount_widget);
        transactionCostText = findViewById(R.id.payment_transaction_cost);

        // Both optional lines start as GONE, so a row with no subtitle or cost takes no space for
        // them.
        setDateVisibility(GONE);
        setTransactionCostVisibility(GONE);
    }

    public void setImage(KeyId imageId) {
        // A null id leaves the avatar group empty after the refresh.
        image.clearAvatars();
        if(imageId != null) {
            image.addImage(imageId);
        }
        image.updateWidgetAvatars();
    }

    public void setIcon(int icon) {
        image.clearAvatars();
        image.addIcon(icon);
        image.updateWidgetAvatars();
    }

    public void setWidgetAvatar(WidgetAvatar avatar) {
        image.clearAvatars();
        image.addWidgetAvatar(avatar);
        image.updateWidgetAvatars();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setSubTitle(String title) {
        // Null hides the subtitle; any other string, even an empty one, shows it.
        setDateVisibility(GONE);
        if(title != null) {
            dateText.setText(title);
            setDateVisibility(View.VISIBLE);
        }
    }

    public void setSubTitle(int resId) {
        // Resolves the resource and routes it through the String version, so the same visibility
        // rule applies.
        setSubTitle(getResources().getString(resId));
    }

    public void setAmountWidget(Integer amount) {
        amountWidget.setAmount(amount);
    }

    public void setDate(Date date) {
        // The date is converted to a date-only LocalDate before formatting, so the time of day is
        // dropped; the result becomes the subtitle.
        setSubTitle(DateHelper.formatDate(getContext(), LocalDate.fromDateFields(date)));
    }

    public void setTransactionCost(Integer transactionCost) {
        // Cost is hidden for null and shown as formatted currency otherwise.
        setTransactionCostVisibility(GONE);
        if(transactionCost != null) {
            transactionCostText.setText(CurrencyHelper.getCurrency(transactionCost));
            setTransactionCostVisibility(VISIBLE);
        }
    }

    public void setDateVisibility(int vis) {
        dateText.setVisibility(vis);
    }

    public void setTransactionCostVisibility(int vis) {
        transactionCostText.setVisibility(vis);
    }
}
