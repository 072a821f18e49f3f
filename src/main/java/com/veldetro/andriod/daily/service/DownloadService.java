/*
 * Runs card downloads in the background and shows their progress in one notification. An add
 * request gives addToDownloadQueue a list of card ids; it clears the shared provider, queues one
 * job per id and starts the first, and the service then posts a notification whose text depends on
 * the download type. Each finished or failed job comes back through the listener, which reports to
 * the provider, redraws the done/total count and calls notifyScanCompleted. That call starts the
 * next job, or cancels the notification and stops the service once nothing is queued. The stop
 * action cancels the notification and ends the service.
 */
package com.veldetro.andriod.daily.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.util.download.DownloadJob;
import com.veldetro.andriod.daily.util.download.DownloadJobListener;
import com.veldetro.andriod.daily.util.download.DownloadProvider;

import java.util.ArrayList;

public class DownloadService extends Service {
	
	/**
	 * Taken from the application's download manager instead of being built here, so the queues it
	 * holds are shared with the rest of the app.
	 */
	private DownloadProvider mDownloadProvider;
	
	/**
	 * One ID for every update, so each notify replaces the notification shown before it and a
	 * single cancel removes it.
	 */
	private static final int DOWNLOAD_NOTIFY_ID = 600002;					// 下载时通知ID
	/**
	 * Number of jobs startQueueDownload is asked to run at once; at 1 the downloads run one after
	 * another.
	 */
	private static final int DOWNLOAD_ERVERY_MAX_COUNT = 1;					// 下载时分段下载数
	private NotificationManager mNotificationManager = null;
	public static final String ACTION_STOP = "stop";						// 下载Service停止
	public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";	// 下载Service添加下载队列动作
	public static final String EXTRA_DOWNLOAD_CARDLIST_ENTRY = "download_cardlist";	// 下载Service添加下载队列Intent数据
	public static final String EXTRA_DOWNLOAD_TYPE = "download_type";	// 下载Service添加下载队列Intent数据类型  0 下载图片 1 下载语音
	/**
	 * Set on each start that is not a stop and read later by displayDownloadNotifcation, so the
	 * latest add request picks the label for all progress updates that follow.
	 */
	private int iDownloadType = 0;	// 0 下载图片 1 下载语音
	/**
	 * Built by displayNotifcation; displayDownloadNotifcation only edits its contentView, so it
	 * must exist before the first progress update.
	 */
	private Notification notification;
	 
	@Override
	public IBinder onBind(Intent intent) {
		// No binding; clients reach this service only through start intents.
		return null;
	}

	public void onCreate() { 
		super.onCreate();
		Log.i(VeldetroApplication.TAG,"DownloadService.onCreate");
		mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE); 
		 
		this.mDownloadProvider = VeldetroApplication.getInstance().getDownloadManager().getProvider();
	}
	
	public void onStart(Intent intent, int startId) { 
		super.onStart(intent, startId);
		
		if(intent != null){
			String action = intent.getAction();
			
			Log.i(VeldetroApplication.TAG,"DownloadService.onStart - " + action);
			// stopSelfResult ends the service only if startId is the latest start request, so a
			// newer add request keeps it running.
			if(action.equals(ACTION_STOP)){
				mNotificationManager.cancel(DOWNLOAD_NOTIFY_ID);
				this.stopSelfResult(startId);
				
			}else{
				// Reset before the extra is read; a missing extra also gives 0, the picture
				// download.
				iDownloadType = 0;
				if(action.equals(ACTION_ADD_TO_DOWNLOAD)){
					@SuppressWarnings("unchecked")
					ArrayList<Integer> entry = (ArrayList<Integer>)intent.getSerializableExtra(EXTRA_DOWNLOAD_CARDLIST_ENTRY);
					iDownloadType = intent.getIntExtra(EXTRA_DOWNLOAD_TYPE, 0);
					this.addToDownloadQueue(entry, startId, iDownloadType);
					
					String strStatus = "囧卡上架中......";
					if(iDownloadType == 1)
						strStatus = "语音补全中......";
					// Posted after the jobs are queued, with an empty progress bar until the first
					// job ends.
					displayNotifcation(strStatus, iDownloadType);
				}
			}
		}
	}

    /**
     * Shared by every accepted job. Both outcomes update the provider first, so the counts read
     * for the progress text already include this job.
     */
    private DownloadJobListener mDownloadJobListener = new DownloadJobListener(){

		@Override
		public void downloadSuccess(DownloadJob job) {
			mDownloadProvider.downloadSuccess(job);

			displayDownloadNotifcation(job);
			notifyScanCompleted();
		}


		@Override
		public void downloadFailure(DownloadJob job) {
			mDownloadProvider.downloadFailure(job);

			displayDownloadNotifcation(job);
			notifyScanCompleted();
		}

		@Override
		public void downloadStarted() {
		}
    	
    };
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(VeldetroApplication.TAG,"DownloadService.onDestroy");
	}
	
	private void displayDownloadNotifcation(DownloadJob job) {

		// The total is finished jobs plus those still queued; e.g. 3 done and 2 waiting shows 3/5
		// with the bar at 3 of 5.
		int iCompleteSize = this.mDownloadProvider.getCompletedDownloads().size();
		int iQueueSize = this.mDownloadProvider.getQueuedDownloads().size() + iCompleteSize;

		
		String strStatus;
		if(iDownloadType == 1)
			strStatus = String.format("语音补全%d/%d", iCompleteSize, iQueueSize);
		else
			strStatus = String.format("囧卡上架 %d/%d", iCompleteSize, iQueueSize);

		notification.contentView.setTextViewText(R.id.down_tv, strStatus);
		// The bar's maximum is the total, so it is full once nothing is left queued.
		notification.contentView.setProgressBar(R.id.pb, iQueueSize, iCompleteSize, false);

		mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, notification);
	}
	
	private void displayNotifcation(String strStatus, int iType) {
		if(iType != 1)
			notification = new Notification(android.R.drawable.stat_sys_download_done, "囧卡上架中......", System.currentTimeMillis());
		else
			notification = new Notification(android.R.drawable.stat_sys_download_done, "语音补全中......", System.currentTimeMillis());
		// Tapping the notification opens the main activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, VeldetroDailyActivity.class), 0);
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
		notification.contentView.setTextViewText(R.id.down_tv, strStatus);
		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentIntent = contentIntent;

		mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, notification);
	}

	/**
	 * Queues one job per card id, each tagged with startId, the .jiong suffix and the type. An
	 * empty list clears the provider and starts nothing.
	 */
	public void addToDownloadQueue(ArrayList<Integer> cardList, int startId, int iType){
		int iDownloadListSize = cardList.size();
		
		this.mDownloadProvider.clear(false);
		
		for (int i = 0; i < iDownloadListSize; i++ ){
			Integer CardId = cardList.get(i);
			DownloadJob downloadJob = new DownloadJob(CardId, startId, ".jiong" ,this, iType);
			// Only jobs the provider accepts get the listener. Queued jobs are started until
			// DOWNLOAD_ERVERY_MAX_COUNT run, even when a refused card came first, and the rest
			// wait for notifyScanCompleted.
			if (this.mDownloadProvider.queueDownload(downloadJob)) {
				downloadJob.setListener(mDownloadJobListener);
				// 一次只启动一个下载，其余排队
				this.mDownloadProvider.startQueueDownload(DOWNLOAD_ERVERY_MAX_COUNT);
			}
		}
	}
	
	/**
	 * Called after each job ends. Because the max count is 1, any size % 1 is 0, so while jobs are
	 * queued the next one is always started.
	 */
	public void notifyScanCompleted() {
		if (this.mDownloadProvider.getQueuedDownloads().size() == 0) {
			mNotificationManager.cancel(DOWNLOAD_NOTIFY_ID);
			
            stopSelf();
		} else {
			if(this.mDownloadProvider.getAllDownloads().size()%DOWNLOAD_ERVERY_MAX_COUNT == 0){
				this.mDownloadProvider.startQueueDownload(DOWNLOAD_ERVERY_MAX_COUNT);
			}
		}
	}

}
