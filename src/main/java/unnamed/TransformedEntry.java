/*
 * getValue runs the transformer on the wrapped entry's key and current value at every call,
 * storing nothing, so later changes to that entry show through.
 */
package unnamed;

import java.util.Map;

/** An entry that transforms the values of another entry. */
public final class TransformedEntry extends AbstractEntry {
  public final Map.Entry entry;
  public final xu6 transformer;

  public TransformedEntry(Map.Entry entry, xu6 entryTransformer) {
    super(0, false);
    this.entry = entry;
    this.transformer = entryTransformer;
  }

  @Override
  public final Object getKey() {
    return this.entry.getKey();
  }

  @Override
  public final Object getValue() {
    return this.transformer.transform(this.entry.getKey(), this.entry.getValue());
  }
}
