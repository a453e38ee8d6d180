/*
 * Holds a designer's name and icon and flattens them into a Parcel. The Parcel constructor reads
 * them back in the same order, name then icon, so writeToParcel and the constructor must change
 * together.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Author of a store item: shown by name with a round avatar on detail pages.
 */
public class Designer implements Parcelable {
    public String name;
    public String icon;

    public Designer() {
    }

    protected Designer(Parcel in) {
        name = in.readString();
        icon = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild Designer objects, for example when Theme
     * reads its author.
     */
    public static final Creator<Designer> CREATOR = new Creator<Designer>() {
        @Override
        public Designer createFromParcel(Parcel in) {
            return new Designer(in);
        }

        @Override
        public Designer[] newArray(int size) {
            return new Designer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
    }
}
