/*
 * Binds one trainer-info list item to an avatars option row: its icon, label and memberships shown
 * as avatars.
 */
package nl.alvinor.socie.module.allunited.activities.widgets;

import android.content.Context;
import android.util.AttributeSet;

import nl.alvinor.socie.module.allunited.activities.models.TrainerInfoListItem;
import nl.alvinor.socie.widget.button.option.AvatarsOptionWidget;

public class TrainerInfoAvatarsOptionWidget extends AvatarsOptionWidget {

    TrainerInfoListItem trainerInfoListItem;

    public TrainerInfoAvatarsOptionWidget(Context context) {
        super(context);
    }

    public TrainerInfoAvatarsOptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the item in a field, sets the horizontal avatars widget width to 30, then binds icon,
     * title and memberships from the item.
     */
    public void updateContent(TrainerInfoListItem trainerInfoListItem) {
        this.trainerInfoListItem = trainerInfoListItem;
        getHorizontalAvatarsWidget().setWidth(30);
        setIconText(trainerInfoListItem.getIconId());
        setTitleText(trainerInfoListItem.getLabel());
        setAvatars(trainerInfoListItem.getMemberships());
    }
}
