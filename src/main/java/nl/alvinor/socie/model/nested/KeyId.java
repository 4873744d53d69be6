package nl.alvinor.socie.model.nested;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Reference to a stored item by its id alone; images and other linked items arrive as lists of
 * these. Parcelable so a list of them can be handed to the photo viewer.
 */
public class KeyId implements Serializable, Parcelable {
    private String _id;

    public KeyId() {
    }

    /**
     * Reads back exactly the one string that writeToParcel writes, so the two must change
     * together.
     */
    protected KeyId(Parcel in) {
        _id = in.readString();
    }

    /**
     * Android rebuilds KeyId objects from a Parcel through this static CREATOR field.
     */
    public static final Creator<KeyId> CREATOR = new Creator<KeyId>() {
        @Override
        public KeyId createFromParcel(Parcel in) {
            return new KeyId(in);
        }

        @Override
        public KeyId[] newArray(int size) {
            return new KeyId[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
    }
}
