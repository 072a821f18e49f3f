/*
 * Wraps a CardTrack so that a Playlist can hold it; the track is set once.
 */
package com.veldetro.andriod.daily.api;

/**
 * One entry of a {@link Playlist}: the card track to read aloud.
 */
public class PlaylistEntry {

	private CardTrack track;

	public PlaylistEntry(CardTrack track) {
		this.track = track;
	}

	public CardTrack getTrack() {
		return track;
	}
}
