package com.bralerix.model;

import com.bralerix.model.app.Item;

import java.util.List;

/**
 * One row of a store page built by the backend. Its type picks the row's view (1 slider, 2
 * categories, 3 and 4 theme cards, 5 thumbnails, 6 emoji grid, 7 sounds, 8 to 11 ads, 17 store
 * header, 18 wide theme card); url is the target of the row's title.
 */
public class LayoutItemEntry {
    public int type;
    public String key;
    public String title;
    public String url;
    public List<Item> items;

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<Item> getItems() {
        return items;
    }
}
