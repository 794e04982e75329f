// Stand-in for Android's media store (the device's MediaStore provider, authority "media"), which
// Robolectric does not fill: it answers queries of content://media/external/{images/media,video/media,file}
// (and single items by id) over the files of one folder, images and videos by MIME type, every file in
// "file". Selection, sort, limit and offset run in SQLite over a table of the folder's files; item URIs
// open the file itself. The example host and the tests register it with Robolectric's ProviderController.
package stubs.mediastore

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection

class MediaStoreProvider(private val folder: File) : ContentProvider() {
  override fun onCreate() = true

  private fun tableOf(uri: Uri): String? = uri.pathSegments.let { segments ->
    when {
      segments.size >= 3 && segments[1] == "images" && segments[2] == "media" -> "image/"
      segments.size >= 3 && segments[1] == "video" && segments[2] == "media" -> "video/"
      segments.size >= 2 && segments[1] == "file" -> ""
      else -> null
    }
  }

  /** The item id when the URI names one item: its last segment after the table's own. */
  private fun itemId(uri: Uri): Long? {
    val tableSegments = if (uri.pathSegments.getOrNull(1) == "file") 2 else 3
    return if (uri.pathSegments.size > tableSegments) uri.lastPathSegment?.toLongOrNull() else null
  }

  private fun files(mimePrefix: String): List<File> =
    (folder.listFiles() ?: emptyArray()).filter { it.isFile && mimeTypeOf(it).startsWith(mimePrefix) }.sortedBy { it.name }

  override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor? {
    val mimePrefix = tableOf(uri) ?: return null
    val args = queryArgs ?: Bundle()
    val db = SQLiteDatabase.create(null)
    try {
      db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, _data TEXT)")
      for (file in files(mimePrefix)) {
        val seconds = file.lastModified() / 1000L
        db.insert("files", null, ContentValues().apply {
          put("_id", idOf(file))
          put("_display_name", file.name)
          put("_size", file.length())
          put("mime_type", mimeTypeOf(file))
          put("date_added", seconds)
          put("date_modified", seconds)
          put("datetaken", file.lastModified())
          put("_data", file.absolutePath)
        })
      }
      val conditions = listOfNotNull(args.getString("android:query-arg-sql-selection"), itemId(uri)?.let { "_id = $it" })
      val sortColumns = args.getStringArray("android:query-arg-sort-columns")
      val order = args.getString("android:query-arg-sql-sort-order")
        ?: sortColumns?.joinToString(",") { it + if (args.getInt("android:query-arg-sort-direction") == 1) " DESC" else " ASC" }
      val limit = if (args.containsKey("android:query-arg-limit")) {
        "${args.getInt("android:query-arg-offset")},${args.getInt("android:query-arg-limit")}"
      } else {
        null
      }
      db.query(
        "files", projection, conditions.joinToString(" AND ") { "($it)" }.ifEmpty { null },
        args.getStringArray("android:query-arg-sql-selection-args"), null, null, order, limit,
      ).use { found ->
        // The rows are copied out, so the in-memory table can be closed now.
        val copy = MatrixCursor(found.columnNames)
        while (found.moveToNext()) {
          copy.addRow((0 until found.columnCount).map { if (found.getType(it) == Cursor.FIELD_TYPE_INTEGER) found.getLong(it) else found.getString(it) })
        }
        return copy
      }
    } finally {
      db.close()
    }
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
    query(uri, projection, Bundle().apply {
      putString("android:query-arg-sql-selection", selection)
      putStringArray("android:query-arg-sql-selection-args", selectionArgs)
      putString("android:query-arg-sql-sort-order", sortOrder)
    }, null)

  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
    val id = itemId(uri) ?: throw FileNotFoundException(uri.toString())
    val file = files(tableOf(uri) ?: "").firstOrNull { idOf(it) == id } ?: throw FileNotFoundException(uri.toString())
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
  }

  override fun getType(uri: Uri): String? = null
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null
  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

  companion object {
    /** A file keeps its id while it exists, whatever else comes and goes: one from its name. */
    fun idOf(file: File): Long = (file.name.hashCode().toLong() and 0x7fffffffL) + 1

    private val TYPES = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "mp4" to "video/mp4", "pdf" to "application/pdf", "txt" to "text/plain")

    fun mimeTypeOf(file: File): String =
      TYPES[file.extension.lowercase()] ?: URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
  }
}
