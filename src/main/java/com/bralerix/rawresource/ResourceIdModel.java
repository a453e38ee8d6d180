/*
 * Glide stream loader for integer raw-resource ids. It turns each id into a RawResourceFetcher
 * whose cache key joins the Resources object's hash and the id.
 */
package com.bralerix.rawresource;

import android.content.res.Resources;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class ResourceIdModel implements StreamModelLoader<Integer> {

    private Resources resources;

    public ResourceIdModel(Resources context) {
        this.resources = context;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(Integer model, int width, int height) {
        return createFetcher(model, width, height);
    }

    /**
     * Width and height are ignored; a Resources hash of 12345 and id 2131 give the key
     * "12345.2131".
     */
    public DataFetcher<InputStream> createFetcher(Integer model, int width, int height) {
        String cacheKey = resources.hashCode() + "." + model;
        return new RawResourceFetcher(cacheKey, model, resources);
    }
}
