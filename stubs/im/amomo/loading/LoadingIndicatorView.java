/*
 * Stand-in for im.amomo.loading.LoadingIndicatorView (an animated loading indicator library that
 * no registry here serves). The tree only shows and hides it, so it is a plain indeterminate
 * progress bar.
 */
package im.amomo.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingIndicatorView extends ProgressBar {

    public LoadingIndicatorView(Context context) {
        super(context);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
