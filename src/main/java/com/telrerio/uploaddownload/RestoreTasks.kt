/*
 * Restores active tasks through manager first, then uploadManager, one after another.
 */
package com.telrerio.uploaddownload

internal suspend fun restoreTasks(module: CTUploadDownloadModule) {
    module.manager.restoreActiveTasks()
    module.uploadManager.restoreActiveTasks()
}
