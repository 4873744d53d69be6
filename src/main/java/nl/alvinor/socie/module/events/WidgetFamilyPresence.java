/*
 * Shows the signed-in user's family members, each with a presence row for one event, and switches
 * the description to a closed notice once registration has ended. Call setEvent before the list is
 * used. It stores the event and group, updates the description, builds a new adapter over the
 * shared familyMembers list, and refills that list from the cached family memberships without the
 * user's own entry. The adapter keeps this same list instance, so clearing and refilling it and
 * then calling notifyDataSetChanged is how the rows change.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.events.adapters.AdapterFamilyMembers;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public class WidgetFamilyPresence extends FrameLayout {

    private final TextView textDescription;
    private final RecyclerView recyclerFamilyMembers;

    private AdapterFamilyMembers adapterFamilyMembers;
    private Event event;
    private Group group;
    /**
     * Handed to the adapter as is, so it must keep being changed in place and never replaced.
     */
    private final List<AppendedMembership> familyMembers = new ArrayList<>();

    public WidgetFamilyPresence(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_family_presence, this);

        textDescription = findViewById(R.id.text_description);
        recyclerFamilyMembers = findViewById(R.id.recycler_family_members);
    }

    public void setEvent(Event event, Group group) {
        this.event = event;
        this.group = group;

        updateDescriptionText();
        setupRecyclerView();
        updateFamilyMembers();
    }

    private void updateDescriptionText() {
        Event.Registration registration = event.getRegistration();
        if (registration != null) {
            Date endDate = registration.getEndDate();
            if (endDate != null) {
                DateTime endDateTime = new DateTime(endDate);
                // Only a registration end date in the past changes the text; with no registration,
                // no end date or a future end date, the layout's own text stays. For example, an
                // end date of yesterday shows the closed text.
                if (endDateTime.isBeforeNow()) {
                    textDescription.setText(R.string.event_registration_closed);
                }
            }
        }
    }

    private void setupRecyclerView() {
        adapterFamilyMembers = new AdapterFamilyMembers(event, group, familyMembers);
        recyclerFamilyMembers.setAdapter(adapterFamilyMembers);
        recyclerFamilyMembers.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerFamilyMembers.addItemDecoration(new SocieDividerDecoration(getContext()));
    }

    private void updateFamilyMembers() {
        // Cleared before the early returns below, so with no own membership or no extra fields the
        // list is left empty.
        familyMembers.clear();

        Membership me = DataController.getInstance().getMeMembership();
        if (me == null)
            return;

        if (me.getExtraFields() == null)
            return;

        List<AppendedMembership> cachedFamilyMembers = DataController.getInstance().getMeFamilyMemberships();
        familyMembers.addAll(cachedFamilyMembers);

        // Only the first entry whose id matches the user's own id, ignoring case, is removed, so
        // the user gets no presence row for themselves. The loop stops right after that removal,
        // so the shifted indexes never matter.
        for (int i = 0; i < familyMembers.size(); ++i) {
            if (familyMembers.get(i)._id.equalsIgnoreCase(me.get_id())) {
                familyMembers.remove(i);
                break;
            }
        }

        adapterFamilyMembers.notifyDataSetChanged();
    }
}
