/*
 * Shows one row per emoji reaction, with the reacting member's avatar, full name and chosen emoji.
 * The adapter keeps its own reference to the list in the likes field. updateData replaces that
 * reference, and getCount and getView both read from it. Row views are inflated once and then
 * reused through a ViewHolder stored in the view's tag.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.Like;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

/**
 * List adapter for emoji reactions: the member's avatar and name, and the emoji they chose.
 */
public class AdapterEmoji extends ArrayAdapter<Like> {
    private final Context context;

    /**
     * Not final, because updateData replaces it. The list given to the ArrayAdapter constructor is
     * not replaced with it.
     */
    private List<Like> likes;

    public AdapterEmoji(Context context, List<Like> likes) {
        super(context, R.layout.adapter_view_emoji, likes);
        this.context = context;
        this.likes = likes;
    }

    /**
     * Swaps in a new list; call notifyDataSetChanged afterwards.
     */
    public void updateData(List<Like> likes) {
        // Only the reference changes here. Because getCount and getView read this field, they
        // follow the new list.
        this.likes = likes;
    }

    @Override
    public int getCount() {
        // The count comes from the adapter's own list, so it matches what getView reads after
        // updateData.
        return likes.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reads from the adapter's own list, so data swapped in through updateData is what gets
        // drawn.
        Like like = likes.get(position);

        // Views are inflated only when there is none to reuse. The holder is stored in the view's
        // tag, so a reused row skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_emoji, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.avatarView = convertView.findViewById(R.id.avatar_view);
            viewHolder.nameTextView = convertView.findViewById(R.id.name_text_view);
            viewHolder.emojiTextView = convertView.findViewById(R.id.emoji_text_view);
            viewHolder.avatarView.setBorderRadiusRounded();
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The old image is cleared first, so a reused row does not show the previous member's
        // picture while the new one loads.
        holder.avatarView.removeImage();
        holder.avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(like.appendedMembership));
        holder.avatarView.setImageURI(MembershipHelper.getAvatarUrl(context, like.appendedMembership));
        holder.nameTextView.setText(MembershipHelper.getFullName(context, like.appendedMembership));
        holder.emojiTextView.setText(like.emoji);

        return convertView;
    }

    /**
     * Caches the row's child views. It is static, so it keeps no reference to the adapter.
     */
    private static class ViewHolder {
        WidgetAvatar avatarView;
        TextView nameTextView;
        TextView emojiTextView;
    }
}
