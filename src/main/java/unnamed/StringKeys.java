/*
 * Holds one shared SessionHolder built from five fixed short keys.
 */
package unnamed;

public abstract class StringKeys {
    public static final SessionHolder keys = SessionHolder.of("nm", "c", "o", "tr", "hd");
}
