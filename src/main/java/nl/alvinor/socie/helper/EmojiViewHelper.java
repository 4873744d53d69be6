package nl.alvinor.socie.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogEmojiSelect;
import nl.alvinor.socie.model.modules.Like;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.widget.AddEmojiView;

/**
 * Shows the emoji reactions on one item as a row of chips ("👍 3"), the most used first, with the
 * user's own reactions outlined. Tapping a chip adds or removes the user's reaction with that
 * emoji; the add chip (or an external add view) opens the emoji picker, which reports back through
 * onEmojiSelected. The loader reports back to this object (onLikesResult, onSetLikeResult,
 * onDeleteLikeResult).
 */
public class EmojiViewHelper {

    private static final int OWN_REACTION_STROKE_WIDTH = 2;

    /**
     * How many different emojis are shown at most.
     */
    public int maxEmojiCount = Integer.MAX_VALUE;

    /**
     * An add view outside the row; when set, the row shows no add chip of its own.
     */
    public AddEmojiView externalAddEmojiView;

    private FragmentActivity activity;
    private LinearLayout emojiViewGroup;
    private String moduleId;
    private String contentType;
    private String contentId;
    private boolean withoutAddButton;
    private boolean isDark;

    private List<Like> likes = new ArrayList<>();

    /**
     * @param contentType the kind of item, e.g. "moments", "news", "documents", "birthdays",
     *                    "photos" or "comments"
     */
    public void init(FragmentActivity activity, LinearLayout emojiViewGroup, String moduleId, String contentType, String contentId) {
        init(activity, emojiViewGroup, moduleId, contentType, contentId, false);
    }

    /**
     * With withoutAddButton the row has no add chip, for screens with an add button of their own.
     */
    public void init(FragmentActivity activity, LinearLayout emojiViewGroup, String moduleId, String contentType, String contentId, boolean withoutAddButton) {
        this.activity = activity;
        this.emojiViewGroup = emojiViewGroup;
        this.moduleId = moduleId;
        this.contentType = contentType;
        this.contentId = contentId;
        this.withoutAddButton = withoutAddButton;

        // Reactions loaded before are shown at once; the request below refreshes them.
        List<Like> cachedLikes = DataController.getInstance().objectIdsWithEmojis.get(contentId);
        likes = cachedLikes != null ? cachedLikes : new ArrayList<>();
        updateView();

        loadLikes();
    }

    /**
     * The same row for a dark background.
     */
    public void initDark(FragmentActivity activity, LinearLayout emojiViewGroup, String moduleId, String contentType, String contentId) {
        this.isDark = true;
        init(activity, emojiViewGroup, moduleId, contentType, contentId);
    }

    private void loadLikes() {
        new VolleyFeedLoader(this, activity).getLikes(moduleId, contentType, contentId);
    }

    /**
     * A late answer for an item that this helper no longer shows (a recycled row) is dropped.
     */
    public void onLikesResult(String likedContentId, List<Like> likes) {
        if (!TextUtils.equals(likedContentId, contentId)) {
            return;
        }
        this.likes = likes != null ? likes : new ArrayList<>();
        DataController.getInstance().objectIdsWithEmojis.put(contentId, this.likes);
        updateView();
    }

    public void onSetLikeResult() {
        loadLikes();
    }

    public void onDeleteLikeResult() {
        loadLikes();
    }

    /**
     * Removes the user's reaction with this emoji when he has one, otherwise adds it. Called by
     * the chips and by the emoji picker.
     */
    public void onEmojiSelected(String emoji) {
        Membership me = DataController.getInstance().getMeMembership();
        if (activity == null || me == null || emoji == null) {
            return;
        }

        Like ownLike = getOwnLike(me.get_id(), emoji);
        if (ownLike != null) {
            new VolleyFeedLoader(this, activity).deleteLike(ownLike.get_id());
        } else {
            new VolleyFeedLoader(this, activity).setLike(moduleId, contentType, contentId, emoji);
        }
    }

    private Like getOwnLike(String membershipId, String emoji) {
        for (Like like : likes) {
            if (emoji.equals(like.emoji) && membershipId.equalsIgnoreCase(like.membership_id)) {
                return like;
            }
        }
        return null;
    }

    private void updateView() {
        emojiViewGroup.removeAllViews();

        Membership me = DataController.getInstance().getMeMembership();
        String meId = me != null ? me.get_id() : null;

        // Reactions per emoji, in the order the emojis first appear.
        Map<String, List<Like>> likesPerEmoji = new LinkedHashMap<>();
        for (Like like : likes) {
            if (like.emoji != null) {
                List<Like> emojiLikes = likesPerEmoji.get(like.emoji);
                if (emojiLikes == null) {
                    emojiLikes = new ArrayList<>();
                    likesPerEmoji.put(like.emoji, emojiLikes);
                }
                emojiLikes.add(like);
            }
        }

        // Most used first; the sort is stable, so equal counts keep their order.
        List<Map.Entry<String, List<Like>>> entries = new ArrayList<>(likesPerEmoji.entrySet());
        Collections.sort(entries, (first, second) -> second.getValue().size() - first.getValue().size());

        for (int i = 0; i < entries.size() && i < maxEmojiCount; i++) {
            String emoji = entries.get(i).getKey();
            List<Like> emojiLikes = entries.get(i).getValue();

            boolean isOwnReaction = false;
            for (Like like : emojiLikes) {
                if (meId != null && meId.equalsIgnoreCase(like.membership_id)) {
                    isOwnReaction = true;
                    break;
                }
            }

            TextView chip = createChip(isOwnReaction);
            chip.setText(emoji + " " + emojiLikes.size());
            chip.setOnClickListener(v -> onEmojiSelected(emoji));
            emojiViewGroup.addView(chip);
        }

        if (!withoutAddButton && externalAddEmojiView == null) {
            TextView addChip = createChip(false);
            addChip.setTypeface(FontHelper.getFont(activity, R.font.fontawesome_regular));
            addChip.setText(activity.getString(R.string.fa_smile_o) + " " + activity.getString(R.string.fa_plus));
            addChip.setContentDescription(activity.getString(R.string.comments_add_emoji));
            addChip.setOnClickListener(v -> showEmojiSelect());
            emojiViewGroup.addView(addChip);
        }
    }

    private TextView createChip(boolean isOwnReaction) {
        TextView chip = (TextView) LayoutInflater.from(activity).inflate(R.layout.emoji_view_item, emojiViewGroup, false);

        int textColor = ContextCompat.getColor(activity, isDark ? R.color.white : R.color.txtPrimary);
        chip.setTextColor(textColor);

        Drawable background = chip.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable chipBackground = (GradientDrawable) background.mutate();
            if (isDark) {
                chipBackground.setColor(ColorHelper.applyAlpha(ContextCompat.getColor(activity, R.color.white), 38));
            }
            if (isOwnReaction) {
                int ownColor = isDark ? ContextCompat.getColor(activity, R.color.white) : ColorHelper.getPrimaryIconColor(activity);
                chipBackground.setStroke(Math.round(ContextHelper.getDimension(activity, OWN_REACTION_STROKE_WIDTH)), ownColor);
            }
        }
        return chip;
    }

    private void showEmojiSelect() {
        DialogEmojiSelect dialogEmojiSelect = new DialogEmojiSelect();
        dialogEmojiSelect.setListener(this);
        dialogEmojiSelect.show(activity.getSupportFragmentManager(), "");
    }
}
