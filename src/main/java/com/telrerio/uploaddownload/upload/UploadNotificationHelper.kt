/*
 * Builds and posts upload notifications on a low-importance channel whose id and name come from
 * the options or fall back to defaults. Each builder calls ensureChannel first, so the channel
 * exists before a notification targets it. One method returns the ongoing foreground notification.
 * The two progress methods fill the title and content templates and post under the shared
 * NOTIFICATION_ID, so per-file and global progress replace each other instead of stacking.
 */
package com.telrerio.uploaddownload.upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.text.format.Formatter

import androidx.core.app.NotificationCompat

class UploadNotificationHelper(private val context: Context) {
    companion object {
        const val NOTIFICATION_ID = 3001
    }

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun ensureChannel(options: UploadNotificationOptions) {
        // Calling this before every post is harmless, since creating a channel whose id already
        // exists does not add a second one.
        val channelId = options.channelId ?: "ctfile_upload_channel"
        val channelName = options.channelName ?: "Uploads"
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
        manager.createNotificationChannel(channel)
    }

    fun buildForegroundNotification(
        options: UploadNotificationOptions,
        title: String = "正在上传文件",
        content: String = "后台保持上传任务运行"
    ): Notification {
        ensureChannel(options)
        // This fallback must match the one in ensureChannel, or the notification would point at a
        // channel that was never created.
        val channelId = options.channelId ?: "ctfile_upload_channel"
        return NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .build()
    }

    fun updateProgress(
        options: UploadNotificationOptions,
        fileName: String,
        uploaded: Long,
        total: Long
    ) {
        ensureChannel(options)
        val channelId = options.channelId ?: "ctfile_upload_channel"
        // The per-file view has no real task count, so {activeCount} is always filled with 1.
        val title = (options.titleTemplate ?: "正在上传文件 {fileName}")
            .replace("{fileName}", fileName)
            .replace("{activeCount}", "1")
        val uploadedText = Formatter.formatFileSize(context, uploaded)
        val totalText = Formatter.formatFileSize(context, total)
        val content = (options.contentTemplate ?: "已上传 {uploadedSize} / {totalSize}")
            .replace("{uploadedSize}", uploadedText)
            .replace("{totalSize}", totalText)
            .replace("{activeCount}", "1")
        // setProgress takes Int values, so Long values above Int.MAX_VALUE are clamped instead of
        // wrapping through toInt(). For example, a total of 3,000,000,000 bytes becomes a max of
        // 2,147,483,647.
        val max = if (total > Int.MAX_VALUE) Int.MAX_VALUE else total.toInt()
        val progress = if (uploaded > Int.MAX_VALUE) Int.MAX_VALUE else uploaded.toInt()
        // max is raised to at least 1, and a total of zero or less makes the bar indeterminate
        // instead of measuring against an unknown size.
        val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .setProgress(max.coerceAtLeast(1), progress.coerceAtMost(Int.MAX_VALUE), total <= 0)
            .build()
        // Reusing NOTIFICATION_ID updates the same notification in place rather than adding
        // another.
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun updateGlobalProgress(
        options: UploadNotificationOptions,
        activeCount: Int,
        completedFiles: Long,
        totalFiles: Long
    ) {
        ensureChannel(options)
        val channelId = options.channelId ?: "ctfile_upload_channel"
        // The count is floored at 0, so a negative value never shows up in the text.
        val safeActive = activeCount.coerceAtLeast(0)
        val title = (options.titleTemplate ?: "正在上传 {activeCount} 个任务")
            .replace("{activeCount}", safeActive.toString())
        // Here the size placeholders carry plain file counts, not formatted byte sizes, so the
        // default content reads like "已上传 3 / 10".
        val uploadedText = completedFiles.toString()
        val totalText = totalFiles.toString()
        val content = (options.contentTemplate ?: "已上传 {uploadedSize} / {totalSize}")
            .replace("{uploadedSize}", uploadedText)
            .replace("{totalSize}", totalText)
            .replace("{activeCount}", safeActive.toString())
        // The same Int clamping and indeterminate fallback as updateProgress, applied to file
        // counts.
        val max = if (totalFiles > Int.MAX_VALUE) Int.MAX_VALUE else totalFiles.toInt()
        val progress = if (completedFiles > Int.MAX_VALUE) Int.MAX_VALUE else completedFiles.toInt()
        val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .setProgress(max.coerceAtLeast(1), progress.coerceAtMost(Int.MAX_VALUE), totalFiles <= 0)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
