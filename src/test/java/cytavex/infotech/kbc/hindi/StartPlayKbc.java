/*
 * launch is the one start path for every test, through Games.start. It builds and resumes PlayKbc
 * under Robolectric, then lets the question loader's thread post its results. The start test only
 * prints the first screen.
 */
package cytavex.infotech.kbc.hindi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start example: Robolectric is the host that starts PlayKbc; this does the host's part and
 * prints what the screen shows. Run it with: mvn -q test -Dtest=StartPlayKbc
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlayKbc {

	/** Starts PlayKbc and waits until its first question shows. */
	static PlayKbc launch() throws InterruptedException {
		// Stands for the device's media decoders. Robolectric replays a looping sound with its
		// events doubled at every loop, so each sound here lasts longer than any run.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// setup runs the create, start and resume callbacks before returning.
		PlayKbc game = Robolectric.buildActivity(PlayKbc.class).setup().get();
		// The question loader is a thread of its own: wait for what it posts to the main looper.
		for (int i = 0; i < 1000 && game.questionView.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs anything posted together with the question.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void start() throws Exception {
		PlayKbc game = launch();
		System.out.println("Question: " + game.questionView.getText());
		System.out.println("A: " + game.option1Button.getText());
		System.out.println("B: " + game.option2Button.getText());
		System.out.println("C: " + game.option3Button.getText());
		System.out.println("D: " + game.option4Button.getText());
		System.out.println("Time left: " + game.timerView.getText() + " s");
	}
}
