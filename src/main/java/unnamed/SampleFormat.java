/*
 * Immutable description of a sample format: an id, a bit depth, a step and an encoding. A static
 * lookup table, BY_ID, is filled once at class initialization and holds twenty entries, ids 5 to
 * 24, built as four groups of five. For each encoding, the 32-bit formats come before the 24-bit
 * ones. Within each group, the step rises by 5, from 5 to 25.
 */
package unnamed;

public final class SampleFormat {
    public final int id;
    public final int bitDepth;
    public final int step;
    public final Encoding encoding;
    public static final IntSparseMap BY_ID;

    public SampleFormat(int id, int bitDepth, int step, Encoding encoding) {
        this.id = id;
        this.bitDepth = bitDepth;
        this.step = step;
        this.encoding = encoding;
    }

    static {
        // As a worked example, id 13 is the fourth entry of the second group, so it is 24-bit with
        // step 20 and the default encoding.
        SampleFormat format5 = new SampleFormat(5, 32, 5, Encodings.defaultEncoding);
        SampleFormat format6 = new SampleFormat(6, 32, 10, Encodings.defaultEncoding);
        SampleFormat format7 = new SampleFormat(7, 32, 15, Encodings.defaultEncoding);
        SampleFormat format8 = new SampleFormat(8, 32, 20, Encodings.defaultEncoding);
        SampleFormat format9 = new SampleFormat(9, 32, 25, Encodings.defaultEncoding);
        SampleFormat format10 = new SampleFormat(10, 24, 5, Encodings.defaultEncoding);
        SampleFormat format11 = new SampleFormat(11, 24, 10, Encodings.defaultEncoding);
        SampleFormat format12 = new SampleFormat(12, 24, 15, Encodings.defaultEncoding);
        SampleFormat format13 = new SampleFormat(13, 24, 20, Encodings.defaultEncoding);
        SampleFormat format14 = new SampleFormat(14, 24, 25, Encodings.defaultEncoding);
        // Ids 15 to 24 repeat ids 5 to 14 exactly except that they use the alternate encoding, so
        // id n and id n + 10 differ only in encoding.
        SampleFormat format15 = new SampleFormat(15, 32, 5, Encodings.alternateEncoding);
        SampleFormat format16 = new SampleFormat(16, 32, 10, Encodings.alternateEncoding);
        SampleFormat format17 = new SampleFormat(17, 32, 15, Encodings.alternateEncoding);
        SampleFormat format18 = new SampleFormat(18, 32, 20, Encodings.alternateEncoding);
        SampleFormat format19 = new SampleFormat(19, 32, 25, Encodings.alternateEncoding);
        SampleFormat format20 = new SampleFormat(20, 24, 5, Encodings.alternateEncoding);
        SampleFormat format21 = new SampleFormat(21, 24, 10, Encodings.alternateEncoding);
        SampleFormat format22 = new SampleFormat(22, 24, 15, Encodings.alternateEncoding);
        SampleFormat format23 = new SampleFormat(23, 24, 20, Encodings.alternateEncoding);
        SampleFormat format24 = new SampleFormat(24, 24, 25, Encodings.alternateEncoding);
        // Each key equals the id field of the format stored under it, so a new format needs both a
        // constructor call and a matching put with that same id.
        IntSparseMap byId = new IntSparseMap();
        byId.put(5, format5);
        byId.put(6, format6);
        byId.put(7, format7);
        byId.put(8, format8);
        byId.put(9, format9);
        byId.put(10, format10);
        byId.put(11, format11);
        byId.put(12, format12);
        byId.put(13, format13);
        byId.put(14, format14);
        byId.put(15, format15);
        byId.put(16, format16);
        byId.put(17, format17);
        byId.put(18, format18);
        byId.put(19, format19);
        byId.put(20, format20);
        byId.put(21, format21);
        byId.put(22, format22);
        byId.put(23, format23);
        byId.put(24, format24);
        BY_ID = byId;
    }
}
