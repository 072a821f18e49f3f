/*
 * Tests build CardRecords with card, then call launch. launch copies the app's bundled raw
 * database to the file name the app opens, adds the cards with empty word-audio files, and builds
 * the launcher activity. dictionary writes one entry through the application's dictionary manager.
 * query reads a single value back from any DBHelper.
 */
package com.veldetro.andriod.daily;

import android.app.Application;
import android.database.Cursor;

import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.data.WordMeanDictionary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Stored cards and dictionary words for the tests, written through the app's own DBHelper.
 */
public class Cards {

	public static CardRecord card(int id, String word, String example, String publicTime) {
		CardRecord card = new CardRecord();
		card.setCardId(id);
		card.setWord(word);
		card.setExample(example);
		// Each card gets a meaning made from its word, e.g. "meaning of apple", which tests can
		// look for in the page.
		card.setInterpretCn("meaning of " + word);
		card.setPublicTime(publicTime);
		card.setImagePath("");
		// The audio path uses slashes; launch creates the matching file with dots instead, e.g.
		// uploads.voices.apple.jiong in the files directory.
		card.setWordAudioPath("uploads/voices/" + word + ".jiong");
		card.setIs_read(false);
		return card;
	}

	/**
	 * Lays out the card database as the app's first start does, stores the cards with their word
	 * audio, then starts the launcher. Every audio file plays for 100 ms.
	 */
	public static VeldetroDailyActivity launch(CardRecord... cards) throws IOException {
		// Gives every media source a 100 ms duration so the shadow media player can prepare and
		// play the empty audio files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getFilesDir(), "jiongcarddaily.db");
		try (InputStream in = app.getResources().openRawResource(R.raw.jiongcarddaily)) {
			// Files.copy throws when the target already exists, so launch can run only once per
			// test application.
			Files.copy(in, file.toPath());
		}
		DBHelper cardDb = new DBHelper(app, file.getPath());
		for (CardRecord card : cards) {
			cardDb.addCardWord(card);
			// An empty file is enough for the word audio to be found present.
			new File(app.getFilesDir(), card.getWordAudioPath().replace('/', '.')).createNewFile();
		}
		// Closed before the activity starts, so the app opens the file through its own helper.
		cardDb.close();
		return Robolectric.buildActivity(VeldetroDailyActivity.class).setup().get();
	}

	public static void dictionary(int id, String word, String accent, String mean, String prototype) {
		WordMeanDictionary entry = new WordMeanDictionary();
		entry.setId(id);
		entry.setWord(word);
		entry.setAccent(accent);
		entry.setMean_cn(mean);
		entry.setPrototype(prototype);
		VeldetroApplication.getInstance().getDictionaryDBManager().addWordMeanDictionary(entry);
	}

	/** The first column of the first row the query gives, or null. */
	public static String query(DBHelper db, String sql, String... args) {
		Cursor cur = db.getDb().rawQuery(sql, args);
		// The cursor is closed before returning, whether or not a row was found.
		String value = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		return value;
	}
}
