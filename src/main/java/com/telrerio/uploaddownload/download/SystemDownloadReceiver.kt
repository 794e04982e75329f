/*
 * Ignores every broadcast except the system download-complete action and forwards the finished
 * download's id to the callback.
 */
package com.telrerio.uploaddownload.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hands the id of each finished system download to the engine. */
class SystemDownloadReceiver(
    private val onDownloadComplete: (Long) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        // -1 is the fallback when no id is attached, and such broadcasts are dropped.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if (downloadId != -1L) onDownloadComplete(downloadId)
    }
}
