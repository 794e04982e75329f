/*
 * Supplies Room with the SQL that builds and tears down a database's schema, chosen from the
 * companion's schemas map by the simple name of the database object's superclass. createAllTables
 * runs every statement in map order, so parent tables come before children and each index follows
 * its table. dropAllTables walks only the table names, backwards. onOpen turns on foreign-key
 * enforcement for each connection, and schema validation always reports success.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Room's open delegate for the app's databases (the generated one is not in the sources): creates
 * the tables that the entities and the generated DAOs use, keyed by the database class that
 * [RoomDatabase] subclasses ("DownloadDatabase").
 */
class DatabaseOpenDelegate(private val database: RoomDatabase) :
    RoomOpenDelegate(1, "telrerio-schema-1", "telrerio-schema-1") {

    /**
     * This is a getter, so the lookup runs on every call. getValue throws NoSuchElementException
     * when the superclass name has no entry. For example, a database whose superclass is named
     * DownloadDatabase gets the download tables.
     */
    private val tables: Map<String, String> get() = schemas.getValue(database.javaClass.superclass.simpleName)

    override fun createAllTables(connection: SQLiteConnection) {
        // The map built by linkedMapOf keeps insertion order, which puts the index statements
        // after the file_downloads table they reference. IF NOT EXISTS lets a repeated run leave
        // existing objects alone.
        tables.values.forEach { connection.execSQL(it) }
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // Worked example: the keys download_tasks, file_downloads and three index_ keys filter to
        // the two tables, and reversing them drops file_downloads before its parent
        // download_tasks. SQLite drops a table's indexes along with it.
        tables.keys.filterNot { it.startsWith("index_") }.reversed().forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    override fun onCreate(connection: SQLiteConnection) {}

    override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
    }

    override fun onPreMigrate(connection: SQLiteConnection) {}

    override fun onPostMigrate(connection: SQLiteConnection) {}

    /**
     * Accepts any existing schema without reading it.
     */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)

    companion object {
        /** Per database class: table name to its CREATE statements, parents first. */
        val schemas: MutableMap<String, Map<String, String>> = mutableMapOf(
            "DownloadDatabase" to linkedMapOf(
                "download_tasks" to "CREATE TABLE IF NOT EXISTS `download_tasks` (`taskId` TEXT NOT NULL, `folderId` TEXT NOT NULL, " +
                    "`folderName` TEXT NOT NULL, `status` TEXT NOT NULL, `totalFiles` INTEGER NOT NULL, `completedFiles` INTEGER NOT NULL, " +
                    "`failedFiles` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, " +
                    "`apiConfigJson` TEXT NOT NULL, `optionsJson` TEXT NOT NULL, `downloadBasePath` TEXT NOT NULL, " +
                    "`createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `errorCode` TEXT, `errorMessage` TEXT, " +
                    "`fetchCursor` TEXT, `fetchHasMore` INTEGER NOT NULL, PRIMARY KEY(`taskId`))",
                "file_downloads" to "CREATE TABLE IF NOT EXISTS `file_downloads` (`fileTaskId` TEXT NOT NULL, `taskId` TEXT NOT NULL, " +
                    "`fileId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, " +
                    "`status` TEXT NOT NULL, `downloadedBytes` INTEGER NOT NULL, `downloadUrl` TEXT, `downloadSign` TEXT, " +
                    "`downloadId` INTEGER, `tempPath` TEXT NOT NULL, `localPath` TEXT NOT NULL, `exported` INTEGER NOT NULL, " +
                    "`retryCount` INTEGER NOT NULL, `errorCode` TEXT, `errorMessage` TEXT, `createdAt` INTEGER NOT NULL, " +
                    "`updatedAt` INTEGER NOT NULL, PRIMARY KEY(`fileTaskId`), FOREIGN KEY(`taskId`) REFERENCES " +
                    "`download_tasks`(`taskId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
                "index_file_downloads_taskId" to "CREATE INDEX IF NOT EXISTS `index_file_downloads_taskId` ON `file_downloads` (`taskId`)",
                "index_file_downloads_taskId_status" to "CREATE INDEX IF NOT EXISTS `index_file_downloads_taskId_status` ON `file_downloads` (`taskId`, `status`)",
                "index_file_downloads_fileId_taskId" to "CREATE INDEX IF NOT EXISTS `index_file_downloads_fileId_taskId` ON `file_downloads` (`fileId`, `taskId`)"
            )
        )
    }
}
