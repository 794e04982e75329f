/*
 * Holds a ReactContextHolder and a BridgeState for one React context. The state starts disabled,
 * points back to this holder, and gets an event handler and a dispatcher built around it.
 */
package unnamed;

import com.facebook.react.bridge.ReactApplicationContext;

public final class ReactBridgeHolder {
  public int counter = 0;
  public final ReactContextHolder contextHolder;
  public final BridgeState bridgeState;

  public ReactBridgeHolder(ReactApplicationContext context) {
    contextHolder = new ReactContextHolder(context);
    BridgeState state = new BridgeState(0);
    state.eventHandler = new BridgeEventHandler(state);
    state.dispatcher = new BridgeDispatcher(2, state);
    state.enabled = false;
    state.context = context;
    state.owner = this;
    bridgeState = state;
  }
}
