package unnamed;

public enum TransferMethod {
    OKHTTP,
    SYSTEM_DOWNLOAD;

    /**
     * One limiter shared by both methods, created when the enum loads.
     */
    public static final ThrottleConfig limiter = new ThrottleConfig(20, false);
}
