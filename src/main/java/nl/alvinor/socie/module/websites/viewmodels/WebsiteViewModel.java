/*
 * Keeps one LiveData of websites for the screen and asks the repository to refill it on each
 * request.
 */
package nl.alvinor.socie.module.websites.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.model.modules.Website;
import nl.alvinor.socie.module.websites.repositories.WebsiteRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class WebsiteViewModel extends AbstractBaseViewModel<WebsiteRepository> {

    /**
     * Created once and reused for every call, so observers stay attached across reloads.
     */
    private final MutableLiveData<List<Website>> websitesLiveData = new MutableLiveData<>();

    public WebsiteViewModel(WebsiteRepository repo) {
        super(repo);
    }

    /**
     * The repository fills websitesLiveData asynchronously, so nothing is returned here.
     */
    private void loadPayments(String token, String slug) {
        getRepository().getWebsites(websitesLiveData, token, slug);
    }

    /**
     * Each call starts a new request but returns the same LiveData, whose value changes once the
     * response arrives.
     */
    public LiveData<List<Website>> getWebsites(String token, String slug) {
        loadPayments(token, slug);
        return websitesLiveData;
    }
}
