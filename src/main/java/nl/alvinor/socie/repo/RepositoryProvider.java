/*
 * Lazily creates and caches one repository per class for a process-wide singleton. A lookup that
 * misses builds the repository by reflection through its public constructor taking a Context, and
 * reset clears the cache so later lookups build fresh instances.
 */
package nl.alvinor.socie.repo;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class RepositoryProvider {
    private static RepositoryProvider REPOSITORY_PROVIDER;
    private HashMap<Class, AbstractBaseRepository> repos;
    private Context context;

    public static RepositoryProvider getInstance(Context context) {
        if (REPOSITORY_PROVIDER == null) {
            REPOSITORY_PROVIDER = new RepositoryProvider();
        }
        // The Context is replaced on every call, so only repositories built afterwards receive it;
        // cached ones keep theirs.
        REPOSITORY_PROVIDER.context = context;
        return REPOSITORY_PROVIDER;
    }

    public RepositoryProvider() {
        repos = new HashMap<>();
    }

    public <T extends AbstractBaseRepository> T getRepository(Class<T> repo) {
        if (!repos.containsKey(repo)) {
            storeRepository((Class) repo);
        }
        return (T) repos.get(repo);
    }

    private void storeRepository(Class<AbstractBaseRepository> repo) {
        repos.put(repo, createRepository(repo));
    }

    /**
     * Reflection needs a public constructor taking exactly a Context.
     */
    private <T extends AbstractBaseRepository> T createRepository(Class<T> repo) {
        T repository;
        try {
            Constructor constructor = Class.forName(repo.getName()).getConstructor(Context.class);
            repository = (T) constructor.newInstance(context);
        } catch (Exception e) {
            // A null result is still stored by storeRepository, and containsKey then reports the
            // class as present, so later lookups return null without retrying.
            repository = null;
            Log.d("ERROR", "Repository could not be created");
        }
        return repository;
    }

    public void reset() {
        repos.clear();
    }

}
