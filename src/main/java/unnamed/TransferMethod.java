/*
 * Enumerates two transfer choices, OKHTTP and SYSTEM_DOWNLOAD, for callers to choose between.
 */
package unnamed;

public enum TransferMethod {
    OKHTTP,
    SYSTEM_DOWNLOAD;
}
