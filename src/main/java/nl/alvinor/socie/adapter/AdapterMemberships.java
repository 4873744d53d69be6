/*
 * Binds a list of Membership entries to rows of the membership title layout, reusing each recycled
 * row's views through a ViewHolder kept in the view tag. getView fills in the name, an optional
 * first-letter index header, the avatar letters and image, and a subtitle that holds either a
 * single-line address or a hidden-profile notice. The constructor flag decides whether index
 * headers are worked out at all. A row's header depends on the name of the row before it, so
 * headers only group correctly when the list is ordered by name.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.Util;

public class AdapterMemberships extends ArrayAdapter<Membership>
{
    private final Context context;
    private List<Membership> memberships;

    /**
     * When true, getView shows the uppercased first letter of a name above a row wherever that
     * letter differs from the previous row's letter, which works as an alphabetical index.
     */
    private boolean withFirsCharVisible;

    public AdapterMemberships(Context context, boolean withFirsCharVisible, List<Membership> memberships)
    {
        super(context, R.layout.adapter_view_membership_title, memberships);
        this.context = context;
        this.memberships = memberships;
        this.withFirsCharVisible = withFirsCharVisible;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Membership membership = memberships.get(position);

        // Views are inflated and looked up only for a fresh row. Recycled rows reuse the holder
        // from their tag, so every visibility below is reset explicitly rather than relying on the
        // layout defaults.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_membership_title, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvFirstChar = (TextView) convertView.findViewById(R.id.tvFirstChar);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            viewHolder.imgAvatar = (SimpleDraweeView) convertView.findViewById(R.id.imgAvatar);
            viewHolder.tvAvatar = (TextView) convertView.findViewById(R.id.tvAvatar);

            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        String namePrefix = MembershipHelper.getFullName(context, membership.appendedMembership);
        holder.tvTitle.setText(namePrefix);

        // The header is hidden first so that a recycled row which showed a letter does not keep
        // it. For example, the names "anna", "Arie" and "Bob" give the headers "A", none and "B",
        // because the comparison ignores case.
        if (withFirsCharVisible)
        {
            holder.tvFirstChar.setVisibility(View.GONE);

            if (position == 0)
            {
                if (!TextUtils.isEmpty(namePrefix))
                {
                    String firstChar = namePrefix.substring(0, 1);
                    if (!TextUtils.isEmpty(namePrefix))
                    {
                        holder.tvFirstChar.setText(firstChar.toUpperCase(Locale.getDefault()));
                        holder.tvFirstChar.setVisibility(View.VISIBLE);
                    }
                }
            } else
            {
                // The previous name is built by the same helper, so the grouping matches exactly
                // what the previous row displays.
                String namePrefixPrevious = MembershipHelper.getFullName(context, memberships.get(position - 1).appendedMembership);

                if (!TextUtils.isEmpty(namePrefix))
                {
                    String firstChar = namePrefix.substring(0, 1);
                    // An empty previous name counts as a change of letter, so the first non-empty
                    // name after blank ones gets a header.
                    if (TextUtils.isEmpty(namePrefixPrevious) || !namePrefixPrevious.substring(0, 1).equalsIgnoreCase(firstChar))
                    {
                        holder.tvFirstChar.setText(firstChar.toUpperCase(Locale.getDefault()));
                        holder.tvFirstChar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The image starts hidden and is shown only for a visible membership that has an avatar
        // URL. The avatar letters are set on every row either way.
        holder.imgAvatar.setVisibility(View.GONE);
        holder.tvAvatar.setText(MembershipHelper.getAvatarLetters(membership.appendedMembership));

        holder.tvSub.setVisibility(View.GONE);

        // A visible membership shows its address, except in the AllUnited app type, and its avatar
        // image. Otherwise the image stays hidden from above and the subtitle carries the
        // hidden-profile text instead.
        if (MembershipHelper.isMembershipVisible(membership.appendedMembership))
        {
            if (Util.isAppTypeAllUnited(context))
            {
                holder.tvSub.setVisibility(View.GONE);
            } else
            {
                String address = AddressHelper.getAddressSingleLine(membership.getAddress());
                if (!TextUtils.isEmpty(address))
                {
                    holder.tvSub.setVisibility(View.VISIBLE);
                    holder.tvSub.setText(address);
                }
            }

            String url = MembershipHelper.getAvatarUrl(context, membership.appendedMembership, true);
            if (url != null)
            {
                holder.imgAvatar.setVisibility(View.VISIBLE);
                holder.imgAvatar.setImageURI(url);
            } else
            {
                holder.imgAvatar.setVisibility(View.GONE);
            }

        } else
        {
            holder.tvSub.setVisibility(View.VISIBLE);
            holder.tvSub.setText(R.string.members_profile_hidden);
        }

        return convertView;
    }

    @Override
    public int getCount()
    {
        if (memberships == null) return 0;
        return memberships.size();
    }

    @Override
    public Membership getItem(int position)
    {
        // Null is returned only for an empty list. A position outside a non-empty list still
        // reaches List.get.
        if (memberships.size() > 0) return memberships.get(position);
        return null;
    }

    static class ViewHolder
    {
        public TextView tvFirstChar;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgAvatar;
        public TextView tvAvatar;
    }
}
