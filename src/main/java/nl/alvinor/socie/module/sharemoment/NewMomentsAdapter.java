/*
 * Builds the mixed list shown in a moments feed: moments, plus an optional advertisement, an about
 * row, and a write-post or post-restriction header. setMoments assembles these in a fixed order,
 * so setModule, setIsAboutVisible and setOnWritePostClickListener must be called before it to have
 * any effect. getItemViewType maps item classes to view types, and onCreateViewHolder builds the
 * matching row view. Header items are Integer codes, whose type comes from the base adapter. All
 * rows share one module field; if it is unset, it is filled from the first moment bound.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.adapter.viewholders.DefaultViewHolder;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.About;
import nl.alvinor.socie.model.modules.Advertisement;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.widget.text.IconTextView;

public class NewMomentsAdapter extends SocieRecyclerViewAdapter {
    /**
     * Codes 3 and 6 also serve as the header items themselves, inserted as Integers by setMoments.
     */
    private static final int MOMENT_VIEW_TYPE = 1;
    private static final int ADVERTISEMENT_VIEW_TYPE = 2;
    private static final int WRITE_POST_VIEW_TYPE = 3;
    private static final int MOMENTS_ABOUT_VIEW_TYPE = 4;
    private static final int POST_RESTRICTION_VIEW_TYPE = 6;

    /**
     * This index counts only moments, before the about and header items are added. With both of
     * those present, the advertisement ends up at adapter position 5.
     */
    private static final int ADVERTISEMENT_POSITION = 3;

    private WritePostView.OnWritePostClickListener onWritePostClickListener;
    private Module module;
    private Notification notification;
    /**
     * Becomes true when setMoments receives exactly one moment. No code in this class sets it back
     * to false.
     */
    private boolean isSingleMoment;
    private boolean isAboutVisible;
    private boolean isCommentsViewHidden;
    private boolean isWriteCommentHidden;


    public void setModule(Module module) {
        this.module = module;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setIsAboutVisible(boolean aboutVisible) {
        isAboutVisible = aboutVisible;
    }

    public void setIsCommentsViewHidden(boolean commentsViewHidden) {
        isCommentsViewHidden = commentsViewHidden;
    }

    public void setIsWriteCommentHidden(boolean writeCommentHidden) {
        isWriteCommentHidden = writeCommentHidden;
    }

    public void setOnWritePostClickListener(WritePostView.OnWritePostClickListener listener) {
        onWritePostClickListener = listener;
    }

    /**
     * Trace with five moments, an advertisement, visible about text and a write listener: [header,
     * about, m0, m1, m2, ad, m3, m4].
     */
    public void setMoments(Collection<Moment> moments) {
        List<Object> items = new ArrayList<>(moments);

        // Mark as single moment
        if (moments.size() == 1) {
            isSingleMoment = true;
        }

        // Needs the module to be set before this call; otherwise no advertisement is inserted.
        if (module != null && AdvertisementHelper.hasAdvertisement(module.get_id())) {
            Advertisement advertisement = DataController.getInstance().getAdvertisement(module.get_id());
            // Math.min keeps the index in bounds; with two moments, the advertisement goes at
            // index 2, the end of the list.
            items.add(Math.min(ADVERTISEMENT_POSITION, items.size()), advertisement);
        }

        // Calls the method rather than reading the field, so the flag alone is not enough: the
        // module must also have about text.
        if (isAboutVisible()) {
            items.add(0, module.about);
        }

        if (onWritePostClickListener != null) {
            // The header is an Integer view-type code. Users who cannot write a moment get the
            // restriction notice in place of the write box.
            items.add(0, !ModuleHelper.canUserWriteMoment(module) ? POST_RESTRICTION_VIEW_TYPE : WRITE_POST_VIEW_TYPE);
        }

        setItems(items);

        // Also pass an empty list to addItems when there are no moments
        if (moments.isEmpty()) {
            addItems(Collections.emptyList());
        }
    }

    public void addMoments(Collection<Moment> moments) {
        addItems(moments);
    }

    /**
     * Matches ids ignoring case and removes only the first match. Items that are not moments, and
     * moments without an id, are skipped.
     */
    public void removeMoment(String momentId) {
        for (int i = 0; i < getItemCount(); ++i) {
            Object object = getItem(i);
            if (object instanceof Moment) {
                Moment moment = (Moment) object;
                if (moment.get_id() != null && moment.get_id().equalsIgnoreCase(momentId)) {
                    removeItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == MOMENT_VIEW_TYPE) {
            WidgetShareMoment widgetShareMoment = new WidgetShareMoment(context);
            // These flags are copied only when a holder is created, so changing them later affects
            // only rows built afterwards.
            widgetShareMoment.setIsCommentsViewHidden(isCommentsViewHidden);
            widgetShareMoment.setIsWriteCommentHidden(isWriteCommentHidden);

            return new WidgetShareMomentViewHolder(widgetShareMoment);
        } else if (viewType == ADVERTISEMENT_VIEW_TYPE) {
            View advertisementView = LayoutInflater.from(context).inflate(R.layout.widget_advertisement, parent, false);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.addView(advertisementView);
            // The inflated advertisement layout is wrapped in a white FrameLayout.
            // AdvertisementHelper fills it only when a module is known.
            frameLayout.setBackground(new ColorDrawable(Color.WHITE));

            if (module != null) {
                AdvertisementHelper.initAdvertisement(context, frameLayout, module.get_id());
            }

            return new DefaultViewHolder(frameLayout);
        } else if (viewType == WRITE_POST_VIEW_TYPE) {
            WritePostView writePostView = new WritePostView(context);
            writePostView.setBackgroundColor(Color.WHITE);
            writePostView.setOnWritePostClickListener(onWritePostClickListener);
            return new DefaultViewHolder(writePostView);
        } else if (viewType == MOMENTS_ABOUT_VIEW_TYPE) {
            return new MomentsAboutViewHolder(new MomentsAboutView(context));
        } else if (viewType == POST_RESTRICTION_VIEW_TYPE) {
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing);

            IconTextView iconTextView = new IconTextView(context);
            iconTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            iconTextView.setPadding(spacing, spacing, spacing, spacing);
            iconTextView.setIconText(R.string.fa_hand_paper);
            iconTextView.setIconBackgroundColor(ContextCompat.getColor(context, R.color.btnPrimaryYellow));
            iconTextView.setTitleText(R.string.common_note);
            iconTextView.setDescriptionText(R.string.moments_posting_selected_members);

            return new DefaultViewHolder(iconTextView);
        }

        // Any view type not listed above, including the base adapter's own types, is left to the
        // superclass.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = getItem(position);

        if (holder instanceof WidgetShareMomentViewHolder && object instanceof Moment) {
            WidgetShareMomentViewHolder viewHolder = (WidgetShareMomentViewHolder) holder;
            Moment moment = (Moment) object;
            WidgetShareMoment widgetShareMoment = viewHolder.widgetShareMoment;

            if (isSingleMoment) {
                widgetShareMoment.setTextExpanded(true);
            }
            // Set on every bind because holders are recycled. Pinned moments hide the
            // write-comment box regardless of the adapter flag.
            widgetShareMoment.setIsWriteCommentHidden(isWriteCommentHidden || moment.isPinned);

            if (module == null) {
                // The first bound moment's module is cached in the shared field. Every later row,
                // including the about row, then uses it even if a moment has a different
                // module_id.
                module = DataController.getInstance().getModule(moment.module_id);
            }

            widgetShareMoment.updateContents(module, moment, notification, null);
        } else if (holder instanceof MomentsAboutViewHolder && object instanceof About) {
            MomentsAboutViewHolder viewHolder = (MomentsAboutViewHolder) holder;
            // The About item itself is not passed on. The view reads module.about again, and each
            // bind also rewrites the viewed timestamp.
            viewHolder.momentsAboutView.setModule(module);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);

        if (object instanceof Moment) {
            return MOMENT_VIEW_TYPE;
        }

        if (object instanceof Advertisement) {
            return ADVERTISEMENT_VIEW_TYPE;
        }

        if (object instanceof About) {
            return MOMENTS_ABOUT_VIEW_TYPE;
        }

        // Integer header items, and anything else, get their view type from the base adapter.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        Object object = getItem(position);

        if (object instanceof Moment) {
            Moment moment = (Moment) object;
            if (moment.get_id() != null) {
                // Derives the id from the moment id's string hash, so a moment keeps the same id
                // across list rebuilds. Moments without an id fall back to the base adapter.
                return moment.get_id().hashCode();
            }
        }

        return super.getItemId(position);
    }

    private static final class WidgetShareMomentViewHolder extends RecyclerView.ViewHolder {
        public WidgetShareMoment widgetShareMoment;

        private WidgetShareMomentViewHolder(WidgetShareMoment widgetShareMoment) {
            super(widgetShareMoment);
            this.widgetShareMoment = widgetShareMoment;
        }
    }

    private static final class MomentsAboutViewHolder extends RecyclerView.ViewHolder {
        private final MomentsAboutView momentsAboutView;

        private MomentsAboutViewHolder(final MomentsAboutView momentsAboutView) {
            super(momentsAboutView);
            this.momentsAboutView = momentsAboutView;
        }
    }

    private boolean isAboutVisible() {
        // Example: with the flag on and an about that has an empty title but a description, this
        // returns true; if both title and description are empty, it returns false.
        return isAboutVisible && module != null && module.about != null && (!TextUtils.isEmpty(module.about.title) || !TextUtils.isEmpty(module.about.description));
    }
}
