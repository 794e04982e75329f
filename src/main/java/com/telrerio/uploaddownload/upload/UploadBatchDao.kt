package com.telrerio.uploaddownload.upload

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UploadBatchDao {

    @Insert
    suspend fun insert(batch: UploadBatchRoom)

    @Query("SELECT * FROM upload_batches WHERE id = :batchId")
    suspend fun getById(batchId: String): UploadBatchRoom?

    @Query("SELECT * FROM upload_batches WHERE status IN ('running', 'paused') ORDER BY createdAt DESC")
    suspend fun getActive(): List<UploadBatchRoom>

    /**
     * Room binds one parameter per list element. An empty list matches no rows.
     */
    @Query("SELECT * FROM upload_batches WHERE status IN (:statuses) ORDER BY createdAt DESC")
    suspend fun getByStatuses(statuses: List<String>): List<UploadBatchRoom>

    @Query("SELECT * FROM upload_batches ORDER BY createdAt DESC")
    suspend fun getAll(): List<UploadBatchRoom>

    @Query("DELETE FROM upload_batches WHERE id = :batchId")
    suspend fun delete(batchId: String)

    @Query("DELETE FROM upload_batches")
    suspend fun deleteAll()

    @Query("UPDATE upload_batches SET status = :status, updatedAt = :updatedAt WHERE id = :batchId")
    suspend fun updateStatus(batchId: String, status: String, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE upload_batches SET totalFiles = :totalFiles, totalBytes = :totalBytes, updatedAt = :updatedAt WHERE id = :batchId")
    suspend fun updateTotals(batchId: String, totalFiles: Int, totalBytes: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * Counters are overwritten with absolute values, so callers pass full totals, not increments.
     */
    @Query("UPDATE upload_batches SET completedFiles = :completedFiles, failedFiles = :failedFiles, uploadedBytes = :uploadedBytes, totalBytes = :totalBytes, updatedAt = :updatedAt WHERE id = :batchId")
    suspend fun updateStats(
        batchId: String,
        completedFiles: Int,
        failedFiles: Int,
        uploadedBytes: Long,
        totalBytes: Long,
        updatedAt: Long = System.currentTimeMillis()
    )

    /**
     * Progress counters are cleared but totalFiles and totalBytes are kept. The batch ends paused,
     * not running.
     */
    @Query("UPDATE upload_batches SET uploadedBytes = 0, completedFiles = 0, failedFiles = 0, status = 'paused', updatedAt = :updatedAt WHERE id = :batchId")
    suspend fun resetBatchStatusForRetry(batchId: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * The change is relative and clamped at zero: totalBytes 100 with delta -250 becomes 0, not
     * -150.
     */
    @Query("UPDATE upload_batches SET totalBytes = MAX(0, totalBytes + :delta), updatedAt = :updatedAt WHERE id = :batchId")
    suspend fun adjustTotalBytes(batchId: String, delta: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * SUM over no matching rows is NULL. COALESCE returns 0 so the non-null Long holds.
     */
    @Query("SELECT COALESCE(SUM(totalBytes), 0) FROM upload_batches WHERE status IN (:statuses)")
    suspend fun sumTotalBytesByStatuses(statuses: List<String>): Long

    @Query("SELECT COALESCE(SUM(uploadedBytes), 0) FROM upload_batches WHERE status IN (:statuses)")
    suspend fun sumUploadedBytesByStatuses(statuses: List<String>): Long

    @Query("SELECT COUNT(*) FROM upload_batches WHERE status IN (:statuses)")
    suspend fun countByStatuses(statuses: List<String>): Int
}
