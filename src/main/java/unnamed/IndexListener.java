/*
 * Callback that receives integer indexes through onIndex and a separate completion signal through
 * onComplete.
 */
package unnamed;

public interface IndexListener {
    void onIndex(int i);

    void onComplete();
}
