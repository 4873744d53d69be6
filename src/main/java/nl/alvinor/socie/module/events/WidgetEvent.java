/*
 * A card view that shows one event: a header, a count of registrations in the event's first
 * enabled category, and a presence button. updateContents is the entry point: it stores the event,
 * display date and flag, fills the header, then runs updatePresence, updateContentDescription and
 * loadGroup in that order. The group arrives later through OnGroupLoadedListener, which stores it
 * and refreshes the presence button. When the button reports a change, reloadEvent fetches the
 * event again and passes it back into updateContents, which clears the group and loads it again.
 * Tapping the card opens the event screen with the current event and group in a bundle.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.memberships.Membership;

import org.joda.time.DateTime;

public class WidgetEvent extends FrameLayout {

    private final WidgetEventHeader viewHeader;
    private final TextView textPresentCount;
    private final ButtonPresence buttonPresenceStatus;
    private final View viewPresence;
    /**
     * Set only by updateContents; the click listener, presence code and reload all read it, so
     * updateContents must run before the card can be tapped.
     */
    private Event event;
    /**
     * Reset to null on every updateContents and set only when OnGroupLoadedListener gets an answer
     * for the same event, so until then the presence button and status are computed with a null
     * group.
     */
    private Group group;
    /**
     * Called with the status from EventHelper.getUserPresenceStatus each time the presence button
     * is refreshed for a logged-in membership.
     */
    public OnPresenceChangedListener onPresenceChangedListener;

    private DateTime displayDate;

    /**
     * Kept so that reloadEvent can call updateContents again with the same display arguments.
     */
    private boolean showRegisterRemaining = false;
    /**
     * True when there is no display date or the display date falls on the event's begin day; the
     * presence section is filled only then.
     */
    private boolean isFirstDayOfEvent     = true;

    public WidgetEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the findViewById calls below find its children.
        inflate(context, R.layout.widget_event, this);

        viewHeader = findViewById(R.id.view_header);
        viewPresence = findViewById(R.id.view_presence);
        textPresentCount = findViewById(R.id.text_present_count);
        buttonPresenceStatus = findViewById(R.id.button_presence_status);

        // Set once; the listener reads event and group at tap time, so later updateContents calls
        // change what is sent.
        setupOnClickListener();
    }

    public WidgetEvent(Context context) {
        this(context, null);
    }

    public void setShowCalendar(boolean showCalendar) {
        viewHeader.setShowCalendar(showCalendar);
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", event);
                // The group may still be null here if it has not loaded yet.
                bundle.putSerializable("group", group);
                if(event.postedInAppendedGroup != null) {
                    if (event.postedInAppendedGroup.color != null) {
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse; the parsed int goes in as a Serializable.
                        bundle.putSerializable("toolbar_color", Color.parseColor(event.postedInAppendedGroup.color));
                    }
                    if(event.postedInAppendedGroup._id != null) {
                        bundle.putString("postedInGroupId", event.postedInAppendedGroup._id);
                    }
                }
                NavigationHelper.navigate(getContext(), R.id.event_fragment, bundle);
            }
        });
    }

    public void updateContents(Event event, DateTime displayDate, boolean showRegisterRemaining) {
        this.event = event;
        this.group = null;
        this.displayDate = displayDate;
        this.showRegisterRemaining = showRegisterRemaining;
        // Compares the start of each day, so an event beginning at 14:00 on day 5 with a display
        // date of 09:00 on day 5 gives true, and a display date on day 6 gives false.
        isFirstDayOfEvent = displayDate == null || new DateTime(event.getBeginDate()).withTimeAtStartOfDay().isEqual(displayDate.withTimeAtStartOfDay());

        // 0 means no calendar color, and the header then uses its gray fallback.
        int calendarColor = 0;

        if (event.postedInAppendedGroup != null) {
            calendarColor = EventHelper.getCalendarColor(getContext(), event);
        }

        viewHeader.updateContents(event, displayDate, calendarColor, showRegisterRemaining);

        // updatePresence needs isFirstDayOfEvent from above; loadGroup runs last, so the first
        // button update sees a null group.
        updatePresence();
        updateContentDescription();
        loadGroup();
    }

    private void updatePresence() {
        // Hidden by default, and shown below only while the registration window is open.
        viewPresence.setVisibility(View.GONE);
        if (isFirstDayOfEvent && !SocieAuthHandler.isMeMembershipGuest()) {
            final Event.Registration registration = event.getRegistration();
            if (registration != null) {
                final String type = registration.getType();
                final Object beginDate = registration.getBeginDate();
                final Object endDate = registration.getEndDate();
                final DateTime now = DateTime.now();
                // A missing begin becomes epoch 0, which is always in the past; a missing end
                // becomes Long.MAX_VALUE, which is treated as never ending.
                final DateTime beginTime = new DateTime(beginDate == null ? 0L : beginDate);
                final DateTime endTime = new DateTime(endDate == null ? Long.MAX_VALUE : endDate);
                // Because && binds tighter than ||, the end check applies only to "URL"; an "APP"
                // registration shows as soon as its begin has passed.
                if (beginTime.isBefore(now) && ("APP".equalsIgnoreCase(type) || ("URL".equalsIgnoreCase(type)) && endTime.isAfter(now))) {
                    viewPresence.setVisibility(View.VISIBLE);
                }
            }
            // The count and button are refreshed on the first day for non-guests even when
            // viewPresence stays hidden.
            updatePresentCount();
            updatePresenceStatusButton();
        }
    }

    private void updatePresentCount() {
        // Cleared first so a reused card with no "APP" registration shows no count from an earlier
        // event.
        textPresentCount.setText(null);
        final Event.Registration registration = event.getRegistration();
        if (registration == null) return;
        if (!"APP".equalsIgnoreCase(registration.getType())) return;
        final Event.Count count = event.getCount();
        int number = 0;
        if (count != null) {
            // Takes the count of the first enabled category in the order present, absent, maybe,
            // and 0 when none is enabled or counts are missing.
            number = registration.isCategoryPresent() ? count.getPresent() : registration.isCategoryAbsent() ? count.getAbsent() : registration.isCategoryMaybe() ? count.getMaybe() : 0;
        }
        // -1 means no limit; with present enabled, 12 present and a limit of 20, the text becomes
        // "12 / 20 " followed by the lowercased present label.
        int max = -1;
        int shortTitleResId = R.string.event_present;
        if (registration.isCategoryPresent()) {
            if (registration.isCategoryPresentLimited()) {
                max = registration.getCategoryPresentMax();
            }
        } else if (registration.isCategoryAbsent()) {
            if (registration.isCategoryAbsentLimited()) {
                max = registration.getCategoryAbsentMax();
            }
            shortTitleResId = R.string.event_absent;
        } else if (registration.isCategoryMaybe()) {
            if (registration.isCategoryMaybeLimited()) {
                max = registration.getCategoryMaybeMax();
            }
            shortTitleResId = R.string.event_maybe;
        }
        final StringBuilder stringBuilder = new StringBuilder(String.valueOf(number));
        if (max >= 0) {
            stringBuilder.append(" / ").append(max);
        }
        stringBuilder.append(" ").append(getContext().getString(shortTitleResId).toLowerCase());
        textPresentCount.setText(stringBuilder.toString());
    }

    private void updatePresenceStatusButton() {
        // Without a membership of the user, the button is not updated and the listener is not
        // called.
        final Membership me = DataController.getInstance().getMeMembership();
        if (me != null) {
            buttonPresenceStatus.updateContents(event, group, me.appendedMembership);
            final String state = EventHelper.getUserPresenceStatus(group, me.get_id());
            if (onPresenceChangedListener != null) {
                onPresenceChangedListener.onChange(state);
            }
        }
        // The button's listener is replaced on each refresh, and any change it reports triggers a
        // full reload of the event.
        ButtonPresence.OnPresenceChangedListener onPresenceChangedListener = new ButtonPresence.OnPresenceChangedListener() {
            @Override
            public void onChange() {
                reloadEvent();
            }
        };
        buttonPresenceStatus.setOnPresenceChangedListener(onPresenceChangedListener);
    }

    /**
     * Events not posted in a group are fetched by module and page; group events are fetched
     * through the "GROUPS" module and the group id, and nothing is fetched when there is no
     * "GROUPS" module.
     */
    private void reloadEvent() {
        final VolleyFeedLoader.VolleyFeedListener<Event> volleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<Event>() {
            @Override
            public void onResponse(Event event) {
                // Reuses the stored display date and flag so the reloaded card looks as before.
                updateContents(event, displayDate, showRegisterRemaining);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // On failure the current contents stay and only a toast is shown.
                ToastHelper.showSocieErrorToast(getContext(), errorMessage);
            }
        };
        if (event.postedInAppendedGroup == null) {
            final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
            volleyFeedLoader.getEvent(event.getModule_id(), event.getPage_id(), null, event.get_id());
        } else if (DataController.getInstance().getModuleByType("GROUPS") != null) {
            final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
            volleyFeedLoader.getEvent(DataController.getInstance().getModuleByType("GROUPS").get_id(), null, event.postedInAppendedGroup._id, event.get_id());
        }
        // Runs at once, alongside the event request, not after its answer.
        loadGroup();
    }

    /**
     * Builds the accessibility text from name, begin and end joined by spaces, skipping each part
     * that is null.
     */
    private void updateContentDescription() {
        final StringBuilder builder = new StringBuilder();
        if (this.event.getName() != null) {
            builder.append(this.event.getName());
        }
        if (this.event.getBeginDateTime() != null) {
            builder.append(" ");
            builder.append(this.event.getBeginDateTime().toString("d MMMM yyyy HH:mm"));
        }
        if (this.event.getEndDateTime() != null) {
            builder.append(" ");
            builder.append(this.event.getEndDateTime().toString("d MMMM yyyy HH:mm"));
        }
        setContentDescription(builder);
    }

    private void loadGroup() {
        final Event.Registration registration = this.event.getRegistration();
        // The group is fetched only for users with the "user" role and when the registration names
        // a group. Otherwise the group field stays null.
        if (registration != null && registration.getGroup_id() != null && SocieAuthHandler.getInstance().hasRole("user")) {
            // The listener records the event shown at this moment, which lets it drop answers that
            // arrive after the card has moved to another event.
            final VolleyFeedLoader.SocieVolleyFeedListener<Group> admittedGroupResponseListener = new OnGroupLoadedListener(this.getContext());
            final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(admittedGroupResponseListener, this.getContext());
            volleyFeedLoader.getGroupV1(registration.getGroup_id());
        }
    }

    /**
     * Lets the owner learn the user's presence status whenever the presence button is refreshed.
     */
    public interface OnPresenceChangedListener {
        void onChange(String status);
    }

    private final class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Group> {
        /**
         * Initialised when the listener is created, so it holds the event of that request; the
         * check below compares by reference.
         */
        private final Event requestedEvent = event;

        private OnGroupLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Group group) {
            // A late answer for the event this view showed before is not applied to the new one.
            if (requestedEvent != event) {
                return;
            }
            WidgetEvent.this.group = group;
            // Refreshes the button now that the group is set, which also calls
            // onPresenceChangedListener again.
            updatePresenceStatusButton();
        }
    }
}
