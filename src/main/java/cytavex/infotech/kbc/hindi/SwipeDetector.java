/*
 * The Activity must pass its touch events to handleTouch. The wrapped GestureDetector then calls
 * onFling and onDoubleTap here, and they forward to the SwipeListener.
 */
package cytavex.infotech.kbc.hindi;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns touches into swipes for PlayKbc. A fling reports its direction by the larger of its two
 * movements: 1 up, 2 down, 3 left, 4 right.
 */
public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

	public interface SwipeListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}

	private final GestureDetector gestureDetector;
	private final SwipeListener listener;

	public SwipeDetector(Activity activity, SwipeListener listener) {
		this.listener = listener;
		gestureDetector = new GestureDetector(activity, this);
	}

	public boolean handleTouch(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		float dx = end.getX() - start.getX();
		float dy = end.getY() - start.getY();
		// Ties go to the vertical branch. Screen y grows downward, so a move by dx -200, dy 10 is
		// horizontal and reports 3, and a move by dy -200 reports 1.
		if (Math.abs(dx) > Math.abs(dy)) {
			listener.onSwipe(dx < 0 ? 3 : 4);
		} else {
			listener.onSwipe(dy < 0 ? 1 : 2);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		listener.onDoubleTap();
		return true;
	}
}
