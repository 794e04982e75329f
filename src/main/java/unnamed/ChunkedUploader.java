/*
 * Uploads a local file with one blocking OkHttp PUT whose query string carries a hash, the encoded
 * path and the length. Each uploader builds its client once with fixed timeouts. Each upload
 * publishes its Call in activeCall while it runs, so other threads can read it. Afterwards the
 * field is cleared only if no later upload has replaced it.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ChunkedUploader {
   /**
    * Null when no upload is running; cleared by uploadChunk's finally block only while it still
    * holds that upload's call.
    */
   public volatile Call activeCall;
   public final OkHttpClient httpClient;

   /**
    * One client per uploader: 30 seconds to connect, 60 seconds each for reads and writes.
    */
   public ChunkedUploader() {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      builder.connectTimeout(30L, unit);
      builder.readTimeout(60L, unit);
      builder.writeTimeout(60L, unit);
      this.httpClient = builder.build();
   }

   /**
    * Sends the whole body as a single chunk starting at 0. The result is Unit on success or a
    * failed kotlin Result. The null checks before the try still throw.
    */
   public final Object uploadChunk(String source, long length, String contentType, String baseUrl, String hash, String path, Map headers) {
      source.getClass();
      hash.getClass();
      path.getClass();
      String separator;
      // Appends to an existing query with & or starts one with ?. Example: base "/u?a=1", hash
      // "x", path "a b", length 5 gives "/u?a=1&hash=x&path=a%20b&contentlength=5". baseUrl is
      // dereferenced here, outside the try, so null throws.
      if (baseUrl.contains("?")) {
         separator = "&";
      } else {
         separator = "?";
      }

      String url = baseUrl + separator + "hash=" + hash + "&path=" + Uri.encode(path) + "&contentlength=" + length;
      // The body reads the file only when the request is written, so a missing file surfaces from
      // execute inside the try and becomes a failed Result.
      RequestBody body = RequestBody.create(new File(source), contentType == null ? null : MediaType.parse(contentType));
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);
      requestBuilder.method("PUT", body);
      requestBuilder.header("Start-Point", "0");
      // Both this header and the contentlength query use the caller's length, not the file's
      // measured size.
      requestBuilder.header("Chunked-Length", String.valueOf(length));
      requestBuilder.header("Content-Type", contentType == null ? "application/octet-stream" : contentType);
      requestBuilder.header("Connection", "close");

      // Caller headers are set after the fixed ones, so header() replaces any of the same name,
      // Content-Type included.
      for (Map.Entry entry : (Set<Map.Entry>)headers.entrySet()) {
         requestBuilder.header((String)entry.getKey(), (String)entry.getValue());
      }

      OkHttpClient client = this.httpClient;
      Request request = requestBuilder.build();
      client.getClass();
      Call call = client.newCall(request);
      this.activeCall = call;

      try {
         Response response = call.execute();
         Object result;
         try {
            if (!response.isSuccessful()) {
               result = ResultKt.createFailure(new Exception("HTTP_" + response.code()));
            } else {
               result = Unit.INSTANCE;
            }
         } catch (Throwable e) {
            // The response is closed before rethrowing. The outer catch then turns the error into
            // a failed Result.
            response.close();
            throw e;
         }

         response.close();
         return result;
      } catch (Exception e) {
         return ResultKt.createFailure(e);
      } finally {
         // The identity check keeps a newer upload that started meanwhile from losing its own
         // reference.
         if (this.activeCall == call) {
            this.activeCall = null;
         }
      }
   }
}
