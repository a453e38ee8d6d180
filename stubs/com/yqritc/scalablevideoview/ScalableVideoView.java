/*
 * Stand-in for com.yqritc.scalablevideoview.ScalableVideoView of the android-scalablevideoview
 * library, which no registry here serves: a TextureView that plays a video through a MediaPlayer,
 * with the members the tree calls.
 */
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    protected MediaPlayer mediaPlayer;
    private Surface surface;

    public ScalableVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    private MediaPlayer getPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        }
        return mediaPlayer;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        getPlayer().reset();
        getPlayer().setDataSource(context, uri);
    }

    /**
     * FIT_XY draws the video frame over the whole view, whatever its aspect.
     */
    public void setScalableType(ScalableType scalableType) {
        // The scalableType argument is ignored in this stub, and the identity matrix always leaves
        // the frame stretched over the view, while the library works out its matrix from the video
        // and view sizes for the type given.
        setTransform(new Matrix());
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        getPlayer().setOnErrorListener(listener);
    }

    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        getPlayer().setOnPreparedListener(listener);
        getPlayer().prepareAsync();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        this.surface.release();
        this.surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
