/*
 * Runs one quiz game session. A background thread loads and decrypts question rows into parallel
 * arrays. A handler on the UI thread then shows each question through a chain of slide animations
 * that fills the four option buttons and starts a countdown for that question. An answer tap
 * pauses the countdown and opens a confirm dialog. From there the game either advances to the next
 * prize level or falls back to a guaranteed amount and a cheque dialog. Four lifelines each keep
 * an available flag and a usage counter, which the lifeline dialog reads to restore one used
 * lifeline once per game.
 */
package cytavex.infotech.kbc.hindi;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Also receives swipe callbacks from SwipeDetector, which is handed every touch from
 * dispatchTouchEvent before normal dispatch.
 */
public class PlayKbc extends Activity implements SwipeDetector.SwipeListener {

	Context context = this;

	/**
	 * Replaced by each start method. Up to level 7, the remaining seconds exist only as the text
	 * of timerView, which startQuestionTimer parses to resume after a pause.
	 */
	public CountDownTimer countDownTimer;
	MediaPlayer mediaPlayer;
	private SwipeDetector swipeDetector;
	/**
	 * The first press of the cheque button only reveals the name field and sets this. Later
	 * presses validate the name and go on to the share screen.
	 */
	public boolean nameRequested = false;
	LinearLayout sidePanel;
	RelativeLayout questionLayout;
	ImageButton scoreboardButton;
	Dialog currentDialog, confirmDialog, audiencePollDialog;
	ProgressDialog loadingDialog;
	Button option1Button, option2Button, option3Button, option4Button,
			fiftyFiftyButton, doubleDeepButton, skipButton, backButton,
			timerView;
	Button fiftyLifelineButton, doubleLifelineButton, skipLifelineButton,
			pollLifelineButton;
	Button audiencePollButton, yesButton, noButton, okButton, nextButton,
			createCheckButton;
	Animation slideUpAnim, slideDownAnim, slideInAnim;
	TextView questionView, rupeesView, answerView;
	ImageView mainImage;
	/**
	 * correctOption is the answer key of the question on screen, and selectedOption is the tapped
	 * button. Both use the strings "1" to "4" and are compared ignoring case.
	 */
	String correctAnswerText, correctOption, selectedOption, soundPrefKey = "sound";
	/**
	 * An available flag is true while its lifeline is unused or has been restored. timerRunning
	 * false tells the next question's animation end to keep the current countdown instead of
	 * starting a new one. lifelineFree goes false once fifty-fifty or double dip is used on the
	 * current question, which turns an audience poll request into a warning.
	 */
	boolean fiftyAvailable = true,
			skipAvailable = true, doubleAvailable = true,
			pollAvailable = true, timerRunning = true, lifelineFree = true;
	/**
	 * Set by the loader when too few rows were found; resultHandler then starts another load
	 * instead of showing a question.
	 */
	private boolean questionsMissing = false;
	private SharedPreferences prefs;

	/**
	 * True from the start of a question's slide-in until its options finish sliding; the back key
	 * is ignored meanwhile.
	 */
	public boolean isAnimating;
	/**
	 * doubleDeepState 2 means double dip is armed, so one wrong answer is forgiven. questionIndex
	 * picks the row in the question arrays and moves on both correct answers and skips. levelIndex
	 * picks the level image and moves only on correct answers.
	 */
	int doubleDeepState, questionIndex, levelIndex;

	/**
	 * Runs off the UI thread, so it only fills the arrays and flags. It reports back through
	 * resultHandler or runOnUiThread, because dialogs may only be touched on the UI thread.
	 */
	public class QuestionLoader extends Thread {

		@Override
		public void run() {
			try {
				dbHelper = new DatabaseHelper(PlayKbc.this);
				dbHelper.createDatabase();
				dbHelper.openDatabase();
				Random generator = new Random();
				int index;
				Cursor cursor = dbHelper.getQuestions();
				if (cursor != null) {
					// Fewer than 17 rows is treated as not enough. The pool is reset through
					// resetQuestions, and questionsMissing makes resultHandler load again.
					if (cursor.getCount() >= 17) {
						questionsMissing = false;
						// All seven arrays are sized to the row count, and the same index refers
						// to the same row in each of them.
						questionIds = new String[(cursor.getCount())];
						questionTexts = new String[(cursor.getCount())];
						optionATexts = new String[(cursor.getCount())];
						optionBTexts = new String[(cursor.getCount())];
						optionCTexts = new String[(cursor.getCount())];
						optionDTexts = new String[(cursor.getCount())];
						answerKeys = new String[(cursor.getCount())];

						if (cursor.moveToFirst()) {
							index = 0;
							try {
								do {
									// QuestionId and Answer are stored as read. The text columns
									// hold Base64 ciphertext and pass through decrypt.
									questionIds[index] = cursor.getString(cursor
											.getColumnIndex("QuestionId"));
									questionTexts[index] = decrypt(cursor
											.getString(cursor
													.getColumnIndex("Question")));
									optionATexts[index] = decrypt(cursor
											.getString(cursor
													.getColumnIndex("OptionA")));
									optionBTexts[index] = decrypt(cursor
											.getString(cursor
													.getColumnIndex("OptionB")));
									optionCTexts[index] = decrypt(cursor
											.getString(cursor
													.getColumnIndex("OptionC")));
									optionDTexts[index] = decrypt(cursor
											.getString(cursor
													.getColumnIndex("OptionD")));
									answerKeys[index] = cursor
											.getString(cursor
													.getColumnIndex("Answer"));
									index++;
								} while (cursor.moveToNext());
							} catch (Exception ex) {
							}
						}
					} else {
						// After the reset the arrays stay unset, so showQuestion must not run; the
						// flag below prevents that.
						dbHelper.resetQuestions();
						questionsMissing = true;
					}
					cursor.close();
					dbHelper.closeDatabase();
					// Sent in both the full and the reset case; the handler decides from
					// questionsMissing whether to show a question or reload.
					resultHandler.sendEmptyMessage(0);
				}else{
					// A null cursor ends the session: the loading dialog goes and the exit alert
					// appears, both posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							showExitAlert();
						}
					});
				}
			} catch (Exception ex) {

				// Any failure while creating, opening or reading the database takes the same exit
				// path as a null cursor.
				runOnUiThread(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
						showExitAlert();
					}
				});
			}
		}
	}

	/**
	 * Shows the prize prizeAmounts[currentLevel - 1], so callers first set currentLevel to the
	 * number of questions won. For example, currentLevel 5 shows 80000 and currentLevel 15 shows
	 * 70000000. currentLevel must be at least 1.
	 */
	private void showChequeDialog() {
		currentDialog = new Dialog(PlayKbc.this);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.lastdialog);
		currentDialog.setCancelable(false);
		createCheckButton = (Button) currentDialog
				.findViewById(R.id.createcheck);
		noButton = (Button) currentDialog.findViewById(R.id.Cancelcheck);
		final EditText nameField = (EditText) currentDialog
				.findViewById(R.id.userName);
		TextView amountView = (TextView) currentDialog.findViewById(R.id.amount);
		currentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		currentDialog.show();
		amountView.setText("You Win " + prizeAmounts[currentLevel - 1]
				+ " Rupees");

		// Making the field focusable on tap lets the soft keyboard open for it.
		nameField.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameField.setFocusableInTouchMode(true);
			}
		});
		// Hides the keyboard on Enter or Done. Returning false leaves the default editor action to
		// run as well.
		nameField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}
		});

		createCheckButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!nameRequested) {
					nameField.setVisibility(LinearLayout.VISIBLE);
					nameRequested = true;
				} else {
					String playerName = nameField.getText().toString().trim();
					// A name that is empty after trimming is refused with a toast, and the dialog
					// stays open.
					if (playerName
							.equalsIgnoreCase(""))
					{
						Toast.makeText(
								PlayKbc.this,
								getResources().getString(
										R.string.toast_create_cheque),
								Toast.LENGTH_SHORT).show();

					}  else {
						if (currentDialog.isShowing()) {
							currentDialog.dismiss();
						}
						if (mediaPlayer != null) {
							mediaPlayer.stop();
						}
						// Share receives the prize array position under "Index" and the player's
						// name under "PlayeName".
						Intent intent = new Intent(PlayKbc.this, Share.class);
						intent.putExtra("Index", currentLevel - 1);
						intent.putExtra("PlayeName", playerName);
						startActivity(intent);
						// The interstitial is scheduled before finish; its delayed task still runs
						// and hops back to the UI thread to show the ad if it has loaded.
						scheduleInterstitial();
						finish();
					}
				}

			}
		});

		// Declining the cheque ends the game without the share screen.
		noButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				if (currentDialog.isShowing()) {
					currentDialog.dismiss();
				}
				scheduleInterstitial();
				finish();
			}
		});

	}

	/**
	 * Shown when questions cannot be loaded; its only button ends the activity.
	 */
	private void showExitAlert() {
		Builder builder = new Builder(PlayKbc.this);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(R.string.alert_dialog_text);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.show_dialog_positive_btn,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						scheduleInterstitial();
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Decrypts one Base64 ciphertext column with AES. The key comes from the int table: each int
	 * becomes one character, the resulting text is Base64-decoded, and all decoded bytes form the
	 * key. Cipher.getInstance("AES") uses the provider's default mode and padding.
	 */
	private String decrypt(String value) {
		// placeholder key, given as the characters of a Base64 string
		int[] i = { 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65,
				65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65,
				65, 65, 65, 65, 65 };
		String s = "";
		// Builds the key text one character per table entry, in table order.
		for (int j = 0; j < i.length; j++) {
			s = s + (char) i[j];
		}
		byte[] rawKey = Base64.decode(s, Base64.DEFAULT);
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, 0, rawKey.length,
				"AES");
		byte[] output = null;
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			// The stored value is Base64 text, so it is decoded to ciphertext bytes before
			// doFinal.
			output = cipher.doFinal(android.util.Base64.decode(value,
					android.util.Base64.DEFAULT));
		} catch (Exception ex) {

		}

		// The plaintext bytes become a String using the platform default charset.
		return new String(output);
	}

	/**
	 * Keeps the banner container hidden until an ad arrives. It is cleared and hidden first, shown
	 * in onAdLoaded, and hidden again in onAdFailedToLoad. The container also runs a blink
	 * animation.
	 */
	private void loadBannerAd() {
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.AdLayout);
		adLayout.removeAllViews();
		adLayout.setVisibility(LinearLayout.GONE);
		final AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.Smart_Banner_Ad));
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		Animation smsAdAnim = AnimationUtils
				.loadAnimation(this, R.anim.blink);
		adLayout.startAnimation(smsAdAnim);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adLayout.setVisibility(LinearLayout.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adLayout.setVisibility(LinearLayout.GONE);
				super.onAdFailedToLoad(errorCode);
			}

		});
	}

	private InterstitialAd interstitialAd;

	/**
	 * Started in onCreate so the ad has the whole game to load before an exit path tries to show
	 * it.
	 */
	private void loadInterstitialAd() {
		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading the interstitial.
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows the interstitial only once it has finished loading; otherwise it does nothing.
	 */
	private Runnable interstitialRunnable = new Runnable() {
		public void run() {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	};

	private DatabaseHelper dbHelper;
	/**
	 * Parallel per-row arrays filled by QuestionLoader and read through questionIndex.
	 */
	String[] questionTexts, questionIds, optionATexts, optionBTexts,
			optionCTexts, optionDTexts, answerKeys;
	int unusedCount = 0;
	/**
	 * Guaranteed amount quoted on a wrong answer. The animation end sets it to 40000 on reaching
	 * level 4 and 640000 on reaching level 8, which equal prizeAmounts[3] and prizeAmounts[7].
	 */
	int wonAmount = 0;
	/**
	 * nextLevel starts two above currentLevel, and both rise together in the congratulation
	 * dialog. Comparing nextLevel with the 15 prizes decides when the final question has been won.
	 */
	int nextLevel = 2, currentLevel = 0;

	/**
	 * Entry i is the prize for a correct answer at currentLevel i: level 0 pays 5000 and level 14
	 * pays 70000000.
	 */
	static int[] prizeAmounts = { 5000, 10000, 20000, 40000, 80000, 160000, 320000,
			640000, 1250000, 2500000, 5000000, 10000000, 30000000, 50000000,
			70000000 };

	/**
	 * One image per level, indexed by levelIndex, so at most 15 levels can be shown.
	 */
	int[] levelImages = { R.drawable.onedigit, R.drawable.twodigit,
			R.drawable.threedigit, R.drawable.fourdigit, R.drawable.fivedigit,
			R.drawable.sixdigit, R.drawable.sevendigit, R.drawable.eightdigit,
			R.drawable.ninedigit, R.drawable.tendigit, R.drawable.elevendigit,
			R.drawable.twelvedigit, R.drawable.thirteendigit,
			R.drawable.fourteendigit, R.drawable.fifteenedigit };
	
	/**
	 * Two frames that animateScoreboard alternates on the scoreboard button.
	 */
	int[] scoreboardImages = { R.drawable.scoreboard_1,
			R.drawable.scoreboard_2};
	
	

	/**
	 * Builds the full-screen game screen, wires every button, and starts question loading behind a
	 * progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kbc__play);

		fiftyFiftyButton = (Button) findViewById(R.id.fiftyfifty);
		doubleDeepButton = (Button) findViewById(R.id.DoubleDeep);
		skipButton = (Button) findViewById(R.id.Skip);
		audiencePollButton = (Button) findViewById(R.id.audince_poll);
		swipeDetector = new SwipeDetector(this, this);
		sidePanel = (LinearLayout) findViewById(R.id.linearvertical);
		questionLayout = (RelativeLayout) findViewById(R.id.linearlayout01);
		scoreboardButton = (ImageButton) findViewById(R.id.scoreboard);
		backButton = (Button) findViewById(R.id.Back);
		timerView = (Button) findViewById(R.id.Timer);
		questionView = (TextView) findViewById(R.id.Question);
		option1Button = (Button) findViewById(R.id.Option1);
		option2Button = (Button) findViewById(R.id.Option2);
		option3Button = (Button) findViewById(R.id.Option3);
		option4Button = (Button) findViewById(R.id.Option4);
		// Options start hidden and blank until the first question's animation chain fills them.
		option1Button.setVisibility(View.INVISIBLE);
		option2Button.setVisibility(View.INVISIBLE);
		option3Button.setVisibility(View.INVISIBLE);
		option4Button.setVisibility(View.INVISIBLE);

		mainImage = (ImageView) findViewById(R.id.MainImage);
		slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
		slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);

		loadBannerAd();
		loadInterstitialAd();

		// Load questions in background.
		loadingDialog = ProgressDialog.show(PlayKbc.this, null,
				getResources().getString(R.string.LoadingData_Message));
		new QuestionLoader().start();

		// Opens the scoreboard side panel only if it is currently hidden.
		scoreboardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sidePanel.getVisibility() == LinearLayout.GONE) {
					sidePanel.setVisibility(LinearLayout.VISIBLE);
					showPanel();
				}
			}
		});

		// Each option tap records its number, pauses the countdown and asks for confirmation. The
		// countdown text is left as is, so "No" can resume from it.
		option1Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOption = "1";
				countDownTimer.cancel();
				showConfirmDialog();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
			}
		});
		option2Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOption = "2";
				countDownTimer.cancel();
				showConfirmDialog();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
			}
		});

		option3Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOption = "3";
				countDownTimer.cancel();
				showConfirmDialog();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
			}
		});

		option4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOption = "4";
				countDownTimer.cancel();
				showConfirmDialog();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
			}
		});

		// Marks fifty-fifty as used (fiftyState 1 makes it restorable) and blanks two options. It
		// also blocks the audience poll on this question.
		fiftyFiftyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fiftyAvailable = true;
				fiftyFiftyButton.setEnabled(false);
				fiftyFiftyButton.setBackgroundResource(R.drawable.fiftyfiftywrong);
				applyFiftyFifty();
				fiftyAvailable = false;
				fiftyState++;
				lifelineFree = false;
			}
		});

		// Arms double dip for the current question only; doubleDeepState is cleared on skip, after
		// a forgiven miss and on the next question.
		doubleDeepButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doubleAvailable) {
					doubleDeepButton.setEnabled(false);
					doubleDeepButton.setBackgroundResource(R.drawable.dobledippwrong);
					doubleDeepState = 2;
					doubleAvailable = false;
					doubleState++;
					lifelineFree = false;
				}
			}
		});

		// Skip moves to the next row without raising currentLevel or levelIndex, so the new
		// question has the same prize. timerRunning false keeps the running countdown instead of
		// starting a fresh one. The buttons and double dip are reset first so the new question
		// starts clean.
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (skipAvailable) {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
					skipButton.setEnabled(false);
					skipButton.setBackgroundResource(R.drawable.doublearrowwwwrong);
					questionIndex++;
					skipState++;
					skipAvailable = false;
					timerRunning = false;
					option1Button.setBackgroundResource(R.drawable.btnback);
					option2Button.setBackgroundResource(R.drawable.btnback);
					option3Button.setBackgroundResource(R.drawable.btnback);
					option4Button.setBackgroundResource(R.drawable.btnback);
					option1Button.setText("");
					option2Button.setText("");
					option3Button.setText("");
					option4Button.setText("");
					enableOptions();
					lifelineFree = true;
					doubleDeepState = 0;
					showQuestion();
				}
			}
		});

		// Opens the lifeline restore dialog. Up to level 7 only cancel is called, keeping the
		// remaining seconds visible for the resume; above that the timer display is cleared.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentLevel <= 7) {
					countDownTimer.cancel();
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
				} else {
					stopTimer();
				}
				showLifelineDialog();
			}
		});

		// The poll lifeline is used up even when it is refused. If another lifeline was used on
		// this question, a warning appears instead of the poll; either way the countdown pauses.
		audiencePollButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pollAvailable) {
					audiencePollButton.setEnabled(false);
					audiencePollButton
							.setBackgroundResource(R.drawable.audiancewrong);
					pollAvailable = false;
					pollState++;
					if (lifelineFree) {
						showAudiencePoll();
						if (currentLevel <= 7) {
							countDownTimer.cancel();
							if (mediaPlayer != null) {
								mediaPlayer.stop();
							}
						} else {
							stopTimer();
						}
					} else {
						if (currentLevel <= 7) {
							countDownTimer.cancel();
							if (mediaPlayer != null) {
								mediaPlayer.stop();
							}
						} else {
							stopTimer();
						}
						showWarningDialog();
					}
				}
			}
		});

	}

	/**
	 * Built during field initialisation on the UI thread, so handleMessage runs there and may
	 * touch dialogs and views.
	 */
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			if (!questionsMissing) {
				showQuestion();
				animateScoreboard();
			} else {
				// Runs after the loader reset the question pool, to try the load again.
				new QuestionLoader().start();
			}
		}
	};

	/**
	 * The back key does nothing during a question animation. With the side panel open it closes
	 * the panel; otherwise it opens the exit dialog and pauses the countdown up to level 7. It
	 * returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && !isAnimating) {
			if (sidePanel.getVisibility() == LinearLayout.VISIBLE) {
				Log.v("log_tag", "slide visible");
				hidePanel();
			} else {
				Log.v("log_tag", "Confirm back");
				showExitDialog();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				if (currentLevel <= 7) {
					countDownTimer.cancel();
				}
			}
		}
		return false;
	}

	/**
	 * Stops the current sound when the user leaves the screen, for example by pressing Home.
	 */
	@Override
	protected void onUserLeaveHint() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Final win. OK raises currentLevel to 15, so the cheque dialog shows prizeAmounts[14], the
	 * same 70000000 as this message.
	 */
	public void showGrandPrizeDialog() {
		playWinSound();
		Builder builder = new Builder(PlayKbc.this);
		builder.setTitle(R.string.show_dialog_title);
		builder.setMessage(getResources().getString(R.string.congrats)
				+ " 70000000");
		builder.setCancelable(false);
		builder.setIcon(R.drawable.confirm);
		builder.setPositiveButton("Ok", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentLevel++;
				stopTimer();
				dialog.dismiss();
				showChequeDialog();

			}
		});
		builder.show();

	}

	/**
	 * Lets the player restore one used lifeline once per game. A lifeline whose counter is exactly
	 * 1 is re-enabled, every counter rises by 2 and the back button is disabled. Any other choice
	 * just closes the dialog and resumes the countdown up to level 7.
	 */
	public void showLifelineDialog() {
		currentDialog = new Dialog(PlayKbc.this);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.paplu);
		currentDialog.setCancelable(false);
		fiftyLifelineButton = (Button) currentDialog.findViewById(R.id.fifty);
		doubleLifelineButton = (Button) currentDialog
				.findViewById(R.id.doubledeep);
		skipLifelineButton = (Button) currentDialog.findViewById(R.id.SkipQuestion);
		pollLifelineButton = (Button) currentDialog
				.findViewById(R.id.audince_poll);
		currentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Button cancelButton = (Button) currentDialog.getWindow().findViewById(
				R.id.Cancel);
		fiftyLifelineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: fifty-fifty used once gives fiftyState 1. Choosing it here sets
				// fiftyState to 3 and the other counters to 2, so no counter can be 1 again,
				// because later uses only increment.
				if (!fiftyAvailable) {
					if (fiftyState == 1) {
						backButton.setBackgroundResource(R.drawable.powerpapluwong);
						backButton.setEnabled(false);
						doubleState = doubleState + 2;
						skipState = skipState + 2;
						fiftyState = fiftyState + 2;
						pollState = pollState + 2;
						fiftyFiftyButton.setEnabled(true);
						fiftyFiftyButton
								.setBackgroundResource(R.drawable.fiftyfifty);
						fiftyAvailable = true;
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
					} else {
						currentDialog.dismiss();
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
					}
				} else {
					// A counter of 2 or more means the one restore has already happened. A counter
					// of 0 means the lifeline is unused, which gets a toast telling the player to
					// use it first.
					if (fiftyState >= 2) {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
					} else {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.toast_use_lifeline),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Same restore rule as fifty-fifty, applied to double dip.
		doubleLifelineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!doubleAvailable) {
					if (doubleState == 1) {
						backButton.setBackgroundResource(R.drawable.powerpapluwong);
						backButton.setEnabled(false);
						fiftyState = fiftyState + 2;
						skipState = skipState + 2;
						doubleState = doubleState + 2;
						pollState = pollState + 2;
						doubleDeepButton.setEnabled(true);
						doubleDeepButton
								.setBackgroundResource(R.drawable.dobledipp);
						doubleAvailable = true;
						currentDialog.dismiss();
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
					} else {
						currentDialog.dismiss();
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
					}
				} else {
					if (doubleState >= 2) {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
					} else {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.toast_use_lifeline),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Same restore rule, applied to skip.
		skipLifelineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!skipAvailable) {
					if (skipState == 1) {
						backButton.setBackgroundResource(R.drawable.powerpapluwong);
						backButton.setEnabled(false);
						fiftyState = fiftyState + 2;
						doubleState = doubleState + 2;
						skipState = skipState + 2;
						pollState = pollState + 2;
						skipButton.setEnabled(true);
						skipButton
								.setBackgroundResource(R.drawable.doublearroww);
						skipAvailable = true;
						currentDialog.dismiss();
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
					} else {
						currentDialog.dismiss();
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
					}
				} else {
					if (skipState >= 2) {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
					} else {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.toast_use_lifeline),
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		// Same restore rule, applied to the audience poll.
		pollLifelineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!pollAvailable) {
					if (pollState == 1) {
						backButton.setBackgroundResource(R.drawable.powerpapluwong);
						backButton.setEnabled(false);
						doubleState = doubleState + 2;
						skipState = skipState + 2;
						fiftyState = fiftyState + 2;
						pollState = pollState + 2;
						audiencePollButton.setEnabled(true);
						audiencePollButton
								.setBackgroundResource(R.drawable.audiance);
						pollAvailable = true;
						// Also clears the block set by fifty-fifty or double dip, so the restored
						// poll can be used on this question.
						lifelineFree = true;
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
					} else {
						currentDialog.dismiss();
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
					}
				} else {

					if (pollState >= 2) {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
					} else {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						currentDialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.toast_use_lifeline),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Cancel resumes the paused countdown up to level 7 and plays the tick sound again.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentLevel <= 7) {
					startQuestionTimer();
					playTickSound();
				} else {
					stopTimer();
				}
				currentDialog.dismiss();
			}
		});

		currentDialog.show();

	}

	/**
	 * Usage counters: 0 means never used, 1 means used and restorable, and 2 or more means the
	 * single restore has been spent.
	 */
	int doubleState = 0;
	int skipState = 0;
	int pollState = 0;
	int fiftyState = 0;

	/**
	 * Reads the correct answer text before anything clears the buttons, then shows what was won.
	 * The amount depends on the band: levels 0 to 3 win nothing, levels 4 to 7 win 40000, and
	 * level 8 on wins 640000.
	 */
	public void showWrongAnswerDialog() {
		loadCorrectAnswerText();
		currentDialog = new Dialog(PlayKbc.this);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.wronganswerdialog);
		currentDialog.setCancelable(false);
		okButton = (Button) currentDialog.findViewById(R.id.Ok);
		currentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		answerView = (TextView) currentDialog.findViewById(R.id.Text_Answer);
		if (currentLevel <= 3) {
			stopTimer();
			answerView.setText(getResources().getString(
					R.string.wrong_answer_dialog_text)
					+ " "
					+ correctAnswerText
					+ "  "
					+ getResources().getString(
							R.string.wrong_answer_dialog_wonno_money));
		}
		if (currentLevel >= 4 && currentLevel <= 7) {
			stopTimer();
			answerView.setText(getResources().getString(
					R.string.wrong_answer_dialog_text)
					+ " "
					+ correctAnswerText
					+ "  "
					+ getResources().getString(
							R.string.wrong_answer_dialog_won_money)
					+ " "
					+ wonAmount + " Rs");
		} else if (currentLevel >= 8) {
			stopTimer();
			answerView.setText(getResources().getString(
					R.string.wrong_answer_dialog_text)
					+ " "
					+ correctAnswerText
					+ "  "
					+ getResources().getString(
							R.string.wrong_answer_dialog_won_money)
					+ " "
					+ wonAmount + " Rs");
		}

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentDialog.isShowing()) {
					currentDialog.dismiss();
				}
				// Levels 0 to 3 end the game. Higher bands set currentLevel to 4 or 8 so the
				// cheque dialog shows prizeAmounts[3] or prizeAmounts[7], matching the guaranteed
				// amount quoted above.
				if (currentLevel <= 3) {
					scheduleInterstitial();
					finish();
				} else if (currentLevel >= 4 && currentLevel <= 7) {
					currentLevel = 4;
					showChequeDialog();
				} else if (currentLevel >= 8) {
					currentLevel = 8;
					showChequeDialog();
				}
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
			}
		});
		currentDialog.show();
	}

	/**
	 * Undoes the disabling done by fifty-fifty and by a forgiven double dip miss.
	 */
	void enableOptions() {
		option1Button.setEnabled(true);
		option2Button.setEnabled(true);
		option3Button.setEnabled(true);
		option4Button.setEnabled(true);
	}

	/**
	 * Shows the prize for the level just answered, e.g. currentLevel 0 shows 5000. Next resets the
	 * option buttons and either advances to the next question or, after the last one, shows the
	 * grand prize.
	 */
	public void showCongratsDialog() {
		loadCorrectAnswerText();
		currentDialog = new Dialog(PlayKbc.this);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.congractulationdialog);
		currentDialog.setCancelable(false);
		currentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		nextButton = (Button) currentDialog.findViewById(R.id.Next);
		rupeesView = (TextView) currentDialog.findViewById(R.id.Text_Rupess);
		rupeesView.setText(getResources().getString(R.string.congrats) + " "
				+ prizeAmounts[currentLevel] + " Rs.");
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Plays the panel slide between questions except after level 14, where no next
				// question follows.
				if (currentLevel < 14) {
					slideToNextQuestion();
				}
				option1Button.setBackgroundResource(R.drawable.btnback);
				option2Button.setBackgroundResource(R.drawable.btnback);
				option3Button.setBackgroundResource(R.drawable.btnback);
				option4Button.setBackgroundResource(R.drawable.btnback);
				option1Button.setText("");
				option2Button.setText("");
				option3Button.setText("");
				option4Button.setText("");
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				// The lifeline flags stay false after use, so once fifty-fifty or double dip has
				// been used this re-enables the options on every later question.
				if (!fiftyAvailable) {
					enableOptions();
				} else if (!doubleAvailable) {
					enableOptions();
				}
				if (doubleDeepState == 2) {
					doubleDeepState = 0;
				}
				// With 15 prizes this advances while nextLevel is at most 15, i.e. currentLevel up
				// to 13. Example: a correct answer at level 13 (nextLevel 15) moves to level 14,
				// and a correct answer at level 14 (nextLevel 16) goes to the grand prize instead.
				if (nextLevel <= prizeAmounts.length) {

					nextLevel++;
					questionIndex++;
					currentLevel++;
					levelIndex++;
					showQuestion();
					lifelineFree = true;
					currentDialog.dismiss();

				} else {
					currentDialog.dismiss();
					showGrandPrizeDialog();

				}
				currentDialog.dismiss();

			}
		});
		currentDialog.show();
	}

	/**
	 * Takes the correct answer's text from the matching option button, so it must run before the
	 * buttons are blanked. If no key from "1" to "4" matches, the previous text is kept.
	 */
	public void loadCorrectAnswerText() {
		if (answerKeys[questionIndex].equalsIgnoreCase("1")) {
			correctAnswerText = (String) option1Button.getText();
		}
		if (answerKeys[questionIndex].equalsIgnoreCase("2")) {
			correctAnswerText = (String) option2Button.getText();
		}
		if (answerKeys[questionIndex].equalsIgnoreCase("3")) {
			correctAnswerText = (String) option3Button.getText();
		}
		if (answerKeys[questionIndex].equalsIgnoreCase("4")) {
			correctAnswerText = (String) option4Button.getText();
		}
	}

	/**
	 * Countdown for one question. It ticks every millisecond and shows whole seconds, e.g. 29500
	 * ms left shows "29". When it runs out, the game ends through the time-out dialog.
	 */
	public class QuestionTimer extends CountDownTimer {

		public QuestionTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			stopTimer();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			showTimeOutDialog();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timerView.setText("" + millisUntilFinished / 1000);
			timerView.setTextColor(Color.WHITE);
		}
	};

	/**
	 * Fresh 60 second countdown, used for levels 4 to 7.
	 */
	public void startTimer60() {
		countDownTimer = new QuestionTimer(60000, 1);
		countDownTimer.start();
	}

	/**
	 * Fresh 30 second countdown, used for levels 0 to 3.
	 */
	public void startTimer30() {
		countDownTimer = new QuestionTimer(30000, 1);
		countDownTimer.start();
	}

	/**
	 * Also blanks the seconds display. It is used where no resume follows: from level 8 on, after
	 * a correct answer and at game end.
	 */
	public void stopTimer() {
		countDownTimer.cancel();
		timerView.setText("");
	}

	/**
	 * Exit confirmation. Yes ends the game at level 0, or offers the cheque for the questions
	 * already won. No resumes the paused countdown up to level 7.
	 */
	public void showExitDialog() {
		confirmDialog = new Dialog(PlayKbc.this);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(R.layout.exitdialog);
		confirmDialog.setCancelable(false);
		confirmDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		yesButton = (Button) confirmDialog.findViewById(R.id.yes);
		noButton = (Button) confirmDialog.findViewById(R.id.no);
		confirmDialog.show();
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopTimer();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				if (currentLevel == 0) {
					scheduleInterstitial();
					finish();
				} else {
					showChequeDialog();
				}
				confirmDialog.dismiss();
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDialog.dismiss();
				if (currentLevel <= 7) {
					playTickSound();
					startQuestionTimer();
				} else {
					stopTimer();
				}
			}
		});
	}

	/**
	 * Time-out ends the game with no prize and no cheque.
	 */
	public void showTimeOutDialog() {
		Builder builder = new Builder(PlayKbc.this);
		builder.setTitle(R.string.show_dialog_title);
		builder.setIcon(R.drawable.confirm);
		builder.setMessage(R.string.time_out_text);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.show_dialog_positive_btn,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						stopTimer();
						scheduleInterstitial();
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Forgiven miss under double dip. OK resumes the countdown up to level 7 and disarms double
	 * dip, so a second wrong answer ends the game.
	 */
	public void showWrongDialog() {
		playFailSound();
		Builder builder = new Builder(PlayKbc.this);
		builder.setTitle(R.string.show_dialog_title);
		builder.setMessage(R.string.wrong_dialog_text);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.confirm);
		builder.setPositiveButton(R.string.show_dialog_positive_btn,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						}
						doubleDeepState = 0;
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Fakes an audience vote that always favours the correct option. The correct option gets 50 to
	 * 60, two others get 5 to 20 each, and the remaining option gets whatever brings the total to
	 * 100.
	 */
	void showAudiencePoll() {
		int a = 0, b = 0, c = 0, d = 0;
		if (correctOption.equalsIgnoreCase("1")) {
			a = 50 + Math.round((float) (Math.random() * 10));
			b = 5 + Math.round((float) (Math.random() * 15));
			c = 5 + Math.round((float) (Math.random() * 15));
			// Example: a = 55, b = 12 and c = 8 give d = 100 - 75 = 25. Across the ranges the last
			// share falls between 0 and 40.
			d = 100 - (a + b + c);
		} else if (correctOption.equalsIgnoreCase("2")) {
			b = 50 + Math.round((float) (Math.random() * 10));
			a = 5 + Math.round((float) (Math.random() * 15));
			c = 5 + Math.round((float) (Math.random() * 15));
			d = 100 - (a + b + c);
		} else if (correctOption.equalsIgnoreCase("3")) {
			c = 50 + Math.round((float) (Math.random() * 10));
			b = 5 + Math.round((float) (Math.random() * 15));
			a = 5 + Math.round((float) (Math.random() * 15));
			d = 100 - (a + b + c);
		} else if (correctOption.equalsIgnoreCase("4")) {
			d = 50 + Math.round((float) (Math.random() * 10));
			b = 5 + Math.round((float) (Math.random() * 15));
			c = 5 + Math.round((float) (Math.random() * 15));
			a = 100 - (d + b + c);
		}
		View dialoglayout = LayoutInflater.from(PlayKbc.this).inflate(
				R.layout.audiencepoll, null);
		TextView textA = (TextView) dialoglayout.findViewById(R.id.a_text);
		textA.setText(" A :(" + a + "%)");
		TextView textB = (TextView) dialoglayout.findViewById(R.id.b_text);
		textB.setText(" B :(" + b + "%)");
		TextView textC = (TextView) dialoglayout.findViewById(R.id.c_text);
		textC.setText(" C :(" + c + "%)");
		TextView textD = (TextView) dialoglayout.findViewById(R.id.d_text);
		textD.setText(" D :(" + d + "%)");
		Button button = (Button) dialoglayout.findViewById(R.id.button1);
		// Closing the poll resumes the countdown up to level 7; from level 8 on the display stays
		// cleared.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (audiencePollDialog.isShowing()) {
					audiencePollDialog.cancel();
				}
				if (currentLevel <= 7) {
					startQuestionTimer();
					playTickSound();
				} else {
					stopTimer();
				}
			}
		});

		ProgressBar aBar = (ProgressBar) dialoglayout.findViewById(R.id.a_poll);
		ProgressBar bBar = (ProgressBar) dialoglayout.findViewById(R.id.b_poll);
		ProgressBar cBar = (ProgressBar) dialoglayout.findViewById(R.id.c_poll);
		ProgressBar dBar = (ProgressBar) dialoglayout.findViewById(R.id.d_poll);
		aBar.setMax(100);
		bBar.setMax(100);
		cBar.setMax(100);
		dBar.setMax(100);
		aBar.setProgress(a);
		bBar.setProgress(b);
		cBar.setProgress(c);
		dBar.setProgress(d);
		audiencePollDialog = new Dialog(PlayKbc.this);
		audiencePollDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		audiencePollDialog.setContentView(dialoglayout);
		audiencePollDialog.setCancelable(false);
		audiencePollDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		audiencePollDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		audiencePollDialog.show();
	}

	/**
	 * Shown when the audience poll is asked for after fifty-fifty or double dip on the same
	 * question; the poll lifeline is already spent by then.
	 */
	public void showWarningDialog() {
		Builder builder = new Builder(PlayKbc.this);
		builder.setIcon(R.drawable.alert_exit);
		builder.setTitle(getResources().getString(R.string.warning));
		builder.setMessage(getResources().getString(R.string.warning_text));
		builder.setCancelable(false);
		builder.setPositiveButton(
				getResources().getString(R.string.warning_positive_button),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (currentLevel <= 7) {
							startQuestionTimer();
							playTickSound();
						} else {
							stopTimer();
						}
					}
				});
		builder.show();
	}

	/**
	 * Starts the slide-in of the question text. Its listeners carry on the chain: the option
	 * slide-down, then unlocking the buttons and starting the timer. The listeners are attached
	 * right after start, before the first frame can run. correctOption is taken from the same row
	 * as the text.
	 */
	public void showQuestion() {
		questionView.startAnimation(slideInAnim);
		setQuestionAnimationListeners();
		mainImage.setImageResource(levelImages[levelIndex]);
		questionView.setText(questionTexts[questionIndex]);
		correctOption = answerKeys[questionIndex];
	}

	/**
	 * Confirms the tapped option. A match wins the level; a miss with double dip armed is forgiven
	 * once; any other miss ends the game through the wrong-answer dialog.
	 */
	public void showConfirmDialog() {
		confirmDialog = new Dialog(PlayKbc.this);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(R.layout.confirmdialog);
		confirmDialog.setCancelable(false);
		yesButton = (Button) confirmDialog.findViewById(R.id.yes);
		noButton = (Button) confirmDialog.findViewById(R.id.no);
		confirmDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				if (correctOption.equalsIgnoreCase(selectedOption)) {

					confirmDialog.dismiss();
					showCongratsDialog();
					stopTimer();
					playRightAnswerSound();
				} else {
					if (doubleDeepState == 2) {
						confirmDialog.dismiss();
						hideSelectedOption();
						showWrongDialog();
					} else {
						confirmDialog.dismiss();
						playFailSound();
						showWrongAnswerDialog();
					}
				}
				// Every confirmed answer, right or wrong, marks its row as used through a newly
				// opened helper. The row is identified by QuestionId parsed as an int.
				dbHelper = new DatabaseHelper(PlayKbc.this);
				dbHelper.openDatabase();
				dbHelper.markQuestionUsed(Integer.parseInt(questionIds[questionIndex]));
				dbHelper.closeDatabase();
			}
		});
		// No resumes the countdown from its displayed seconds up to level 7; from level 8 on it
		// clears the display.
		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentLevel <= 7) {
					startQuestionTimer();
					playTickSound();
					confirmDialog.dismiss();
				} else {
					confirmDialog.dismiss();
					stopTimer();
				}

			}
		});
		confirmDialog.show();
	}

	// Clears and disables the option that was picked wrongly under double dip.
	void hideSelectedOption() {
		if (selectedOption.equalsIgnoreCase("1")) {
			option1Button.setText("");
			option1Button.setEnabled(false);
		} else if (selectedOption.equalsIgnoreCase("2")) {
			option2Button.setText("");
			option2Button.setEnabled(false);
		} else if (selectedOption.equalsIgnoreCase("3")) {
			option3Button.setText("");
			option3Button.setEnabled(false);
		} else if (selectedOption.equalsIgnoreCase("4")) {
			option4Button.setText("");
			option4Button.setEnabled(false);
		}
	}

	/**
	 * Keeps the correct option and one fixed partner and blanks and disables the other two. Answer
	 * 1 or 4 keeps A and D; answer 2 or 3 keeps B and C.
	 */
	public void applyFiftyFifty() {
		if (answerKeys[questionIndex].equalsIgnoreCase("1")) {
			option1Button.setText("" + this.optionATexts[questionIndex]);
			option4Button.setText("" + this.optionDTexts[questionIndex]);
			option2Button.setText("");
			option3Button.setText("");
			option2Button.setEnabled(false);
			option3Button.setEnabled(false);
		}
		if (answerKeys[questionIndex].equalsIgnoreCase("2")) {
			option2Button.setText("" + this.optionBTexts[questionIndex]);
			option3Button.setText("" + this.optionCTexts[questionIndex]);
			option1Button.setText("");
			option4Button.setText("");
			option1Button.setEnabled(false);
			option4Button.setEnabled(false);
		}
		if (answerKeys[questionIndex].equalsIgnoreCase("3")) {
			option3Button.setText("" + this.optionCTexts[questionIndex]);
			option2Button.setText("" + this.optionBTexts[questionIndex]);
			option1Button.setText("");
			option4Button.setText("");
			option1Button.setEnabled(false);
			option4Button.setEnabled(false);
		}
		if (answerKeys[questionIndex].equalsIgnoreCase("4")) {
			option1Button.setText("" + this.optionATexts[questionIndex]);
			option4Button.setText("" + this.optionDTexts[questionIndex]);
			option2Button.setText("");
			option3Button.setText("");
			option2Button.setEnabled(false);
			option3Button.setEnabled(false);
		}

	}

	/**
	 * Slides the side panel away and unlocks every game button as the slide starts. The question
	 * area fades back in; at the end the panel is removed from layout and full opacity is held.
	 */
	public void hidePanel() {
		Animation animation = AnimationUtils.loadAnimation(
				this.getApplicationContext(), R.anim.left_to_right_slide);
		sidePanel.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				option1Button.setClickable(true);
				option2Button.setClickable(true);
				option3Button.setClickable(true);
				option4Button.setClickable(true);
				fiftyFiftyButton.setClickable(true);
				doubleDeepButton.setClickable(true);
				skipButton.setClickable(true);
				backButton.setClickable(true);
				audiencePollButton.setClickable(true);
				fadeInQuestion();
				Log.v("log_tag", "onAnimationStart");
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				sidePanel.setVisibility(View.GONE);
				// A zero-length animation with fill-after replaces the half-alpha hold that
				// showPanel left on the question area.
				AlphaAnimation alpha = new AlphaAnimation(1, 1);
				alpha.setDuration(0); // Make animation instant
				alpha.setFillAfter(true); // Tell it to persist after the
											// animation ends
				questionLayout.startAnimation(alpha);

				Log.v("log_tag", "onAnimationEnd");
			}
		});
	}

	/**
	 * Slides the side panel in and locks every game button so taps cannot reach the question
	 * behind it. The question area fades out and is then held at half opacity.
	 */
	public void showPanel() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.right_to_left_slide);
		sidePanel.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				option1Button.setClickable(false);
				option2Button.setClickable(false);
				option3Button.setClickable(false);
				option4Button.setClickable(false);
				fiftyFiftyButton.setClickable(false);
				doubleDeepButton.setClickable(false);
				skipButton.setClickable(false);
				backButton.setClickable(false);
				audiencePollButton.setClickable(false);
				fadeOutQuestion();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
				alpha.setDuration(0); // Make animation instant
				alpha.setFillAfter(true); // Tell it to persist after the
											// animation ends
				questionLayout.startAnimation(alpha);
			}
		});
	}

	/**
	 * Direction codes 1 to 4 mean up, down, left and right. Only left (open the panel) and right
	 * (close it) change anything.
	 */
	@Override
	public void onSwipe(int direction) {
		String str = "";

		switch (direction) {

		case 2:
			str = "Swipe Down";
			break;
		case 1:
			str = "Swipe Up";
			break;
		case 3:
			str = "Swipe Left";
			break;
		case 4:
			str = "Swipe Right";
			break;
		default:
			break;
		}
		if (str.equals("Swipe Left")) {
			if (sidePanel.getVisibility() == LinearLayout.GONE) {
				sidePanel.setVisibility(LinearLayout.VISIBLE);
				showPanel();
			}
		} else if (str.equals("Swipe Right")) {
			if (sidePanel.getVisibility() == LinearLayout.VISIBLE) {
				hidePanel();
			}
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		swipeDetector.handleTouch(event);
		return super.dispatchTouchEvent(event);
	}

	public void fadeInQuestion() {
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		questionLayout.startAnimation(fadeIn);
	}

	public void fadeOutQuestion() {
		Animation fadeOut = AnimationUtils
				.loadAnimation(this, R.anim.fade_out);
		questionLayout.startAnimation(fadeOut);
	}

	/**
	 * Alternates the two scoreboard images every 786 ms. The runnable reposts itself until the
	 * activity finishes.
	 */
	public void animateScoreboard() {
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            int index = 0;
 
            @Override
            public void run() {
                
                scoreboardButton.setBackgroundResource(scoreboardImages[index]);
                index++;
                // Wraps the frame index, so with two images it runs 0, 1, 0, 1 and so on.
                if (index > scoreboardImages.length - 1) {
                    index = 0;
                }
                if (!isFinishing()) {
                    handler.postDelayed(this, 786);
                }
            }
        }, 786);
	}

	/**
	 * Slides the side panel in and straight back out as a transition between questions, then
	 * removes it from layout.
	 */
	public void slideToNextQuestion() {
		Animation panelInAnim = AnimationUtils.loadAnimation(PlayKbc.this,
				R.anim.right_to_left_slide);
		final Animation panelOutAnim = AnimationUtils.loadAnimation(
				PlayKbc.this, R.anim.left_to_right1);
		sidePanel.setVisibility(LinearLayout.VISIBLE);
		sidePanel.startAnimation(panelInAnim);
		panelInAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				sidePanel.startAnimation(panelOutAnim);
			}
		});

		panelOutAnim
				.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						sidePanel.setVisibility(LinearLayout.GONE);
					}
				});
	}

	/**
	 * Waits 786 ms on a java.util.Timer thread, then hops to the UI thread through
	 * showInterstitial, since the ad may only be shown there.
	 */
	public void scheduleInterstitial() {
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				showInterstitial();
			}
		};
		timer.schedule(timerTask, 786);
	}

	protected void showInterstitial() {
		runOnUiThread(interstitialRunnable);
	}

	/**
	 * Resumes the countdown from the seconds shown, e.g. "23" restarts it with 23000 ms. It only
	 * does anything up to level 7, and it needs timerView to hold digits.
	 */
	public void startQuestionTimer() {
		if (currentLevel <= 7) {
			int timerValue = 1000 * Integer.parseInt("" + timerView.getText());
			countDownTimer = new QuestionTimer(timerValue, 1);
			countDownTimer.start();
		}

	}


	/**
	 * Each sound method releases the previous player before creating a new one, so one player
	 * field serves all sounds. A sound plays only if the "sound" preference is on (default true)
	 * and creation returned a player.
	 */
	public void playRightAnswerSound() {
		prefs = getSharedPreferences("kbc_pref", Context.MODE_WORLD_READABLE);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.rightanswer);
		if (prefs.getBoolean(soundPrefKey, true) && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void playQuestionSound() {
		prefs = getSharedPreferences("kbc_pref", Context.MODE_WORLD_READABLE);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.question);
		if (prefs.getBoolean(soundPrefKey, true) && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * The tick sound loops until another sound replaces it or a caller stops it.
	 */
	public void playTickSound() {
		prefs = getSharedPreferences("kbc_pref", Context.MODE_WORLD_READABLE);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.tiktok);
		if (prefs.getBoolean(soundPrefKey, true) && mediaPlayer != null) {
			mediaPlayer.start();
		}
		mediaPlayer.setLooping(true);
	}

	public void playFailSound() {
		prefs = getSharedPreferences("kbc_pref", Context.MODE_WORLD_READABLE);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.fail_buzzer);
		if (prefs.getBoolean(soundPrefKey, true) && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void playWinSound() {
		prefs = getSharedPreferences("kbc_pref", Context.MODE_WORLD_READABLE);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.rightanswer);
		if (prefs.getBoolean(soundPrefKey, true) && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Links the question animations. The question slide-in locks the buttons and plays the
	 * question sound. Its end starts option 1 sliding down, whose start fills all four options and
	 * slides the rest. The slide-down end unlocks the buttons and starts the timer for the level.
	 */
	public void setQuestionAnimationListeners() {
		slideInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				playQuestionSound();
				option1Button.setClickable(false);
				option2Button.setClickable(false);
				option3Button.setClickable(false);
				option4Button.setClickable(false);
				fiftyFiftyButton.setClickable(false);
				doubleDeepButton.setClickable(false);
				skipButton.setClickable(false);
				backButton.setClickable(false);
				audiencePollButton.setClickable(false);
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting the shared slide-down on option 1 fires the listener below, which fills
				// the options and starts the same animation on the other three.
				option1Button.startAnimation(slideDownAnim);
			}
		});

		slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				option1Button.setText(optionATexts[questionIndex]);
				option2Button.setText(optionBTexts[questionIndex]);
				option3Button.setText(optionCTexts[questionIndex]);
				option4Button.setText(optionDTexts[questionIndex]);
				option1Button.setBackgroundResource(R.drawable.answera);
				option2Button.setBackgroundResource(R.drawable.answerb);
				option3Button.setBackgroundResource(R.drawable.answerc);
				option4Button.setBackgroundResource(R.drawable.answerd);
				option2Button.startAnimation(slideDownAnim);
				option3Button.startAnimation(slideDownAnim);
				option4Button.startAnimation(slideDownAnim);
				option1Button.setClickable(false);
				option2Button.setClickable(false);
				option3Button.setClickable(false);
				option4Button.setClickable(false);
				fiftyFiftyButton.setClickable(false);
				doubleDeepButton.setClickable(false);
				skipButton.setClickable(false);
				backButton.setClickable(false);
				audiencePollButton.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				option1Button.setClickable(true);
				option2Button.setClickable(true);
				option3Button.setClickable(true);
				option4Button.setClickable(true);
				fiftyFiftyButton.setClickable(true);
				doubleDeepButton.setClickable(true);
				skipButton.setClickable(true);
				backButton.setClickable(true);
				audiencePollButton.setClickable(true);

				// Picks the timer by level. Levels 0 to 3 get 30 seconds. Levels 4 to 7 get 60
				// seconds and set the guaranteed amount to 40000. From level 8 the timer is
				// cleared and 640000 becomes guaranteed.
				if (timerRunning) {
					if (currentLevel <= 3) {
						startTimer30();
						playTickSound();
					} else if (currentLevel >= 4) {
						wonAmount = 40000;
						countDownTimer.cancel();
						if (currentLevel <= 7) {
							startTimer60();
							playTickSound();
						} else if (currentLevel >= 8) {
							wonAmount = 640000;
							stopTimer();
						}
					}
				} else {
					// After a skip the countdown from the skipped question keeps running, so no
					// new timer starts. Only the tick sound restarts, and the flag is reset up to
					// level 7.
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
					if (currentLevel <= 7) {
						playTickSound();
						timerRunning = true;
					}
				}
				isAnimating = false;
			}
		});
	}
}
