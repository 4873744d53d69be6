/*
 * Shows contact information for the community held by DataController: its name, its about text, a
 * locally stored overview picture, website, email and phone rows, address rows, a sponsor view,
 * and the groups requested through VolleyFeedLoader. onViewCreated reads the module id from the
 * arguments and binds the views. It then fills the static content and only afterwards starts the
 * group request, whose response rebuilds the group list. Each information or address row opens a
 * bottom sheet offering an action and a copy-to-clipboard option. The community field is read once
 * and shared by every update method and click listener.
 */
package nl.alvinor.socie.module.contactinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.CommunityInfo;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

public class FragmentContactInfo extends Fragment {

	/**
	 * Assigned in onViewCreated. The update methods call into it without checking for null.
	 */
	private Community community;

	/**
	 * Taken from the "module_id" argument. It stays null when no arguments are given, and in that
	 * case it is passed on as null to the module lookup, the ad helper and the loader.
	 */
	private String moduleId;

	private SimpleDraweeView imagePhoto;
	private TextView textAppName;
	private TextView textGeneralInformation;
	private LinearLayout viewGroups;
	private LinearLayout viewInformation;
	private View viewSponsor;

	public FragmentContactInfo() {
		super(R.layout.fragment_contact_info);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run before initToolbar, updateContents and loadGroups, because all three use
		// moduleId.
		readBundle(getArguments());

		imagePhoto = view.findViewById(R.id.image_photo);
		textAppName = view.findViewById(R.id.text_app_name);
		textGeneralInformation = view.findViewById(R.id.text_general_information);
		viewGroups = view.findViewById(R.id.view_groups);
		viewInformation = view.findViewById(R.id.view_information);
		viewSponsor = view.findViewById(R.id.view_sponsor);

		// Must be set before updateContents, because every update method reads community.
		community = DataController.getInstance().getCommunity();

		initToolbar();
		// updateContents calls updateGroups with no arguments, which leaves the group list empty
		// and hidden until the request below answers.
		updateContents();
		loadGroups();

		UtilAnalytics.logScreen(getContext(), "INFORMATION", null, null);
	}

	private void initToolbar() {
		Module module = DataController.getInstance().getModule(moduleId);
		Toolbar toolbar = requireView().findViewById(R.id.toolbar);
		// When no module matches the id, the toolbar is initialised without a module title.
		if (module != null) {
			ToolbarHelper.init(toolbar, module.getName());
		} else {
			ToolbarHelper.init(toolbar);
		}
	}

	private void readBundle(final Bundle bundle) {
		if (bundle != null) {
			moduleId = bundle.getString("module_id");
		}
	}

	private void loadGroups() {
		View loadingAnimationViewGroup = requireView().findViewById(R.id.loading_animation_view_group);

		// Without the "user" role no request is made. The spinner is hidden, and the group list
		// stays hidden from updateContents.
		if (!SocieAuthHandler.getInstance().hasRole("user")) {
			loadingAnimationViewGroup.setVisibility(View.GONE);
			return;
		}

		// The callbacks run after the request completes. Both success and failure hide the group
		// spinner, and failure first lets the base listener handle the error.
		VolleyFeedLoader.SocieVolleyFeedListener feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]>(getContext()) {
			@Override
			public void onResponse(AppendedGroup... groups) {
				// Replaces whatever groups were shown before. A null or all-null array leaves the
				// list hidden.
				FragmentContactInfo.this.updateGroups(groups);
				loadingAnimationViewGroup.setVisibility(View.GONE);
			}

			@Override
			public void onRequestFailed(final int statusCode, final ErrorMessage error) {
				super.onRequestFailed(statusCode, error);
				loadingAnimationViewGroup.setVisibility(View.GONE);
			}
		};

		VolleyFeedLoader feedLoader = new VolleyFeedLoader(feedListener, getContext());
		feedLoader.getContactInfoGroups(moduleId);
	}

	private void updateContents() {
		updateGeneralText();
		updateImagePhoto();
		updateGroups();
		updateInformation();
		updateSponsor();
	}

	private void updateGeneralText() {
		textAppName.setText(community.getName());
		// The about text starts hidden and is shown only when non-empty, so a community without it
		// shows just its name.
		textGeneralInformation.setVisibility(View.GONE);

		String about = community.getInfo().getAbout();
		if (!TextUtils.isEmpty(about)) {
			if (!TextUtils.isEmpty(about)) {
				TextViewHelper.setLinkifiedText(textGeneralInformation, about);
				textGeneralInformation.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateImagePhoto() {
		// Set default values
		imagePhoto.setVisibility(View.GONE);

		// Show image if exists
		Context context = getContext();
		if (context != null) {
			// The path is a plain concatenation of the files-dir path, a fixed key and the
			// community id. This fragment only reads the file and never writes it, so the picture
			// shows only if the file already exists.
			String path = context.getFilesDir().getPath() + "overview_picture_LAND1024" + community.get_id();
			File file = new File(path);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				imagePhoto.setImageURI(uri);
				// Tapping opens the media viewer on the image id from customization, not on the
				// local file.
				imagePhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						onImagePhotoClicked();
					}
				});
				imagePhoto.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Takes a varargs array. Called with none, it clears the list and hides it.
	 */
	private void updateGroups(final AppendedGroup... groups) {
		viewGroups.removeAllViews();

		if (groups != null) {
			// Null entries are skipped, so they add no row and do not count toward visibility.
			for (final AppendedGroup group : groups) {
				if (group == null) {
					continue;
				}

				WidgetContactInfoGroup contactInfoGroup = new WidgetContactInfoGroup(viewGroups.getContext(), group);
				viewGroups.addView(contactInfoGroup);
				contactInfoGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						GroupHelper.openGroup(getContext(), group);
					}
				});
			}
		}

		viewGroups.setVisibility(viewGroups.getChildCount() == 0 ? View.GONE : View.VISIBLE);
		viewGroups.invalidate();
	}

	private void updateInformation() {
		CommunityInfo info = community.getInfo();
		Context context = viewInformation.getContext();
		viewInformation.removeAllViews();

		// These arrays run in parallel with values and the switch below, with index 0 for website,
		// 1 for email and 2 for phone. Adding a field means extending every one of them.
		int[] iconResources = {R.string.fa_globe, R.string.fa_envelope, R.string.fa_phone};
		int[] labelResources = {R.string.common_website, R.string.common_email_address, R.string.common_phone_number};
		String[] values = new String[3];
		values[0] = info.getWebsite();
		values[1] = info.getEmail();
		values[2] = info.getPhone();
		int[] contextMenuLabelResources = {R.string.common_open_website, R.string.common_compose_email, R.string.common_dial_phone_number};
		int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
		Drawable iconBackground = ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval);
		int iconColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);

		for (int i = 0; i < 3; i++) {
			String value = values[i];
			// Empty or null fields produce no row. If only the email is set, for example, one
			// information row is added before the address rows.
			if (!TextUtils.isEmpty(value)) {
				// Since they have the same anatomy (icon, label and value text) the same widget is used
				String icon = getString(iconResources[i]);
				String label = getString(labelResources[i]);
				String contextMenuLabel = getString(contextMenuLabelResources[i]);

				View.OnClickListener bottomSheetClickListener;
				// Each listener re-reads its field from community.getInfo() at click time instead
				// of using the captured value.
				switch (i) {
					case 0:
						bottomSheetClickListener = new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								ActionHelper.openUrlExternal(getContext(), community.getInfo().getWebsite());
							}
						};
						break;
					case 1:
						bottomSheetClickListener = new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								ActionHelper.openEmailApp(getContext(), community.getInfo().getEmail());
							}
						};
						break;
					case 2:
						bottomSheetClickListener = new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								ActionHelper.openPhoneDialer(getContext(), community.getInfo().getPhone());
							}
						};
						break;
					default:
						bottomSheetClickListener = null;
						break;
				}

				// A row click does not act directly. It opens a bottom sheet with the action above
				// and a copy option.
				View.OnClickListener rowClickListener = new ShowBottomSheetClickListener(contextMenuLabel, icon, label, value, bottomSheetClickListener);

				WidgetGenericRow row = new WidgetGenericRow(context);
				row.setIcon(icon);
				row.setIconBackground(iconBackground);
				row.setIconColor(iconColor);
				row.setPadding(padding, padding, padding, padding);
				row.setText(label);
				row.setTextRight(value);
				row.setOnClickListener(rowClickListener);
				viewInformation.addView(row);
			}
		}

		String mapIcon = getString(R.string.fa_map_marker_alt);
		List<Address> addressList = community.getAddresses();
		if (addressList != null) {
			// Every address adds a row, even when its location text is empty. Opening the maps
			// action uses the single-line form of the address.
			for (final Address address : addressList) {
				String label = getString(R.string.common_location);
				String value = getLocationString(address);

				WidgetGenericRow row = new WidgetGenericRow(context);
				row.setIcon(mapIcon);
				row.setIconBackground(iconBackground);
				row.setIconColor(iconColor);
				row.setPadding(padding, padding, padding, padding);
				row.setText(label);
				row.setTextRight(value);

				View.OnClickListener openLocationClickListener = new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						String query = AddressHelper.getAddressSingleLine(address);
						ActionHelper.openMapsUrlExternal(getContext(), query);
					}
				};
				View.OnClickListener rowClickListener = new ShowBottomSheetClickListener(getString(R.string.common_open_location), mapIcon, label, value, openLocationClickListener);

				row.setOnClickListener(rowClickListener);
				// Allows room for the type line plus a multi-line address.
				row.setTextRightMaxLines(4);
				viewInformation.addView(row);
			}
		}

		// Hidden when no field and no address produced a row.
		viewInformation.setVisibility(viewInformation.getChildCount() == 0 ? View.GONE : View.VISIBLE);
		viewInformation.invalidate();
	}

	/**
	 * Builds the text shown for an address by prefixing each present part with a newline and then
	 * removing the first newline. For type "T" and address "L1\nL2", the builder holds
	 * "\nT\nL1\nL2" and the method returns "T\nL1\nL2". Without a type it returns just "L1\nL2",
	 * and with neither part it returns "".
	 */
	private String getLocationString(Address address) {
		final StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(address.getType())) {
			builder.append("\n");
			builder.append(address.getType());
		}

		String multiLineAddress = AddressHelper.getAddressMultiLine(address);
		if (!TextUtils.isEmpty(multiLineAddress)) {
			builder.append("\n");
			builder.append(multiLineAddress);
		}
		return builder.toString().replaceFirst("\n", "");
	}

	private void updateSponsor() {
		// The view is made visible before the ad helper initialises it. Otherwise it is hidden.
		if (AdvertisementHelper.hasAdvertisement(moduleId)) {
			viewSponsor.setVisibility(View.VISIBLE);
			AdvertisementHelper.initAdvertisement(getContext(), viewSponsor, moduleId);
		} else {
			viewSponsor.setVisibility(View.GONE);
		}
	}

	private void onImagePhotoClicked() {
		// The customization image entry is cast to a raw String map. A missing entry or a missing
		// "_id" makes the tap do nothing.
		Map<String, String> keyIdMap = (Map) DataController.getInstance().getCustomization().getImages().get("overview_picture_LAND1024");
		if (keyIdMap != null) {
			String id = keyIdMap.get("_id");
			if (id != null) {
				KeyId keyId = new KeyId();
				keyId.set_id(id);
				// The viewer receives a one-element list and is shown as a child fragment under
				// the "MEDIA_VIEWER" tag.
				MediaViewerFragment.newInstance(new ArrayList(Collections.singletonList(keyId))).show(getChildFragmentManager(), "MEDIA_VIEWER");
			}
		}
	}

	/**
	 * Static and given everything through its constructor, it builds one group card without
	 * referring to the fragment.
	 */
	private static class WidgetContactInfoGroup extends LinearLayout {

		private WidgetContactInfoGroup(final Context context, final AppendedGroup group) {
			super(context);
			inflate(context, R.layout.widget_contact_info_group, this);

			TextView groupNameTextView = findViewById(R.id.text_group_name);
			TextView groupMemberCountTextView = findViewById(R.id.text_group_member_count);
			SimpleDraweeView avatarImageView = findViewById(R.id.imgAvatar);
			TextView avatarTextView = findViewById(R.id.tvAvatar);

			String avatarUrl = GroupHelper.getAvatarUrl(context, group, true);
			avatarTextView.setText(GroupHelper.getAvatarLetters(group));

			// The avatar letters are set in every case. The image view is hidden when the helper
			// returns no URL.
			if (avatarUrl != null) {
				avatarImageView.setImageURI(Uri.parse(avatarUrl));
				avatarImageView.setVisibility(View.VISIBLE);
			} else {
				avatarImageView.setVisibility(View.GONE);
			}

			// A count of exactly 1 uses the singular string. Every other count, 0 included, uses
			// the plural string with the number filled in.
			String memberCountText = group.membershipCount == 1 ? getResources().getString(R.string.common_member_single) : getResources().getString(R.string.common_members_many, String.valueOf(group.membershipCount));

			groupNameTextView.setText(GroupHelper.getName(getContext(), group));
			groupMemberCountTextView.setText(memberCountText);
		}
	}

	/**
	 * Non-static so it can use the fragment's getContext, getResources and getString when the
	 * sheet is shown.
	 */
	private final class ShowBottomSheetClickListener implements View.OnClickListener {

		private final String bottomSheetMenuText;
		private final String icon;
		private final String name;
		private final String value;
		private final View.OnClickListener bottomSheetClickListener;

		private ShowBottomSheetClickListener(final String bottomSheetMenuText, final String icon, final String name, final String value, final View.OnClickListener bottomSheetClickListener) {
			this.bottomSheetMenuText = bottomSheetMenuText;
			this.icon = icon;
			this.name = name;
			this.value = value;
			this.bottomSheetClickListener = bottomSheetClickListener;
		}

		@Override
		public void onClick(final View v) {
			showBottomSheet();
		}

		private void showBottomSheet() {
			// If the fragment is no longer attached, the click does nothing.
			if (getContext() == null) {
				return;
			}
			final GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
			bottomSheet.setTitle(name);
			bottomSheet.setSubtitleText(value);

			ArrayList<BottomSheetOption> menuOptions = new ArrayList<>();
			// The action option is added only when menu text is given. Every row built in this
			// fragment passes one.
			if (bottomSheetMenuText != null) {
				BottomSheetOption bottomSheetOption = new BottomSheetOption();
				bottomSheetOption.setLabel(bottomSheetMenuText);
				bottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
				bottomSheetOption.setIcon(icon);
				bottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
				bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
				bottomSheetOption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The sheet is dismissed even when no action listener was supplied.
						if (bottomSheetClickListener != null) {
							bottomSheetClickListener.onClick(view);
						}
						bottomSheet.dismiss();
					}
				});
				menuOptions.add(bottomSheetOption);
			}

			// The copy option needs a non-empty value, so an address row with empty text offers
			// only the open-location action.
			if (!TextUtils.isEmpty(value)) {
				BottomSheetOption bottomSheetOption = new BottomSheetOption();
				bottomSheetOption.setLabel(getContext().getString(R.string.common_copy_text));
				bottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
				bottomSheetOption.setIcon(getContext().getString(R.string.fa_copy));
				bottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
				bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
				bottomSheetOption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The context is checked again at tap time, because the sheet can still be
						// open after the fragment detaches.
						if (getContext() != null) {
							ClipboardHelper.copyToClipBoard(getContext(), value);
						}
						bottomSheet.dismiss();
					}
				});
				menuOptions.add(bottomSheetOption);
			}

			bottomSheet.setBottomSheetOptions(menuOptions);
			bottomSheet.show();
		}
	}
}
