/*
 * Queues a download of the given URI with the system DownloadManager. The file is saved to the
 * given destination, and a notification shows while the download runs and after it completes.
 */
package com.soldeno.feedster.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.soldeno.feedster.CustomApplication;

import java.io.File;

public class DownloadUtils {

	public void downloadFile(Uri uri, File destinationFile) {
		DownloadManager downloadManager = (DownloadManager)CustomApplication.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationUri(Uri.fromFile(destinationFile));
		// enqueue returns at once, and the download ID it returns is discarded, so progress cannot
		// be tracked from here.
		downloadManager.enqueue(request);
	}

}
