/*
 * Entry that adds encrypted and trashed flags to the base entry; every other constructor argument
 * goes to the base class unchanged.
 */
package unnamed;

public final class ExtendedEntry extends EntryBase {
    public final boolean isEncrypted;
    public final boolean isTrashed;

    public ExtendedEntry(String path, EntryKind kind, long j, int i, long j2, Owner owner, String name, String mimeType, long j3, long j4, boolean z, boolean isEncrypted, boolean isTrashed) {
        super(path, kind, j, i, j2, owner, name, mimeType, j3, j4, z);
        this.isEncrypted = isEncrypted;
        this.isTrashed = isTrashed;
    }
}
