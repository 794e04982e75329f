/*
 * Reads an AC-4 stream as raw chunks for the reader, and sniffs for the format by skipping leading
 * tag headers and then requiring four back-to-back frames within a bounded search window. read
 * fills one shared 16384-byte buffer and hands it to the reader. seek clears the started flag, so
 * the next read restarts the reader's timeline at zero. init declares a single track and an
 * unseekable map.
 */
package unnamed;

public final class Ac4Extractor implements Extension {
   public final Ac4Reader reader = new Ac4Reader((String)null, 0, "audio/ac4", 1);
   /**
    * Reused for every read, and its limit is set to the bytes actually read, so the reader never
    * sees stale data from an earlier chunk.
    */
   public final ParsableByteArray sampleData = new ParsableByteArray(16384);
   public boolean startedPacket;

   @Override
   public int read(ExtractorInput input, PositionHolder seekPosition) {
      ParsableByteArray data = this.sampleData;
      int bytesRead = input.read(data.data, 0, 16384);
      // End of input is reported as -1. Any chunk, even a short one, returns 0 so the caller keeps
      // reading.
      if (bytesRead == -1) {
         return -1;
      } else {
         data.setPosition(0);
         data.setLimit(bytesRead);
         // Only the first chunk after construction or a seek resets the reader's timestamp to
         // zero.
         if (!this.startedPacket) {
            this.reader.timeUs = 0L;
            this.startedPacket = true;
         }

         this.reader.consume(data);
         return 0;
      }
   }

   @Override
   public boolean sniff(ExtractorInput input) {
      ParsableByteArray scratch = new ParsableByteArray(10);
      int startPosition = 0;

      // skip any leading ID3 tags
      while(true) {
         byte[] tagHeader = scratch.data;
         DefaultExtractorInput peekInput = (DefaultExtractorInput)input;
         peekInput.readFully(tagHeader, 0, 10, false);
         scratch.setPosition(0);
         // The first three bytes of the 10-byte header are compared with the tag marker. On a
         // mismatch, tag skipping ends, the position is reset and frame scanning starts at
         // startPosition.
         if (scratch.readUnsignedInt24() != 4801587) {
            peekInput.position = 0;
            peekInput.advancePeekPosition(startPosition, false);
            int syncCount = 0;
            int searchPosition = startPosition;

            while(true) {
               byte[] frameHeader = scratch.data;
               int headerSize = 7;
               peekInput.readFully(frameHeader, 0, 7, false);
               scratch.setPosition(0);
               int syncWord = scratch.readUnsignedShort();
               // Any value other than the two sync words moves the candidate start one byte
               // forward and restarts the frame count. After 8192 positions past startPosition the
               // scan gives up and returns false.
               if (syncWord != 44096 && syncWord != 44097) {
                  peekInput.position = 0;
                  ++searchPosition;
                  if (searchPosition - startPosition < 8192) {
                     peekInput.advancePeekPosition(searchPosition, false);
                     syncCount = 0;
                     continue;
                  }
               } else {
                  ++syncCount;
                  // Four consecutive frames, each found where the previous frame's size said it
                  // would be, confirm the format.
                  if (syncCount >= 4) {
                     return true;
                  }

                  byte[] frameData = scratch.data;
                  int frameSize;
                  if (frameData.length < 7) {
                     frameSize = -1;
                  } else {
                     // The size comes from bytes 2 and 3. The value 65535 is an escape meaning a
                     // 24-bit size in bytes 4 to 6 with a 7-byte header; otherwise the header is 4
                     // bytes. The second sync word adds 2 header bytes. Example: bytes 0x01 0x00
                     // with sync 44097 give 256 + 6 = 262.
                     int payloadSize = (frameData[2] & 255) << 8 | frameData[3] & 255;
                     if (payloadSize == 65535) {
                        payloadSize = (frameData[4] & 255) << 16 | (frameData[5] & 255) << 8 | frameData[6] & 255;
                     } else {
                        headerSize = 4;
                     }

                     if (syncWord == 44097) {
                        headerSize += 2;
                     }

                     frameSize = payloadSize + headerSize;
                  }

                  if (frameSize != -1) {
                     // Seven header bytes are already peeked, so skipping frameSize - 7 lands on
                     // the next frame start; a size of 262 skips 255.
                     peekInput.advancePeekPosition(frameSize - 7, false);
                     continue;
                  }
               }

               return false;
            }
         }

         // The marker read left the position at 3, so this jumps to byte 6, where the 4-byte
         // sync-safe size sits. The next candidate start lies past that size plus the 10-byte
         // header.
         scratch.skipBytes(3);
         int tagSize = scratch.readSynchSafeInt();
         startPosition += tagSize + 10;
         peekInput.advancePeekPosition(tagSize, false);
      }
   }

   @Override
   public void seek(long position, long timeUs) {
      this.startedPacket = false;
      this.reader.reset();
   }

   @Override
   public void init(ExtractorOutput output) {
      TrackIdGenerator idGenerator = new TrackIdGenerator(0, 1);
      this.reader.createTracks(output, idGenerator);
      output.endTracks();
      // There is no seeking into this stream, and the map's duration is a fixed constant.
      output.seekMap(new UnseekableSeekMap(-9223372036854775807L));
   }

   @Override
   public void release() {
   }
}
