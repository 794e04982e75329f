/*
 * Reads a service's event channel: the outer loop waits for a StartEvent, collectEvents forwards
 * each UpdateEvent until a FinishEvent or CancelEvent, and the service then gets onFinish or
 * onCancel.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun collectEvents(stateHolder: ConfigHolder, service: EventService, onEvent: (UpdateEvent) -> Unit) {
    while (true) {
        // On entry state holds the StartEvent, which is not forwarded because it is not an
        // UpdateEvent; each received event then replaces it.
        val current = stateHolder.state
        if (current !is FinishEvent && current !is CancelEvent) {
            if (current is UpdateEvent) {
                onEvent(current)
            }
            stateHolder.state = service.eventChannel?.let { EventChannel.receiveEvent(it) }
        } else {
            break
        }
    }
}

// Handles one start-to-end sequence of events per iteration while the scope is active.
suspend fun CoroutineScope.launchEventCollector(service: EventService) {
    while (isActive) {
        val holder = ConfigHolder()
        holder.state = service.eventChannel?.let { EventChannel.receiveEvent(it) }
        val event = holder.state
        if (event is StartEvent) {
            service.onStart(event)
            try {
                service.withUpdateHandler { onUpdate -> collectEvents(holder, service, onUpdate) }
                // After collection the holder keeps the event that ended the loop.
                val last = holder.state
                if (last is FinishEvent) {
                    service.onFinish(last)
                } else if (last is CancelEvent) {
                    service.onCancel()
                }
            } catch (e: CancellationException) {
                service.onCancel()
            }
        }
    }
}
