package com.veldetro.andriod.daily.media;

import com.veldetro.andriod.daily.api.PlaylistEntry;

/**
 * Defines a common listener interface for our player engines
 * 
 */
public interface PlayerEngineListener {

    /**
     * Gets notified when the current track starts playing or when a new track starts playing
     * 
     * @param track
     *         The current track
     */
    public void onTrackChanged(PlaylistEntry track);
    
    /**
     * Gets asked before playback starts; returning false cancels it
     */
    public boolean onTrackStart();
    
    /**
     * Gets notified when the current track playback stops
     */
    public void onTrackStop();
    
    /**
     * Gets notified when the current track is paused
     */
    public void onTrackPause();
    
    /**
     * Gets notified when there's a delay while streaming the current track due to buffering
     * 
     * @param buffered 
     * 		  An integer indicating the buffered percentage
     */
    public void onTrackBuffering(int buffered);
    
    /**
     * Gets notified when there's a change on the current position that the player is playing
     * 
     * @param elapsed
     *         An integer indicating the current position
     */
    public void onTrackProgress(int elapsed);
    
    /**
     * Gets notified when the current track fails to play
     */
    public void onTrackStreamError();
}
