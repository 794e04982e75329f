/*
 * Receives ApiClient log entries: level, action, message and key-value data.
 */
package com.telrerio.uploaddownload.download

/**
 * 日志回调接口。
 */
interface ApiClientLogger {
    fun log(level: String, action: String, message: String, data: Map<String, Any?>)
}
