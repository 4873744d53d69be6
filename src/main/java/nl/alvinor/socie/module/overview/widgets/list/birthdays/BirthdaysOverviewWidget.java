/*
 * Overview section listing birthdays: setWidget shows the response's title, or a default birthdays
 * title when that is null or empty, passes the birthdays to the adapter and keeps the module id,
 * which the show-all button sends to the birthdays screen.
 */
package nl.alvinor.socie.module.overview.widgets.list.birthdays;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.overview.BirthdaysWidgetResponse;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;

public class BirthdaysOverviewWidget extends OverviewWidget{

    BirthdaysOverviewAdapter birthdaysAdapter;
    Context context;
    String moduleId;

    public BirthdaysOverviewWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);
        this.context = context;

        birthdaysAdapter = new BirthdaysOverviewAdapter();
        recyclerView.setAdapter(birthdaysAdapter);
        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Replaces the base behaviour of opening the module through MainActivity. Instead it navigates
     * to the birthdays destination and passes the module id under "module_id"; that id is null
     * until setWidget runs.
     */
    @Override
    public void onShowButtonClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        NavigationHelper.navigate(getContext(), R.id.birthdays_fragment, bundle);
    }

    public void setWidget(BirthdaysWidgetResponse birthdaysWidgetResponse) {
        super.setWidget(birthdaysWidgetResponse);
        // The base call has already set the title from the response, and the fallback written here
        // replaces it. A null birthdays array becomes an empty list, which clears the adapter.
        if (birthdaysWidgetResponse != null) {
            // Set title
            titleTextView.setText(birthdaysWidgetResponse.title == null || birthdaysWidgetResponse.title.isEmpty() ? getContext().getString(R.string.birthdays_today_title) : birthdaysWidgetResponse.title);
            // Set birthdays
            birthdaysAdapter.setBirthdays(birthdaysWidgetResponse.birthdays == null ? List.of() : List.of(birthdaysWidgetResponse.birthdays), birthdaysWidgetResponse.module_id, context);
            // Set module id
            moduleId = birthdaysWidgetResponse.module_id;
        }
    }
}
