/*
 * Counts clicks and, on each tenth, shows the credit widget, hides it again 4500 ms later and
 * resets the count.
 */
package nl.alvinor.socie.module.account;

import android.os.Handler;
import android.view.View;

import nl.alvinor.socie.widget.CreditWidget;

public class CreditOnClickListener implements View.OnClickListener {

	private CreditWidget creditWidget;
	private int clicks;

	public CreditOnClickListener(CreditWidget creditWidget) {
		this.creditWidget = creditWidget;
	}

	@Override
	public void onClick(View v) {
		clicks++;

		if (clicks == 10) {
			creditWidget.setVisibility(View.VISIBLE);
			// new Handler() uses the Looper of the calling thread, here the UI thread that
			// delivers clicks, so the hide also runs there.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					creditWidget.setVisibility(View.GONE);
				}
			}, 4500);
			// Resetting means clicks 10, 20 and so on each reveal the widget; clicks made while it
			// is visible keep counting toward the next reveal.
			clicks = 0;
		}
	}
}
