/*
 * Serves fetch requests as byte streams of known length, choosing the source by mode. Mode 0 reads
 * inline data URI content, and every other mode reads a file from disk. The same mode also picks
 * the name that getName reports.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Reads bytes either from a data URI (mode 0) or from a local file.
 */
public final class UriFetchProducer extends FetchProducer {

    public final int mode;

    public UriFetchProducer(Executor executor, BufferPool pool, int mode) {
        super(executor, pool);
        this.mode = mode;
    }

    @Override
    public final ProducerResult fetch(FetchRequest request) throws IOException {
        switch (mode) {
            case 0: {
                String uriString = request.uri.toString();
                // The request URI must start with "data:", and a string shorter than five
                // characters makes substring throw.
                Assertions.check(uriString.substring(0, 5).equals("data:"));
                // 44 is the char code of ','. Everything before the first comma is metadata, and
                // everything after it is the payload.
                int commaPos = uriString.indexOf(44);
                String encodedBytes = uriString.substring(commaPos + 1, uriString.length());
                String metadata = uriString.substring(0, commaPos);
                boolean isBase64Encoded;
                if (!metadata.contains(";")) {
                    isBase64Encoded = false;
                } else {
                    String[] splits = metadata.split(";");
                    // Base64 applies only when the last ';' segment of the metadata is exactly
                    // "base64", as in "data:image/png;base64,...".
                    isBase64Encoded = splits[splits.length - 1].equals("base64");
                }
                byte[] buffer;
                if (isBase64Encoded) {
                    buffer = Base64.decode(encodedBytes, 0);
                } else {
                    // Otherwise the payload is percent-decoded and then encoded with the platform
                    // default charset.
                    String decoded = Uri.decode(encodedBytes);
                    buffer = decoded.getBytes();
                }
                ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
                return createResult(inputStream, buffer.length);
            }
            default: {
                FileInputStream fis = new FileInputStream(request.file().toString());
                return createResult(fis, (int) request.file().length());
            }
        }
    }

    @Override
    public final String getName() {
        switch (mode) {
            case 0:
                return "DataFetchProducer";
            default:
                return "LocalFileFetchProducer";
        }
    }
}
