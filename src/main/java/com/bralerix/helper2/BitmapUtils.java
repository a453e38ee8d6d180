/*
 * Bitmap and drawable helpers: tinting a resource to one colour, a software box blur, and a check
 * of whether the system draws emoji in colour. Tinting applies a SRC_IN filter to a mutated
 * drawable, and createTintedBitmap draws that into a new bitmap. blur copies the pixels into an
 * array and boxBlur alternates them with a second buffer, rows then columns.
 */
package com.bralerix.helper2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap decodeResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * The drawable resource drawn in one colour, keeping its shape's transparency.
     */
    public static Bitmap createTintedBitmap(Resources resources, int resId, int color) {
        Drawable drawable = tintDrawable(resources.getDrawable(resId, null), color);
        // A drawable with no intrinsic size reports -1, so it gets a 1 by 1 bitmap, since
        // createBitmap rejects sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        return tintDrawable(context.getResources().getDrawable(resId, null), color);
    }

    /**
     * Tints a private copy of the drawable, so other users of the same resource keep its colour.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return tinted;
    }

    /**
     * A blurred copy of the bitmap: a box blur of the given radius (1 to 25 pixels), run twice
     * in each direction.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        // The radius is rounded then clamped: 0.4 becomes 1, 30 becomes 25.
        int r = Math.max(1, Math.min(25, Math.round(radius)));
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so the final result is in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clipped at the edges and count holds its real size: with radius 2,
                // pixel 0 averages pixels 0 to 2 (count 3), while a middle pixel averages 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = horizontal ? in[line * width + k] : in[k * width + line];
                    a += Color.alpha(c);
                    red += Color.red(c);
                    green += Color.green(c);
                    blue += Color.blue(c);
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Every channel, alpha included, is averaged on its own; integer division rounds
                // down.
                out[index] = Color.argb(a / count, red / count, green / count, blue / count);
            }
        }
    }

    /**
     * The system draws emoji without colour: an emoji drawn to a bitmap has no coloured pixel.
     */
    public static boolean isEmojiMonochrome(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        // The paint keeps its default black colour, so any pixel whose channels differ can only
        // come from the emoji's own colours.
        new Canvas(bitmap).drawText("\uD83D\uDE00", 0, 40, paint);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // Grey anti-aliased edges have nearly equal channels and pass; a pixel of (200,
                // 150, 40) differs by 50 between red and green, so emoji are in colour.
                if (Color.alpha(c) > 0 && (Math.abs(Color.red(c) - Color.green(c)) > 16
                        || Math.abs(Color.green(c) - Color.blue(c)) > 16)) {
                    // Recycled on both exits, as the bitmap is used only inside this check.
                    bitmap.recycle();
                    return false;
                }
            }
        }
        bitmap.recycle();
        return true;
    }
}
