package com.bralerix.inputmethod.keyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The keys of one layout laid out at one size, and the shift state they are shown in.
 */
public class Keyboard {
    /**
     * What the keyboard was built for. mode 2 is a text field where the auto-caps state applies,
     * 1 a text field without it (e-mail, URL, password) and 0 any other field. languageSwitchKey
     * keeps the layout's language key.
     */
    public static final class Id {
        public final int mode;
        public final Locale locale;
        public final boolean languageSwitchKey;

        public Id(int mode, Locale locale, boolean languageSwitchKey) {
            this.mode = mode;
            this.locale = locale;
            this.languageSwitchKey = languageSwitchKey;
        }
    }

    public final Id id;
    private final int width;
    private final int height;
    private final List<Key> keys;
    private final int mostCommonKeyWidth;
    private ProximityInfo proximityInfo;
    private boolean shifted;
    private boolean shiftLocked;

    public Keyboard(Id id, int width, int height, List<Key> keys, int mostCommonKeyWidth) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.keys = Collections.unmodifiableList(keys);
        this.mostCommonKeyWidth = mostCommonKeyWidth;
    }

    /**
     * Reads a layout of &lt;Row&gt;s of &lt;Key&gt;s. A key has a label, and may give a code (the
     * label's first character otherwise) and a width in percent of the keyboard (10 otherwise), or
     * "fill" for what the row's other keys leave. A key with if="languageSwitchKey" is there only
     * when the id keeps the language key. Rows share the height evenly; keys of a row are laid
     * left to right.
     */
    public static Keyboard load(Resources res, int layoutId, Id id, int width, int height) {
        List<List<String[]>> rows = new ArrayList<>();
        XmlResourceParser parser = res.getXml(layoutId);
        try {
            List<String[]> row = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Row".equals(parser.getName())) {
                    row = new ArrayList<>();
                    rows.add(row);
                } else if ("Key".equals(parser.getName()) && row != null
                        && (id.languageSwitchKey || !"languageSwitchKey".equals(parser.getAttributeValue(null, "if")))) {
                    row.add(new String[]{parser.getAttributeValue(null, "label"),
                            parser.getAttributeValue(null, "code"),
                            parser.getAttributeValue(null, "width")});
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read keyboard layout " + layoutId, e);
        } finally {
            parser.close();
        }

        KeyboardParams params = new KeyboardParams(width, height, rows.size());
        List<Key> keys = new ArrayList<>();
        int y = 0;
        for (List<String[]> row : rows) {
            float rest = 100f;
            for (String[] spec : row) {
                rest -= "fill".equals(spec[2]) ? 0f : percentOf(spec[2]);
            }
            int x = 0;
            for (String[] spec : row) {
                String label = spec[0];
                int code = spec[1] != null ? Integer.parseInt(spec[1]) : label.codePointAt(0);
                int keyWidth = params.percentOfWidth("fill".equals(spec[2]) ? rest : percentOf(spec[2]));
                keys.add(new Key(params, label, null, 0, code, null, keyWidth, params.rowHeight,
                        x, y, keyWidth, params.rowHeight, null));
                x += keyWidth;
            }
            y += params.rowHeight;
        }
        return new Keyboard(id, width, height, keys, params.percentOfWidth(10f));
    }

    private static float percentOf(String width) {
        return width != null ? Float.parseFloat(width) : 10f;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The key whose hit box holds the point, or null between keys and outside the keyboard.
     */
    public Key getKey(int x, int y) {
        for (Key key : keys) {
            if (key.isOnKey(x, y)) {
                return key;
            }
        }
        return null;
    }

    public boolean isShifted() {
        return shifted;
    }

    /**
     * A locked shift stays on until it is let go of.
     */
    public void setShifted(boolean shifted) {
        if (!shiftLocked) {
            this.shifted = shifted;
        }
    }

    public boolean isShiftLocked() {
        return shiftLocked;
    }

    /**
     * Locks shift on, for capitals until shift is tapped again, or lets go of it.
     */
    public void setShiftLocked(boolean locked) {
        shiftLocked = locked;
        shifted = locked;
    }

    /**
     * Where the character keys lie, for the suggestion engine's proximity correction.
     */
    public ProximityInfo getKeyboardLayout() {
        if (proximityInfo == null) {
            ProximityInfo info = new ProximityInfo(mostCommonKeyWidth);
            for (Key key : keys) {
                if (key.getCode() > 0) {
                    info.addKey(key.getCode(), key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2);
                }
            }
            proximityInfo = info;
        }
        return proximityInfo;
    }
}
