/*
 * Holds a store theme's key, name, package, preview, download URL and author, and flattens them
 * into a Parcel. The Parcel constructor reads the six values in exactly the order writeToParcel
 * writes them. Reordering either side shifts every later field.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A keyboard theme of the online store, as the backend describes it.
 */
public class Theme implements Parcelable {
    public String key;
    public String name;
    public String pkgName;
    public String preview;
    public String downloadUrl;
    public Designer author;

    public Theme() {
    }

    protected Theme(Parcel in) {
        key = in.readString();
        name = in.readString();
        pkgName = in.readString();
        preview = in.readString();
        downloadUrl = in.readString();
        // The author is stored as a nested Parcelable and may be null. Designer's class loader is
        // passed so that its CREATOR can be found.
        author = in.readParcelable(Designer.class.getClassLoader());
    }

    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(pkgName);
        dest.writeString(preview);
        dest.writeString(downloadUrl);
        dest.writeParcelable(author, flags);
    }
}
