/*
 * Defaults return null for descriptor and bytes, and configure does nothing.
 */
package unnamed;

public interface DefaultCallbacks {
    default Descriptor getDescriptor() {
        return null;
    }
    
    default byte[] getBytes() {
        return null;
    }
    
    default void configure(Frame frame) {
        // Default no-op implementation
    }
}
