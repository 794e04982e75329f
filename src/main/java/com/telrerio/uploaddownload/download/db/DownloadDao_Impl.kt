/*
 * Stores and reads download task rows in the `download_tasks` SQLite table through Room, mapping
 * each row to a DownloadEntity with eighteen columns. Each query and update method prepares its
 * own statement on a connection that performSuspending or createFlow hands over, binds arguments
 * by 1-based position, runs it, and closes the statement in a finally block; insert goes through a
 * prebuilt adapter instead. Writes run with the read-only flag off and inside a transaction,
 * single-shot reads run read-only without one, and getAllAsFlow re-runs its query whenever Room
 * sees `download_tasks` change. The only state shared across calls is the database handle and the
 * insert adapter built once at construction.
 */
package com.telrerio.uploaddownload.download.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements DownloadDao by running fixed SQL against the RoomDatabase given to the constructor;
 * the suppressions silence warnings about casts and about the underscore-prefixed local names used
 * throughout.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class DownloadDao_Impl(
  __db: RoomDatabase,
) : DownloadDao {
  /**
   * Database every method runs on; performSuspending and createFlow take connections from it, so
   * all reads and writes share its connection handling and its table invalidation tracking.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call, so the INSERT text and the order of bound
   * values are defined in one place.
   */
  private val __insertAdapterOfDownloadEntity: EntityInsertAdapter<DownloadEntity>
  init {
    this.__db = __db
    // The adapter pairs the INSERT statement with a bind function; placeholder positions 1 to 18
    // in createQuery must line up one-to-one with the indices used in bind, or values would land
    // in the wrong columns without any error.
    this.__insertAdapterOfDownloadEntity = object : EntityInsertAdapter<DownloadEntity>() {
      // INSERT OR REPLACE means that a new row clashing with an existing one on a uniqueness
      // constraint deletes the old row and writes this one in its place, instead of making the
      // insert fail.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `download_tasks` (`taskId`,`folderId`,`folderName`,`status`,`totalFiles`,`completedFiles`,`failedFiles`,`downloadedBytes`,`totalBytes`,`apiConfigJson`,`optionsJson`,`downloadBasePath`,`createdAt`,`updatedAt`,`errorCode`,`errorMessage`,`fetchCursor`,`fetchHasMore`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds every field of the entity in the column order of the INSERT above: non-null strings
      // and numbers go in directly, nullable strings go through a null check, and the Boolean is
      // turned into an integer.
      protected override fun bind(statement: SQLiteStatement, entity: DownloadEntity) {
        statement.bindText(1, entity.taskId)
        statement.bindText(2, entity.folderId)
        statement.bindText(3, entity.folderName)
        statement.bindText(4, entity.status)
        // The three file counts are Ints widened to Long because SQLiteStatement only binds 64-bit
        // integers; for example 7 is bound as 7L and is read back as 7 through toInt().
        statement.bindLong(5, entity.totalFiles.toLong())
        statement.bindLong(6, entity.completedFiles.toLong())
        statement.bindLong(7, entity.failedFiles.toLong())
        statement.bindLong(8, entity.downloadedBytes)
        statement.bindLong(9, entity.totalBytes)
        statement.bindText(10, entity.apiConfigJson)
        statement.bindText(11, entity.optionsJson)
        statement.bindText(12, entity.downloadBasePath)
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
        // Nullable columns 15 to 17 are bound with bindNull when the Kotlin value is null, so the
        // stored value is SQL NULL rather than text; the readers test isNull to turn it back into
        // null.
        val _tmpErrorCode: String? = entity.errorCode
        if (_tmpErrorCode == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpErrorCode)
        }
        val _tmpErrorMessage: String? = entity.errorMessage
        if (_tmpErrorMessage == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpErrorMessage)
        }
        val _tmpFetchCursor: String? = entity.fetchCursor
        if (_tmpFetchCursor == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpFetchCursor)
        }
        // SQLite has no Boolean type, so true is stored as 1 and false as 0; the readers treat any
        // non-zero integer as true.
        val _tmp: Int = if (entity.fetchHasMore) 1 else 0
        statement.bindLong(18, _tmp.toLong())
      }
    }
  }

  /**
   * Writes through the adapter with the read-only flag false and inside a transaction; inserting
   * an entity that clashes on a unique constraint leaves a single row holding the newer values,
   * per the REPLACE rule of the statement.
   */
  public override suspend fun insert(task: DownloadEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfDownloadEntity.insert(_connection, task)
  }

  /**
   * Looks up one task by its id and returns null when no row matches.
   */
  public override suspend fun getById(taskId: String): DownloadEntity? {
    val _sql: String = "SELECT * FROM download_tasks WHERE taskId = ?"
    // Runs read-only and outside a transaction; whatever the lambda returns becomes the method's
    // result.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the single placeholder in the WHERE clause; statement indices start at 1, as
        // SQLite requires.
        _stmt.bindText(_argIndex, taskId)
        // Column positions are found by name once before stepping, so the mapping does not depend
        // on the column order that SELECT * produces; a name missing from the table throws here
        // instead of silently reading the wrong column.
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFolderName: Int = getColumnIndexOrThrow(_stmt, "folderName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfDownloadBasePath: Int = getColumnIndexOrThrow(_stmt, "downloadBasePath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfFetchCursor: Int = getColumnIndexOrThrow(_stmt, "fetchCursor")
        val _columnIndexOfFetchHasMore: Int = getColumnIndexOrThrow(_stmt, "fetchHasMore")
        val _result: DownloadEntity?
        if (_stmt.step()) {
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpFolderName: String
          _tmpFolderName = _stmt.getText(_columnIndexOfFolderName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          // The stored 64-bit value is narrowed with toInt(), which keeps only the low 32 bits, so
          // a count above Int.MAX_VALUE would come back wrapped: 2147483648 reads as -2147483648.
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpDownloadBasePath: String
          _tmpDownloadBasePath = _stmt.getText(_columnIndexOfDownloadBasePath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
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
          val _tmpFetchCursor: String?
          if (_stmt.isNull(_columnIndexOfFetchCursor)) {
            _tmpFetchCursor = null
          } else {
            _tmpFetchCursor = _stmt.getText(_columnIndexOfFetchCursor)
          }
          val _tmpFetchHasMore: Boolean
          val _tmp: Int
          // fetchHasMore is read as an integer and compared with 0, so 1 becomes true and 0
          // becomes false, mirroring how the insert adapter and updateFetchState store it.
          _tmp = _stmt.getLong(_columnIndexOfFetchHasMore).toInt()
          _tmpFetchHasMore = _tmp != 0
          // Named arguments tie each local to its constructor parameter, so the entity is filled
          // correctly whatever positions the columns had in the result.
          _result = DownloadEntity(
              taskId = _tmpTaskId,
              folderId = _tmpFolderId,
              folderName = _tmpFolderName,
              status = _tmpStatus,
              totalFiles = _tmpTotalFiles,
              completedFiles = _tmpCompletedFiles,
              failedFiles = _tmpFailedFiles,
              downloadedBytes = _tmpDownloadedBytes,
              totalBytes = _tmpTotalBytes,
              apiConfigJson = _tmpApiConfigJson,
              optionsJson = _tmpOptionsJson,
              downloadBasePath = _tmpDownloadBasePath,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
              errorCode = _tmpErrorCode,
              errorMessage = _tmpErrorMessage,
              fetchCursor = _tmpFetchCursor,
              fetchHasMore = _tmpFetchHasMore,
          )
        } else {
          // No row matched the given taskId.
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws part-way through.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every task with the largest createdAt first; an empty table gives an empty list, never
   * null.
   */
  public override suspend fun getAll(): List<DownloadEntity> {
    val _sql: String = "SELECT * FROM download_tasks ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These name lookups run once per call, before the row loop, rather than once per row.
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFolderName: Int = getColumnIndexOrThrow(_stmt, "folderName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfDownloadBasePath: Int = getColumnIndexOrThrow(_stmt, "downloadBasePath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfFetchCursor: Int = getColumnIndexOrThrow(_stmt, "fetchCursor")
        val _columnIndexOfFetchHasMore: Int = getColumnIndexOrThrow(_stmt, "fetchHasMore")
        // Rows collect into a fresh list that is handed back to the caller once stepping is done.
        val _result: MutableList<DownloadEntity> = mutableListOf()
        // step() moves forward one row at a time and returns false after the last one, which ends
        // the loop; the indices found above are reused for every row.
        while (_stmt.step()) {
          val _item: DownloadEntity
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpFolderName: String
          _tmpFolderName = _stmt.getText(_columnIndexOfFolderName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpDownloadBasePath: String
          _tmpDownloadBasePath = _stmt.getText(_columnIndexOfDownloadBasePath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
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
          val _tmpFetchCursor: String?
          if (_stmt.isNull(_columnIndexOfFetchCursor)) {
            _tmpFetchCursor = null
          } else {
            _tmpFetchCursor = _stmt.getText(_columnIndexOfFetchCursor)
          }
          val _tmpFetchHasMore: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFetchHasMore).toInt()
          _tmpFetchHasMore = _tmp != 0
          _item = DownloadEntity(
              taskId = _tmpTaskId,
              folderId = _tmpFolderId,
              folderName = _tmpFolderName,
              status = _tmpStatus,
              totalFiles = _tmpTotalFiles,
              completedFiles = _tmpCompletedFiles,
              failedFiles = _tmpFailedFiles,
              downloadedBytes = _tmpDownloadedBytes,
              totalBytes = _tmpTotalBytes,
              apiConfigJson = _tmpApiConfigJson,
              optionsJson = _tmpOptionsJson,
              downloadBasePath = _tmpDownloadBasePath,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
              errorCode = _tmpErrorCode,
              errorMessage = _tmpErrorMessage,
              fetchCursor = _tmpFetchCursor,
              fetchHasMore = _tmpFetchHasMore,
          )
          // Rows are appended in the order SQLite returns them, which the ORDER BY makes
          // descending by createdAt.
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        // The statement is closed whether the loop finishes or a read throws, so a failed mapping
        // does not leave it open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the tasks whose status equals any string in statuses, largest createdAt first.
   */
  public override suspend fun getByStatuses(statuses: List<String>): List<DownloadEntity> {
    // The SQL is assembled before a connection is taken, because the number of IN placeholders
    // depends on the list size and cannot live in a constant string.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM download_tasks WHERE status IN (")
    val _inputSize: Int = statuses.size
    // Appends one ? per element, separated by commas; for a statuses list of size 3 the clause
    // reads `status IN (?,?,?)`.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY createdAt DESC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the statuses in list order starting at index 1, so the n-th element fills the n-th
        // placeholder; a status listed twice is bound twice but still matches each row only once.
        for (_item: String in statuses) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Name lookups run after all arguments are bound; the result columns are the same as in
        // getAll because both select every column of the table.
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFolderName: Int = getColumnIndexOrThrow(_stmt, "folderName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfDownloadBasePath: Int = getColumnIndexOrThrow(_stmt, "downloadBasePath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfFetchCursor: Int = getColumnIndexOrThrow(_stmt, "fetchCursor")
        val _columnIndexOfFetchHasMore: Int = getColumnIndexOrThrow(_stmt, "fetchHasMore")
        val _result: MutableList<DownloadEntity> = mutableListOf()
        // Same row-to-entity mapping as getAll, applied only to the rows whose status passed the
        // IN filter.
        while (_stmt.step()) {
          val _item_1: DownloadEntity
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpFolderName: String
          _tmpFolderName = _stmt.getText(_columnIndexOfFolderName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpDownloadBasePath: String
          _tmpDownloadBasePath = _stmt.getText(_columnIndexOfDownloadBasePath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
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
          val _tmpFetchCursor: String?
          if (_stmt.isNull(_columnIndexOfFetchCursor)) {
            _tmpFetchCursor = null
          } else {
            _tmpFetchCursor = _stmt.getText(_columnIndexOfFetchCursor)
          }
          val _tmpFetchHasMore: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFetchHasMore).toInt()
          _tmpFetchHasMore = _tmp != 0
          _item_1 = DownloadEntity(
              taskId = _tmpTaskId,
              folderId = _tmpFolderId,
              folderName = _tmpFolderName,
              status = _tmpStatus,
              totalFiles = _tmpTotalFiles,
              completedFiles = _tmpCompletedFiles,
              failedFiles = _tmpFailedFiles,
              downloadedBytes = _tmpDownloadedBytes,
              totalBytes = _tmpTotalBytes,
              apiConfigJson = _tmpApiConfigJson,
              optionsJson = _tmpOptionsJson,
              downloadBasePath = _tmpDownloadBasePath,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
              errorCode = _tmpErrorCode,
              errorMessage = _tmpErrorMessage,
              fetchCursor = _tmpFetchCursor,
              fetchHasMore = _tmpFetchHasMore,
          )
          _result.add(_item_1)
        }
        // An empty list comes back when no task has any of the given statuses.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a cold Flow that runs the newest-first query when collected and runs it again after
   * each change to download_tasks, emitting the whole list every time rather than only the changed
   * rows.
   */
  public override fun getAllAsFlow(): Flow<List<DownloadEntity>> {
    val _sql: String = "SELECT * FROM download_tasks ORDER BY createdAt DESC"
    // The false argument keeps the query outside a transaction; the table-name array is what the
    // flow watches, so writes to other tables do not cause a new emission.
    return createFlow(__db, false, arrayOf("download_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each re-run prepares a new statement and looks the column positions up again, since the
        // statement is closed at the end of every run.
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFolderName: Int = getColumnIndexOrThrow(_stmt, "folderName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfDownloadBasePath: Int = getColumnIndexOrThrow(_stmt, "downloadBasePath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfFetchCursor: Int = getColumnIndexOrThrow(_stmt, "fetchCursor")
        val _columnIndexOfFetchHasMore: Int = getColumnIndexOrThrow(_stmt, "fetchHasMore")
        val _result: MutableList<DownloadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DownloadEntity
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpFolderName: String
          _tmpFolderName = _stmt.getText(_columnIndexOfFolderName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpDownloadBasePath: String
          _tmpDownloadBasePath = _stmt.getText(_columnIndexOfDownloadBasePath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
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
          val _tmpFetchCursor: String?
          if (_stmt.isNull(_columnIndexOfFetchCursor)) {
            _tmpFetchCursor = null
          } else {
            _tmpFetchCursor = _stmt.getText(_columnIndexOfFetchCursor)
          }
          val _tmpFetchHasMore: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFetchHasMore).toInt()
          _tmpFetchHasMore = _tmp != 0
          _item = DownloadEntity(
              taskId = _tmpTaskId,
              folderId = _tmpFolderId,
              folderName = _tmpFolderName,
              status = _tmpStatus,
              totalFiles = _tmpTotalFiles,
              completedFiles = _tmpCompletedFiles,
              failedFiles = _tmpFailedFiles,
              downloadedBytes = _tmpDownloadedBytes,
              totalBytes = _tmpTotalBytes,
              apiConfigJson = _tmpApiConfigJson,
              optionsJson = _tmpOptionsJson,
              downloadBasePath = _tmpDownloadBasePath,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
              errorCode = _tmpErrorCode,
              errorMessage = _tmpErrorMessage,
              fetchCursor = _tmpFetchCursor,
              fetchHasMore = _tmpFetchHasMore,
          )
          _result.add(_item)
        }
        // The list returned here is what the flow emits for this run of the query.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the tasks whose status is one of the four named in the SQL, largest createdAt first.
   */
  public override suspend fun getActiveTasks(): List<DownloadEntity> {
    // The status values are literals in the SQL, so a task with any other status string, such as
    // 'failed' or 'completed', is left out; a new in-progress status would have to be added to
    // this text.
    val _sql: String = "SELECT * FROM download_tasks WHERE status IN ('pending', 'fetching', 'downloading', 'waiting_for_wifi') ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFolderName: Int = getColumnIndexOrThrow(_stmt, "folderName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfCompletedFiles: Int = getColumnIndexOrThrow(_stmt, "completedFiles")
        val _columnIndexOfFailedFiles: Int = getColumnIndexOrThrow(_stmt, "failedFiles")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfApiConfigJson: Int = getColumnIndexOrThrow(_stmt, "apiConfigJson")
        val _columnIndexOfOptionsJson: Int = getColumnIndexOrThrow(_stmt, "optionsJson")
        val _columnIndexOfDownloadBasePath: Int = getColumnIndexOrThrow(_stmt, "downloadBasePath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfFetchCursor: Int = getColumnIndexOrThrow(_stmt, "fetchCursor")
        val _columnIndexOfFetchHasMore: Int = getColumnIndexOrThrow(_stmt, "fetchHasMore")
        val _result: MutableList<DownloadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DownloadEntity
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpFolderId: String
          _tmpFolderId = _stmt.getText(_columnIndexOfFolderId)
          val _tmpFolderName: String
          _tmpFolderName = _stmt.getText(_columnIndexOfFolderName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalFiles: Int
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpCompletedFiles: Int
          _tmpCompletedFiles = _stmt.getLong(_columnIndexOfCompletedFiles).toInt()
          val _tmpFailedFiles: Int
          _tmpFailedFiles = _stmt.getLong(_columnIndexOfFailedFiles).toInt()
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpApiConfigJson: String
          _tmpApiConfigJson = _stmt.getText(_columnIndexOfApiConfigJson)
          val _tmpOptionsJson: String
          _tmpOptionsJson = _stmt.getText(_columnIndexOfOptionsJson)
          val _tmpDownloadBasePath: String
          _tmpDownloadBasePath = _stmt.getText(_columnIndexOfDownloadBasePath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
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
          val _tmpFetchCursor: String?
          if (_stmt.isNull(_columnIndexOfFetchCursor)) {
            _tmpFetchCursor = null
          } else {
            _tmpFetchCursor = _stmt.getText(_columnIndexOfFetchCursor)
          }
          val _tmpFetchHasMore: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFetchHasMore).toInt()
          _tmpFetchHasMore = _tmp != 0
          _item = DownloadEntity(
              taskId = _tmpTaskId,
              folderId = _tmpFolderId,
              folderName = _tmpFolderName,
              status = _tmpStatus,
              totalFiles = _tmpTotalFiles,
              completedFiles = _tmpCompletedFiles,
              failedFiles = _tmpFailedFiles,
              downloadedBytes = _tmpDownloadedBytes,
              totalBytes = _tmpTotalBytes,
              apiConfigJson = _tmpApiConfigJson,
              optionsJson = _tmpOptionsJson,
              downloadBasePath = _tmpDownloadBasePath,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
              errorCode = _tmpErrorCode,
              errorMessage = _tmpErrorMessage,
              fetchCursor = _tmpFetchCursor,
              fetchHasMore = _tmpFetchHasMore,
          )
          _result.add(_item)
        }
        // The list is empty when no task is in any of the four listed statuses.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets a new status and timestamp on one task; a taskId that matches no row changes nothing and
   * raises no error, since the outcome of step() is not checked.
   */
  public override suspend fun updateStatus(
    taskId: String,
    status: String,
    updatedAt: Long,
  ) {
    // Placeholders: 1 is status, 2 is updatedAt, 3 is taskId, matching the bind order below.
    val _sql: String = "UPDATE download_tasks SET status = ?, updatedAt = ? WHERE taskId = ?"
    // Runs as a write inside a transaction, so the status and timestamp are applied together or
    // not at all.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, taskId)
        // Executes the update; an UPDATE returns no rows, so step() has nothing to read
        // afterwards.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status, both error fields and the timestamp in one statement, so no read can see the new
   * status paired with old error details.
   */
  public override suspend fun updateStatusWithError(
    taskId: String,
    status: String,
    errorCode: String?,
    errorMessage: String?,
    updatedAt: Long,
  ) {
    // trimMargin removes everything up to and including each leading '|', leaving SQL with blank
    // leading and trailing lines that SQLite ignores.
    val _sql: String = """
        |
        |        UPDATE download_tasks
        |        SET status = ?, errorCode = ?, errorMessage = ?, updatedAt = ?
        |        WHERE taskId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        // Passing null for errorCode or errorMessage writes SQL NULL, which lets a caller clear an
        // earlier error while changing status.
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
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 5
        _stmt.bindText(_argIndex, taskId)
        // The WHERE clause limits the change to the one row with this taskId; no other task is
        // touched.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records the task's total file count and total byte size together with a new timestamp.
   */
  public override suspend fun updateTotalFiles(
    taskId: String,
    totalFiles: Int,
    totalBytes: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE download_tasks
        |        SET totalFiles = ?, totalBytes = ?, updatedAt = ?
        |        WHERE taskId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // totalFiles is widened to Long for binding; totalBytes and updatedAt are already Long and
        // go in unchanged.
        _stmt.bindLong(_argIndex, totalFiles.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, totalBytes)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindText(_argIndex, taskId)
        // Both totals are replaced outright, not added to what is already stored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds one to completedFiles for a task and refreshes its timestamp.
   */
  public override suspend fun incrementCompletedFiles(taskId: String, updatedAt: Long) {
    // The increment happens inside SQL (completedFiles + 1) rather than as a Kotlin read followed
    // by a write, so two calls each add one even when they run close together: starting from 4,
    // two calls leave 6.
    val _sql: String = """
        |
        |        UPDATE download_tasks
        |        SET completedFiles = completedFiles + 1, updatedAt = ?
        |        WHERE taskId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        // A taskId with no row makes this a no-op; no new row is created.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds one to failedFiles for a task using the same in-SQL increment as incrementCompletedFiles,
   * so counts are not lost between overlapping calls.
   */
  public override suspend fun incrementFailedFiles(taskId: String, updatedAt: Long) {
    val _sql: String = """
        |
        |        UPDATE download_tasks
        |        SET failedFiles = failedFiles + 1, updatedAt = ?
        |        WHERE taskId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        // Only updatedAt and taskId are bound; the new count is computed by SQLite from the stored
        // value.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites downloadedBytes with the value given rather than adding to it, so passing 1000 and
   * then 2000 leaves 2000, not 3000.
   */
  public override suspend fun updateDownloadedBytes(
    taskId: String,
    downloadedBytes: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE download_tasks
        |        SET downloadedBytes = ?, updatedAt = ?
        |        WHERE taskId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, downloadedBytes)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, taskId)
        // The row is chosen by taskId alone; downloadedBytes is not compared with totalBytes here.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces the stored apiConfigJson text exactly as given; its contents are not parsed or
   * checked here.
   */
  public override suspend fun updateApiConfig(
    taskId: String,
    apiConfigJson: String,
    updatedAt: Long,
  ) {
    val _sql: String = "UPDATE download_tasks SET apiConfigJson = ?, updatedAt = ? WHERE taskId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, apiConfigJson)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, taskId)
        // Runs as a write inside a transaction, like the other updates, so the text and timestamp
        // change together.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores fetchCursor and fetchHasMore for a task in one statement, so the two values always
   * change together.
   */
  public override suspend fun updateFetchState(
    taskId: String,
    cursor: String?,
    hasMore: Boolean,
    updatedAt: Long,
  ) {
    val _sql: String = "UPDATE download_tasks SET fetchCursor = ?, fetchHasMore = ?, updatedAt = ? WHERE taskId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null cursor is bound as SQL NULL, which getById and the list queries read back as
        // null.
        if (cursor == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, cursor)
        }
        _argIndex = 2
        // hasMore is stored as 1 or 0, the same encoding the insert adapter uses for this column.
        val _tmp: Int = if (hasMore) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Resets fetchCursor to NULL and fetchHasMore to 0 for a task; unlike updateFetchState these
   * values are fixed in the SQL, so only the timestamp and the id are bound.
   */
  public override suspend fun clearFetchState(taskId: String, updatedAt: Long) {
    val _sql: String = "UPDATE download_tasks SET fetchCursor = NULL, fetchHasMore = 0, updatedAt = ? WHERE taskId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        // Calling this on a task whose fetch fields are already cleared still rewrites updatedAt.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves one task back to 'downloading' and clears failedFiles and both error fields, but only
   * while its current status is 'failed' or 'completed'.
   */
  public override suspend fun resetStatusForRetry(taskId: String, updatedAt: Long) {
    // The status test in the WHERE clause makes the call a no-op for any other status, so a task
    // already 'downloading' or 'pending' keeps its counters, errors and timestamp; completedFiles,
    // downloadedBytes and the fetch fields are left as they were in every case.
    val _sql: String = """
        |
        |        UPDATE download_tasks
        |        SET status = 'downloading', failedFiles = 0, errorCode = NULL, errorMessage = NULL, updatedAt = ?
        |        WHERE taskId = ? AND status IN ('failed', 'completed')
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        // No error is raised when the guard filters the row out, so the caller cannot tell from
        // this method whether the reset took effect.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row for one task; deleting an id that has no row changes nothing and does not
   * fail.
   */
  public override suspend fun delete(taskId: String) {
    val _sql: String = "DELETE FROM download_tasks WHERE taskId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // Runs as a write transaction, which also makes getAllAsFlow collectors receive a fresh
        // list once the row is gone.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in download_tasks in one statement; the table itself remains.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM download_tasks"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE without a WHERE clause has no arguments, so the statement is stepped straight
        // away.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists the type converter classes this DAO needs; the list is empty because every column maps
     * directly to String, Long, Int or Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
