package com.bralerix.model.keyboard;

/**
 * An app offered for download from the store: its icon URL, title, description and short name.
 */
public class SupportAppItem {
    public String icon;
    public String title;
    public String description;
    public String shortName;

    public String getTitle() {
        return title;
    }
}
