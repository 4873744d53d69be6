/*
 * Renders one AllUnited activity and routes the user to attendance actions. onViewCreated binds
 * the views, hides the content and shows the loading overlay. When an activity arrives,
 * updateContent swaps the overlay for either the content or the no-results view, then refreshes
 * each section in turn. Most sections hide themselves when their field is empty. The attendance
 * area branches on whether the current member is the trainer: trainers get an
 * enter-attendance-list action, and players get their own present, absent or maybe state with a
 * report button. Clicks open bottom sheets or dialogs built from the module id, activity id and
 * attendance ids, or a calendar insert intent.
 */
package nl.alvinor.socie.module.allunited.activities.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.module.allunited.activities.ActivitiesHelper;
import nl.alvinor.socie.module.allunited.activities.attendancedetail.AttendanceDetailBottomSheet;
import nl.alvinor.socie.module.allunited.activities.models.AttendanceIdWrapper;
import nl.alvinor.socie.module.allunited.activities.playerreportpresence.ReportPresenceBottomSheet;
import nl.alvinor.socie.module.allunited.activities.trainerenterattendance.EnterAttendanceListFragment;
import nl.alvinor.socie.module.allunited.activities.trainerinfolist.TrainerInfoListBottomSheet;
import nl.alvinor.socie.module.allunited.activities.widgets.AttendanceCommentRowWidget;
import nl.alvinor.socie.module.allunited.activities.widgets.AttendancesListWidget;
import nl.alvinor.socie.module.allunited.activities.widgets.TrainerInfoListContainerWidget;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

import org.joda.time.format.DateTimeFormat;

public class ActivityFragment extends AllUnitedActivityBaseFragment {
    /**
     * Hidden until updateContent finds an activity; it shares its screen slot with noResultsView
     * and the loading overlay.
     */
    private LinearLayout activityContainer;
    private TrainerInfoListContainerWidget trainerInfoListContainerWidget;
    private AttendancesListWidget attendancesListWidget;
    private View attendanceCategoryViewGroup;
    private TextView attendanceCategoryIconView;
    private TextView attendanceCategoryTextView;
    private TextView reportPresenceButton;
    /**
     * Used both for the first load and while a comment save is pending.
     */
    private View loadingAnimationViewGroup;
    private NoResultsView noResultsView;

    public ActivityFragment() {
        super(R.layout.activity_activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activityContainer = view.findViewById(R.id.activity_container);
        trainerInfoListContainerWidget = view.findViewById(R.id.trainer_info_list);
        attendancesListWidget = view.findViewById(R.id.attendants_list_widget);
        attendanceCategoryViewGroup = view.findViewById(R.id.attendance_category_view_group);
        attendanceCategoryIconView = view.findViewById(R.id.attendance_category_icon_view);
        attendanceCategoryTextView = view.findViewById(R.id.attendance_category_text_view);
        reportPresenceButton = view.findViewById(R.id.report_presence_button);
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);
        noResultsView = view.findViewById(R.id.no_results_view);

        view.findViewById(R.id.save_to_calendar_button).setOnClickListener(this::OnSaveToCalendarClick);
        trainerInfoListContainerWidget.setOnClickListener(this::onAttendedInfoClick);

        // requireArguments throws if the fragment was created without arguments. When the flag is
        // true, the attendance list editor opens straight away, before any activity content has
        // been shown.
        if (requireArguments().getBoolean("open_edit_attendance_list", false)) {
            openEditAttendanceList();
        }

        // Start state: content hidden and spinner shown, until updateContent runs.
        setActivityContainerVisible(false);
        setLoading(true);
    }

    @Override
    public void loadActivity() {
        // Delegates to the base class overload, passing true.
        super.loadActivity(true);
    }

    @Override
    public void init() {
        UtilAnalytics.logScreen(getContext(), "ALLUNITED_ACTIVITY");
    }

    private void updateView(AllUnitedActivity activity) {
        // An update can arrive after the view is gone. Every helper below uses requireView or view
        // fields and would throw, so the whole refresh is skipped instead.
        if (getView() == null) return;

        // Each helper sets visibility on both branches or resets it first, so calling updateView
        // again for a changed activity never leaves a stale section showing.
        updateToolbar(activity);
        updateTypeIcon(activity);
        updateType(activity);
        updateName(activity);
        updateBeginEndTime(activity);
        updateLocation(activity);
        updateComment(activity);
        updateAttendanceCategory(activity);
        updateAttendants(activity);
        updateDescription(activity);
        updateAdvertisement();
    }

    private void updateToolbar(AllUnitedActivity activity) {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, activity.name);
    }

    private void updateTypeIcon(AllUnitedActivity activity) {
        View iconView = requireView().findViewById(R.id.type_icon_view);
        // mutate gives this view its own copy of the drawable state, so recoloring it does not
        // change other views that share the same background resource.
        Drawable background = iconView.getBackground().mutate();

        if (background instanceof GradientDrawable) {
            // typeColor must be a string Color.parseColor can read, such as "#FF8800"; anything
            // else makes it throw.
            int color = Color.parseColor(activity.typeColor);
            ((GradientDrawable) background).setColor(color);
        }
    }

    private void updateType(AllUnitedActivity activity) {
        TextView textView = requireView().findViewById(R.id.type_text_view);

        if (TextUtils.isEmpty(activity.typeText)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(activity.typeText);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void updateName(AllUnitedActivity activity) {
        TextView textView = requireView().findViewById(R.id.name_text_view);

        if (TextUtils.isEmpty(activity.name)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(activity.name);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void updateBeginEndTime(AllUnitedActivity activity) {
        WidgetGenericRow dateRowView = requireView().findViewById(R.id.date_row_view);
        dateRowView.setIcon(getString(R.string.fa_clock));

        // Without a begin date the row keeps only its icon; the end date alone is never shown.
        if (activity.getBeginDate() != null) {
            dateRowView.setText(DateHelper.formatDate(getContext(), activity.getBeginDate().toLocalDate()));

            // Example: a begin time of 18:00 and an end time of 19:30 produce the bottom line from
            // common_separate_dash with both short times. With no end date, only the begin time is
            // shown.
            String beginDate = activity.getBeginDate().toString(DateTimeFormat.shortTime());

            if (activity.getEndDate() != null) {
                dateRowView.setTextBottom(getString(R.string.common_separate_dash, beginDate, activity.getEndDate().toString(DateTimeFormat.shortTime())));
            } else {
                dateRowView.setTextBottom(beginDate);
            }
        }
    }

    private void updateLocation(AllUnitedActivity activity) {
        WidgetGenericRow locationRowView = requireView().findViewById(R.id.location_row_view);

        if (TextUtils.isEmpty(activity.location)) {
            locationRowView.setVisibility(View.GONE);
        } else {
            locationRowView.setIcon(getString(R.string.fa_map_marker_alt));
            locationRowView.setText(activity.location);
            locationRowView.setVisibility(View.VISIBLE);
        }
    }

    private void updateComment(AllUnitedActivity activity) {
        AttendanceCommentRowWidget commentRowView = requireView().findViewById(R.id.comment_row_view);
        // Hidden and rewired on every refresh. It becomes visible only for a non-trainer who has
        // an attendance record, whose content it then shows.
        commentRowView.setVisibility(View.GONE);
        commentRowView.setSaveListener(this::onCommentClick);
        if (activity.currentMembershipAttendance != null && !activity.isCurrentMembershipTrainer) {
            commentRowView.updateContent(activity.currentMembershipAttendance);
            commentRowView.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttendanceCategory(AllUnitedActivity activity) {
        // Both the category row and the report button are reset to hidden with no row listener.
        // The trainer and player branches then turn on only what applies, so switching roles or
        // states between refreshes leaves nothing from the previous state.
        attendanceCategoryViewGroup.setOnClickListener(null);
        attendanceCategoryViewGroup.setVisibility(View.GONE);
        reportPresenceButton.setOnClickListener(this::OnReportPresenceClick);
        reportPresenceButton.setVisibility(View.GONE);

        if (activity.isCurrentMembershipTrainer) {
            updateAttendanceCategoryTrainer(activity);
        } else {
            updateAttendanceCategoryPlayer(activity);
        }
    }

    private void updateAttendanceCategoryPlayer(AllUnitedActivity activity) {
        // With a known category the row is shown and styled per category. Without one, the only
        // possible UI is the large report button, and only while registration is open.
        if (activity.currentMembershipAttendance != null && activity.currentMembershipAttendance.category != null) {
            Drawable background;

            attendanceCategoryViewGroup.setVisibility(View.VISIBLE);

            switch (activity.currentMembershipAttendance.category) {
                case PRESENT: {
                    background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_primary_green);
                    // This listener is replaced just below by the registration check, so the row
                    // stays clickable only while registration is open.
                    attendanceCategoryViewGroup.setOnClickListener(this::OnReportPresenceClick);
                    attendanceCategoryIconView.setBackground(background);
                    attendanceCategoryIconView.setText(R.string.fa_check);

                    if (activity.isAttendantRegistrationOpen) {
                        attendanceCategoryViewGroup.setOnClickListener(this::OnReportPresenceClick);
                    } else {
                        attendanceCategoryViewGroup.setOnClickListener(null);
                    }

                    break;
                }
                case ABSENT: {
                    background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_primary_red);
                    attendanceCategoryIconView.setBackground(background);
                    attendanceCategoryIconView.setText(R.string.fa_times);

                    if (activity.isAttendantRegistrationOpen) {
                        attendanceCategoryViewGroup.setOnClickListener(this::OnReportPresenceClick);
                    } else {
                        attendanceCategoryViewGroup.setOnClickListener(null);
                    }

                    break;
                }
                // MAYBE leaves the row unclickable from the reset above. Instead it shows the
                // smaller secondary-style report button with half spacing padding, unlike the
                // large primary one used when no category exists.
                case MAYBE: {
                    background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_primary_yellow);
                    attendanceCategoryIconView.setBackground(background);
                    attendanceCategoryIconView.setText(R.string.fa_question);

                    background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_large);
                    int padding = getResources().getDimensionPixelSize(R.dimen.spacing_half);
                    int textColor = ContextCompat.getColor(getContext(), R.color.txtBlue);
                    reportPresenceButton.setBackground(background);
                    reportPresenceButton.setPadding(padding, padding, padding, padding);
                    reportPresenceButton.setText(R.string.events_report_presence);
                    reportPresenceButton.setTextColor(textColor);
                    reportPresenceButton.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // Runs after the switch for every category, so the row text matches the icon just set.
            updateAttendanceCategoryRowText(activity, attendanceCategoryTextView);
        } else {
            if (activity.isAttendantRegistrationOpen) {
                Drawable background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_primary_blue_large);
                int padding = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
                int textColor = ContextCompat.getColor(requireContext(), R.color.white);
                reportPresenceButton.setBackground(background);
                reportPresenceButton.setPadding(padding, padding, padding, padding);
                reportPresenceButton.setText(R.string.events_report_presence);
                reportPresenceButton.setTextColor(textColor);
                reportPresenceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * PRESENT and ABSENT get a status sentence, optionally followed by a modify link. MAYBE gets
     * only its fixed text. A missing attendance or category leaves the text untouched.
     */
    private void updateAttendanceCategoryRowText(AllUnitedActivity activity, TextView text) {
        if (activity.currentMembershipAttendance != null && activity.currentMembershipAttendance.category != null) {
            if (activity.currentMembershipAttendance.category == AllUnitedActivityAttendanceCategory.PRESENT
                    || activity.currentMembershipAttendance.category == AllUnitedActivityAttendanceCategory.ABSENT) {
                SpannableStringBuilder message = new SpannableStringBuilder();

                if (activity.currentMembershipAttendance.category == AllUnitedActivityAttendanceCategory.PRESENT) {
                    message.append(getString(R.string.events_you_are_present));
                } else {
                    message.append(getString(R.string.events_you_are_absent));
                }

                // The modify text is appended only while registration is open, matching the row
                // being clickable only in that case.
                if (activity.isAttendantRegistrationOpen) {
                    message.append(" ");
                    String buttonText = getResources().getString(R.string.common_modify);

                    // The TypefaceSpan constructor taking a Typeface exists only from API 28.
                    // Older devices therefore get the plain modify text with no underline or caret
                    // icon.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        String icon = " " + getResources().getString(R.string.fa_caret_down);
                        TypefaceSpan regular = new TypefaceSpan(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        TypefaceSpan solid = new TypefaceSpan(getResources().getFont(R.font.fontawesome_solid));
                        message.append(buttonText, regular, 0);
                        // The underline must be set before the icon is appended. At this point the
                        // builder ends with buttonText, so for example a 20-character message
                        // ending in 6 characters of buttonText gets its underline over 14 to 20.
                        message.setSpan(new UnderlineSpan(), message.length() - buttonText.length(), message.length(), 0);
                        message.append(icon, solid, 0);
                    } else {
                        message.append(buttonText);
                    }
                }

                text.setText(message);
            } else {
                text.setText(R.string.events_you_are_maybe);
            }
        }
    }

    private void updateAttendanceCategoryTrainer(AllUnitedActivity activity) {
        // The report button is shown only while trainer registration is open and
        // ActivitiesHelper.hasTrainerFilledIn is false. Otherwise trainers see neither the button
        // nor the category row.
        if (activity.isTrainerRegistrationOpen && !ActivitiesHelper.hasTrainerFilledIn(activity)) {
            Drawable background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_primary_blue_large);
            int padding = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
            int textColor = ContextCompat.getColor(requireContext(), R.color.white);
            reportPresenceButton.setBackground(background);
            reportPresenceButton.setPadding(padding, padding, padding, padding);
            reportPresenceButton.setText(R.string.allunited_activities_enter_attendance_list);
            reportPresenceButton.setTextColor(textColor);
            reportPresenceButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttendants(AllUnitedActivity activity) {
        // List.of returns an unmodifiable list and throws on null elements. The trainer flag is
        // passed to both widgets, and the bottom button and row listeners are rebound on every
        // refresh.
        trainerInfoListContainerWidget.updateContent(List.of(activity.attendants), activity.isCurrentMembershipTrainer);
        attendancesListWidget.updateContent(activity, activity.isCurrentMembershipTrainer);
        attendancesListWidget.setBottomButtonClickListener(v -> openEditAttendanceList());
        attendancesListWidget.setAttendanceClickListener(this::onAttendantClick);
    }

    private void updateDescription(AllUnitedActivity activity) {
        View titleView = requireView().findViewById(R.id.description_title_text_view);
        TextView descriptionView = requireView().findViewById(R.id.description_text_view);

        // The title is hidden together with the text, so an empty description leaves no orphan
        // heading. A non-empty one is set through TextViewHelper.setLinkifiedText.
        if (TextUtils.isEmpty(activity.description)) {
            titleView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            TextViewHelper.setLinkifiedText(descriptionView, activity.description);
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    private void updateAdvertisement() {
        View advertisement = requireView().findViewById(R.id.advertisement_view);

        // The null check comes first, so AdvertisementHelper is never asked about a missing module
        // id.
        if (getModuleId() != null && AdvertisementHelper.hasAdvertisement(getModuleId())) {
            advertisement.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), advertisement, getModuleId());
        } else {
            advertisement.setVisibility(View.GONE);
        }
    }

    /**
     * Shown on the child fragment manager with the class simple name as tag. It is called from
     * onViewCreated when the open flag is set and from the attendance list bottom button.
     */
    private void openEditAttendanceList() {
        EnterAttendanceListFragment fragment = EnterAttendanceListFragment.newInstance(getIdWrapper());
        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
    }

    /**
     * Only the clicked index is forwarded with the module and activity ids; the list argument is
     * not used here.
     */
    private void onAttendedInfoClick(int index, List<AllUnitedActivityAttendance> list) {
        TrainerInfoListBottomSheet sheet = TrainerInfoListBottomSheet.getInstance(getModuleId(), getAllunitedActivity().id, index);
        sheet.show(getParentFragmentManager(), "VIEW_TRAINER_INFO");
    }

    /**
     * The overlay is hidden only when a non-null activity comes back, so a null result leaves the
     * spinner visible.
     */
    private void onCommentClick(String text) {
        loadingAnimationViewGroup.setVisibility(View.VISIBLE);
        getActivityViewModel().setActivityRemark(getModuleId(), getAllunitedActivity().id, text)
                .observe(this, activity -> {
                    if (activity != null) {
                        loadingAnimationViewGroup.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Trainers go to the attendance list editor. Everyone else gets the report-presence sheet for
     * the current activity.
     */
    public void OnReportPresenceClick(View view) {
        if (getAllunitedActivity().isCurrentMembershipTrainer) {
            EnterAttendanceListFragment fragment = EnterAttendanceListFragment.newInstance(getIdWrapper());
            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
        } else {
            new ReportPresenceBottomSheet(requireContext(), getModuleId(), getAllunitedActivity()).show();
        }
    }

    /**
     * Builds a calendar insert intent from the activity. Nothing is inserted when the activity has
     * no begin date. The end time and all-day flag are added only
     * when an end date is present.
     */
    public void OnSaveToCalendarClick(View view) {
        if (getAllunitedActivity().getBeginDate() == null) return;

        // Begin and end times are passed as epoch milliseconds from getMillis.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, getAllunitedActivity().name)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, getAllunitedActivity().getBeginDate().getMillis())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, getAllunitedActivity().location)
                .putExtra(CalendarContract.Events.DESCRIPTION, getAllunitedActivity().description);

        if (getAllunitedActivity().getEndDate() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getAllunitedActivity().getEndDate().getMillis());

            if (EventHelper.isAllDayLong(getAllunitedActivity().getBeginDate(), getAllunitedActivity().getEndDate())) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            }
        }

        startActivity(intent);
    }

    private void onAttendantClick(AllUnitedActivityAttendance attendance) {
        // The clicked row's attendance id is combined with the module and activity ids to open the
        // detail sheet on the parent fragment manager.
        AttendanceIdWrapper attendanceIdWrapper = new AttendanceIdWrapper(getModuleId(), getAllunitedActivity().id, attendance.getAttendanceId());
        AttendanceDetailBottomSheet sheet = AttendanceDetailBottomSheet.getInstance(attendanceIdWrapper, true);
        sheet.show(getParentFragmentManager(), "DETAIL_ATTENDANCE_SHEET");
    }

    @Override
    public void updateContent(AllUnitedActivity activity) {
        setLoading(false);

        // Visibility follows the base class's stored activity, while the sections below are filled
        // from the activity argument.
        setActivityContainerVisible(getAllunitedActivity() != null);
        setNoResultsViewVisible(getAllunitedActivity() == null);

        updateView(activity);
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take no layout space; the same holds for the two
     * setters below.
     */
    public void setActivityContainerVisible(boolean bool) {
        activityContainer.setVisibility(bool ? View.VISIBLE : View.GONE);
    }

    public void setLoading(boolean bool) {
        loadingAnimationViewGroup.setVisibility(bool ? View.VISIBLE : View.GONE);
    }

    public void setNoResultsViewVisible(boolean bool) {
        noResultsView.setVisibility(bool ? View.VISIBLE : View.GONE);
    }
}
