/*
 * Marks an item FileSaver can upload by exposing the Uri of its content.
 */
package nl.alvinor.socie.util.storage;

import android.net.Uri;

public interface SaveAble {

    Uri getUri();
}
