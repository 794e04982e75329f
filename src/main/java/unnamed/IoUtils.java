/*
 * Closes an input stream while swallowing any `IOException` from `close`. The exception is logged
 * at `WARNING` through the class logger instead of reaching the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IoUtils {
    /**
     * Logger is named after this class, so its output can be filtered by that name.
     */
    public static final Logger LOGGER = Logger.getLogger(IoUtils.class.getName());

    public static void closeQuietly(InputStream stream) {
        try {
            // A null stream is accepted and simply skipped.
            if (stream != null) {
                stream.close();
            }

        } catch (IOException ex) {
            try {
                // never runs; keeps the checked catch below legal
                if (false) {
                    throw (IOException) null;
                }
                // The original exception is passed to the logger so its stack trace is kept.
                LOGGER.log(Level.WARNING, "IOException thrown while closing Closeable.", ex);
            } catch (IOException ex2) {
                Assertions2.propagate(ex2);
            }
        }
    }
}
