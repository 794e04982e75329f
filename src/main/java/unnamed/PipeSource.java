/*
 * Read end of a pipe. Bytes reach readBuffer from elsewhere, and read drains them into the
 * caller's buffer under the pipe's monitor, waiting while it is empty and reporting consumed bytes
 * back to the sink as window updates. close discards buffered data, wakes waiting readers and
 * reports the discarded count to the sink. Shared fields are guarded by synchronizing on the pipe.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class PipeSource implements StreamSource {
   public boolean closed;
   /**
    * When true, an empty buffer yields end of stream instead of waiting, and a nonzero pipe state
    * is not turned into an error.
    */
   public boolean finished;
   public final long limit;
   public final Pipe pipe;
   public final Buffer pendingBuffer;
   public final Buffer readBuffer;


   public PipeSource(Pipe pipe, long limit, boolean finished) {
      this.pipe = pipe;
      this.limit = limit;
      this.finished = finished;
      this.pendingBuffer = new Buffer();
      this.readBuffer = new Buffer();
   }

   @Override
   public void close() {
      Pipe pipe = this.pipe;
      long discarded;

      synchronized(pipe) {
         this.closed = true;
         Buffer buffer = this.readBuffer;
         discarded = buffer.size;
         buffer.clear();
         // Wakes any reader blocked in wait, so it sees closed and fails with "stream closed".
         pipe.notifyAll();
      }

      // Discarded bytes were never read, so they are reported to the sink outside the lock to keep
      // its accounting in step.
      if (discarded > 0L) {
         byte[] emptyBytes = SocketUtils.EMPTY_BYTE_ARRAY;
         this.pipe.sink.flushBytes(discarded);
      }

      this.pipe.onReadClosed();
   }

   @Override
   public long read(Buffer sink, long byteCount) {
      try {
         sink.getClass();
         if (byteCount >= 0L) {
            while(true) {
               Pipe pipe = this.pipe;
               IOException error;
               boolean waited;
               long read;
               synchronized(pipe) {
                  // The timeout is entered on each pass and exited on both the normal path and the
                  // throwing path.
                  pipe.timeout.enter();
                  try {
                     int state;
                     synchronized(pipe) {
                        state = pipe.state;
                     }

                     error = null;
                     // A nonzero pipe state while not finished produces an error: the stored
                     // failure if there is one, else an ErrorResponse carrying the state. The
                     // error is only thrown once the buffer is empty, so buffered data is
                     // delivered first.
                     if (state != 0 && !this.finished) {
                        error = pipe.failure;
                        if (error == null) {
                           int currentState;
                           synchronized(pipe) {
                              currentState = pipe.state;
                           }

                           if (currentState == 0) {
                              throw null;
                           }

                           error = new ErrorResponse(currentState);
                        }
                     }

                     if (this.closed) {
                        throw new IOException("stream closed");
                     }

                     Buffer buffer = this.readBuffer;
                     long available = buffer.size;
                     waited = false;
                     if (available > 0L) {
                        read = buffer.read(sink, Math.min(byteCount, available));
                        // With a dataLimit of 65536 the threshold is 32768. After 40000 bytes read
                        // since the last report, one update of 40000 is sent and lastReported
                        // catches up with totalRead.
                        long unacknowledged = (pipe.totalRead += read) - pipe.lastReported;
                        // acknowledge once half of the window has been consumed
                        if (error == null && unacknowledged >= pipe.sink.settings.dataLimit() / 2) {
                           pipe.sink.updateWindow(pipe.streamId, unacknowledged);
                           pipe.lastReported = pipe.totalRead;
                        }
                     } else {
                        // Waiting releases the monitor. After waking, the loop starts over, so
                        // state, closed and the buffer are all checked again.
                        if (!this.finished && error == null) {
                           try {
                              pipe.wait();
                              waited = true;
                           } catch (InterruptedException interrupted) {
                              Thread.currentThread().interrupt();
                              throw new InterruptedIOException();
                           }
                        }

                        read = -1L;
                     }
                  } catch (Throwable failure) {
                     pipe.timeout.exit();
                     throw failure;
                  }

                  pipe.timeout.exit();
               }

               if (waited) {
                  continue;
               }

               if (read != -1L) {
                  return read;
               }

               // With nothing read, a pending error is thrown; otherwise the stream is at its end.
               if (error != null) {
                  throw error;
               }

               return -1L;
            }
         }

         // A negative byteCount goes to Assertions2.fail, with the value in the message.
         String message = MessageFormatter.format(byteCount, "byteCount < 0: ");
         Assertions2.fail(message);
         return 0L;
      } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   @Override
   public Timeout timeout() {
      return this.pipe.timeout;
   }

   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
