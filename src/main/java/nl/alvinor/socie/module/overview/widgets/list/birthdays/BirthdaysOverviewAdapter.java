/*
 * Adapter listing birthdays as BirthdayWidgets; setBirthdays supplies the items along with the
 * module id and context that every new widget is built with.
 */
package nl.alvinor.socie.module.overview.widgets.list.birthdays;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.Birthday;
import nl.alvinor.socie.module.birthdays.BirthdayWidget;

public class BirthdaysOverviewAdapter extends CustomRecycleAdapter<Birthday> {

    private Context context;
    private String moduleId;


    /**
     * Must run before any view holder is created, because onCreateViewHolder builds widgets from
     * the stored context and module id. An empty collection yields no items.
     */
    public void setBirthdays(Collection<Birthday> birthdays, String moduleId, Context context) {
        setContent(new ArrayList<>(birthdays));
        this.moduleId = moduleId;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 and -2 equal ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT.
        return new WidgetViewHolder<>(new BirthdayWidget(context, moduleId), -1, -2);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        Birthday birthday = getContent(position);

        BirthdayWidget widget = (BirthdayWidget) holder.getWidget();
        // Set on every bind, before the birthday, so a recycled holder never keeps an earlier
        // setting.
        widget.isLargeWidget(false);
        widget.setBirthday(birthday);
    }
}
