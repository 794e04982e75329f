/*
 * Stores the state of file uploads in the Room table upload_files, one row per file keyed by
 * taskId and grouped by batchId. Status is a plain string; the queries use 'pending', 'uploading',
 * 'paused', 'failed', 'completed' and 'canceled'. Update methods stamp updatedAt with the current
 * time unless a value is passed. The schedulers read rows oldest-updatedAt first. Reset queries
 * send rows back to 'pending' with counters and errors cleared. Paged reads offer three orders,
 * each with an optional status filter and a matching count.
 */
package com.telrerio.uploaddownload.upload

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UploadFileDao {
    /**
     * Uses Room's default ABORT conflict strategy, so inserting an existing taskId throws a
     * constraint exception.
     */
    @Insert
    suspend fun insert(file: UploadFileRoom)

    /**
     * A duplicate taskId anywhere in the list makes the call throw, just as in insert.
     */
    @Insert
    suspend fun insertAll(files: List<UploadFileRoom>)

    @Query("SELECT * FROM upload_files WHERE batchId = :batchId")
    suspend fun getByBatchId(batchId: String): List<UploadFileRoom>

    /**
     * Rows whose updatedAt is oldest come first, so rows untouched longest are picked before
     * recently written ones; limit caps the batch size.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batchId = :batchId AND status IN (:statuses) " +
            "ORDER BY updatedAt LIMIT :limit"
    )
    suspend fun getByBatchAndStatuses(batchId: String, statuses: List<String>, limit: Int): List<UploadFileRoom>

    @Query(
        "UPDATE upload_files SET status = :status, errorCode = :errorCode, errorMessage = :errorMessage, " +
            "retryCount = :retryCount, updatedAt = :updatedAt WHERE taskId = :taskId"
    )
    /**
     * retryCount is written as given, so the caller computes any increment; a null errorCode or
     * errorMessage clears that column, and an unknown taskId changes no row.
     */
    suspend fun updateStatus(
        taskId: String, status: String, errorCode: String?, errorMessage: String?,
        retryCount: Int, updatedAt: Long = System.currentTimeMillis()
    )

    @Query(
        "UPDATE upload_files SET status = :status, uploadedBytes = :uploadedBytes, " +
            "serverOffset = :serverOffset, retryCount = :retryCount, " +
            "errorCode = NULL, errorMessage = NULL, updatedAt = :updatedAt WHERE taskId = :taskId"
    )
    /**
     * Also clears errorCode and errorMessage, so a progress write drops any error left by an
     * earlier updateStatus.
     */
    suspend fun updateProgress(
        taskId: String, status: String, uploadedBytes: Long, serverOffset: Long,
        retryCount: Int, updatedAt: Long = System.currentTimeMillis()
    )

    /**
     * Leaves byte counters, retryCount and error fields unchanged.
     */
    @Query("UPDATE upload_files SET status = :status, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun setStatusOnly(taskId: String, status: String, updatedAt: Long = System.currentTimeMillis())

    @Query(
        "UPDATE upload_files SET fileName = :fileName, remotePath = :remotePath, " +
            "updatedAt = :updatedAt WHERE taskId = :taskId"
    )
    suspend fun updateFileNameAndPath(
        taskId: String, fileName: String, remotePath: String,
        updatedAt: Long = System.currentTimeMillis()
    )

    @Query("UPDATE upload_files SET fileSize = :fileSize, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun updateFileSize(taskId: String, fileSize: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * Restarts the listed tasks from byte zero: a row at uploadedBytes 500, serverOffset 500,
     * retryCount 3 becomes pending with 0, 0, 0 and no error.
     */
    @Query(
        "UPDATE upload_files SET status = 'pending', uploadedBytes = 0, serverOffset = 0, " +
            "retryCount = 0, errorCode = NULL, errorMessage = NULL, updatedAt = :updatedAt " +
            "WHERE taskId IN (:taskIds)"
    )
    suspend fun resetTasks(taskIds: List<String>, updatedAt: Long = System.currentTimeMillis())

    /**
     * Same reset as resetTasks, applied to failed rows in every batch.
     */
    @Query(
        "UPDATE upload_files SET status = 'pending', uploadedBytes = 0, serverOffset = 0, " +
            "retryCount = 0, errorCode = NULL, errorMessage = NULL, updatedAt = :updatedAt " +
            "WHERE status = 'failed'"
    )
    suspend fun resetAllFailedFiles(updatedAt: Long = System.currentTimeMillis())

    @Query(
        "UPDATE upload_files SET status = 'pending', uploadedBytes = 0, serverOffset = 0, " +
            "retryCount = 0, errorCode = NULL, errorMessage = NULL, updatedAt = :updatedAt " +
            "WHERE status = 'uploading'"
    )
    /**
     * Same reset, applied to every row in 'uploading' across all batches.
     */
    suspend fun resetAllUploadingFiles(updatedAt: Long = System.currentTimeMillis())

    @Query(
        "UPDATE upload_files SET status = 'pending', uploadedBytes = 0, serverOffset = 0, " +
            "retryCount = 0, errorCode = NULL, errorMessage = NULL, updatedAt = :updatedAt " +
            "WHERE batchId = :batchId AND status = 'failed'"
    )
    /**
     * Batch-scoped form of resetAllFailedFiles.
     */
    suspend fun resetFailedFiles(batchId: String, updatedAt: Long = System.currentTimeMillis())

    @Query(
        "UPDATE upload_files SET uri = :uri, updatedAt = :updatedAt WHERE taskId = :taskId"
    )
    suspend fun updateUri(taskId: String, uri: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Returns null when no row has this taskId.
     */
    @Query("SELECT * FROM upload_files WHERE taskId = :taskId")
    suspend fun getById(taskId: String): UploadFileRoom?

    @Query(
        "UPDATE upload_files SET status = 'pending', uploadedBytes = 0, serverOffset = 0, " +
            "retryCount = 0, errorCode = NULL, errorMessage = NULL, updatedAt = :updatedAt " +
            "WHERE batchId = :batchId AND status = 'uploading'"
    )
    /**
     * Batch-scoped form of resetAllUploadingFiles.
     */
    suspend fun resetUploadingFilesByBatch(batchId: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Only unfinished rows (pending, uploading, paused) are overwritten, so a resume brings paused
     * files back. Finished rows, such as failed ones, keep their status.
     */
    @Query(
        "UPDATE upload_files SET status = :status, updatedAt = :updatedAt WHERE batchId = :batchId AND status IN ('pending', 'uploading', 'paused')"
    )
    suspend fun bulkUpdateStatus(batchId: String, status: String, updatedAt: Long = System.currentTimeMillis())

    @Query("DELETE FROM upload_files WHERE batchId = :batchId")
    suspend fun deleteByBatchId(batchId: String)

    @Query("SELECT * FROM upload_files WHERE status IN (:statuses) ORDER BY updatedAt LIMIT :limit")
    suspend fun getByStatuses(statuses: List<String>, limit: Int): List<UploadFileRoom>

    @Query("DELETE FROM upload_files")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM upload_files WHERE batchId = :batchId AND status = :status")
    suspend fun countByStatus(batchId: String, status: String): Int

    @Query("SELECT COUNT(*) FROM upload_files WHERE batchId = :batchId")
    suspend fun getCountByBatchId(batchId: String): Int

    /**
     * Ranks uploading first, failed and paused tied second, then pending, completed, canceled and
     * any other status last; ties sort by createdAt oldest first. A failed row created at 3
     * therefore precedes a paused row created at 5.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batchId = :batchId ORDER BY CASE status WHEN 'uploading' THEN 0 WHEN 'failed' THEN 1 WHEN 'paused' THEN 1 WHEN 'pending' THEN 2 WHEN 'completed' THEN 3 WHEN 'canceled' THEN 4 ELSE 5 END, createdAt ASC LIMIT :limit OFFSET :offset"
    )
    /**
     * offset counts skipped rows, so page 2 with size 20 is offset 20, limit 20.
     */
    suspend fun getByBatchIdPaginated(batchId: String, offset: Int, limit: Int): List<UploadFileRoom>

    /**
     * The sort is by remotePath, as the shipped query ran it.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batchId = :batchId ORDER BY remotePath ASC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdSortByFilePath(batchId: String, offset: Int, limit: Int): List<UploadFileRoom>

    /**
     * Sorts newest createdAt first; updatedAt plays no part in this order.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batchId = :batchId ORDER BY createdAt DESC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdSortByUpdatedAt(batchId: String, offset: Int, limit: Int): List<UploadFileRoom>

    /**
     * Same ranking as getByBatchIdPaginated, restricted to the given statuses.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batchId = :batchId AND status IN (:statuses) ORDER BY CASE status WHEN 'uploading' THEN 0 WHEN 'failed' THEN 1 WHEN 'paused' THEN 1 WHEN 'pending' THEN 2 WHEN 'completed' THEN 3 WHEN 'canceled' THEN 4 ELSE 5 END, createdAt ASC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdAndStatusPaginated(
        batchId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<UploadFileRoom>

    /**
     * remotePath order, restricted to the given statuses.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batchId = :batchId AND status IN (:statuses) ORDER BY remotePath ASC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdAndStatusSortByFilePath(
        batchId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<UploadFileRoom>

    /**
     * Newest createdAt first, restricted to the given statuses.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batchId = :batchId AND status IN (:statuses) ORDER BY createdAt DESC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdAndStatusSortByUpdatedAt(
        batchId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<UploadFileRoom>

    /**
     * Uses the same filter as the three status-filtered page queries, so it gives their total row
     * count.
     */
    @Query(
        "SELECT COUNT(*) FROM upload_files WHERE batchId = :batchId AND status IN (:statuses)"
    )
    suspend fun getCountByBatchIdAndStatus(batchId: String, statuses: List<String>): Int

    /**
     * DISTINCT yields each batch once, however many of its files are uploading.
     */
    @Query("SELECT DISTINCT batchId FROM upload_files WHERE status = 'uploading'")
    suspend fun getBatchIdsWithUploadingFiles(): List<String>

    /**
     * DISTINCT yields each batch once, however many of its files have failed.
     */
    @Query("SELECT DISTINCT batchId FROM upload_files WHERE status = 'failed'")
    suspend fun getBatchIdsWithFailedFiles(): List<String>

    /**
     * SUM gives NULL when no row matches, hence the nullable result; canceled rows are left out of
     * the total.
     */
    @Query("SELECT SUM(uploadedBytes) FROM upload_files WHERE batchId = :batchId AND status != 'canceled'")
    suspend fun sumUploadedBytes(batchId: String): Long?
}
