/*
 * Keeps one writable handle to questions.db for the game. createDatabase only forces the helper to
 * build the file; openDatabase stores the handle that getQuestions, markQuestionUsed and
 * resetQuestions use, so it must run before them. The game changes only the Used column: one row
 * at a time, or all rows back to 0.
 */
package cytavex.infotech.kbc.hindi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The question store. The first createDatabase builds it from the shipped assets/questions.sql,
 * one statement a line, whose text columns hold Base64 AES values for PlayKbc.decrypt. Later calls
 * keep the existing database and its Used marks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private final Context context;
	private SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		super(context, "questions.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("questions.sql"), "UTF-8"));
			String line;
			// Each non-blank line goes to execSQL whole, so a statement split over two lines would
			// reach SQLite in pieces and fail.
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					db.execSQL(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			// The unchecked rethrow makes the getWritableDatabase call that triggered onCreate
			// fail, instead of leaving a half-built store.
			throw new RuntimeException("questions.sql could not be read", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createDatabase() {
		getWritableDatabase();
	}

	public void openDatabase() {
		database = getWritableDatabase();
	}

	public void closeDatabase() {
		close();
	}

	/** The questions not yet used, in store order. */
	public Cursor getQuestions() {
		return database.rawQuery(
				"SELECT QuestionId, Question, OptionA, OptionB, OptionC, OptionD, Answer"
						+ " FROM Questions WHERE Used = 0 ORDER BY QuestionId", null);
	}

	public void markQuestionUsed(int questionId) {
		database.execSQL("UPDATE Questions SET Used = 1 WHERE QuestionId = ?",
				new Object[] { questionId });
	}

	public void resetQuestions() {
		database.execSQL("UPDATE Questions SET Used = 0");
	}
}
