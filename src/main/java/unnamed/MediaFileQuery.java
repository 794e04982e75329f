/*
 * Lists photos, videos and documents as AssetRecord lists, with paging by limit and offset and an
 * optional modified-after cutoff in milliseconds. Photos and videos go to MediaStore through
 * queryMedia. Documents either walk a chosen document tree with DocumentFile or query MediaStore's
 * files table, filtered by MIME type and size. Each MediaStore path builds its Bundle with
 * buildQueryArgs, then readItems turns the cursor into records through cursorToItem and closes it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class MediaFileQuery {

    public final Context context;

    public MediaFileQuery(Context context) {
        this.context = context;
    }

    /**
     * Packs a selection, its ? arguments, paging and a sort on date_modified into a Bundle keyed
     * by the ContentResolver query-arg names. Direction 1 is descending, so the newest modified
     * rows come first. The args array must hold one value per ? in the selection, in the same
     * order.
     */
    public static Bundle buildQueryArgs(
        String sqlSelection,
        String[] sqlSelectionArgs,
        int limit,
        int offset
    ) {
        Bundle queryArgs = new Bundle();
        queryArgs.putString("android:query-arg-sql-selection", sqlSelection);
        queryArgs.putStringArray("android:query-arg-sql-selection-args", sqlSelectionArgs);
        queryArgs.putStringArray("android:query-arg-sort-columns", new String[] { "date_modified" });
        queryArgs.putInt("android:query-arg-sort-direction", 1);
        queryArgs.putInt("android:query-arg-limit", limit);
        queryArgs.putInt("android:query-arg-offset", offset);
        return queryArgs;
    }

    /**
     * MIME allow-list used for documents when the caller passes null; the list returned is
     * fixed-size.
     */
    public static List<String> supportedDocumentMimeTypes() {
        return Arrays.asList(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain",
            "text/csv",
            "text/markdown",
            "application/rtf",
            "application/epub+zip"
        );
    }

    /**
     * A null cursor gives an empty list. Each row goes through cursorToItem, and a row that throws
     * an Exception, such as a missing column, is dropped while the rest are still read. The cursor
     * is closed in finally on every path, including when moving the cursor fails and the error
     * propagates.
     */
    public static List<AssetRecord> readItems(Cursor cursor, Uri contentUri, String type) {
        List<AssetRecord> items = new ArrayList<>();
        Throwable failure = null;
        try {
            if (cursor == null) {
                return Collections.emptyList();
            }
            while (cursor.moveToNext()) {
                try {
                    items.add(cursorToItem(cursor, contentUri, type));
                } catch (Exception ignored) {
                    // Rows that cannot be read are skipped
                }
            }
            return items;
        } catch (Throwable t) {
            failure = t;
            throw t;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Columns are found by name with getColumnIndexOrThrow, so a cursor lacking one of them throws
     * IllegalArgumentException for that row.
     */
    public static AssetRecord cursorToItem(Cursor cursor, Uri contentUri, String type) {
        long mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
        // A null display name falls back to the numeric id, for example "42".
        if (displayName == null) {
            displayName = String.valueOf(mediaId);
        }
        long assetSize = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
        long dateTakenSeconds = cursor.getLong(cursor.getColumnIndexOrThrow("datetaken"));
        long dateAddedSeconds = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
        long dateModifiedSeconds = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
        
        // A positive datetaken is used unchanged; otherwise date_added is multiplied by 1000, so a
        // date_added of 5 gives 5000.
        long dateTakenMs = dateTakenSeconds > 0 ? dateTakenSeconds : (dateAddedSeconds * 1000L);
        long dateModifiedMs = dateModifiedSeconds * 1000L;
        
        Uri itemUri = Uri.withAppendedPath(contentUri, String.valueOf(mediaId));
        // Photo ids stay bare, such as "42", while other types get a prefix, such as "video:42".
        String finalId = type.equals("photo") ? String.valueOf(mediaId) : (type + ":" + mediaId);
        
        // A date_modified of zero or less makes the taken time stand in as the modified time.
        return new AssetRecord(
            finalId,
            Objects.requireNonNull(itemUri.toString()),
            displayName,
            assetSize,
            mimeType,
            dateTakenMs,
            dateModifiedMs > 0 ? dateModifiedMs : dateTakenMs,
            type,
            null,
            null
        );
    }

    public List<AssetRecord> queryMedia(Uri contentUri, String type, long modifiedAfter, int limit, int offset) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[] {
            "_id",
            "_display_name",
            "_size",
            "mime_type",
            "date_added",
            "date_modified",
            "datetaken"
        };
        
        // Steps the millisecond cutoff back one second, then truncates it to whole seconds, so a
        // row modified in the boundary second still matches. For example, 10500 becomes 9500 and
        // then 9. With no cutoff, meaning 0 or less, the value is -1, and any non-negative date
        // passes.
        long timestampSeconds = modifiedAfter > 0 ? (Math.max(0L, modifiedAfter - 1000L) / 1000L) : -1L;
        // A row matches if either its modified time or its added time is newer than the cutoff.
        String sqlSelection = "(date_modified > ? OR date_added > ?)";
        String[] sqlSelectionArgs = new String[] {
            String.valueOf(timestampSeconds),
            String.valueOf(timestampSeconds)
        };

        Cursor cursor = resolver.query(
            contentUri,
            projection,
            buildQueryArgs(sqlSelection, sqlSelectionArgs, limit, offset),
            null
        );
        return readItems(cursor, contentUri, type);
    }

    public List<AssetRecord> queryItems(
        String type,
        long modifiedAfter,
        int limit,
        int offset,
        List<String> mimeTypes,
        Long maxBytes,
        String folderUri
    ) {
        switch (type) {
            case "photo":
                return queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo", modifiedAfter, limit, offset);
            case "video":
                return queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", modifiedAfter, limit, offset);
            case "document":
                // Size cap of 50 MiB, or 52428800 bytes, used when maxBytes is null.
                long defaultMaxBytes = 50 * 1024 * 1024L;
                Context ctx = context;
                
                // A non-empty folder URI selects the tree walk; otherwise the MediaStore files
                // table is queried.
                if (folderUri != null && !folderUri.isEmpty()) {
                    Uri folderParsedUri = Uri.parse(folderUri);
                    DocumentFile root = DocumentFile.fromTreeUri(ctx, folderParsedUri);
                    List<String> allowedMimeTypes = mimeTypes != null ? mimeTypes : supportedDocumentMimeTypes();
                    long limitBytes = maxBytes != null ? maxBytes : defaultMaxBytes;
                    List<AssetRecord> output = new ArrayList<>();
                    ArrayDeque<DocumentFile> queue = new ArrayDeque<>();
                    queue.addLast(root);
                    
                    // Stays in milliseconds here, stepped back one second, so 10500 gives 9500. A
                    // result of 0 turns the date filter off, which happens for any modifiedAfter
                    // of 1000 or less.
                    long cutoffMs = modifiedAfter > 0 ? Math.max(0L, modifiedAfter - 1000L) : 0L;
                    int skipped = 0;
                    
                    // Breadth-first walk of the folder tree
                    while (!queue.isEmpty() && output.size() < limit) {
                        DocumentFile current = queue.removeFirst();
                        
                        // Directories append their children to the queue, so files are visited
                        // level by level rather than sorted by date. The walk stops once limit
                        // records are collected, and a limit of 0 or less returns an empty list at
                        // once.
                        if (current.isDirectory()) {
                            DocumentFile[] children = current.listFiles();
                            for (DocumentFile child : children) {
                                queue.addLast(child);
                            }
                            continue;
                        }
                        
                        if (!current.isFile()) continue;
                        
                        String currentMimeType = current.getType();
                        // Files with no MIME type, or one outside the allow-list, are skipped
                        // before paging counts them.
                        if (currentMimeType == null || currentMimeType.isEmpty() || !allowedMimeTypes.contains(currentMimeType)) {
                            continue;
                        }
                        
                        long bytes = current.length();
                        if (bytes > limitBytes) {
                            continue;
                        }
                        
                        long mtime = current.lastModified();
                        if (cutoffMs > 0 && mtime <= cutoffMs) {
                            continue;
                        }
                        
                        // offset counts only files that passed every filter, so an offset of 2
                        // skips the first two matching files in walk order.
                        if (skipped < offset) {
                            skipped += 1;
                            continue;
                        }
                        
                        // The name falls back to the URI's last path segment and then to the
                        // literal "document".
                        String filename = current.getName();
                        if (filename == null) {
                            filename = current.getUri().getLastPathSegment();
                            if (filename == null) {
                                filename = "document";
                            }
                        }
                        
                        // The document URI string serves as both id and URI, and lastModified
                        // fills both date fields.
                        output.add(
                            new AssetRecord(
                                Objects.requireNonNull(current.getUri().toString()),
                                Objects.requireNonNull(current.getUri().toString()),
                                filename,
                                bytes,
                                currentMimeType,
                                mtime,
                                mtime,
                                "document",
                                null,
                                null
                            )
                        );
                    }
                    
                    return output;
                }
                
                ContentResolver resolver = ctx.getContentResolver();
                Uri filesUri = MediaStore.Files.getContentUri("external");
                String[] projection = new String[] {
                    "_id",
                    "_display_name",
                    "_size",
                    "mime_type",
                    "date_added",
                    "date_modified",
                    "datetaken"
                };
                
                List<String> allowedMimeTypesList = mimeTypes != null ? mimeTypes : supportedDocumentMimeTypes();
                long limitBytesLong = maxBytes != null ? maxBytes : defaultMaxBytes;
                
                // Builds one placeholder per allowed MIME type, so three types give "?,?,?".
                String mimeClause = String.join(",", Collections.nCopies(allowedMimeTypesList.size(), "?"));
                
                String systemSelection = "mime_type IN (" + mimeClause + ") AND _size <= ? AND (date_modified > ? OR date_added > ?)";
                
                long timestampSeconds = modifiedAfter > 0 ? (Math.max(0L, modifiedAfter - 1000L) / 1000L) : -1L;
                
                // The argument order must match the selection: MIME types first, then the size
                // cap, then the cutoff twice, for date_modified and date_added.
                List<String> selectionArgsList = new ArrayList<>();
                selectionArgsList.addAll(allowedMimeTypesList);
                selectionArgsList.add(String.valueOf(limitBytesLong));
                selectionArgsList.add(String.valueOf(timestampSeconds));
                selectionArgsList.add(String.valueOf(timestampSeconds));
                
                String[] selectionArgsArray = selectionArgsList.toArray(new String[0]);
                
                Cursor cursor = resolver.query(
                    filesUri,
                    projection,
                    buildQueryArgs(systemSelection, selectionArgsArray, limit, offset),
                    null
                );
                
                return readItems(cursor, filesUri, "document");
                
            // Any other type yields an empty list without running a query.
            default:
                return Collections.emptyList();
        }
    }
}
