/*
 * Keeps a tracked observer in a shared CopyOnWriteArrayList only while a lifecycle source is at or
 * above a target state. Each event is matched against the event that enters the target state and
 * the event that leaves it. Entering adds the observer, leaving removes it, and both then run the
 * shared callback. ON_DESTROY detaches the observer through the observer state instead.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LifecycleEventHandler implements LifecycleEventCallback
{
	public final ObserverState observerState;
	public final LifecycleState targetState;
	public final TrackedObserver observer;

	public LifecycleEventHandler(final ObserverState observerState, final LifecycleState targetState, final TrackedObserver observer)
	{
		this.observerState = observerState;
		this.targetState = targetState;
		this.observer = observer;
	}

	@Override
	public final void onStateChanged(final LifecycleSource lifecycleSource, final LifecycleEvent lifecycleEvent)
	{
		final ObserverState observerState = this.observerState;
		observerState.getClass();
		final Runnable callback = (Runnable) observerState.callback;
		final CopyOnWriteArrayList observers = (CopyOnWriteArrayList) observerState.observers;
		LifecycleEvent.Companion.getClass();
		final LifecycleState targetState = this.targetState;
		// Event that brings the lifecycle up to the target state
		final int ordinal = targetState.ordinal();
		LifecycleEvent downEvent = null;
		// Target ordinals 2, 3 and 4 are entered through ON_CREATE, ON_START and ON_RESUME. Any
		// other target has no entering event.
		final LifecycleEvent upEvent = ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : LifecycleEvent.ON_RESUME : LifecycleEvent.ON_START : LifecycleEvent.ON_CREATE;
		final TrackedObserver observer = this.observer;
		if (lifecycleEvent == upEvent) {
			observers.add(observer);
			callback.run();
			return;
		}
		final LifecycleEvent destroyEvent = LifecycleEvent.ON_DESTROY;
		// Destruction detaches the observer through observerState, and the callback is not run
		// here.
		if (lifecycleEvent == destroyEvent) {
			observerState.removeObserver(observer);
			return;
		}
		// Event that brings the lifecycle down from the target state
		final int downOrdinal = targetState.ordinal();
		// Leaving maps target ordinal 2 to ON_DESTROY, 3 to ON_STOP and 4 to ON_PAUSE. Other
		// targets have no leaving event.
		if (downOrdinal != 2) {
			if (downOrdinal != 3) {
				if (downOrdinal == 4) {
					downEvent = LifecycleEvent.ON_PAUSE;
				}
			}
			else {
				downEvent = LifecycleEvent.ON_STOP;
			}
		}
		else {
			downEvent = destroyEvent;
		}
		if (lifecycleEvent == downEvent) {
			observers.remove(observer);
			callback.run();
		}
	}
}
