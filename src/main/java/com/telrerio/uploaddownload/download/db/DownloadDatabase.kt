package com.telrerio.uploaddownload.download.db

import unnamed.DatabaseHolder
import unnamed.FileDownloadDao
import unnamed.FileRecordRepository
import unnamed.qx9

abstract class DownloadDatabase : qx9() {
    abstract fun getTaskDao(): FileRecordRepository
    abstract fun getFileDao(): FileDownloadDao

    companion object {
        @JvmField @Volatile var instance: DownloadDatabase? = null
        @JvmField val sharedCache: DatabaseHolder = DatabaseHolder(20)
    }
}
