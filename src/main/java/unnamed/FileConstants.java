/*
 * Exposes NONE as a shared int constant equal to zero.
 */
package unnamed;

import java.io.File;

public abstract class FileConstants {

    public static final int NONE = 0;

    static {
        Character.toString('.');
        char separatorChar = File.separatorChar;
    }
}
