/*
 * Hosts the player engine inside a service and relays its events. onCreate builds the engine,
 * hands it to the application, takes the application's listener and watches call state so that a
 * call stops playback. Start intents either stop the service, fetch the listener again, or load
 * the application's current playlist into the engine and play, skip forward or go back. The local
 * listener keeps a notification for the current track and forwards each event to the fetched
 * listener when there is one. onDestroy takes the engine back from the application and stops
 * watching calls.
 */
package com.veldetro.andriod.daily.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.api.PlaylistEntry;
import com.veldetro.andriod.daily.media.PlayerEngine;
import com.veldetro.andriod.daily.media.PlayerEngineImpl;
import com.veldetro.andriod.daily.media.PlayerEngineListener;

public class PlayerService extends Service {
	
	private PlayerEngine mPlayerEngine;
    private NotificationManager mNotificationManager = null;

    /**
     * Fetched from the application and possibly null; every forward in mLocalEngineListener checks
     * for that.
     */
    private PlayerEngineListener mRemoteEngineListener;
    
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;
	
	/**
	 * One ID, so each track change replaces the last player notification and onTrackStop can
	 * cancel it.
	 */
	private static final int PLAYING_NOTIFY_ID = 600001;
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PREV = "prev";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_BIND_LISTENER = "bind_listener";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.i("veldetro_tag","Player Service onCreate");
		mPlayerEngine = new PlayerEngineImpl(this);
		mPlayerEngine.setListener(mLocalEngineListener);
		
		mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.e("veldetro_tag","onCallStateChanged");
				// Ringing and off-hook both count as not idle, so playback stops as soon as a call
				// rings.
				if (TelephonyManager.CALL_STATE_IDLE != state) {
					if (mPlayerEngine != null)
						mPlayerEngine.stop();
				}
			}
		};
		// Unregistered in onDestroy with LISTEN_NONE.
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Gives the engine to the application so other code can reach it; set back to null in
		// onDestroy.
		VeldetroApplication.getInstance().setConcretePlayerEngine(
				this.mPlayerEngine);
		mRemoteEngineListener = VeldetroApplication.getInstance().fetchPlayerEngineListener();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if(intent != null){
			String action = intent.getAction();
			
			Log.i("veldetro_tag","Player Service onStart - " + action);
			// Ends the service only if startId is the latest start request.
			if(action.equals(ACTION_STOP)){
				stopSelfResult(startId);
			}else if(action.equals(ACTION_BIND_LISTENER)){
				// 只重新获取监听器，不做播放事件的处理
				mRemoteEngineListener = VeldetroApplication.getInstance().fetchPlayerEngineListener();
			}else{
				// Play, next and prev all load the current playlist first; any other action does
				// only that.
				updatePlaylist();
				if(action.equals(ACTION_PLAY)){
					mPlayerEngine.play();
				}
				else if(action.equals(ACTION_NEXT)){
					mPlayerEngine.next();
				}
				else if(action.equals(ACTION_PREV)){
					mPlayerEngine.prev();
				}
			}
		}
	}
	
	private void updatePlaylist() {
		// Compares references, not contents: the engine reopens only when the application hands
		// out a different playlist object.
		if(mPlayerEngine.getPlaylist() != VeldetroApplication.getInstance().fetchPlaylist()){
			mPlayerEngine.openPlaylist(VeldetroApplication.getInstance().fetchPlaylist());
		}
	}
	
	
	@Override
	public void onDestroy() {
		Log.i("veldetro_tag","Player Service onDestroy");
		// Taken back from the application before it is stopped, so other code no longer reaches an
		// engine being torn down.
		VeldetroApplication.getInstance().setConcretePlayerEngine(null);
		mPlayerEngine.stop();
		mPlayerEngine = null;
		
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);

		super.onDestroy();
	}

    /**
     * Given to the engine in onCreate; it updates the notification on track change and stop, and
     * forwards every event.
     */
    private PlayerEngineListener mLocalEngineListener = new PlayerEngineListener() {
    	public void onTrackBuffering(int progress) {
    		if(mRemoteEngineListener!=null)
    			mRemoteEngineListener.onTrackBuffering(progress);
    	}
    	
        public void onTrackChanged(PlaylistEntry entry) {
        	displayNotifcation(entry);
        	if(mRemoteEngineListener!=null)
        		mRemoteEngineListener.onTrackChanged(entry);
        }
        
        public void onTrackProgress(int progressInSeconds) {
        	if(mRemoteEngineListener!=null)
        		mRemoteEngineListener.onTrackProgress(progressInSeconds);
        }

        public void onTrackStop() {
            mNotificationManager.cancel(PLAYING_NOTIFY_ID);
            if(mRemoteEngineListener!=null)
            	mRemoteEngineListener.onTrackStop();
        }
        
		// With no outside listener the track starts (true); otherwise that listener's answer goes
		// back to the engine.
		public boolean onTrackStart() {
			if(mRemoteEngineListener != null) return mRemoteEngineListener.onTrackStart();
			else return true;
		}

		public void onTrackPause() {
			if(mRemoteEngineListener!=null)
				mRemoteEngineListener.onTrackPause();
		}

		public void onTrackStreamError() {
			if(mRemoteEngineListener!=null)
				mRemoteEngineListener.onTrackStreamError();
		}

    };
	
    private void displayNotifcation(PlaylistEntry playlistEntry) {
    	String text = null;
    	
    	// -2 shows the card's word, -1 its example, and any other value picks from the word list;
    	// e.g. 0 shows the first word.
    	int iIndex = playlistEntry.getTrack().iPlayIndex;
    	if(iIndex == -2)
    		 text = playlistEntry.getTrack().getCardRecordNew().getWord();
    	else if(iIndex == -1)
    		 text = playlistEntry.getTrack().getCardRecordNew().getExample();
    	else 
    		text = playlistEntry.getTrack().getStrWordList().get(iIndex);
    	
    	// Fallback text when the chosen entry is null.
    	if(text == null) text = "playing...";
        int icon = R.drawable.stat_notify;
        CharSequence tickerText = text;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        Context context = this;
        CharSequence contentTitle = "veldetro Player";
        CharSequence contentText = tickerText;
        Intent notificationIntent = new Intent(this, VeldetroDailyActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // The ongoing flag keeps the notification from being swiped away; onTrackStop cancels it.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(PLAYING_NOTIFY_ID, notification);
    }
    
    

	

	
}
