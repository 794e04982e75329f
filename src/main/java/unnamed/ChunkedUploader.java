package unnamed;

import android.net.Uri;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public final class ChunkedUploader {
   public volatile BackupJob activeCall;
   public final HttpClient httpClient;

   /**
    * Uses a 30-second base timeout, with read and write raised to 60 seconds each for large
    * bodies.
    */
   public ChunkedUploader() {
      HttpClientBuilder builder = new HttpClientBuilder();
      TimeUnit unit = TimeUnit.SECONDS;
      builder.timeout(30L, unit);
      builder.readTimeout = SocketUtils.createTimeout(60L, unit);
      builder.writeTimeout = SocketUtils.createTimeout(60L, unit);
      this.httpClient = new HttpClient(builder);
   }

   /**
    * Sends the whole body as a single chunk starting at 0. The result is Unit on success or a
    * FailureResult. The null checks before the try still throw.
    */
   public final Object uploadChunk(String source, long length, String contentType, String baseUrl, String hash, String path, Map headers) {
      source.getClass();
      hash.getClass();
      path.getClass();
      String separator;
      // A baseUrl that already carries a query string gets & instead of ?.
      if (StringUtils.contains(baseUrl, "?", false)) {
         separator = "&";
      } else {
         separator = "?";
      }

      // Only the path is URL-encoded. Example: path "a b" becomes "a%20b", while hash and baseUrl
      // go in as given.
      String url = baseUrl + separator + "hash=" + hash + "&path=" + Uri.encode(path) + "&contentlength=" + length;
      ChunkRequestBody body = new ChunkRequestBody(length, contentType, source);
      HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
      requestBuilder.url(url);
      requestBuilder.method("PUT", body);
      requestBuilder.header("Start-Point", "0");
      requestBuilder.header("Chunked-Length", String.valueOf(length));
      requestBuilder.header("Content-Type", contentType == null ? "application/octet-stream" : contentType);
      requestBuilder.header("Connection", "close");

      for (Map.Entry entry : (Set<Map.Entry>)headers.entrySet()) {
         requestBuilder.header((String)entry.getKey(), (String)entry.getValue());
      }

      HttpClient client = this.httpClient;
      TextPathContext request = requestBuilder.build();
      client.getClass();
      BackupJob call = new BackupJob(client, request, false);
      // The call is published so that another thread can reach it while it runs. The finally block
      // clears it only if it is still this call, so a newer upload's call is not wiped.
      this.activeCall = call;

      try {
         StateHolder response = call.execute();
         Object result;
         try {
            if (!response.isSuccessful()) {
               result = new FailureResult(new Exception("HTTP_" + response.code));
            } else {
               result = Unit.INSTANCE;
            }
         } catch (Throwable e) {
            // The response is closed before rethrowing. The outer catch then turns the error into
            // a FailureResult.
            CloseUtil.close(response, e);
            throw e;
         }

         response.close();
         return result;
      } catch (Exception e) {
         return new FailureResult(e);
      } finally {
         if (this.activeCall == call) {
            this.activeCall = null;
         }
      }
   }
}
