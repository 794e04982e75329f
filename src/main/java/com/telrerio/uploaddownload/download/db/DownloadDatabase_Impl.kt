/*
 * Room's implementation of DownloadDatabase: it supplies the open delegate, an invalidation
 * tracker over both tables and empty converter and auto-migration lists, and holds two lazily
 * built DAOs that the abstract getters cast to their types.
 */
package com.telrerio.uploaddownload.download.db

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass

import androidx.room.InvalidationTracker as xq5
import androidx.room.RoomOpenDelegateMarker as kj0
import unnamed.DatabaseOpenDelegate
import unnamed.DownloadDaoFactory

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class DownloadDatabase_Impl : DownloadDatabase() {
  // DAOs are created on first access
  @JvmField val taskDao: Lazy<Any?> = lazy(DownloadDaoFactory(this, 0))

  /**
   * The factory index picks the DAO. 0 backs downloadDao and 1 backs fileDao, so swapping them
   * makes the getter casts fail.
   */
  @JvmField val fileDao: Lazy<Any?> = lazy(DownloadDaoFactory(this, 1))

  /**
   * Room calls this when it opens the database; the delegate is built around this instance.
   */
  override fun createOpenDelegate(): kj0 {
    return DatabaseOpenDelegate(this)
  }

  override fun createInvalidationTracker(): xq5 {
    val `_shadowTablesMap`: MutableMap<String, String> = mutableMapOf()
    val `_viewTables`: MutableMap<String, Set<String>> = mutableMapOf()
    // The shadow and view maps are empty, so change notifications cover only download_tasks and
    // file_downloads.
    return xq5(this, `_shadowTablesMap`, `_viewTables`, "download_tasks", "file_downloads")
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: LinkedHashMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    // Each DAO maps to an empty list, so neither DAO needs a type converter.
    _typeConvertersMap.put(DownloadDao::class, emptyList())
    _typeConvertersMap.put(FileDownloadDao::class, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // No auto-migration specs are declared.
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // No auto-migrations exist, so a version change relies on the destructive fallback set in
    // getInstance.
    return _autoMigrations
  }

  /**
   * This throws ClassCastException if factory index 0 does not produce a DownloadDao.
   */
  public override fun downloadDao(): DownloadDao = taskDao.value as DownloadDao

  /**
   * Lazy caches the DAO, so every call returns the object built on first access.
   */
  public override fun fileDao(): FileDownloadDao = fileDao.value as FileDownloadDao
}
