/*
 * Writes to a file and, on close, flushes and forces the data to disk through the file
 * descriptor's sync before closing. Writes and flush pass straight to the underlying stream. Close
 * runs only once, and a failed sync is logged without stopping the stream from closing.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SyncFileOutputStream extends OutputStream {

    public final FileOutputStream fileStream;
    /**
     * Set on the first close so that later close calls return at once.
     */
    public boolean closed = false;

    public SyncFileOutputStream(File target) throws FileNotFoundException {
        this.fileStream = new FileOutputStream(target);
    }

    @Override
    public void close() throws IOException {
        FileOutputStream out = this.fileStream;
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.flush();
        try {
            // Sync forces the written bytes to the storage device, so they survive a crash after
            // close returns.
            out.getFD().sync();
        } catch (IOException e) {
            Logging.log("AtomicFile", "Failed to sync file descriptor:", e);
        }
        out.close();
    }

    @Override
    public void flush() throws IOException {
        this.fileStream.flush();
    }

    @Override
    public void write(int b) throws IOException {
        this.fileStream.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.fileStream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.fileStream.write(b, off, len);
    }
}
