/*
 * Persists download tasks in the download_tasks table through Room, exposing reads ordered
 * newest-first by createdAt and narrow UPDATE statements that each change only a few columns of
 * one row by taskId. Progress counters are bumped inside SQL, while totals, byte counts, API
 * config and the paged-fetch cursor are overwritten. resetStatusForRetry returns a row to its
 * starting state so a retried task is fetched again from the beginning.
 */
package com.telrerio.uploaddownload.download.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {

    @Query("SELECT * FROM download_tasks ORDER BY createdAt DESC")
    suspend fun getAll(): List<DownloadEntity>

    /**
     * Same query as getAll, but Room re-emits the list whenever download_tasks changes, so
     * observers see each progress update.
     */
    @Query("SELECT * FROM download_tasks ORDER BY createdAt DESC")
    fun getAllAsFlow(): Flow<List<DownloadEntity>>

    /**
     * Returns null when no row has this taskId.
     */
    @Query("SELECT * FROM download_tasks WHERE taskId = :taskId")
    suspend fun getById(taskId: String): DownloadEntity?

    @Query("SELECT * FROM download_tasks WHERE status IN ('FETCHING', 'RUNNING', 'PAUSED') ORDER BY createdAt DESC")
    suspend fun getActiveTasks(): List<DownloadEntity>

    /**
     * Status values are compared as exact strings, so callers must pass the same text stored in
     * the status column.
     */
    @Query("SELECT * FROM download_tasks WHERE status IN (:statuses) ORDER BY createdAt DESC")
    suspend fun getByStatuses(statuses: List<String>): List<DownloadEntity>

    /**
     * With REPLACE, an existing row with the same taskId is replaced wholesale, so createdAt and
     * counters come from the passed entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(task: DownloadEntity)

    /**
     * The updatedAt default is evaluated on each call, stamping the row with the current time.
     */
    @Query("UPDATE download_tasks SET status = :status, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun updateStatus(taskId: String, status: String, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE download_tasks SET status = :status, errorCode = :errorCode, errorMessage = :errorMessage, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun updateStatusWithError(
        taskId: String,
        status: String,
        errorCode: String?,
        errorMessage: String?,
        updatedAt: Long = System.currentTimeMillis()
    )

    @Query("UPDATE download_tasks SET totalFiles = :totalFiles, totalBytes = :totalBytes, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun updateTotalFiles(taskId: String, totalFiles: Int, totalBytes: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * The +1 happens in SQL, so no read-modify-write is needed; a missing taskId changes nothing.
     */
    @Query("UPDATE download_tasks SET completedFiles = completedFiles + 1, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun incrementCompletedFiles(taskId: String, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE download_tasks SET failedFiles = failedFiles + 1, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun incrementFailedFiles(taskId: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Stores an absolute total, not a delta; callers pass the running sum.
     */
    @Query("UPDATE download_tasks SET downloadedBytes = :downloadedBytes, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun updateDownloadedBytes(taskId: String, downloadedBytes: Long, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE download_tasks SET apiConfigJson = :apiConfigJson, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun updateApiConfig(taskId: String, apiConfigJson: String, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE download_tasks SET fetchCursor = :cursor, fetchHasMore = :hasMore, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun updateFetchState(taskId: String, cursor: String?, hasMore: Boolean, updatedAt: Long = System.currentTimeMillis())

    /**
     * Room stores Boolean as an integer, so 0 here means fetchHasMore is false.
     */
    @Query("UPDATE download_tasks SET fetchCursor = NULL, fetchHasMore = 0, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun clearFetchState(taskId: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Clears errors, counters and the fetch cursor so a retry refetches from the first page;
     * apiConfigJson, optionsJson and createdAt are kept.
     */
    @Query("UPDATE download_tasks SET status = 'PENDING', errorCode = null, errorMessage = null, completedFiles = 0, failedFiles = 0, downloadedBytes = 0, totalFiles = 0, totalBytes = 0, fetchCursor = NULL, fetchHasMore = 0, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun resetStatusForRetry(taskId: String, updatedAt: Long = System.currentTimeMillis())

    @Query("DELETE FROM download_tasks WHERE taskId = :taskId")
    suspend fun delete(taskId: String)

    @Query("DELETE FROM download_tasks")
    suspend fun deleteAll()
}
