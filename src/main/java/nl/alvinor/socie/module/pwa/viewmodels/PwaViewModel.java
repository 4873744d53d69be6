/*
 * Keeps one LiveData for the PWA response and has the repository refill it on each load, so
 * observers keep the same instance across reloads.
 */
package nl.alvinor.socie.module.pwa.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.partners.allunited.pwa.PwaResponse;
import nl.alvinor.socie.module.pwa.repositories.PwaRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class PwaViewModel extends AbstractBaseViewModel<PwaRepository> {
    MutableLiveData<PwaResponse> pwaResponseLiveData = new MutableLiveData<>();

    public PwaViewModel(PwaRepository repository) {
        super(repository);
    }

    public void loadUrl(Module module) {
        getRepository().getUrl(pwaResponseLiveData, module.get_id());
    }

    /**
     * With refresh false no request is made, and the last loaded value (or nothing yet) is
     * returned.
     */
    public LiveData<PwaResponse> getUrl(Module module, boolean refresh) {
        if (refresh) {
            loadUrl(module);
        }
        return pwaResponseLiveData;
    }

    /**
     * The one-argument form always starts a new load.
     */
    public LiveData<PwaResponse> getUrl(Module module) {
        return getUrl(module, true);
    }
}
