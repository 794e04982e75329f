package com.telrerio.uploaddownload.download

import java.io.IOException

/**
 * URL 过期或无效异常
 */
class UrlExpiredException(
    val responseCode: Int,
    message: String
) : IOException(message)
