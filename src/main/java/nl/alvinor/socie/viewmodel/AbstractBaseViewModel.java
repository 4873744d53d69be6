/*
 * Base ViewModel that keeps the single repository given at construction and hands it to subclasses
 * through getRepository.
 */
package nl.alvinor.socie.viewmodel;

import androidx.lifecycle.ViewModel;

import nl.alvinor.socie.repo.AbstractBaseRepository;

public class AbstractBaseViewModel<R extends AbstractBaseRepository> extends ViewModel {
    private R repository;

    public AbstractBaseViewModel(R repository) {
        this.repository = repository;
    }

    public R getRepository() { return this.repository; }
}
