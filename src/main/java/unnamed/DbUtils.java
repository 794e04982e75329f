/*
 * Builds a file fingerprint string: an MD5 digest of at most the first 1,000,000 bytes as
 * lower-case hex, followed by the caller's modified value in decimal. The file is read in 64 KiB
 * chunks and closed on both the normal and failure paths, and any throwable is rethrown as is
 * through sneakyThrow, including checked ones the method does not declare.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.Arrays;

public abstract class DbUtils {
    public static final String fileChecksum(long modified, String path) throws FileNotFoundException {
        try {
            path.getClass();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            try {
                FileInputStream fileInputStream = fis;
                byte[] buffer = new byte[65536];
                int total = 0;
                // Only the first 1,000,000 bytes of the file are hashed
                while (true) {
                    int read = fileInputStream.read(buffer);
                    int bytesRead = read;
                    // The loop stops at end of stream or at the cap; with 983,040 bytes already
                    // hashed, a full 65,536-byte read is clamped to the remaining 16,960 so the
                    // total lands on exactly 1,000,000.
                    if (read > 0 && total < 1000000) {
                        int remaining = 1000000 - total;
                        if (bytesRead > remaining) {
                            bytesRead = remaining;
                        }
                        digest.update(buffer, 0, bytesRead);
                        total += bytesRead;
                        if (total >= 1000000) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (Throwable th) {
                // The stream is closed before the throwable propagates, so a read failure does not
                // leave it open.
                try {
                    throw th;
                } finally {
                    fis.close();
                }
            }
            fis.close();
            byte[] digestBytes = digest.digest();
            digestBytes.getClass();
            StringBuilder checksum = new StringBuilder();
            checksum.append((CharSequence) "");
            int count = 0;
            // Each of the 16 digest bytes becomes two hex digits, so the hex part is always 32
            // characters; %02x treats a Byte as unsigned, giving ff for -1 and 0a for 10.
            for (byte item : digestBytes) {
                count++;
                if (count > 1) {
                    checksum.append((CharSequence) "");
                }
                String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(item)}, 1));
                checksum.append((CharSequence) format);
            }
            checksum.append((CharSequence) "");
            String sb = checksum.toString();
            // With modified = 42 the result is the 32 hex characters followed by 42, so a changed
            // value alters the string even when the hashed bytes are identical.
            return sb + modified;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
