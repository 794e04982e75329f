/*
 * Describes the request that fetches a download link: url, optional headers and body.
 */
package com.telrerio.uploaddownload.download

data class GetDownloadUrlApiConfig(
  private val method: String = "POST",
  val url: String,
  val headers: Map<String, String>? = null,
  val body: Map<String, Any>? = null
)
