/*
 * Persists upload batches in the SQLite table upload_batches through Room and maps each row to and
 * from UploadBatchRoom. Every call goes through performSuspending: reads run as read-only work
 * outside a transaction, and writes run on a writable connection inside a transaction. Each query
 * prepares one statement, binds its arguments by 1-based index, steps it and closes it in a
 * finally block, so the statement is released even when mapping throws. The status-list queries
 * build their SQL at call time with one placeholder per list element. Status values are plain
 * strings stored in the status column.
 */
package com.telrerio.uploaddownload.upload

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements UploadBatchDao by running SQL directly against the RoomDatabase passed to the
 * constructor. It keeps no state of its own beyond that database and one insert adapter, so
 * instances can be shared across coroutines.
 */
@Suppress("UNCHECKED_CAST", "LOCAL_VARIABLE_EXPLICIT_TYPE_ARGUMENTS", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER")
public class UploadBatchDao_Impl(
  __db: RoomDatabase,
) : UploadBatchDao {
  /**
   * Database that performSuspending uses to obtain connections for every method below.
   */
  private val __db: RoomDatabase

  /**
   * Reusable insert helper for UploadBatchRoom rows. It is built once in init and used only by
   * insert.
   */
  private val __insertAdapterOfUploadBatchRoom: EntityInsertAdapter<UploadBatchRoom>
  init {
    this.__db = __db
    // The adapter pairs the INSERT text with bind. The 13 column names in createQuery and the 13
    // bind indices must stay in the same order, or values land in the wrong columns.
    this.__insertAdapterOfUploadBatchRoom = object : EntityInsertAdapter<UploadBatchRoom>() {
      // INSERT OR REPLACE means a new row that conflicts on a unique key first deletes the
      // conflicting row and then inserts this one. Inserting a batch that already exists therefore
      // overwrites all 13 columns instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `upload_batches` (`batchId`,`folderId`,`taskName`,`status`,`totalFiles`,`completedFiles`,`failedFiles`,`uploadedBytes`,`totalBytes`,`apiConfigJson`,`optionsJson`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Copies each UploadBatchRoom property into the placeholder at the matching position of the
      // INSERT. For example, totalFiles goes to slot 5 and updatedAt to slot 13.
      protected override fun bind(statement: SQLiteStatement, entity: UploadBatchRoom) {
        statement.bindText(1, entity.batchId)
        statement.bindText(2, entity.folderId)
        // taskName is the only nullable property, so it is the only one that needs an explicit
        // bindNull. Every other column always receives a value.
        val _tmpTaskName: String? = entity.taskName
        if (_tmpTaskName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTaskName)
        }
        statement.bindText(4, entity.status)
        // The Int counters are widened to Long because SQLite integers are bound through bindLong.
        // No precision is lost on the way in.
        statement.bindLong(5, entity.totalFiles.toLong())
        statement.bindLong(6, entity.completedFiles.toLong())
        statement.bindLong(7, entity.failedFiles.toLong())
        statement.bindLong(8, entity.uploadedBytes)
        statement.bindLong(9, entity.totalBytes)
        statement.bindText(10, entity.apiConfigJson)
        statement.bindText(11, entity.optionsJson)
        statement.bindLong(12, entity.createdAt)
        statement.bindLong(13, entity.updatedAt)
      }
    }
  }

  /**
   * Writes one batch inside a write transaction, delegating SQL text and binding to the adapter.
   * Because of OR REPLACE, a duplicate key replaces the earlier row rather than raising an error.
   */
  public override suspend fun insert(batch: UploadBatchRoom): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfUploadBatchRoom.insert(_connection, batch)
  }

  /**
   * Looks up a single batch by batchId. It returns null when no row matches, and maps only the
   * first row if more than one matches.
   */
  public override suspend fun getById(batchId: String): UploadBatchRoom? {
    val _sql: String = "SELECT * FROM upload_batches WHERE batchId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, batchId)
        // Column positions are resolved by name from the prepared SELECT *, so mapping does not
        // depend on the table's physical column order. The lookup throws if a column is missing
        // from the result.
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfUploadedBytes: Int = getColumnIndexOrThrow(_stmt, "uploadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Holds the mapped row, or null when step reports no row.
        val _result: UploadBatchRoom?
        if (_stmt.step()) {
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpTaskName: String?
          if (_stmt.isNull(_columnIndexOfTaskName)) {
            _tmpTaskName = null
          } else {
            _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          // Integer columns are read as Long and narrowed with toInt, which keeps only the low 32
          // bits. A stored value above Int.MAX_VALUE, such as 2147483648, would come back as
          // -2147483648.
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpUploadedBytes: Long
          _tmpUploadedBytes = _stmt.getLong(_columnIndexOfUploadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Constructor arguments are passed by position, so their order must match
          // UploadBatchRoom's parameter list.
          _result = UploadBatchRoom(_tmpBatchId,_tmpFolderId,_tmpTaskName,_tmpStatus,_tmpTotalFiles,_tmpCompletedFiles,_tmpFailedFiles,_tmpUploadedBytes,_tmpTotalBytes,_tmpApiConfigJson,_tmpOptionsJson,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          // No matching batchId is reported as null rather than as an exception.
          _result = null
        }
        _result
      } finally {
        // The statement is closed on both success and failure, so an exception while mapping does
        // not leave it open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every batch, newest first by createdAt. When the table is empty, the loop never runs
   * and an empty list is returned.
   */
  public override suspend fun getAll(): List<UploadBatchRoom> {
    val _sql: String = "SELECT * FROM upload_batches ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfUploadedBytes: Int = getColumnIndexOrThrow(_stmt, "uploadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Rows are appended in cursor order, so the list keeps the ORDER BY createdAt DESC
        // ordering.
        val _result: MutableList<UploadBatchRoom> = mutableListOf()
        // step returns true once per result row and false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: UploadBatchRoom
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpTaskName: String?
          if (_stmt.isNull(_columnIndexOfTaskName)) {
            _tmpTaskName = null
          } else {
            _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpUploadedBytes: Long
          _tmpUploadedBytes = _stmt.getLong(_columnIndexOfUploadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = UploadBatchRoom(_tmpBatchId,_tmpFolderId,_tmpTaskName,_tmpStatus,_tmpTotalFiles,_tmpCompletedFiles,_tmpFailedFiles,_tmpUploadedBytes,_tmpTotalBytes,_tmpApiConfigJson,_tmpOptionsJson,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns batches whose status is 'pending' or 'uploading', oldest first. The two statuses are
   * literals in the SQL, so it takes no arguments. It returns the same rows as
   * getByStatuses(listOf("pending", "uploading")).
   */
  public override suspend fun getActive(): List<UploadBatchRoom> {
    val _sql: String = "SELECT * FROM upload_batches WHERE status IN ('pending','uploading') ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfUploadedBytes: Int = getColumnIndexOrThrow(_stmt, "uploadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<UploadBatchRoom> = mutableListOf()
        while (_stmt.step()) {
          val _item: UploadBatchRoom
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpTaskName: String?
          if (_stmt.isNull(_columnIndexOfTaskName)) {
            _tmpTaskName = null
          } else {
            _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpUploadedBytes: Long
          _tmpUploadedBytes = _stmt.getLong(_columnIndexOfUploadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = UploadBatchRoom(_tmpBatchId,_tmpFolderId,_tmpTaskName,_tmpStatus,_tmpTotalFiles,_tmpCompletedFiles,_tmpFailedFiles,_tmpUploadedBytes,_tmpTotalBytes,_tmpApiConfigJson,_tmpOptionsJson,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as getAll, but filtered to the given status strings and ordered oldest first.
   * Statuses are compared by exact string equality.
   */
  public override suspend fun getByStatuses(statuses: List<String>): List<UploadBatchRoom> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is assembled per call because the number of IN placeholders depends on the list
    // size. It cannot be a fixed string like the other queries.
    _stringBuilder.append("SELECT * FROM upload_batches WHERE status IN (")
    val _inputSize: Int = statuses.size
    // Appends one comma-separated '?' per element, so a list of 3 yields "IN (?,?,?)". An empty
    // list appends nothing and no arguments are bound.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY createdAt ASC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binds the statuses in list order to placeholders 1..n. The placeholder count was taken
        // from the same list, so the two always agree. Duplicate statuses are bound twice and
        // change nothing in the result.
        var _argIndex: Int = 1
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfUploadedBytes: Int = getColumnIndexOrThrow(_stmt, "uploadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<UploadBatchRoom> = mutableListOf()
        while (_stmt.step()) {
          // Named _item_1 because _item is already taken by the loop variable over statuses above.
          val _item_1: UploadBatchRoom
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpTaskName: String?
          if (_stmt.isNull(_columnIndexOfTaskName)) {
            _tmpTaskName = null
          } else {
            _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpUploadedBytes: Long
          _tmpUploadedBytes = _stmt.getLong(_columnIndexOfUploadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item_1 = UploadBatchRoom(_tmpBatchId,_tmpFolderId,_tmpTaskName,_tmpStatus,_tmpTotalFiles,_tmpCompletedFiles,_tmpFailedFiles,_tmpUploadedBytes,_tmpTotalBytes,_tmpApiConfigJson,_tmpOptionsJson,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts batches whose status is in the list, using the same placeholder building and binding as
   * getByStatuses.
   */
  public override suspend fun countByStatuses(statuses: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT COUNT(*) FROM upload_batches WHERE status IN (")
    val _inputSize: Int = statuses.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Int
        // COUNT(*) yields exactly one row even when nothing matches, so normally the first branch
        // runs and returns 0 itself. The else branch covers a statement that produces no row at
        // all.
        if (_stmt.step()) {
          // The count arrives as Long and is narrowed to Int.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sums totalBytes over batches with the given statuses. The Long? result lets the caller tell
   * "no matching rows" apart from a real total.
   */
  public override suspend fun sumTotalBytesByStatuses(statuses: List<String>): Long? {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT SUM(totalBytes) FROM upload_batches WHERE status IN (")
    val _inputSize: Int = statuses.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Long?
        if (_stmt.step()) {
          // SQL SUM over zero rows returns NULL, not 0, so no matching batches yields null here.
          // For example, if only rows with status 'failed' exist and statuses is ["pending"], the
          // result is null.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same as sumTotalBytesByStatuses but over uploadedBytes. A caller can divide the two sums for
   * the same status list to get aggregate progress, after handling nulls.
   */
  public override suspend fun sumUploadedBytesByStatuses(statuses: List<String>): Long? {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT SUM(uploadedBytes) FROM upload_batches WHERE status IN (")
    val _inputSize: Int = statuses.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Long?
        if (_stmt.step()) {
          // NULL here likewise means that no row matched the statuses.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets a batch's status and stamps updatedAt in one write transaction. An unknown batchId
   * matches no row, changes nothing and raises no error.
   */
  public override suspend fun updateStatus(
    batchId: String,
    status: String,
    updatedAt: Long,
  ): Unit {
    val _sql: String = "UPDATE upload_batches SET status = ?, updatedAt = ? WHERE batchId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind positions follow the SQL text: status is 1, updatedAt is 2 and batchId is 3 in the
        // WHERE clause. Reordering the SET list requires renumbering these.
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, batchId)
        // A single step executes the UPDATE. The number of changed rows is not read, so callers
        // cannot tell whether the batch existed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites the progress counters and byte totals with absolute values, leaving status,
   * totalFiles and the JSON columns untouched. Callers must pass the full current counts, not
   * increments.
   */
  public override suspend fun updateStats(
    batchId: String,
    completedFiles: Int,
    failedFiles: Int,
    uploadedBytes: Long,
    totalBytes: Long,
    updatedAt: Long,
  ): Unit {
    // Six placeholders, bound below in order 1..6, with batchId last because it sits in the WHERE
    // clause.
    val _sql: String = "UPDATE upload_batches SET completedFiles = ?, failedFiles = ?, uploadedBytes = ?, totalBytes = ?, updatedAt = ? WHERE batchId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, completedFiles.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, failedFiles.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, uploadedBytes)
        _argIndex = 4
        _stmt.bindLong(_argIndex, totalBytes)
        _argIndex = 5
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 6
        _stmt.bindText(_argIndex, batchId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces totalFiles and totalBytes with absolute values and refreshes updatedAt. The completed
   * and failed counters and uploadedBytes are not touched.
   */
  public override suspend fun updateTotals(
    batchId: String,
    totalFiles: Int,
    totalBytes: Long,
    updatedAt: Long,
  ): Unit {
    val _sql: String = "UPDATE upload_batches SET totalFiles = ?, totalBytes = ?, updatedAt = ? WHERE batchId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, totalFiles.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, totalBytes)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindText(_argIndex, batchId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes totalBytes by a relative amount rather than setting it. The addition happens inside
   * SQLite, so the Kotlin side never reads and writes back the old value.
   */
  public override suspend fun adjustTotalBytes(
    batchId: String,
    delta: Long,
    updatedAt: Long,
  ): Unit {
    // delta may be negative. For example, totalBytes 1000 with delta -200 becomes 800, and delta 0
    // only refreshes updatedAt.
    val _sql: String = "UPDATE upload_batches SET totalBytes = totalBytes + ?, updatedAt = ? WHERE batchId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // delta is slot 1 for "totalBytes + ?". updatedAt is slot 2 and batchId is slot 3.
        _stmt.bindLong(_argIndex, delta)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, batchId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in upload_batches within a write transaction. It runs the same way whether
   * or not the table is empty.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM upload_batches"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the one batch with this batchId. Deleting an id that is not present leaves the table
   * unchanged without an error.
   */
  public override suspend fun delete(batchId: String): Unit {
    val _sql: String = "DELETE FROM upload_batches WHERE batchId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, batchId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a batch back to 'uploading' and stamps updatedAt, but only when its current status is
   * 'failed' or 'completed'. A batch that is 'pending' or already 'uploading' is left untouched,
   * so the call has no effect when repeated.
   */
  public override suspend fun resetBatchStatusForRetry(batchId: String, updatedAt: Long): Unit {
    // The status condition in the WHERE clause makes the check and the update a single statement.
    // No separate read of the current status is needed first.
    val _sql: String = "UPDATE upload_batches SET status = 'uploading', updatedAt = ? WHERE batchId = ? AND status IN ('failed', 'completed')"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // updatedAt fills the only placeholder in SET, and batchId fills the WHERE placeholder.
        // The status values are SQL literals and are not bound.
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, batchId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converter classes this DAO needs. It returns an empty list because every
   * column is read and bound directly as text or integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
