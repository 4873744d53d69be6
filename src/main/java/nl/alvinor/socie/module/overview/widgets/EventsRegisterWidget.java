/*
 * Card that shows how many events a widget response holds and, on tap, opens the report presence
 * screen with those events. setWidget stores the response and refreshes the count; the click
 * listener reads widget.events, so setWidget must run before the first tap. The count badge is
 * filled with the primary colour, with white text on dark colours and primary text otherwise.
 */
package nl.alvinor.socie.module.overview.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.overview.EventsRegisterWidgetResponse;
import nl.alvinor.socie.util.Util;

public final class EventsRegisterWidget extends FrameLayout {

	private final TextView countTextView;

	private EventsRegisterWidgetResponse widget;

	public EventsRegisterWidget(Context context) {
		this(context, null);
	}

	public EventsRegisterWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflate(context, R.layout.events_register_widget, this);

		this.countTextView = this.findViewById(R.id.count_text_view);
		((TextView) findViewById(R.id.tvEventsRegistrationPeriodEnding)).setText(Util.getEventString(getContext(), R.string.events_registration_widget_subtitle, R.string.events_registration_widget_subtitle_scipio));

		this.setupCountBackgroundColor();
		this.setOnClickListener(new OnEventsRegisterClickListener());
	}

	private void setupCountBackgroundColor() {
		// mutate keeps the recolouring from reaching other views that share this drawable's state;
		// a background that is not a GradientDrawable keeps the layout's colour and text colour.
		Drawable background = this.countTextView.getBackground().mutate();
		if (background instanceof GradientDrawable) {
			int primaryColor = ColorHelper.getPrimaryColor(this.getContext());
			((GradientDrawable) background).setColor(primaryColor);
			if (ColorHelper.isDarkColor(primaryColor)) {
				countTextView.setTextColor(getContext().getResources().getColor(R.color.white));
			} else {
				countTextView.setTextColor(getContext().getResources().getColor(R.color.txtPrimary));
			}
		}
	}

	public void setWidget(EventsRegisterWidgetResponse widget) {
		this.widget = widget;
		this.updateCount();
	}

	private void updateCount() {
		// A null events list shows 0.
		int count = this.widget.events != null? this.widget.events.size() : 0;
		this.countTextView.setText(String.valueOf(count));
	}

	private class OnEventsRegisterClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			// ReportPresenceFragment reads this same key: a non-null list selects its time-label
			// grouping, while a null list makes it load events from the server instead.
			bundle.putSerializable("events", widget.events);
			NavigationHelper.navigate(getContext(), R.id.report_presence_fragment, bundle);
		}
	}
}
