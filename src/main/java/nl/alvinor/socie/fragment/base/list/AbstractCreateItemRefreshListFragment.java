/*
 * Refresh list fragment whose toolbar gets an add item and whose empty state shows a default image
 * and text. Subclasses handle the add click, may hide the add button, and can replace the
 * empty-state content. The same shouldShowAddButton flag gates both the toolbar item and the
 * empty-state button.
 */
package nl.alvinor.socie.fragment.base.list;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.widget.NoResultsView;

public abstract class AbstractCreateItemRefreshListFragment extends AbstractRefreshListFragment {

    @Override
    public void initToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.add_item_menu);
        // The menu is inflated in every case, but the add item is only shown and wired when
        // shouldShowAddButton is true; otherwise it keeps whatever visibility the menu defines.
        if (shouldShowAddButton()) {
            MenuItem item = toolbar.getMenu().findItem(R.id.action_item_add);
            item.setVisible(true);
            item.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus));
            item.setOnMenuItemClickListener(menuItem -> {
                onToolbarAddClick();
                return true;
            });
        }
    }

    /**
     * Override this for defining if the add button should be visible in the toolbar.
     */
    public boolean shouldShowAddButton() {
        return true;
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        noResultsView.setImageResource(R.drawable.media_illustration);
        noResultsView.setText(getString(R.string.common_status_no_results));
    }

    /**
     * Override this for adding custom logic when user clicks the plus icon in the toolbar.
     */
    public abstract void onToolbarAddClick();

    public void setNoResultsView(@StringRes int text, @DrawableRes int image, @StringRes int buttonText, View.OnClickListener onClickListener) {
        // Uses the refresh container's no-results view; text and image change either way, but the
        // primary button is only added when the add button is allowed.
        getNoResultsView().setText(getResources().getString(text));
        getNoResultsView().setImageResource(image);
        if (shouldShowAddButton()) {
            getNoResultsView().setPrimaryButton(buttonText, onClickListener);
        }
    }
}
