/*
 * Implementations own one DownloadProvider and pass each finished job's outcome to every
 * registered listener.
 */
package com.veldetro.andriod.daily.util.download;

/**
 * Process-wide entry to the downloads: the provider that holds the jobs, and the observers that
 * hear of every finished job.
 */
public interface DownloadManager {

	DownloadProvider getProvider();

	void registerDownloadObserver(DownloadJobListener observer);

	void notifyObservers(DownloadJob job, boolean bSuccess);
}
