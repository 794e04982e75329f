/*
 * Holds two lists. The named constructor fills the handler list with one new handler per loaded
 * service entry, while the no-argument constructor leaves both lists empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class HandlerRegistry {
   public final ArrayList entries;
   public final ArrayList handlers;

   public HandlerRegistry(int index, String name, RegistryConfig config) {
      super();
      name.getClass();
      this.entries = new ArrayList(1);
      ServiceEntry.DEFAULT.getClass();
      Iterable services = (Iterable)ServiceLoaderSource.load();
      // Capacity comes from the service count when it is known, else 10.
      ArrayList handlerList = new ArrayList(CollectionUtils.collectionSizeOrDefault(services, 10));
      Iterator iterator = services.iterator();

      while(iterator.hasNext()) {
         ServiceEntry entry = (ServiceEntry)iterator.next();
         ((ServiceType)entry).getClass();
         // Each service entry yields one fresh HandlerImpl; the entries themselves are not kept.
         handlerList.add(new HandlerImpl());
      }

      this.handlers = handlerList;
   }

   public HandlerRegistry() {
      this.entries = new ArrayList();
      this.handlers = new ArrayList();
   }
}
