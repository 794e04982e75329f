/*
 * A job source that also carries the Uri it was created with.
 */
package unnamed;

import android.net.Uri;

public final class UriSource extends JobSource {
   public final Uri uri;

   public UriSource(Uri uri, BackupJob job) {
      super(job);
      this.uri = uri;
   }
}
