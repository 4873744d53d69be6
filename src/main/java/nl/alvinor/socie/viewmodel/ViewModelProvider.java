/*
 * Keeps one process-wide cache of view models keyed by their class. Each one is created on first
 * request by reflection, with a repository from RepositoryProvider. getInstance swaps in the
 * caller's Context on every call, so creation uses whichever Context was passed last. reset
 * empties the cache so that later requests build fresh instances.
 */
package nl.alvinor.socie.viewmodel;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import nl.alvinor.socie.repo.RepositoryProvider;

    public class ViewModelProvider {
        private static ViewModelProvider VIEW_MODEL_PROVIDER;
        private Context context;

        HashMap<Class , AbstractBaseViewModel> viewModels = new HashMap<>();

        public static ViewModelProvider getInstance(Context context) {
            if (VIEW_MODEL_PROVIDER == null) {
                VIEW_MODEL_PROVIDER = new ViewModelProvider();
            }

            VIEW_MODEL_PROVIDER.context = context;

            return VIEW_MODEL_PROVIDER;
        }

        public <T extends AbstractBaseViewModel> T getViewModel(Class<T> viewModelClass, Class repositoryClass) {
            AbstractBaseViewModel viewModel = viewModels.get(viewModelClass);

            // A failed creation stores and returns null, and since get then yields null again, the
            // next request retries.
            if (viewModel == null) {
                AbstractBaseViewModel<?> abstractBaseViewModel = this.createViewModel(viewModelClass, repositoryClass);
                viewModels.put(viewModelClass, abstractBaseViewModel);
                return (T) abstractBaseViewModel;
            }
            else return (T) viewModel;
        }

        private AbstractBaseViewModel createViewModel(Class viewModelClass, Class repoClass) {
            try {
                // Needs a public constructor whose single parameter type is exactly repoClass,
                // e.g. AllUnitedActivityViewModel(AllUnitedActivityRepository).
                return (AbstractBaseViewModel) Class.forName(viewModelClass.getName()).getConstructor(repoClass).newInstance(RepositoryProvider.getInstance(context).getRepository(repoClass));
            } catch (Exception e) {
                Log.d("ERROR", "ViewModel could not be created", e);
                return null;
            }
        }

        public void reset() {
            viewModels.clear();
        }
    }
