/*
 * Checks under Robolectric that cards are read word first, then sentence, by two routes. The first
 * is the main menu button starting PlayerService, watched through notification 600001, whose
 * ticker text names the clip. The second is PlayerEngineImpl driven directly, with a listener that
 * logs each clip. Each click needs Host.runStartedServices before the service runs.
 */
package com.veldetro.andriod.daily.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.veldetro.andriod.daily.Cards;
import com.veldetro.andriod.daily.Host;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.api.CardTrack;
import com.veldetro.andriod.daily.api.Playlist;
import com.veldetro.andriod.daily.api.PlaylistEntry;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * The path keeps its slashes while the private file gets dots: id 1 gives the path
	 * uploads/sentences/1.jiong and the empty file uploads.sentences.1.jiong.
	 */
	private static CardRecord cardWithSentence(int id, String word, String example) throws Exception {
		CardRecord card = Cards.card(id, word, example, "2026010" + id);
		card.setExampleAudioPath("uploads/sentences/" + id + ".jiong");
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "uploads.sentences." + id + ".jiong").createNewFile();
		return card;
	}

	/**
	 * Null means no notification 600001 is posted, which the tests read as the reading having
	 * stopped.
	 */
	private static Notification playing() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(manager).getNotification(600001);
	}

	/** What the playing notification says, each time it changes, until it is gone. */
	private static ArrayList<String> readAloud() {
		ArrayList<String> texts = new ArrayList<String>();
		// Runs while nothing has been heard yet or the notification is still shown, so it waits
		// for the first clip and ends when the notification goes. 1000 steps of 200 ms cap it at
		// 200 simulated seconds; if nothing is ever posted, the list comes back empty.
		for (int i = 0; i < 1000 && (texts.isEmpty() || playing() != null); i++) {
			Notification notification = playing();
			// Only a change of text is added, so a repost of the same clip counts once.
			if (notification != null && (texts.isEmpty() || !texts.get(texts.size() - 1).equals(notification.tickerText)))
				texts.add(notification.tickerText.toString());
			// Moves the simulated clock on by 200 ms and runs the main-thread tasks that fall due.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		return texts;
	}

	@Test
	public void theCardsAreReadWordThenSentenceUntilTheEnd() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(cardWithSentence(1, "apple", "An apple."),
				cardWithSentence(2, "river", "A river."));
		activity.findViewById(R.id.mainmenu).performClick();
		Host.runStartedServices();
		String read = readAloud().toString();
		// Card 2 comes before card 1, each word followed by its sentence; window and book are not
		// created in this test and come with Cards.launch.
		assertEquals(read, 0, read.indexOf("[river, A river., apple, An apple., window, Open the window, it is warm."));
		assertTrue(read, read.endsWith("book, I read a book at night.]"));
		assertNull(playing());
	}

	@Test
	public void aCallStopsTheReading() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(cardWithSentence(1, "apple", "An apple."));
		activity.findViewById(R.id.mainmenu).performClick();
		Host.runStartedServices();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("apple", playing().tickerText.toString());
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// No idling comes before this check, so the ringing state must remove the notification at
		// once.
		assertNull(playing());
		// The stop command ends the service
		activity.findViewById(R.id.mainmenu).performClick();
		Host.runStartedServices();
		assertEquals(activity.getString(R.string.menu_start),
				((android.widget.Button) activity.findViewById(R.id.mainmenu)).getText().toString());
		// Passes on null when the service is gone; otherwise no notification may remain.
		assertNull(Host.service(PlayerService.class) == null ? null : playing());
	}

	@Test
	public void eachCardPlaysItsWordThenItsSentenceAndTheLastCardEndsThePlaylist() throws Exception {
		Cards.launch();
		PlayerEngineImpl engine = new PlayerEngineImpl(RuntimeEnvironment.getApplication());
		ArrayList<String> heard = new ArrayList<String>();
		engine.setListener(new PlayerEngineListener() {
			public void onTrackChanged(PlaylistEntry entry) {
				// play() builds the first clip's player twice; a clip counts once
				String clip = entry.getTrack().getCardRecordNew().getWord() + entry.getTrack().iPlayIndex;
				if (heard.isEmpty() || !heard.get(heard.size() - 1).equals(clip))
					heard.add(clip);
			}

			public boolean onTrackStart() {
				return true;
			}

			public void onTrackStop() {
				heard.add("stop");
			}

			public void onTrackPause() {
			}

			public void onTrackBuffering(int buffered) {
			}

			public void onTrackProgress(int elapsed) {
			}

			public void onTrackStreamError() {
			}
		});
		Playlist playlist = new Playlist();
		playlist.addPlaylistEntry(new PlaylistEntry(new CardTrack(cardWithSentence(1, "apple", "An apple."), false, "")));
		playlist.addPlaylistEntry(new PlaylistEntry(new CardTrack(cardWithSentence(2, "river", "A river."), false, "")));
		engine.openPlaylist(playlist);
		engine.play();
		// play() gives apple-2, and the three steps give apple-1, river-2 and river-1.
		for (int i = 0; i < 3; i++)
			engine.playSelectNext();
		assertEquals("[apple-2, apple-1, river-2, river-1]", heard.toString());
		// A step past river's sentence ends the playlist: onTrackStop adds stop, and the selection
		// goes back to river's word, index -2.
		engine.playSelectNext();
		assertEquals("stop", heard.get(heard.size() - 1));
		assertEquals(-2, playlist.getSelectedTrack().getTrack().iPlayIndex);
		// "Next" after the stop, when there is no player, plays again from the last card's word
		engine.next();
		assertEquals("river-2", heard.get(heard.size() - 1));
	}
}
