/*
 * Shows a member's bar tab: the module comes from the arguments, and a debit number and a GUID are
 * read from the current member's profile extra fields. Only when both are present is the tab
 * requested through VolleyFeedLoader. onBarTabResult then fills the balance text and the
 * transaction list, and only while the fragment is still active.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTransactions;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentBarTab extends Fragment{
	
	private Module module;
	
	// List UI
	private TextView tvAmount;
	private ListView listView;
	
	// Extra field IDs in the member's profile
	public static final String EXTRA_FIELD_DEBIT_NUMBER = "536a0c5be4b0d0bd02440cc6"; 
	public static final String EXTRA_FIELD_GUID = "536a0c81e4b0d0bd02440cc7";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bar_tab, container, false);
		
		readBundle(getArguments());
		// Without a module the views are never looked up and no request is sent, so the screen
		// stays empty.
		if(module == null){ return rootView; }
		
		tvAmount = (TextView) rootView.findViewById(R.id.tvAmount);
		listView = (ListView) rootView.findViewById(R.id.listView);
		
		String debitNumber = "", guid = "";
		Membership membership = DataController.getInstance().getMeMembership();

		// Debit ID
		if(membership!= null){
			Map profileFields = DataController.getInstance().getMeMembership().getExtraFields();
			if(profileFields != null){
				
				if(profileFields.get(EXTRA_FIELD_DEBIT_NUMBER) != null) {
					// The value is turned into text by string concatenation and then left-padded
					// to six digits. For example, 1234 becomes "001234"; values of six or more
					// digits stay as they are.
					debitNumber = profileFields.get(EXTRA_FIELD_DEBIT_NUMBER) +"";
					// Fill up with zeros.
					while(debitNumber.length() < 6){ debitNumber = "0"+ debitNumber; }
				}
				
				// GUID
				if(profileFields.get(EXTRA_FIELD_GUID) != null) {
					// The value is cast, so it must be stored as a String.
					guid = (String) profileFields.get(EXTRA_FIELD_GUID);
				}
			}
		}
		
		// The tab is only requested when both the debit number and the GUID are non-empty.
		if(!TextUtils.isEmpty(debitNumber) && !TextUtils.isEmpty(guid)) {
			VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
			volleyFeedLoader.getUSCBarTab(debitNumber, guid);
		}
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initToolbar();
		
		UtilAnalytics.logScreen(getContext(), "BAR_TAB", null, null);
	}
	
	private void initToolbar() {
		Toolbar toolbar = requireView().findViewById(R.id.toolbar);
		if(module != null){
			ToolbarHelper.init(toolbar, module.getName());
		} else {
			ToolbarHelper.init(toolbar);
		}
	}
	// Read bundle params
	private void readBundle(Bundle bundle) {
		if(bundle != null) {
			String moduleId = bundle.getString("module_id");
			module = DataController.getInstance().getModule(moduleId);
		}
	}
	
	// Respond with results
	public void onBarTabResult(BarTab barTab){
		// Results that arrive after the fragment has been removed or detached are ignored.
		if (isFragmentUIActive()) {
			// Fill header
			tvAmount.setText(CurrencyHelper.getCurrency(barTab.getSaldo().doubleValue()));
			
			// Fill list
			listView.setAdapter(new AdapterTransactions(getContext(), barTab.getMutations()));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}
}
