package com.bralerix.update;

/**
 * The server's word on the newest version of the app: its name and code, what is new, where to
 * get it, and how to offer it (updateType 1 prompts in the keyboard).
 */
public class UpdateConfig {
    public String versionName;
    public int versionCode;
    public String content;
    public String url;
    public int updateType;
}
