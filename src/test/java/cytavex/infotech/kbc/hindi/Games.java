/*
 * Every test drives PlayKbc through these helpers. The dialog helpers act only on the latest
 * dialog, and only while it shows. click and ok idle the main looper, so work the click posts has
 * run before the next check. Options are numbered 1 to 4, from option1Button to option4Button.
 */
package cytavex.infotech.kbc.hindi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** Starts PlayKbc as the host does (see StartPlayKbc) and plays it through its own buttons. */
final class Games {

	static PlayKbc start() throws InterruptedException {
		return StartPlayKbc.launch();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static Button option(PlayKbc game, int n) {
		return new Button[] { game.option1Button, game.option2Button, game.option3Button,
				game.option4Button }[n - 1];
	}

	static int right(PlayKbc game) {
		// correctOption holds the right option's number as text, "1" to "4".
		return Integer.parseInt(game.correctOption);
	}

	static int wrong(PlayKbc game) {
		// Gives the next option round the four, never the right one: right 2 gives 3, and right 4
		// gives 1.
		return right(game) % 4 + 1;
	}

	/** Picks option n and confirms it with Yes. */
	static void pick(PlayKbc game, int n) {
		option(game, n).performClick();
		click(R.id.yes);
	}

	/** Presses the Back key, as the device hands it to the Activity. */
	static void backKey(PlayKbc game) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void reachLevel(PlayKbc game, int level) {
		// Each round answers right and presses Next; a level already reached does nothing.
		while (game.currentLevel < level) {
			pick(game, right(game));
			click(R.id.Next);
			// The prize ladder slides in and out again.
			idleFor(1);
		}
	}

	/** The latest dialog, while it shows. */
	static Dialog showing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static View view(int id) {
		return showing().findViewById(id);
	}

	static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	static void click(int id) {
		view(id).performClick();
		idle();
	}

	static void ok() {
		((AlertDialog) showing()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static int seconds(PlayKbc game) {
		// Parses the shown countdown. An empty timer, as at level 8, would throw
		// NumberFormatException.
		return Integer.parseInt(game.timerView.getText().toString());
	}
}
