/*
 * Runs one write of mode and offset through the handler's writer as a named task and passes any
 * IOException to the handler's error path with the codes 2 and 2.
 */
package unnamed;

import java.io.IOException;

public final class DelayedWriteTask extends NamedTask {
    public final DlnaSessionHandler handler;
    public final int mode;
    public final long offset;

    public DelayedWriteTask(String threadName, DlnaSessionHandler handler, int mode, long offset) {
        super(threadName, true);
        this.handler = handler;
        this.mode = mode;
        this.offset = offset;
    }

    @Override // unnamed.NamedTask
    public final long execute() {
        try {
            this.handler.writer.write(this.mode, this.offset);
        } catch (IOException err) {
            this.handler.handleError(2, 2, err);
        }
        // Returns -1 whether or not the write failed.
        return -1L;
    }
}
