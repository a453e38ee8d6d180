/*
 * Lets Glide load an InputStream that the caller has already opened, so there is no network or
 * file lookup. The caller wraps the stream and an id in a StreamWrapper. registerComponents maps
 * that model type to InputStream through StreamModelLoaderFactory, whose build returns a
 * PassthroughLoader. For each request the loader creates a DataFetcher that returns the wrapped
 * stream unchanged, reports the wrapper's model id as its cache id, and closes the stream in
 * cleanup.
 */
package com.bralerix.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Registers a loader that hands the InputStream held by a {@link StreamWrapper} straight to Glide.
 */
public class InputstreamGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Without this registration Glide has no loader for StreamWrapper models, so loads of that
        // type cannot resolve to an InputStream.
        glide.register(
                StreamWrapper.class, InputStream.class,
                new StreamModelLoaderFactory());
    }

    /**
     * With the no-argument constructor, both fields stay null: loadData then returns null and
     * getId returns null.
     */
    public static class StreamWrapper {
        private InputStream stream;
        private String modelId;

        public StreamWrapper() {
        }

        public StreamWrapper(InputStream stream, String modelId) {
            this.stream = stream;
            this.modelId = modelId;
        }

        public InputStream getStream() {
            return stream;
        }

        public String getModelId() {
            return modelId;
        }
    }

    public static class StreamModelLoaderFactory implements ModelLoaderFactory<StreamWrapper, InputStream> {
        @Override
        public ModelLoader<StreamWrapper, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new PassthroughLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static class PassthroughLoader implements StreamModelLoader<StreamWrapper> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(
                StreamWrapper model, int width, int height) {
            // width and height are passed on, but createFetcher does not use them; it only
            // captures the wrapper.
            return createFetcher(model, width, height);
        }

        public DataFetcher<InputStream> createFetcher(
                final StreamWrapper wrapper, int width, int height) {
            // The anonymous fetcher holds the wrapper itself, so loadData, cleanup and getId all
            // act on the same stream object, with no copy or reset made.
            return new DataFetcher<InputStream>() {
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    return loadStream(priority);
                }

                public InputStream loadStream(Priority priority) throws Exception {
                    return wrapper.getStream();
                }

                @Override
                public void cleanup() {
                    // A failure to close is only logged; cleanup never rethrows.
                    try {
                        if (wrapper.getStream() != null) {
                            wrapper.getStream().close();
                        }
                    } catch (IOException e) {
                        Log.w("PassthroughDataFetcher", "Cannot clean up after stream", e);
                    }
                }

                @Override
                public void cancel() {
                }

                @Override
                public String getId() {
                    // Glide uses this id as part of its cache key, so two wrappers with the same
                    // modelId share cache entries even if their streams differ.
                    return wrapper.getModelId();
                }
            };
        }
    }
}
