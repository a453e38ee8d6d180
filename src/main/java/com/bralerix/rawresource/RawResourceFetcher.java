package com.bralerix.rawresource;

import android.content.res.Resources;

import com.bumptech.glide.j;
import com.bumptech.glide.load.a.c_2;

import java.io.InputStream;

public class RawResourceFetcher implements c_2 {

    private final String cacheKey;
    private final int resourceId;
    private final Resources resources;

    public RawResourceFetcher(String cacheKey, int resourceId, Resources resources) {
        this.cacheKey = cacheKey;
        this.resourceId = resourceId;
        this.resources = resources;
    }

    public InputStream openStream(j provider) throws Exception {
        return resources.openRawResource(resourceId);
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getId() {
        return this.cacheKey;
    }

    @Override
    public Object loadData(j priority) throws Exception {
        return openStream(priority);
    }

    @Override
    public void cleanup() {

    }
}
