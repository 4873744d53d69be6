/*
 * Builds the contact section for an attendance from its trainer info's contact details. It adds an
 * email row when an address is present, then one row per phone entry in list order, all under the
 * common_contact header.
 */
package nl.alvinor.socie.module.allunited.activities.adapters;

import android.content.Context;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.base.OptionListItem;
import nl.alvinor.socie.model.modules.memberships.ExtraField;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedFormOption;
import nl.alvinor.socie.model.partners.allunited.activities.ContactInfo;

public class AttendanceContactAdapter extends AbstractAttendanceOptionAdapter {
    public AttendanceContactAdapter(Context context) {
        super(context);
    }

    @Override
    public void setContent(AllUnitedActivityAttendance attendance) {
        // Without an attendance or trainer info, the current rows are left as they are.
        if (attendance != null && attendance.trainerInfo != null) {
            setContent(attendance.trainerInfo.getContactInfo());
        }
    }

    public void setContent(ContactInfo contactInfo) {
        ArrayList<OptionListItem> items = new ArrayList<>();
        if (contactInfo != null) {
            // Null and empty addresses are both skipped, so no blank email row appears.
            if (contactInfo.getEmailAddress() != null && !contactInfo.getEmailAddress().isEmpty()) {
                items.add(new OptionListItem(R.string.fa_at, getContext().getString(R.string.common_email), contactInfo.getEmailAddress(), ExtraField.Type.EMAIL));
            }

            // Each phone keeps its own label, so two phones give two PHONE_NUMBER rows after the
            // optional email row.
            for (AllUnitedFormOption phone : contactInfo.getPhones()) {
                items.add(new OptionListItem((R.string.fa_phone), phone.getLabel(), phone.getValue(), ExtraField.Type.PHONE_NUMBER));
            }

            if (!items.isEmpty()) {
                setItems(getContext().getString(R.string.common_contact), items);
            } else {
                // With nothing to show, the adapter is reset to an empty list; a null contactInfo
                // skips this branch and leaves earlier rows in place.
                setContent(new ArrayList<>());
            }
        }

    }
}
