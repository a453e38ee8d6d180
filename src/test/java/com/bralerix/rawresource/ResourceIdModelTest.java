/*
 * Loads a drawable through Glide with ResourceIdModel as the model loader, then uses its fetcher
 * directly. The Glide request completes asynchronously: the target stores the bitmap,
 * StoreHost.await waits for it, and its width is compared with a plain decode of the same
 * drawable. The fetcher part checks that cleanup closes the stream from loadData, and that getId
 * differs when either the resource id or the Resources object differs.
 */
package com.bralerix.rawresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bralerix.ui.StoreHost;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Glide loader for an image of a package's resources by its id, as the sticker tabs use it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdModelTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void glideLoadsAnImageByItsResourceId() throws Exception {
        StoreHost.start(app);
        // A one-slot array lets the anonymous target hand the bitmap back to the test.
        final Bitmap[] loaded = new Bitmap[1];
        // Disk caching is off, so the image comes through the fetcher and not from a stored copy.
        Glide.with(app).using(new ResourceIdModel(app.getResources())).load(R.drawable.ic_hi).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        loaded[0] = resource;
                    }
                });
        StoreHost.await(() -> loaded[0] != null);
        Bitmap expected = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_hi);
        // Matching the width of a direct decode shows that the fetched bytes are the drawable's.
        assertEquals(expected.getWidth(), loaded[0].getWidth());

        // The fetcher closes what it opened, and its cache key tells resources and ids apart.
        DataFetcher<InputStream> fetcher = new ResourceIdModel(app.getResources()).getResourceFetcher(R.drawable.ic_hi, 0, 0);
        InputStream stream = fetcher.loadData(Priority.NORMAL);
        assertTrue(stream.read() >= 0);
        fetcher.cleanup();
        // A read after cleanup must fail; any of these three exceptions counts as closed,
        // depending on the kind of stream.
        try {
            stream.read();
            throw new AssertionError("stream left open");
        } catch (IOException | IllegalStateException | NullPointerException closed) {
        }
        assertNotEquals(fetcher.getId(), new ResourceIdModel(app.getResources()).getResourceFetcher(R.drawable.ic_zwj, 0, 0).getId());
        // Resources built without display metrics or a configuration is a separate object, so the
        // id must differ even for the same drawable id.
        assertNotEquals(fetcher.getId(), new ResourceIdModel(new Resources(app.getAssets(), null, null))
                .getResourceFetcher(R.drawable.ic_hi, 0, 0).getId());
    }
}
