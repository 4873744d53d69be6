/*
 * Shows a single field value in the generic bottom sheet, with actions that depend on the field
 * type: opening a location, a website, an email composer or a phone dialer, followed by a
 * copy-to-clipboard action. Every constructor delegates to the five-argument CharSequence one,
 * passing null for a missing type or maps URL. The value is shown as the subtitle and is the input
 * for each action.
 */
package nl.alvinor.socie.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.memberships.ExtraField;

public class GenericInfoBottomSheet extends GenericBottomSheet {

    private String fieldValue;

    public GenericInfoBottomSheet(@NonNull Context context, @StringRes int titleResId, String value) {
        this(context, titleResId, value, null);
    }

    public GenericInfoBottomSheet(@NonNull Context context, CharSequence title, String value) {
        this(context, title, value, null, null);
    }

    public GenericInfoBottomSheet(@NonNull Context context, @StringRes int titleResId, String value, ExtraField.Type type) {
        this(context, titleResId, value, type, null);
    }

    public GenericInfoBottomSheet(@NonNull Context context, CharSequence title, String value, ExtraField.Type type) {
        this(context, title, value, type, null);
    }

    /**
     * Resolves the title resource with the given context before delegating.
     */
    public GenericInfoBottomSheet(@NonNull Context context, @StringRes int titleResId, String value, ExtraField.Type type, String mapsUrl) {
        this(context, context.getString(titleResId), value, type, mapsUrl);
    }

    public GenericInfoBottomSheet(@NonNull Context context, CharSequence title, String value, ExtraField.Type type, String mapsUrl) {
        super(context);
        // The copy option is built first but added only after the switch, so it ends up below any
        // type-specific action.
        BottomSheetOption optionCopy = new BottomSheetOption();
        optionCopy.setIcon(getContext().getString(R.string.fa_copy));
        optionCopy.setLabel(getContext().getString(R.string.common_copy_text));
        optionCopy.setOnClickListener(ClipboardHelper.getClickListener(getContext(), value));
        // Options appear in insertion order, so a type-specific action comes first and copy is
        // always last; for EMAIL the sheet shows compose email, then copy.
        List<BottomSheetOption> options = new ArrayList<>();

        // A null type, or a type the switch does not handle, leaves copy as the only option.
        if (type != null) {
            switch (type) {
                case LOCATION:
                    BottomSheetOption optionMaps = new BottomSheetOption();
                    optionMaps.setIcon(getContext().getString(R.string.fa_map_marker_alt));
                    optionMaps.setLabel(getContext().getString(R.string.common_open_location));
                    optionMaps.setOnClickListener(view -> {
                        // The context is checked when the option is tapped, not when it is built.
                        if (getContext() == null) return;
                        // A separate maps URL takes precedence over the displayed value; without
                        // one, the value itself is handed to the maps helper.
                        String mapsUrlUsed = mapsUrl != null ? mapsUrl : value;
                        ActionHelper.openMapsUrlExternal(getContext(), mapsUrlUsed);
                    });
                    options.add(optionMaps);
                    break;
                case URL:
                    BottomSheetOption optionSite = new BottomSheetOption();
                    optionSite.setIcon(getContext().getString(R.string.fa_globe));
                    optionSite.setLabel(getContext().getString(R.string.common_open_website));
                    optionSite.setOnClickListener(view -> ActionHelper.openUrlExternal(getContext(), value));
                    options.add(optionSite);
                    break;
                case EMAIL:
                    BottomSheetOption optionMail = new BottomSheetOption();
                    optionMail.setIcon(getContext().getString(R.string.fa_envelope));
                    optionMail.setLabel(getContext().getString(R.string.common_compose_email));
                    optionMail.setOnClickListener(view -> ActionHelper.openEmailApp(getContext(), value));
                    options.add(optionMail);
                    break;
                case PHONE_NUMBER:
                    BottomSheetOption optionPhone = new BottomSheetOption();
                    optionPhone.setIcon(getContext().getString(R.string.fa_phone));
                    optionPhone.setLabel(getContext().getString(R.string.common_dial_phone_number));
                    optionPhone.setOnClickListener(view -> ActionHelper.openPhoneDialer(getContext(), value));
                    options.add(optionPhone);
                    break;
            }
        }

        options.add(optionCopy);

        setTitle(title);
        // A non-empty value shows the subtitle and aligns the title to the start; an empty or null
        // value hides the subtitle and centers the title.
        setSubtitleText(value);
        setBottomSheetOptions(options);
    }
}
