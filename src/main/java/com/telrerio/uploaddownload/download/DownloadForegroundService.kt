package com.telrerio.uploaddownload.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import unnamed.FolderDownloadNotifier

/**
 * Only posts a progress notification and stops; it does no transfer work itself.
 */
class DownloadForegroundService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // After a START_STICKY restart the intent may be null, so neither branch runs and
    // startForeground is not called.
    when (intent?.action) {
      ACTION_START -> {
        val notification = FolderDownloadNotifier.createProgressNotification(
          context = applicationContext,
          title = null,
          message = null,
          progress = 0L,
          total = 0L,
          indeterminate = true
        )
        // The notification is indeterminate because progress and total are both zero.
        startForeground(2001, notification)
      }
      ACTION_STOP -> {
        stopSelf()
      }
    }
    return START_STICKY
  }

  /**
   * Called when the system time limit for this foreground service type runs out; stopping here
   * ends the service.
   */
  override fun onTimeout(startId: Int, fgsType: Int) {
    stopSelf(startId)
  }

  companion object {
    private const val ACTION_START = "com.telrerio.uploaddownload.download.ACTION_START"
    private const val ACTION_STOP = "com.telrerio.uploaddownload.download.ACTION_STOP"
  }
}
