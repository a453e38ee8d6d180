/*
 * Stand-in for com.yqritc.scalablevideoview.ScalableType of the android-scalablevideoview library,
 * which no registry here serves. Only the scale type the tree uses is here: FIT_XY stretches the
 * video over the whole view.
 */
package com.yqritc.scalablevideoview;

public enum ScalableType {
    FIT_XY
}
