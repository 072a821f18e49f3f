/*
 * Creates its DownloadProvider bound to itself, so the provider can call notifyObservers after
 * storing or dropping a job. Observers are told in registration order, once per finished job.
 */
package com.veldetro.andriod.daily.util.download;

import android.content.Context;

import java.util.ArrayList;

public class DownloadManagerImpl implements DownloadManager {

	private DownloadProvider mProvider;
	private ArrayList<DownloadJobListener> mObservers = new ArrayList<DownloadJobListener>();

	public DownloadManagerImpl(Context context) {
		mProvider = new DownloadProvider(this);
	}

	@Override
	public DownloadProvider getProvider() {
		return mProvider;
	}

	@Override
	public void registerDownloadObserver(DownloadJobListener observer) {
		// Duplicates are not checked: an observer registered twice hears each outcome twice.
		mObservers.add(observer);
	}

	@Override
	public void notifyObservers(DownloadJob job, boolean bSuccess) {
		for (DownloadJobListener observer : mObservers) {
			if (bSuccess)
				observer.downloadSuccess(job);
			else
				observer.downloadFailure(job);
		}
	}
}
