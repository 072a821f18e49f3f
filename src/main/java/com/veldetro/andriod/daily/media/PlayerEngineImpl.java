/*
 * Plays a playlist one clip at a time through a MediaPlayer subclass; each entry supplies clips
 * chosen by its track's iPlayIndex, -2 for the card's word audio and -1 for its example audio.
 * play() rebuilds the player for the selected entry through build(), which loads audio from the
 * app assets or else from the track's file directory and registers callbacks. A one-shot Handler
 * task, mUpdateTimeTask, reports progress and then either starts a playable player or calls
 * playSelectNext(), which advances iPlayIndex and calls next() or stop(). The listener hears of
 * changes, pauses, stops, buffering and errors, and its onTrackStart() can cancel play().
 */
package com.veldetro.andriod.daily.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.api.Playlist;
import com.veldetro.andriod.daily.api.PlaylistEntry;
import com.veldetro.andriod.daily.data.CardRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A basic engine that can play a list (@see {@link Playlist}) of audio files
 */
public class PlayerEngineImpl implements PlayerEngine {
    
	public static final String ACTION_INTENT_TEST = "com.veldetro.play";
	
    /**
     * Carries per-clip state beside the player so callbacks and the update task can read it; each
     * play() releases the previous instance through cleanUp() and builds a new one.
     */
    private class InternalMediaPlayer extends MediaPlayer
    {
    	/**
    	 * onPrepared compares this with the selected entry, so a callback for an entry that is no
    	 * longer selected does nothing.
    	 */
    	public PlaylistEntry playlistEntry;
        /**
         * Set by build() on the returned player; while true, play() only records playAfterPrepare,
         * pause() only clears it and isPlaying() reports false.
         */
        public boolean preparing = false;
        /**
         * Written by playSelectNext(): false while the entry still has clips left, which makes
         * next() replay the same entry instead of selecting another.
         */
        public boolean bNewTrack = true;
        /**
         * True only after a data source was set and prepared; the completion callback clears it,
         * so the update task skips ahead instead of restarting.
         */
        public boolean bCanPlay = false;
        public boolean playAfterPrepare=false;
    }
    
    private PlayerEngineListener mPlayerEngineListener;
    private Playlist mPlaylist = null;
    private Context context = null; 
    private InternalMediaPlayer mCurrentMediaPlayer;
    private Handler mHandler;

    /**
     * Never reposts itself. It reports the position in whole seconds, for example 2500 ms gives 2,
     * then starts the player or, when bCanPlay is false because the clip finished or no audio
     * loaded, hands off to playSelectNext().
     */
    private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (mPlayerEngineListener != null && null != mCurrentMediaPlayer) {
				mPlayerEngineListener
						.onTrackProgress(mCurrentMediaPlayer
								.getCurrentPosition() / 1000);
				if( mCurrentMediaPlayer.bCanPlay)
					mCurrentMediaPlayer.start();
				else
					playSelectNext();
			}
		}
	};
    
    // Limit the amount of times we can fail on n milliseconds
    private static final long FAIL_TIME_FRAME = 1000;
    /**
     * With the one-second frame, a third error of type -1 within a second of the window start
     * aborts playback.
     */
    private static final int ACCEPTABLE_FAIL_NUMBER = 2;

    /**
     * Start of the current failure window; it moves only when a failure falls outside the window.
     */
    private long mLastFailTime = 0;
    private long mTimesFailed = 0;    

    public PlayerEngineImpl(Context ctx) {
    	this.context = ctx;
		// new Handler() binds to the calling thread's looper, so the engine must be created on a
		// looper thread, where all posted tasks then run.
		mHandler = new Handler();
    }

    @Override
    public void openPlaylist(Playlist playlist) {
        // Storing an empty playlist as null makes next() and prev() do nothing and keeps play()
        // from building a player.
        if (!playlist.isEmpty()) {
            mPlaylist = playlist;
        } else {
            mPlaylist = null;
        }
    }

    @Override
    public void setListener(PlayerEngineListener playerListener) {
        mPlayerEngineListener = playerListener;
    }

    @Override
    public void play() {
    	// The listener must be set before play(); a false answer cancels playback without touching
    	// the current player.
    	if( mPlayerEngineListener.onTrackStart())
    	{
			if (null != mPlaylist) {
				if (null == mCurrentMediaPlayer){
					mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack(),
							true);
				}
				// Either way the player ends up freshly rebuilt for the selected entry, with any
				// previous one stopped and released first.
				if (null != mCurrentMediaPlayer) {
					cleanUp();
					mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack(),
							true);
				}
			}

			if (null != mCurrentMediaPlayer) {
				// A player without loaded audio comes back with preparing false, so the update
				// task is posted and skips it one second later.
				if (!mCurrentMediaPlayer.preparing) {
					if (!mCurrentMediaPlayer.isPlaying()) {
						Log.i("veldetro_tag", "Player [playing] ");
						mHandler.removeCallbacks(mUpdateTimeTask);
						// Removing before posting keeps at most one pending update task.
						mHandler.postDelayed(mUpdateTimeTask, 1000);
					}
				} else {
					mCurrentMediaPlayer.playAfterPrepare = true;
				}
			}
    	}
    }
	/**
	 * Same start logic as the end of play(), without rebuilding or asking the listener; onPrepared
	 * calls it for the still-selected entry.
	 */
	public void playOnStar() {
		if (null != mCurrentMediaPlayer) {
			if (!mCurrentMediaPlayer.preparing) {
				if (!mCurrentMediaPlayer.isPlaying()) {
					Log.i("veldetro_tag", "Player [playing] ");
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.postDelayed(mUpdateTimeTask, 1000);
				}
			} else {
				mCurrentMediaPlayer.playAfterPrepare = true;
			}
		}
	}
    
    @Override
    public void pause() {
        if (null != mCurrentMediaPlayer)
        {
        	// During preparation nothing can be paused yet, so only the deferred start is
        	// cancelled and no pause is reported.
        	if( mCurrentMediaPlayer.preparing )
        		mCurrentMediaPlayer.playAfterPrepare = false;
        	else if (mCurrentMediaPlayer.isPlaying()) {
        		mCurrentMediaPlayer.pause();
            
        	if (null != mPlayerEngineListener) {
        	    mPlayerEngineListener.onTrackPause();
        		}
        	}
        }
    }

    @Override
    public void stop() {
        cleanUp();
        if (null != mPlayerEngineListener) {
            mPlayerEngineListener.onTrackStop();
        }
    }

    @Override
    public Playlist getPlaylist() {
        return mPlaylist;
    }

    @Override
    public boolean isPlaying() {
        if (null != mCurrentMediaPlayer && !mCurrentMediaPlayer.preparing) { return mCurrentMediaPlayer.isPlaying(); }
        return false;
    }

    @Override
    public void skipTo(int index) {
    	// Selection happens before play() so the rebuilt player uses the new entry; mPlaylist must
    	// not be null here.
    	mPlaylist.select(index);
    	play();
    }

    @Override
    public void next() {
        if (null != mPlaylist)
        {
        	// A false bNewTrack means the current entry still has clips left, so the same entry is
        	// replayed with its advanced iPlayIndex. Without a current player (after stop, or when
        	// no player could be built) the next entry is taken.
        	if( mCurrentMediaPlayer == null || mCurrentMediaPlayer.bNewTrack )
        		mPlaylist.selectNext();
        	play();
        }
    }

    @Override
    public void prev() {
        if (null != mPlaylist) {
            // Unlike next(), this always moves the selection and ignores bNewTrack.
            mPlaylist.selectPrev();
            play();
        }
    }

    private void cleanUp() {
        if (null != mCurrentMediaPlayer) {
            try {
                mCurrentMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // The player was not even prepared
            } finally {
                // release() in finally runs even when stop() throws, and the null field then marks
                // that no player exists.
                mCurrentMediaPlayer.release();
                mCurrentMediaPlayer = null;
            }
        }
    }

    /**
     * Returns null when iPlayIndex is neither -2 nor -1 or when registering callbacks throws; a
     * player whose audio failed to load is still returned with bCanPlay false so the update task
     * skips it.
     */
    private InternalMediaPlayer build(PlaylistEntry playlistEntry, boolean prepare) {
        InternalMediaPlayer mp = new InternalMediaPlayer();
        String strAudioPath = null;
        String strAudioPath1 = null;
        String strUncommonWord="";
        mp.bCanPlay = false;
        if( strAudioPath == null )
        {
        	int nPlayIndex = playlistEntry.getTrack().iPlayIndex;
        	CardRecord card = playlistEntry.getTrack().getCardRecordNew();
        	// A card without its word text is reloaded by id from the word-card database and
        	// written back to the track, so later builds see the full record.
        	if(card.getWord()==null)
        	{
        		CardRecord c= VeldetroApplication.getInstance().getWordCardDatabase()
        				.getCardByCardId(card.getCardId());
        		if( c != null)
        		{
        		   card.copy(c);
        		   playlistEntry.getTrack().setCardRecordNew(card);
        		}	
        	}
        	if( nPlayIndex == -2 )
        	{
        	    strAudioPath =  card.getWordAudioPath();
        	    strUncommonWord = card.getWord();
        	}
        	else if( nPlayIndex == -1 )
        	{
        	    strAudioPath =   card.getExampleAudioPath();
        	    strUncommonWord = card.getExample();
        	}
        	else
        	{
        		// Returns before any listener is attached or notified.
        		return null;
        	}
        }
        if (null != strAudioPath && strAudioPath.length() != 0) {
        strAudioPath1 = strAudioPath;
        if( null != strAudioPath1 && strAudioPath1.length() > 0 )
        {
        	try {
               	// The offset and length restrict playback to this asset's bytes inside the package
               	// file.
               	AssetFileDescriptor afd = context.getAssets().openFd(strAudioPath1.replaceAll(".jiong", ".mp3"));
               	mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
               	// The player keeps its own copy of the descriptor.
               	afd.close();
                // prepare() is synchronous, so bCanPlay is set only once the clip is ready.
                mp.prepare();
            	mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.playlistEntry = playlistEntry; 
                mp.bCanPlay = true;
            } catch (IOException e) {
            	e.printStackTrace();
            	// Not in the assets: fall back to the track's file directory
            	try
            	{
            	boolean bUseSD = playlistEntry.getTrack().isbUseSD();
            	// Without SD the slashes become dots, for example a/b.mp3 becomes a.b.mp3; with SD
            	// a .mp3 or .wav ending is swapped, for example x.mp3 becomes x.jiong.
            	if( !bUseSD)
            		strAudioPath1 = strAudioPath1.replaceAll("/", ".");
            	else
            	{
            		if(strAudioPath1.endsWith(".mp3"))
            			strAudioPath1 = strAudioPath1.substring(0, strAudioPath1.length() - 3) + "jiong";
            		else if(strAudioPath1.endsWith(".wav"))
            			strAudioPath1 = strAudioPath1.substring(0, strAudioPath1.length() - 3) + "jiong";
            	}
            	// The directory string is joined without a separator, so getStrFilePath() must end
            	// with one.
            	File file = new File( playlistEntry.getTrack().getStrFilePath() +strAudioPath1);
            	FileInputStream fis = new FileInputStream( file);
            	
        	    mp.setDataSource(fis.getFD());
        	    fis.close();
 	   
                // Prepare the MediaPlayer.
                mp.prepare();
                mp.setLooping(false);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.playlistEntry = playlistEntry;
                mp.bCanPlay = true;
            	} catch (IOException ee) {
                    ee.printStackTrace();
                    // On this second failure the entry is still recorded, but bCanPlay stays
                    // false.
                    mp.playlistEntry = playlistEntry;
                }
        }
        }
        if (null != mp) {
            try {
                // This might throw an IllegalStateException if we use the wrong
                // order of calls.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    // Marks the current clip finished and posts the update task, which then calls
                    // playSelectNext() one second later.
                    public void onCompletion(MediaPlayer mp) {
                    	if( mCurrentMediaPlayer!=null)
                    		mCurrentMediaPlayer.bCanPlay = false;
                    	
           			 mHandler.postDelayed(mUpdateTimeTask, 1000);
                    }

                });
            	    
               final InternalMediaPlayer player = mp;
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                	
                    public void onPrepared(MediaPlayer mp) {
                        player.preparing = false;

	                        // Only a player still belonging to the selected entry and holding a
	                        // deferred start request resumes.
	                        if( mPlaylist.getSelectedTrack() == player.playlistEntry && player.playAfterPrepare)
	                        {
	                        	player.playAfterPrepare = false;
	                        	playOnStar();
	                        }

                    }
                });


                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (null != mPlayerEngineListener) {
                            mPlayerEngineListener.onTrackBuffering(percent);
                        }
                    }
                });

                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    // Returning false leaves the error unhandled, and MediaPlayer then calls the
                    // completion listener, which moves on to the next clip.
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        boolean isHandled = false;
                        Log.w("veldetro_tag", "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");

                        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            // TODO find a way to show error messages
                            if (null != mPlayerEngineListener) {
                                mPlayerEngineListener.onTrackStreamError();
                            }
                            isHandled = true;
                            stop();
                        } 
                        else if (what == -1) {
                            // Example: failures at 0, 400 and 800 ms count 1, 2 and 3, and the
                            // third aborts; a failure more than 1000 ms after the window start
                            // resets the count to 1.
                            long failTime = System.currentTimeMillis();
                            if ((failTime - mLastFailTime) > FAIL_TIME_FRAME) {
                                mTimesFailed = 1;
                                mLastFailTime = failTime;
                                Log.w("veldetro_tag", "PlayerEngineImpl " + mTimesFailed + " fail within FAIL_TIME_FRAME");
                            } else {
                                mTimesFailed++;
                                if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
                                    Log.w("veldetro_tag", "PlayerEngineImpl too many fails, aborting playback");
                                    if (null != mPlayerEngineListener) {
                                        mPlayerEngineListener.onTrackStreamError();
                                    }
                                    isHandled = true;
                                    stop();
                                }
                            }
                        }
                        return isHandled;
                    }
                });
				// Notify our fans
				Log.i("veldetro_tag", "Player [buffering] " + strUncommonWord);
				mp.preparing = true;
				if (null != mPlayerEngineListener) 
				{
					mPlayerEngineListener.onTrackChanged(mPlaylist
							.getSelectedTrack());
					// A player without loaded audio gets the update task posted here, so the clip
					// is skipped even if play() never schedules it.
					if (!mp.bCanPlay && !mp.isPlaying()) {
						mHandler.removeCallbacks(mUpdateTimeTask);
						mHandler.postDelayed(mUpdateTimeTask, 1000);
					}
				}
				return mp;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Reached only when callback registration threw.
        mp = null;
        }
        else
        {
            // An empty or missing path skips loading but still reports the change and returns the
            // bare player, which is not preparing and cannot play.
            if (null != mPlayerEngineListener) {
                mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedTrack());
            }
        }
        return mp;
    }
    
	public void playSelectNext() {
		// Example with iMaxPlayIndex 0: -2 becomes -1, not 0, so bNewTrack is false and next()
		// replays the entry's example clip; then -1 becomes 0, which matches, so the index resets
		// to -2 and next() selects the following entry.
		mPlaylist.getSelectedTrack().getTrack().iPlayIndex = mPlaylist
				.getSelectedTrack().getTrack().iPlayIndex + 1;
		if (mPlaylist.getSelectedTrack().getTrack().iPlayIndex == mPlaylist
				.getSelectedTrack().getTrack().iMaxPlayIndex) {
			mCurrentMediaPlayer.bNewTrack = true;
			mPlaylist.getSelectedTrack().getTrack().iPlayIndex = -2;
		} else
			mCurrentMediaPlayer.bNewTrack = false;

		// On the last entry without a repeating mode, remaining clips still play, but a finished
		// entry stops playback instead of wrapping.
		if (mPlaylist.isLastTrackOnList()
				&& mPlaylist.getPlaylistPlaybackMode() != Playlist.PlaylistPlaybackMode.REPEAT
				&& mPlaylist.getPlaylistPlaybackMode() != Playlist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT) {
			if (!mCurrentMediaPlayer.bNewTrack)
				next();
			else
				stop();
		} else
			next();
	}

	public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode) {
		// Both mode accessors need an open, non-empty playlist.
		mPlaylist.setPlaylistPlaybackMode(aMode);
	}

	public Playlist.PlaylistPlaybackMode getPlaybackMode() {
		return mPlaylist.getPlaylistPlaybackMode();
	}

	public void forward(int time) {
		// Positions are in milliseconds, and both seek methods need an existing player.
		mCurrentMediaPlayer
				.seekTo(mCurrentMediaPlayer.getCurrentPosition() + time);
	}

	public void rewind(int time) {
		mCurrentMediaPlayer
				.seekTo(mCurrentMediaPlayer.getCurrentPosition() - time);
	}    

}
