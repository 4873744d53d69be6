/*
 * Renders one event row: begin time, name, a color and typeface that reflect whether the event has
 * ended or is running, and a presence badge for the current user's membership. setEvent stores the
 * event, clears the cached group, redraws every part, then asks VolleyFeedLoader for the
 * registration group. When that response arrives for the still-bound event, the group is stored
 * and the badge is redrawn from it. The event and group fields are shared by binding, the async
 * listener and the click handler, which passes both to the event screen.
 */
package nl.alvinor.socie.module.overview.widgets.list.events;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.memberships.Membership;

import org.joda.time.DateTime;

/**
 *
 * Item for the events in the events overview. This item has
 * the name and time of a specific event for a day.
 *
 */
public final class EventWidget extends FrameLayout {

    private final TextView beginTimeTextView;
    private final TextView nameTextView;
    private final TextView presenceStatusTextView;
    private final TextView presenceIconTextView;
    private final View pageColorView;

    /**
     * Both are replaced on each bind; group stays null until a group response for the current
     * event arrives.
     */
    private Event event;
    private Group group;

    public EventWidget(Context context) {
        this(context, null);
    }

    public EventWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.event_widget, this);

        beginTimeTextView = findViewById(R.id.begin_time_text_view);
        nameTextView = findViewById(R.id.name_text_view);
        presenceStatusTextView = findViewById(R.id.presence_status_text_view);
        presenceIconTextView = findViewById(R.id.presence_icon_text_view);
        pageColorView = findViewById(R.id.page_color_view);

        setOnClickListener(new OnEventClickListener());
    }

    /**
     * Binding order matters: presence status is drawn first without a group, then redrawn when
     * loadGroup delivers a fresh group.
     */
    public void setEvent(Event event) {
        this.event = event;
        // Clearing the group keeps a recycled row from showing the previous event's presence or
        // passing the previous event's group on click.
        this.group = null;

        updateBeginTime();
        updateName();
        updateStyle();
        updatePresenceStatus();

        // Runs on every bind; responses are only applied to the event they were requested for.
        loadGroup();
    }

    /**
     * Set the color that is attached to the page, used for MyEvents widget
     * @param pageId The page to get the color of
     */
    public void setPageColor(String pageId) {
        final Page page = DataController.getInstance().getPage(pageId);
        pageColorView.setVisibility(VISIBLE);
        // mutate() gives this view its own drawable state, so the multiply tint does not spread to
        // other views sharing the same background drawable.
        pageColorView.getBackground().mutate().setColorFilter(ColorHelper.parseColor(page.getColor()), PorterDuff.Mode.MULTIPLY);
    }

    private void updateBeginTime() {
        if (event.getBeginDate() != null) {
            // Formats as 24-hour hours and minutes, e.g. an event starting at 9:05 in the evening
            // shows 21:05.
            String beginTime = new DateTime(event.getBeginDate()).toString("HH:mm");
            beginTimeTextView.setVisibility(View.VISIBLE);
            beginTimeTextView.setText(beginTime);
        } else {
            // With no begin date the time column is taken out of the layout instead of being left
            // blank.
            beginTimeTextView.setVisibility(View.GONE);
        }
    }

    private void updateName() {
        String name = event.getName();
        nameTextView.setText(name);
    }

    private void updateStyle() {
        DateTime beginDateTime = event.getBeginDateTime();
        DateTime endDateTime = event.getEndDateTime();
        DateTime now = DateTime.now();

        // If either date is missing, neither color nor typeface is touched, so the view keeps
        // whatever it last had.
        if (beginDateTime != null && endDateTime != null) {
            if (endDateTime.isBefore(now)) { // if the event has ended
                nameTextView.setTextColor(getResources().getColor(R.color.txtSecondary)); //use the secondary text color
            } else {
                nameTextView.setTextColor(getResources().getColor(R.color.txtPrimary));
            }

            // Active means strictly between begin and end, e.g. begin 14:00, end 16:00, now 15:00
            // gives the medium font and the primary color.
            if (beginDateTime.isBefore(now) && endDateTime.isAfter(now)) { // if the event is currently active
                nameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL)); //use the medium font
            } else {
                nameTextView.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    private void updatePresenceStatus() {
        Membership membership = DataController.getInstance().getMeMembership();
        // Without the user's own membership the badge views are left as they are.
        if (membership == null) {
            return;
        }
        String membershipId = membership.get_id();

        // The key is compared case-insensitively below; any other key, null included, falls
        // through to the registration check.
        String presenceStatusKey = EventHelper.getUserPresenceStatus(group, membershipId);

        String presenceStatusText = null;
        String presenceStatusIcon = null;
        int color = 0;
        Drawable background = null;

        if ("PRESENT".equalsIgnoreCase(presenceStatusKey)) {
            presenceStatusText = getContext().getString(R.string.event_present);
            presenceStatusIcon = getContext().getString(R.string.fa_check);
            color = getResources().getColor(R.color.white);
            background = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_green);

        } else if ("MAYBE".equalsIgnoreCase(presenceStatusKey)) {
            presenceStatusText = getContext().getString(R.string.event_maybe);
            presenceStatusIcon = getContext().getString(R.string.fa_question);
            color = getResources().getColor(R.color.white);
            background = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_yellow);

        } else if ("ABSENT".equalsIgnoreCase(presenceStatusKey)) {
            presenceStatusText = getContext().getString(R.string.event_absent);
            presenceStatusIcon = getContext().getString(R.string.fa_times);
            color = getResources().getColor(R.color.white);
            background = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_red);

        } else if (event.getRegistration() != null && "APP".equalsIgnoreCase(event.getRegistration().getType()) && // only for registrations through the app
                event.getRegistration().getEndDate() != null && // with a registration end date
                SocieAuthHandler.getInstance().hasRole("user") && // and the user has the user role
                new DateTime(event.getRegistration().getEndDate()).isAfter(DateTime.now())) { // and the registration is still possible

            // Prompt for a user who has not answered but can still register: app registration,
            // user role, and an end date after now, e.g. an end date tomorrow gives the gray
            // question badge.
            presenceStatusText = getContext().getString(R.string.events_presence);
            presenceStatusIcon = getContext().getString(R.string.fa_question);
            color = getResources().getColor(R.color.txtSecondary);
            background = ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_gray);
        }


        // Every matched branch sets the text, so it alone decides whether both badge views show or
        // both are hidden.
        if (presenceStatusText != null) {
            presenceStatusTextView.setVisibility(View.VISIBLE);
            presenceStatusTextView.setText(presenceStatusText);

            presenceIconTextView.setVisibility(View.VISIBLE);
            presenceIconTextView.setBackground(background);
            presenceIconTextView.setText(presenceStatusIcon);
            presenceIconTextView.setTextColor(color);

        } else {
            presenceStatusTextView.setVisibility(View.GONE);
            presenceIconTextView.setVisibility(View.GONE);
        }
    }

    private void loadGroup() {
        // Only a registration with a group id, in a session with the user role, has a group to
        // fetch; otherwise group stays null.
        if (event.getRegistration() != null && event.getRegistration().getGroup_id() != null && SocieAuthHandler.getInstance().hasRole("user")) {
            OnGroupLoadedListener listener = new OnGroupLoadedListener(getContext());
            new VolleyFeedLoader(listener, getContext()).getGroupV1(event.getRegistration().getGroup_id());
        }
    }

    private final class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Group> {

        /**
         * Captured when the listener is built, right after setEvent assigned event, so it records
         * which event this request belongs to.
         */
        private final Event requestedEvent = event;

        private OnGroupLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Group response) {
            // Reference comparison: if the row was rebound to another event while the request ran,
            // the stale response is dropped.
            if (requestedEvent != event) {
                return;
            }
            group = response;
            updatePresenceStatus();
        }
    }

    private class OnEventClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // group is still null here if it has not loaded yet or was never requested.
            bundle.putSerializable("event", event);
            bundle.putSerializable("group", group);

            NavigationHelper.navigate(getContext(), R.id.event_fragment, bundle);
        }
    }

}
