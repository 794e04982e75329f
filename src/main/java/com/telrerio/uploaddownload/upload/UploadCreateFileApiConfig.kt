/*
 * Describes the create-file call; url is required, and method defaults to POST.
 */
package com.telrerio.uploaddownload.upload

data class UploadCreateFileApiConfig(
    val method: String = "POST",
    val url: String,
    val headers: Map<String, String>? = null,
    val body: Map<String, Any>? = null
)
