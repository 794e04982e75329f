package unnamed;

/**
 * Adds no members; implementations only have to satisfy ObservableSource.
 */
public interface ObservableSourceBase extends ObservableSource {
}
