/*
 * Glide data fetcher that opens a raw resource as an InputStream. It keeps the stream it opened so
 * cleanup can close it. Its id is the cache key given by the model loader.
 */
package com.bralerix.rawresource;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;

import java.io.InputStream;

public class RawResourceFetcher implements DataFetcher<InputStream> {

    private final String cacheKey;
    private final int resourceId;
    private final Resources resources;
    /**
     * Set by openStream and closed and cleared by cleanup.
     */
    private InputStream stream;

    public RawResourceFetcher(String cacheKey, int resourceId, Resources resources) {
        this.cacheKey = cacheKey;
        this.resourceId = resourceId;
        this.resources = resources;
    }

    /**
     * The priority is not used; each call opens a new stream and replaces the stored one.
     */
    public InputStream openStream(Priority provider) throws Exception {
        stream = resources.openRawResource(resourceId);
        return stream;
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getId() {
        return this.cacheKey;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        return openStream(priority);
    }

    @Override
    public void cleanup() {
        // Close errors are ignored, and the field is reset so a second cleanup does nothing.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }
}
