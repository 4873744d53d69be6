/*
 * Decides whether the signed-in user may comment on, reply to or like module content, finds a
 * comment by id in a nested comment tree, and fills a row with up to four square image thumbnails.
 * Most permission checks combine the user's role or membership from the auth handler with the
 * module's canComment preference, read through canCommentInModule. Moments read that same flag
 * with a permissive default instead. updateImageViews rebuilds its target group on every call and
 * reports taps on single images through OnPhotoClickListener.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActPhotos;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.moments.Comment;
import nl.alvinor.socie.model.nested.KeyId;

public final class CommentHelper {

    private CommentHelper() {
        // not initializable
    }

    /**
     * Strict reading of the module flag: a null module, null preferences or null canComment all
     * count as not allowed, so only an explicit true passes.
     */
    private static boolean canCommentInModule(Module module) {
        return module != null && module.getPreferences() != null && module.getPreferences().canComment != null && module.getPreferences().canComment;
    }

    /**
     * Checks run cheapest-first and stop at the first failure: user role, module flag, then the
     * article itself. An article with no feed id may always be commented on once the earlier
     * checks pass. An article that has a feed id needs a non-null external reference.
     */
    public static boolean canCommentOnArticle(Module module, News news) {
        if (!SocieAuthHandler.getInstance().hasRole("user")) {
            return false;
        }
        if (!canCommentInModule(module)) {
            return false;
        }
        if (news == null) {
            return false;
        }
        if (news.getFeed_id() == null) {
            return true;
        }

        return news.getExternalReference() != null;
    }

    /**
     * Same as the article check without any per-item condition: user role plus the strict module
     * flag.
     */
    public static boolean canCommentOnDocument(Module module) {
        if (!SocieAuthHandler.getInstance().hasRole("user")) {
            return false;
        }
        if (!canCommentInModule(module)) {
            return false;
        }
        return true;
    }

    /**
     * The album conditions come first, so the short-circuit stops before the community is fetched
     * when the album is null or its type does not match the literal here (ignoring case). After
     * that, a community account type of START, or a guest membership, blocks commenting, and the
     * module flag must be true.
     */
    public static boolean canCommentOnAlbum(Module module, MediaAlbum album) {
        return album != null && album.getType() != null && album.getType().equalsIgnoreCase("SOCIE")
                && !DataController.getInstance().getCommunity().getAccountType().equalsIgnoreCase("START") && !SocieAuthHandler.isMeMembershipGuest() && canCommentInModule(module);
    }

    /**
     * Unlike the comment checks, liking needs no role, only a non-guest membership and the strict
     * module flag.
     */
    public static boolean canLikeAlbum(Module module) {
        return !SocieAuthHandler.isMeMembershipGuest() && canCommentInModule(module);
    }

    public static boolean canCommentOnMoment(Module module) {
        // Opposite default from canCommentInModule: missing preferences or a null canComment flag
        // allow commenting, and only an explicit false blocks it. The module itself must still be
        // non-null.
        return SocieAuthHandler.getInstance().hasRole("user") && module != null && (module.getPreferences() == null || module.getPreferences().canComment == null || module.getPreferences().canComment);
    }

    /**
     * Top-level comments (depth 0) can always be replied to. Deeper comments can be replied to
     * only when appendedMembership is set.
     */
    public static boolean canReply(Comment comment) {
        return comment != null && (comment.depth == 0 || comment.appendedMembership != null);
    }

    /**
     * Depth-first search that compares ids ignoring case. Each comment's whole child subtree is
     * searched before its next sibling, so the first match in that order wins. Null entries are
     * skipped, and a null list or id returns null.
     */
    public static Comment getComment(Iterable<Comment> comments, String commentId) {
        if (comments != null && commentId != null) {
            for (Comment comment : comments) {
                if (comment != null) {
                    if (commentId.equalsIgnoreCase(comment.get_id())) {
                        return comment;
                    } else {
                        // Reuses the loop variable to hold the result of the child search, so a
                        // match found at any depth is returned up through every level.
                        comment = getComment(comment.childComments, commentId);
                        if (comment != null) {
                            return comment;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lays out exactly four equal-width square cells in the group. With 7 images, cells 0 to 2
     * show images and cell 3 shows "+4" (7 minus 3), which opens the photo screen with the full
     * list. With 2 images, cells 2 and 3 are empty spacers, so each image stays a quarter wide. An
     * empty or null list hides the group instead.
     */
    public static void updateImageViews(final ViewGroup viewGroup, final List<KeyId> imageItems, final OnPhotoClickListener onCLickPhotoListener) {
        if (imageItems == null || imageItems.isEmpty()) {
            viewGroup.setVisibility(View.GONE);
        } else {
            final Context context = viewGroup.getContext();
            // Clears cells from any earlier call, because this method may be called again on the
            // same recycled group.
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.VISIBLE);

            // Width 0 with weight 1 splits the row equally between the four cells; this single
            // params object is shared by all of them.
            final LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            cellLp.weight = 1;

            // Height 0 with dimensionRatio "1" makes each image match the cell width and stay
            // square.
            final ConstraintLayout.LayoutParams imageLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
            imageLp.dimensionRatio = "1";

            final RoundingParams rounding = new RoundingParams();
            rounding.setCornersRadius(context.getResources().getDimension(R.dimen.radius_medium));

            for (int n = 0; n < 4; n++) {
                if (n < imageItems.size()) {
                    final ConstraintLayout cl = new ConstraintLayout(context);
                    cl.setLayoutParams(cellLp);
                    // View.setForeground is only available from API 23, so older devices get cells
                    // without the border.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        cl.setForeground(ContextCompat.getDrawable(context, R.drawable.border));
                    }

                    // Only when there are more than four images does the last cell become the
                    // overflow counter; with exactly four, the fourth image is shown.
                    if (n == 3 && imageItems.size() > 4) {
                        final TextView textView = new TextView(context);
                        textView.setBackgroundColor(context.getResources().getColor(R.color.btnSecondaryGray));
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(context.getString(R.string.common_prefix_plus, String.valueOf(imageItems.size() - 3)));
                        textView.setTextColor(context.getResources().getColor(R.color.txtSecondary));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_headline));

                        final CardView cardView = new CardView(context);
                        // Each child gets its own copy of the image params rather than sharing
                        // imageLp.
                        cardView.setLayoutParams(new ConstraintLayout.LayoutParams(imageLp));
                        cardView.setRadius(context.getResources().getDimension(R.dimen.radius_medium));
                        cardView.addView(textView);

                        // The overflow cell is clickable only when a listener is given, but
                        // tapping it starts ActPhotos with all images under the "keyIds" extra
                        // instead of calling the listener.
                        if (onCLickPhotoListener != null) {
                            cardView.setOnClickListener(v -> {
                                final Intent i = new Intent(context, ActPhotos.class);
                                i.putParcelableArrayListExtra("keyIds", new ArrayList<>(imageItems));
                                context.startActivity(i);
                            });
                        }

                        cl.addView(cardView);
                    } else {
                        // A new hierarchy is built for every image view, each with the same corner
                        // rounding.
                        final GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                                .newInstance(context.getResources())
                                .setRoundingParams(rounding)
                                .build();

                        final SimpleDraweeView imageView = new SimpleDraweeView(context);
                        imageView.setLayoutParams(new ConstraintLayout.LayoutParams(imageLp));
                        imageView.setHierarchy(hierarchy);
                        imageView.setImageURI(ImageHelper.getLargeImageById(context, imageItems.get(n).get_id()));

                        if (onCLickPhotoListener != null) {
                            // Copies the loop index into a final local so the lambda can use it;
                            // the listener receives the image's position in imageItems.
                            final int p = n;
                            imageView.setOnClickListener(v -> {
                                onCLickPhotoListener.onClick(p);
                            });
                        }

                        cl.addView(imageView);
                    }

                    viewGroup.addView(cl);
                } else {
                    // Zero-size spacer with weight 1 takes the place of a missing image so that
                    // the filled cells keep their quarter width.
                    final LinearLayout.LayoutParams emptyLp = new LinearLayout.LayoutParams(0, 0);
                    emptyLp.weight = 1;
                    final View empty = new View(context);
                    empty.setLayoutParams(emptyLp);
                    viewGroup.addView(empty);
                }
            }
        }
    }

    /**
     * Callback for taps on a shown thumbnail; p is that image's index in the list given to
     * updateImageViews (0 to 3, or 0 to 2 when the overflow cell is shown).
     */
    @FunctionalInterface
    public interface OnPhotoClickListener {
        void onClick(int p);
    }
}
