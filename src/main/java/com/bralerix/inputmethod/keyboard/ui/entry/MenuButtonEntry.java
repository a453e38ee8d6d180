/*
 * Runs the toolbar menu button as a small touch state machine: the icon shrinks on press, grows
 * back on release, and the menu board is toggled when the grow animation ends. onTouch feeds
 * presses into handleTouchState, which moves state through idle, down, down-end and up. The two
 * animation listeners move it on from there, and pendingUp holds a release that comes before the
 * shrink has ended. Bus messages can reset the state, or force a release that returns the icon
 * without opening the menu, using pendingRecheck.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.os.Build;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.android.inputmethod.latin.LatinIME;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.utils.FunctionAnimOption;
import com.bralerix.push.PackageTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 键盘上部菜单按钮
 */

public class MenuButtonEntry extends ModelEntry implements View.OnTouchListener {

    /**
     * The states are idle, down (shrink playing), down-end (shrink done, icon held small) and up
     * (grow playing). Only the end of the grow returns to idle.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWN = 1;
    private static final int STATE_DOWN_END = 2;
    private static final int STATE_UP = 3;

    private ImageView imageView;
    private ScaleAnimation showAnimation;
    private ScaleAnimation hideAnimation;
    /**
     * Set when a bus message forces the release, so the following grow ends without opening the
     * menu. It is cleared after every grow.
     */
    private boolean pendingRecheck;
    /**
     * A release that arrived while the shrink was still playing. The shrink's end listener
     * consumes it.
     */
    private boolean pendingUp;
    private int state = STATE_IDLE;

    private ScaleAnimation createScaleAnimation(float from, float to) {
        // Scales both axes about the view's center. Fill-after holds the end size, so after the
        // shrink the icon stays at 70% until the grow starts.
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(createInterpolator());
        return scaleAnimation;
    }

    private void openMenuBoard() {
        // Records the package of the app being edited, then toggles the menu board: it closes the
        // board when shown and opens it otherwise.
        String editTextPackageName = LatinIME.getInstance().getCurrentInputEditorInfo().packageName;
        PackageTracker.getInstance().recordPackage(editTextPackageName);
        if (null != BoardManager.getBoard(PanelType.BOARD_MENU)
                && BoardManager.getBoard(PanelType.BOARD_MENU).isVisible()) {
            BoardManager.closeBoard(PanelType.BOARD_MENU, true);
        } else {
            BoardManager.showBoard(PanelType.BOARD_MENU);
        }
    }

    private void logState(String str) {
    }

    /**
     * True plays the shrink (1.0 to 0.7) and false plays the grow (0.7 to 1.0). Clearing first
     * stops whichever animation is still running.
     */
    private void playAnimation(boolean anim) {
        ensureAnimations();
        imageView.clearAnimation();
        imageView.startAnimation(anim ? hideAnimation : showAnimation);
    }

    private void ensureAnimations() {
        // Both animations are built together, so checking one of them is enough.
        if (hideAnimation == null) {
            showAnimation = createScaleAnimation(0.7f, 1.0f);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    logState("up animation start");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    state = STATE_IDLE;
                    logState("up animation end " + state);
                    // A quick tap goes like this: the press sets down and starts the shrink; a
                    // release within the 100 ms sets pendingUp; the shrink ends, sees pendingUp,
                    // sets up and starts this grow; here the state returns to idle and the menu
                    // toggles.
                    if (!pendingRecheck) {
                        openMenuBoard();
                    }
                    pendingRecheck = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hideAnimation = createScaleAnimation(1.0f, 0.7f);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    logState("down animation start");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    state = STATE_DOWN_END;
                    logState("down animation end " + state);
                    if (pendingUp) {
                        state = STATE_UP;
                        pendingUp = false;
                        playAnimation(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * True means a press and false a release. A press is taken only in idle, so presses during an
     * animation are dropped. A release during the shrink is deferred, a release after it starts
     * the grow at once, and a release in any other state does nothing.
     */
    private void handleTouchState(boolean action) {
        if (action) {
            if (state == STATE_IDLE) {
                state = STATE_DOWN;
                playAnimation(true);
            } else {
                logState("IGNORE action down");
            }
        } else {
            if (pendingUp) {
                logState("IGNORE action up");
            } else if (state == STATE_DOWN) {
                pendingUp = true;
                logState("set pending action up");
            } else if (state == STATE_DOWN_END) {
                state = STATE_UP;
                playAnimation(false);
            }
        }
    }

    private Interpolator createInterpolator() {
        // Before Lollipop no curve is passed to the animation.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f) : null;
    }

    @Override
    public void updateModel(EntryModel model) {
        imageView = viewHelper.find(R.id.entry_image_button).asImageView();
        imageView.setOnTouchListener(this);
        viewHelper.find(R.id.entry_red_dot).setVisibility(View.INVISIBLE);
        // Registered here and unregistered in destroy, so messages reach the button between those
        // two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage msg) {
        if (msg.action == ActionMessage.EventType.FUNCTION_ANIM_OPTION) {
            FunctionAnimOption option = (FunctionAnimOption) msg.data;
            boolean anim = option.isAnimated();
            boolean longPress = option.isHide();
            // An option that is neither animated nor hiding sets the state straight back to idle
            // without touching the animations.
            if (!anim && !longPress) {
                state = STATE_IDLE;
            }
        } else if (msg.action == ActionMessage.EventType.FUNCTION_REFRESH_MENU_BUTTON) {
            viewHelper.getView().setPressed(false);
            // Only acts while pressed. The forced release takes the normal return path, and
            // pendingRecheck keeps it from opening the menu.
            if (state == STATE_DOWN || state == STATE_DOWN_END) {
                pendingRecheck = true;
                handleTouchState(false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            logState("action down " + state);
            handleTouchState(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            logState("action up " + state);
            handleTouchState(false);
        }
        // Consuming every event keeps the down and up coming to this listener. Moves and all other
        // actions are ignored.
        return true;
    }
}
