package com.vivo.upgrade.library.core;

/**
 * A download that could not finish. Its code goes to the OnDownloadListener unchanged.
 */
public class DownloadException extends Exception {
    /**
     * The server could not be reached or broke off.
     */
    public static final int CODE_NETWORK = 7;
    /**
     * The downloaded apk does not have the md5 that the check announced.
     */
    public static final int CODE_MD5 = 8;
    /**
     * The apk could not be written.
     */
    public static final int CODE_FILE = 9;

    private final int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DownloadException{code=" + code + ", " + getMessage() + "}";
    }
}
