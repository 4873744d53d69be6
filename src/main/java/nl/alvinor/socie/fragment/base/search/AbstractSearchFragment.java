package nl.alvinor.socie.fragment.base.search;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.adapter.base.SocieRecycleAdapter;
import nl.alvinor.socie.fragment.base.AbstractSocieFragment;
import nl.alvinor.socie.fragment.base.interfaces.LoadingViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.NoResultsViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.RecycleViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.ToolbarInitializer;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.base.SocieBaseContainerWidget;

/**
 * Base for search screens: the search bar debounces typing, then calls onSearch once input reaches
 * the minimum length; subclasses report back through updateContent.
 */
public abstract class AbstractSearchFragment extends AbstractSocieFragment implements ToolbarInitializer, NoResultsViewInitializer, RecycleViewInitializer, LoadingViewInitializer {
	private static final int MINIMUM_SEARCH_CHARACTERS = 3;
	private static final int SEARCH_DELAY_MILLISECONDS = 1000;

	private Toolbar toolbar;
	private EditText searchText;
	private SocieBaseContainerWidget searchResultsContainer;
	private TextView searchResultsHeader;
	private RecyclerView searchResultsRecycler;

	public AbstractSearchFragment() { super(R.layout.list_search_fragment); }
	public AbstractSearchFragment(int layoutResource) { super(layoutResource); }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views are looked up here and used by init(), so init() must run after onViewCreated or
		// these fields are still null.
		this.toolbar = requireView().findViewById(R.id.toolbar);
		this.searchText = requireView().findViewById(R.id.search_text);
		this.searchResultsContainer = requireView().findViewById(R.id.search_results_container);
		this.searchResultsHeader = requireView().findViewById(R.id.search_results_text);
		this.searchResultsRecycler = requireView().findViewById(R.id.search_results_recycler);
	}

	@Override
	public void init() {
		initToolbar(toolbar);
		// The loading and no-results views both belong to the results container, so the state
		// setters below only toggle the container.
		initLoadingView(searchResultsContainer.getLoadingAnimation());
		initNoResultsView(searchResultsContainer.getNoResultsView());
		initSearchText(searchText);
		initSearchResultsHeader(searchResultsHeader);
		initRecycleView(searchResultsRecycler);
	}

	@Override
	public void onPause() {
		super.onPause();
		// requireView() throws if the view is already gone; onPause runs while the view still
		// exists.
		Util.hideKeyboard(requireView());
	}

	@Override
	public void onPrimaryNavigationFragmentChanged(boolean primary) {
		// getView() can be null here because the fragment may lose primary status before or after
		// its view exists.
		if (!primary && getView() != null) {
			Util.hideKeyboard(getView());
		}
	}

	/**
	 * Initializes the toolbar for this fragment.
	 */
	@Override
	public void initToolbar(Toolbar toolbar) {
		ToolbarHelper.init(toolbar, getString(R.string.common_search));
	}

	/**
	 * Initializes the LoadingView of this fragment.
	 */
	@Override
	public void initLoadingView(LottieAnimationView loadingView) {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Initializes the no results view of this fragment.
	 */
	@Override
	public void initNoResultsView(NoResultsView noResultsView) {
		// The parameter goes unused; the text goes through the container's no-results view.
		setNoResultsView(getString(R.string.common_enter_search_input));
	}

	/**
	 * Initializes this searchbar for this fragment.
	 */
	public void initSearchText(EditText searchText) {
		if(shouldShowKeyBoardOnNavigation()) {
			TextViewHelper.showKeyboard(searchText);
		}

		// Each text change restarts the delay; startSearch runs only after the user stops typing
		// for getSearchDelayMilliseconds().
		SearchTextWatcher onTextChangeListener = new SearchTextWatcher(getActivity(), this::startSearch, getSearchDelayMilliseconds());
		searchText.addTextChangedListener(onTextChangeListener);
		// The search key only closes the keyboard; the search itself comes from the text watcher.
		searchText.setOnEditorActionListener(new OnSearchEditorActionListener());

		TextDrawable searchIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
		searchIcon.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));
		searchText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchIcon, null, null, null);
	}

	/**
	 * Initializes the search results header for this fragment.
	 */
	public void initSearchResultsHeader(TextView searchResultsHeader) {
		searchResultsHeader.setVisibility(View.GONE);
	}

	/**
	 * Init for recycle view in this fragment. Override for custom recycle view like vertical list or column based.
	 */
	@Override
	public void initRecycleView(RecyclerView recycleView) {
		LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext());
		recyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recycleView.setLayoutManager(recyclerLayoutManager);
	}

	/**
	 * Starts the search and validates the search input. (Executed by search bar listener)
	 **/
	public void startSearch(String input) {
		// A delayed search can fire after the fragment is detached, and getString would then fail.
		if(getContext() == null) {
			return;
		}

		// A minimum of 0 turns the length check off, so even empty input searches. With the
		// default 3, "ab" shows the prompt and "abc" searches.
		if (input.length() < getMinimumSearchCharacters() && getMinimumSearchCharacters() != 0) {
			setSearchResultsHeaderVisible(false);
			setLoading(false);
			setNoResultsView(getString(R.string.common_enter_search_input));
		}
		else {
			// Loading stays on until updateContent is called, so every onSearch must end in
			// updateContent.
			setNoResultsViewVisible(false);
			setLoading(true);
			onSearch(input);
		}
	}

	/**
	 * Executed when a new search is entered. (Performed after a delay if the user stops typing for the configured duration seconds)
	 **/
	public abstract void onSearch(String input);

	public void setLoading(boolean loading) {
		searchResultsContainer.setLoading(loading);
	}

	public void setNoResultsViewVisible(boolean visible) {
		searchResultsContainer.setNoResultsVisible(visible);
	}

	public void setSearchResultsHeaderVisible(boolean visible) {
		searchResultsHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setSearchResultsHeader(String text) {
		searchResultsHeader.setText(text);
	}

	public void setSearchResultsHeader(@StringRes int text) {
		setSearchResultsHeader(getString(text));
	}

	public void setNoResultsView(String text) {
		searchResultsContainer.setNoResults(text);
	}

	public void setNoResultsView(@StringRes int text) {
		setNoResultsView(getString(text));
	}

	/**
	 * Set the search results in the adapter without replacing the adapter.
	 */
	public void updateContent(SocieRecycleAdapter adapter, List results) {
		// A null results list means failure: the header and no-results view are both hidden first,
		// then failure text is set. An empty list shows the no-results view.
		setSearchResultsHeaderVisible(results != null && !results.isEmpty());
		setNoResultsViewVisible(results != null && results.isEmpty());
		setLoading(false);

		if(results != null) {
			if(results.isEmpty()) {
				setNoResultsView(getString(R.string.common_status_no_results));
			}

			// A null adapter only updates the views; the results are not stored anywhere.
			if (adapter != null) {
				adapter.setContent(results);
			}
		}
		else {
			setNoResultsView(getString(R.string.common_status_failed));
		}
	}

	/**
	 * Updates the views for the search results without setting them in an adapter.
	 */
	public void updateContent(List results) {
		updateContent(null, results);
	}

	/**
	 * Returns the search bar view. ($view.search_text)
	 **/
	public EditText getSearchBar() {
		return searchText;
	}

	/**
	 * Returns the search text from the search bar. If you just want to validate search text see isSearchBarEmpty();
	 **/
	public String getSearchText() {
		return getSearchBar().getText().toString();
	}

	/**
	 * Returns true if the searchbar is empty.
	 **/
	public boolean isSearchBarEmpty() {
		// The null check can never be true, since toString() on the text returns a string.
		return  getSearchText() == null || getSearchText().isEmpty();
	}

	/**
	 * Returns the search results container. ($view.search_results_container)
	 **/
	public SocieBaseContainerWidget getSearchResultsContainer() {
		return searchResultsContainer;
	}

	/**
	 * Returns the search results header. ($view.search_results_text)
	 **/
	public TextView getSearchResultsHeader() {
		return searchResultsHeader;
	}

	/**
	 * Returns the search results recycler. ($view.search_results_recycler)
	 **/
	public RecyclerView getSearchResultsRecycler() {
		return searchResultsRecycler;
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public NoResultsView getNoResultsView() {
		return searchResultsContainer.getNoResultsView();
	}

	/**
	 * The amount of search input characters required for a search to start.
	 * Default: 3
	 **/
	public int getMinimumSearchCharacters() { return MINIMUM_SEARCH_CHARACTERS; }

	/**
	 * The amount of milliseconds required to pass after the user stops typing for the search to start.
	 * Default: 1000
	 **/
	public int getSearchDelayMilliseconds() {
		return SEARCH_DELAY_MILLISECONDS;
	}

	/**
	 * Automatically shows the keyboard for the searchBar upon initialization.
	 * Returns true by default, override to change.
	 **/
	public boolean shouldShowKeyBoardOnNavigation() {
		return true;
	}
}
