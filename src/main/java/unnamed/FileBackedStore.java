/*
 * Abstract subclass of FileSource whose constructor only hands its File to the parent.
 */
package unnamed;

import java.io.File;

public abstract class FileBackedStore extends FileSource {
    public FileBackedStore(File file) {
        super(file);
    }
}
