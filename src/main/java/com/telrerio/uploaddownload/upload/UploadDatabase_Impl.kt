package com.telrerio.uploaddownload.upload

import kotlin.reflect.KClass

import unnamed.BatchDao
import unnamed.DatabaseOpenDelegate
import unnamed.FileDao
import unnamed.UploadDaoFactory
import unnamed.kj0
import unnamed.xq5

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class UploadDatabase_Impl : UploadDatabase() {
  // DAOs are created on first access
  @JvmField val fileDao: Lazy<Any?> = lazy(UploadDaoFactory(this, 0))

  /**
   * Index 0 backs getFileDao and index 1 backs getBatchDao. A mismatch fails at the getter casts.
   */
  @JvmField val batchDao: Lazy<Any?> = lazy(UploadDaoFactory(this, 1))

  override fun f(): kj0 {
    return DatabaseOpenDelegate(this)
  }

  override fun e(): xq5 {
    val `_shadowTablesMap`: MutableMap<String, String> = mutableMapOf()
    val `_viewTables`: MutableMap<String, Set<String>> = mutableMapOf()
    return xq5(this, `_shadowTablesMap`, `_viewTables`, "upload_batches", "upload_files")
  }

  public override fun n(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: LinkedHashMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    _typeConvertersMap.put(FileDao::class, emptyList())
    _typeConvertersMap.put(BatchDao::class, emptyList())
    return _typeConvertersMap
  }

  public override fun l(): Set<Any> {
    val _autoMigrationSpecsSet: MutableSet<Any> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The argument is ignored, and an empty list is always returned.
   */
  public override fun d(autoMigrationSpecs: LinkedHashMap<*, *>): List<Any> {
    val _autoMigrations: MutableList<Any> = mutableListOf()
    return _autoMigrations
  }

  /**
   * This throws ClassCastException if factory index 0 does not produce a FileDao.
   */
  public override fun getFileDao(): FileDao = fileDao.value as FileDao

  public override fun getBatchDao(): BatchDao = batchDao.value as BatchDao
}
