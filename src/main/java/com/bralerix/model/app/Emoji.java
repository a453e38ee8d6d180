package com.bralerix.model.app;

import android.text.TextUtils;

/**
 * An emoji style: built in (type 1, 4), an installed pack (type 3) or one of the store. Two
 * entries are the same emoji when their package names match.
 */
public class Emoji {
    public String pkgName;
    public String name;
    public String icon;
    public String preview;
    public String downloadUrl;
    public int type;

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji && TextUtils.equals(pkgName, ((Emoji) o).pkgName);
    }

    @Override
    public int hashCode() {
        return pkgName == null ? 0 : pkgName.hashCode();
    }
}
