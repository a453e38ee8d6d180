package com.vivo.upgrade.library.request;

/**
 * The upgrade server's calls, with their paths under the server address.
 */
public enum RequestType {
    CHECK("upgrade/check"),
    REPORT("upgrade/report");

    private final String path;

    RequestType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
