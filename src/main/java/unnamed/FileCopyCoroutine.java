/*
 * Copies a file into the device's Downloads area and returns, as an Object, a String naming where
 * it landed: a content URI string on the MediaStore branch, an absolute file path on the direct
 * branch. The branch is fixed by the label each constructor sets, and the three inputs come only
 * from final fields. closeSuppressed gives the stream handling try-with-resources behaviour, and
 * sneakyThrow lets every failure, checked or not, leave invokeSuspend unwrapped.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.telrerio.uploaddownload.download.FileExporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The body of the coroutine that exports sourceFile under Downloads, run by FileExporter on the IO
 * dispatcher. With label 0 it goes through a MediaStore insert; with label 1 it copies straight
 * into the public Downloads directory. Only the constructor used sets the label.
 */
public final class FileCopyCoroutine {
  public final File sourceFile;
  
  public final String relativePath;
  public final FileExporter exporter;

  /**
   * Only 0 picks the MediaStore branch; every other value, not just 1, reaches the default branch.
   */
  public final int label;

  public FileCopyCoroutine(FileExporter exporter, String relativePath,
      File sourceFile) {
    {
      this.label = 0;
      this.exporter = exporter;
      this.relativePath = relativePath;
      this.sourceFile = sourceFile;
    }
  }

  /**
   * The argument is ignored; the result depends only on the fields.
   */
  public final Object invokeSuspend(Object obj) {
    try {
      FileExporter exporter = this.exporter;
      File sourceFile = this.sourceFile;
      String relativePath = this.relativePath;
      {
      	switch(label){
        	case 0:
        		{
						  ContentResolver resolver = 
							  exporter.store.getContentResolver();
						  // Backslashes become slashes so File can split the path: "docs\\a.pdf"
						  // gives name "a.pdf" and parent "docs".
						  String paramValue = relativePath.replace("\\", "/");
						  String fileName = new File(paramValue).getName();
						  String parentDir = new File(paramValue).getParent();
						  // A bare name such as "a.pdf" has no parent, so the entry goes straight
						  // into the Downloads folder.
						  if (parentDir == null) {
						      parentDir = "";
						  }
						  ContentValues contentValues = new ContentValues();
						  contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
						  contentValues.put(MediaStore.MediaColumns.MIME_TYPE,
						      FileExporter.mimeTypeForExtension(fileName));
						  // RELATIVE_PATH and IS_PENDING exist only from API 29 (Q); marking the
						  // row pending keeps it hidden until the copy finishes and the flag is
						  // cleared.
						  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						      if (parentDir.length() > 0) {
						          contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
						              Environment.DIRECTORY_DOWNLOADS + "/" + parentDir);
						      } else {
						          contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
						              Environment.DIRECTORY_DOWNLOADS);
						      }
						      contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
						  }
						  // Throws NullPointerException here if the exporter returned no resolver,
						  // before any MediaStore call.
						  resolver.getClass();
						  // Deletes any existing row with the same name and folder before
						  // inserting, so the new row replaces it; a failed delete only logs a
						  // warning and the insert goes ahead.
						  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						      String fileName2 = new File(paramValue).getName();
						      String parentDir2 = new File(paramValue).getParent();
						      if (parentDir2 == null) {
						          parentDir2 = "";
						      }
						      String relativePath2;
						      if (parentDir2.length() > 0) {
						          relativePath2 = Environment.DIRECTORY_DOWNLOADS + "/" + parentDir2;
						      } else {
						          relativePath2 = Environment.DIRECTORY_DOWNLOADS;
						      }
						      try {
						          String selection = MediaStore.MediaColumns.DISPLAY_NAME +
						              " = ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " = ?";
						          // Stored RELATIVE_PATH values end in a slash, so the match adds
						          // one: "docs/a.pdf" matches name "a.pdf" with path
						          // "Download/docs/".
						          String[] selectionArgs = {fileName2, relativePath2 + "/"};
						          resolver.delete(
						              MediaStore.Downloads.EXTERNAL_CONTENT_URI,
						              selection,
						              selectionArgs
						          );
						      } catch (Exception e2) {
						          Log.w("FileExporter", "Failed to delete existing MediaStore entry: " + e2.getMessage());
						      }
						  }
						  Uri insertedUri = resolver.insert(
						      MediaStore.Downloads.EXTERNAL_CONTENT_URI,
						      contentValues
						  );
						  if (insertedUri == null) {
						      throw new Exception(("Failed to create MediaStore entry for: " + relativePath));
						  }
						  // Any Exception from here on deletes the newly inserted row before
						  // rethrowing, so a failed copy leaves no empty or half-written entry.
						  try {
						      OutputStream outputStream = resolver.openOutputStream(insertedUri);
						      if (outputStream == null) {
						          throw new Exception(("Failed to open output stream for: " + insertedUri));
						      }
						      try {
						          FileInputStream fileInputStream = new FileInputStream(sourceFile);
						          try {
						              // Copies in 8 KB chunks until read returns -1 at end of
						              // file; an empty source writes nothing and still succeeds.
						              byte[] buffer = new byte[8192];
						              while (true) {
						                  int read = fileInputStream.read(buffer);
						                  if (read == -1) {
						                      break;
						                  }
						                  outputStream.write(buffer, 0, read);
						              }
						          } catch (Throwable copyError) {
						              // Closes the input, attaching any close failure to the
						              // original error as suppressed, then rethrows the original.
						              closeSuppressed(fileInputStream, copyError);
						              throw copyError;
						          }
						          fileInputStream.close();
						      } catch (Throwable streamError) {
						          // Same for the output stream, so both streams are closed
						          // whichever step failed.
						          closeSuppressed(outputStream, streamError);
						          throw streamError;
						      }
						      outputStream.close();
						      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						          // Cleared so the update writes only IS_PENDING = 0, which makes
						          // the finished file visible.
						          contentValues.clear();
						          contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
						          resolver.update(insertedUri, contentValues, null, null);
						      }
						      String it = insertedUri.toString();
						      Log.d("FileExporter", ("File copied via MediaStore: " + it));
						      return it;
						  } catch (Exception outerEx) {
						      resolver.delete(insertedUri, null, null);
						      throw outerEx;
						  }
        		}	
      	  default:
      	  	{    	  	
	            // Direct branch: resolves relativePath against the public Downloads directory.
	            File docsDir = Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_DOWNLOADS);
	            File destFile = new File(docsDir, relativePath);
	            String basePath = docsDir.getCanonicalPath();
	            // Compares canonical paths so ".." segments and symlinks are resolved first;
	            // "../x" lands outside and is rejected, and an empty relativePath gives the
	            // Downloads directory itself, which lacks the trailing separator and is rejected
	            // too.
	            if (!destFile.getCanonicalPath().startsWith(basePath + File.separator)) {
	                throw new Exception(("Destination is outside the Downloads directory: " + relativePath));
	            }
	            File parentDir = destFile.getParentFile();
	            if (parentDir != null) {
	                // The result of mkdirs is not checked; if the folders could not be made,
	                // Files.copy fails instead.
	                parentDir.mkdirs();
	            }
	            // REPLACE_EXISTING overwrites a file already at the destination instead of
	            // failing.
	            Files.copy(sourceFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	            FileExporter.scanFileWithMediaScanner(exporter, destFile);
	            Log.d("FileExporter", ("File copied directly: " + destFile.getAbsolutePath()));
	            return destFile.getAbsolutePath();
      	  	}
      	}
      }
    } catch (Throwable th10) {
      // Rethrows the original throwable as it is, without wrapping; the throw keyword only
      // satisfies the compiler, as sneakyThrow itself throws.
      throw sneakyThrow(th10);
    }
  }
  
  /**
   * Sets label 1 for the direct branch; its parameters come in a different order from the label 0
   * constructor.
   */
  public FileCopyCoroutine(String relativePath, File sourceFile, 
    FileExporter exporter) 
  {
	  this.label = 1;
	  this.relativePath = relativePath;
    this.sourceFile = sourceFile;
    this.exporter = exporter;
	}

  /**
   * Closes without letting a close failure hide the error already in flight.
   */
  private static void closeSuppressed(java.io.Closeable closeable, Throwable cause) {
    try {
      closeable.close();
    } catch (Throwable closeError) {
      cause.addSuppressed(closeError);
    }
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original throwable leaves unchanged whatever its
    // type.
    throw (T) thrown;
  }
  }
