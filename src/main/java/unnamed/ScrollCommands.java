/*
 * Scroll operations applied to an owner object, each taking the owner first plus any options.
 */
package unnamed;

public interface ScrollCommands {

    void scrollTo(final Object owner, final ScrollPosition position);

    void scrollToEnd(final Object owner, final ScrollEndOptions options);

    void flashScrollIndicators(final Object owner);

}
