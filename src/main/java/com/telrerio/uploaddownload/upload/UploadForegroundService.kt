package com.telrerio.uploaddownload.upload

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * Keeps the process in front while uploads run: START shows the notification the manager built,
 * STOP ends the service once nothing is uploading.
 */
class UploadForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> pendingNotification?.let { startForeground(UploadNotificationHelper.NOTIFICATION_ID, it) }
            ACTION_STOP -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        stopSelf(startId)
    }

    companion object {
        private const val ACTION_START = "com.telrerio.uploaddownload.upload.START"
        private const val ACTION_STOP = "com.telrerio.uploaddownload.upload.STOP"

        // Set before the service starts, so that it can read the notification to show
        @Volatile
        var pendingNotification: Notification? = null

        fun start(context: Context, notification: Notification) {
            pendingNotification = notification
            context.startForegroundService(Intent(context, UploadForegroundService::class.java).setAction(ACTION_START))
        }

        fun stop(context: Context) {
            context.startService(Intent(context, UploadForegroundService::class.java).setAction(ACTION_STOP))
        }
    }
}
