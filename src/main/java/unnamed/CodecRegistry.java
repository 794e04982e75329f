/*
 * Holds a fixed set of shared Codec2 and FunctionBinding instances, built once in the static
 * initializer when the class is first used. It also offers a helper that maps a value through a
 * Mapper with a fallback. Each Codec2 pairs a CodecFactory or Reader with a Decoder or Writer.
 * Most FunctionBinding entries are built from the same kinds of parts.
 */
package unnamed;

public abstract class CodecRegistry {
    public static final Codec2 stringCodec;
    public static final FunctionBinding pairCodecTwo;
    public static final FunctionBinding pairCodecEight;
    public static final FunctionBinding pairCodecFour;
    public static final Codec2 intArrayCodec;
    public static final FunctionBinding pairCodecNine;
    public static final FunctionBinding pairCodecOne;
    public static final Codec2 urlCodec;
    public static final Codec2 longCodec;
    public static final FunctionBinding pairCodecThree;
    public static final Codec2 pathCodec;
    public static final FunctionBinding pairCodecFive;
    public static final FunctionBinding pairCodecSeven;
    public static final Codec2 nameCodec;
    public static final Codec2 doubleCodec;
    public static final Codec2 uuidCodec;
    public static final Codec2 optionalCodec;
    public static final Codec2 mapCodec;
    public static final FunctionBinding pairCodecTen;
    public static final Codec2 charCodec;
    public static final FunctionBinding pairCodecSix;
    public static final Codec2 dateCodec;
    public static final Codec2 floatCodec;
    public static final Codec2 tagCodec;
    public static final Codec2 setCodec;
    public static final Codec2 listCodec;
    public static final Codec2 shortCodec;
    public static final Codec2 byteCodec;
    public static final Codec2 boolCodec;
    public static final Codec2 fileCodec;

    // Returns the mapped value, or false when the value is null or maps to null.
    public static final Object resolve(Object value, Mapper mapper, LookupKey key) {
        // A null value skips the mapper call entirely, so the mapper is never invoked with null.
        if (value != null) {
            Object result = mapper.applyWith(key, value);
            if (result != null) {
                return result;
            }
        }
        // Both the null-input path and the null-result path reach this line, so the result alone
        // does not tell a caller which one happened. Callers must also check the type, since the
        // return is Object.
        return Boolean.FALSE;
    }

    static {
        // Across this block, each CodecFactory number from 11 to 29 appears exactly once, as does
        // each Decoder number from 16 to 29, each Reader number from 0 to 11 and each Writer
        // number from 0 to 16. Every Codec2 is built with the same false flag and 8, so the
        // instances differ only in their two parts.
        new Codec2(new CodecFactory(11), false, new Decoder(17), 8);
        stringCodec = new Codec2(new CodecFactory(18), false, new Decoder(29), 8);
        uuidCodec = new Codec2(new CodecFactory(20), false, new Decoder(24), 8);
        // This is the only binding built from shared INSTANCE singletons; every other entry
        // constructs its parts with new.
        pairCodecOne = new FunctionBinding(TypeHolder.INSTANCE, TypeDescriptor.INSTANCE);
        pairCodecTwo = new FunctionBinding(new CodecFactory(21), new Decoder(25));
        pairCodecThree = new FunctionBinding(new CodecFactory(22), new Decoder(27));
        pairCodecFour = new FunctionBinding(new CodecFactory(23), new Decoder(28));
        tagCodec = new Codec2(new CodecFactory(24), false, new Writer(0), 8);
        nameCodec = new Codec2(new CodecFactory(25), false, new Writer(1), 8);
        pairCodecFive = new FunctionBinding(new CodecFactory(26), new Writer(2));
        listCodec = new Codec2(new CodecFactory(12), false, new Decoder(18), 8);
        mapCodec = new Codec2(new CodecFactory(13), false, new Decoder(19), 8);
        setCodec = new Codec2(new CodecFactory(14), false, new Decoder(20), 8);
        optionalCodec = new Codec2(new CodecFactory(15), false, new Decoder(21), 8);
        dateCodec = new Codec2(new CodecFactory(17), false, new Decoder(22), 8);
        new Codec2(new CodecFactory(19), false, new Decoder(23), 8);
        pairCodecSix = new FunctionBinding(new CodecFactory(28), new Writer(3));
        pairCodecSeven = new FunctionBinding(new CodecFactory(29), new Writer(4));
        urlCodec = new Codec2(new Reader(1), false, new Writer(5), 8);
        pathCodec = new Codec2(new Reader(2), false, new Writer(6), 8);
        fileCodec = new Codec2(new Reader(3), false, new Writer(8), 8);
        pairCodecEight = new FunctionBinding(new Reader(4), new Writer(9));
        pairCodecNine = new FunctionBinding(new Reader(5), new Writer(10));
        pairCodecTen = new FunctionBinding(new Reader(6), new Writer(12));
        longCodec = new Codec2(new Reader(0), false, new Writer(11), 8);
        floatCodec = new Codec2(new Reader(7), false, new Writer(13), 8);
        doubleCodec = new Codec2(new Reader(9), false, new Writer(14), 8);
        boolCodec = new Codec2(new CodecFactory(16), false, new Decoder(26), 8);
        byteCodec = new Codec2(new CodecFactory(27), false, new Writer(7), 8);
        shortCodec = new Codec2(new Reader(8), false, new Writer(15), 8);
        charCodec = new Codec2(new Reader(10), false, new Writer(16), 8);
        intArrayCodec = new Codec2(new Reader(11), false, new Decoder(16), 8);
    }
}
