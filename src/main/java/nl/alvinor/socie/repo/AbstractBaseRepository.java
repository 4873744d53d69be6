/*
 * Base for repositories: it keeps the Context given at construction so subclasses can pass it to
 * their callbacks.
 */
package nl.alvinor.socie.repo;

import android.content.Context;

public abstract class AbstractBaseRepository {

    private Context context;

    public AbstractBaseRepository(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
