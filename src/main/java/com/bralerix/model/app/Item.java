package com.bralerix.model.app;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One entry of a store page (theme, emoji, sound, category or link). url is its target: an
 * "app" link to a screen of this app, or an outside link.
 */
public class Item implements Parcelable {
    public String key;
    public String name;
    public String image;
    public String pkgName;
    public String downloadUrl;
    public String url;

    public Item() {
    }

    protected Item(Parcel in) {
        key = in.readString();
        name = in.readString();
        image = in.readString();
        pkgName = in.readString();
        downloadUrl = in.readString();
        url = in.readString();
    }

    /**
     * The target as a Uri, or null when the item has none.
     */
    public Uri uri() {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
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
        dest.writeString(image);
        dest.writeString(pkgName);
        dest.writeString(downloadUrl);
        dest.writeString(url);
    }
}
