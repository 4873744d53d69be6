/*
 * Adapts an upload's KeyId result into a pair of that key and the uploaded item, for an optional
 * outer callback.
 */
package nl.alvinor.socie.util.storage;

import android.content.Context;
import android.util.Pair;

import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.model.nested.KeyId;

public class FileSaverListener<E extends SaveAble> extends SocieCallback<KeyId> {

    SocieCallback<Pair<KeyId, E>> callback;
    private E uploadedFile;

    public FileSaverListener(Context context, E uploadedFile, SocieCallback<Pair<KeyId, E>> callback) {
        super(context);

        this.uploadedFile = uploadedFile;
        this.callback = callback;
    }

    @Override
    public void onSuccess(KeyId keyId) {
        // Unlike onFailure, success does not call the superclass.
        if (callback != null) {
            callback.onSuccess(new Pair<>(keyId, uploadedFile));
        }
    }

    @Override
    public void onFailure() {
        // The base class's failure handling runs before the outer callback is told.
        super.onFailure();

        if (callback != null) callback.onFailure();
    }
}
