/*
 * Reads and writes per-file download records in the file_downloads table, implementing
 * FileDownloadDao over the RoomDatabase passed to the constructor. Each method hands a lambda to
 * performSuspending, or to performBlocking in the one synchronous lookup. Reads ask for a
 * read-only connection with no transaction, while every insert, update and delete asks for a
 * writable connection inside a transaction. Inside the lambda a statement is prepared, arguments
 * are bound by 1-based index, rows are stepped and read by 0-based column index, and the statement
 * is closed in a finally block. Status is a plain string column, and the queries name downloading,
 * preparing, failed, paused, pending, completed and canceled. Two single-file updates return how
 * many rows they changed, so a status change that finds the row in some other state reaches the
 * caller as 0.
 */
package com.telrerio.uploaddownload.download.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Silences unchecked-cast and deprecation warnings for the whole class; it changes nothing at run
 * time.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class FileDownloadDao_Impl(
  __db: RoomDatabase,
) : FileDownloadDao {
  /**
   * Every method passes this to performSuspending or performBlocking, which lend a connection for
   * the length of the lambda and take it back afterwards; no connection is ever kept in a field.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insert and insertAll. It carries both the INSERT text and the field-to-placeholder
   * mapping, so a column added to FileDownloadEntity has to be added to both createQuery and bind.
   */
  private val __insertAdapterOfFileDownloadEntity: EntityInsertAdapter<FileDownloadEntity>

  init {
    // Set before the adapter is built. The adapter does not touch __db itself and only gets a
    // connection when insert is called.
    this.__db = __db
    // An anonymous subclass; the base adapter calls createQuery for the statement text and bind
    // once for each entity it writes.
    this.__insertAdapterOfFileDownloadEntity = object : EntityInsertAdapter<FileDownloadEntity>() {
      // REPLACE as the conflict rule means that an entity whose key collides with a stored row
      // under a primary-key or unique constraint deletes that row and writes the new one.
      // Inserting an existing record therefore overwrites all 19 columns, including status,
      // downloadedBytes and retryCount, with whatever the entity holds.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `file_downloads` (`fileTaskId`,`taskId`,`fileId`,`fileName`,`filePath`,`fileSize`,`status`,`downloadedBytes`,`downloadUrl`,`downloadSign`,`downloadId`,`tempPath`,`localPath`,`exported`,`retryCount`,`errorCode`,`errorMessage`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers must follow the column list in createQuery one for one, from 1 for
      // fileTaskId to 19 for updatedAt. A shift would not fail at bind time for columns of like
      // type: swapping 6 and 8 would store downloadedBytes as fileSize without any error.
      protected override fun bind(statement: SQLiteStatement, entity: FileDownloadEntity) {
        // Non-null String fields go straight to bindText; only the five nullable fields further
        // down need a null branch.
        statement.bindText(1, entity.fileTaskId)
        statement.bindText(2, entity.taskId)
        statement.bindText(3, entity.fileId)
        statement.bindText(4, entity.fileName)
        statement.bindText(5, entity.filePath)
        // fileSize and downloadedBytes are Long values written as 64-bit integers, so sizes above
        // 2 GB keep their full value.
        statement.bindLong(6, entity.fileSize)
        statement.bindText(7, entity.status)
        statement.bindLong(8, entity.downloadedBytes)
        // downloadUrl, downloadSign, downloadId, errorCode and errorMessage may be null on the
        // entity. Each one gets bindNull so the column holds SQL NULL, and the readers turn that
        // back into Kotlin null through isNull.
        val _tmpDownloadUrl: String? = entity.downloadUrl
        if (_tmpDownloadUrl == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDownloadUrl)
        }
        val _tmpDownloadSign: String? = entity.downloadSign
        if (_tmpDownloadSign == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDownloadSign)
        }
        // downloadId is a nullable Long, bound with bindLong when present. A NULL here is what the
        // downloadId IS NOT NULL filters in getByTaskIdWithDownloadId and getActiveSystemDownloads
        // leave out.
        val _tmpDownloadId: Long? = entity.downloadId
        if (_tmpDownloadId == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpDownloadId)
        }
        // tempPath and localPath are non-null on the entity, so both are always stored as text and
        // never as NULL.
        statement.bindText(12, entity.tempPath)
        statement.bindText(13, entity.localPath)
        // SQLite has no boolean type, so exported is stored as 1 for true and 0 for false. Every
        // reader in this class maps any nonzero value back to true.
        val _tmp: Int = if (entity.exported) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        // retryCount is an Int widened to Long for binding; the readers narrow it back with toInt.
        statement.bindLong(15, entity.retryCount.toLong())
        val _tmpErrorCode: String? = entity.errorCode
        if (_tmpErrorCode == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpErrorCode)
        }
        val _tmpErrorMessage: String? = entity.errorMessage
        if (_tmpErrorMessage == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpErrorMessage)
        }
        // createdAt and updatedAt are written as raw longs. This class never fills them in, so
        // their unit and clock come from the caller, and the ORDER BY createdAt clauses in the
        // paged queries depend on callers using one consistent scale.
        statement.bindLong(18, entity.createdAt)
        statement.bindLong(19, entity.updatedAt)
      }
    }
  }

  /**
   * The arguments false, true ask performSuspending for a writable connection inside a
   * transaction. The adapter prepares its statement, binds the entity through bind, steps it and
   * releases it.
   */
  public override suspend fun insert(file: FileDownloadEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFileDownloadEntity.insert(_connection, file)
  }

  /**
   * All entities go through one transaction, so if any insert throws, the transaction rolls back
   * and none of the list is kept; an empty list writes nothing. Duplicates within the list follow
   * the REPLACE rule, so a later entity with the same key wins over an earlier one.
   */
  public override suspend fun insertAll(files: List<FileDownloadEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFileDownloadEntity.insert(_connection, files)
  }

  /**
   * Returns the row whose fileTaskId equals the argument, or null when none matches. Only the
   * first stepped row is mapped; any further rows the query might return are never read.
   */
  public override suspend fun getById(fileTaskId: String): FileDownloadEntity? {
    val _sql: String = "SELECT * FROM file_downloads WHERE fileTaskId = ?"
    // The arguments true, false ask for a read-only connection with no transaction, which is how
    // every read method in this class runs.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally pairs each prepare with a close, so the statement is released whether
      // mapping finishes, yields null or throws partway through.
      try {
        var _argIndex: Int = 1
        // Bind indices start at 1, while the column indices used for reading below start at 0.
        _stmt.bindText(_argIndex, fileTaskId)
        // Column positions are looked up by name in the SELECT * result on every call, so the
        // mapping does not rely on the table's physical column order. If a column is missing,
        // getColumnIndexOrThrow throws before any row is stepped, and the finally block still
        // closes the statement.
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: FileDownloadEntity?
        if (_stmt.step()) {
          // Fields that are non-null on the entity are read directly, with no isNull check, which
          // relies on the table holding a value in each of these columns.
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          // The nullable columns are checked with isNull first, so a stored NULL becomes Kotlin
          // null instead of being read as text.
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          // exported is read as a long, narrowed to Int and then compared with zero: 0 gives
          // false, and any other value, 1 or otherwise, gives true.
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          // retryCount comes back as a long, and toInt keeps its low 32 bits. Values written
          // through bind never exceed Int range, because they start out as an Int.
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are positional and follow FileDownloadEntity's constructor order. The same
          // order is repeated in every row-mapping block of this class, so a constructor change
          // has to be carried into each of them.
          _result =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        // This is the value of the try expression; the finally block closes the statement before
        // performSuspending hands the value back.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same lookup and mapping as getById, but through performBlocking instead of performSuspending.
   * It is a plain function that holds the calling thread until the read completes, which suits
   * code that cannot suspend.
   */
  public override  fun getByIdSync(fileTaskId: String): FileDownloadEntity? {
    val _sql: String = "SELECT * FROM file_downloads WHERE fileTaskId = ?"
    // true, false again request a read-only connection with no transaction; performBlocking waits
    // for that work to finish before it returns.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fileTaskId)
        // Column lookups repeat on every call instead of being cached, so each call does one name
        // search per column, nineteen in all.
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: FileDownloadEntity?
        if (_stmt.step()) {
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // A new entity is built on every call and nothing is cached between calls, so two calls
          // for the same id return separate objects.
          _result =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Finds the row for a given taskId and fileId pair, or null. The query has no ORDER BY, so if
   * several rows share the pair, which one step returns first is left to SQLite, and only that one
   * is mapped.
   */
  public override suspend fun getByFileId(taskId: String, fileId: String): FileDownloadEntity? {
    val _sql: String = "SELECT * FROM file_downloads WHERE taskId = ? AND fileId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // taskId fills the first placeholder and fileId the second, in the order they appear in
        // the WHERE clause. Swapping the arguments would look up the wrong pair without any error.
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        _stmt.bindText(_argIndex, fileId)
        // Each column name must exist in file_downloads, so a renamed column shows up here as an
        // exception on the first call instead of as wrong data.
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: FileDownloadEntity?
        if (_stmt.step()) {
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          // downloadId is the only nullable numeric column, and it is read with getLong only after
          // isNull reports a value is present.
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Finds the row holding the given downloadId, or null. Rows whose downloadId is NULL never
   * match, because NULL = ? is never true in SQL. Clearing the id with updateDownloadId,
   * markDownloadingFilesPaused, markActiveFilesPaused or resetPausedFiles therefore takes a row
   * out of reach of this lookup.
   */
  public override suspend fun getByDownloadId(downloadId: Long): FileDownloadEntity? {
    val _sql: String = "SELECT * FROM file_downloads WHERE downloadId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The argument is a non-null Long bound with bindLong, so this method has no way to ask
        // for the rows that have no downloadId.
        _stmt.bindLong(_argIndex, downloadId)
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // With no ORDER BY, a downloadId held by two rows returns whichever row SQLite yields
        // first, and only that one is mapped.
        val _result: FileDownloadEntity?
        if (_stmt.step()) {
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Returns one page of a task's rows, ranked by status so that active ones come first, then by
   * createdAt and then by filePath. offset skips that many ordered rows, and limit caps how many
   * come back.
   */
  public override suspend fun getByTaskId(
    taskId: String,
    offset: Int,
    limit: Int,
  ): List<FileDownloadEntity> {
    // The CASE turns status into a rank: downloading 0, preparing 1, failed and paused 2, pending
    // 3, completed 4, canceled 5, anything else 6. Rows that are pending, downloading and failed
    // come out as downloading, failed, pending. failed and paused share a rank, so between them
    // createdAt decides, then filePath. trimMargin strips each line's indentation up to and
    // including the bar.
    val _sql: String = """
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ?
        |        ORDER BY
        |            CASE status
        |                WHEN 'downloading' THEN 0
        |                WHEN 'preparing' THEN 1
        |                WHEN 'failed' THEN 2
        |                WHEN 'paused' THEN 2
        |                WHEN 'pending' THEN 3
        |                WHEN 'completed' THEN 4
        |                WHEN 'canceled' THEN 5
        |                ELSE 6
        |            END,
        |            createdAt ASC,
        |            filePath ASC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    // Read-only connection with no transaction. The SQL string is fixed, so it is ready before the
    // lambda runs.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        // limit fills the LIMIT placeholder at 2 and offset the OFFSET placeholder at 3, the
        // reverse of the parameter order in the signature. With offset 40 and limit 20, rows 41
        // through 60 of the ranked order come back. SQLite treats a negative LIMIT as no upper
        // bound.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Starts empty and stays empty when nothing matches, so callers get an empty list and
        // never null.
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        // Each step moves to the next row in ORDER BY order, so the list keeps the ranking from
        // the query.
        while (_stmt.step()) {
          val _item: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same ranking and paging as getByTaskId, restricted to rows whose status is in statuses. The
   * SQL is assembled on each call because the number of IN placeholders equals statuses.size.
   */
  public override suspend fun getByTaskIdAndStatus(
    taskId: String,
    statuses: List<String>,
    offset: Int,
    limit: Int,
  ): List<FileDownloadEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The fixed prefix ends with the opening parenthesis of the IN list; the placeholders and the
    // rest of the query are appended after it.
    _stringBuilder.append("""
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ? AND status IN (
        """.trimMargin())
    val _inputSize: Int = statuses.size
    // appendPlaceholders writes one ? per status, separated by commas, so three statuses give
    // ?,?,?. An empty list appends nothing and leaves IN () in the text.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ORDER BY")
    _stringBuilder.append("\n")
    // This CASE ranking repeats the one in getByTaskId text for text, so pages from the two
    // methods are ordered alike, and a change to one ranking needs the same change in the other.
    _stringBuilder.append("            CASE status")
    _stringBuilder.append("\n")
    _stringBuilder.append("                WHEN 'downloading' THEN 0")
    _stringBuilder.append("\n")
    _stringBuilder.append("                WHEN 'preparing' THEN 1")
    _stringBuilder.append("\n")
    _stringBuilder.append("                WHEN 'failed' THEN 2")
    _stringBuilder.append("\n")
    _stringBuilder.append("                WHEN 'paused' THEN 2")
    _stringBuilder.append("\n")
    _stringBuilder.append("                WHEN 'pending' THEN 3")
    _stringBuilder.append("\n")
    _stringBuilder.append("                WHEN 'completed' THEN 4")
    _stringBuilder.append("\n")
    _stringBuilder.append("                WHEN 'canceled' THEN 5")
    _stringBuilder.append("\n")
    _stringBuilder.append("                ELSE 6")
    _stringBuilder.append("\n")
    _stringBuilder.append("            END,")
    _stringBuilder.append("\n")
    _stringBuilder.append("            createdAt ASC,")
    _stringBuilder.append("\n")
    _stringBuilder.append("            filePath ASC")
    _stringBuilder.append("\n")
    // LIMIT and OFFSET come after the variable-length IN list, so their placeholder numbers move
    // with statuses.size.
    _stringBuilder.append("        LIMIT ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OFFSET ")
    _stringBuilder.append("?")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    // Built outside the lambda, so the text is complete before a connection is borrowed.
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        // Statuses fill placeholders 2 through 1 + statuses.size in list order. A status listed
        // twice is bound twice and matches the same rows, so it does not duplicate results.
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The index is recomputed from _inputSize instead of being taken from the loop counter,
        // though both land on the same number. With statuses [failed, paused], taskId is 1, the
        // statuses are 2 and 3, limit is 4 and offset is 5; with an empty list, limit is 2 and
        // offset is 3.
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3 + _inputSize
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item_1 =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row of the task that has a downloadId, with no paging and no ORDER BY, so the
   * list order is whatever SQLite produces. A row appears here once updateDownloadId stores a
   * non-null id and drops out when an update sets it back to NULL.
   */
  public override suspend fun getByTaskIdWithDownloadId(taskId: String): List<FileDownloadEntity> {
    val _sql: String = "SELECT * FROM file_downloads WHERE taskId = ? AND downloadId IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // All matching rows are loaded into memory at once, since there is no LIMIT.
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        // Every row reaching this loop has a non-null downloadId because of the WHERE clause,
        // though the mapping still runs the isNull check on it.
        while (_stmt.step()) {
          val _item: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Pages a task's rows by filePath alone, ignoring status. filePath comparison uses SQLite's
   * default binary collation unless the column declares another, so under the default, uppercase
   * letters sort before lowercase.
   */
  public override suspend fun getByTaskIdSortByFilePath(
    taskId: String,
    offset: Int,
    limit: Int,
  ): List<FileDownloadEntity> {
    // Two rows with the same filePath have no tie-breaker, so their relative order, and which of
    // them lands on a page boundary, can differ between calls.
    val _sql: String = """
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ?
        |        ORDER BY filePath ASC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        // As in getByTaskId, limit goes to placeholder 2 and offset to 3 even though offset comes
        // first in the signature; offset 0 with limit 50 gives the first 50 paths.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters by task and by the given statuses, then pages in filePath order. The statement text is
   * rebuilt on each call because its placeholder count follows statuses.size.
   */
  public override suspend fun getByTaskIdAndStatusSortByFilePath(
    taskId: String,
    statuses: List<String>,
    offset: Int,
    limit: Int,
  ): List<FileDownloadEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("""
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ? AND status IN (
        """.trimMargin())
    val _inputSize: Int = statuses.size
    // For statuses [pending] the clause becomes status IN (?), so taskId is 1, the single status
    // is 2, limit is 3 and offset is 4.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ORDER BY filePath ASC")
    _stringBuilder.append("\n")
    _stringBuilder.append("        LIMIT ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OFFSET ")
    _stringBuilder.append("?")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        // Binding walks statuses in list order, starting at 2 right after taskId.
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Fixed offsets from _inputSize place limit and offset right after the last status,
        // matching the text appended above.
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3 + _inputSize
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        // Rows are stepped one at a time but all are copied into _result before the statement is
        // closed, so the returned list does not depend on the connection afterwards.
        while (_stmt.step()) {
          val _item_1: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item_1 =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Pages a task's rows by createdAt descending, newest first; updatedAt plays no part in the
   * order. Rows with equal createdAt have no further tie-breaker.
   */
  public override suspend fun getByTaskIdSortByUpdatedAt(
    taskId: String,
    offset: Int,
    limit: Int,
  ): List<FileDownloadEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ?
        |        ORDER BY createdAt DESC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        // limit is at 2 and offset at 3, so offset 0 with limit 10 returns the ten rows with the
        // largest createdAt.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        // Every row of the requested page becomes a new entity before the finally block closes the
        // statement.
        while (_stmt.step()) {
          val _item: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Status-filtered form of getByTaskIdSortByUpdatedAt: the task's rows whose status is in
   * statuses, newest createdAt first, one page at a time.
   */
  public override suspend fun getByTaskIdAndStatusSortByUpdatedAt(
    taskId: String,
    statuses: List<String>,
    offset: Int,
    limit: Int,
  ): List<FileDownloadEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("""
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ? AND status IN (
        """.trimMargin())
    val _inputSize: Int = statuses.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    // Same createdAt DESC order as the unfiltered variant; the two texts agree only because both
    // are written out the same way.
    _stringBuilder.append("        ORDER BY createdAt DESC")
    _stringBuilder.append("\n")
    _stringBuilder.append("        LIMIT ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OFFSET ")
    _stringBuilder.append("?")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // With four statuses the placeholders are taskId 1, statuses 2 to 5, limit 6 and offset 7.
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3 + _inputSize
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item_1 =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row of the task regardless of status, canceled included. COUNT(*) without GROUP
   * BY returns exactly one row even when nothing matches, so step is true and an unknown taskId
   * gives 0.
   */
  public override suspend fun getCountByTaskId(taskId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM file_downloads WHERE taskId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a long from column 0 and narrowed with toInt.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // Fallback for a missing row, which this single-row aggregate is not expected to
          // produce.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts a task's rows whose status is in statuses, which gives the total behind the
   * status-filtered page queries. Placeholders are taskId at 1 and the statuses after it; there is
   * no LIMIT or OFFSET to place.
   */
  public override suspend fun getCountByTaskIdAndStatus(taskId: String, statuses: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT COUNT(*) FROM file_downloads WHERE taskId = ? AND status IN (")
    val _inputSize: Int = statuses.size
    // With statuses [completed, failed] the text ends IN (?,?), and the count covers both statuses
    // together.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Returns up to limit pending rows of the task in filePath order, always reading from the start
   * with no offset. Rows moved to preparing by markPendingPreparing no longer match, so a repeated
   * call after those moves picks up the next pending paths.
   */
  public override suspend fun getPendingFiles(taskId: String, limit: Int): List<FileDownloadEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ? AND status = 'pending'
        |        ORDER BY filePath ASC
        |        LIMIT ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        // limit is the second placeholder; with limit 3 and five pending files, the three smallest
        // paths come back.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter and order as getPendingFiles with no LIMIT, so every pending row of the task is
   * loaded at once; an empty list means nothing is pending.
   */
  public override suspend fun getAllPendingFiles(taskId: String): List<FileDownloadEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ? AND status = 'pending'
        |        ORDER BY filePath ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        // The WHERE clause admits only pending rows, so every status read in this loop is pending.
        while (_stmt.step()) {
          val _item: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the task's rows that are downloading and also carry a downloadId. A downloading row
   * whose downloadId is NULL is left out, as is every preparing row, and no ORDER BY is given.
   */
  public override suspend fun getActiveSystemDownloads(taskId: String): List<FileDownloadEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM file_downloads
        |        WHERE taskId = ? AND status = 'downloading' AND downloadId IS NOT NULL
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _columnIndexOfFileTaskId: Int = getColumnIndexOrThrow(_stmt, "fileTaskId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfDownloadSign: Int = getColumnIndexOrThrow(_stmt, "downloadSign")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _columnIndexOfTempPath: Int = getColumnIndexOrThrow(_stmt, "tempPath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<FileDownloadEntity> = mutableListOf()
        // Each mapped row here is downloading and has a downloadId, by the WHERE clause.
        while (_stmt.step()) {
          val _item: FileDownloadEntity
          val _tmpFileTaskId: String
          _tmpFileTaskId = _stmt.getText(_columnIndexOfFileTaskId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpDownloadSign: String?
          if (_stmt.isNull(_columnIndexOfDownloadSign)) {
            _tmpDownloadSign = null
          } else {
            _tmpDownloadSign = _stmt.getText(_columnIndexOfDownloadSign)
          }
          val _tmpDownloadId: Long?
          if (_stmt.isNull(_columnIndexOfDownloadId)) {
            _tmpDownloadId = null
          } else {
            _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          }
          val _tmpTempPath: String
          _tmpTempPath = _stmt.getText(_columnIndexOfTempPath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpExported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              FileDownloadEntity(_tmpFileTaskId,_tmpTaskId,_tmpFileId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpDownloadedBytes,_tmpDownloadUrl,_tmpDownloadSign,_tmpDownloadId,_tmpTempPath,_tmpLocalPath,_tmpExported,_tmpRetryCount,_tmpErrorCode,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Summarizes one task in a single aggregate pass over its rows, leaving out canceled ones.
   * pendingFiles counts pending and preparing together. Paused rows add to totalFiles, totalBytes
   * and downloadedBytes but to none of the per-status counts.
   */
  public override suspend fun getStats(taskId: String): TaskStats {
    // Example: rows completed (fileSize 100, downloadedBytes 100), failed (50, 10) and canceled
    // (200, 0) give totalFiles 2, completedFiles 1, failedFiles 1, pendingFiles 0,
    // downloadingFiles 0, totalBytes 150 and downloadedBytes 110, because the WHERE clause filters
    // out the canceled row before any sum.
    val _sql: String = """
        |
        |        SELECT
        |            COUNT(*) as totalFiles,
        |            SUM(CASE WHEN status = 'completed' THEN 1 ELSE 0 END) as completedFiles,
        |            SUM(CASE WHEN status = 'failed' THEN 1 ELSE 0 END) as failedFiles,
        |            SUM(CASE WHEN status IN ('pending', 'preparing') THEN 1 ELSE 0 END) as pendingFiles,
        |            SUM(CASE WHEN status = 'downloading' THEN 1 ELSE 0 END) as downloadingFiles,
        |            SUM(fileSize) as totalBytes,
        |            SUM(downloadedBytes) as downloadedBytes
        |        FROM file_downloads
        |        WHERE taskId = ? AND status != 'canceled'
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // Columns are read by fixed position, 0 to 6, in the order the SELECT lists them.
        // Reordering the select list without changing these numbers would feed values to the wrong
        // TaskStats fields.
        val _columnIndexOfTotalFiles: Int = 0
        val _columnIndexOfCompletedFiles: Int = 1
        val _columnIndexOfFailedFiles: Int = 2
        val _columnIndexOfPendingFiles: Int = 3
        val _columnIndexOfDownloadingFiles: Int = 4
        val _columnIndexOfTotalBytes: Int = 5
        val _columnIndexOfDownloadedBytes: Int = 6
        val _result: TaskStats
        // An aggregate without GROUP BY yields one row even when the task has no rows. In that
        // case COUNT is 0 and the SUM columns are NULL, which getLong reads here without an isNull
        // check.
        if (_stmt.step()) {
          val _tmpTotalFiles: Int
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpPendingFiles: Int
          _tmpPendingFiles = _stmt.getLong(_columnIndexOfPendingFiles).toInt()
          val _tmpDownloadingFiles: Int
          _tmpDownloadingFiles = _stmt.getLong(_columnIndexOfDownloadingFiles).toInt()
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          // TaskStats arguments are positional and follow the SELECT order.
          _result =
              TaskStats(_tmpTotalFiles,_tmpCompletedFiles,_tmpFailedFiles,_tmpPendingFiles,_tmpDownloadingFiles,_tmpTotalBytes,_tmpDownloadedBytes)
        } else {
          // Reached only if step finds no row, which the single-row aggregate above is not
          // expected to allow; error throws IllegalStateException with this message.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.telrerio.uploaddownload.download.db.TaskStats'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows in downloading or preparing across every task, not just one.
   */
  public override suspend fun getDownloadingCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM file_downloads WHERE status IN ('downloading', 'preparing')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Same query and result as getCountByTaskId: all of the task's rows, canceled ones included.
   */
  public override suspend fun countAll(taskId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM file_downloads WHERE taskId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Counts the task's rows other than canceled ones, the same set that getStats reports as
   * totalFiles.
   */
  public override suspend fun countNotCanceled(taskId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM file_downloads WHERE taskId = ? AND status != 'canceled'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Sums downloadedBytes over all of the task's rows, canceled ones included, unlike getStats. SUM
   * over no rows gives NULL, and the isNull check below turns that into null, so a task with no
   * rows gives null instead of 0.
   */
  public override suspend fun getTotalDownloadedBytes(taskId: String): Long? {
    val _sql: String = "SELECT SUM(downloadedBytes) FROM file_downloads WHERE taskId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          // Fallback for a missing row, which the aggregate is not expected to produce.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists each task that has at least one failed row, once each because of DISTINCT. The order is
   * not fixed, and an empty list means no failures in any task.
   */
  public override suspend fun getTaskIdsWithFailedFiles(): List<String> {
    val _sql: String = "SELECT DISTINCT taskId FROM file_downloads WHERE status = 'failed'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // taskId is the only selected column, so it sits at index 0.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status and updatedAt with no condition on the current status, so unlike
   * markPendingPreparing it can move a row from any state to any other. An unknown fileTaskId
   * changes no row and raises no error, and the method does not report how many rows changed.
   */
  public override suspend fun updateStatus(
    fileTaskId: String,
    status: String,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_downloads SET status = ?, updatedAt = ? WHERE fileTaskId = ?"
    // Prepared on the writable connection inside the transaction opened by performSuspending; the
    // statement text is fixed, so nothing is assembled per call.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, fileTaskId)
      // For an UPDATE a single step runs the whole statement; no rows are returned.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Moves one row from pending to preparing and returns how many rows changed. The status
   * condition makes it a check-and-set: the first call on a pending row returns 1, while a second
   * call, or a call on a row already preparing, downloading or absent, returns 0 and changes
   * nothing. A caller can go on with a file only when it gets 1.
   */
  public override suspend fun markPendingPreparing(fileTaskId: String, updatedAt: Long): Int =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'preparing', updatedAt = ?
        |        WHERE fileTaskId = ? AND status = 'pending'
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // updatedAt is the first placeholder because it appears in the SET clause, before fileTaskId
      // in WHERE.
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
      // getTotalChangedRows reads the connection's count of rows changed by its latest statement,
      // so it must run right after step and before anything else on this connection. Its value
      // becomes the result of the try expression, and the finally block closes the statement
      // without altering it.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Moves one row from preparing to downloading only while it is still preparing, and returns the
   * changed-row count, 1 or 0. A row reset to pending or paused between the two transitions yields
   * 0, so the caller learns that its earlier claim is gone.
   */
  public override suspend fun markPreparingDownloading(fileTaskId: String, updatedAt: Long): Int =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'downloading', updatedAt = ?
        |        WHERE fileTaskId = ? AND status = 'preparing'
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
      // Same changed-row read as in markPendingPreparing, taken on the same connection immediately
      // after step.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes status, both error fields, retryCount and updatedAt in one unconditional statement.
   * retryCount is stored as passed and is not incremented here, so the caller computes the new
   * count. Passing null for an error field clears it to NULL.
   */
  public override suspend fun updateStatusWithError(
    fileTaskId: String,
    status: String,
    errorCode: String?,
    errorMessage: String?,
    retryCount: Int,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = ?, errorCode = ?, errorMessage = ?, retryCount = ?, updatedAt = ?
        |        WHERE fileTaskId = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // errorCode and errorMessage are nullable, so each gets bindNull when null. The five SET
      // values are bound in SET order, and fileTaskId comes last at 6.
      if (errorCode == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, errorCode)
      }
      _argIndex = 3
      if (errorMessage == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, errorMessage)
      }
      _argIndex = 4
      _stmt.bindLong(_argIndex, retryCount.toLong())
      _argIndex = 5
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 6
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores downloadedBytes as an absolute value that replaces the old one instead of adding to it,
   * so callers pass the total so far. Nothing here compares it with fileSize.
   */
  public override suspend fun updateDownloadedBytes(
    fileTaskId: String,
    downloadedBytes: Long,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_downloads SET downloadedBytes = ?, updatedAt = ? WHERE fileTaskId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, downloadedBytes)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces downloadUrl; passing null stores NULL. Only this row's downloadUrl and updatedAt
   * move.
   */
  public override suspend fun updateDownloadUrl(
    fileTaskId: String,
    downloadUrl: String?,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_downloads SET downloadUrl = ?, updatedAt = ? WHERE fileTaskId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (downloadUrl == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, downloadUrl)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores or clears downloadId. A value makes the row visible to getByDownloadId and, while
   * status is downloading, to getActiveSystemDownloads; null removes it from both.
   */
  public override suspend fun updateDownloadId(
    fileTaskId: String,
    downloadId: Long?,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_downloads SET downloadId = ?, updatedAt = ? WHERE fileTaskId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (downloadId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, downloadId)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces localPath, which is non-null on the entity, so only a String is accepted. exported
   * stays as it is, unlike in updateExportStatus, which sets both.
   */
  public override suspend fun updateLocalPath(
    fileTaskId: String,
    localPath: String,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_downloads SET localPath = ?, updatedAt = ? WHERE fileTaskId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, localPath)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces tempPath; the other path and status columns stay unchanged.
   */
  public override suspend fun updateTempPath(
    fileTaskId: String,
    tempPath: String,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_downloads SET tempPath = ?, updatedAt = ? WHERE fileTaskId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, tempPath)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores exported as 1 or 0 and moves updatedAt; localPath is untouched.
   */
  public override suspend fun updateExported(
    fileTaskId: String,
    exported: Boolean,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_downloads SET exported = ?, updatedAt = ? WHERE fileTaskId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Same 1/0 encoding as bind in the insert adapter, so readers decode it the same way.
      val _tmp: Int = if (exported) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets localPath and exported together in one UPDATE, so no reader sees the new path with the
   * old flag or the other way round.
   */
  public override suspend fun updateExportStatus(
    fileTaskId: String,
    localPath: String,
    exported: Boolean,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET localPath = ?, exported = ?, updatedAt = ?
        |        WHERE fileTaskId = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, localPath)
      _argIndex = 2
      val _tmp: Int = if (exported) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 4
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns every failed row of the task to pending and clears downloadUrl, errorCode and
   * errorMessage. retryCount, downloadId, downloadedBytes and the paths are kept, so counts built
   * up before the reset survive, unlike in resetAllFailedFiles.
   */
  public override suspend fun resetFailedFiles(taskId: String, updatedAt: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'pending', downloadUrl = NULL, errorCode = NULL, errorMessage = NULL, updatedAt = ?
        |        WHERE taskId = ? AND status = 'failed'
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns failed rows of every task to pending, clearing the same columns as resetFailedFiles
   * and also setting retryCount to 0. Only updatedAt is bound, and no task filter is applied.
   */
  public override suspend fun resetAllFailedFiles(updatedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'pending', downloadUrl = NULL, errorCode = NULL, errorMessage = NULL, retryCount = 0, updatedAt = ?
        |        WHERE status = 'failed'
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedAt)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Puts a task's downloading and preparing rows back to pending. downloadId is left as stored, so
   * those rows can still be found by getByDownloadId, whereas markDownloadingFilesPaused clears
   * it.
   */
  public override suspend fun resetDownloadingFiles(taskId: String, updatedAt: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'pending', updatedAt = ?
        |        WHERE taskId = ? AND status IN ('downloading', 'preparing')
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Pauses the task's downloading and preparing rows and clears their downloadId, so
   * getByDownloadId and getActiveSystemDownloads no longer return them. Pending rows stay pending.
   */
  public override suspend fun markDownloadingFilesPaused(taskId: String, updatedAt: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'paused', downloadId = NULL, updatedAt = ?
        |        WHERE taskId = ? AND status IN ('downloading', 'preparing')
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Like markDownloadingFilesPaused but also pauses pending rows, so once it runs, getPendingFiles
   * returns nothing for the task until resetPausedFiles runs.
   */
  public override suspend fun markActiveFilesPaused(taskId: String, updatedAt: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'paused', downloadId = NULL, updatedAt = ?
        |        WHERE taskId = ? AND status IN ('pending', 'downloading', 'preparing')
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns only preparing rows to pending; downloading rows keep their status. This reverses
   * markPendingPreparing for rows that never reached downloading.
   */
  public override suspend fun resetPreparingFiles(taskId: String, updatedAt: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'pending', updatedAt = ?
        |        WHERE taskId = ? AND status = 'preparing'
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns paused rows to pending and clears downloadId, downloadUrl and both error fields;
   * retryCount and downloadedBytes are kept. Rows paused by either pause method come back through
   * here, after which getPendingFiles finds them again.
   */
  public override suspend fun resetPausedFiles(taskId: String, updatedAt: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        """
        |
        |        UPDATE file_downloads
        |        SET status = 'pending', downloadId = NULL, downloadUrl = NULL, errorCode = NULL, errorMessage = NULL, updatedAt = ?
        |        WHERE taskId = ? AND status = 'paused'
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets downloadUrl to NULL for the task's rows whose status is in statuses. The text is built
   * inside the lambda, after the connection is obtained, because the IN list length depends on
   * statuses.size.
   */
  public override suspend fun clearDownloadUrls(
    taskId: String,
    statuses: List<String>,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("""
        |
        |        UPDATE file_downloads
        |        SET downloadUrl = NULL, updatedAt = ?
        |        WHERE taskId = ? AND status IN (
        """.trimMargin())
    val _inputSize: Int = statuses.size
    // One placeholder per status; with [failed, paused] the clause reads IN (?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Placeholder order differs from the read queries: updatedAt comes first because it sits in
      // SET, taskId is second, and statuses start at 3. With [failed, paused], updatedAt is 1,
      // taskId 2, failed 3 and paused 4.
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, taskId)
      _argIndex = 3
      for (_item: String in statuses) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes the row with this fileTaskId; a missing id changes nothing and raises no error.
   */
  public override suspend fun delete(fileTaskId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM file_downloads WHERE fileTaskId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, fileTaskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every row of the task in one statement inside the transaction, so either all of the
   * rows go or none do.
   */
  public override suspend fun deleteByTaskId(taskId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM file_downloads WHERE taskId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every row in file_downloads, across all tasks, with no condition.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM file_downloads"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Exposes the type-converter classes this DAO needs; none are listed.
   */
  public companion object {
    /**
     * Empty because every column maps straight to text, integer or NULL without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
