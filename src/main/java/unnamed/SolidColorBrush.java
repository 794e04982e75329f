/*
 * An item provider of type "solidColor" whose fetch does nothing and whose item list is always the
 * shared immutable empty list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class SolidColorBrush extends ItemProviderBase implements ItemProvider {
    @Override
    public void fetch(FetchRequest request) {
    }

    @Override
    public List getItems() {
        List emptyList = Collections.EMPTY_LIST;
        return emptyList;
    }

    @Override
    public String getType() {
        return "solidColor";
    }
}
