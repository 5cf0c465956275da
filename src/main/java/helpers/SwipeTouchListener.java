package helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into left, right, up and down swipes; the view still gets its touches.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    /**
     * Both are raw thresholds: distance in pixels, velocity in pixels per second.
     */
    private static final int DISTANCE = 100, VELOCITY = 100;
    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what lets the detector go on to report a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                // The larger axis decides the direction; when |dx| equals |dy| the fling counts as
                // vertical.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // A fling that is too short or too slow fires nothing and is reported as
                    // unhandled.
                    if (Math.abs(dx) < DISTANCE || Math.abs(velocityX) < VELOCITY) return false;
                    if (dx > 0) onSwipeRight();
                    else onSwipeLeft();
                } else {
                    if (Math.abs(dy) < DISTANCE || Math.abs(velocityY) < VELOCITY) return false;
                    if (dy > 0) onSwipeDown();
                    else onSwipeUp();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean swiped = detector.onTouchEvent(event);
        // the view handles the touch itself; the down is kept even where the view takes no touches
        return view.onTouchEvent(event) || swiped;
    }

    /**
     * Subclasses override only the directions they need; by default a swipe does nothing.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
