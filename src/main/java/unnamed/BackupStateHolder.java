/*
 * Joins a state source and consumer and exposes the current HolderState.
 */
package unnamed;

public interface BackupStateHolder extends StateSource, StateConsumer {
    HolderState getState();
}
