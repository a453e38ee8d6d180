/*
 * Paints the keyboard background from the current theme and can play a looping theme video on top
 * of it. update reads the theme's video URI and a copy of its background drawable, resets the
 * cached blur, and adds or removes the video player. applyBackground later swaps in a blurred
 * one-third-size version, computed on a single worker thread and set back on the UI thread.
 * playVideo and pauseVideo control the player, and destroy stops the worker from taking new jobs.
 */
package com.bralerix.inputmethod.keyboard.ui.entry.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.helper2.BitmapUtils;
import com.bralerix.inputmethod.keyboard.ui.entry.base.BaseEntry;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.widget.VideoPlayer;
import com.yqritc.scalablevideoview.ScalableType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 背景
 */

public class BackgroundEntry extends BaseEntry {

    /**
     * Cached blurred background. Null means it has not yet been computed for the current
     * background, and update resets it to null.
     */
    private BitmapDrawable blurredBackground;
    private Drawable background;
    private Uri videoUri;
    private VideoPlayer videoPlayer;
    /**
     * A single thread, so blur jobs run one at a time in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The video loops and starts as soon as it is prepared.
            mp.setLooping(true);
            mp.start();
        }
    };

    private void blurBackground() {
        // Blurs at most once per background, and only bitmap or nine-patch backgrounds; once blurredBackground is
        // set this returns at once.
        if (blurredBackground != null || background == null
                || !(background instanceof BitmapDrawable || background instanceof NinePatchDrawable)) {
            return;
        }
        // Shrinks the blur source to a third of the view: a 1080 x 720 view gives a 360 x 240
        // bitmap.
        float blurFactor = 0.33333334f;
        int width = view.getWidth();
        int height = view.getHeight();
        // Before layout the view reports zero size, so the keyboard's size is used instead.
        if (width == 0 || height == 0) {
            width = BoardManager.getKeyboardWidth();
            height = BoardManager.getKeyboardHeight();
        }
        int radio = (int) (width * blurFactor);
        int radioV = (int) (height * blurFactor);
        // Any failure, such as createBitmap rejecting a zero size, leaves blurredBackground null,
        // so the step posted by applyBackground sets nothing.
        try {
            Bitmap bitmap = Bitmap.createBitmap(radio, radioV, Bitmap.Config.ARGB_8888);
            // The theme with this name gets a flat fill instead of a blurred image.
            if ("Game KB".equals(ThemeManager.getInstance().getCurrentTheme().getName())) {
                bitmap.eraseColor(Color.parseColor("#24272C"));
                blurredBackground = new BitmapDrawable(view.getResources(), bitmap);
            } else {
                Canvas canvas = new Canvas(bitmap);
                // A separate copy is drawn into the small canvas, so the drawable the view draws
                // on the UI thread keeps its bounds.
                Drawable copy = background.getConstantState().newDrawable();
                copy.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                copy.draw(canvas);
                float radius = 25.0f;
                Bitmap _bm = BitmapUtils.blur(view.getContext(), bitmap, radius);
                blurredBackground = new BitmapDrawable(view.getResources(), _bm);
                // The source bitmap is recycled only when the blur returned a different bitmap.
                if (bitmap != _bm) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {

        }
    }

    private void showVideo() {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(view.getContext());
            videoPlayer.setSoundEffectsEnabled(false);
            // -1 is MATCH_PARENT, so the player fills the background view. It is added once and
            // then reused.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            ((ViewGroup) view).addView(videoPlayer, layoutParams);
            videoPlayer.setVisibility(View.VISIBLE);
        }
        videoPlayer.setTag("video_background");
    }

    private void startVideo() {
        // Needs both a URI and a player that update has created.
        if (videoUri == null || videoPlayer == null) {
            return;
        }
        try {
            videoPlayer.setDataSource(view.getContext(), videoUri);
            videoPlayer.setScalableType(ScalableType.FIT_XY);
            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // On a playback error the player is hidden, which shows the drawable
                    // background behind it.
                    videoPlayer.setVisibility(View.GONE);
                    return false;
                }
            });
            videoPlayer.prepareAsync(preparedListener);
        } catch (Exception exception) {

        }
    }

    private void pauseIfPlaying() {
        if (videoPlayer == null || !videoPlayer.isPlaying()) {
            return;
        }
        videoPlayer.pause();
    }

    public void applyBackground() {
        if (blurredBackground != null) {
            // A cached blur is set right away without using the worker.
            view.setBackground(blurredBackground);
        } else {
            // blur on a worker thread, then set the result on the UI thread
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    blurBackground();
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stays null when the background is not a bitmap or nine-patch, or
                            // when the blur failed. In those cases the current background stays in
                            // place.
                            if (null != blurredBackground) {
                                view.setBackground(blurredBackground);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void update(Object model) {
        videoUri = ThemeManager.getInstance().getUri("keyboardBackgroundVideo");
        // A new drawable from the constant state, so setting its bounds here does not change the
        // theme's own instance.
        background = ThemeManager.getInstance().getDrawable("keyboardBackground").getConstantState().newDrawable();
        blurredBackground = null;
        // Video needs API 18 or later. Otherwise any existing player is removed and dropped.
        if (videoUri != null && Build.VERSION.SDK_INT >= 18) {
            showVideo();
        } else if (videoPlayer != null) {
            ((ViewGroup) view).removeView(videoPlayer);
            videoPlayer = null;
        }
        // The plain background is set at once, and applyBackground replaces it with the blurred
        // one later.
        view.setBackground(background);
    }

    public void playVideo() {
        startVideo();
    }

    public void pauseVideo() {
        pauseIfPlaying();
    }

    @Override
    protected void destroy() {
        // Stops the worker from accepting new blur jobs. A job already queued still runs.
        executor.shutdown();
    }

}
