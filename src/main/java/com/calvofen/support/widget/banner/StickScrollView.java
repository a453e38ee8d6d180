/*
 * A ScrollView that can be switched into a stuck state in which vertical drags are shared with a
 * current inner scrolling child. dispatchTouchEvent decides at each down whether the inner child
 * owns the gesture. It rewrites the first move in a re-armed direction into a down, so the inner
 * child can start its own drag, and it resets its flags on up or cancel. onInterceptTouchEvent
 * then skips ScrollView's interception in those cases. Children register through
 * setCurrentChildScrollView, where the last one set becomes current. Exceptions thrown by
 * ScrollView's touch handling are printed, and the event is reported as unhandled.
 */
package com.calvofen.support.widget.banner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 粘滞ScrollView，处理内部ListView、RecyclerView等控件事件
 * 1. 将按钮粘滞到顶部
 * 2. 由内部控件处理惯性滚动
 *
 */
public class StickScrollView extends ScrollView {

  /**
   * Holds the first fling velocity of a gesture; Integer.MIN_VALUE means none, and it is reset on
   * every down, up and cancel.
   */
  private int lastFlingY = Integer.MIN_VALUE;
  /**
   * False while the next upward or downward move should be re-sent as a down to the inner child.
   * setStick(true) clears interceptUp, a down above the list clears interceptDown, and up or
   * cancel sets interceptDown again.
   */
  private boolean interceptUp = true, interceptDown = true;
  private boolean innerOwnsTouch = false;
  /**
   * The stuck state captured at down. While it is true, moves are never intercepted by ScrollView,
   * so the inner child keeps the drag.
   */
  private boolean stickAtStart = false;
  private boolean stick;
  private boolean touchEnded;
  private int lastY;
  private OverScroller scroller;
  private OnScrollListener scrollListener;
  private InnerScrollChild innerChild;
  private List<InnerScrollChild> innerChildren = new ArrayList<>();

  public StickScrollView(Context context) {
    this(context, null);
  }

  public StickScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.scrollViewStyle);
  }

  public StickScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    System.currentTimeMillis();
    try {
      // ScrollView's private mScroller field is read by reflection. If it is absent, inaccessible
      // or of another type, scroller stays null and the error is only printed.
      Field field = ScrollView.class.getDeclaredField("mScroller");
      field.setAccessible(true);
      Object object = field.get(this);
      if (object instanceof OverScroller) {
        scroller = (OverScroller) object;
      }
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isStick() {
    return stick;
  }

  /**
   * 将除当前子控件外的所有内部子控件滚动到顶部
   */
  public void scrollChildrenToTop() {
    // Null entries and the current child are skipped, so only the other registered children are
    // reset.
    for (InnerScrollChild innerChild : innerChildren) {
      if (innerChild != null && innerChild != this.innerChild) {
        innerChild.scrollToTop(false);
      }
    }
  }

  @Override
  protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
    // Returning 0 stops ScrollView from scrolling by itself to bring a focused child's rectangle
    // on screen.
    return 0;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean dispatch = false;
    int currentY = (int) ev.getRawY();
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        stickAtStart = stick;
        lastY = currentY;
        // A down above the list area while stuck clears interceptDown. The next downward move
        // inside the list area is then re-sent as a down.
        if (stick && interceptUp && currentY < getListLocationYInWindow()) {
          interceptDown = false;
        }
        // A down inside the list area while stuck, with the inner child scrolled away from its
        // top, marks the gesture as owned by the inner child. onInterceptTouchEvent then lets that
        // down through.
        if (stick && innerChild != null && innerChild.hasChildren() && !innerChild.isAtTop() && currentY > getListLocationYInWindow()) {
          innerOwnsTouch = true;
        }
        lastFlingY = Integer.MIN_VALUE;
        touchEnded = false;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        stickAtStart = false;
        interceptDown = true;
        lastFlingY = Integer.MIN_VALUE;
        touchEnded = true;
        innerOwnsTouch = false;
        if (null != innerChild) {
          innerChild.onInnerTouchEnd(ev);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (stick) {
          if (null != innerChild && currentY - lastY < 0 && !interceptUp) {
            // Example: stuck with interceptUp false, the finger moves from y 800 to 790. The event
            // itself becomes a down before super dispatch, interceptUp turns true, and the inner
            // child is told a drag started.
            ev.setAction(MotionEvent.ACTION_DOWN);
            interceptUp = true;
            if (null != innerChild) {
              innerChild.onInnerTouchStart(ev);
            }
          }
          // The downward case applies only below the list's window y, and it fires once per
          // gesture after a down above the list.
          if (null != innerChild && currentY - lastY > 0 && !interceptDown && currentY > getListLocationYInWindow()) {
            ev.setAction(MotionEvent.ACTION_DOWN);
            interceptDown = true;
            if (null != innerChild) {
              innerChild.onInnerTouchStart(ev);
            }
          }
        }
        lastY = currentY;
        break;
    }
    try {
      dispatch = super.dispatchTouchEvent(ev);
    } catch (IllegalArgumentException e1) {
      e1.printStackTrace();
    } catch (NullPointerException e2) {
      e2.printStackTrace();
    }
    return dispatch;
  }

  @Override
  public void fling(int velocityY) {
    super.fling(velocityY);
    // Later flings in the same gesture leave the first recorded velocity unchanged.
    if (lastFlingY == Integer.MIN_VALUE) {
      lastFlingY = velocityY;
    }
  }

  public InnerScrollChild getCurrentInnerScrollerChild() {
    return this.innerChild;
  }

  protected int getListLocationYInWindow() {
    // The base value 0 means the check for a down above the list never holds unless a subclass
    // returns the list's real y.
    return 0;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Interception is skipped for a down owned by the inner child and for every move of a gesture
    // that started stuck. All other events go to ScrollView.
    boolean isCustomerChecked = ev.getAction() == MotionEvent.ACTION_DOWN && innerOwnsTouch;
    isCustomerChecked |= (ev.getAction() == MotionEvent.ACTION_MOVE && stickAtStart);
    if (!isCustomerChecked) {
      try {
        return super.onInterceptTouchEvent(ev);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (NullPointerException e2) {
        e2.printStackTrace();
      }
    }
    return false;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollListener != null) {
      scrollListener.onScrolled(this, t, oldt);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    try {
      return super.onTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (NullPointerException e2) {
      e2.printStackTrace();
    }
    return false;
  }

  public void setCurrentChildScrollView(InnerScrollChild currentChild) {
    this.innerChild = currentChild;
    // The current child is replaced on each call, and the registered list only grows, without
    // duplicates.
    if (null != currentChild && !innerChildren.contains(currentChild)) {
      innerChildren.add(currentChild);
    }
  }

  /**
   * 设置滚动监听
   *
   * @param listener
   */
  public void setOnScrollListener(OnScrollListener listener) {
    this.scrollListener = listener;
  }

  public void setStick(boolean stick) {
    this.stick = stick;
    if (stick) {
      // Entering the stuck state re-arms the upward hand-off; leaving it changes no other flag.
      interceptUp = false;
    }
  }

  public void setStickAndAllowInterceptMove(boolean stick) {
    setStick(stick);
    // Clearing stickAtStart lets ScrollView intercept moves again within the gesture in progress,
    // so it can take over mid-drag.
    stickAtStart = false;
  }

  public interface InnerScrollChild {
    /**
     * Returns true if the child currently has scrollable children
     * 
     * @return boolean value
     */
    boolean hasChildren();

    /**
     * Returns true if the child is at the top
     * 
     * @return boolean value
     */
    boolean isAtTop();

    /**
     * Notify the Child that the TouchEvent has stopped
     * 
     * @param event TouchEvent
     */
    void onInnerTouchEnd(MotionEvent event);

    /**
     * Notify the Child that the TouchEvent has started
     * 
     * @param event TouchEvent
     */
    void onInnerTouchStart(MotionEvent event);

    /**
     * Scrolls the child to the top.
     * 
     * @param animated whether the scroll should be animated
     */
    void scrollToTop(boolean animated);
  }

  public interface OnScrollListener {
    /**
     * Notify the ScrollView that the content has been scrolled
     */
    void onScrolled(StickScrollView scrollableView, int top, int oldTop);
  }

}
