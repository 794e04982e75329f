/*
 * Creates and drops the upload database's schema for Room's connection-based open path at schema
 * version 1, passing the same fixed string as both identity hashes. Creation adds the two tables,
 * the batchId index and Room's master row. Each open hands the connection to the database's
 * invalidation tracker setup.
 */
package com.telrerio.uploaddownload.upload

import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * The open delegate of UploadDatabase_Impl, in the form Room generates: it creates the two tables
 * of UploadBatchRoom and UploadFileRoom with the column names that the DAOs' SQL uses.
 */
class DatabaseOpenDelegate(private val db: UploadDatabase) : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
    override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS lets this run against a file that already holds the tables without
        // failing.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `upload_batches` (`batchId` TEXT NOT NULL, `folderId` TEXT NOT NULL, `taskName` TEXT, `status` TEXT NOT NULL, `totalFiles` INTEGER NOT NULL, `completedFiles` INTEGER NOT NULL, `failedFiles` INTEGER NOT NULL, `uploadedBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `apiConfigJson` TEXT NOT NULL, `optionsJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`batchId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `upload_files` (`taskId` TEXT NOT NULL, `batchId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `remotePath` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `mimeType` TEXT, `uri` TEXT NOT NULL, `status` TEXT NOT NULL, `uploadedBytes` INTEGER NOT NULL, `serverOffset` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `errorCode` TEXT, `errorMessage` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`taskId`))")
        // Indexes batchId, which the per-batch file queries filter on.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_upload_files_batchId` ON `upload_files` (`batchId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Room keeps the schema's identity hash in this row with id 42, and it has to match the
        // hash passed to the constructor.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // The master table is left in place; only the two data tables are dropped.
        connection.execSQL("DROP TABLE IF EXISTS `upload_batches`")
        connection.execSQL("DROP TABLE IF EXISTS `upload_files`")
    }

    override fun onCreate(connection: SQLiteConnection) {}

    override fun onOpen(connection: SQLiteConnection) = db.initInvalidationTracker(connection)

    override fun onPreMigrate(connection: SQLiteConnection) {}

    override fun onPostMigrate(connection: SQLiteConnection) {}

    /**
     * Reports the schema as valid without inspecting it.
     */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)

    companion object {
        private const val IDENTITY_HASH = "ct_upload_uploads_v1"
    }
}

/**
 * Creates the DAOs of UploadDatabase_Impl on first use: index 0 the file DAO, 1 the batch DAO.
 */
class UploadDaoFactory(private val db: UploadDatabase, private val index: Int) : () -> Any? {
    /**
     * Index 0 gives the file DAO, and any other index gives the batch DAO.
     */
    override fun invoke(): Any? = if (index == 0) UploadFileDao_Impl(db) else UploadBatchDao_Impl(db)
}
