package com.telrerio.uploaddownload.download

import com.google.gson.JsonParser

/** The API's reply envelope: code 200 with data, or an error code and message. */
data class ApiResponse<T>(
    val code: Int,
    val message: String?,
    val data: T?
)

/** An error reply: [body], which this envelope was read from, carries a code, and it is not 200. */
internal fun ApiResponse<*>.isErrorReply(body: String): Boolean =
    code != 200 && JsonParser.parseString(body).asJsonObject.has("code")
