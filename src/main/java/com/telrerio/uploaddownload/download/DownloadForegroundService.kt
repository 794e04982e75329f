/*
 * Keeps downloads running as a foreground service. start sends ACTION_START, which shows a first
 * notification with zero progress and puts the service in the foreground. updateProgress then
 * reposts under the same id, 2001, so each update replaces that notification. stop sends
 * ACTION_STOP, and the service stops itself.
 */
package com.telrerio.uploaddownload.download

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import unnamed.FolderDownloadNotifier

class DownloadForegroundService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    when (intent?.action) {
      ACTION_START -> {
        val notification = FolderDownloadNotifier.createProgressNotification(
          applicationContext,
          null,
          null,
          0L,
          0L,
          true
        )
        // startForegroundService in start requires this call soon after launch; the id must equal
        // the one in updateProgress so its posts replace this notification.
        startForeground(2001, notification)
      }
      ACTION_STOP -> {
        stopSelf()
      }
    }
    // When the system restarts the service, the intent is null and neither branch runs.
    return START_STICKY
  }

  /**
   * Called when the system's foreground time limit for this service type runs out.
   */
  override fun onTimeout(startId: Int, fgsType: Int) {
    stopSelf(startId)
  }

  companion object {
    private const val ACTION_START = "com.telrerio.uploaddownload.download.ACTION_START"
    private const val ACTION_STOP = "com.telrerio.uploaddownload.download.ACTION_STOP"

    fun start(context: Context) {
      context.startForegroundService(Intent(context, DownloadForegroundService::class.java).setAction(ACTION_START))
    }

    fun stop(context: Context) {
      context.startService(Intent(context, DownloadForegroundService::class.java).setAction(ACTION_STOP))
    }

    /** Replaces the service's notification (id 2001) with the current progress. */
    fun updateProgress(context: Context, title: String, content: String, progress: Long, total: Long) {
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.notify(2001, FolderDownloadNotifier.createProgressNotification(context, title, content, progress, total, false))
    }
  }
}
