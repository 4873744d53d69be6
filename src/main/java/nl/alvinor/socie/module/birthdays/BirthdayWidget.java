/*
 * Displays one member's birthday: avatar, full name, a date line with optional age, an emoji row
 * and a comments button. The module is looked up once from DataController by id and decides
 * whether the age is shown and whether comments and emoji appear. setBirthday stores the birthday
 * and refreshes each part in turn. updateStyle enlarges the avatar and highlights the name and
 * button when the date is today and large styling is allowed. Click listeners are set once in the
 * constructor and read the current birthday when tapped.
 */
package nl.alvinor.socie.module.birthdays;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.Birthday;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * A custom widget used to display a birthday.
 * */
public class BirthdayWidget extends FrameLayout {

    /**
     * Both avatar sizes pass through ContextHelper.getDimension in updateStyle; the large one is
     * used only for today's birthday.
     */
    public static final int LARGE_AVATAR_SIZE = 58;
    public static final int AVATAR_SIZE = 38;

    private final Context context;
    /**
     * May be null. A null module hides comments and emoji and turns off the age.
     */
    private final Module module;
    private boolean isLargeWidget = true;

    /**
     * Null until setBirthday runs. The click listeners read it when tapped, so setBirthday must
     * run before either view can be clicked.
     */
    private Birthday birthday;

    private final View headerLayout;
    private final WidgetAvatar avatar;
    private final TextView nameTextView;
    private final TextView birthdayTextView;
    private final LinearLayout emojiLayout;
    private final TextView commentsButton;

    public BirthdayWidget(@NonNull Context context, @Nullable AttributeSet attrs, String moduleId) {
        super(context, attrs);
        this.context = context;
        this.module = DataController.getInstance().getModule(moduleId);

        // The layout must be inflated into this view before the findViewById calls below can find
        // its children.
        inflate(context, R.layout.birthday_widget, this);

        headerLayout = findViewById(R.id.header_layout);
        avatar = findViewById(R.id.avatar);
        nameTextView = findViewById(R.id.name_text_view);
        birthdayTextView = findViewById(R.id.birthday_text_view);
        emojiLayout = findViewById(R.id.emoji_layout);
        commentsButton = findViewById(R.id.comments_button);

        setupOnClickListener();
    }

    public BirthdayWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, null);
    }

    public BirthdayWidget(@NonNull Context context, String moduleId) {
        this(context, null, moduleId);
    }

    /**
     * Sets whether the view may use the large styling when the birthday is today.
     * */
    public void isLargeWidget(boolean isLargeWidget) {
        // Takes effect only at the next setBirthday, which is when updateStyle runs.
        this.isLargeWidget = isLargeWidget;
    }

    private void setupOnClickListener() {
        headerLayout.setOnClickListener(view -> MembershipHelper.openMembership(getContext(), birthday.appendedMembership));
        commentsButton.setOnClickListener(view -> {
            String fullName = MembershipHelper.getFullName(getContext(), birthday.appendedMembership);
            Bundle bundle = new Bundle();
            // The module id is left out of the bundle when there is no module.
            if (module != null) {
                bundle.putString("module_id", module.get_id());
            }
            bundle.putString("idKey", "birthdays");
            // The comments screen is keyed by the "birthdays" type plus the member's membership
            // id.
            bundle.putString("idValue", birthday.membership_id);
            bundle.putString("birthday_name", fullName);

            NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
        });
    }

    /**
     * Updates the widget to represent the given birthday.
     * */
    public void setBirthday(Birthday birthday) {
        // Each update reads the stored birthday, so it must be assigned first.
        this.birthday = birthday;

        updateAvatar();
        updateName();
        updateBirthdayText();
        updateEmojiLayout();
        updateComments();
        updateStyle();
    }

    private void updateAvatar() {
        avatar.setPlaceholderText(birthday.appendedMembership.avatarLetters);

        String avatarUrl = MembershipHelper.getAvatarUrl(context, birthday.appendedMembership);
        avatar.setImageURI(avatarUrl);
    }

    private void updateName() {
        String fullName = MembershipHelper.getFullName(context, birthday.appendedMembership);
        nameTextView.setText(fullName);
    }

    private void updateBirthdayText() {
        LocalDate birthDate = birthday.getBirthday();
        LocalDate currentDate = LocalDate.now();

        // A birthday without a date gets no date text.
        if (birthDate == null) {
            birthdayTextView.setText(null);
            return;
        }

        // Joda formats with the default locale, giving for example "Friday 10 May".
        String formattedDate = birthDate.toString("EEEE d MMMM");

        // Check if the birthday is the current day. In that case, replace the formatted date with 'today'.
        if (birthDate.getYear() == currentDate.getYear() && birthDate.getDayOfYear() == currentDate.getDayOfYear()) {
            formattedDate = context.getString(R.string.common_today);
        }

        // Age is hidden when there is no module or no preferences.
        boolean showAge = module != null && module.getPreferences() != null ? module.getPreferences().showAge() : false;
        // Only dates strictly before today count as passed, so today itself takes the future
        // wording. For example, if today is day 100 of the year, day 99 of the same year is past
        // and day 100 is not.
        boolean birthdayHasAlreadyOccurred = birthDate.getYear() < currentDate.getYear() || (birthDate.getYear() == currentDate.getYear() && birthDate.getDayOfYear() < currentDate.getDayOfYear());

        String text;
        if (showAge) {
            // Age is the number of whole years from getBirthDate() to the shown date; for example,
            // 1990-05-10 to 2024-05-10 gives 34.
            int year = Years.yearsBetween(birthday.getBirthDate(), birthDate).getYears();

            if (birthdayHasAlreadyOccurred) {
                text = context.getString(R.string.birthdays_past_age, formattedDate, String.valueOf(year));
            } else {
                text = context.getString(R.string.birthdays_future_age, formattedDate, String.valueOf(year));
            }
        } else {
            if (birthdayHasAlreadyOccurred) {
                text = context.getString(R.string.birthdays_past, formattedDate);
            } else {
                text = context.getString(R.string.birthdays_future, formattedDate);
            }
        }

        birthdayTextView.setText(text);
    }

    private void updateEmojiLayout() {
        // canComment is a Boolean that may be null, and only an explicit true enables the emoji
        // row.
        boolean canComment = module != null && module.getPreferences() != null && module.getPreferences().canComment != null && module.getPreferences().canComment;
        if (canComment) {
            emojiLayout.setVisibility(VISIBLE);

            Context context = this.context;
            // Only one wrapper layer is removed, for example a themed wrapper around the activity.
            // If neither context is a FragmentActivity, the row stays visible but is not
            // initialised.
            if (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }

            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                // module is non-null here because canComment required it.
                new EmojiViewHelper().init(activity, emojiLayout, this.module.get_id(), "birthdays", birthday.membership_id);
            }
        } else {
            emojiLayout.setVisibility(GONE);
        }
    }

    private void updateComments() {
        boolean canComment = module != null && module.getPreferences() != null && module.getPreferences().canComment != null && module.getPreferences().canComment;

        if (canComment) {
            commentsButton.setVisibility(VISIBLE);

            // Exactly one comment uses the singular text. Zero and larger counts use the plural
            // text with the number, for example "0".
            if (birthday.commentCount == 1) {
                commentsButton.setText(context.getString(R.string.common_comment_single));
            } else {
                commentsButton.setText(context.getString(R.string.common_comments_many, String.valueOf(birthday.commentCount)));
            }
        } else {
            commentsButton.setVisibility(GONE);
        }
    }

    private void updateStyle() {
        LocalDate birthDate = birthday.getBirthday();
        LocalDate currentDate = LocalDate.now();

        float avatarSize;

        ViewGroup.LayoutParams avatarLayoutParams = avatar.getLayoutParams();
        // Large styling needs a date, that date to be today, and isLargeWidget to be true;
        // anything else gets the normal styling.
        if (birthDate != null && birthDate.getYear() == currentDate.getYear() && birthDate.getDayOfYear() == currentDate.getDayOfYear() && isLargeWidget) {
            avatarSize = ContextHelper.getDimension(getContext(), LARGE_AVATAR_SIZE);

            // Both branches set size, typeface, background and text colour, so a reused widget
            // that once showed today's birthday is fully reset.
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_headline));
            nameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            commentsButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_primary_blue));
            commentsButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            avatarSize = ContextHelper.getDimension(getContext(), AVATAR_SIZE);

            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
            nameTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

            commentsButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_secondary_blue));
            commentsButton.setTextColor(getResources().getColor(R.color.txtBlue));
        }

        // The dimension is a float and is rounded to whole pixels for the layout params.
        avatarLayoutParams.width = Math.round(avatarSize);
        avatarLayoutParams.height = Math.round(avatarSize);

        avatar.setLayoutParams(avatarLayoutParams);
        avatar.setBorderRadiusRounded();
    }
}
