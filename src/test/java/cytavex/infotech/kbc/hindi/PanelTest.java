/*
 * Checks the side panel that PlayKbc opens over the game. Touches go through dispatchTouchEvent,
 * so PlayKbc's swipe handling sees them as flings. While the panel shows, the options and
 * lifelines are not clickable.
 */
package cytavex.infotech.kbc.hindi;

import static cytavex.infotech.kbc.hindi.Games.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	/** A quick move from (x, y) by (dx, dy), dispatched to the Activity as touches. */
	private static void swipe(PlayKbc game, float dx, float dy) {
		// A down, a midway move and an up over 100 ms make a fling. The larger of dx and dy picks
		// the direction, so -200, 10 is left and 10, -200 is up.
		float x = 240, y = 400;
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	@Test
	public void swipeLeftOpensThePanelAndSwipeRightClosesIt() throws Exception {
		PlayKbc game = start();
		swipe(game, -200, 10);
		assertEquals(View.VISIBLE, game.sidePanel.getVisibility());
		assertFalse(game.option1Button.isClickable());
		assertFalse(game.fiftyFiftyButton.isClickable());
		swipe(game, 200, -10);
		assertEquals(View.GONE, game.sidePanel.getVisibility());
		assertTrue(game.option1Button.isClickable());
	}

	@Test
	public void scoreboardButtonOpensThePanelAndBackKeyClosesIt() throws Exception {
		PlayKbc game = start();
		game.scoreboardButton.performClick();
		idle();
		assertEquals(View.VISIBLE, game.sidePanel.getVisibility());
		backKey(game);
		idle();
		assertEquals(View.GONE, game.sidePanel.getVisibility());
		// Back closes the panel without opening the quit dialog it brings up during play.
		assertNull(showing());
	}

	@Test
	public void upAndDownSwipesChangeNothing() throws Exception {
		PlayKbc game = start();
		// Vertical flings report 1 and 2, which open and close nothing.
		swipe(game, 10, -200);
		swipe(game, -10, 200);
		assertEquals(View.GONE, game.sidePanel.getVisibility());
		assertTrue(game.option1Button.isClickable());
	}
}
