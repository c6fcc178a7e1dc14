/*
 * Receives the task id when a download finishes or fails.
 */
package com.zenvidor.hongyan.android.downloader.core;

public interface DownloadListener2 {
	void onFinished(String uuid);

	void onFailed(String uuid);

}
