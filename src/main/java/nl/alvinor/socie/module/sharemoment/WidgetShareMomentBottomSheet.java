/*
 * Builds and shows an action sheet for one moment, offering copy text, select text, pin or unpin,
 * edit, remove and report, each added only when its condition holds at the moment show() runs. The
 * options are BottomSheetOption objects handed to the GenericBottomSheet base through
 * setBottomSheetOptions just before super.show(). Removing asks for confirmation, sends a delete
 * request through VolleyFeedLoader and then tells the list fragments of the current MainActivity
 * tab to drop the moment. Pinning sends a pin request and marks data for refresh in
 * DataController. setCanUserPin must be called before show() for pinning to be offered, and
 * dismiss() notifies an optional close listener.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.dialog.base.BottomSheetTextSelect;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.Util;

public class WidgetShareMomentBottomSheet extends GenericBottomSheet {

    /**
     * The moment whose actions are offered; show() and every click handler read it directly, so
     * its state at click time decides what is sent.
     */
    private final Moment moment;
    // Null if not posted in group
    private final AppendedGroup group;
    /**
     * Defaults to false, so the pin option stays hidden unless setCanUserPin(true) is called
     * before show().
     */
    private boolean canUserPin;

    public WidgetShareMomentBottomSheet(@NonNull Context context, Moment moment) {
        // Delegates with a null group, so the moment is handled as not posted in a group: edit
        // opens the plain editor, it is never treated as archived, and a successful pin marks no
        // group id.
        this(context, moment, null);
    }

    public WidgetShareMomentBottomSheet(@NonNull Context context, Moment moment, AppendedGroup group) {
        super(context);
        this.moment = moment;
        this.group = group;
    }

    /**
     * Asks for confirmation first; only a successful delete response shows the snackbar, marks the
     * overview for update and removes the moment from the visible fragments, while Cancel does
     * nothing.
     */
    private void showDialogDelete(final Moment moment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.moments_remove_post);
        builder.setMessage(R.string.moments_remove_post_confirm);
        builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
                    @Override
                    public void onResponse(Void result) {
                        SnackbarHelper.showSocieSuccessSnackbar(WidgetShareMomentBottomSheet.this.getContext(), R.string.common_removed);

                        // Records OVERVIEW as the module type to update, the same value the pin
                        // path passes as ModuleType.OVERVIEW.name().
                        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                        // Drops the moment from the on-screen lists directly instead of waiting
                        // for a reload.
                        removeMomentInFragment(moment.get_id());
                    }
                };

                VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
                loader.deleteMoment(moment.module_id, moment.get_id());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Works only when the context resolves to a MainActivity, and then looks only at the direct
     * child fragments of its selected fragment. Each FragmentShareMoment, GroupsModuleFragment or
     * GroupTimelineFragment found there is told to drop the id; other fragments are skipped, and
     * outside MainActivity nothing happens.
     */
    private void removeMomentInFragment(String momentId) {
        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof MainActivity) {
            List<Fragment> fragments = ((MainActivity) activity).getSelectedFragment()
                    .getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof FragmentShareMoment) {
                    ((FragmentShareMoment) fragment).onMomentRemoved(momentId);
                } else if (fragment instanceof GroupsModuleFragment) {
                    ((GroupsModuleFragment) fragment).removeMoment(momentId);
                } else if (fragment instanceof GroupTimelineFragment) {
                    ((GroupTimelineFragment) fragment).removeMoment(momentId);
                }
            }
        }
    }

    @Override
    public void show() {

        final Context context = getContext();

        ArrayList<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        // Both text options need a body; a null or empty body hides them.
        if (!TextUtils.isEmpty(moment.body)) {
            // Copy/Text select
            BottomSheetOption bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setLabel(context.getString(R.string.common_copy_text));
            bottomSheetOption.setLabelTextColor(context.getResources().getColor(R.color.txtPrimary));
            bottomSheetOption.setIcon(context.getString(R.string.fa_copy));
            bottomSheetOption.setIconTextColor(context.getResources().getColor(R.color.btnBottomText));
            bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha_large_radius);
            bottomSheetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags are rendered through TagHelper using the mentioned memberships, and
                    // toString() then drops the spans, so the clipboard gets the plain rendered
                    // text.
                    CharSequence textToCopy = TagHelper.getTextWithTagSpans(getContext(),
                            moment.body, moment.mentionedMemberships);
                    ClipboardHelper.copyToClipBoard(context, textToCopy.toString());
                    dismiss();
                }
            });
            bottomSheetOptions.add(bottomSheetOption);

            bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setLabel(context.getString(R.string.common_text_select));
            bottomSheetOption.setLabelTextColor(context.getResources().getColor(R.color.txtPrimary));
            bottomSheetOption.setIcon(context.getString(R.string.fa_i_cursor));
            bottomSheetOption.setIconTextColor(context.getResources().getColor(R.color.btnBottomText));
            bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha_large_radius);
            bottomSheetOption.setOnClickListener(view -> {
                BottomSheetTextSelect bottomSheet = new BottomSheetTextSelect(getContext());
                // The select sheet receives the raw body, without the tag rendering used by copy.
                bottomSheet.show(moment.body);
                dismiss();
            });
            bottomSheetOptions.add(bottomSheetOption);
        }

        // The label depends on the current state: a pinned moment offers unpin, an unpinned one
        // offers pin.
        if (canUserPin) {
            // Pin/Unpin
            @StringRes int pinUnpinString = moment.isPinned ? R.string.moments_unpin_message :
                    R.string.moments_pin_message;
            BottomSheetOption bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setIcon(getContext(), R.string.fa_thumbtack);
            bottomSheetOption.setLabel(getContext(), pinUnpinString);
            // Unlike most options, this handler does not dismiss right away; the sheet closes only
            // from onResponse after the request succeeds.
            bottomSheetOption.setOnClickListener(view -> {
                VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>() {
                    @Override
                    public void onResponse(Void result) {
                        SnackbarHelper.showSocieSuccessSnackbar(WidgetShareMomentBottomSheet.this.getContext(), R.string.common_saved);
                        // Marks the moment's module and the overview for update, and also passes
                        // the group id when the moment lives in a group.
                        DataController.getInstance().setObjectIdToUpdate(moment.module_id);
                        DataController.getInstance().setModuleTypeToUpdate(ModuleType.OVERVIEW.name());

                        if (group != null) {
                            DataController.getInstance().setObjectIdToUpdate(group._id);
                        }

                        dismiss();
                    }
                };
                VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
                // Sends the opposite of the current state, so a pinned moment is sent false. The
                // local moment.isPinned is not changed here.
                loader.pinMoment(moment.module_id, moment.get_id(), !moment.isPinned);
            });
            bottomSheetOptions.add(bottomSheetOption);
        }

        Membership meMembership = DataController.getInstance().getMeMembership();
        // Ownership needs a non-empty membership_id equal to the current user's membership id, so
        // a moment without membership_id is never owned.
        boolean isOwner = !TextUtils.isEmpty(moment.membership_id) && moment.membership_id.equals(meMembership.get_id());
        // Counts as archived only when a group was given and its state is ARCHIVED.
        boolean isArchived = group != null && group.state == DocumentState.ARCHIVED;

        //Edit
        if (isOwner && !isArchived) {
            // Edit is offered only to the owner and only outside archived groups; an admin who is
            // not the owner does not get it.
            BottomSheetOption bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setLabel(context.getString(R.string.common_edit));
            bottomSheetOption.setLabelTextColor(getContext().getResources().getColor(R.color.txtPrimary));
            bottomSheetOption.setIcon(context.getString(R.string.fa_edit));
            bottomSheetOption.setIconTextColor(getContext().getResources().getColor(R.color.btnBottomText));
            bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha_large_radius);
            bottomSheetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditClicked();
                    dismiss();
                }
            });
            bottomSheetOptions.add(bottomSheetOption);
        }

        //Remove
        if (isOwner || SocieAuthHandler.getInstance().hasRole(moment.community_id, meMembership.get_id(),
                "admin")) {
            // Remove is offered to the owner or to anyone with the admin role in the moment's
            // community, and unlike edit it also appears in archived groups.
            BottomSheetOption bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setLabel(context.getString(R.string.common_remove));
            bottomSheetOption.setLabelTextColor(getContext().getResources().getColor(R.color.txtRed));
            bottomSheetOption.setIcon(context.getString(R.string.fa_thrash_alt));
            bottomSheetOption.setIconTextColor(getContext().getResources().getColor(R.color.txtRed));
            bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha_large_radius);
            bottomSheetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog is built and shown before this sheet dismisses; its
                    // callbacks still go through this sheet's context.
                    showDialogDelete(moment);
                    dismiss();
                }
            });
            bottomSheetOptions.add(bottomSheetOption);
        }

        //  REPORT
        BottomSheetOption bottomSheetOption = new BottomSheetOption();
        // Report is added without any condition, for every user and every moment.
        bottomSheetOption.setLabel(context.getString(R.string.common_report));
        bottomSheetOption.setLabelTextColor(getContext().getResources().getColor(R.color.txtPrimary));
        bottomSheetOption.setIcon(context.getString(R.string.fa_flag));
        bottomSheetOption.setIconTextColor(getContext().getResources().getColor(R.color.btnBottomText));
        bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha_large_radius);
        bottomSheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportClicked();
                dismiss();
            }
        });
        bottomSheetOptions.add(bottomSheetOption);

        // The options must reach the base before super.show(), which renders them.
        setBottomSheetOptions(bottomSheetOptions);

        super.show();
    }

    /**
     * Needs a FragmentManager from the context; without one, nothing is shown. The report sheet
     * gets the module id and the moment id under the key moment_id.
     */
    private void onReportClicked() {
        FragmentManager fm = ContextHelper.getFragmentManager(getContext());
        if (fm != null && moment != null) {
            BottomSheetUserReport dialog = BottomSheetUserReport
                    .newInstance(moment.module_id, null, "moment_id", moment.get_id());
            dialog.show(fm, "CREATE_USER_REPORT");
            dialog.setOnCloseListener(new nl.alvinor.socie.module.account.user_report.BottomSheetUserReportListener() {
                @Override
                public void change(BottomSheetUserReport userReport) {
                    // When the report sheet closes, dismiss() runs on this sheet again, which also
                    // notifies onCloseListener again.
                    dismiss();
                }
            });
        }
    }

    /**
     * Picks the group editor when a group was given and the plain editor otherwise. The editor is
     * shown only when the context resolves to a FragmentActivity; otherwise it is created and left
     * unshown.
     */
    private void onEditClicked() {

        AddMomentBottomSheet dialog;
        // Posted in group
        if (this.group != null) {
            dialog = AddMomentBottomSheet.newInstanceGroupsModule(moment.module_id,
                    moment.get_id(), this.group);
        } else {
            dialog = AddMomentBottomSheet.newInstance(moment.module_id,
                    moment.get_id());
        }

        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "EDIT_MOMENT");
        }
    }

    /**
     * Called from dismiss(), so it fires on every dismiss, including repeat calls.
     */
    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener onCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * The base dismiss runs first and the listener afterwards, so the listener sees the sheet
     * already closing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * Read only inside show(), so a change made after show() takes effect only on the next show().
     */
    public void setCanUserPin(boolean canUserPin) {
        this.canUserPin = canUserPin;
    }
}
