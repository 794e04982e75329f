/*
 * Abstract set whose size() is whatever the subclass's count() reports; subclasses still supply
 * iteration.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class CountedSet extends AbstractSet implements Set,Counted{

  public CountedSet() {}
  
  @Override
  public final int size() {
    return count();
  }

  public abstract int count();

  public CountedSet(int variant) {}

}
