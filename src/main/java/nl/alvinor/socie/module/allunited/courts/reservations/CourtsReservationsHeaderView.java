/*
 * A list header that shows a court status widget and two buttons: one opens the tennis buddy
 * search, the other opens the court reservation overview. It reads the module of type
 * "ALLUNITED_COURTS_RESERVATIONS" from `DataController` itself, and that module's preferences
 * decide the buddy button's title and visibility. `setCourtStatus` feeds the widget and hides it
 * when there is no status.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.module.account.MyMembershipOptionView;
import nl.alvinor.socie.module.overview.widgets.tennis.AllUnitedTennisCourtWidget;

public class CourtsReservationsHeaderView extends FrameLayout {

    private final AllUnitedTennisCourtWidget tennisCourtWidget;

    public CourtsReservationsHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public CourtsReservationsHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.courts_reservations_header_view, this);

        // The module is looked up once at construction, so preference changes made later are not
        // reflected until the view is created again. It may be null.
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");

        tennisCourtWidget = findViewById(R.id.tennis_court_widget);

        // The buddy button uses the module's custom name when the module, its preferences and the
        // name are all present, and otherwise falls back to the default string.
        String tennisBuddyButtonTitle = module != null && module.getPreferences() != null && module.getPreferences().widgetTennisBuddyName != null ? module.getPreferences().widgetTennisBuddyName : context.getString(R.string.tennis_search_find_buddy);
        MyMembershipOptionView findTennisBuddyButton = findViewById(R.id.find_tennis_buddy_button);
        findTennisBuddyButton.setIconText(R.string.fa_user_friends);
        findTennisBuddyButton.setTitleText(tennisBuddyButtonTitle);
        findTennisBuddyButton.setOnClickListener(view -> NavigationHelper.navigate(getContext(), R.id.tennis_search_fragment));

        // A missing module or missing preferences hides the button. It is shown only when
        // preferences exist and do not mark it hidden.
        if (module != null && module.getPreferences() != null && !module.getPreferences().isWidgetTennisBuddyHidden) {
            findTennisBuddyButton.setVisibility(VISIBLE);
        } else {
            findTennisBuddyButton.setVisibility(GONE);
        }

        MyMembershipOptionView courtReservationOverviewButton = findViewById(R.id.court_overview_button);
        courtReservationOverviewButton.setIconText(R.string.fa_tv);
        courtReservationOverviewButton.setTitleText(R.string.tennis_court_reservation_overview);
        courtReservationOverviewButton.setOnClickListener(view -> {
            // The click does nothing without a module, because the overview screen needs it as its
            // argument.
            if (module == null) return;

            Bundle bundle = new Bundle();
            // The module goes under the "module" key, the key `CourtsReservationsOverviewFragment`
            // reads its module from.
            bundle.putSerializable("module", module);

            NavigationHelper.navigate(getContext(), R.id.courts_reservations_overview_fragment, bundle);
        });
    }

    public void setCourtStatus(@Nullable AppAllUnitedCourtStatus courtStatus) {
        tennisCourtWidget.setCourtStatus(courtStatus);

        // The widget receives null too, but is hidden in that case.
        if (courtStatus != null) {
            tennisCourtWidget.setVisibility(VISIBLE);
        } else {
            tennisCourtWidget.setVisibility(GONE);
        }
    }
}
