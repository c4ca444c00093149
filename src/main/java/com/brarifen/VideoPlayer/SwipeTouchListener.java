/*
 * Turns a view's raw touch events into tap and swipe callbacks for subclasses. A gesture stays a
 * tap until movement from the down point passes a 100-pixel threshold on one axis. It is then
 * locked to that axis and reports its start. After that it reports each move as a direction and a
 * positive distance, and it ends with a release callback instead of a tap.
 */
package com.brarifen.VideoPlayer;

import android.view.MotionEvent;
import android.view.View;

abstract class SwipeTouchListener implements View.OnTouchListener {

    private static final float THRESH = 100;
    float downX;
    private float downY;
    private float swipeStartX;
    private float swipeStartY;
    // 0: no swipe, 1: horizontal swipe, 2: vertical swipe
    private int swipeState;

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swipeState = 0;
                break;
            case MotionEvent.ACTION_UP:
                float x = ev.getX();
                float y = ev.getY();
                if (swipeState == 0) {
                    onTap();
                } else {
                    onSwipeReleased();
                    swipeState = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float swipeDiffX = 0;
                float swipeDiffY = 0;
                if (swipeState == 0) {
                    swipeDiffX = ev.getX() - downX;
                    swipeDiffY = ev.getY() - downY;
                } else {
                    swipeDiffX = ev.getX() - swipeStartX;
                    swipeDiffY = ev.getY() - swipeStartY;
                }

                // Horizontal is tested first, so a move that passes the threshold on both axes
                // becomes a horizontal swipe. Example: down at x=50 and a move to x=170 give a
                // difference of 120, so the state becomes 1 and RIGHT starts. The same event then
                // reports a move of 120, and later moves are measured from x=170.
                if (swipeState == 0 && Math.abs(swipeDiffX) > THRESH) {
                    swipeState = 1;
                    swipeStartX = ev.getX();
                    swipeStartY = ev.getY();

                    onSwipeStart(swipeDiffX > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT);
                } else if (swipeState == 0 && Math.abs(swipeDiffY) > THRESH) {
                    swipeState = 2;
                    swipeStartX = ev.getX();
                    swipeStartY = ev.getY();

                    onSwipeStart(swipeDiffY > 0 ?SwipeDirection.DOWN : SwipeDirection.UP);
                }

                if (swipeState == 1) {
                    if (swipeDiffX > 0) {
                        onSwipeMove(SwipeDirection.RIGHT, swipeDiffX);
                    } else {
                        onSwipeMove(SwipeDirection.LEFT, -swipeDiffX);
                    }
                } else if (swipeState == 2) {
                    if (swipeDiffY > 0) {
                        onSwipeMove(SwipeDirection.DOWN, swipeDiffY);
                    } else {
                        onSwipeMove(SwipeDirection.UP, -swipeDiffY);
                    }
                }
                break;
        }
        // Returning true for every event, including the down, keeps the rest of the gesture coming
        // to this listener.
        return true;
    }

    public abstract void onTap();

    public abstract void onSwipeStart(SwipeDirection direction);

    public abstract void onSwipeMove(SwipeDirection direction, float delta);

    public abstract void onSwipeReleased();


    enum SwipeDirection {
        LEFT, RIGHT, UP, DOWN
    }

}
