/*
 * Holds a sample's source, format and index. The long constructor argument is not stored.
 */
package unnamed;

public final class SampleRecord
{
   public final MediaCodecWrapper format;
   public final int index;

   public final SampleSource source;

   public SampleRecord(SampleSource source, MediaCodecWrapper format, int index, long j)
   {
      this.format = format;
      this.index = index;
      this.source = source;
   }
}
