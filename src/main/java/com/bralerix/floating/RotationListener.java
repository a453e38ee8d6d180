package com.bralerix.floating;

/**
 * Told by RotationLayoutManager of each display rotation change while float mode is active.
 */
public interface RotationListener {
    void onRotationChanged(int rotation);
}
