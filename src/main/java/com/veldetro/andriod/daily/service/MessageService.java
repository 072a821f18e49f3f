/*
 * Polls a notice server in the background and turns each non-empty reply into a notification. Each
 * start rebuilds the shared notification, its manager and the pending intent to the main activity,
 * then starts the polling thread once. The thread sleeps twenty minutes, fetches this device's
 * reply through getServerMessage and posts it under a new ID. onDestroy ends the loop by clearing
 * the flag and interrupting the thread.
 */
package com.veldetro.andriod.daily.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.data.HttpDownloader;

@SuppressWarnings("deprecation")
public class MessageService extends Service{
	
	private MessageThread messageThread=null;//线程 
	private Intent messageIntent=null;       //意图
	private PendingIntent messagePendingIntent=null;
	/**
	 * Incremented after every posted notice, so each notice gets its own ID and earlier ones stay
	 * shown.
	 */
	private int messageNotificationID=600000;
	private Notification messageNotification=null;
	private NotificationManager messageNotificatioManager=null;
	
	/**
	 * Base of the notice address; the device id and ".json" are added for each request.
	 */
	private String strServerPath="http://notice-server.example/";

	/**
	 * A plain Binder with no methods of its own, returned on every bind.
	 */
	private final Binder binder = new Binder();
	

	/**
	 * 与Servevice捆绑时调用
	 */ 
	public IBinder onBind(Intent intent) {
		
		return binder;
	}

	/**
	 * Service被创建时调用
	 */
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Service被启动时调用
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Log.v("LocalService", "create service success!");
		
		// Rebuilt on each start; the thread reads these fields when it posts, so a later start
		// changes the notification it uses.
		messageNotification=new Notification();
		messageNotification.icon=R.drawable.icon;
		messageNotification.tickerText="囧记单词";
		messageNotification.defaults=Notification.DEFAULT_SOUND;
		messageNotificatioManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		messageIntent = new Intent(this,VeldetroDailyActivity.class);
		messagePendingIntent=PendingIntent.getActivity(this, 0, messageIntent, 0);

		// One polling thread for the service's life, however often it is started
		if(messageThread==null){
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		}

	}
	
	/**
	 * 访问服务器获取服务器上相关的消息
	 */
	public String getServerMessage() {
				
		try {
			
			// The ANDROID_ID setting picks this device's notice file on the server.
			String mDeviceID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
			
			String strHttpUrl=this.strServerPath+"service/notifications/"+"android_notice/"+mDeviceID+".json";		 

			HttpDownloader httpDownloader=new HttpDownloader(this,false);
			String strResult=httpDownloader.download(strHttpUrl);
			// A null or empty reply falls through to the empty string, as does an exception; the
			// thread treats empty as no notice.
			if(strResult!=null && strResult.length()>0){  
				return strResult;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			this.strServerPath="http://notice-server.example/";

		}
		
		return "";

	}

	

	/**
	 * Servevice被终止时调用
	 */
	
	public void onDestroy() {
		// Ends the polling thread, sleeping or not; the app's other parts go on.
		if(messageThread!=null){
		messageThread.isRunning=false;
		messageThread.interrupt();
		}
		super.onDestroy();
	}

	class MessageThread extends Thread{
		/**
		 * Only checked at the top of the loop; onDestroy interrupts the sleep after setting it false.
		 */
		public boolean isRunning=true;
		public void run(){
			String serverMessage;
			
			while(isRunning){
				//默认20分钟查询一次
				try {
					
					// The sleep comes before the first fetch, so no notice can arrive sooner than
					// 20 minutes after the thread starts.
					Thread.sleep(1200000);//休息20分钟
		
					Log.v("LocalService", "MessageThread runing!");
					
					serverMessage=getServerMessage();//获取服务器上的消息
					if(serverMessage !=null && !"".equals(serverMessage)){//获取到消息后，发动消息显示
						messageNotification.setLatestEventInfo(MessageService.this,"囧记单词", serverMessage,messagePendingIntent);
						messageNotificatioManager.notify(messageNotificationID, messageNotification);
						messageNotificationID++;
					}					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			} 
		}
	}
}
