/*
 * Passes a cross-task upload concurrency limit to the upload manager, logs it, and resolves with
 * null or rejects as SET_UPLOAD_CONCURRENCY_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * Set maximum concurrent uploads across all tasks
 */
suspend fun setUploadGlobalConcurrency(
    module: CTUploadDownloadModule,
    maxConcurrency: Int,
    promise: Promise
) {
    try {
        // maxConcurrency is passed on unchecked, so zero or negative values reach
        // setGlobalConcurrency as given.
        module.uploadManager.setGlobalConcurrency(maxConcurrency)
        module.log(CTLogLevel.INFO, "setUploadGlobalConcurrency", "Upload global concurrency set",
                  mapOf("maxConcurrency" to maxConcurrency))
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "setUploadGlobalConcurrency", "Failed to set concurrency",
                  mapOf("error" to e.message))
        promise.reject("SET_UPLOAD_CONCURRENCY_ERROR", e.message, e)
    }
}
