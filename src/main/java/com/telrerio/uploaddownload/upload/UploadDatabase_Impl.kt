/*
 * Room's implementation of UploadDatabase: it wires the open delegate, an invalidation tracker
 * over upload_batches and upload_files, and no converters or auto-migrations, and it holds two
 * DAOs that are created on first use and cast by getFileDao and getBatchDao.
 */
package com.telrerio.uploaddownload.upload

import kotlin.reflect.KClass

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class UploadDatabase_Impl : UploadDatabase() {
  // DAOs are created on first access
  @JvmField val fileDao: Lazy<Any?> = lazy(UploadDaoFactory(this, 0))

  /**
   * Index 1 backs getBatchDao and index 0 backs getFileDao, so swapping them makes both getter
   * casts fail.
   */
  @JvmField val batchDao: Lazy<Any?> = lazy(UploadDaoFactory(this, 1))

  override fun createOpenDelegate(): RoomOpenDelegate {
    return DatabaseOpenDelegate(this)
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    val `_shadowTablesMap`: MutableMap<String, String> = mutableMapOf()
    val `_viewTables`: MutableMap<String, Set<String>> = mutableMapOf()
    // Only the two named tables are tracked, because the shadow and view maps are empty.
    return InvalidationTracker(this, `_shadowTablesMap`, `_viewTables`, "upload_batches", "upload_files")
  }

  /**
   * The narrower LinkedHashMap return type still satisfies the override and keeps insertion order.
   */
  public override fun getRequiredTypeConverterClasses(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: LinkedHashMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    _typeConvertersMap.put(UploadFileDao::class, emptyList())
    _typeConvertersMap.put(UploadBatchDao::class, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // The list is empty, so schema changes are left to the destructive fallback in getInstance.
    return _autoMigrations
  }

  /**
   * Throws ClassCastException if factory index 0 does not produce an UploadFileDao.
   */
  public override fun getFileDao(): UploadFileDao = fileDao.value as UploadFileDao

  public override fun getBatchDao(): UploadBatchDao = batchDao.value as UploadBatchDao
}
