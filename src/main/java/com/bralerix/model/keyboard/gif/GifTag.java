package com.bralerix.model.keyboard.gif;

import com.bralerix.widget.viewpagerindicator.IndicatorItem;

import java.util.List;

/**
 * A tab of the GIF page: name is shown, key is the query sent for its GIFs.
 */
public class GifTag extends IndicatorItem {
    public String name;
    public String key;

    /**
     * Payload of the tag list answer.
     */
    public static class GifTagList {
        public List<GifTag> tagList;
    }
}
