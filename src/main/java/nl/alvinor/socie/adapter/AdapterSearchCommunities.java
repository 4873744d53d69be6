/*
 * Binds community search results to rows showing the community name, a subtitle saying whether
 * guests may join or the community is private, and an avatar set through AvatarHelper. Recycled
 * row views are reused through a ViewHolder kept in the view tag.
 */
package nl.alvinor.socie.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class AdapterSearchCommunities extends ArrayAdapter<CommunitySearch> {
    private final Activity context;
    private final List<CommunitySearch> communities;

    public AdapterSearchCommunities(Activity context, List<CommunitySearch> communities) {
        super(context, R.layout.adapter_view_community_search, communities);
        this.context = context;
        this.communities = communities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommunitySearch community = this.communities.get(position);

        // Lookup happens only on a fresh row. Both subtitle branches below set text, so a recycled
        // row never keeps the previous community's label.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.adapter_view_community_search, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            viewHolder.avatarView = convertView.findViewById(R.id.avatar_view);

            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvName.setText(community.getName());

        if (community.isGuestAllowed()) {
            holder.tvSub.setText(R.string.search_community_guest);


        } else {
            holder.tvSub.setText(R.string.search_community_private);
        }

        // Rendering the avatar is left to AvatarHelper, so what the avatar shows for a community
        // is decided there and not in this adapter.
        AvatarHelper.setCommunity(holder.avatarView, community);

        return convertView;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        private WidgetAvatar avatarView;
    }
}
