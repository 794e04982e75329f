package com.telrerio.uploaddownload.upload

import unnamed.BatchDao
import unnamed.DatabaseLock
import unnamed.FileDao
import unnamed.qx9

abstract class UploadDatabase : qx9() {
    abstract fun getFileDao(): FileDao
    abstract fun getBatchDao(): BatchDao

    companion object {
        @JvmField @Volatile var instance: UploadDatabase? = null
        @JvmField val sharedCache: DatabaseLock = DatabaseLock(3)
    }
}
