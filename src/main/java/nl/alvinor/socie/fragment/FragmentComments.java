/*
 * Lists the comments on one item, named by an id key and id value inside a module, and lets the
 * user add, edit, remove, copy, react to or report a comment. onCreateView reads the arguments and
 * wires the views. onViewCreated then starts the loads through VolleyFeedLoader, which is given
 * this fragment; the public onCommentsResult, onRequestFailed and onCommentDeletedResult methods
 * take its results. Every result is copied into the one comments list that the adapter is handed,
 * so that list is refilled in place rather than replaced. A long press on a row opens a bottom
 * sheet whose options depend on whether the current membership wrote the comment or holds the
 * admin role in its community.
 */
package nl.alvinor.socie.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.dialog.base.BottomSheetTextSelect;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.moments.Comment;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.sharemoment.AddCommentBottomSheet;
import nl.alvinor.socie.module.sharemoment.comments.CommentsAdapter;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;

public class FragmentComments extends Fragment {

    private RecyclerView listView;
    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Final and shared: each result clears and refills this same instance, the adapter is given it
     * through setComments, and onStop reads it to mark comments as viewed.
     */
    private final List<Comment> comments = new ArrayList<>();
    private CommentsAdapter commentsAdapter;

    /**
     * idKey and idValue together name the commented object; an idKey of "birthdays" skips the
     * followers request and changes the key the follow switch uses.
     */
    private String idKey;
    private String idValue;
    private String module_id;
    private String page_id;
    /**
     * Id of a comment to scroll to once; updateListView sets it back to null after the comment is
     * found, so later reloads do not jump back to it.
     */
    private String highlightCommentId;
    // GROUP
    private AppendedGroup group;

    /**
     * The keys written here must match those readBundle reads; comment_id ends up in
     * highlightCommentId.
     */
    private static FragmentComments newInstance(String module_id, String page_id, String idKey, String idValue, String comment_id) {
        FragmentComments fragmentComments = new FragmentComments();
        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("page_id", page_id);
        args.putString("idKey", idKey);
        args.putString("idValue", idValue);
        args.putString("comment_id", comment_id);
        fragmentComments.setArguments(args);
        return fragmentComments;
    }

    /**
     * The group is read back in readBundle with a cast to AppendedGroup, so anything else passed
     * here fails with a ClassCastException when the fragment is created.
     */
    public static FragmentComments newInstanceGroupsModule(
            String module_id, String page_id, String idKey, String idValue, String comment_id, Serializable group) {
        FragmentComments fragmentComments = newInstance(module_id, page_id, idKey, idValue, comment_id);
        // The arguments were just set by newInstance, so this check only guards the call chain.
        if (fragmentComments.getArguments() != null) {
            fragmentComments.getArguments().putSerializable("group", group);
        }
        return fragmentComments;
    }

    /**
     * A null bundle leaves every field null, which makes onCreateView return the bare layout.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            module_id = bundle.getString("module_id");
            page_id = bundle.getString("page_id");
            idKey = bundle.getString("idKey");
            idValue = bundle.getString("idValue");
            highlightCommentId = bundle.getString("comment_id");
            // GROUP
            group = (AppendedGroup) bundle.getSerializable("group");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_comments, container, false);

        readBundle(getArguments());
        // Without both ids nothing is wired up, and loadingViewHelper, swipeRefreshLayout and
        // listView stay null.
        if (idKey == null || idValue == null) {
            return rootView;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), rootView, null);
        // The loading state stays until the first result replaces it with the list or the empty or
        // failure text.
        loadingViewHelper.loading();

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh only starts a reload; the spinner is stopped in onCommentsResult.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getComments();
            }
        });

        TextView tvNotificationToggleLabel = rootView.findViewById(R.id.tvNotificationToggleLabel);
        tvNotificationToggleLabel.setText(R.string.news_follow_comments);

        // Bound here, again in onViewCreated, and on each reload from the focus observer, each
        // time with a new FollowViewHelper.
        updateFollowSwitch(rootView);

        listView = rootView.findViewById(R.id.listView);
        listView.setLayoutManager(new RecyclerScrollLayoutManager(getContext()));

        // The add sheet is a child fragment and receives the group, so a comment posted from a
        // groups module keeps that context.
        rootView.findViewById(R.id.etComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GROUP
                AddCommentBottomSheet.newInstanceGroupsModule(module_id, idKey, idValue, group).show(getChildFragmentManager(), "ADD_COMMENT");
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load waits until the view exists, because the results write to the views found
        // in onCreateView.
        getComments();

        updateFollowSwitch(requireView());

        // Registers a second reload of both comments and follow state with ViewHelper, in addition
        // to the first load above.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            getComments();
            updateFollowSwitch(view);
        });
    }

    /**
     * Sends two independent requests, comments and followers, and none at all once the fragment is
     * detached or removing.
     */
    private void getComments() {
        if (isFragmentUIActive()) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getComments(module_id, idKey, idValue);

            if (!idKey.equalsIgnoreCase("birthdays")) {
                volleyFeedLoader = new VolleyFeedLoader(this, getContext());
                volleyFeedLoader.getFollowers(idKey, idValue);
            }
        }
    }

    /**
     * Scrolling is asked for only when the new list is longer than the one held, for example 4
     * held and 5 arriving; an edit that keeps 5 comments does not scroll.
     */
    public void onCommentsResult(List<Comment> commentList) {
        boolean scrollToBottom = false;
        if (this.comments != null && this.comments.size() < commentList.size()) {
            scrollToBottom = true;
        }

        // Stops the spinner for both pull-to-refresh and automatic loads.
        swipeRefreshLayout.setRefreshing(false);

        // clear plus addAll keeps the list instance the adapter already holds.
        comments.clear();
        comments.addAll(commentList);
        updateListView(scrollToBottom);
    }

    /**
     * Shows the no-results state with the failure text.
     */
    public void onRequestFailed() {
        loadingViewHelper.noResults();
        loadingViewHelper.setText(R.string.common_status_failed);
    }

    /**
     * Repeats the active check because the result can arrive after the fragment has left its
     * activity.
     */
    private void updateListView(boolean scrollToBottom) {
        if (!isFragmentUIActive()) {
            return;
        }

        if (comments.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.common_comments_empty_text);
            loadingViewHelper.setIcon("FAS_f075");
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();
            // The adapter and its long-click listener are set up only on the first non-empty
            // result; later results hand the refilled list to it again.
            if (commentsAdapter == null) {
                commentsAdapter = new CommentsAdapter(this, highlightCommentId, idKey, idValue);
                commentsAdapter.setComments(comments);
                commentsAdapter.setOnCommentLongClickListener((v, comment) -> {
                    // Tints the pressed row gray and resets it to white 300 ms later. Timer runs
                    // its task on its own thread, so the reset goes back through runOnUiThread and
                    // is skipped if the fragment is no longer active by then.
                    v.setBackgroundColor(getResources().getColor(R.color.bg_label_light_gray_alpha));

                    if (getActivity() != null) {
                        getActivity().getWindow().getDecorView().post(
                                () -> new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (isFragmentUIActive() && getActivity() != null) {
                                            getActivity().runOnUiThread(() -> v.setBackgroundColor(getResources().getColor(R.color.white)));
                                        }
                                    }
                                }, 300));
                    }

                    // The action sheet opens at once and does not wait for the tint to clear.
                    showCommentDialog(comment);
                });
                listView.setAdapter(commentsAdapter);
            } else {
                commentsAdapter.setComments(comments);
                if (scrollToBottom) {
                    // Scrolls toward the end so a newly added comment comes into view.
                    listView.smoothScrollToPosition(commentsAdapter.getItemCount());
                }
            }

            // Linear search for the first comment whose id matches, ignoring case; a match at the
            // third row gives position 2. If no row matches, the id stays set and the search runs
            // again on the next result.
            if (highlightCommentId != null) {
                Integer highlightPosition = null;
                for (int itemCount = 0; itemCount < commentsAdapter.getItemCount(); itemCount++) {
                    Comment comment = commentsAdapter.getComment(itemCount);
                    if (comment != null && highlightCommentId.equalsIgnoreCase(comment.get_id())) {
                        highlightPosition = itemCount;
                        break;
                    }
                }

                if (highlightPosition != null) {
                    listView.scrollToPosition(highlightPosition);
                    highlightCommentId = null;
                }
            }
        }
    }

    /**
     * After a delete, reloads the list and records the item id, the module id and the module type
     * OVERVIEW as needing an update in DataController.
     */
    public void onCommentDeletedResult() {
        getComments();
        UtilAnalytics.logEvent(getContext(), "COMMENT_REMOVED");
        ToastHelper.showSocieToast(getContext(), R.string.common_removed);
        DataController.getInstance().setObjectIdToUpdate(idValue);
        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    /**
     * All seven options are built first, and only a subset is added further down, in the fixed
     * order profile, copy and select, emojis, edit, remove, report.
     */
    private void showCommentDialog(Comment comment) {
        if (getContext() == null) {
            return;
        }

        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(requireContext());
        ArrayList<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        BottomSheetOption memberShipBottomSheetOption = new BottomSheetOption();
        memberShipBottomSheetOption.setLabel(getString(R.string.common_view_profile));
        memberShipBottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
        memberShipBottomSheetOption.setIcon(getString(R.string.fa_user));
        memberShipBottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
        memberShipBottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        memberShipBottomSheetOption.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            openMembership(comment.appendedMembership);
        });

        BottomSheetOption copyBottomSheetOption = new BottomSheetOption();
        copyBottomSheetOption.setLabel(getString(R.string.common_copy_text));
        copyBottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
        copyBottomSheetOption.setIcon(getString(R.string.fa_copy));
        copyBottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
        copyBottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        copyBottomSheetOption.setOnClickListener(view -> {
            genericBottomSheet.dismiss();

            if (getContext() != null) {
                // Builds text from the body and its mentioned memberships and copies only the
                // plain string form, so span styling is dropped.
                String messageText = TagHelper.getTextWithTagSpans(getContext(), comment.body, comment.mentionedMemberships).toString();
                ClipboardHelper.copyToClipBoard(getContext(), messageText);
            }
        });

        BottomSheetOption textSelectBottomSheetOption = new BottomSheetOption();
        textSelectBottomSheetOption.setLabel(getContext().getString(R.string.common_text_select));
        textSelectBottomSheetOption.setLabelTextColor(getContext().getResources().getColor(R.color.txtPrimary));
        textSelectBottomSheetOption.setIcon(getContext().getString(R.string.fa_i_cursor));
        textSelectBottomSheetOption.setIconTextColor(getContext().getResources().getColor(R.color.btnBottomText));
        textSelectBottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha_large_radius);
        // Unlike the copy option, text selection shows the raw body.
        textSelectBottomSheetOption.setOnClickListener(view -> {
            BottomSheetTextSelect textSelectBottomSheetDialog
                    = new BottomSheetTextSelect(getContext());
            textSelectBottomSheetDialog.show(comment.body);
            genericBottomSheet.dismiss();
        });

        BottomSheetOption emojiBottomSheetOption = new BottomSheetOption();
        emojiBottomSheetOption.setLabel(getString(R.string.common_emojis_view));
        emojiBottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
        emojiBottomSheetOption.setIcon(getString(R.string.fa_smile_o));
        emojiBottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
        emojiBottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        // Navigates with idKey "comments" and the comment id as idValue, the same keys
        // FragmentEmoji reads; FragmentEmoji hides its follow header for that idKey.
        emojiBottomSheetOption.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("module_id", module_id);
            bundle.putString("page_id", page_id);
            bundle.putString("idKey", "comments");
            bundle.putString("idValue", comment.get_id());
            NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
        });

        BottomSheetOption editBottomSheetOption = new BottomSheetOption();
        editBottomSheetOption.setLabel(getString(R.string.common_edit));
        editBottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
        editBottomSheetOption.setIcon(getString(R.string.fa_edit));
        editBottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
        editBottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        // Reuses the add sheet, passing the comment id so it edits that comment, under the tag
        // EDIT_COMMENT.
        editBottomSheetOption.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            // GROUP
            AddCommentBottomSheet.newInstanceGroupsModule(module_id, idKey, idValue, comment.get_id(), group)
                    .show(getChildFragmentManager(), "EDIT_COMMENT");
        });

        BottomSheetOption removeBottomSheetOption = new BottomSheetOption();
        removeBottomSheetOption.setLabel(getString(R.string.common_remove));
        removeBottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
        removeBottomSheetOption.setIcon(getString(R.string.fa_trash_alt));
        removeBottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtRed));
        removeBottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
        // Removal goes through the confirmation dialog before any request is sent.
        removeBottomSheetOption.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            dialogConfirm(comment.get_id());
        });

        BottomSheetOption flagBottomSheetOption = new BottomSheetOption();
        flagBottomSheetOption.setLabel(getString(R.string.common_report));
        flagBottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
        flagBottomSheetOption.setIcon(getString(R.string.fa_flag));
        flagBottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
        flagBottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        flagBottomSheetOption.setOnClickListener(view -> {
            genericBottomSheet.dismiss();

            if (getContext() == null) {
                return;
            }

            // The report sheet uses the fragment manager found from the context, not this
            // fragment's child manager; if none is found, nothing is shown.
            FragmentManager fragmentManager = ContextHelper.getFragmentManager(getContext());
            if (fragmentManager != null) {
                BottomSheetUserReport bottomSheetUserReport =
                        BottomSheetUserReport.newInstance(module_id, page_id, "comment_id", comment.get_id());
                bottomSheetUserReport.show(fragmentManager, "CREATE_USER_REPORT");
            }
        });

        // With no current membership, only profile, copy and select, emojis and report can appear.
        Membership meMembership = DataController.getInstance().getMeMembership();

        bottomSheetOptions.add(memberShipBottomSheetOption);
        if (comment.body != null && !comment.body.isEmpty()) {
            bottomSheetOptions.add(copyBottomSheetOption);
            bottomSheetOptions.add(textSelectBottomSheetOption);
        }
        bottomSheetOptions.add(emojiBottomSheetOption);
        // Edit is offered only to the author; ids are compared ignoring case.
        if (meMembership != null && meMembership.get_id().equalsIgnoreCase(comment.membership_id)) {
            bottomSheetOptions.add(editBottomSheetOption);
        }
        // Remove is offered to the author or to a membership with the admin role in the comment's
        // community.
        if (meMembership != null && (meMembership.get_id().equalsIgnoreCase(comment.membership_id)
                || SocieAuthHandler.getInstance().hasRole(comment.community_id, meMembership.get_id(), "admin"))) {
            bottomSheetOptions.add(removeBottomSheetOption);
        }
        bottomSheetOptions.add(flagBottomSheetOption);
        genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);

        genericBottomSheet.show();
    }

    public void openMembership(AppendedMembership appendedMembership) {
        MembershipHelper.openMembership(getContext(), appendedMembership);
    }

    /**
     * Confirms before deleting; the positive button starts deleteComment, and its result arrives
     * in onCommentDeletedResult.
     */
    private void dialogConfirm(final String comment_id) {
        if (getContext() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.moments_remove_comment);
        builder.setMessage(R.string.moments_remove_comment_confirm);
        builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(FragmentComments.this, getContext());
                volleyFeedLoader.deleteComment(comment_id);
            }
        });
        // The empty handler leaves only the dialog's default dismiss on cancel.
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });

        // The positive button is fetched only after show, since AlertDialog creates its buttons
        // when shown.
        if (isFragmentUIActive()) {
            AlertDialog dialog = builder.show();
            Button buttonDelete = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonDelete.setTextColor(getResources().getColor(R.color.txtRed));
        }
    }

    /**
     * Null or empty lists are ignored; the list is passed on as a new ArrayList.
     */
    public void openImageViewer(List<KeyId> images, int position) {
        if (images == null || images.isEmpty()) {
            return;
        }

        MediaViewerFragment newFragment = MediaViewerFragment.newInstance(new ArrayList<>(images), position);
        newFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
    }

    /**
     * Marks each comment loaded so far as viewed in DataController when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (comments != null) {
            for (Comment comment : this.comments) {
                DataController.getInstance().addToViewedContent(comment.get_id());
            }
        }
    }

    /**
     * True only while added, not detached and not being removed; guards loads, list updates and
     * delayed UI work.
     */
    private boolean isFragmentUIActive() {
        return this.isAdded() && !this.isDetached() && !this.isRemoving();
    }

    /**
     * For birthdays the helper gets the key "birthdayMembership_id" instead of idKey; the follow
     * type is always COMMENT.
     */
    private void updateFollowSwitch(View rootView) {
        Switch switchFollow = rootView.findViewById(R.id.switchFollow);

        FollowViewHelper followViewHelper = new FollowViewHelper();
        if ("birthdays".equals(idKey)) {
            followViewHelper.init(getContext(), switchFollow, module_id, "birthdayMembership_id", idValue, "COMMENT");
        } else {
            followViewHelper.init(getContext(), switchFollow, module_id, idKey, idValue, "COMMENT");
        }
    }

}
