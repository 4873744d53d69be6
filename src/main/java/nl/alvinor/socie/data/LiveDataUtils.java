package nl.alvinor.socie.data;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * LiveData transformations that Transformations lacks.
 */
public class LiveDataUtils {

    /**
     * Like Transformations.switchMap, but only the first value of source is used: later changes
     * of source are ignored, and the result keeps following the LiveData made from that first
     * value.
     */
    public static <X, Y> LiveData<Y> switchMapOnce(LiveData<X> source, Function<X, LiveData<Y>> switchMapFunction) {
        MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(source, new Observer<X>() {
            @Override
            public void onChanged(X value) {
                // Removed first, so later values of source never reach this observer again.
                result.removeSource(source);
                LiveData<Y> switched = switchMapFunction.apply(value);
                // A null from the function leaves the result without a value for good, since
                // source is no longer observed.
                if (switched != null) {
                    result.addSource(switched, result::setValue);
                }
            }
        });
        return result;
    }
}
