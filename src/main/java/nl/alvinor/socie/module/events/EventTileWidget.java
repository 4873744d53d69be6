/*
 * Date tile for a single event. updateContent stores the event, applies selected or unselected
 * card styling and shows its begin date and time through the DateTileWidget setters. A tap
 * forwards the stored event to the OnEventClick listener, if one is set.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.module.events.interfaces.OnEventClick;
import nl.alvinor.socie.widget.card.DateTileWidget;

public class EventTileWidget extends DateTileWidget {

    // - Event related data - //
    private Event event;

    private OnEventClick onEventClick;

    public EventTileWidget(Context context) {
        super(context);
        // The cast picks the View.OnClickListener overload rather than the OnEventClick overload
        // defined below.
        setOnClickListener((View.OnClickListener) this::onClick);
    }

    /**
     * Unselected styling is applied first and then overridden, so every update leaves the card in
     * exactly one of the two states.
     */
    private void setCardSelected(Event event) {
        setDateTextColor(R.color.txtSecondary);
        setCardElevation(0);
        setCardBackground(R.color.btnSecondaryGray);

        if (event.isSelected()) {
            setDateTextColor(R.color.txtPrimary);
            setCardElevation(10);
            setCardBackground(R.color.white);
        }
    }

    private void setDate(Event event) {
        setDate(event.getBeginDateTime());
    }

    private void setTime(Event event) {
        setTime(event.getBeginDate());
    }

    private void onClick(View view) {
        if (onEventClick != null)
            onEventClick.click(event);
    }

    public void updateContent(Event event) {
        this.event = event;

        setCardSelected(event);
        setDate(event);
        setTime(event);
    }

    /**
     * Only stores the event callback; the view-level click listener set in the constructor stays
     * in place and forwards to it.
     */
    public void setOnClickListener(OnEventClick onClick) {
        onEventClick = onClick;
    }
}
