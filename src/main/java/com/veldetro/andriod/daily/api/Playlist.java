/*
 * Keeps the entries in insertion order and a separate playOrder of their positions. selected
 * indexes playOrder, not entries, so getSelectedTrack goes through both lists. Only
 * setPlaylistPlaybackMode reorders playOrder.
 */
package com.veldetro.andriod.daily.api;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An ordered list of card entries with a selected entry and a playback mode. The shuffle modes
 * walk the entries in a shuffled order; the repeat modes wrap around at either end.
 */
public class Playlist {

	public enum PlaylistPlaybackMode {
		NORMAL, SHUFFLE, REPEAT, SHUFFLE_AND_REPEAT
	}

	private ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
	// Positions into entries in the order they are played
	private ArrayList<Integer> playOrder = new ArrayList<Integer>();
	private int selected = 0;
	private PlaylistPlaybackMode mode = PlaylistPlaybackMode.NORMAL;

	public void addPlaylistEntry(PlaylistEntry entry) {
		entries.add(entry);
		// Appended to the end of playOrder even while shuffled, so an entry added later plays last
		// until the mode changes.
		playOrder.add(entries.size() - 1);
	}

	public int size() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public PlaylistEntry getSelectedTrack() {
		if (isEmpty())
			return null;
		// With playOrder [2, 0, 1] and selected 1, this returns entries[0].
		return entries.get(playOrder.get(selected));
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void select(int index) {
		if (index >= 0 && index < entries.size())
			selected = index;
	}

	public void selectNext() {
		if (isEmpty())
			return;
		if (selected < entries.size() - 1)
			selected++;
		else if (isRepeat())
			selected = 0;
	}

	public void selectPrev() {
		if (isEmpty())
			return;
		if (selected > 0)
			selected--;
		else if (isRepeat())
			selected = entries.size() - 1;
	}

	public boolean isLastTrackOnList() {
		return selected == entries.size() - 1;
	}

	public PlaylistPlaybackMode getPlaylistPlaybackMode() {
		return mode;
	}

	public void setPlaylistPlaybackMode(PlaylistPlaybackMode aMode) {
		boolean wasShuffle = isShuffle();
		mode = aMode;
		// Only a change into or out of shuffle reorders playOrder; switching repeat on or off
		// keeps the order.
		if (wasShuffle != isShuffle()) {
			// Keep the selected entry selected in the new order
			Integer current = playOrder.isEmpty() ? null : playOrder.get(selected);
			if (isShuffle())
				Collections.shuffle(playOrder);
			else
				Collections.sort(playOrder);
			if (current != null)
				selected = playOrder.indexOf(current);
		}
	}

	private boolean isRepeat() {
		return mode == PlaylistPlaybackMode.REPEAT || mode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT;
	}

	private boolean isShuffle() {
		return mode == PlaylistPlaybackMode.SHUFFLE || mode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT;
	}
}
