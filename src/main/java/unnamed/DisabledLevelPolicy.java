/*
 * Level policy fixed to Verbosity.OFF through its static OFF_LEVEL; createProcessor returns null,
 * so it supplies no processor.
 */
package unnamed;

public final class DisabledLevelPolicy extends LevelPolicy {
    public static final Verbosity OFF_LEVEL = Verbosity.OFF;

    @Override
    public final boolean accepts(EventCarrier carrier, EventEnvelope envelope) {
        throw null;
    }

    @Override
    public final EventProcessor createProcessor() {
        return null;
    }

    @Override
    public final String toString() {
        throw null;
    }
}
