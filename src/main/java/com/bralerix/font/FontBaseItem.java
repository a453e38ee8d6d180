package com.bralerix.font;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the font list entries: an entry may be an empty placeholder.
 */
public abstract class FontBaseItem implements Parcelable {

    public boolean isEmpty;

    protected FontBaseItem(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    protected FontBaseItem(Parcel in) {
        isEmpty = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEmpty ? 1 : 0));
    }
}
