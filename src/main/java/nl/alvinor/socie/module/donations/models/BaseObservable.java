/*
 * Base for models that announce their own changes. A subclass calls notifyObservers after a
 * change, and the registered listener receives the object. Only one listener is kept, so adding
 * another replaces it, and the listener is left out of JSON.
 */
package nl.alvinor.socie.module.donations.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import nl.alvinor.socie.module.donations.interfaces.OnPropertyChangeListener;

public abstract class BaseObservable implements Serializable {

    @JsonIgnore
    private OnPropertyChangeListener<BaseObservable> onPropertyChangeListener;

    public void notifyObservers(){
        if(onPropertyChangeListener != null){
            onPropertyChangeListener.onChange(this);
        }
    }

    public void addOnPropertyChangeListener(OnPropertyChangeListener<BaseObservable> listener) {
        onPropertyChangeListener = listener;
    }
}
