/*
 * Describes the file-list request: url, optional headers and body, and a limit defaulting to 500.
 */
package com.telrerio.uploaddownload.download

data class ListFilesApiConfig(
  private val method: String = "POST",
  val url: String,
  val headers: Map<String, String>? = null,
  val body: Map<String, Any>? = null,
  val limit: Int = 500
)
