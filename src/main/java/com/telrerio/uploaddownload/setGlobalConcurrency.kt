/*
 * Passes maxConcurrency, as given, to the manager's setGlobalConcurrency, logs the value and
 * resolves with null. Any Exception is logged with its message and rejects with CONCURRENCY_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

internal suspend fun setGlobalConcurrency(
    module: CTUploadDownloadModule,
    maxConcurrency: Int,
    promise: Promise
) {
    try {
        module.manager.setGlobalConcurrency(maxConcurrency)
        module.log(CTLogLevel.INFO, "setGlobalConcurrency", "Download global concurrency set", mapOf("maxConcurrency" to maxConcurrency))
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "setGlobalConcurrency", "Failed to set concurrency", mapOf("error" to e.message))
        promise.reject("CONCURRENCY_ERROR", e.message, e)
    }
}
