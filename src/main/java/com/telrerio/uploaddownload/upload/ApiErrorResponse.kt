/*
 * Carries an API error's numeric code and its message text.
 */
package com.telrerio.uploaddownload.upload

data class ApiErrorResponse(
    val code: Int,
    val message: String
)
