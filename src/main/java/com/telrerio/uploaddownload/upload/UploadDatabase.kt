package com.telrerio.uploaddownload.upload

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection

abstract class UploadDatabase : RoomDatabase() {
    abstract fun getFileDao(): UploadFileDao
    abstract fun getBatchDao(): UploadBatchDao

    // The names the upload manager calls the DAOs by
    fun fileDao(): UploadFileDao = getFileDao()
    fun batchDao(): UploadBatchDao = getBatchDao()

    override fun clearAllTables() = performClear(false, "upload_batches", "upload_files")

    internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    companion object {
        @JvmField @Volatile var instance: UploadDatabase? = null
        @JvmField val sharedCache: DatabaseLock = DatabaseLock(3)

        // One database per process, built on first use (file ct_upload_uploads.db; an older or newer schema is dropped)
        fun getInstance(context: Context): UploadDatabase = instance ?: synchronized(sharedCache) {
            instance ?: Room.databaseBuilder(context.applicationContext, UploadDatabase::class.java, "ct_upload_uploads.db")
                .fallbackToDestructiveMigration(true)
                .build()
                .also { instance = it }
        }
    }
}

/**
 * The lock that UploadDatabase.getInstance builds the database under; kind tells the databases apart.
 */
class DatabaseLock(val kind: Int)
