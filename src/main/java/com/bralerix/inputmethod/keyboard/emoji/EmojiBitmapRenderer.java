/*
 * Renders an EmojiTextView's text into a square bitmap on one shared background thread and hands
 * the result back to the view. render stamps the view's tag with the text it was called for. The
 * queued task draws only if the tag still holds that text, so a task queued before a newer text
 * was set is dropped.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EmojiBitmapRenderer {
    private static volatile EmojiBitmapRenderer instance = null;
    private ExecutorService executor;

    private EmojiBitmapRenderer() {
        // One core thread, one maximum thread and an unbounded queue, so requests wait their turn
        // and run one at a time in submission order.
        executor = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static EmojiBitmapRenderer getInstance() {
        // Double-checked locking; the field is volatile so another thread does not see a partly
        // built instance.
        if (instance == null) {
            synchronized (EmojiBitmapRenderer.class) {
                if (instance == null) {
                    instance = new EmojiBitmapRenderer();
                }
            }
        }
        return instance;
    }

    public void render(final EmojiTextView view) {
        // Captured before queuing so the task compares against the text of this call, not whatever
        // the view holds when the task runs.
        final String text = view.text;
        synchronized (view) {
            view.setTag(text);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String viewTag = (String) view.getTag();
                if (text.equals(viewTag)) {
                    final int side = view.getSide();
                    Bitmap bitmap = Bitmap.createBitmap(side,
                            side, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = view.getPaint();
                    final float ascentDistance = -paint.ascent();
                    float descentDistance = paint.descent();
                    // Central line: (descentDistance + ascentDistance)/2
                    float baseline = side / 2 +
                            (descentDistance + ascentDistance) / 2;
                    // With side 100, ascent 40 and descent 10, the baseline is 50 + 25 = 75 and
                    // the text is drawn at y 65. It then spans 25 to 75 around the center 50, and
                    // x centers the measured width the same way.
                    canvas.drawText(text, (side - StaticLayout.getDesiredWidth(text, view.getPaint())) / 2,
                            baseline - descentDistance,
                            view.getPaint());

                    view.setBitMap(bitmap);
                    view.postInvalidate();

                    // Clears the tag only if no newer render has stamped it in the meantime.
                    synchronized (view) {
                        if (text.equals(view.getTag())) {
                            view.setTag(null);
                        }
                    }
                }
            }
        });
    }
}
