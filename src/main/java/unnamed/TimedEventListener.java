/*
 * Callback receiving an event's long time together with a TimeoutContext.
 */
package unnamed;

public interface TimedEventListener {
   void onEvent(long time, TimeoutContext context);
}
