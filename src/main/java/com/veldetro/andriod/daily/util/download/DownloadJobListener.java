/*
 * Callbacks a DownloadJob makes when its download starts, and when it ends in success or in
 * failure.
 */
package com.veldetro.andriod.daily.util.download;

public interface DownloadJobListener {

	void downloadStarted();

	void downloadSuccess(DownloadJob job);

	void downloadFailure(DownloadJob job);
}
