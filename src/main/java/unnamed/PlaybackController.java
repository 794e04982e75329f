/*
 * Contract for stopping, releasing and pausing playback.
 */
package unnamed;

public interface PlaybackController {
    void stop();

    void release();

    void pause();
}
