package com.bralerix.inputmethod.keyboard.gif;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * GIF settings.
 */
public class GifConfig {
    /**
     * Editor packages that get a GIF as a shared file rather than as committed content; a GIF tap
     * in them first asks for the storage permissions.
     */
    public static final Set<String> gifApps = new HashSet<>(Arrays.asList(
            "com.whatsapp",
            "com.tencent.mm",
            "com.skype.raider",
            "kik.android"));

    /**
     * Most GIFs kept in the recent list.
     */
    public static final int MAX_RECENT_GIFS = 30;
}
