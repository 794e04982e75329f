/*
 * Wraps another w3c adapter so that null is handled here in both directions and only non-null
 * values ever reach the delegate.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public final class NullSafeTypeAdapter extends w3c {
    public final w3c delegate;

    public NullSafeTypeAdapter(w3c typeAdapter) {
        this.delegate = typeAdapter;
    }

    // Consumes a null value itself instead of passing it to the delegate.
    @Override
    public final Object b(jv5 reader) throws MalformedURLException, UnknownHostException, au6 {
        // When A0 reports kind 9, l0 consumes it and null is returned without calling the
        // delegate.
        if (reader.A0() == 9) {
            reader.l0();
            return null;
        }
        return this.delegate.b(reader);
    }

    @Override
    public final void c(sv5 writer, Object obj) throws IOException {
        // Writing null calls E on the writer, so delegate.c never receives null.
        if (obj == null) {
            writer.E();
        } else {
            this.delegate.c(writer, obj);
        }
    }

    @Override
    public final String toString() {
        return "NullSafeTypeAdapter[" + this.delegate + "]";
    }
}
