/*
 * Builds the header shown above a group's timeline. It shows the group's avatar, name,
 * joinable-membership count, archived notice and post composer, plus set-up and invite prompts and
 * buttons that open search, events, media and documents. setGroup stores the group, picks its
 * moments and events modules and redraws everything that depends on the group. setPostCount and
 * setIsFollowingGroupMomentsModule each redraw only the parts that depend on their own value.
 * Click handlers read the fields when tapped, so they always use the group and modules set most
 * recently.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.modules.groups.GroupModuleResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.events.interfaces.CreateEditEventCallback;
import nl.alvinor.socie.module.events.sheets.BottomSheetCreateEditEvent;
import nl.alvinor.socie.module.groups.GroupsViewHelper;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersFragment;
import nl.alvinor.socie.module.groups.manage_group.NameDescriptionFragment;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.module.sharemoment.WritePostView;
import nl.alvinor.socie.util.Util;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

/**
 * Implements CreateEditEventCallback so this view can be handed to the create-event sheet it
 * opens.
 */
public class GroupTimelineHeaderView extends FrameLayout implements CreateEditEventCallback{

	/**
	 * Last value passed to setGroup; while it is null, updateView draws nothing.
	 */
	private GroupResponse group;
	/**
	 * Filled by setGroup with the group's MOMENTS and EVENTS modules; each stays null when the
	 * group lacks that module, and a null group leaves their earlier values in place.
	 */
	private GroupModuleResponse groupMomentsModule, groupEventsModule;
	/**
	 * When true, the notifications prompt is hidden whatever the stored preference says.
	 */
	private boolean isFollowingGroupMomentsModule;



	/**
	 * Defaults to 0, so until setPostCount is called the header treats the group as having no
	 * posts.
	 */
	private int postCount;

	/**
	 * Looked up once here; setGroup gives it the moments module id.
	 */
	private final EnableGroupNotificationsView enableGroupNotificationsView;

	public GroupTimelineHeaderView(Context context) {
		super(context);

		// Inflating into this FrameLayout makes every later findViewById search this header's own
		// children.
		inflate(context, R.layout.group_timeline_header_view, this);

		// Opens the group screen for the current group, passing show_details false and
		// disable_timeline_check true as flags to that screen.
		findViewById(R.id.header_view_group).setOnClickListener(view -> {
			Bundle bundle = new Bundle();
			bundle.putSerializable("group", group);
			bundle.putBoolean("show_details", false);
			bundle.putBoolean("disable_timeline_check", true);
			NavigationHelper.navigate(getContext() , R.id.group_fragment, bundle);
		});

		findViewById(R.id.search_button).setOnClickListener(v -> {
			Bundle bundle = new Bundle();
			// Searching needs a moments module, so the tap is ignored until setGroup() has found one.
			if (groupMomentsModule == null) return;
			bundle.putString("module_id", groupMomentsModule._id);
			if (group != null && group.appendedGroup != null) {
				bundle.putString("group_color", group.appendedGroup.color);
			}
			NavigationHelper.navigate(getContext(), R.id.search_moments_fragment, bundle);
		});

		Button eventsButton = findViewById(R.id.events_button);
		// Util.getEventString picks one of the two string resources for the button label.
		eventsButton.setText(Util.getEventString(getContext(), R.string.common_events, R.string.common_events_scipio));
		eventsButton.setOnClickListener(v ->
				NavigationHelper.navigate(getContext(), R.id.my_events_fragment, getEventsBundle()));

		findViewById(R.id.media_button).setOnClickListener(v ->
				NavigationHelper.navigate(getContext(), R.id.moments_media_screen_fragment, getMediaBundle()));

		// The documents screen receives the same bundle as the media screen: the moments module
		// id, the group and the toolbar color.
		findViewById(R.id.documents_button).setOnClickListener(v ->
				NavigationHelper.navigate(getContext(), R.id.moments_documents_screen_fragment, getMediaBundle()));

		enableGroupNotificationsView = findViewById(R.id.enable_group_notifications_view);
	}

	/**
	 * Resolves both modules from group.appendedGroup before updateView, because the redraw and the
	 * click handlers depend on them.
	 */
	public void setGroup(GroupResponse group) {
		this.group = group;
		if (group != null) {
			groupMomentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
			groupEventsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.EVENTS);

			if (groupMomentsModule != null) {
				enableGroupNotificationsView.setGroupMomentsModuleId(groupMomentsModule._id);
			}
		}
		// Also runs for a null group, but updateView then returns at once and the previous content
		// stays.
		updateView();
	}

	/**
	 * updateSetUpGroup must run before updatePostsText, because updatePostsText reads the set-up
	 * card's visibility.
	 */
	public void setPostCount(int postCount) {
		this.postCount = postCount;
		updateSetUpGroup();
		updatePostsHeader();
		updatePostsText();
	}

	public void setIsFollowingGroupMomentsModule(boolean isFollowingGroupMomentsModule) {
		this.isFollowingGroupMomentsModule = isFollowingGroupMomentsModule;
		// Only the notifications prompt depends on the follow state, so nothing else is redrawn.
		updateEnableGroupNotificationsView();
	}

	private void updateView() {
		if (group == null) return;

		updateAvatar();

		TextView nameText = findViewById(R.id.name_text_view);
		nameText.setText(GroupHelper.getName(getContext(), group.appendedGroup));

		// The count text comes from GroupsViewHelper using the appended group.
		updateCanJoinMembershipCount();

		updateArchived();
		updateWritePost();
		updateSetUpGroup();
		updatePostsText();
		updateInviteMembers();
	}

	private void updateAvatar() {
		String url = GroupHelper.getAvatarUrl(getContext(), group);
		SimpleDraweeView imageView = findViewById(R.id.image_view);
		// The listener is replaced on every redraw and looks the URL up again when tapped.
		imageView.setOnClickListener(new OnImageClickListener());

		// A null or empty avatar URL hides the image instead of showing an empty frame.
		if (TextUtils.isEmpty(url)) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageURI(url);
		}
	}

	private void updateCanJoinMembershipCount() {
		TextView membershipCountText = findViewById(R.id.can_join_membership_count_text_view);

		membershipCountText.setText(
				GroupsViewHelper.getCanJoinMembershipCountText(getContext(), group.appendedGroup));
	}

	private void updateArchived() {
		GroupArchivedView groupArchivedView = findViewById(R.id.group_archived_view);
		// The archived card receives the group only when it is about to be shown.
		if (group.appendedGroup.state == DocumentState.ARCHIVED) {
			groupArchivedView.setGroup(group);
			groupArchivedView.setVisibility(View.VISIBLE);
		} else {
			groupArchivedView.setVisibility(View.GONE);
		}
	}

	private void updateWritePost() {
		WritePostView writePostView = findViewById(R.id.write_post_view);

		// A tap on the composer opens the add-moment sheet, passing on its addEvent flag; the plus
		// button opens the post/event picker.
		writePostView.setOnWritePostClickListener(new WritePostView.OnWritePostClickListener() {
			@Override
			public void onWritePostClick(boolean addEvent) {
				showAddMoment(addEvent);
			}

			@Override
			public void onPlusButtonClick() {
				showAddMomentEventPicker();
			}
		});

		if (group != null && group.canAddEvents()) {
			writePostView.showPlusButton();
		}

		// The composer is hidden for an archived group or when the user may not add moments.
		if ((group.appendedGroup != null && group.appendedGroup.state == DocumentState.ARCHIVED)
				|| !group.canAddMoments()) {
			writePostView.setVisibility(View.GONE);
		} else {
			writePostView.setVisibility(View.VISIBLE);
		}
	}

	private void showAddMoment() {
		showAddMoment(false);
	}

	/**
	 * Does nothing when the group has no moments module or no FragmentManager can be found from
	 * the context.
	 */
	private void showAddMoment(boolean addEvent) {
		FragmentManager fm = ContextHelper.getFragmentManager(getContext());
		if (groupMomentsModule != null && fm != null) {
			AddMomentBottomSheet.newInstanceGroupsModule(groupMomentsModule._id, group.appendedGroup, addEvent)
					.show(fm, "ADD_MOMENT");
		}
	}

	private void showAddEvent() {
		FragmentManager fm = ContextHelper.getFragmentManager(getContext());
		if (fm != null) {

			// Takes the module registered under ModuleType.GROUPS from DataController and opens
			// the event sheet with its id, this group and this view as callback.
			Module eventsModule = DataController.getInstance().getModuleByType(ModuleType.GROUPS.name());
			if (eventsModule != null && eventsModule.get_id() != null) {
				BottomSheetCreateEditEvent bottomSheet = BottomSheetCreateEditEvent.newInstance(eventsModule.get_id(), null, group);
				bottomSheet.setCallback(this);
				bottomSheet.show(fm, "CREATE_EDIT_EVENT");
			}
		}
	}

	/**
	 * Each option dismisses the picker before opening its own sheet, so only one sheet is on
	 * screen at a time.
	 */
	private void showAddMomentEventPicker() {

		GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

		BottomSheetOption bottomSheetOption1 = new BottomSheetOption();
		bottomSheetOption1.setIcon(getContext(), R.string.fa_edit);
		bottomSheetOption1.setLabel(getContext(), R.string.common_create_post);
		bottomSheetOption1.setOnClickListener((View v) -> {
			bottomSheet.dismiss();
			showAddMoment();
		});

		BottomSheetOption bottomSheetOption2 = new BottomSheetOption();
		bottomSheetOption2.setIcon(getContext(), R.string.fa_calendar_plus);
		bottomSheetOption2.setLabel(getContext(), Util.getEventString(getContext(), R.string.events_create_event, R.string.events_create_event_scipio));
		bottomSheetOption2.setOnClickListener((View v) -> {
			bottomSheet.dismiss();
			showAddEvent();
		});

		bottomSheet.setBottomSheetOptions(List.of(bottomSheetOption1, bottomSheetOption2));
		bottomSheet.show();
	}

	/**
	 * Both callbacks are empty, so creating or updating an event through the sheet does not change
	 * this header.
	 */
	@Override
	public void didAddEvent(String id, DateTime dateTime) {
	}

	@Override
	public void didUpdateEvent(String id) {
	}

	/**
	 * Shows the set-up card with up to two prompts, one to add a description and one to write the
	 * first post.
	 */
	private void updateSetUpGroup() {
		boolean show = false;
		int groupColor = 0;
		if (group != null) {
			groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);
		}

		// Only an admin of a group created within the last seven days and not archived sees
		// prompts. For example, a group created three days ago has a creation time after now minus
		// seven days and qualifies; one created eight days ago does not.
		if (GroupHelper.isCurrentUserAdmin(group) && group.getCreated().isAfter(
				LocalDateTime.now().minusDays(7)) && group.appendedGroup.state != DocumentState.ARCHIVED) {

			GroupFurtherSetUpView addDescriptionView = findViewById(R.id.add_description_set_up_view);
			// The description prompt shows while the group's about text is null or empty; tapping
			// it opens the name/description sheet in the hosting fragment's child manager.
			if (TextUtils.isEmpty(group.about)) {
				show = true;

				addDescriptionView.setIconText(R.string.fa_info_circle);
				addDescriptionView.setIconTextColor(groupColor);
				addDescriptionView.setText(R.string.groups_add_description);
				addDescriptionView.setVisibility(View.VISIBLE);
				addDescriptionView
						.setOnClickListener(v -> NameDescriptionFragment.newInstance(group).show(FragmentManager.findFragment(GroupTimelineHeaderView.this).getChildFragmentManager(), "NAME_DESCRIPTION"));
			} else  {
				addDescriptionView.setVisibility(View.GONE);
			}

			GroupFurtherSetUpView writeFirstPostView = findViewById(R.id.write_first_post_set_up_view);
			// The first-post prompt shows while postCount is 0.
			if (postCount == 0) {
				show = true;

				writeFirstPostView.setIconText(R.string.fa_edit);
				writeFirstPostView.setIconTextColor(groupColor);
				writeFirstPostView.setText(R.string.common_write_first_post);
				writeFirstPostView.setVisibility(View.VISIBLE);
				writeFirstPostView.setOnClickListener(v -> showAddMoment());
			} else {
				writeFirstPostView.setVisibility(View.GONE);
			}
		}

		View setUpGroupViewGroup = findViewById(R.id.set_up_group_view_group);
		// The outer card shows when at least one prompt was shown. When the admin, age or archive
		// check fails, the inner prompts keep their old state but the outer card hides them.
		if (show) {
			setUpGroupViewGroup.setVisibility(View.VISIBLE);
		} else {
			setUpGroupViewGroup.setVisibility(View.GONE);
		}
	}

	private void updateInviteMembers() {
		View inviteMembersViewGroup = findViewById(R.id.invite_members_view_group);
		// Shown only while the membership count is at most 1 and the user can add members; a count
		// of 1 shows it, 2 hides it.
		if (GroupHelper.canAddMembers(group) && group.appendedGroup.membershipCount <= 1) {
			inviteMembersViewGroup.setVisibility(View.VISIBLE);
		} else  {
			inviteMembersViewGroup.setVisibility(View.GONE);
		}

		findViewById(R.id.invite_members_button).setOnClickListener(view -> InviteMembersFragment.show(view, group));
	}

	private void updatePostsHeader() {
		View postsHeaderViewGroup = findViewById(R.id.posts_header_view_group);
		// The posts header is hidden while there are no posts.
		if (postCount == 0) {
			postsHeaderViewGroup.setVisibility(View.GONE);
		} else {
			postsHeaderViewGroup.setVisibility(View.VISIBLE);
		}
	}

	private void updatePostsText() {
		View setUpGroupViewGroup = findViewById(R.id.set_up_group_view_group);
		View noPostsSharedTextView = findViewById(R.id.no_posts_shared_text_view);

		// The no-posts text appears only when the set-up card is hidden, so a new admin sees the
		// prompts instead of the empty message.
		if (postCount == 0 && setUpGroupViewGroup.getVisibility() != View.VISIBLE) {
			noPostsSharedTextView.setVisibility(View.VISIBLE);
		} else {
			noPostsSharedTextView.setVisibility(View.GONE);
		}
	}

	private void updateEnableGroupNotificationsView() {
		Membership me = DataController.getInstance().getMeMembership();
		// Counts as prompted when a non-zero long is stored under the membership id plus
		// "_group_notification_prompted" plus the moments module id. For membership "m1" and
		// module "g1" the key is "m1_group_notification_promptedg1". A missing key reads 0, and
		// without a membership or moments module it never counts as prompted.
		boolean groupNotificationsPrompted = me != null && groupMomentsModule != null &&
				PreferenceManager.getDefaultSharedPreferences(getContext()).
						getLong(me.get_id() + "_group_notification_prompted" + groupMomentsModule._id, 0) != 0;
		if (isFollowingGroupMomentsModule || groupNotificationsPrompted) {
			enableGroupNotificationsView.setVisibility(View.GONE);
		} else {
			// The icon color is set only when group data is present; otherwise it keeps its
			// previous color.
			if (group != null && group.appendedGroup != null) {
				enableGroupNotificationsView.setIconColor(ColorHelper.parseColor(group.appendedGroup.color));
			}
			enableGroupNotificationsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the events screen's arguments: the events module id, a toolbar color parsed from the
	 * group color and the group itself, each only when available.
	 */
	private Bundle getEventsBundle() {
		Bundle bundle = new Bundle();
		if (groupEventsModule != null) {
			bundle.putString("module_id", groupEventsModule._id);
		}
		if (group != null && group.appendedGroup != null && group.appendedGroup.color != null) {
			bundle.putInt("toolbar_color", ColorHelper.parseColor(group.appendedGroup.color));
		}
		if (group != null) {
			bundle.putSerializable("group", group);
		}
		return bundle;
	}

	/**
	 * Unlike the events bundle, this one uses the moments module id, and it adds the group only
	 * when appendedGroup is present.
	 */
	private Bundle getMediaBundle() {
		Bundle bundle = new Bundle();
		if (groupMomentsModule != null) {
			bundle.putString("module_id", groupMomentsModule._id);
		}
		if (group != null && group.appendedGroup != null) {
			bundle.putSerializable("group", group);
			if (group.appendedGroup.color != null) {
				bundle.putInt("toolbar_color", ColorHelper.parseColor(group.appendedGroup.color));
			}
		}
		return bundle;
	}

	/**
	 * Opens the avatar full screen in a MediaViewerFragment, shown as a child of the fragment that
	 * hosts the tapped view.
	 */
	private class OnImageClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			String url = GroupHelper.getAvatarUrl(getContext(), group);
			if (!TextUtils.isEmpty(url)) {
				FragmentManager fm = FragmentManager.findFragment(view).getChildFragmentManager();
				MediaViewerFragment.newInstance(url).show(fm, "MEDIA_VIEWER");
			}
		}
	}
}
