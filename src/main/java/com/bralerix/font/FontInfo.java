/*
 * Describes one selectable font (name, owning app, path, package, asset flag and a numeric type)
 * and lazily builds its Typeface. It is passed between components as a Parcelable and stored
 * through toJson and fromJson. The JSON leaves out the cached Typeface, type and isUsing, so a
 * restored item always has type 1 and no cached typeface.
 */
package com.bralerix.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class FontInfo extends FontBaseItem implements Parcelable {

    /**
     * Filled on the first getTypeface call and reused afterwards; it is never parcelled or written
     * to JSON.
     */
    private Typeface typeface;

    public boolean fromAssets;
    public String fontName;
    public String appName;
    public String path;
    public String packageName;

    public boolean isUsing;

    /**
     * Values set in this code: 1 for default, bundled or restored fonts, 2 for fonts found in
     * packages during a scan, and 3 for a package font stored into a custom theme.
     */
    public int type;

    /**
     * Reads in exactly the order writeToParcel writes, after the base class fields, so the two
     * must change together.
     */
    protected FontInfo(Parcel in) {
        super(in);
        fromAssets = in.readByte() != 0;
        fontName = in.readString();
        appName = in.readString();
        path = in.readString();
        packageName = in.readString();
        isUsing = in.readByte() != 0;
        type = in.readInt();
    }

    public static final Parcelable.Creator<FontInfo> CREATOR = new Parcelable.Creator<FontInfo>() {
        @Override
        public FontInfo createFromParcel(Parcel in) {
            return new FontInfo(in);
        }

        @Override
        public FontInfo[] newArray(int size) {
            return new FontInfo[size];
        }
    };

    public FontInfo(String fontName, String path, String appName, String packageName, boolean fromAssets, int type) {
        super(false);
        this.fontName = fontName;
        this.appName = appName;
        this.path = path;
        this.packageName = packageName;
        this.fromAssets = fromAssets;
        this.type = type;
    }

    /**
     * No path gives Typeface.DEFAULT, a package name switches to that package's context, and
     * fromAssets chooses asset or file loading. Failures are printed and also give DEFAULT.
     * Whatever results, including DEFAULT from a failure or a null context, is cached, so later
     * calls never retry.
     */
    public Typeface getTypeface(Context context) {
        if (typeface != null) {
            return typeface;
        }

        String requestPath = this.path;
        String requestPackageName = this.packageName;
        Typeface resultTypeface = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(requestPath)) {
            if (context != null) {
                try {
                    Context fontContext = context;
                    if (!TextUtils.isEmpty(requestPackageName)) {
                        // An uninstalled package makes createPackageContext throw, which lands in
                        // the catch below.
                        fontContext = context.createPackageContext(requestPackageName, Context.CONTEXT_IGNORE_SECURITY);
                    }
                    if (fromAssets) {
                        resultTypeface = Typeface.createFromAsset(fontContext.getAssets(), requestPath);
                    } else {
                        resultTypeface = Typeface.createFromFile(requestPath);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        typeface = resultTypeface;
        return resultTypeface;
    }

    public JSONObject toJson() {
        JSONObject object;
        try {
            object = new JSONObject();
            // fromJson reads these exact keys, so a key renamed here must be renamed there too.
            object.put("mIsEmpty", isEmpty);
            object.put("mFontName", fontName);
            object.put("mAppName", appName);
            object.put("mPath", path);
            object.put("mPackageName", packageName);
            object.put("isFromAssets", fromAssets);
        } catch (Exception ex) {
            ex.printStackTrace();
            object = null;
        }
        return object;
    }

    public static FontInfo fromJson(JSONObject obj) {
        FontInfo fontInfo;
        try {
            boolean isFromAssets = obj.optBoolean("isFromAssets", false);
            boolean isEmpty = obj.optBoolean("mIsEmpty", false);
            // The has and isNull checks turn a missing or JSON-null key into a Java null.
            String fontName = obj.has("mFontName") && !obj.isNull("mFontName") ? obj.optString("mFontName") : null;
            String appName = obj.has("mAppName") && !obj.isNull("mAppName") ? obj.optString("mAppName") : null;
            String path = obj.has("mPath") && !obj.isNull("mPath") ? obj.optString("mPath") : null;
            String packageName = obj.has("mPackageName") && !obj.isNull("mPackageName") ? obj.optString("mPackageName") : null;
            // Restored items always get type 1 and isUsing false; isEmpty is set afterwards
            // because the constructor passes false to the base class.
            fontInfo = new FontInfo(fontName, path, appName, packageName, isFromAssets, 1);
            fontInfo.isEmpty = isEmpty;
        } catch (Exception ex) {
            ex.printStackTrace();
            fontInfo = null;
        }
        return fontInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (fromAssets ? 1 : 0));
        dest.writeString(fontName);
        dest.writeString(appName);
        dest.writeString(path);
        dest.writeString(packageName);
        dest.writeByte((byte) (isUsing ? 1 : 0));
        dest.writeInt(type);
    }

    @Override
    public boolean equals(Object o) {
        // Compares name, app, path, package, fromAssets and isEmpty but ignores type, isUsing and
        // the cached typeface, so a scanned type-2 item equals a restored type-1 item with the
        // same fields.
        if (this != o) {
            if (o != null && o instanceof FontInfo) {
                FontInfo c;
                c = (FontInfo)o;
                if (TextUtils.equals(c.fontName, this.fontName) &&
                        TextUtils.equals(c.appName, this.appName) &&
                        TextUtils.equals(c.path, this.path) &&
                        TextUtils.equals(c.packageName, this.packageName) &&
                        this.fromAssets == c.fromAssets &&
                        this.isEmpty == c.isEmpty ) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "FontInfo{" +
                "isFromAssets=" + fromAssets +
                ", fontName='" + fontName + '\'' +
                ", appName='" + appName + '\'' +
                ", path='" + path + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isUsing=" + isUsing +
                ", type=" + type +
                ", mTypeface=" + typeface +
                '}';
    }
}
