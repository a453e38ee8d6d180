package com.bralerix.model.keyboard;

/**
 * A GIF as the keyboard keeps it once it was sent: its URLs and sizes in bytes. Stored in the
 * recent list.
 */
public class LocalGif {
    public String gifUrl;
    public String mp4Url;
    public String gifSourceUrl;
    public String preViewUrl;
    public int gifSize;
    public int mp4Size;
}
