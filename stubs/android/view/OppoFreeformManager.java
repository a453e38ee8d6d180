/*
 * Stand-in for android.view.OppoFreeformManager, a class of the OPPO ColorOS framework that
 * ScreenLayoutHelper imports. It exists only on those devices and no package serves it, so this
 * stand-in answers as a device with no freeform window: not in freeform mode, empty bounds.
 */
package android.view;

import android.graphics.Rect;

public class OppoFreeformManager {
    private static OppoFreeformManager instance;

    private OppoFreeformManager() {
    }

    public static synchronized OppoFreeformManager getInstance() {
        if (instance == null) {
            instance = new OppoFreeformManager();
        }
        return instance;
    }

    /**
     * Writes the bounds of the freeform window into outBounds. With no freeform window they are
     * empty.
     */
    public void getFreeformStackBounds(Rect outBounds) {
        outBounds.setEmpty();
    }

    public boolean isInFreeformMode() {
        return false;
    }
}
