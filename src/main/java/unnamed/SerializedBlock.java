/*
 * A binary record made of an int id, an encoded BlockHeader, an int SampleType id and a fixed
 * number of raw sample arrays. parse returns an existing instance as is and reads the fields from
 * a DataInputStream; byte arrays and InputStreams are wrapped and parsed again. getEncoded writes
 * the same fields in the same order with no length prefixes, so the SampleType alone fixes how
 * many sample bytes follow. equals and hashCode use every field and compare samples by content.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Encodable record of an id, a header, a sample type and its sample blocks.
 */
public final class SerializedBlock implements ByteEncodable {
    public final BlockHeader header;
    public final int recordId;
    public final byte[][] samples;
    public final SampleType sampleType;

    public SerializedBlock(int recordId, BlockHeader header, SampleType sampleType, byte[][] samples) {
        this.recordId = recordId;
        this.header = header;
        this.sampleType = sampleType;
        this.samples = samples;
    }

    public static SerializedBlock parse(Object obj) throws IOException {
        InputStream stream = null;
        if (obj instanceof SerializedBlock) {
            return (SerializedBlock) obj;
        }
        if (obj instanceof DataInputStream) {
            DataInputStream dataInputStream = (DataInputStream) obj;
            // Fields are read as id, then header from the same stream, then sample type id, then
            // samples. This order must mirror getEncoded.
            int recordId = dataInputStream.readInt();
            BlockHeader header = BlockHeader.parse(obj);
            SampleType sampleType = (SampleType) SampleType.BY_ID.get(dataInputStream.readInt());
            // The sample type gives both the count (step) and the byte length of each sample
            // (bitDepth). For example, step 2 and bitDepth 4 read exactly 8 more bytes, and
            // readFully throws if the stream ends sooner.
            byte[][] samples = new byte[sampleType.step][];
            for (int i = 0; i < sampleType.step; i++) {
                byte[] sample = new byte[sampleType.bitDepth];
                samples[i] = sample;
                dataInputStream.readFully(sample);
            }
            return new SerializedBlock(recordId, header, sampleType, samples);
        }
        if (obj instanceof byte[]) {
            try {
                // The wrapping stream is closed in finally whether or not the nested parse
                // succeeds.
                stream = new DataInputStream(new ByteArrayInputStream((byte[]) obj));
                return parse(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } else if (obj instanceof InputStream) {
            return parse(StreamUtil.toDataInput((InputStream) obj));
        } else {
            // Any other input, null included, is reported as unparseable; null is returned only if
            // fail returns.
            Assertions2.fail(Texts.prefixed(obj, "cannot parse "));
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SerializedBlock.class != obj.getClass()) {
            return false;
        }
        SerializedBlock other = (SerializedBlock) obj;
        if (this.recordId != other.recordId) {
            return false;
        }
        BlockHeader header = this.header;
        if (header != null ? header.equals(other.header) : other.header == null) {
            SampleType sampleType = this.sampleType;
            if (sampleType != null) {
                // Sample types are compared by identity, while samples are compared element by
                // element with deepEquals.
                if (sampleType != other.sampleType) {
                    return false;
                }
            } else if (other.sampleType != null) {
                return false;
            }
            return Arrays.deepEquals(this.samples, other.samples);
        }
        return false;
    }

    @Override
    public final byte[] getEncoded() {
        ByteComposer composer = new ByteComposer(11);
        ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) composer.out;
        composer.writeInt(this.recordId);
        composer.writeBytes(this.header.getEncoded());
        composer.writeInt(this.sampleType.id);
        try {
            // Samples are appended raw, one after another, which matches the unprefixed reads in
            // parse.
            for (byte[] sample : this.samples) {
                byteArrayOutputStream.write(sample);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // A write failure is reported and yields null instead of a partial encoding.
            CoroutineErrors.report(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, using multiplier 31 and treating a null
        // header or sample type as 0.
        int i = this.recordId * 31;
        BlockHeader header = this.header;
        int hashCode = (i + (header != null ? header.hashCode() : 0)) * 31;
        SampleType sampleType = this.sampleType;
        return Arrays.deepHashCode(this.samples) + ((hashCode + (sampleType != null ? sampleType.hashCode() : 0)) * 31);
    }
}
