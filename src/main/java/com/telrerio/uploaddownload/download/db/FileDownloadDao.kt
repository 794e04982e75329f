/*
 * Maps the file_downloads table for Room, where each row is one file of a download task, looked up
 * singly by fileTaskId and in groups by taskId. Reads page through a task's rows by updatedAt or
 * filePath, optionally filtered by a list of status strings, and a few queries count or sum across
 * rows. Writes move rows between status strings such as PENDING, PREPARING_DOWNLOAD, DOWNLOADING,
 * PAUSED and FAILED, and set or clear per-file fields. Every UPDATE also writes updatedAt, which
 * defaults to the caller's clock at call time, so each write moves the row within
 * updatedAt-ordered pages.
 */
package com.telrerio.uploaddownload.download.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FileDownloadDao {
    /**
     * On a key conflict the old row is deleted and the new entity inserted whole, so no column of
     * the stored row survives or is merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(file: FileDownloadEntity)

    /**
     * Room runs a multi-row insert in one transaction, so a batch is written completely or not at
     * all, with the same replace rule for each conflicting entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(files: List<FileDownloadEntity>)

    /**
     * Returns null when no row has this fileTaskId; the next method runs the same query but blocks
     * the calling thread instead of suspending.
     */
    @Query("SELECT * FROM file_downloads WHERE fileTaskId = :fileTaskId LIMIT 1")
    suspend fun getById(fileTaskId: String): FileDownloadEntity?

    @Query("SELECT * FROM file_downloads WHERE fileTaskId = :fileTaskId LIMIT 1")
    fun getByIdSync(fileTaskId: String): FileDownloadEntity?

    @Query("SELECT * FROM file_downloads WHERE taskId = :taskId AND fileId = :fileId LIMIT 1")
    suspend fun getByFileId(taskId: String, fileId: String): FileDownloadEntity?

    @Query("""
        SELECT * FROM file_downloads
        WHERE taskId = :taskId
        ORDER BY updatedAt DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Most recently updated rows come first; offset 40 with limit 20 returns the 41st to 60th rows
     * of the task in that order.
     */
    suspend fun getByTaskId(taskId: String, offset: Int, limit: Int): List<FileDownloadEntity>

    @Query("""
        SELECT * FROM file_downloads
        WHERE taskId = :taskId
        AND status IN (:statuses)
        ORDER BY updatedAt DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Statuses are compared as stored strings, so they must match exactly; an empty list matches
     * no rows and returns an empty page.
     */
    suspend fun getByTaskIdAndStatus(
        taskId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<FileDownloadEntity>

    @Query("""
        SELECT * FROM file_downloads
        WHERE taskId = :taskId
        ORDER BY filePath ASC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Sorting uses SQLite's default binary comparison of filePath, so uppercase letters sort
     * before lowercase ones.
     */
    suspend fun getByTaskIdSortByFilePath(
        taskId: String,
        offset: Int,
        limit: Int
    ): List<FileDownloadEntity>

    @Query("""
        SELECT * FROM file_downloads
        WHERE taskId = :taskId
        ORDER BY updatedAt DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Runs the same query as getByTaskId.
     */
    suspend fun getByTaskIdSortByUpdatedAt(
        taskId: String,
        offset: Int,
        limit: Int
    ): List<FileDownloadEntity>

    @Query("""
        SELECT * FROM file_downloads
        WHERE taskId = :taskId
        AND status IN (:statuses)
        ORDER BY filePath ASC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Combines the status filter with the filePath order, paged the same way.
     */
    suspend fun getByTaskIdAndStatusSortByFilePath(
        taskId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<FileDownloadEntity>

    @Query("""
        SELECT * FROM file_downloads
        WHERE taskId = :taskId
          AND status IN (:statuses)
        ORDER BY updatedAt DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Combines the status filter with newest-updated-first order.
     */
    suspend fun getByTaskIdAndStatusSortByUpdatedAt(
        taskId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<FileDownloadEntity>

    /**
     * Looks a row up by the system download id stored with updateDownloadId; null when none
     * matches.
     */
    @Query("SELECT * FROM file_downloads WHERE downloadId = :downloadId LIMIT 1")
    suspend fun getByDownloadId(downloadId: Long): FileDownloadEntity?

    @Query("SELECT * FROM file_downloads WHERE status = 'PENDING' AND taskId = :taskId LIMIT :limit")
    suspend fun getPendingFiles(taskId: String, limit: Int): List<FileDownloadEntity>

    /**
     * Returns every row of the task that holds a download id, whatever its status.
     */
    @Query("SELECT * FROM file_downloads WHERE taskId = :taskId AND downloadId IS NOT NULL")
    suspend fun getByTaskIdWithDownloadId(taskId: String): List<FileDownloadEntity>

    @Query("""
        SELECT * FROM file_downloads
        WHERE taskId = :taskId
          AND status IN ('QUEUED', 'DOWNLOADING', 'PAUSED')
          AND downloadId IS NOT NULL
    """)
    /**
     * Covers the task's rows that still hold a download id and are QUEUED, DOWNLOADING or PAUSED.
     */
    suspend fun getActiveSystemDownloads(taskId: String): List<FileDownloadEntity>

    @Query("""
        SELECT COUNT(*) FROM file_downloads
        WHERE taskId != ''
          AND status IN ('QUEUED', 'DOWNLOADING')
          AND downloadId IS NOT NULL
    """)
    /**
     * Counts across all tasks, skipping rows with an empty taskId; unlike
     * getActiveSystemDownloads, PAUSED rows are not counted.
     */
    suspend fun getDownloadingCount(): Int

    @Query("""
        SELECT DISTINCT taskId FROM file_downloads
        WHERE taskId != ''
          AND status IN ('PAUSED', 'FAILED')
    """)
    /**
     * PAUSED rows qualify along with FAILED ones, and DISTINCT lists a task once however many of
     * its rows match.
     */
    suspend fun getTaskIdsWithFailedFiles(): List<String>

    /**
     * Changes only status and updatedAt; error fields and the download id are left as they were.
     */
    @Query("UPDATE file_downloads SET status = :status, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateStatus(fileTaskId: String, status: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Overwrites all three error fields; passing null clears a field, and retryCount is stored as
     * given rather than incremented.
     */
    @Query("UPDATE file_downloads SET status = :status, errorCode = :errorCode, errorMessage = :errorMessage, retryCount = :retryCount, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateStatusWithError(
        fileTaskId: String,
        status: String,
        errorCode: String?,
        errorMessage: String?,
        retryCount: Int,
        updatedAt: Long = System.currentTimeMillis()
    )

    /**
     * Stores the absolute byte count passed in; it is not added to the current value.
     */
    @Query("UPDATE file_downloads SET downloadedBytes = :downloadedBytes, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateDownloadedBytes(fileTaskId: String, downloadedBytes: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * Passing null clears the stored URL.
     */
    @Query("UPDATE file_downloads SET downloadUrl = :downloadUrl, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateDownloadUrl(fileTaskId: String, downloadUrl: String?, updatedAt: Long = System.currentTimeMillis())

    /**
     * Passing null clears the id, which removes the row from the downloadId IS NOT NULL queries
     * above.
     */
    @Query("UPDATE file_downloads SET downloadId = :downloadId, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateDownloadId(fileTaskId: String, downloadId: Long?, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE file_downloads SET tempPath = :tempPath, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateTempPath(fileTaskId: String, tempPath: String, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE file_downloads SET localPath = :localPath, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateLocalPath(fileTaskId: String, localPath: String, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE file_downloads SET exported = :exported, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateExported(fileTaskId: String, exported: Boolean, updatedAt: Long = System.currentTimeMillis())

    /**
     * Writes the local path and the exported flag in one statement, so no reader sees one updated
     * without the other.
     */
    @Query("UPDATE file_downloads SET localPath = :localPath, exported = :exported, updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId")
    suspend fun updateExportStatus(
        fileTaskId: String,
        localPath: String,
        exported: Boolean,
        updatedAt: Long = System.currentTimeMillis()
    )

    @Query("DELETE FROM file_downloads WHERE fileTaskId = :fileTaskId")
    suspend fun delete(fileTaskId: String)

    /**
     * Removes every row of the task at once.
     */
    @Query("DELETE FROM file_downloads WHERE taskId = :taskId")
    suspend fun deleteByTaskId(taskId: String)

    @Query("DELETE FROM file_downloads")
    suspend fun deleteAll()

    /**
     * Counts rows of every status; countAll runs the same query.
     */
    @Query("SELECT COUNT(*) FROM file_downloads WHERE taskId = :taskId")
    suspend fun getCountByTaskId(taskId: String): Int

    @Query("SELECT COUNT(*) FROM file_downloads WHERE taskId = :taskId")
    suspend fun countAll(taskId: String): Int

    /**
     * Counts every row of the task except those whose status is exactly CANCELED.
     */
    @Query("SELECT COUNT(*) FROM file_downloads WHERE taskId = :taskId AND status != 'CANCELED'")
    suspend fun countNotCanceled(taskId: String): Int

    /**
     * An empty status list gives a count of zero.
     */
    @Query("SELECT COUNT(*) FROM file_downloads WHERE taskId = :taskId AND status IN (:statuses)")
    suspend fun getCountByTaskIdAndStatus(taskId: String, statuses: List<String>): Int

    // Returns the number of rows moved from PENDING to PREPARING_DOWNLOAD
    @Query("UPDATE file_downloads SET status = 'PREPARING_DOWNLOAD', updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId AND status = 'PENDING'")
    suspend fun markPendingPreparing(fileTaskId: String, updatedAt: Long = System.currentTimeMillis()): Int

    // Returns the number of rows moved from PREPARING_DOWNLOAD to DOWNLOADING
    @Query("UPDATE file_downloads SET status = 'DOWNLOADING', updatedAt = :updatedAt WHERE fileTaskId = :fileTaskId AND status = 'PREPARING_DOWNLOAD'")
    suspend fun markPreparingDownloading(fileTaskId: String, updatedAt: Long = System.currentTimeMillis()): Int

    @Query("""
        UPDATE file_downloads
        SET downloadedBytes = 0,
            downloadUrl = NULL,
            downloadSign = NULL,
            downloadId = NULL,
            tempPath = '',
            localPath = '',
            errorCode = NULL,
            errorMessage = NULL,
            updatedAt = :updatedAt
        WHERE taskId = :taskId AND status IN (:statuses)
    """)
    /**
     * Clears progress, download fields, both paths and the error for matching rows but keeps their
     * status; the PENDING resets below keep downloadedBytes and localPath instead.
     */
    suspend fun clearDownloadUrls(taskId: String, statuses: List<String>, updatedAt: Long = System.currentTimeMillis())

    /**
     * SQL SUM over no rows yields NULL, so a task with no rows gives null rather than zero.
     */
    @Query("SELECT SUM(downloadedBytes) FROM file_downloads WHERE taskId = :taskId")
    suspend fun getTotalDownloadedBytes(taskId: String): Long?

    @Query("""
        SELECT
            COUNT(*) as totalFiles,
            SUM(CASE WHEN status = 'PENDING' THEN 1 ELSE 0 END) as pendingFiles,
            SUM(CASE WHEN status IN ('QUEUED', 'DOWNLOADING', 'PREPARING_DOWNLOAD', 'EXECUTING_EXPORT') THEN 1 ELSE 0 END) as downloadingFiles,
            SUM(CASE WHEN status IN ('COMPLETED', 'VERIFIED') THEN 1 ELSE 0 END) as completedFiles,
            SUM(CASE WHEN status IN ('FAILED', 'FAILED_PERMANENT') THEN 1 ELSE 0 END) as failedFiles,
            SUM(CASE WHEN status IN ('CANCELED', 'REMOVED_FROM_SERVER') THEN 1 ELSE 0 END) as canceledFiles
        FROM file_downloads WHERE taskId = :taskId
    """)
    /**
     * A task with rows in PENDING, DOWNLOADING and PAUSED gives totalFiles 3, pendingFiles 1 and
     * downloadingFiles 1; PAUSED fits no bucket and counts only toward totalFiles.
     */
    suspend fun getStats(taskId: String): TaskStats

    @Query("""
        UPDATE file_downloads
        SET status = 'PENDING',
            downloadUrl = NULL,
            downloadSign = NULL,
            downloadId = NULL,
            tempPath = '',
            errorCode = NULL,
            errorMessage = NULL,
            updatedAt = :updatedAt
        WHERE taskId = :taskId AND status IN ('QUEUED', 'FAILED')
    """)
    /**
     * Sends QUEUED and FAILED rows back to PENDING and drops their URL, signature, download id,
     * temp path and error; downloadedBytes and localPath are kept.
     */
    suspend fun resetDownloadingFiles(taskId: String, updatedAt: Long = System.currentTimeMillis())

    @Query("""
        UPDATE file_downloads
        SET status = 'PENDING',
            downloadUrl = NULL,
            downloadSign = NULL,
            downloadId = NULL,
            tempPath = '',
            errorCode = NULL,
            errorMessage = NULL,
            updatedAt = :updatedAt
        WHERE taskId = :taskId AND status IN ('QUEUED', 'DOWNLOADING')
    """)
    /**
     * Applies the same PENDING reset to QUEUED and DOWNLOADING rows; rows in PREPARING_DOWNLOAD
     * are left untouched.
     */
    suspend fun resetPreparingFiles(taskId: String, updatedAt: Long = System.currentTimeMillis())

    @Query("""
        UPDATE file_downloads
        SET status = 'PENDING',
            downloadUrl = NULL,
            downloadSign = NULL,
            downloadId = NULL,
            tempPath = '',
            errorCode = NULL,
            errorMessage = NULL,
            updatedAt = :updatedAt
        WHERE taskId = :taskId AND status IN ('QUEUED', 'PREPARING_DOWNLOAD', 'DOWNLOADING')
    """)
    /**
     * Resets QUEUED, PREPARING_DOWNLOAD and DOWNLOADING rows to PENDING; rows already in PAUSED
     * keep that status.
     */
    suspend fun resetPausedFiles(taskId: String, updatedAt: Long = System.currentTimeMillis())

    @Query("""
        UPDATE file_downloads
        SET status = 'PENDING',
            downloadUrl = NULL,
            downloadSign = NULL,
            downloadId = NULL,
            tempPath = '',
            errorCode = NULL,
            errorMessage = NULL,
            updatedAt = :updatedAt
        WHERE taskId = :taskId AND status IN ('FAILED', 'FAILED_PERMANENT')
    """)
    /**
     * Both failure statuses return to PENDING, including FAILED_PERMANENT.
     */
    suspend fun resetFailedFiles(taskId: String, updatedAt: Long = System.currentTimeMillis())

    @Query("""
        UPDATE file_downloads
        SET status = 'PENDING',
            downloadUrl = NULL,
            downloadSign = NULL,
            downloadId = NULL,
            tempPath = '',
            errorCode = NULL,
            errorMessage = NULL,
            updatedAt = :updatedAt
        WHERE status IN ('FAILED', 'FAILED_PERMANENT')
    """)
    /**
     * Same reset as resetFailedFiles but across every task at once.
     */
    suspend fun resetAllFailedFiles(updatedAt: Long = System.currentTimeMillis())

    @Query("""
        UPDATE file_downloads
        SET status = 'PAUSED',
            updatedAt = :updatedAt
        WHERE taskId = :taskId AND status IN ('PENDING', 'QUEUED', 'PREPARING_DOWNLOAD', 'DOWNLOADING', 'EXECUTING_EXPORT')
    """)
    /**
     * Pauses every in-progress status of the task, including PENDING and EXECUTING_EXPORT rows.
     */
    suspend fun markActiveFilesPaused(taskId: String, updatedAt: Long = System.currentTimeMillis())

    @Query("""
        UPDATE file_downloads
        SET status = 'PAUSED',
            updatedAt = :updatedAt
        WHERE taskId = :taskId AND status IN ('PREPARING_DOWNLOAD', 'DOWNLOADING')
    """)
    /**
     * Pauses only PREPARING_DOWNLOAD and DOWNLOADING rows, leaving PENDING, QUEUED and
     * EXECUTING_EXPORT rows as they are.
     */
    suspend fun markDownloadingFilesPaused(taskId: String, updatedAt: Long = System.currentTimeMillis())

    // Files inside folders are queued before files at the root, then by creation time
    @Query("""
        SELECT * FROM file_downloads
        WHERE taskId = :taskId AND status = 'PENDING'
        ORDER BY
            CASE WHEN filePath LIKE '%/%' THEN 0 ELSE 1 END ASC,
            createdAt ASC
    """)
    /**
     * Any slash in filePath ranks the row first, so "a/b.txt" gets 0 and "c.txt" gets 1; there is
     * no limit, so the whole PENDING set is returned.
     */
    suspend fun getAllPendingFiles(taskId: String): List<FileDownloadEntity>
}
