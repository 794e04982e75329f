/*
 * Supplies six ProvidedValue instances through six separate accessors.
 */
package unnamed;

public interface ValueProviders {
    ProvidedValue first();
    ProvidedValue second();
    ProvidedValue third();
    ProvidedValue fourth();
    ProvidedValue fifth();
    ProvidedValue sixth();
}
