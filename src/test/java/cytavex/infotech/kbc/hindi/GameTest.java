/*
 * Plays whole questions through PlayKbc's own buttons and dialogs on Robolectric's main looper,
 * whose simulated clock drives the countdown and the scoreboard flashing. Each test starts a fresh
 * game with Games.start and checks what the screens show: prizes, the countdown per level, each
 * lifeline and the sounds. After a dialog that pauses play, assertTicking proves the countdown
 * resumed.
 */
package cytavex.infotech.kbc.hindi;

import static cytavex.infotech.kbc.hindi.Games.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private static String message() {
		return shadowOf((AlertDialog) showing()).getMessage().toString();
	}

	private static void assertTicking(PlayKbc game) {
		// Two simulated seconds must lower the shown seconds; a stopped countdown would leave them
		// equal.
		int before = seconds(game);
		idleFor(2);
		assertTrue(seconds(game) < before);
	}

	@Test
	public void rightAnswerLeadsToTheNextLevel() throws Exception {
		PlayKbc game = start();
		option(game, right(game)).performClick();
		// Declining the confirm dialog keeps the same question open and the clock running.
		click(R.id.no);
		assertTicking(game);
		pick(game, right(game));
		assertEquals("Congratulations! You won 5000 Rs.", text(R.id.Text_Rupess));
		click(R.id.Next);
		// questionTexts and optionATexts are indexed by question, so level 1 shows entry 1.
		assertEquals(1, game.currentLevel);
		assertEquals(game.questionTexts[1], game.questionView.getText().toString());
		assertEquals(game.optionATexts[1], game.option1Button.getText().toString());
	}

	@Test
	public void wrongAnswerAtLevelZeroEndsTheGame() throws Exception {
		PlayKbc game = start();
		// The text is read before answering, so the result dialog can be checked for the right
		// option.
		String answer = option(game, right(game)).getText().toString();
		pick(game, wrong(game));
		assertTrue(text(R.id.Text_Answer).contains(answer));
		click(R.id.Ok);
		assertTrue(game.isFinishing());
		// The scoreboard stops alternating once the game has finished.
		idleFor(1);
		int board = shadowOf(game.scoreboardButton.getBackground()).getCreatedFromResId();
		// Once the game is finishing, the board's picture must not change over a further 786 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(786));
		assertEquals(board, shadowOf(game.scoreboardButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void wrongAnswerFromLevelsFourAndEightKeepsTheirPrize() throws Exception {
		PlayKbc game = start();
		reachLevel(game, 4);
		// From level 4 the countdown starts above 30 and at most at 60 seconds.
		assertTrue(seconds(game) > 30 && seconds(game) <= 60);
		pick(game, wrong(game));
		assertTrue(text(R.id.Text_Answer).endsWith("You take home 40000 Rs"));
		click(R.id.Ok);
		assertEquals("You Win 40000 Rupees", text(R.id.amount));

		game = start();
		reachLevel(game, 8);
		// At level 8 no seconds show, and 61 idle seconds bring no timeout dialog, so this level
		// has no countdown.
		assertEquals("", game.timerView.getText().toString());
		idleFor(61);
		assertNull(showing());
		pick(game, wrong(game));
		click(R.id.Ok);
		assertEquals("You Win 640000 Rupees", text(R.id.amount));
	}

	@Test
	public void countdownRunningOutEndsTheGame() throws Exception {
		PlayKbc game = start();
		// The level-0 countdown starts under 30 seconds, so 31 seconds run it out.
		idleFor(31);
		assertEquals("Your time is over. The game ends here.", message());
		ok();
		assertTrue(game.isFinishing());
	}

	@Test
	public void fiftyFiftyKeepsTheRightOptionAndItsPartner() throws Exception {
		PlayKbc game = start();
		int right = right(game);
		game.fiftyFiftyButton.performClick();
		for (int n = 1; n <= 4; n++) {
			// The kept partner is 5 minus the right number, which pairs 1 with 4 and 2 with 3.
			// With right 2, options 2 and 3 stay, and 1 and 4 go blank and disabled.
			boolean kept = n == right || n == 5 - right;
			assertEquals(kept, option(game, n).isEnabled());
			assertEquals(kept, option(game, n).getText().length() > 0);
		}
		assertFalse(game.fiftyFiftyButton.isEnabled());
	}

	@Test
	public void doubleDipGivesOneMoreTry() throws Exception {
		PlayKbc game = start();
		game.doubleDeepButton.performClick();
		int wrong = wrong(game);
		pick(game, wrong);
		assertEquals("Wrong answer, but double dip gives you one more try.", message());
		// The wrong option is blanked and disabled, so the second try is among three.
		assertFalse(option(game, wrong).isEnabled());
		assertEquals("", option(game, wrong).getText().toString());
		ok();
		assertTicking(game);
		pick(game, right(game));
		assertEquals("Congratulations! You won 5000 Rs.", text(R.id.Text_Rupess));
	}

	@Test
	public void skipShowsTheNextQuestionAtTheSameLevel() throws Exception {
		PlayKbc game = start();
		game.skipButton.performClick();
		idle();
		assertEquals(game.questionTexts[1], game.questionView.getText().toString());
		assertEquals(game.optionATexts[1], game.option1Button.getText().toString());
		// The level picture stays at level 0's, since skipping changes the question and not the
		// level.
		assertEquals(R.drawable.onedigit, shadowOf(game.mainImage.getDrawable()).getCreatedFromResId());
		assertTicking(game);
		pick(game, right(game));
		assertEquals("Congratulations! You won 5000 Rs.", text(R.id.Text_Rupess));
	}

	@Test
	public void skipLeavesTheSkippedQuestionsLifelinesBehind() throws Exception {
		PlayKbc game = start();
		game.fiftyFiftyButton.performClick();
		game.doubleDeepButton.performClick();
		game.skipButton.performClick();
		idle();
		// Neither fifty-fifty's removals nor the double dip carry over. All four options come
		// back, the poll opens without a warning, and a wrong pick goes straight to the result
		// dialog.
		for (int n = 1; n <= 4; n++) {
			assertTrue(option(game, n).isEnabled());
		}
		game.audiencePollButton.performClick();
		click(R.id.button1);
		pick(game, wrong(game));
		assertNotNull(view(R.id.Text_Answer));
	}

	@Test
	public void audiencePollFavoursTheRightOptionUnlessAnotherLifelineWasUsed() throws Exception {
		PlayKbc game = start();
		int right = right(game);
		game.audiencePollButton.performClick();
		int[] bars = { R.id.a_poll, R.id.b_poll, R.id.c_poll, R.id.d_poll };
		int sum = 0;
		for (int n = 1; n <= 4; n++) {
			int votes = ((ProgressBar) view(bars[n - 1])).getProgress();
			sum += votes;
			if (n != right) {
				// The right option's bar must beat each other bar, and the four bars must add up
				// to 100.
				assertTrue(votes < ((ProgressBar) view(bars[right - 1])).getProgress());
			}
		}
		assertEquals(100, sum);

		game = start();
		game.fiftyFiftyButton.performClick();
		game.audiencePollButton.performClick();
		// A poll on a question where fifty-fifty was already used opens a Warning dialog instead.
		assertEquals("Warning", shadowOf((AlertDialog) showing()).getTitle().toString());
	}

	@Test
	public void lifelineDialogRestoresOneUsedLifelineOnce() throws Exception {
		PlayKbc game = start();
		game.backButton.performClick();
		// Restoring a lifeline that is still unused is refused with a toast, and the dialog
		// closes.
		click(R.id.fifty);
		assertEquals("Use this lifeline first", ShadowToast.getTextOfLatestToast());
		assertNull(showing());
		game.doubleDeepButton.performClick();
		game.audiencePollButton.performClick();
		ok();
		game.backButton.performClick();
		click(R.id.audince_poll);
		assertTrue(game.audiencePollButton.isEnabled());
		// After one restore the back button is disabled, so no second restore can be made.
		assertFalse(game.backButton.isEnabled());
		assertTicking(game);
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		PlayKbc game = start();
		backKey(game);
		click(R.id.no);
		assertTicking(game);
		backKey(game);
		click(R.id.yes);
		assertTrue(game.isFinishing());
	}

	@Test
	public void fifteenRightAnswersWinTheGrandPrize() throws Exception {
		PlayKbc game = start();
		// Level 14 is the fifteenth question; its right answer and Next bring the grand-prize
		// dialog.
		reachLevel(game, 14);
		pick(game, right(game));
		click(R.id.Next);
		assertEquals("Congratulations! You won 70000000", message());
		ok();
		assertEquals("You Win 70000000 Rupees", text(R.id.amount));
	}

	@Test
	public void soundsTickWhileAQuestionIsOpenAndCheerARightAnswer() throws Exception {
		PlayKbc game = start();
		MediaPlayer tick = game.mediaPlayer;
		assertEquals(R.raw.tiktok, shadowOf(tick).getSourceResId());
		assertTrue(tick.isPlaying() && tick.isLooping());
		pick(game, right(game));
		assertEquals(R.raw.rightanswer, shadowOf(game.mediaPlayer).getSourceResId());
		assertTrue(game.mediaPlayer.isPlaying());
		// END is the state Robolectric gives a released player, so the tick sound is released, not
		// only paused, when the cheer starts.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tick).getState());
		// With sound turned off in the settings, the next question is silent.
		game.getSharedPreferences("kbc_pref", 0).edit().putBoolean("sound", false).commit();
		click(R.id.Next);
		idleFor(1);
		assertFalse(game.mediaPlayer.isPlaying());
	}
}
