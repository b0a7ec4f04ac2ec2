/*
 * A LinearLayout that drags the whole window it sits in and reports single taps. Every touch event
 * goes both to a GestureDetector, which calls the listener on a tap, and to the drag logic, which
 * moves the window by the raw screen delta since the previous event. The view must be the content
 * of a window added through WindowManager with WindowManager.LayoutParams, since moveBy casts the
 * root's params to that type.
 */
package com.zenrino.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 悬浮窗：拖动时移动所在的窗口，单击时通知监听者
 */
public class BaseFloatingView extends LinearLayout {
    private final GestureDetector mGestureDetector;
    private OnSingleTapClickListener mOnSingleTapClickListener;
    /**
     * Raw screen coordinates of the previous event; the DOWN event sets them, so the first MOVE
     * measures from the touch-down point.
     */
    private float mLastX;
    private float mLastY;

    public BaseFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnSingleTapClickListener != null) {
                    mOnSingleTapClickListener.onSingleTapUp();
                }
                return true;
            }
        });
    }

    public void setOnSingleTapClickListener(OnSingleTapClickListener listener) {
        mOnSingleTapClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveBy(event.getRawX() - mLastX, event.getRawY() - mLastY);
        }
        mLastX = event.getRawX();
        mLastY = event.getRawY();
        // Consuming every event, DOWN included, is what keeps MOVE events arriving here.
        return true;
    }

    //移动悬浮窗所在的窗口
    private void moveBy(float dx, float dy) {
        View root = getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        // With right gravity lp.x counts from the right edge, so dx is negated: a 10 px drag to
        // the right lowers lp.x by 10.
        int horizontal = Gravity.getAbsoluteGravity(lp.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        // The int cast drops each event's fraction, so a 2.6 px move shifts the window 2 px.
        lp.x += horizontal == Gravity.RIGHT ? -(int) dx : (int) dx;
        lp.y += (int) dy;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(root, lp);
    }

    public interface OnSingleTapClickListener {
        void onSingleTapUp();
    }
}
