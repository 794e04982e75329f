/*
 * Wraps one file's upload as an invokable job that passes the captured batch, file, config and
 * options to UploadManager.uploadSingleFile.
 */
package com.telrerio.uploaddownload.upload

class UploadSingleFileJob(
    private val manager: UploadManager,
    private val batch: UploadBatchRoom,
    private val file: UploadFileRoom,
    private val apiConfig: UploadApiConfig,
    private val options: UploadOptions
) {
    suspend operator fun invoke() {
        manager.uploadSingleFile(batch, file, apiConfig, options)
    }
}
