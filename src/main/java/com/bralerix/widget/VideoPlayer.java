package com.bralerix.widget;

import android.content.Context;

import com.yqritc.scalablevideoview.ScalableVideoView;

/**
 * The video a theme plays behind the keyboard.
 */
public class VideoPlayer extends ScalableVideoView {

    public VideoPlayer(Context context) {
        super(context);
    }
}
