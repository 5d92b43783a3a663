/*
 * Reads the two extras once, shows the cheque, and hands that same string to the chooser on each
 * click.
 */
package cytavex.infotech.kbc.hindi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The cheque screen. PlayKbc starts it with Index, the prizeAmounts index of the amount won, and
 * PlayeName. Its button shares the cheque's text through Android's share sheet.
 */
public class Share extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// A missing Index falls back to 0. For Index 3 and the name Asha the line holds Asha and
		// 40000, as ChequeTest checks.
		final String chequeText = "Pay " + getIntent().getStringExtra("PlayeName") + " "
				+ PlayKbc.prizeAmounts[getIntent().getIntExtra("Index", 0)] + " Rupees";
		((TextView) findViewById(R.id.cheque)).setText(chequeText);
		findViewById(R.id.shareCheque).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, chequeText);
				// The chooser wraps the send intent, so the user picks the target app each time.
				startActivity(Intent.createChooser(intent, "Share"));
			}
		});
	}
}
