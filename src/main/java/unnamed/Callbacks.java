/*
 * Declares paired onStart and onStop hooks for implementers to fill in.
 */
package unnamed;

public interface Callbacks {
    void onStart();

    void onStop();
}
