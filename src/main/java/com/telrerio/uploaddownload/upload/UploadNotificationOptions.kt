package com.telrerio.uploaddownload.upload

/**
 * Texts and channel of the upload notifications; every value left null takes the helper's default.
 */
data class UploadNotificationOptions(
    val titleTemplate: String? = null,
    val contentTemplate: String? = null,
    val channelId: String? = null,
    val channelName: String? = null
)
