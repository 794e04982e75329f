/*
 * Implements the upload file DAO over upload_files with hand-written SQL run through Room's
 * connection API. Inserts use an insert adapter and other writes go through write, both inside a
 * write transaction. Reads go through queryRows, queryLong or queryTexts without a transaction.
 * Each helper prepares a statement, binds arguments by position with bindAll, steps it and closes
 * it in finally. Methods that take a list of statuses or task ids build their IN clause with
 * inList, and each method must list its arguments in the same order as the placeholders in its
 * SQL.
 */
package com.telrerio.uploaddownload.upload

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/**
 * The implementation of UploadFileDao in the form Room generates, with the SQL that the shipped
 * app ran against upload_files (camelCase columns, lower-case statuses, status-priority order).
 */
public class UploadFileDao_Impl(
  private val __db: RoomDatabase,
) : UploadFileDao {
  /**
   * OR ABORT makes an insert whose taskId is already present fail with a constraint error instead
   * of replacing the row.
   */
  private val __insertAdapterOfUploadFileRoom: EntityInsertAdapter<UploadFileRoom> =
      object : EntityInsertAdapter<UploadFileRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `upload_files` (`taskId`,`batchId`,`fileName`,`remotePath`,`fileSize`,`mimeType`,`uri`,`status`,`uploadedBytes`,`serverOffset`,`retryCount`,`errorCode`,`errorMessage`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Parameters 1 to 15 follow the column list in createQuery. mimeType, errorCode and
    // errorMessage may be null and go through bindNullable.
    protected override fun bind(statement: SQLiteStatement, entity: UploadFileRoom) {
      statement.bindText(1, entity.taskId)
      statement.bindText(2, entity.batchId)
      statement.bindText(3, entity.fileName)
      statement.bindText(4, entity.remotePath)
      statement.bindLong(5, entity.fileSize)
      bindNullable(statement, 6, entity.mimeType)
      statement.bindText(7, entity.uri)
      statement.bindText(8, entity.status)
      statement.bindLong(9, entity.uploadedBytes)
      statement.bindLong(10, entity.serverOffset)
      statement.bindLong(11, entity.retryCount.toLong())
      bindNullable(statement, 12, entity.errorCode)
      bindNullable(statement, 13, entity.errorMessage)
      statement.bindLong(14, entity.createdAt)
      statement.bindLong(15, entity.updatedAt)
    }
  }

  /**
   * performSuspending with read-only false and transaction true runs the insert as a write
   * transaction.
   */
  public override suspend fun insert(file: UploadFileRoom): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUploadFileRoom.insert(_connection, file)
  }

  /**
   * All rows go in one transaction, so an exception on one row rolls back the rows written before
   * it.
   */
  public override suspend fun insertAll(files: List<UploadFileRoom>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUploadFileRoom.insert(_connection, files)
  }

  public override suspend fun getByBatchId(batchId: String): List<UploadFileRoom> =
      queryRows("SELECT * FROM upload_files WHERE batchId = ?", listOf(batchId))

  /**
   * Arguments follow the placeholders: batchId, each status, then limit. Statuses [pending,
   * paused] with limit 5 give IN (?,?), bound to batchId, pending, paused, 5. The oldest updatedAt
   * comes first.
   */
  public override suspend fun getByBatchAndStatuses(batchId: String, statuses: List<String>, limit: Int): List<UploadFileRoom> =
      queryRows(inList("SELECT * FROM upload_files WHERE batchId = ? AND status IN (", statuses.size, ") ORDER BY updatedAt LIMIT ?"),
          listOf(batchId) + statuses + limit)

  /**
   * Overwrites both error columns, so passing null clears them.
   */
  public override suspend fun updateStatus(taskId: String, status: String, errorCode: String?, errorMessage: String?, retryCount: Int, updatedAt: Long): Unit =
      write("UPDATE upload_files SET status = ?, errorCode = ?, errorMessage = ?, retryCount = ?, updatedAt = ? WHERE taskId = ?",
          listOf(status, errorCode, errorMessage, retryCount, updatedAt, taskId))

  /**
   * Saving progress also clears any earlier error code and message.
   */
  public override suspend fun updateProgress(taskId: String, status: String, uploadedBytes: Long, serverOffset: Long, retryCount: Int, updatedAt: Long): Unit =
      write("UPDATE upload_files SET status = ?, uploadedBytes = ?, serverOffset = ?, retryCount = ?, errorCode = NULL, errorMessage = NULL, updatedAt = ? WHERE taskId = ?",
          listOf(status, uploadedBytes, serverOffset, retryCount, updatedAt, taskId))

  /**
   * Touches only status and updatedAt and leaves progress and error columns as they are.
   */
  public override suspend fun setStatusOnly(taskId: String, status: String, updatedAt: Long): Unit =
      write("UPDATE upload_files SET status = ?, updatedAt = ? WHERE taskId = ?", listOf(status, updatedAt, taskId))

  public override suspend fun updateFileNameAndPath(taskId: String, fileName: String, remotePath: String, updatedAt: Long): Unit =
      write("UPDATE upload_files SET fileName = ?, remotePath = ?, updatedAt = ? WHERE taskId = ?", listOf(fileName, remotePath, updatedAt, taskId))

  public override suspend fun updateFileSize(taskId: String, fileSize: Long, updatedAt: Long): Unit =
      write("UPDATE upload_files SET fileSize = ?, updatedAt = ? WHERE taskId = ?", listOf(fileSize, updatedAt, taskId))

  /**
   * updatedAt is bound first because the SET placeholder in RESET comes before the IN list.
   */
  public override suspend fun resetTasks(taskIds: List<String>, updatedAt: Long): Unit =
      write(inList("$RESET WHERE taskId IN (", taskIds.size, ")"), listOf<Any?>(updatedAt) + taskIds)

  public override suspend fun resetAllFailedFiles(updatedAt: Long): Unit =
      write("$RESET WHERE status = 'failed'", listOf(updatedAt))

  public override suspend fun resetAllUploadingFiles(updatedAt: Long): Unit =
      write("$RESET WHERE status = 'uploading'", listOf(updatedAt))

  public override suspend fun resetFailedFiles(batchId: String, updatedAt: Long): Unit =
      write("$RESET WHERE batchId = ? AND status = 'failed'", listOf(updatedAt, batchId))

  public override suspend fun updateUri(taskId: String, uri: String, updatedAt: Long): Unit =
      write("UPDATE upload_files SET uri = ?, updatedAt = ? WHERE taskId = ?", listOf(uri, updatedAt, taskId))

  /**
   * taskId is the primary key, so at most one row comes back.
   */
  public override suspend fun getById(taskId: String): UploadFileRoom? =
      queryRows("SELECT * FROM upload_files WHERE taskId = ?", listOf(taskId)).firstOrNull()

  /**
   * Arguments run updatedAt then batchId, matching the placeholder order.
   */
  public override suspend fun resetUploadingFilesByBatch(batchId: String, updatedAt: Long): Unit =
      write("$RESET WHERE batchId = ? AND status = 'uploading'", listOf(updatedAt, batchId))

  /**
   * Only pending, uploading and paused rows change; completed, failed and canceled rows keep their
   * status.
   */
  public override suspend fun bulkUpdateStatus(batchId: String, status: String, updatedAt: Long): Unit =
      write("UPDATE upload_files SET status = ?, updatedAt = ? WHERE batchId = ? AND status IN ('pending', 'uploading', 'paused')",
          listOf(status, updatedAt, batchId))

  public override suspend fun deleteByBatchId(batchId: String): Unit =
      write("DELETE FROM upload_files WHERE batchId = ?", listOf(batchId))

  /**
   * Works like the batch version but across all batches, oldest updatedAt first and capped at
   * limit.
   */
  public override suspend fun getByStatuses(statuses: List<String>, limit: Int): List<UploadFileRoom> =
      queryRows(inList("SELECT * FROM upload_files WHERE status IN (", statuses.size, ") ORDER BY updatedAt LIMIT ?"), statuses + limit)

  public override suspend fun deleteAll(): Unit = write("DELETE FROM upload_files", emptyList())

  /**
   * COUNT always yields one row, so the 0 fallback is reached only if queryLong returns null.
   */
  public override suspend fun countByStatus(batchId: String, status: String): Int =
      queryLong("SELECT COUNT(*) FROM upload_files WHERE batchId = ? AND status = ?", listOf(batchId, status))?.toInt() ?: 0

  public override suspend fun getCountByBatchId(batchId: String): Int =
      queryLong("SELECT COUNT(*) FROM upload_files WHERE batchId = ?", listOf(batchId))?.toInt() ?: 0

  /**
   * LIMIT comes before OFFSET in the SQL, so limit is bound first; page 2 of 20 rows is limit 20,
   * offset 20.
   */
  public override suspend fun getByBatchIdPaginated(batchId: String, offset: Int, limit: Int): List<UploadFileRoom> =
      queryRows("SELECT * FROM upload_files WHERE batchId = ? ORDER BY $STATUS_PRIORITY LIMIT ? OFFSET ?", listOf(batchId, limit, offset))

  public override suspend fun getByBatchIdSortByFilePath(batchId: String, offset: Int, limit: Int): List<UploadFileRoom> =
      queryRows("SELECT * FROM upload_files WHERE batchId = ? ORDER BY remotePath ASC LIMIT ? OFFSET ?", listOf(batchId, limit, offset))

  /**
   * Orders by createdAt, newest first.
   */
  public override suspend fun getByBatchIdSortByUpdatedAt(batchId: String, offset: Int, limit: Int): List<UploadFileRoom> =
      queryRows("SELECT * FROM upload_files WHERE batchId = ? ORDER BY createdAt DESC LIMIT ? OFFSET ?", listOf(batchId, limit, offset))

  /**
   * The statuses fill the IN list, so limit and offset are bound last, after every status.
   */
  public override suspend fun getByBatchIdAndStatusPaginated(batchId: String, statuses: List<String>, offset: Int, limit: Int): List<UploadFileRoom> =
      queryRows(inList("SELECT * FROM upload_files WHERE batchId = ? AND status IN (", statuses.size, ") ORDER BY $STATUS_PRIORITY LIMIT ? OFFSET ?"),
          listOf(batchId) + statuses + listOf(limit, offset))

  public override suspend fun getByBatchIdAndStatusSortByFilePath(batchId: String, statuses: List<String>, offset: Int, limit: Int): List<UploadFileRoom> =
      queryRows(inList("SELECT * FROM upload_files WHERE batchId = ? AND status IN (", statuses.size, ") ORDER BY remotePath ASC LIMIT ? OFFSET ?"),
          listOf(batchId) + statuses + listOf(limit, offset))

  public override suspend fun getByBatchIdAndStatusSortByUpdatedAt(batchId: String, statuses: List<String>, offset: Int, limit: Int): List<UploadFileRoom> =
      queryRows(inList("SELECT * FROM upload_files WHERE batchId = ? AND status IN (", statuses.size, ") ORDER BY createdAt DESC LIMIT ? OFFSET ?"),
          listOf(batchId) + statuses + listOf(limit, offset))

  public override suspend fun getCountByBatchIdAndStatus(batchId: String, statuses: List<String>): Int =
      queryLong(inList("SELECT COUNT(*) FROM upload_files WHERE batchId = ? AND status IN (", statuses.size, ")"), listOf(batchId) + statuses)?.toInt() ?: 0

  public override suspend fun getBatchIdsWithUploadingFiles(): List<String> =
      queryTexts("SELECT DISTINCT batchId FROM upload_files WHERE status = 'uploading'")

  public override suspend fun getBatchIdsWithFailedFiles(): List<String> =
      queryTexts("SELECT DISTINCT batchId FROM upload_files WHERE status = 'failed'")

  /**
   * SUM over no matching rows is NULL, so a batch whose files are all canceled gives null.
   */
  public override suspend fun sumUploadedBytes(batchId: String): Long? =
      queryLong("SELECT SUM(uploadedBytes) FROM upload_files WHERE batchId = ? AND status != 'canceled'", listOf(batchId))

  /**
   * Builds head, one comma-separated ? per item, then tail; size 3 gives "IN (?,?,?" followed by
   * the tail.
   */
  private fun inList(head: String, size: Int, tail: String): String {
    val _stringBuilder: StringBuilder = StringBuilder(head)
    appendPlaceholders(_stringBuilder, size)
    return _stringBuilder.append(tail).toString()
  }

  // Values are bound in order from index 1: text, whole numbers or NULL.
  private fun bindAll(_stmt: SQLiteStatement, args: List<Any?>) {
    // Int and Long values both bind as integers, and any other non-null value binds as its
    // toString text.
    args.forEachIndexed { i, value ->
      when (value) {
        null -> _stmt.bindNull(i + 1)
        is Number -> _stmt.bindLong(i + 1, value.toLong())
        else -> _stmt.bindText(i + 1, value.toString())
      }
    }
  }

  /**
   * Runs one statement in a write transaction and closes it in finally, even when binding or
   * stepping throws.
   */
  private suspend fun write(_sql: String, args: List<Any?>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bindAll(_stmt, args)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads the first column of the first row; no row or a NULL value gives null.
   */
  private suspend fun queryLong(_sql: String, args: List<Any?>): Long? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bindAll(_stmt, args)
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
    } finally {
      _stmt.close()
    }
  }

  /**
   * Takes no arguments and collects the first column of every row as text.
   */
  private suspend fun queryTexts(_sql: String): List<String> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getText(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  private suspend fun queryRows(_sql: String, args: List<Any?>): List<UploadFileRoom> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bindAll(_stmt, args)
      // Column positions are looked up by name once per query, so the column order of SELECT *
      // does not matter; a missing column throws.
      val _cols: IntArray = COLUMNS.map { getColumnIndexOrThrow(_stmt, it) }.toIntArray()
      val _result: MutableList<UploadFileRoom> = mutableListOf()
      while (_stmt.step()) {
        // Arguments are positional and follow UploadFileRoom's constructor order, the same order
        // as COLUMNS. retryCount is read as a long and narrowed to Int.
        _result.add(UploadFileRoom(
          _stmt.getText(_cols[0]), _stmt.getText(_cols[1]), _stmt.getText(_cols[2]), _stmt.getText(_cols[3]),
          _stmt.getLong(_cols[4]), textOrNull(_stmt, _cols[5]), _stmt.getText(_cols[6]), _stmt.getText(_cols[7]),
          _stmt.getLong(_cols[8]), _stmt.getLong(_cols[9]), _stmt.getLong(_cols[10]).toInt(),
          textOrNull(_stmt, _cols[11]), textOrNull(_stmt, _cols[12]), _stmt.getLong(_cols[13]), _stmt.getLong(_cols[14])))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The order here fixes which column each _cols index in queryRows refers to.
     */
    private val COLUMNS: List<String> = listOf("taskId", "batchId", "fileName", "remotePath", "fileSize", "mimeType", "uri", "status",
        "uploadedBytes", "serverOffset", "retryCount", "errorCode", "errorMessage", "createdAt", "updatedAt")

    // uploading first, failed and paused together, then pending, completed and canceled; ties by createdAt
    private const val STATUS_PRIORITY: String = "CASE status WHEN 'uploading' THEN 0 WHEN 'failed' THEN 1 WHEN 'paused' THEN 1 " +
        "WHEN 'pending' THEN 2 WHEN 'completed' THEN 3 WHEN 'canceled' THEN 4 ELSE 5 END, createdAt ASC"

    // The reset that puts a file back to pending from its first byte, with no retries and no error
    private const val RESET: String = "UPDATE upload_files SET status = 'pending', uploadedBytes = 0, serverOffset = 0, " +
        "retryCount = 0, errorCode = NULL, errorMessage = NULL, updatedAt = ?"

    private fun bindNullable(statement: SQLiteStatement, index: Int, value: String?) {
      if (value == null) statement.bindNull(index) else statement.bindText(index, value)
    }

    /**
     * Checks isNull first, so a NULL column becomes null instead of being read as text.
     */
    private fun textOrNull(statement: SQLiteStatement, index: Int): String? =
        if (statement.isNull(index)) null else statement.getText(index)
  }
}
