/*
 * A Glide bitmap transformation that center-crops the source to a square of its shorter side and
 * draws it as an anti-aliased circle. It reuses a bitmap from the pool when one is available.
 */
package com.bralerix.widget.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;

public class CropCircleTransformation implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;

    public CropCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleTransformation(BitmapPool pool) {
        this.bitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // Example: a 200x120 source gives size 120, x 40 and y 0, so the square starts 40 pixels
        // into the source.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = this.bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader by the negative offset maps the square's origin onto the
            // centered crop. Without the shift, the source's top-left corner would be drawn
            // instead.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = (float) size / 2.0F;
        canvas.drawCircle((float) radius, (float) radius, radius, paint);
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(result, this.bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this fixed id to tell this transformation's cached results apart. It carries
        // no parameters because the output depends only on the source.
        return "CropCircleTransformation()";
    }
}
