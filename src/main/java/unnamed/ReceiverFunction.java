/*
 * Bound function reference whose invoke runs one of several unrelated actions chosen by kind. Each
 * action casts the stored receiver to the type it expects. The kinds cover content capture setup
 * for a view, snapshot and value reads, focus change dispatch, billing session state, shutting
 * down a database runner, re-laying out a view, and refresh requests. Any error, checked or not,
 * is rethrown unchanged.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.contentcapture.ContentCaptureSession;

import com.android.billingclient.api.BillingClient;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

public final class ReceiverFunction extends FunctionReferenceBase implements Action {
   /**
    * Selects the branch in invoke. It must match the receiver's type, or the cast there throws
    * ClassCastException.
    */
   public final int kind;

   public ReceiverFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
      super(arity, flags, owner, receiver, name, signature);
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      try {
         switch (this.kind) {
            case 0: {
               View view = (View)this.receiver;
               int sdk = Build.VERSION.SDK_INT;
               // On API 30 and up the view is prepared first. From API 29 a session handle is
               // returned; on older APIs, or when the view has no session, the result is null.
               if (sdk >= 30) {
                  ContentCaptureCompat30.prepareView(view);
               }

               if (sdk >= 29) {
                  ContentCaptureSession session = ContentCaptureCompat29.sessionOf(view);
                  if (session != null) {
                     return new CaptureSessionHandle(session, view, 11);
                  }
               }

               return null;
            }
            case 1:
               return ((SnapshotSource)this.receiver).current();
            case 2:
               return ValueProvider.provide((ValueProvider)this.receiver);
            case 3: {
               FocusStatus inactive = FocusStatus.Inactive;
               FocusInvalidator invalidator = (FocusInvalidator)this.receiver;
               HashSlotSet targetNodes = invalidator.targetNodes;
               HashSlotSet eventNodes = invalidator.eventNodes;
               FocusOwnerState owner = invalidator.owner;
               FocusTargetNode activeTarget = owner.findActiveTarget();
               if (activeTarget == null) {
                  // no focused target: every pending listener becomes inactive
                  Object[] elements = eventNodes.elements;
                  long[] metadata = eventNodes.metadata;
                  // Metadata holds one byte per slot, eight slots per long, and the scan visits
                  // groups 0 through length minus 2.
                  int lastGroup = metadata.length - 2;
                  if (lastGroup >= 0) {
                     int group = 0;
                     while (true) {
                        long slots = metadata[group];
                        // A group is skipped only when every byte has its top bit set and the next
                        // bit clear. Bytes below 128 mark filled slots, which the inner loop
                        // checks one by one.
                        if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                           // Gives eight slots per group, but seven in the last group: when group
                           // equals lastGroup, ~0 >>> 31 is 1.
                           int slotCount = 8 - (~(group - lastGroup) >>> 31);
                           for (int slot = 0; slot < slotCount; slot++) {
                              if ((slots & 0xffL) < 128L) {
                                 ((FocusListenerNode)elements[(group << 3) + slot]).onFocusChanged(inactive);
                              }

                              // Moves the next slot's byte into the low eight bits.
                              slots >>= 8;
                           }

                           // Only the last, shorter group ends the scan here.
                           if (slotCount != 8) {
                              break;
                           }
                        }

                        if (group == lastGroup) {
                           break;
                        }

                        group++;
                     }
                  }
               } else if (activeTarget.attached) {
                  // A target still pending in targetNodes has its state invalidated before that
                  // state is read.
                  if (targetNodes.contains(activeTarget)) {
                     activeTarget.invalidateState();
                  }

                  FocusStatus state = activeTarget.focusState();
                  if (!activeTarget.node.attached) {
                     NodeErrors.report("visitAncestors called on an unattached node");
                  }

                  ModifierNode current = activeTarget.node;
                  LayoutElement element = NodeLookup.requireLayoutElement(activeTarget);
                  // Counts nodes with kind bit 0x400 met on the way up, starting with the target
                  // itself. Listeners reached before a second such node get the target's own
                  // state; listeners reached after it get ActiveParent.
                  int focusTargets = 0;
                  // walk up the ancestors, notifying listeners between the target and its parents
                  while (element != null) {
                     // An element is scanned only when its head node reports a child with kind
                     // bits in 0x1400.
                     if ((((ModifierNode)element.nodes.head).childKinds & 0x1400) != 0) {
                        for (; current != null; current = current.parent) {
                           int kinds = current.kinds;
                           if ((kinds & 0x1400) != 0) {
                              if ((kinds & 0x400) != 0) {
                                 focusTargets++;
                              }

                              if (current instanceof FocusListenerNode && eventNodes.contains(current)) {
                                 if (focusTargets <= 1) {
                                    ((FocusListenerNode)current).onFocusChanged(state);
                                 } else {
                                    ((FocusListenerNode)current).onFocusChanged(FocusStatus.ActiveParent);
                                 }

                                 // Removing a notified listener keeps the sweep below from marking
                                 // it Inactive.
                                 eventNodes.remove(current);
                              }
                           }
                        }
                     }

                     element = element.parentElement();
                     if (element != null) {
                        ModifierChain chain = element.nodes;
                        if (chain != null) {
                           // In each parent element the scan starts at the tail node of its chain.
                           current = (ChainTailNode)chain.tail;
                           continue;
                        }
                     }

                     current = null;
                  }

                  // remaining listeners are no longer on the focused path
                  Object[] elements = eventNodes.elements;
                  long[] metadata = eventNodes.metadata;
                  int lastGroup = metadata.length - 2;
                  if (lastGroup >= 0) {
                     int group = 0;
                     while (true) {
                        long slots = metadata[group];
                        if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                           int slotCount = 8 - (~(group - lastGroup) >>> 31);
                           for (int slot = 0; slot < slotCount; slot++) {
                              if ((slots & 0xffL) < 128L) {
                                 ((FocusListenerNode)elements[(group << 3) + slot]).onFocusChanged(inactive);
                              }

                              slots >>= 8;
                           }

                           if (slotCount != 8) {
                              break;
                           }
                        }

                        if (group == lastGroup) {
                           break;
                        }

                        group++;
                     }
                  }
               }

               if (owner.findActiveTarget() == null || owner.rootTarget.focusState() == inactive) {
                  owner.resetFocus();
               }

               // Both pending sets are cleared and scheduled is reset, so the next invalidation
               // starts from empty sets.
               targetNodes.clear();
               eventNodes.clear();
               invalidator.scheduled = false;
               return Unit.INSTANCE;
            }
            case 4:
               return FocusTargetNode.fromValue(((FocusValueHolder)this.receiver).value);
            // Kinds 5 and 6 both just call refresh on the receiver.
            case 5:
               ((Refreshable)this.receiver).refresh();
               return Unit.INSTANCE;
            case 6:
               ((Refreshable)this.receiver).refresh();
               return Unit.INSTANCE;
            case 7:
               // Returns whatever client the reference holds at this moment, which may be null.
               return (BillingClient)((AtomicReference)this.receiver).get();
            case 8:
               ((BillingSession)this.receiver).pending = null;
               return Unit.INSTANCE;
            case 9: {
               BillingSession session = (BillingSession)this.receiver;
               BillingClient client = session.client;
               // Builds a request from the session's client and start time without changing the
               // session.
               long startTime = session.startTime;
               return new BillingRequest(startTime, client);
            }
            case 10: {
               DatabaseRunner runner = (DatabaseRunner)this.receiver;
               TaskScope scope = runner.coroutineScope;
               // Both the scope and the connection manager must be set before this runs; a missing
               // one is passed by name to throwUninitialized.
               if (scope == null) {
                  ObjectsUtil.throwUninitialized("coroutineScope");
                  throw null;
               }

               // Order of shutdown: cancel the scope, release the runner, close the primary
               // connection, then close the secondary one only if it exists.
               ScopeUtil.cancel(scope, null);
               runner.release();
               ConnectionManager manager = runner.connectionManager;
               if (manager == null) {
                  ObjectsUtil.throwUninitialized("connectionManager");
                  throw null;
               }

               ((DriverConnection)manager.primary).close();
               Closeable secondary = (PooledConnection)manager.secondary;
               if (secondary != null) {
                  secondary.close();
               }

               return Unit.INSTANCE;
            }
            case 11: {
               View view = (ScreenStateObserver)this.receiver;
               // 1073741824 is MeasureSpec.EXACTLY, so the view is re-measured at its current
               // width and height and then laid out again at its current bounds.
               view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), 1073741824),
                  View.MeasureSpec.makeMeasureSpec(view.getHeight(), 1073741824));
               view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
               return Unit.INSTANCE;
            }
            // Kind 12 and every unlisted kind share this path: mark a refresh as requested, then
            // dispatch.
            case 12: {
               RefreshController controller = (RefreshController)this.receiver;
               controller.requested = true;
               controller.dispatch();
               return Unit.INSTANCE;
            }
            default: {
               RefreshController controller = (RefreshController)this.receiver;
               controller.requested = true;
               controller.dispatch();
               return Unit.INSTANCE;
            }
         }
      } catch (Throwable e) {
         // Errors leave unchanged, checked ones included, through the generic rethrow.
         throw rethrow(e);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
