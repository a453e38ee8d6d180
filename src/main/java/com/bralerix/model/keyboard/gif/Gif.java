package com.bralerix.model.keyboard.gif;

import java.util.List;

/**
 * One GIF of a search answer, with its renditions. A rendition is null when the server sent none.
 */
public class Gif {
    public int id;
    public String title;
    /**
     * Name of the provider, shown on the cell.
     */
    public String source;
    /**
     * Still image URL, used when no animated rendition has a URL.
     */
    public String preview;
    public Rendition gif;
    public Rendition mp4;
    public Rendition tinyGif;

    public static class Rendition {
        public String url;
        /**
         * Size in bytes.
         */
        public int fileSize;
    }

    /**
     * Payload of a search answer.
     */
    public static class GifList {
        public List<Gif> resources;
    }
}
