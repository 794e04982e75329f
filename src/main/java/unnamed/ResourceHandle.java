/*
 * Declares one no-argument close method for implementers to release what they hold.
 */
package unnamed;

public interface ResourceHandle {
    void close();
}
