/*
 * Room access to the upload_batches table, where each row is addressed by batchId and selected by
 * status strings. Reads return active or matching batches oldest first, or all batches newest
 * first. Every update stamps updatedAt with the current time unless the caller passes a time.
 */
package com.telrerio.uploaddownload.upload

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UploadBatchDao {

    /**
     * A new row that conflicts on a unique key replaces the existing row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(batch: UploadBatchRoom)

    /**
     * Returns null when no batch has that batchId.
     */
    @Query("SELECT * FROM upload_batches WHERE batchId = :batchId")
    suspend fun getById(batchId: String): UploadBatchRoom?

    @Query("SELECT * FROM upload_batches WHERE status IN ('pending','uploading') ORDER BY createdAt ASC")
    suspend fun getActive(): List<UploadBatchRoom>

    /**
     * Unlike getAll, the results come oldest first, ordered by createdAt.
     */
    @Query("SELECT * FROM upload_batches WHERE status IN (:statuses) ORDER BY createdAt ASC")
    suspend fun getByStatuses(statuses: List<String>): List<UploadBatchRoom>

    /**
     * Newest first, the reverse of the status queries.
     */
    @Query("SELECT * FROM upload_batches ORDER BY createdAt DESC")
    suspend fun getAll(): List<UploadBatchRoom>

    @Query("DELETE FROM upload_batches WHERE batchId = :batchId")
    suspend fun delete(batchId: String)

    @Query("DELETE FROM upload_batches")
    suspend fun deleteAll()

    /**
     * The updatedAt default is evaluated at each call; an unknown batchId changes no rows.
     */
    @Query("UPDATE upload_batches SET status = :status, updatedAt = :updatedAt WHERE batchId = :batchId")
    suspend fun updateStatus(batchId: String, status: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Sets absolute values; for a relative change, use adjustTotalBytes.
     */
    @Query("UPDATE upload_batches SET totalFiles = :totalFiles, totalBytes = :totalBytes, updatedAt = :updatedAt WHERE batchId = :batchId")
    suspend fun updateTotals(batchId: String, totalFiles: Int, totalBytes: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * Overwrites all counters at once, including totalBytes, so any earlier adjustTotalBytes
     * change is replaced by the value passed here.
     */
    @Query("UPDATE upload_batches SET completedFiles = :completedFiles, failedFiles = :failedFiles, uploadedBytes = :uploadedBytes, totalBytes = :totalBytes, updatedAt = :updatedAt WHERE batchId = :batchId")
    suspend fun updateStats(
        batchId: String,
        completedFiles: Int,
        failedFiles: Int,
        uploadedBytes: Long,
        totalBytes: Long,
        updatedAt: Long = System.currentTimeMillis()
    )

    /**
     * Only a failed or completed batch moves back to uploading; counters are kept.
     */
    @Query("UPDATE upload_batches SET status = 'uploading', updatedAt = :updatedAt WHERE batchId = :batchId AND status IN ('failed', 'completed')")
    suspend fun resetBatchStatusForRetry(batchId: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * The change is relative: totalBytes 1000 with delta -200 becomes 800.
     */
    @Query("UPDATE upload_batches SET totalBytes = totalBytes + :delta, updatedAt = :updatedAt WHERE batchId = :batchId")
    suspend fun adjustTotalBytes(batchId: String, delta: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * SUM over no matching rows is NULL, hence the nullable result.
     */
    @Query("SELECT SUM(totalBytes) FROM upload_batches WHERE status IN (:statuses)")
    suspend fun sumTotalBytesByStatuses(statuses: List<String>): Long?

    @Query("SELECT SUM(uploadedBytes) FROM upload_batches WHERE status IN (:statuses)")
    suspend fun sumUploadedBytesByStatuses(statuses: List<String>): Long?

    @Query("SELECT COUNT(*) FROM upload_batches WHERE status IN (:statuses)")
    suspend fun countByStatuses(statuses: List<String>): Int
}
