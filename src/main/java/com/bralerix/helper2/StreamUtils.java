package com.bralerix.helper2;

import java.io.Closeable;

public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Closes the stream, ignoring null and any error on closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing is left to do with a stream that fails to close
            }
        }
    }
}
