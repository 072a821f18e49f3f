/*
 * Jobs enter through queueDownload and are started in list order by startQueueDownload, up to a
 * limit. When a job reports its end, downloadSuccess or downloadFailure takes it off the queue. A
 * success is then written to the databases and to the application's in-memory card list, and after
 * that the manager tells its observers. The public methods all lock on the provider, so changes
 * made through them do not interleave.
 */
package com.veldetro.andriod.daily.util.download;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.data.CardRecord;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the queued and the completed download jobs. A finished card is stored: type 0 saves the
 * card, its circles and its word meanings; type 1 records the card's sentence audio.
 */
public class DownloadProvider {

	private ArrayList<DownloadJob> mQueuedJobs = new ArrayList<DownloadJob>();
	private ArrayList<DownloadJob> mCompletedJobs = new ArrayList<DownloadJob>();
	private DownloadManager mDownloadManager;

	public DownloadProvider(DownloadManager downloadManager) {
		mDownloadManager = downloadManager;
	}

	/**
	 * Refuses a card that is already queued.
	 */
	public synchronized boolean queueDownload(DownloadJob downloadJob) {
		// Duplicates are judged by card id alone, so a type 1 job for a card whose type 0 job is
		// still queued is refused as well.
		for (DownloadJob job : mQueuedJobs) {
			if (job.getCardID().equals(downloadJob.getCardID()))
				return false;
		}
		mQueuedJobs.add(downloadJob);
		return true;
	}

	/**
	 * Starts queued jobs until iCount of them are running.
	 */
	public synchronized void startQueueDownload(int iCount) {
		// Counting first means the limit includes jobs already running, e.g. with a limit of 2 and
		// queue A (running), B, C, only B is started.
		int iRunning = 0;
		for (DownloadJob job : mQueuedJobs) {
			if (job.isRunning())
				iRunning++;
		}
		for (DownloadJob job : mQueuedJobs) {
			if (iRunning >= iCount)
				break;
			if (!job.isRunning()) {
				job.start();
				iRunning++;
			}
		}
	}

	public synchronized void downloadSuccess(DownloadJob job) {
		// Completed jobs stay listed until clear is called; a failed job is only dropped.
		mQueuedJobs.remove(job);
		mCompletedJobs.add(job);
		storeCard(job);
		mDownloadManager.notifyObservers(job, true);
	}

	public synchronized void downloadFailure(DownloadJob job) {
		mQueuedJobs.remove(job);
		mDownloadManager.notifyObservers(job, false);
	}

	private void storeCard(DownloadJob job) {
		CardRecord card = job.getCardRecord();
		VeldetroApplication application = VeldetroApplication.getInstance();
		// Type 1 updates only the sentence audio, in the card database and in the application's
		// copy, and never adds the card.
		if (job.iDonwloadType == 1) {
			job.getWordCardDatabase().getDbManager().updateCardWordExample(card);
			application.updateCardRecordSentencePlayer(card.getCardId(), card.getExampleAudioPath());
			return;
		}
		// If the card database refuses the card, its circles, word meanings and the shown list are
		// all left untouched.
		if (!job.getWordCardDatabase().getDbManager().addCardWord(card))
			return;
		application.getDictionaryDBManager().addCardQuanQuanList(Collections.singletonList(card));
		application.getDictionaryDBManager().insertOneCardAllWordMean(card.getWordmeandictionaryList());
		// A card already in the shown list is not added twice. Otherwise the copy read back from
		// the database is appended, not the downloaded record.
		for (CardRecord shown : application.getCardRecordList()) {
			if (card.getCardId().equals(shown.getCardId()))
				return;
		}
		application.getCardRecordList().add(job.getWordCardDatabase().getCardByCardId(card.getCardId()));
	}

	public synchronized ArrayList<DownloadJob> getQueuedDownloads() {
		// Returns the live list, so a caller iterating it outside this lock can see it change.
		return mQueuedJobs;
	}

	public synchronized ArrayList<DownloadJob> getCompletedDownloads() {
		return mCompletedJobs;
	}

	public synchronized ArrayList<DownloadJob> getAllDownloads() {
		ArrayList<DownloadJob> allJobs = new ArrayList<DownloadJob>(mCompletedJobs);
		allJobs.addAll(mQueuedJobs);
		return allJobs;
	}

	/**
	 * Forgets the completed jobs, and the queued ones too when bQueued is set.
	 */
	public synchronized void clear(boolean bQueued) {
		mCompletedJobs.clear();
		if (bQueued)
			mQueuedJobs.clear();
	}
}
