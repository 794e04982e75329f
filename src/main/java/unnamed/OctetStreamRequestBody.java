/*
 * Request body that reports a length of zero and writes nothing to the sink. Its media type is
 * parsed from the request's f string, falling back to application/octet-stream when f is missing
 * or unparsable.
 */
package unnamed;

import java.util.regex.Pattern;

public final class OctetStreamRequestBody extends nr9 {
    public final jfc request;

    public OctetStreamRequestBody(jfc request) {
        this.request = request;
    }

    @Override // unnamed.nr9
    public final long contentLength() {
        return 0L;
    }

    @Override // unnamed.nr9
    public final rd7 contentType() {
        String contentType = this.request.f;
        if (contentType != null) {
            Pattern pattern = rd7.d;
            rd7 parsed = null;
            // A string that c1e.a rejects with IllegalArgumentException is treated like a missing
            // one, so the fallback type is used instead.
            try {
                parsed = c1e.a(contentType);
            } catch (IllegalArgumentException e) {
            }
            if (parsed != null) {
                return parsed;
            }
        }
        Pattern pattern2 = rd7.d;
        try {
            return c1e.a("application/octet-stream");
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override // unnamed.nr9
    public final void writeTo(ly0 sink) {
    }
}
