package com.telrerio.uploaddownload.download

/** The API's reply envelope: code 200 with data, or an error code and message. */
data class ApiResponse<T>(
    val code: Int,
    val message: String?,
    val data: T?
)
