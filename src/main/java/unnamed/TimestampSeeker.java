/*
 * Abstract state for timestamp-based seeking. Subclasses read a timestamp and search toward a
 * target timestamp, while this class keeps the shared search bounds, stage, retry count, base
 * timestamp and helper holders.
 */
package unnamed;

public abstract class TimestampSeeker {
    public long baseTimestampUs;
    public long searchEndUs;
    public long searchStartUs;
    public TimestampSearchState timestampSearchState;
    public OutputTrack trackOutput;
    public int searchStage;
    public int searchRetries;
    public long lastTimestampUs;
    public boolean isSeeking;
    public MultiRoleAdapter positionHolder = new MultiRoleAdapter();
    public SeekMapHolder seekMapHolder;
    public final TimestampSearchParams timestampSearchParams = new TimestampSearchParams();
    public boolean isFinished;

    public abstract long readTimestamp(TimeoutContext timeoutContext);

    public abstract boolean searchForTimestamp(TimeoutContext timeoutContext, long j, MultiRoleAdapter multiRoleAdapter) throws MalformedDataException;

    public void setBaseTimestamp(long j) {
        this.baseTimestampUs = j;
    }

    /**
     * reset(true) also replaces the position holder, zeroes searchEndUs and sets stage 0, while
     * reset(false) only sets stage 1. Both set searchStartUs to -1 and baseTimestampUs to 0.
     */
    public void reset(boolean z) {
        if (z) {
            this.positionHolder = new MultiRoleAdapter();
            this.searchEndUs = 0L;
            this.searchStage = 0;
        } else {
            this.searchStage = 1;
        }
        this.searchStartUs = -1L;
        this.baseTimestampUs = 0L;
    }
}
