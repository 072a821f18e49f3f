/*
 * Holds the state of one card download. start() marks the job running and hands it to a new
 * DownloadTask, which fills in the CardRecord and reports back through the notify methods. Each
 * end notification clears the running flag before telling the single listener. Server addresses,
 * the card database and the storage choice are looked up at call time, not captured when the job
 * is built.
 */
package com.veldetro.andriod.daily.util.download;

import android.content.Context;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.WordDataDatabase;

/**
 * The download of one card, run by a {@link DownloadTask}. Type 0 fetches the card with its
 * files, type 1 only its sentence audio.
 */
public class DownloadJob {

	private Integer iCardID;
	private Context mContext;
	/**
	 * Public because DownloadProvider.storeCard reads it directly to choose what to save.
	 */
	public int iDonwloadType;
	private CardRecord mCardRecord;
	private DownloadJobListener mListener;
	/**
	 * Set by start and cleared by either end notification. DownloadProvider.startQueueDownload
	 * counts running jobs by this flag, so a job whose task never reports back keeps its slot.
	 */
	private boolean bRunning = false;

	/**
	 * The start id and the local file extension that DownloadService hands over are not needed:
	 * DownloadTask names the files itself.
	 */
	public DownloadJob(Integer iCardID, int iStartId, String strExtension, Context context, int iType) {
		this.iCardID = iCardID;
		this.mContext = context;
		this.iDonwloadType = iType;
	}

	public void start() {
		bRunning = true;
		// Each call makes a new task, so starting the same job twice runs two tasks for it.
		new DownloadTask(this).execute();
	}

	public boolean isRunning() {
		return bRunning;
	}

	public void setListener(DownloadJobListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		mListener = listener;
	}

	public void notifyDownloadStarted() {
		if (mListener != null)
			mListener.downloadStarted();
	}

	public void notifyDownloadSuccessEnded() {
		// The flag is cleared before the listener runs, so a listener that restarts the queue
		// already counts this job as stopped.
		bRunning = false;
		if (mListener != null)
			mListener.downloadSuccess(this);
	}

	public void notifyDownloadFailureEnded() {
		bRunning = false;
		if (mListener != null)
			mListener.downloadFailure(this);
	}

	public Integer getCardID() {
		return iCardID;
	}

	public Context getContext() {
		return mContext;
	}

	public boolean isbUseSD() {
		// Decided afresh on every call from the current storage path.
		return VeldetroDailyActivity.isUseSD(VeldetroDailyActivity.getStoragePath(mContext));
	}

	public String getStrJsonServer() {
		return VeldetroApplication.getInstance().getStrJsonIPServer();
	}

	public String getStrResServer() {
		return VeldetroApplication.getInstance().getStrResServer();
	}

	public WordDataDatabase getWordCardDatabase() {
		return VeldetroApplication.getInstance().getWordCardDatabase();
	}

	public CardRecord getCardRecord() {
		return mCardRecord;
	}

	public void setCardRecord(CardRecord cardRecord) {
		mCardRecord = cardRecord;
	}
}
