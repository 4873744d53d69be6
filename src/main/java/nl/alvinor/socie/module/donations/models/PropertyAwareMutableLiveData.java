/*
 * Live data that re-emits its current value whenever that value calls notifyObservers. It does
 * this by registering itself as the value's change listener on each setValue.
 */
package nl.alvinor.socie.module.donations.models;

import androidx.lifecycle.MutableLiveData;

public class PropertyAwareMutableLiveData<T extends BaseObservable> extends MutableLiveData<T> {

    @Override

    public void setValue(T value) {
        super.setValue(value);

        if(value != null) {
            value.addOnPropertyChangeListener(this::onPropertyChange);
        }
    }

    private void onPropertyChange(BaseObservable baseObservable) {
        setValue(getValue());
    }

}
