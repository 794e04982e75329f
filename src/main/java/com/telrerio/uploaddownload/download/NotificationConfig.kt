/*
 * Holds an optional notification title and content, both defaulting to null.
 */
package com.telrerio.uploaddownload.download

data class NotificationConfig(
    val title: String? = null,
    val content: String? = null
)
