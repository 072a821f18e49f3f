/*
 * Contract for a player built around a Playlist. Callers open or read the playlist, control
 * playback and seeking, choose a playback mode, and register a listener for its events.
 */
package com.veldetro.andriod.daily.media;

import com.veldetro.andriod.daily.api.Playlist;

/**
 * Basic PlayerEngine Interface
 * 
 */
public interface PlayerEngine {

	void play();

	void pause();

	void stop();

	boolean isPlaying();

	void next();

	void prev();

	void forward(int amount);

	void rewind(int amount);

	void skipTo(int sec);

	void openPlaylist(Playlist p);

	Playlist getPlaylist();

	void setPlaybackMode(Playlist.PlaylistPlaybackMode mode);

	Playlist.PlaylistPlaybackMode getPlaybackMode();

	void setListener(PlayerEngineListener listener);


}
