package unnamed;

/**
 * Maps an object to a result, alone or together with a LookupKey.
 */
public interface Mapper {

    public abstract Object applyTo(Object obj);

    public abstract Object applyWith(LookupKey key, Object obj);
}
