/*
 * Value object recording when a cancellation started and which task ids and download ids it
 * covers. equals, hashCode and toString all use all three fields.
 */
package unnamed;

import java.util.Set;

public final class RecentTransferCancellation {
    public final Set okHttpFileTaskIds;
    public final long startedAtMs;
    public final Set systemDownloadIds;

    public RecentTransferCancellation(long startedAtMs, Set okHttpFileTaskIds, Set systemDownloadIds) {
        this.startedAtMs = startedAtMs;
        this.okHttpFileTaskIds = okHttpFileTaskIds;
        this.systemDownloadIds = systemDownloadIds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecentTransferCancellation)) {
            return false;
        }
        RecentTransferCancellation recentTransferCancellation = (RecentTransferCancellation) obj;
        return this.startedAtMs == recentTransferCancellation.startedAtMs && this.okHttpFileTaskIds.equals(recentTransferCancellation.okHttpFileTaskIds) && this.systemDownloadIds.equals(recentTransferCancellation.systemDownloadIds);
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the usual multiplier of 31 in the order startedAtMs,
        // okHttpFileTaskIds, systemDownloadIds. Because Set.hashCode sums element hashes, sets
        // with equal contents hash alike whatever their insertion order.
        return this.systemDownloadIds.hashCode() + ((this.okHttpFileTaskIds.hashCode() + (Long.hashCode(this.startedAtMs) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "RecentTransferCancellation(startedAtMs=" + this.startedAtMs + ", okHttpFileTaskIds=" + this.okHttpFileTaskIds + ", systemDownloadIds=" + this.systemDownloadIds + ")";
    }
}
