/*
 * Tests Playlist's selection rules in plain JUnit. Each entry wraps a card whose id equals its
 * position, so the selected card id is the selected index. NORMAL stops at both ends and REPEAT
 * wraps. SHUFFLE_AND_REPEAT visits every entry once per cycle, starting and ending at the selected
 * one. Switching back to NORMAL keeps the selection and continues in index order.
 */
package com.veldetro.andriod.daily.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldetro.andriod.daily.data.CardRecord;

import org.junit.Test;

import java.util.HashSet;

public class PlaylistTest {

	/**
	 * Builds entries 0 to size-1, each a CardTrack over a card whose id is its index. A size of 0
	 * gives an empty playlist.
	 */
	private static Playlist playlist(int size) {
		Playlist playlist = new Playlist();
		for (int i = 0; i < size; i++) {
			CardRecord card = new CardRecord();
			card.setCardId(i);
			playlist.addPlaylistEntry(new PlaylistEntry(new CardTrack(card, false, "")));
		}
		return playlist;
	}

	private static int selected(Playlist playlist) {
		return playlist.getSelectedTrack().getTrack().getCardRecordNew().getCardId();
	}

	@Test
	public void normalStopsAtEitherEndAndRepeatWraps() {
		Playlist playlist = playlist(3);
		// In NORMAL mode, going back from the first entry stays on entry 0.
		playlist.selectPrev();
		assertEquals(0, selected(playlist));
		playlist.selectNext();
		playlist.selectNext();
		assertTrue(playlist.isLastTrackOnList());
		// In NORMAL mode, going forward from the last entry stays on entry 2.
		playlist.selectNext();
		assertEquals(2, selected(playlist));

		playlist.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.REPEAT);
		// In REPEAT mode, going forward from entry 2 wraps to 0, and going back from 0 wraps to 2.
		playlist.selectNext();
		assertEquals(0, selected(playlist));
		assertFalse(playlist.isLastTrackOnList());
		playlist.selectPrev();
		assertEquals(2, selected(playlist));
	}

	@Test
	public void shuffleKeepsTheSelectedEntryAndPlaysEachOnce() {
		Playlist playlist = playlist(20);
		playlist.select(4);
		playlist.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
		assertEquals(4, selected(playlist));
		HashSet<Integer> played = new HashSet<Integer>();
		// Twenty steps over twenty entries must hit 20 distinct ids and end back on entry 4, where
		// the shuffle started.
		for (int i = 0; i < 20; i++) {
			played.add(selected(playlist));
			playlist.selectNext();
		}
		assertEquals(20, played.size());
		assertEquals(4, selected(playlist));
		playlist.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.NORMAL);
		assertEquals(4, selected(playlist));
		// After leaving shuffle, the next entry is 4 + 1 = 5 in plain index order.
		playlist.selectNext();
		assertEquals(5, selected(playlist));
	}

	@Test
	public void anEmptyPlaylistHasNoSelection() {
		Playlist playlist = playlist(0);
		// Stepping forward on an empty playlist must not throw, and the selection stays null.
		playlist.selectNext();
		assertEquals(null, playlist.getSelectedTrack());
	}
}
