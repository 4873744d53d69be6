/*
 * Lets the user step an amount up or down with two buttons while a text view shows it formatted as
 * currency. Every change goes through setAmount, which stores the value, records the first value
 * as the start amount, refreshes the label and can call the change listener. hasChanged compares
 * the current amount with that start amount.
 */
package nl.alvinor.socie.module.donations.widgets.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.module.donations.interfaces.OnWidgetChangeListener;

public class AmountSetterWidget extends FrameLayout {

    private TextView increaseAmount;
    private TextView decreaseAmount;
    private TextView amountText;

    private int amount = 0;
    private Integer startAmount;
    private int defaultAmount = 0;
    private OnWidgetChangeListener<AmountSetterWidget> onAmountChange;


    public AmountSetterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.donation_amount_setter_widget, this);

        increaseAmount = findViewById(R.id.increase_amount_button);
        decreaseAmount = findViewById(R.id.decrease_amount_button);
        amountText = findViewById(R.id.amount_text);

        // Method references bind the private View-taking step methods. Replacing these listeners
        // through setOnIncrease or setOnDecrease removes the stepping behaviour.
        increaseAmount.setOnClickListener(this::increase);
        decreaseAmount.setOnClickListener(this::decrease);

        // Because this runs in the constructor, the start amount is 0 from here on unless
        // setStartAmount overrides it. No listener is set yet, so nothing is notified.
        setAmount(0);
    }

    public void increase() {
        increase(null);
    }

    public void decrease() {
        decrease(null);
    }

    private void increase(View view) {
        int newAmount = amount;

        // From zero, a positive default is used directly; otherwise the amount grows by 50. With
        // default 1000, presses give 1000 and then 1050.
        if(newAmount == 0 && defaultAmount > 0) {
            setAmount(defaultAmount);
        } else {
            newAmount = newAmount + 50;
            setAmount(newAmount);
        }
    }

    private void decrease(View view) {
        int newAmount = amount;

        // Steps down by 50 but never below zero: 120 gives 70, then 20, then 0.
        if(newAmount - 50 >= 0) {
            newAmount = newAmount - 50;
            setAmount(newAmount);
        } else {
            setAmount(0);
        }
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public void setAmount(int amount, boolean notify) {
        this.amount = amount;

        if(startAmount == null) {
            this.startAmount = amount;
        }
        setAmountLabel(CurrencyHelper.getCurrency(amount));
        notifyOnChange(notify);
    }

    public void setAmount(int amount) {
        setAmount(amount, true);
    }

    public void setStartAmount(int amount) {
        this.startAmount = amount;
    }

    private void notifyOnChange(boolean notify) {
        if(onAmountChange != null && notify) {
            onAmountChange.onChange(this);
        }
    }

    public void setAmountLabel(String amount) {
        // The colour comes from isZero, which reads the stored amount, so setAmount must store the
        // amount before calling this.
        amountText.setTextColor(isZero() ? getResources().getColor(R.color.txtSecondary) : getResources().getColor(R.color.txtPrimary));
        amountText.setText(amount);
    }

    public boolean hasChanged() {
        return !Objects.equals(startAmount, amount);
    }

    public boolean isZero() {
        return amount == 0;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setOnIncrease(OnClickListener listener) {
        this.increaseAmount.setOnClickListener(listener);
    }

    public void setOnDecrease(OnClickListener listener) {
        this.decreaseAmount.setOnClickListener(listener);
    }

    public void setOnAmount(OnClickListener listener) {
        this.amountText.setOnClickListener(listener);
    }

    public void setOnAmountChange(OnWidgetChangeListener<AmountSetterWidget> onAmountChange) {
        this.onAmountChange = onAmountChange;
    }
}
