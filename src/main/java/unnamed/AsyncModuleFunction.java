/*
 * Implements a one-argument Kotlin function whose behavior depends on an integer id fixed at
 * construction. Ids 0 through 5 select listing discovered devices, disconnecting, reporting
 * whether a device is connected, returning the connected device as a map, pausing and resuming,
 * and any other id stops playback. Every branch first null-checks its argument through getClass,
 * then either reads shared state under the controller's or player's lock or delegates to module
 * helpers. The outer catch lets any throwable leave invoke without a throws clause.
 */
package unnamed;

import expo.modules.kotlin.exception.CodedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AsyncModuleFunction implements Function1 {

    /**
     * Selects the branch taken in invoke; values outside 0 to 5 all fall to the stop branch.
     */
    public final int id;
    public final ExpoDlnaModule module;

    public AsyncModuleFunction(ExpoDlnaModule expoDlnaModule, int n) {
        id = n;
        this.module = expoDlnaModule;
    }

    @Override
    public final Object invoke(final Object o) {
        try {
            switch (this.id) {
                case 0: {
                    o.getClass();
                    // The device map's values are read and turned into a list inside one block
                    // holding controller.lock, so access to the map is guarded by that lock.
                    final DeviceController controller = ExpoDlnaModule.getController(this.module);
                    List list;
                    synchronized (controller.lock) {
                        final Collection collection = controller.devices.values();
                        collection.getClass();
                        list = IterableUtils.toList((Iterable) collection);
                    }
                    final Iterable devices = (Iterable) list;
                    final ArrayList result = new ArrayList<>(CollectionUtils.sizeOrDefault(devices, 10));
                    // Each device contributes one map to the returned list, in the order its
                    // values were read.
                    for (DlnaDevice device : (Iterable<DlnaDevice>) devices) {
                        result.add(device.toMap());
                    }
                    return result;
                }
                case 1: {
                    o.getClass();
                    final ExpoDlnaModule obj = this.module;
                    try {
                        // lets javac accept the catch clauses for exceptions raised from Kotlin code
                        if (false) {
                            throw (CodedException) null;
                        }
                        if (false) {
                            throw (DetailedException) null;
                        }
                        // The device is read before disconnect so it is still available for the
                        // connection-changed event; with no device connected, no event is sent.
                        final DlnaDevice connectedDevice = obj.getPlayer().getConnectedDevice();
                        obj.getPlayer().disconnect(true);
                        if (connectedDevice != null) {
                            ExpoDlnaModule.sendConnectionChanged(obj, connectedDevice, false);
                        }
                        return null;
                    } catch (CodedException detailedException) {
                        throw detailedException;
                    } catch (DetailedException ex) {
                        throw new CodedException(ex.reason, ex.message, ex);
                    } catch (Exception cause) {
                        String exceptionMessage;
                        // Any other failure is reported under DISCONNECT_ERROR, which also becomes
                        // the message when the cause has none.
                        final DetailedException ex = new DetailedException("DISCONNECT_ERROR",
                                (exceptionMessage = cause.getMessage()) == null ? "DISCONNECT_ERROR" : exceptionMessage,
                                true, cause);
                        throw new CodedException(ex.reason, ex.message, ex);
                    }
                }
                case 2: {
                    o.getClass();
                    final DlnaPlayer controller2 = this.module.getPlayer();
                    boolean connected;
                    // The read of connectedDevice is done under stateLock, so it is synchronized
                    // with any other code holding that lock.
                    synchronized (controller2.stateLock) {
                        connected = controller2.connectedDevice != null;
                    }
                    return connected;
                }
                case 3: {
                    o.getClass();
                    final DlnaPlayer controller3 = this.module.getPlayer();
                    DlnaDevice connectedDevice2;
                    synchronized (controller3.stateLock) {
                        connectedDevice2 = controller3.connectedDevice;
                    }
                    // Returns null rather than a map when nothing is connected.
                    return connectedDevice2 != null ? connectedDevice2.toMap() : null;
                }
                case 4: {
                    o.getClass();
                    // The string passed to runOnController is the error code used if the pause
                    // action fails.
                    ExpoDlnaModule.runOnController(this.module, "PAUSE_ERROR", PlayerActions.PAUSE);
                    return Unit.INSTANCE;
                }
                case 5: {
                    o.getClass();
                    ExpoDlnaModule.runOnController(this.module, "RESUME_ERROR", PlayerActions.RESUME);
                    return Unit.INSTANCE;
                }
                default: {
                    o.getClass();
                    final DlnaPlayer controller4 = this.module.getPlayer();
                    try {
                        // lets javac accept the catch clauses for exceptions raised from Kotlin code
                        if (false) {
                            throw (CodedException) null;
                        }
                        if (false) {
                            throw (DetailedException) null;
                        }
                        // Failures are mapped as in disconnect, except that other exceptions are
                        // reported under STOP_ERROR.
                        controller4.stop(true);
                    } catch (CodedException detailedException) {
                        throw detailedException;
                    } catch (DetailedException ex) {
                        throw new CodedException(ex.reason, ex.message, ex);
                    } catch (Exception cause) {
                        String exceptionMessage;
                        final DetailedException ex = new DetailedException("STOP_ERROR",
                                (exceptionMessage = cause.getMessage()) == null ? "STOP_ERROR" : exceptionMessage,
                                true, cause);
                        throw new CodedException(ex.reason, ex.message, ex);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Throwables of every kind, including the checked CodedException, leave invoke as they
            // are, without wrapping.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions such as CodedException without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
