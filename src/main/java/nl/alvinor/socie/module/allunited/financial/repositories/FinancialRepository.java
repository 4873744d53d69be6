/*
 * Starts asynchronous invoice requests through MeApiService and delivers the results into a
 * LiveData the caller owns. FinancialViewModel uses the overload with an offset and a limit for
 * later pages and the limit-only overload for the first page. Each overload passes the caller's
 * LiveData to a list callback. It returns that same object at once, before the response arrives.
 */
package nl.alvinor.socie.module.allunited.financial.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.data.MeApiService;
import nl.alvinor.socie.model.partners.allunited.financial.InvoiceResponse;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieListCallBack;
import nl.alvinor.socie.repo.callbacks.SocieListSkipLimitCallback;

public class FinancialRepository extends AbstractRetrofitRepository {

	public FinancialRepository(Context context) {
		super(context);
	}

	public MutableLiveData<List<InvoiceResponse>> getInvoices(MutableLiveData<List<InvoiceResponse>> data, Integer
		skip, Integer limit) {
		getApiService(MeApiService.class)
			.getInvoices(skip, limit).enqueue(new SocieListSkipLimitCallback<InvoiceResponse>(getContext(), data));

		return data;
	}

	public MutableLiveData<List<InvoiceResponse>> getInvoices(MutableLiveData<List<InvoiceResponse>> data, Integer
		limit) {
		getApiService(MeApiService.class)
			.getInvoices(limit).enqueue(new SocieListCallBack<>(getContext(), data));

		return data;
	}


}
