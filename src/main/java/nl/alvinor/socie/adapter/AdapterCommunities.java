/*
 * Binds UserMemberships entries, each a community with the user's memberships in it, to rows on a
 * memberships screen. The hosting activity must be an ActUserMemberships, because every click
 * handler casts the activity to it. Each row shows the community name, a background image from the
 * community's customization or a fallback drawable, the logo set by AvatarHelper, and up to two
 * membership entries, plus a link to the full picker when there are more than two. Header taps,
 * membership taps and long presses call back into the activity to show the guest dialog, start the
 * community with a membership, open the picker or remove a membership.
 */
package nl.alvinor.socie.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_user.ActUserMemberships;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class AdapterCommunities extends ArrayAdapter<UserMemberships> {
    private final Activity activity;

    /**
     * Kept final; getView and getCount read it, and no method replaces it.
     */
    private final List<UserMemberships> userMemberships;

    public AdapterCommunities(Activity activity, List<UserMemberships> userMemberships) {
        super(activity, R.layout.adapter_view_community, userMemberships);
        this.activity = activity;
        this.userMemberships = userMemberships;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Shadows the field of the same name. It is final so the listeners below capture this
        // row's entry.
        final UserMemberships userMemberships = this.userMemberships.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.adapter_view_community, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rlHeader = convertView.findViewById(R.id.rlHeader);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvName);
            viewHolder.appLogoView = convertView.findViewById(R.id.avatar_view);
            viewHolder.imgBackground = convertView.findViewById(R.id.imgBackground);
            viewHolder.llMemberships = convertView.findViewById(R.id.llMemberships);
            viewHolder.viewMembership1 = convertView.findViewById(R.id.viewMembership1);
            viewHolder.viewMembership2 = convertView.findViewById(R.id.viewMembership2);
            viewHolder.tvMemberships = convertView.findViewById(R.id.tvMemberships);
            viewHolder.viewDivider1 = convertView.findViewById(R.id.viewDivider1);
            viewHolder.viewDivider2 = convertView.findViewById(R.id.viewDivider2);
            convertView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvTitle.setText(userMemberships.community.name);

        // The background comes from the customization images map under the
        // "overview_picture_LAND1024" key, whose inner map supplies the image "_id". Any missing
        // step (no customization, no map, no entry, no id, or no URL from ImageHelper) falls back
        // to bg_splash.
        if (userMemberships.customization != null
                && userMemberships.customization.images != null
                && userMemberships.customization.images.get("overview_picture_LAND1024") != null) {
            String imageId = userMemberships.customization.images.get("overview_picture_LAND1024").get("_id");
            if (imageId != null) {
                String imageUrl = ImageHelper.getCommunityLargeImageById(this.activity, userMemberships.community._id, imageId);
                // Clearing the drawable first drops whatever a reused row showed before the new
                // URI is set.
                holder.imgBackground.setImageDrawable(null);
                if (imageUrl != null) {
                    holder.imgBackground.setImageURI(imageUrl);
                } else {
                    holder.imgBackground.setImageResource(R.drawable.bg_splash);
                }
            } else {
                holder.imgBackground.setImageResource(R.drawable.bg_splash);
            }
        } else {
            holder.imgBackground.setImageResource(R.drawable.bg_splash);
        }

        // AvatarHelper fills the logo widget from the whole entry, not just the community.
        AvatarHelper.setUserMembership(holder.appLogoView, userMemberships);

        // Tapping the header depends on the membership count. With 0 it offers guest access, with
        // exactly 1 it starts that membership directly, and with 2 or more it opens the picker.
        // A null memberships list counts as 0.
        holder.rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (userMemberships.memberships == null || userMemberships.memberships.size() == 0) {
                    ((ActUserMemberships) activity).showGuestDialog(userMemberships.community._id);
                } else if (userMemberships.memberships.size() == 1) {
                    // With a single membership that has no appendedMembership, the header tap does
                    // nothing.
                    if (userMemberships.memberships.get(0).appendedMembership == null) return;
                    ((ActUserMemberships) activity).startCommunity(userMemberships.community._id, userMemberships.memberships.get(0).appendedMembership._id);
                } else {
                    ((ActUserMemberships) activity).showMembershipPicker(userMemberships);
                }
            }
        });

        // Dividers start hidden and are turned on by count. One membership shows only the first
        // entry. Two also show the second entry and divider1. Three or more add divider2 and the
        // "more" link that opens the picker, while still listing only the first two inline.
        holder.viewDivider1.setVisibility(View.GONE);
        holder.viewDivider2.setVisibility(View.GONE);
        if (userMemberships.memberships != null && userMemberships.memberships.size() > 0) {
            holder.llMemberships.setVisibility(View.VISIBLE);
            initMembershipView(holder.viewMembership1, userMemberships.memberships.get(0), userMemberships.community);
            if (userMemberships.memberships.size() > 1) {
                holder.viewDivider1.setVisibility(View.VISIBLE);
                holder.viewMembership2.setVisibility(View.VISIBLE);
                initMembershipView(holder.viewMembership2, userMemberships.memberships.get(1), userMemberships.community);
            } else {
                holder.viewMembership2.setVisibility(View.GONE);
            }
            if (userMemberships.memberships.size() > 2) {
                holder.viewDivider2.setVisibility(View.VISIBLE);
                holder.tvMemberships.setVisibility(View.VISIBLE);
                holder.tvMemberships.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ((ActUserMemberships) activity).showMembershipPicker(userMemberships);
                    }
                });
            } else {
                holder.tvMemberships.setVisibility(View.GONE);
            }
        } else {
            // With no memberships the whole inline block is hidden, and the header tap leads to
            // the guest dialog instead.
            holder.llMemberships.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (this.userMemberships == null) {
            return 0;
        }
        return this.userMemberships.size();
    }

    /**
     * Fills one inline membership entry. The group avatar is always hidden. A guest entry uses
     * fixed strings and no avatar. Otherwise the entry shows the member's full name, a "sign in
     * as" line with that name, avatar letters, and the avatar image when a URL exists. Tap and
     * long press both do nothing when appendedMembership is null.
     */
    private void initMembershipView(LinearLayout viewMembership, final UserMemberships.MembershipsAvailableMembership membership, final UserMemberships.MembershipsAvailableCommunity community) {
        viewMembership.findViewById(R.id.rlAvatarGroup).setVisibility(View.GONE);

        if (membership.isGuest) {
            ((TextView) viewMembership.findViewById(R.id.tvName)).setText(R.string.common_role_guest);
            ((TextView) viewMembership.findViewById(R.id.tvSub)).setText(R.string.user_memberships_sign_in_as_guest);
            viewMembership.findViewById(R.id.rlAvatarMembership).setVisibility(View.GONE);
        } else {
            ((TextView) viewMembership.findViewById(R.id.tvName)).setText(MembershipHelper.getFullName(this.activity, membership.appendedMembership));
            ((TextView) viewMembership.findViewById(R.id.tvSub)).setText(this.activity.getString(R.string.user_memberships_sign_in_as, MembershipHelper.getFullName(this.activity, membership.appendedMembership)));

            String url = MembershipHelper.getAvatarUrl(this.activity, membership.appendedMembership);
            RelativeLayout rlAvatar = viewMembership.findViewById(R.id.rlAvatarMembership);
            rlAvatar.setVisibility(View.VISIBLE);
            ((TextView) rlAvatar.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(membership.appendedMembership));
            if (url != null) {
                rlAvatar.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) rlAvatar.findViewById(R.id.imgAvatar)).setImageURI(url);
            } else {
                rlAvatar.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        }

        viewMembership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (membership.appendedMembership == null) return;
                ((ActUserMemberships) activity).startCommunity(community._id, membership.appendedMembership._id);
            }
        });

        // Returning true marks the long press as consumed, so no ordinary click follows it and the
        // removal is not chained into starting the community.
        viewMembership.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (membership.appendedMembership == null) return true;
                ((ActUserMemberships) activity).removeMembership(community, membership.appendedMembership._id);
                return true;
            }
        });
    }

    /**
     * Caches the row's child views across reuse.
     */
    static class ViewHolder {
        public RelativeLayout rlHeader;
        public TextView tvTitle;
        private WidgetAvatar appLogoView;
        public LinearLayout llMemberships;
        public LinearLayout viewMembership1;
        public LinearLayout viewMembership2;
        public TextView tvMemberships;
        public SimpleDraweeView imgBackground;
        public View viewDivider1;
        public View viewDivider2;
    }
}
