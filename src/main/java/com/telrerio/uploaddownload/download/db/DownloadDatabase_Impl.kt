package com.telrerio.uploaddownload.download.db

import kotlin.reflect.KClass

import unnamed.DatabaseOpenDelegate
import unnamed.DownloadDaoFactory
import unnamed.FileDownloadDao
import unnamed.FileRecordRepository
import unnamed.kj0
import unnamed.xq5

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class DownloadDatabase_Impl : DownloadDatabase() {
  // DAOs are created on first access
  @JvmField val taskDao: Lazy<Any?> = lazy(DownloadDaoFactory(this, 0))

  /**
   * The factory index picks the DAO. 0 backs getTaskDao and 1 backs getFileDao, so swapping them
   * makes the getter casts fail.
   */
  @JvmField val fileDao: Lazy<Any?> = lazy(DownloadDaoFactory(this, 1))

  override fun f(): kj0 {
    return DatabaseOpenDelegate(this)
  }

  override fun e(): xq5 {
    // Both maps stay empty, so no shadow tables or views are declared.
    val `_shadowTablesMap`: MutableMap<String, String> = mutableMapOf()
    val `_viewTables`: MutableMap<String, Set<String>> = mutableMapOf()
    return xq5(this, `_shadowTablesMap`, `_viewTables`, "download_tasks", "file_downloads")
  }

  public override fun n(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: LinkedHashMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    _typeConvertersMap.put(FileRecordRepository::class, emptyList())
    _typeConvertersMap.put(FileDownloadDao::class, emptyList())
    return _typeConvertersMap
  }

  public override fun l(): Set<Any> {
    val _autoMigrationSpecsSet: MutableSet<Any> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The argument is ignored, and the result is always an empty list.
   */
  public override fun d(autoMigrationSpecs: LinkedHashMap<*, *>): List<Any> {
    val _autoMigrations: MutableList<Any> = mutableListOf()
    return _autoMigrations
  }

  /**
   * This throws ClassCastException if factory index 0 does not produce a FileRecordRepository.
   */
  public override fun getTaskDao(): FileRecordRepository = taskDao.value as FileRecordRepository

  public override fun getFileDao(): FileDownloadDao = fileDao.value as FileDownloadDao
}
