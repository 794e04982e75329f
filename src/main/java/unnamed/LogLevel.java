/*
 * Five log levels in ordinal order from VERBOSE to ERROR, plus one shared LogSink created in the
 * static initializer.
 */
package unnamed;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR;

    public static final LogSink CONVERTER;

    private LogLevel() {
    }

    static {
        CONVERTER = new LogSink(25);
    }
}
