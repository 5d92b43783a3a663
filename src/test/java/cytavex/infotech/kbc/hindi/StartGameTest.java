/*
 * Checks a fresh game's first screen and how each start draws from the question store. Its Used
 * marks carry from one start to the next within a test.
 */
package cytavex.infotech.kbc.hindi;

import static cytavex.infotech.kbc.hindi.Games.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	/**
	 * A question in the Devanagari block: letters, spaces or apostrophes, ending in a question
	 * mark.
	 */
	private static final String HINDI = "[\\u0900-\\u097F][\\u0900-\\u097F ']+\\?";

	@Test
	public void startShowsTheStoresFirstQuestionDecrypted() throws Exception {
		PlayKbc game = start();
		assertFalse(game.loadingDialog.isShowing());
		assertEquals("1", game.questionIds[0]);
		assertTrue(game.questionView.getText().toString().matches(HINDI));
		for (int n = 1; n <= 4; n++) {
			assertTrue(option(game, n).getText().length() > 0);
		}
		// The countdown has started and runs below 30 seconds at level 0.
		assertTrue(seconds(game) > 25 && seconds(game) < 30);
		assertEquals(R.drawable.onedigit, shadowOf(game.mainImage.getDrawable()).getCreatedFromResId());
		idleFor(2);
		assertEquals(R.drawable.scoreboard_2,
				shadowOf(game.scoreboardButton.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, game.findViewById(R.id.AdLayout).getVisibility());
	}

	@Test
	public void fewerThan17UnusedQuestionsResetTheStore() throws Exception {
		DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication());
		store.createDatabase();
		store.openDatabase();
		for (int id = 1; id <= 4; id++) {
			store.markQuestionUsed(id);
		}
		store.closeDatabase();
		PlayKbc game = start();
		assertEquals("1", game.questionIds[0]);
		// With ids 1 to 4 used, 16 of the 20 rows are unused, which is fewer than 17. So the start
		// resets them all, and question 1 comes first again.
		assertEquals(20, game.questionIds.length);
	}

	@Test
	public void answeredQuestionIsNotOfferedInTheNextGame() throws Exception {
		pick(start(), 1);
		PlayKbc next = start();
		assertEquals("2", next.questionIds[0]);
		// Picking option 1, right or wrong, marks question 1 used, so the next start gets 19
		// questions from id 2.
		assertEquals(19, next.questionIds.length);
	}
}
