/*
 * Copies files picked by content URI into a backup folder under the app cache and deletes such
 * copies later. copyToBackup passes a file URI's path through unchanged, or copies a content URI's
 * data to a unique name in that folder; its Boolean tells whether a copy was made. removeBackup
 * deletes only paths under that folder, so passed-through paths are kept. The constructor creates
 * the folder, so it exists before either method runs.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import java.util.Objects;

import kotlin.Pair;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

public final class FileCleanupHelper {
   public final Context context;
   public final File backupDir;

   public FileCleanupHelper(Context context) {
      super();
      this.context = context;
      File dir = new File(context.getCacheDir(), "ct_sync_backup");
      dir.mkdirs();
      this.backupDir = dir;
   }

   public final void removeBackup(String path) {
      path.getClass();
      File file = new File(path);
      if (file.exists()) {
         String filePath = file.getAbsolutePath();
         filePath.getClass();
         String dirPath = this.backupDir.getAbsolutePath();
         dirPath.getClass();
         // A missing file, or one outside the backup folder, is left alone, so original paths
         // returned with FALSE are never deleted here.
         if (filePath.startsWith(dirPath)) {
            file.delete();
         }
      }
   }

   public final Pair<String, Boolean> copyToBackup(String path) throws FileNotFoundException {
      try {
         path.getClass();
         Uri uri = Uri.parse(path);
         // File URIs get no copy: the decoded path is returned, or the raw string when the URI has
         // no path, together with FALSE.
         if (Objects.equals(uri.getScheme(), "file")) {
            String uriPath = uri.getPath();
            String result = path;
            if (uriPath != null) {
               result = uriPath;
            }

            return new Pair(result, Boolean.FALSE);
         } else {
            ContentResolver resolver = this.context.getContentResolver();
            resolver.getClass();
            // Only the display name is requested; the cursor is closed on success and on failure.
            Closeable cursorResource = (Closeable)resolver.query(uri, new String[]{"_display_name"}, null, null, null);

            String name;
            try {
               Cursor cursor = (Cursor)cursorResource;
               if (cursor != null && cursor.moveToFirst()) {
                  int column = cursor.getColumnIndexOrThrow("_display_name");
                  name = cursor.getString(column);
               } else {
                  name = null;
               }
            } catch (Throwable e) {
               try {
                  throw e;
               } finally {
                  if (cursorResource != null) cursorResource.close();
               }
            }

            if (cursorResource != null) cursorResource.close();
            if (name != null) {
               // getName drops any directory parts from the provider's name, so a/../b.png becomes
               // b.png. Empty, . and .. are rejected, so the target always stays inside the backup
               // folder.
               name = new File(name).getName();
               if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                  name = null;
               }
            }

            if (name == null) {
               // Fallback name when the provider gives no usable one.
               name = "asset_" + System.currentTimeMillis();
            }

            // Base and extension are split once, before the loop, so each try replaces the suffix
            // instead of adding to it. A name without a dot, like notes, tries notes_1, then
            // notes_2. A name like .cfg splits into an empty base and gives _1.cfg.
            String baseName = StringsKt.substringBeforeLast(name, '.', name);
            String extension = StringsKt.substringAfterLast(name, '.', "");

            // pick the first free name: base_1.ext, base_2.ext, ...
            for (int index = 1; new File(this.backupDir, name).exists(); index++) {
               String suffix = "_" + index;
               if (extension.length() == 0) {
                  name = baseName.concat(suffix);
               } else {
                  name = baseName.concat(suffix).concat(".").concat(extension);
               }
            }

            File target = new File(this.backupDir, name);
            InputStream input = resolver.openInputStream(uri);
            if (input != null) {
               Throwable failure;
               // Any error in opening, copying or closing the output is kept in failure and the
               // block is left. After the block, failure is rethrown and the input is closed
               // either way.
               copy: {
                  FileOutputStream output;
                  try {
                     output = new FileOutputStream(target);
                  } catch (Throwable e) {
                     failure = e;
                     break copy;
                  }

                  try {
                     ByteStreamsKt.copyTo(input, output, 8192);
                  } catch (Throwable e) {
                     // On a copy error the output is closed first; failure becomes the close error
                     // if closing throws, and the copy error otherwise.
                     try {
                        throw e;
                     } catch (Throwable rethrown) {
                        try {
                           output.close();
                           throw rethrown;
                        } catch (Throwable closeFailure) {
                           failure = closeFailure;
                           break copy;
                        }
                     }
                  }

                  try {
                     output.close();
                  } catch (Throwable e) {
                     failure = e;
                     break copy;
                  }

                  input.close();
                  String absolutePath = target.getAbsolutePath();
                  absolutePath.getClass();
                  // TRUE marks a new backup file that removeBackup may later delete.
                  return new Pair(absolutePath, Boolean.TRUE);
               }

               try {
                  throw failure;
               } finally {
                  input.close();
               }
            } else {
               throw new IllegalStateException("Unable to open input stream for uri: " + uri);
            }
         }
      } catch (Throwable e) {
         // Rethrows any error unchanged, checked or not, through the generic cast in rethrow,
         // which never returns.
         throw rethrow(e);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
