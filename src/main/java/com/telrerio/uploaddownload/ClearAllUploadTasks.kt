/*
 * Clears every task through the module's upload manager, logs the result and settles the promise,
 * resolving with null or rejecting with CLEAR_UPLOAD_TASKS_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * Clear all upload tasks
 */
suspend fun clearAllUploadTasks(
    module: CTUploadDownloadModule,
    promise: Promise
) {
    try {
        module.uploadManager.clearAllTasks()
        // Reached only if clearAllTasks returned without throwing.
        module.log(CTLogLevel.INFO, "clearAllUploadTasks", "All upload tasks cleared", null)
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "clearAllUploadTasks", "Failed to clear upload tasks",
                  mapOf("error" to e.message))
        promise.reject("CLEAR_UPLOAD_TASKS_ERROR", e.message, e)
    }
}
