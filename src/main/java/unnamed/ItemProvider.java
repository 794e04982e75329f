/*
 * Contract exposing a list of items and a fetch that may throw FetchException.
 */
package unnamed;

import java.util.List;

public interface ItemProvider {
    List getItems();

    void fetch(FetchRequest fetchRequest) throws FetchException;
}
