/*
 * Tests the cheque path at the end of a game. Quitting with a prize shows the amount. The cheque
 * button first reveals a name field, then refuses an empty name, and at last starts Share with the
 * prize index and the trimmed name while the game finishes. Cancel ends the game without starting
 * anything. Share itself is built straight from the two extras.
 */
package cytavex.infotech.kbc.hindi;

import static cytavex.infotech.kbc.hindi.Games.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChequeTest {

	/** Wins level 0, then quits with the Back key: the cheque for 5000. */
	private static PlayKbc quitAtLevelOne() throws Exception {
		PlayKbc game = start();
		// One right answer moves the game to level 1, so quitting here keeps the level-0 prize of
		// 5000.
		reachLevel(game, 1);
		backKey(game);
		click(R.id.yes);
		assertEquals("You Win 5000 Rupees", text(R.id.amount));
		return game;
	}

	@Test
	public void chequeAsksForANameThenOpensShare() throws Exception {
		PlayKbc game = quitAtLevelOne();
		EditText name = (EditText) view(R.id.userName);
		assertEquals(View.GONE, name.getVisibility());
		click(R.id.createcheck);
		assertEquals(View.VISIBLE, name.getVisibility());
		click(R.id.createcheck);
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());
		// The padding checks that the name is trimmed before it goes into the intent.
		name.setText(" Asha ");
		click(R.id.createcheck);
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals(0, share.getIntExtra("Index", -1));
		assertEquals("Asha", share.getStringExtra("PlayeName"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void cancelClosesTheGame() throws Exception {
		PlayKbc game = quitAtLevelOne();
		click(R.id.Cancelcheck);
		assertTrue(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void shareShowsTheChequeAndSharesIt() {
		// Index 3 must print as 40000, the prize GameTest expects when a player leaves from level
		// 4.
		Intent intent = new Intent().putExtra("Index", 3).putExtra("PlayeName", "Asha");
		Share share = Robolectric.buildActivity(Share.class, intent).setup().get();
		String cheque = ((TextView) share.findViewById(R.id.cheque)).getText().toString();
		assertTrue(cheque.contains("Asha") && cheque.contains("40000"));
		share.findViewById(R.id.shareCheque).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(cheque, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
