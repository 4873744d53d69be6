/*
 * Tile view that starts adding an app for the user. The constructor inflates the tile layout,
 * makes the view its own click listener, and styles an avatar with a plus icon and an add label. A
 * click leads straight to app search, or, when the current community's app type is SOCIE, to a
 * bottom sheet offering search or app creation. An optional switcher bottom sheet, supplied
 * through its setter, is dismissed before navigating to search.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class AddUserAppView extends FrameLayout implements View.OnClickListener {
	private UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet;

	public AddUserAppView(Context context) {
		super(context);
		// Inflation must come first, because initAppIcon and initAddText look up children of the
		// inflated layout with findViewById and would get null without it.
		inflate(context, R.layout.user_app_view, this);
		setOnClickListener(this);
		initAppIcon();
		initAddText();
	}

	@Override
	public void onClick(View view) {
		// The constant sits on the left, so a null app type compares as not SOCIE and goes to
		// search instead of throwing.
		if (!"SOCIE".equalsIgnoreCase(DataController.getInstance().getCommunity().getAppType())) {
			startSearchForAppsActivity();
		} else {
			showAppsSearchCreateBottomSheet();
		}
	}

	/**
	 * Builds two options in fixed order, search first and create second, shows them in a
	 * GenericBottomSheet, and gives each option a listener holding the sheet so it can dismiss it
	 * before acting.
	 */
	private void showAppsSearchCreateBottomSheet() {
		String searchForApps = Util.getSearchForReadableAppType(getContext());

		BottomSheetOption searchForAppsOption = new BottomSheetOption();
		searchForAppsOption.setIcon(getContext(), R.string.fa_search);
		searchForAppsOption.setLabel(searchForApps);

		BottomSheetOption createAppOption = new BottomSheetOption();
		createAppOption.setIcon(getContext(), R.string.fa_plus);
		createAppOption.setLabel(getContext(), R.string.user_memberships_create_app);

		List<BottomSheetOption> options = new ArrayList<>();
		options.add(searchForAppsOption);
		options.add(createAppOption);

		GenericBottomSheet appsSearchCreateBottomSheet = new GenericBottomSheet(getContext());
		appsSearchCreateBottomSheet.setBottomSheetOptions(options);
		appsSearchCreateBottomSheet.show();

		searchForAppsOption.setOnClickListener(new OnSearchClickListener(appsSearchCreateBottomSheet));
		createAppOption.setOnClickListener(new OnCreateClickListener(appsSearchCreateBottomSheet));
	}

	private void startSearchForAppsActivity() {
		// The switcher sheet is only known if setUserAppsSwitcherBottomSheet was called, so a null
		// reference just skips the dismiss.
		if (userAppsSwitcherBottomSheet != null) {
			userAppsSwitcherBottomSheet.dismiss();
		}

		NavigationHelper.navigate(getContext(), R.id.search_apps_fragment);
	}

	private void initAppIcon() {
		int backgroundColor = ContextCompat.getColor(getContext(), R.color.btnSecondaryGray);
		int textColor = ContextCompat.getColor(getContext(), R.color.txtSecondary);
		float textSize = getResources().getDimension(R.dimen.text_size_headline);

		WidgetAvatar appLogoImageView = findViewById(R.id.app_logo_view);
		appLogoImageView.setBackgroundColor(backgroundColor);
		appLogoImageView.setBorderRadiusPercentage(0.25f);
		appLogoImageView.setPlaceholderText(R.string.fa_plus, true);
		appLogoImageView.setPlaceholderTextColor(textColor);
		appLogoImageView.setPlaceholderTextSize(textSize);
	}

	private void initAddText() {
		TextView appNameTextView = findViewById(R.id.app_name_text_view);
		String createText = getContext().getString(R.string.common_add);
		appNameTextView.setText(createText);
	}

	public void setUserAppsSwitcherBottomSheet(UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet) {
		this.userAppsSwitcherBottomSheet = userAppsSwitcherBottomSheet;
	}

	/**
	 * Inner class, so after closing the option sheet it can call the enclosing view's
	 * startSearchForAppsActivity, which also dismisses any switcher sheet.
	 */
	private final class OnSearchClickListener implements View.OnClickListener {
		private final BottomSheetDialog bottomSheetDialog;

		private OnSearchClickListener(BottomSheetDialog bottomSheetDialog) {
			this.bottomSheetDialog = bottomSheetDialog;
		}

		@Override
		public void onClick(View view) {
			bottomSheetDialog.dismiss();
			startSearchForAppsActivity();
		}
	}

	/**
	 * Closes the option sheet first, then opens the demo website through Util.
	 */
	private final class OnCreateClickListener implements View.OnClickListener {
		private final BottomSheetDialog bottomSheetDialog;

		private OnCreateClickListener(BottomSheetDialog bottomSheetDialog) {
			this.bottomSheetDialog = bottomSheetDialog;
		}

		@Override
		public void onClick(View view) {
			bottomSheetDialog.dismiss();
			Util.openDemoWebsite(getContext());
		}
	}
}
