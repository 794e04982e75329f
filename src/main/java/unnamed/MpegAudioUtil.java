/*
 * Static helpers over fixed lookup tables. frameLength picks a value from the sample-rate, bitrate
 * and slot tables. lenientFormat fills %s placeholders without failing on bad arguments, rendering
 * each with lenientToString, and newProxy builds a typed dynamic proxy.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MpegAudioUtil {
    public static final int[] versionIds = {1, 2, 3, 6};
    public static final int[] sampleRates = {48000, 44100, 32000};
    public static final int[] lowSampleRates = {24000, 22050, 16000};
    public static final int[] channelCounts = {2, 1, 2, 3, 3, 4, 4, 5};
    public static final int[] bitrates = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640};
    public static final int[] slotCounts = {69, 87, 104, 121, 139, 174, 208, 243, 278, 348, 417, 487, 557, 696, 835, 975, 1114, 1253, 1393};

    public static Object newProxy(Class<?> cls, InvocationHandler invocationHandler) {
        if (invocationHandler != null) {
            // The proxy is defined in this class's loader and implements only cls; a null handler
            // gives null instead of a proxy.
            return cls.cast(Proxy.newProxyInstance(MpegAudioUtil.class.getClassLoader(), new Class[]{cls}, invocationHandler));
        }
        return null;
    }

    public static int frameLength(int versionIndex, int frameSizeCode) {
        int bitrateIndex = frameSizeCode / 2;
        // Out-of-range inputs return -1. versionIndex must be 0 to 2 and frameSizeCode 0 to 37,
        // because the table index is frameSizeCode / 2 and the tables hold 19 entries.
        if (versionIndex < 0 || versionIndex >= 3 || frameSizeCode < 0 || bitrateIndex >= 19) {
            return -1;
        }
        int sampleRate = sampleRates[versionIndex];
        // Example: frameLength(1, 5) gives rate 44100, table index 2 and low bit 1, so (104 + 1) *
        // 2 = 210. Only this rate uses slotCounts and the low bit of the code.
        if (sampleRate == 44100) {
            return ((slotCounts[bitrateIndex] + (frameSizeCode % 2)) * 2);
        }
        int bitrate = bitrates[bitrateIndex];
        // Example: frameLength(0, 4) gives 48 * 4 = 192 at 48000, and frameLength(2, 4) gives 48 *
        // 6 = 288 at 32000.
        return sampleRate == 32000 ? bitrate * 6 : bitrate * 4;
    }

    public static String lenientFormat(String template, Object... args) {
        int length = args.length;
        StringBuilder builder = new StringBuilder((length * 16) + template.length());
        int argIndex = 0;
        int start = 0;
        // Each argument fills the next %s in order, and placeholders with no argument left stay as
        // literal text. Example: ("a %s b %s", 1) gives "a 1 b %s".
        while (argIndex < args.length) {
            int placeholder = template.indexOf("%s", start);
            if (placeholder == -1) {
                break;
            }
            builder.append((CharSequence) template, start, placeholder);
            builder.append(lenientToString(args[argIndex]));
            start = placeholder + 2;
            argIndex++;
        }
        builder.append((CharSequence) template, start, template.length());
        // Arguments beyond the placeholders are appended in brackets. Example: ("x=%s", 1, 2, 3)
        // gives "x=1 [2, 3]".
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(lenientToString(args[argIndex]));
            int next = argIndex + 1;
            while (next < args.length) {
                builder.append(", ");
                builder.append(lenientToString(args[next]));
                next++;
            }
            builder.append(']');
        }
        return builder.toString();
    }

    public static String lenientToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        try {
            return obj.toString();
        } catch (Exception e) {
            String name = obj.getClass().getName();
            String identityHashCode = Integer.toHexString(System.identityHashCode(obj));
            StringBuilder descriptionBuilder = new StringBuilder(name.length() + 1 + String.valueOf(identityHashCode).length());
            descriptionBuilder.append(name);
            descriptionBuilder.append("@");
            descriptionBuilder.append(identityHashCode);
            String description = descriptionBuilder.toString();
            Logger logger = Logger.getLogger("com.google.common.base.Strings");
            Level level = Level.WARNING;
            logger.logp(level, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(description), (Throwable) e);
            String exceptionName = e.getClass().getName();
            StringBuilder resultBuilder = new StringBuilder(description.length() + 8 + exceptionName.length() + 1);
            resultBuilder.append("<");
            resultBuilder.append(description);
            resultBuilder.append(" threw ");
            resultBuilder.append(exceptionName);
            resultBuilder.append(">");
            return resultBuilder.toString();
        }
    }
}
