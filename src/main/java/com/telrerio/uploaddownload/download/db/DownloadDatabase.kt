/*
 * Declares the Room database of download tasks and file downloads, with one process-wide instance
 * built lazily under a lock.
 */
package com.telrerio.uploaddownload.download.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class DownloadDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao
    abstract fun fileDao(): FileDownloadDao

    override fun clearAllTables() {
        // Empties only the two tables named here, so any new table must be listed here too.
        performClear(true, "download_tasks", "file_downloads")
    }

    companion object {
        @JvmField @Volatile var instance: DownloadDatabase? = null
        @JvmField val sharedCache: Any = Any()

        fun getInstance(context: Context, databaseName: String = "ctfile_download_db"): DownloadDatabase =
            instance ?: synchronized(sharedCache) {
                // Re-checked inside the lock so that two racing first callers build only one
                // database; once an instance exists, databaseName is ignored.
                instance ?: Room.databaseBuilder(
                    context.applicationContext, DownloadDatabase::class.java, databaseName
                ).fallbackToDestructiveMigration(true).build().also { instance = it }
            }
    }
}
