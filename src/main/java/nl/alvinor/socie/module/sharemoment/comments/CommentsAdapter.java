/*
 * Flattens a tree of comments into one list of Comment objects and "show older" placeholders for a
 * RecyclerView, and rebuilds that list whenever the comments or the set of expanded parents
 * change. setComments copies the input, expands the parent of the highlighted comment, then
 * rebuilds the list. Clicking a placeholder adds its parent id to the expanded set and rebuilds
 * again. A collapsed parent shows only its last three children, preceded by a placeholder that
 * counts the hidden ones. Binding hands each comment to a DetailedCommentView, and the highlight
 * id is cleared after its first bind.
 */
package nl.alvinor.socie.module.sharemoment.comments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.model.modules.moments.Comment;

/**
 * An adapter that shows a combined hierarchical list of comments and the "show more comments" view.
 */
public class CommentsAdapter extends SocieRecyclerViewAdapter {

    private static final int COMMENT_VIEW_TYPE = 1;
    private static final int SHOW_OLDER_COMMENTS_VIEW_TYPE = 2;

    /**
     * Children shown under a collapsed parent. Any earlier children are hidden behind one
     * placeholder.
     */
    private static final int VISIBLE_CHILD_COMMENTS_COUNT = 3;

    private final Collection<Comment> comments = new ArrayList<>();

    /**
     * Ids of parents whose children are all shown. Ids are only ever added here, so an expanded
     * parent stays open across later setComments calls.
     */
    private final Collection<String> expandedParentCommentIds = new HashSet<>();

    private final FragmentComments fragmentComments;
    private final String idKey;
    private final String idValue;

    private OnCommentLongClickListener onCommentLongClickListener;

    /**
     * Cleared in onBindViewHolder once the matching comment has been bound, so the highlight plays
     * only once.
     */
    private String highlightCommentId;

    public CommentsAdapter(FragmentComments fragmentComments, String highlightCommentId, String idKey, String idValue) {
        super();
        this.fragmentComments = fragmentComments;
        this.highlightCommentId = highlightCommentId;
        this.idKey = idKey;
        this.idValue = idValue;
    }

    /**
     * The expand step must run before updateComments, so the highlighted child is already in the
     * first list that is built.
     */
    public void setComments(Collection<Comment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        expandHighlightCommentParent();
        updateComments();
    }

    /**
     * Expands the comment section of the target comment's parent, if available.
     */
    private void expandHighlightCommentParent() {
        // Only a comment with a parent id needs this. Expanding the parent keeps the comment from
        // being hidden behind a placeholder.
        Comment highlightComment = CommentHelper.getComment(comments, highlightCommentId);

        if (highlightComment != null) {
            String parentCommentId = highlightComment.parentComment_id;

            if (parentCommentId != null) {
                expandedParentCommentIds.add(parentCommentId);
            }
        }
    }

    private void updateComments() {
        ArrayList<Object> list = new ArrayList<>();

        addComments(list, comments);
        setItems(list);
    }

    /**
     * Adds the comments and possibly the "show more" views to the output.
     */
    private void addComments(Collection<Object> output, Iterable<Comment> comments) {
        // Depth-first: each comment is followed directly by its own visible children. A null entry
        // is still added to the output; only its children are skipped.
        for (Comment comment : comments) {
            output.add(comment);

            if (comment == null || comment.childComments == null) {
                continue;
            }

            if (expandedParentCommentIds.contains(comment.get_id())) {
                addComments(output, comment.childComments);
            } else {
                int childCount = comment.childComments.size();
                // Example: 5 children gives 2, so a placeholder for 2 is added and subList(2, 5)
                // shows the last three. With 2 children the value is -1, so there is no
                // placeholder and subList(0, 2) shows all of them.
                int showChildCount = childCount - VISIBLE_CHILD_COMMENTS_COUNT;

                if (showChildCount > 0) {
                    output.add(new ShowOlderCommentsViewModel(showChildCount, comment.get_id()));
                }

                List<Comment> visibleChildComments = comment.childComments
                        .subList(Math.max(0, showChildCount), childCount);

                // The same collapse rule then applies again to each visible child's own children.
                addComments(output, visibleChildComments);
            }
        }
    }


    public void setOnCommentLongClickListener(OnCommentLongClickListener onCommentLongClickListener) {
        this.onCommentLongClickListener = onCommentLongClickListener;
    }

    /**
     * Once the id is in the set, the rebuilt list contains every child and no placeholder for this
     * parent.
     */
    private void expandComment(String parentCommentId) {
        // Add the comment's ID as expanded so the shown list updates.
        expandedParentCommentIds.add(parentCommentId);
        updateComments();
    }

    @Nullable
    public Comment getComment(int position) {
        // Returns null for placeholder positions, so callers must check.
        Object item = getItem(position);

        if (item instanceof Comment) {
            return (Comment) item;
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == COMMENT_VIEW_TYPE) {
            DetailedCommentView detailedCommentView = new DetailedCommentView(context,
                    fragmentComments, idKey, idValue);

            return new CommentViewHolder(detailedCommentView);
        } else if (viewType == SHOW_OLDER_COMMENTS_VIEW_TYPE) {
            ShowOlderCommentsView showOlderCommentsView = new ShowOlderCommentsView(context);
            return new ShowOlderCommentsViewHolder(showOlderCommentsView);
        }

        // Any other view type falls back to the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        if (holder instanceof CommentViewHolder && item instanceof Comment) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            Comment comment = (Comment) item;

            // Ids are compared case-insensitively.
            boolean highlight = highlightCommentId != null
                    && highlightCommentId.equalsIgnoreCase(comment.get_id());

            DetailedCommentView commentView = commentViewHolder.commentView;

            commentView.setComment(comment, highlight);
            // Set again on every bind because holders are recycled and the lambda captures this
            // comment. The field is read at click time, so a listener set later still applies.
            // Returning false leaves the long press unhandled when there is no listener.
            commentView.setOnLongClickListener(v -> {
                if (onCommentLongClickListener != null) {
                    onCommentLongClickListener.onCommentLongClick(v, comment);
                    return true;
                } else {
                    return false;
                }
            });

            // Without this, rebinding after a scroll or a rebuild would replay the fade animation.
            if (highlight) {
                highlightCommentId = null;
            }
        } else if (holder instanceof ShowOlderCommentsViewHolder && item instanceof ShowOlderCommentsViewModel) {
            ShowOlderCommentsViewHolder showOlderCommentsViewHolder = (ShowOlderCommentsViewHolder) holder;
            ShowOlderCommentsViewModel olderCommentsViewModel = (ShowOlderCommentsViewModel) item;
            ShowOlderCommentsView showOlderCommentsView = showOlderCommentsViewHolder.showOlderCommentsView;

            showOlderCommentsView.setCommentCount(olderCommentsViewModel.showOlderCommentsCount);
            // Expanding rebuilds the whole list, which removes this placeholder.
            showOlderCommentsView.setOnClickListener(v -> expandComment(olderCommentsViewModel.parentCommentId));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof Comment) {
            return COMMENT_VIEW_TYPE;
        } else if (item instanceof ShowOlderCommentsViewModel) {
            return SHOW_OLDER_COMMENTS_VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Ids come from the comment id's hashCode. A placeholder adds its count, so a placeholder
     * whose hidden count changes gets a new id. A null id falls back to the base adapter.
     */
    @Override
    public long getItemId(int position) {
        Object item = getItem(position);

        if (item instanceof Comment) {
            Comment comment = (Comment) item;

            if (comment.get_id() != null) {
                return comment.get_id().hashCode();
            }
        } else if (item instanceof ShowOlderCommentsViewModel) {
            ShowOlderCommentsViewModel viewModel = (ShowOlderCommentsViewModel) item;

            if (viewModel.parentCommentId != null) {
                return viewModel.parentCommentId.hashCode() + viewModel.showOlderCommentsCount;
            }
        }

        return super.getItemId(position);
    }

    @FunctionalInterface
    public interface OnCommentLongClickListener {
        void onCommentLongClick(View view, Comment comment);
    }

    /**
     * Keeps a typed reference so binding can reach the DetailedCommentView without casting the
     * itemView.
     */
    private static final class CommentViewHolder extends RecyclerView.ViewHolder {

        private final DetailedCommentView commentView;

        private CommentViewHolder(DetailedCommentView commentView) {
            super(commentView);
            this.commentView = commentView;
        }
    }

    private static final class ShowOlderCommentsViewHolder extends RecyclerView.ViewHolder {

        private final ShowOlderCommentsView showOlderCommentsView;

        private ShowOlderCommentsViewHolder(ShowOlderCommentsView showOlderCommentsView) {
            super(showOlderCommentsView);
            this.showOlderCommentsView = showOlderCommentsView;
        }
    }
}
