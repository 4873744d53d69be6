package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * Switch row for following one module's new content. The module is followed when the shared map
 * holds a follower id for it; switching creates or removes that follower and updates the map.
 */
public class NotificationSettingModuleView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * The fragment loads followers with the same "CONTENT" type, so the two must stay equal.
     */
    private static final String FOLLOWER_TYPE = "CONTENT";

    private final TextView iconTextView;
    private final TextView titleTextView;
    private final SwitchMaterial enabledSwitch;

    private Module module;
    private Map<String, String> moduleIdsWithFollowerIds;
    private boolean hasNameText;

    public NotificationSettingModuleView(Context context) {
        this(context, null);
    }

    public NotificationSettingModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.switch_text_view, this);

        setBackgroundColor(getResources().getColor(R.color.white));
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
        setPadding(padding, padding, padding, padding);

        iconTextView = findViewById(R.id.icon_text_view);
        titleTextView = findViewById(R.id.title_text_view);
        titleTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        enabledSwitch = findViewById(R.id.enabled_switch);
        // Stays disabled until the followers are known through updateView.
        enabledSwitch.setEnabled(false);
    }

    /**
     * A name set here is kept when a module is set afterwards.
     */
    public void setNameText(@StringRes int resId) {
        titleTextView.setText(resId);
        hasNameText = true;
    }

    /**
     * Shows the module's icon and, unless setNameText gave one, its name.
     */
    public void setModule(Module module) {
        this.module = module;

        if (module != null) {
            if (!hasNameText) {
                titleTextView.setText(module.getName());
            }
            // Modules without a Font Awesome icon fall back to the info-circle glyph.
            String icon = module.getIconFa() != null ? module.getIconFa() : FontAwesomeHelper.FAS_INFO_CIRCLE;
            FontAwesomeHelper.getInstance(getContext()).setIconFa(iconTextView, icon);
            iconTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * The map is shared with the screen that loads the followers: module id to follower id, or to
     * null when the module is not followed.
     */
    public void setModuleIdsWithFollowerIds(Map<String, String> moduleIdsWithFollowerIds) {
        this.moduleIdsWithFollowerIds = moduleIdsWithFollowerIds;
    }

    /**
     * Shows the switch in the given state, without a way to change it.
     */
    public void disableSwitch(boolean checked) {
        // The listener is detached first so setting the state does not send a request.
        enabledSwitch.setOnCheckedChangeListener(null);
        enabledSwitch.setChecked(checked);
        enabledSwitch.setEnabled(false);
    }

    public void updateView() {
        // Both are needed to look up the follower; until then the switch keeps its state and stays
        // disabled.
        if (module == null || moduleIdsWithFollowerIds == null) {
            return;
        }

        // The listener is detached while the state is set, so no request is sent.
        enabledSwitch.setOnCheckedChangeListener(null);
        // A missing key and a key mapped to null both read as not followed.
        enabledSwitch.setChecked(moduleIdsWithFollowerIds.get(module.get_id()) != null);
        enabledSwitch.setEnabled(true);
        enabledSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Disabled until the request returns, so requests do not overlap; on failure it stays
        // disabled.
        buttonView.setEnabled(false);

        if (isChecked) {
            // The switch only becomes usable again once OnFollowerSetListener has stored the new
            // follower id.
            new VolleyFeedLoader(new OnFollowerSetListener(getContext()), getContext()).setFollower(module.get_id(), FOLLOWER_TYPE);
        } else {
            // When updateView set the switch, it was on only because this id was non-null.
            String followerId = moduleIdsWithFollowerIds.get(module.get_id());
            new VolleyFeedLoader(new OnFollowerDeletedListener(getContext()), getContext()).deleteFollower(followerId);
        }
    }

    /**
     * Success stores the follower id and re-enables the switch; a failed request leaves the switch
     * disabled.
     */
    private final class OnFollowerSetListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        private OnFollowerSetListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(KeyId follower) {
            // module is read at response time, so the id goes to whichever module is set then. The
            // stored id is what a later switch-off deletes.
            moduleIdsWithFollowerIds.put(module.get_id(), follower.get_id());
            updateView();
        }
    }

    /**
     * Void response: only success matters, and it is followed by clearing the map entry.
     */
    private final class OnFollowerDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnFollowerDeletedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            // Null marks the module as not followed; updateView then unchecks the switch and
            // enables it again.
            moduleIdsWithFollowerIds.put(module.get_id(), null);
            updateView();
        }
    }
}
