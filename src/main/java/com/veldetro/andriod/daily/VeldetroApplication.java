/*
 * Holds process-wide state for the app: the static instance set in onCreate, server base strings,
 * database helpers, the card record list, playlists and the playback engines. Player commands go
 * through a lazily made IntentPlayerEngine. When an engine has been registered with
 * setConcretePlayerEngine, it passes each command to that engine. Otherwise it starts
 * PlayerService with the command as the intent action. The playlist opened through the wrapper is
 * kept here, and before play, next or prev it is handed to the registered engine if that engine
 * has none. getInstance returns null until onCreate has run.
 */
package com.veldetro.andriod.daily;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veldetro.andriod.daily.api.Playlist;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.data.WordDataDatabase;
import com.veldetro.andriod.daily.gestures.GesturesHandler;
import com.veldetro.andriod.daily.gestures.PlayerGestureCommandRegiser;
import com.veldetro.andriod.daily.media.DisplayEngine;
import com.veldetro.andriod.daily.media.PlayerEngine;
import com.veldetro.andriod.daily.media.PlayerEngineListener;
import com.veldetro.andriod.daily.service.PlayerService;
import com.veldetro.andriod.daily.util.download.DownloadManager;
import com.veldetro.andriod.daily.util.download.DownloadManagerImpl;

import java.util.ArrayList;

public class VeldetroApplication extends Application {

	public static String TAG = "veldetro";

	private DownloadManager mDownloadManager;
	/**
	 * Concrete engine recorded by setConcretePlayerEngine; stays null until then, and each
	 * IntentPlayerEngine method checks it before delegating.
	 */
	private PlayerEngine mServicePlayerEngine;
	/**
	 * Wrapper returned by getPlayerEngineInterface, created on its first call.
	 */
	private PlayerEngine mIntentPlayerEngine;
	private PlayerEngineListener mPlayerEngineListener;
	private GesturesHandler mPlayerGestureHandler;

	/**
	 * Playlist last passed to the wrapper's openPlaylist; it is kept even with no registered
	 * engine so playlistCheck can hand it over later.
	 */
	private Playlist mPlaylist;
	private Playlist mChcekPlayList;

	/**
	 * The getter returns this same list object, so changes made by callers and by
	 * updateCardRecordSentencePlayer are shared; setCardRecordList swaps in a different list.
	 */
	private ArrayList<CardRecord> cardRecordList = new ArrayList<CardRecord>();
	private String strJsonIPServer = "http://api.daily.example/";
	private String strJsonDnsServer = "http://api.daily.example/";
	private String strResServer = "http://res.daily.example/";
	private DBHelper userRecordDBManager;
	private DBHelper dictionaryDBManager;
	private WordDataDatabase wordCardDatabase;

	private String strShowDay;

	private DisplayEngine mIntentDisplayEngine;

	public String getStrShowDay() {
		return strShowDay;
	}

	public void setStrShowDay(String strShowDay) {
		this.strShowDay = strShowDay;
	}

	public DisplayEngine getmIntentDisplayEngine() {
		return mIntentDisplayEngine;
	}

	public void setmIntentDisplayEngine(DisplayEngine mIntentDisplayEngine) {
		this.mIntentDisplayEngine = mIntentDisplayEngine;
	}

	public ArrayList<CardRecord> getCardRecordList() {
		return cardRecordList;
	}

	/***
	 * Sets the example audio path of the card with the given id.
	 * 
	 * @param iCardId
	 * @param strSentencePlayer
	 */
	public void updateCardRecordSentencePlayer(int iCardId,
			String strSentencePlayer) {
		// Linear scan that updates only the first record whose id matches; if none matches,
		// nothing changes.
		for (CardRecord crCard : cardRecordList) {
			if (crCard.getCardId() == iCardId) {
				crCard.setExampleAudioPath(strSentencePlayer);
				break;
			}
		}
	}

	/***
	 * @param cardRecordList
	 *            the cardRecordList to set
	 */
	public void setCardRecordList(ArrayList<CardRecord> cardRecordList) {
		this.cardRecordList = cardRecordList;
	}

	public GesturesHandler getPlayerGestureHandler() {
		// Built once, with whatever display engine is set at that moment; a later
		// setmIntentDisplayEngine does not reach the cached handler.
		if (mPlayerGestureHandler == null)
			mPlayerGestureHandler = new GesturesHandler(this,
					new PlayerGestureCommandRegiser(getmIntentDisplayEngine()));

		return mPlayerGestureHandler;
	}

	/***
	 * Geter and setter
	 * 
	 * @return the userRecordDBManager
	 */
	public DBHelper getUserRecordDBManager() {
		return userRecordDBManager;
	}

	/***
	 * @param userRecordDBManager
	 *            the userRecordDBManager to set
	 */
	public void setUserRecordDBManager(DBHelper userRecordDBManager) {
		this.userRecordDBManager = userRecordDBManager;
	}

	/***
	 * @return the dictionaryDBManager
	 */
	public DBHelper getDictionaryDBManager() {
		return dictionaryDBManager;
	}

	/***
	 * @param dictionaryDBManager
	 *            the dictionaryDBManager to set
	 */
	public void setDictionaryDBManager(DBHelper dictionaryDBManager) {
		this.dictionaryDBManager = dictionaryDBManager;
	}

	/***
	 * @return the strJsonIPServer
	 */
	public String getStrJsonIPServer() {
		return strJsonIPServer;
	}

	/***
	 * @param strJsonIPServer
	 *            the strJsonIPServer to set
	 */
	public void setStrJsonIPServer(String strJsonIPServer) {
		this.strJsonIPServer = strJsonIPServer;
	}

	/***
	 * @return the strJsonDnsServer
	 */
	public String getStrJsonDnsServer() {
		return strJsonDnsServer;
	}

	/***
	 * @param strJsonDnsServer
	 *            the strJsonDnsServer to set
	 */
	public void setStrJsonDnsServer(String strJsonDnsServer) {
		this.strJsonDnsServer = strJsonDnsServer;
	}

	/***
	 * @return the strResServer
	 */
	public String getStrResServer() {
		return strResServer;
	}

	/***
	 * @param strResServer
	 *            the strResServer to set
	 */
	public void setStrResServer(String strResServer) {
		this.strResServer = strResServer;
	}

	/***
	 * @return the wordCardDatabase
	 */
	public WordDataDatabase getWordCardDatabase() {
		return wordCardDatabase;
	}

	/***
	 * @param wordCardDatabase
	 *            the wordCardDatabase to set
	 */
	public void setWordCardDatabase(WordDataDatabase wordCardDatabase) {
		this.wordCardDatabase = wordCardDatabase;
	}

	/***
	 * @return the mChcekPlayList
	 */
	public Playlist getmChcekPlayList() {
		return mChcekPlayList;
	}

	/***
	 * @param mChcekPlayList
	 *            the mChcekPlayList to set
	 */
	public void setmChcekPlayList(Playlist mChcekPlayList) {
		this.mChcekPlayList = mChcekPlayList;
	}

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static VeldetroApplication instance;

	public static VeldetroApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		mDownloadManager = new DownloadManagerImpl(this);
	}

	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	/**
	 * 
	 * 仅对设置的playerEngine作记录，对于具体使用哪个playerEngine则调用getPlaerEngineInterface</br>
	 * 
	 * @param playerEngine
	 */
	public void setConcretePlayerEngine(PlayerEngine playerEngine) {
		// Only records the engine; playback calls should still go through
		// getPlayerEngineInterface, which delegates to it.
		mServicePlayerEngine = playerEngine;
	}

	/**
	 * 获取通用播放器操作的入口；没有可用的播放器时通过Intent发送给PlayerService</br>
	 */
	public PlayerEngine getPlayerEngineInterface() {

		if (mIntentPlayerEngine == null)
			mIntentPlayerEngine = new IntentPlayerEngine();

		return mIntentPlayerEngine;
	}

	public void setPlayerEngineListener(PlayerEngineListener l) {
		// The wrapper stores the listener in mPlayerEngineListener, which is what
		// fetchPlayerEngineListener returns.
		getPlayerEngineInterface().setListener(l);
	}

	public PlayerEngineListener fetchPlayerEngineListener() {
		return mPlayerEngineListener;
	}

	public Playlist fetchPlaylist() {
		return mPlaylist;
	}

	public String getVersion() {

		// Returned unchanged if the package lookup throws NameNotFoundException.
		String version = "0.0.0";
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 本地PlayerEngine封装，将操作发给PlayerService
	 */
	private class IntentPlayerEngine implements PlayerEngine {

		@Override
		public Playlist getPlaylist() {
			// Returns the application's playlist, not the one held by the concrete engine.
			return mPlaylist;
		}

		@Override
		public boolean isPlaying() {
			// Reports false whenever no concrete engine is registered.
			boolean isPlaying = false;
			if (mServicePlayerEngine != null) {
				isPlaying = mServicePlayerEngine.isPlaying();
			}
			return isPlaying;
		}

		@Override
		public void next() {
			// With an engine, first make sure it has a playlist, then delegate; without one, ask
			// PlayerService to handle "next".
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.next();
			} else {
				startAction("next");
			}
		}

		@Override
		public void openPlaylist(Playlist playlist) {
			// Stored before delegating, so a later playlistCheck can give it to an engine
			// registered after this call.
			mPlaylist = playlist;

			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.openPlaylist(playlist);
			}
		}

		@Override
		public void pause() {
			// Unlike play, next and prev, this does nothing without an engine and does not start
			// the service; skipTo, forward and rewind behave the same way.
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.pause();
			}
		}

		@Override
		public void play() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.play();
			} else {
				startAction("play");
			}
		}

		@Override
		public void prev() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.prev();
			} else {
				startAction("prev");
			}
		}

		@Override
		public void setListener(PlayerEngineListener playerEngineListener) {
			// The listener is only stored here; it is not passed to the concrete engine.
			mPlayerEngineListener = playerEngineListener;
			if (mServicePlayerEngine != null) {
			}
		}

		@Override
		public void skipTo(int index) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.skipTo(index);
			}
		}

		@Override
		public void stop() {
			// Always sent as an intent, even when a concrete engine is registered.
			startAction("stop");
		}

		private void startAction(String action) {
			// Explicit intent to PlayerService carrying the command name as its action;
			// startService delivers it whether or not the service is running.
			Intent intent = new Intent(VeldetroApplication.this,
					PlayerService.class);
			intent.setAction(action);
			VeldetroApplication.this.startService(intent);
		}

		/**
		 * 如果真实的播放器还没有播放列表，则把它指向当前的播放列表
		 */
		private void playlistCheck() {
			// Hands over the playlist only if the engine has none and one was opened here. For
			// example, after openPlaylist(p) with no engine, then registering an engine with no
			// playlist, play() opens p on it before playing. An existing engine playlist is never
			// replaced.
			if (mServicePlayerEngine != null
					&& mServicePlayerEngine.getPlaylist() == null
					&& mPlaylist != null) {
				mServicePlayerEngine.openPlaylist(mPlaylist);
			}
		}

		@Override
		public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode) {
			// Works on the application's playlist directly, so openPlaylist must have been called
			// first.
			mPlaylist.setPlaylistPlaybackMode(aMode);
		}

		@Override
		public Playlist.PlaylistPlaybackMode getPlaybackMode() {
			return mPlaylist.getPlaylistPlaybackMode();
		}

		@Override
		public void forward(int time) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.forward(time);
			}

		}

		@Override
		public void rewind(int time) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.rewind(time);
			}

		}

	}

}
