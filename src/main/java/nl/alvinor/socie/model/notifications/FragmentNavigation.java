/*
 * Carries a fragment resource id with an optional Bundle and an optional source Module; the
 * shorter constructors chain to the full one, passing null for what they omit.
 */
package nl.alvinor.socie.model.notifications;

import android.os.Bundle;

import nl.alvinor.socie.model.modules.Module;

public class FragmentNavigation {

    /**
     * All three fields are final and are set only in the three-argument constructor.
     */
    public final int fragmentResourceId;
    public final Bundle bundle;
    /**
     * Null unless the three-argument constructor was given a module.
     */
    public final Module moduleSource;

    public FragmentNavigation(int fragmentResourceId) {
        this(fragmentResourceId, null);
    }


    public FragmentNavigation(int fragmentResourceId, Bundle bundle) {
        this(fragmentResourceId, bundle, null);
    }


    public FragmentNavigation(int fragmentResourceId, Bundle bundle, Module moduleSource) {
        this.fragmentResourceId = fragmentResourceId;
        this.bundle = bundle;
        this.moduleSource = moduleSource;
    }

}
