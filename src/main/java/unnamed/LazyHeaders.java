/*
 * Turns a map from names to HeaderEntry lists into a map from names to strings, which getHeaders
 * returns. getHeaders builds that map through buildResolvedHeaders under double-checked locking.
 * equals, hashCode and toString use only the source map.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link HeaderSource} whose header values are joined with commas once, on first access, and
 * then cached.
 */
public final class LazyHeaders implements HeaderSource {
    public final Map headers;
    /**
     * volatile, so a thread that sees a non-null value also sees the fully built map.
     */
    public volatile Map resolvedHeaders;

    public LazyHeaders(Map headers) {
        // unmodifiableMap is a read-only view, so later changes to the caller's map still show
        // here. They do not reach a joined map that has already been built.
        this.headers = Collections.unmodifiableMap(headers);
    }

    @Override
    public final Map getHeaders() {
        if (this.resolvedHeaders == null) {
            synchronized (this) {
                if (this.resolvedHeaders == null) {
                    this.resolvedHeaders = Collections.unmodifiableMap(buildResolvedHeaders());
                }
            }
        }
        return this.resolvedHeaders;
    }

    public final HashMap buildResolvedHeaders() {
        HashMap hashMap = new HashMap();
        // For example, {Accept: [a, "", b], X: [""]} gives {Accept: "a,b"}. Empty or null values
        // are skipped, and a name whose values are all empty is left out.
        for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
            List list = (List) entry.getValue();
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String value = ((HeaderEntry) list.get(i)).value;
                if (!TextUtils.isEmpty(value)) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(value);
                }
            }
            String joined = sb.toString();
            if (!TextUtils.isEmpty(joined)) {
                hashMap.put((String) entry.getKey(), joined);
            }
        }
        return hashMap;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LazyHeaders) {
            return this.headers.equals(((LazyHeaders) obj).headers);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.headers.hashCode();
    }

    @Override
    public final String toString() {
        return "LazyHeaders{headers=" + this.headers + '}';
    }
}
