/*
 * Holds one LiveData of invoices and decides whether a call loads the first page, the next page or
 * nothing. Every call returns that same LiveData, which the repository callbacks fill.
 */
package nl.alvinor.socie.module.allunited.financial.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.model.partners.allunited.financial.InvoiceResponse;
import nl.alvinor.socie.module.allunited.financial.repositories.FinancialRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class FinancialViewModel extends AbstractBaseViewModel<FinancialRepository> {

	private MutableLiveData<List<InvoiceResponse>> invoicesLiveData;

	public FinancialViewModel(FinancialRepository repository) {
		super(repository);

		this.invoicesLiveData = new MutableLiveData<>();
	}

	private void loadInvoices(final int skip, final int limit) {
		getRepository().getInvoices(invoicesLiveData, skip, limit);
	}

	private void loadInvoices(final int limit) {
		getRepository().getInvoices(invoicesLiveData, limit);
	}

	public LiveData<List<InvoiceResponse>> getInvoices(final boolean forceReload, final int limit) {
		if (forceReload || invoicesLiveData.getValue() == null) {
			loadInvoices(limit);
		}
		else if (getCurrentInvoicesSize() == 0 || getCurrentInvoicesSize() >= limit) {
			loadInvoices(getCurrentInvoicesSize(), limit);
		}

		return invoicesLiveData;
	}

	public Integer getCurrentInvoicesSize() {
		return invoicesLiveData.getValue() != null ? invoicesLiveData.getValue().size() : 0;
	}
}
