/*
 * Accepts Uri models whose scheme is file, content or android.resource. For each one it builds
 * load data that pairs a key made from the Uri with a fetcher chosen by the factory's type.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LocalUriLoader implements ModelLoader {
   public static final Set SUPPORTED_SCHEMES = Collections.unmodifiableSet(
      new HashSet<>(Arrays.asList("file", "content", "android.resource"))
   );
   public final FetcherFactory factory;

   public LocalUriLoader(FetcherFactory factory) {
      this.factory = factory;
   }

   @Override
   public final boolean handles(Object model) {
      // The cast is unchecked, so a model that is not a Uri throws ClassCastException. A Uri
      // without a scheme gives null, which the set does not contain, so it is rejected.
      return SUPPORTED_SCHEMES.contains(((Uri)model).getScheme());
   }

   @Override
   public final LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
      Uri uri = (Uri)model;
      ModelKey key = new ModelKey(uri);
      FetcherFactory factory = this.factory;
      UriFetcher fetcher;
      // Types 0 and 1 both build a DescriptorUriFetcher and differ only in the last argument; any
      // other type builds a StreamUriFetcher. The requested width, height and options play no part
      // in the choice.
      switch (factory.type) {
         case 0: {
            ContentResolver resolver = factory.contentResolver;
            boolean useMediaStore = factory.useMediaStore;
            fetcher = new DescriptorUriFetcher(resolver, uri, useMediaStore, 0);
            break;
         }
         case 1: {
            ContentResolver resolver = factory.contentResolver;
            boolean useMediaStore = factory.useMediaStore;
            fetcher = new DescriptorUriFetcher(resolver, uri, useMediaStore, 1);
            break;
         }
         default: {
            Object sharedState = StreamUriFetcher.SHARED_STATE;
            ContentResolver resolver = factory.contentResolver;
            boolean useMediaStore = factory.useMediaStore;
            fetcher = new StreamUriFetcher(resolver, uri, useMediaStore);
            break;
         }
      }

      return new LoadData(key, fetcher);
   }
}
