/*
 * Binds each Comment in a list to a recycled row that shows the author (a group or a membership),
 * the comment text, a date line, a viewed marker, up to four photo thumbnails and an emoji
 * reaction bar. getView inflates a row once and caches its child views in a ViewHolder stored as
 * the view's tag. It then resets and refills every part on each call, because Android hands back
 * rows that showed other comments. Avatar and thumbnail taps go to the FragmentComments given at
 * construction when it is not null, while the overflow counter starts ActPhotos itself. updateData
 * swaps the list that getView, getCount and getItem read.
 */
package nl.alvinor.socie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.act.ActPhotos;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.AddEmojiView;

public class AdapterComments extends ArrayAdapter<Comment> {
    private final Context context;

    /**
     * Backing list read by getView, getCount and getItem. updateData replaces only this field, not
     * the list handed to the ArrayAdapter constructor.
     */
    private List<Comment> comments;
    /**
     * Receiver for group, membership and image-viewer navigation. It may be null, and then avatar
     * taps do nothing and initPhotoView sets no thumbnail listener.
     */
    private FragmentComments fragmentComments;

    public AdapterComments(Context context, List<Comment> comments, FragmentComments fragmentComments) {
        super(context, R.layout.adapter_view_comment, comments);
        this.context = context;
        this.comments = comments;
        this.fragmentComments = fragmentComments;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners created below can capture this row's comment.
        final Comment comment = this.comments.get(position);
        if (convertView == null) {
            // Only a new row is inflated and looked up here; a reused convertView already carries
            // its ViewHolder tag from this branch.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_view_comment, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvIcon = convertView.findViewById(R.id.tvIcon);
            viewHolder.tvComment = convertView.findViewById(R.id.tvComment);
            viewHolder.tvSub = convertView.findViewById(R.id.tvSub);
            viewHolder.rlAvatarMembership = convertView.findViewById(R.id.rlAvatarMembership);
            viewHolder.rlAvatarGroup = convertView.findViewById(R.id.rlAvatarGroup);
            viewHolder.llPhotos = convertView.findViewById(R.id.llPhotos);
            viewHolder.imgPhoto1 = convertView.findViewById(R.id.imgPhoto1);
            viewHolder.imgPhoto2 = convertView.findViewById(R.id.imgPhoto2);
            viewHolder.imgPhoto3 = convertView.findViewById(R.id.imgPhoto3);
            viewHolder.imgPhoto4 = convertView.findViewById(R.id.imgPhoto4);
            viewHolder.tvPhotoCount = convertView.findViewById(R.id.tvPhotoCount);
            viewHolder.emojiViewGroup = convertView.findViewById(R.id.emoji_view_group);
            viewHolder.addEmojiView = convertView.findViewById(R.id.add_emoji_view);
            convertView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // Both avatar containers are hidden first because a reused row may still show the other
        // kind; exactly one of the two branches below makes its own container visible again.
        holder.rlAvatarGroup.setVisibility(View.GONE);
        holder.rlAvatarMembership.setVisibility(View.GONE);
        SpannableString spannableString;
        // A non-empty group_id means the comment is shown as posted by a group. The header then
        // names the group, and the sub line appends the common_by text and the member's full name,
        // wrapped in common_prefix_dash_space, after the date.
        if (comment.group_id != null && comment.group_id.length() > 0) {
            // The group comes from the shared DataController cache and is captured by the avatar
            // click listener below.
            final Group group = DataController.getInstance().getGroup(comment.group_id);
            spannableString = getMergedComment(this.context, GroupHelper.getName(this.context, group), comment.body);
            String date = DateHelper.getSimpleDateFormat(this.context, comment.getCreated()) + this.context.getString(R.string.common_prefix_dash_space, this.context.getString(R.string.common_by) + " " + MembershipHelper.getFullName(this.context, comment.appendedMembership));
            holder.tvSub.setText(date);

            holder.rlAvatarGroup.setVisibility(View.VISIBLE);
            ((TextView) holder.rlAvatarGroup.findViewById(R.id.tvAvatar)).setText(GroupHelper.getAvatarInitials(group));

            // With no URL the image view is hidden, leaving only the initials set just above
            // visible inside the avatar container.
            String url = GroupHelper.getAvatarUrl(context, group, true);
            if (url != null) {
                holder.rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) holder.rlAvatarGroup.findViewById(R.id.imgAvatar)).setImageURI(url);
            } else {
                holder.rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }

            // The listener is set again on every bind so a reused row opens this comment's group
            // and not an earlier one.
            holder.rlAvatarGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (fragmentComments != null) {
                        fragmentComments.openGroup(group.get_id());
                    }
                }
            });
        } else {
            // Without a group the header names the member, and the sub line holds only the date.
            spannableString = getMergedComment(this.context, MembershipHelper.getFullName(this.context, comment.appendedMembership), comment.body);
            holder.tvSub.setText(DateHelper.getSimpleDateFormat(this.context, comment.getCreated()));

            holder.rlAvatarMembership.setVisibility(View.VISIBLE);
            ((TextView) holder.rlAvatarMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(comment.appendedMembership));

            String urlAvatar = MembershipHelper.getAvatarUrl(context, comment.appendedMembership, true);
            if (urlAvatar != null) {
                holder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) holder.rlAvatarMembership.findViewById(R.id.imgAvatar)).setImageURI(urlAvatar);
            } else {
                holder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }

            holder.rlAvatarMembership.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The tap needs membership_id to be set, even though the object passed on is
                    // appendedMembership.
                    if (fragmentComments != null && comment.membership_id != null) {
                        fragmentComments.openMembership(comment.appendedMembership);
                    }
                }
            });
        }

        // DataController decides from the creation date and id whether the marker icon shows.
        // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift between
        // marked and unmarked comments.
        if (DataController.getInstance().isViewedContent(comment.getCreated(), comment.get_id())) {
            holder.tvIcon.setVisibility(View.VISIBLE);
            FontAwesomeHelper.getInstance(this.context).setIconFa(holder.tvIcon, "FAS_f111");
        } else {
            holder.tvIcon.setVisibility(View.INVISIBLE);
        }

        holder.tvComment.setText(spannableString);
        // LinkMovementMethod lets clickable spans inside the comment text react to taps.
        holder.tvComment.setMovementMethod(LinkMovementMethod.getInstance());

        // The photo strip is hidden by default and shown again only when the comment has at least
        // one image.
        holder.llPhotos.setVisibility(View.GONE);
        if (comment.images != null && comment.images.size() > 0) {
            holder.llPhotos.setVisibility(View.VISIBLE);

            if (comment.images.size() > 0) {
                initPhotoView(holder.imgPhoto1, comment.images, 0);
            } else {
                holder.imgPhoto1.setVisibility(View.INVISIBLE);
            }
            if (comment.images.size() > 1) {
                initPhotoView(holder.imgPhoto2, comment.images, 1);
            } else {
                holder.imgPhoto2.setVisibility(View.INVISIBLE);
            }
            if (comment.images.size() > 2) {
                initPhotoView(holder.imgPhoto3, comment.images, 2);
            } else {
                holder.imgPhoto3.setVisibility(View.INVISIBLE);
            }
            // Slots one to three take images 0 to 2 when present. Exactly four images fill the
            // fourth slot. With more than four, a "+N" counter replaces the fourth slot, where N
            // is size minus the three shown; for example 7 images show three thumbnails and "+4".
            if (comment.images.size() == 4) {
                initPhotoView(holder.imgPhoto4, comment.images, 3);
                holder.tvPhotoCount.setVisibility(View.INVISIBLE);
            } else if (comment.images.size() > 4) {
                holder.tvPhotoCount.setVisibility(View.VISIBLE);

                holder.tvPhotoCount.setText(this.context.getString(R.string.common_prefix_plus_space, String.valueOf(comment.images.size() - 3)));

                // The counter opens ActPhotos with every image. They are copied into a new
                // ArrayList because Bundle.putParcelableArrayList accepts only an ArrayList.
                holder.tvPhotoCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ActPhotos.class);
                        Bundle extras = new Bundle();
                        extras.putParcelableArrayList("keyIds", (new ArrayList<>(comment.images)));
                        intent.putExtras(extras);
                        context.startActivity(intent);
                    }
                });

                // The fourth thumbnail is hidden because the counter takes its place.
                holder.imgPhoto4.setVisibility(View.INVISIBLE);
            } else {
                holder.imgPhoto4.setVisibility(View.INVISIBLE);
                holder.tvPhotoCount.setVisibility(View.INVISIBLE);
            }
        }

        // A new EmojiViewHelper is built on every bind. It is only initialised, with a limit of 4
        // emoji and the "comments" type for this comment's module and id, when the context
        // resolves to a FragmentActivity. The row's add button receives the helper in both cases.
        Activity activity = Util.getActivityByContext(context);
        EmojiViewHelper emojiViewHelper = new EmojiViewHelper();
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            emojiViewHelper.maxEmojiCount = 4;
            emojiViewHelper.externalAddEmojiView = holder.addEmojiView;
            //Init emoji view
            emojiViewHelper.init(fragmentActivity, holder.emojiViewGroup, comment.module_id, "comments", comment.get_id());
        }
        holder.addEmojiView.setEmojiViewHelper(emojiViewHelper);
        return convertView;
    }

    /**
     * Loads the thumbnail for images[position] by image id and shows it. Callers pass positions 0
     * to 3, so the check below always lets a tap open the image viewer at that index while
     * fragmentComments is set.
     */
    private void initPhotoView(SimpleDraweeView imgPhoto, final List<KeyId> images, final int position) {
        imgPhoto.setImageURI(Uri.parse(ImageHelper.getThumbImageById(context, images.get(position).get_id())));
        imgPhoto.setVisibility(View.VISIBLE);

        if (position <= 3 && fragmentComments != null) {
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentComments.openImageViewer(images, position);
                }
            });
        }
    }

    /**
     * Builds the header text with the author in bold. An empty or null author gives empty text
     * even when a body exists. A non-empty body is joined through the common_separate_dash format,
     * and otherwise the author alone is used. The bold span always covers characters 0 to
     * givenBy.length(); for author "Ann" that is the first 3 characters.
     */
    private SpannableString getMergedComment(Context context, String givenBy, String postMsg) {
        if (givenBy == null || givenBy.length() == 0) {
            return new SpannableString("");
        }
        String title = givenBy;
        if (postMsg != null) {
            if (postMsg.length() > 0) {
                title = context.getString(R.string.common_separate_dash, givenBy, postMsg);
            }
        }
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, givenBy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Replaces only the list read by this adapter's own overrides.
     */
    public void updateData(List<Comment> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty so the ListView shows no rows.
        if (this.comments == null) {
            return 0;
        }
        return this.comments.size();
    }

    @Override
    public Comment getItem(int position) {
        // Returns null on an empty list instead of indexing into it.
        if (this.comments.size() > 0) {
            return this.comments.get(position);
        } else {
            return null;
        }
    }

    /**
     * Caches the row's child views so getView skips repeated findViewById lookups on reused rows.
     */
    static class ViewHolder {
        public TextView tvIcon;
        public TextView tvComment;
        public TextView tvSub;
        public RelativeLayout rlAvatarMembership;
        public RelativeLayout rlAvatarGroup;

        public LinearLayout llPhotos;
        public SimpleDraweeView imgPhoto1;
        public SimpleDraweeView imgPhoto2;
        public SimpleDraweeView imgPhoto3;
        public SimpleDraweeView imgPhoto4;
        public TextView tvPhotoCount;
        LinearLayout emojiViewGroup;
        AddEmojiView addEmojiView;
    }
}
