/*
 * Describes an HTTP request; only url is required, and method defaults to GET.
 */
package com.telrerio.uploaddownload.download

data class RequestConfig(
    val method: String = "GET",
    val url: String,
    val headers: Map<String, String>? = null,
    val body: Map<String, Any>? = null
)
