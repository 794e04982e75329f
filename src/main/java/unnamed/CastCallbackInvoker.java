/*
 * One Function1 class serves as many callbacks for the DLNA and Google Cast module, and the case
 * index fixed at construction picks its behavior. Cases 0 to 5 take one typed value from a
 * listener and forward it to ExpoDlnaModule as a JS event or an error. The other cases take an
 * Object[] of call arguments and drive the DLNA controller, the discovery helper or the optional
 * CastSessionManager. DLNA failures become a CodedException with a per-action error code, and a
 * CastException becomes one carrying its own reason. Most cases return Unit.INSTANCE; some return
 * a Boolean or a status Map.
 */
package unnamed;

import expo.modules.kotlin.exception.CodedException;

import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CastCallbackInvoker implements Function1 {
    /**
     * Selects which switch branch invoke runs. Values 0 to 28 each have their own branch, and any
     * other value falls to the default branch, which stops discovery.
     */
    public final int caseIndex;
    /**
     * Module that receives the events and holds the controller, discovery and googleCast objects
     * that the cases use.
     */
    public final ExpoDlnaModule owner;

    /**
     * Both fields are final, so one instance always runs the same branch for the same module.
     */
    public CastCallbackInvoker(ExpoDlnaModule expoDlnaModule, int i) {
        this.caseIndex = i;
        this.owner = expoDlnaModule;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Every throwable from the branches, checked or unchecked, leaves through sneakyThrow at
        // the bottom.
        try {
            switch (this.caseIndex) {
                case 0: {
                    Map state = (Map) obj;
                    this.owner.sendEvent("onPlaybackStatusChanged", state);
                    return Unit.INSTANCE;
                }
                case 1: {
                    DlnaDevice device = (DlnaDevice) obj;
                    // The device is flattened with toMap, so this payload is a map like the
                    // payloads of the other events.
                    this.owner.sendEvent("onDeviceFound", device.toMap());
                    return Unit.INSTANCE;
                }
                case 2: {
                    String udn = (String) obj;
                    // The payload is a one-entry map; for example, the udn "uuid:abc" gives
                    // {deviceId: "uuid:abc"}.
                    this.owner.sendEvent("onDeviceDisappeared", PairMapUtil.mapOf(new Pair("deviceId", udn)));
                    return Unit.INSTANCE;
                }
                case 3: {
                    DetailedException error = (DetailedException) obj;
                    // Errors go through sendError rather than sendEvent, and the second argument
                    // is passed as null.
                    this.owner.sendError(error, null);
                    return Unit.INSTANCE;
                }
                case 4: {
                    Map state = (Map) obj;
                    this.owner.sendEvent("onGoogleCastSessionChanged", state);
                    return Unit.INSTANCE;
                }
                case 5: {
                    Map state = (Map) obj;
                    this.owner.sendEvent("onGoogleCastPlaybackStatusChanged", state);
                    return Unit.INSTANCE;
                }
                case 6: {
                    Object[] args = (Object[]) obj;
                    // getClass throws NullPointerException when args is null, before any element
                    // is read. Every Object[] case opens with the same guard.
                    args.getClass();
                    // Any Number is accepted; for example, an Integer 30 becomes 30.0, so both
                    // integer and fractional arguments work.
                    double position = ((Number) args[0]).doubleValue();
                    // DLNA seek goes through the shared helper runOnController with the SEEK_ERROR
                    // code and a DoubleValueEvent tagged 0. Volume in case 7 handles its errors
                    // inline instead.
                    ExpoDlnaModule.runOnController(this.owner, "SEEK_ERROR", new DoubleValueEvent(0, position));
                    return Unit.INSTANCE;
                }
                case 7: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    double volume = ((Number) args[0]).doubleValue();
                    // Volume calls the controller directly and maps its errors in the catch
                    // clauses below rather than through runOnController.
                    DlnaPlayer player = this.owner.getController();
                    try {
                        // lets the checked catch clauses below compile
                        if (false) {
                            throw (CodedException) null;
                        }
                        player.setVolume(volume);
                    } catch (CodedException e) {
                        throw e;
                    } catch (DetailedException e) {
                        throw new CodedException(e.reason, e.message, e);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        // The exception's message is used when present; otherwise the code doubles
                        // as the message. For example, an exception with a null message yields
                        // code VOLUME_ERROR and message VOLUME_ERROR.
                        DetailedException detailedException = new DetailedException("VOLUME_ERROR", message == null ? "VOLUME_ERROR" : message, true, e);
                        throw new CodedException(detailedException.reason, detailedException.message, detailedException);
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    // Unboxing requires a Boolean, and a null element throws NullPointerException.
                    boolean muted = ((Boolean) args[0]).booleanValue();
                    ExpoDlnaModule.runOnController(this.owner, "MUTE_ERROR", new BoolValueEvent(0, muted));
                    return Unit.INSTANCE;
                }
                case 9: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    // The three strings are read in order as URL, title and content type. Extra
                    // elements are ignored, and fewer than three throws
                    // ArrayIndexOutOfBoundsException.
                    String contentUrl = (String) args[0];
                    String contentTitle = (String) args[1];
                    String contentType = (String) args[2];
                    // Uses the same StringTripleEvent as DLNA play in case 14, but tagged 1 and
                    // sent through runOnGoogleCast, which takes no error code.
                    ExpoDlnaModule.runOnGoogleCast(this.owner, new StringTripleEvent(contentUrl, contentTitle, contentType, 1));
                    return Unit.INSTANCE;
                }
                case 10: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    double position = ((Number) args[0]).doubleValue();
                    // Google Cast seek and volume share DoubleValueEvent with tags 1 and 2, while
                    // DLNA seek uses tag 0.
                    ExpoDlnaModule.runOnGoogleCast(this.owner, new DoubleValueEvent(1, position));
                    return Unit.INSTANCE;
                }
                case 11: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    double volume = ((Number) args[0]).doubleValue();
                    ExpoDlnaModule.runOnGoogleCast(this.owner, new DoubleValueEvent(2, volume));
                    return Unit.INSTANCE;
                }
                case 12: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    boolean muted = ((Boolean) args[0]).booleanValue();
                    // Cast mute uses BoolValueEvent tag 1; DLNA mute in case 8 uses tag 0.
                    ExpoDlnaModule.runOnGoogleCast(this.owner, new BoolValueEvent(1, muted));
                    return Unit.INSTANCE;
                }
                case 13: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    String udn = (String) args[0];
                    ExpoDlnaModule module = this.owner;
                    // The connect work runs as a DispatchCallable through runSafely with
                    // CONNECTION_ERROR as its code, and the result is cast to Boolean.
                    Boolean connected = (Boolean) ExpoDlnaModule.runSafely("CONNECTION_ERROR", new DispatchCallable(module, false, udn, 12));
                    // Throws NullPointerException if runSafely yielded null, so the caller never
                    // receives a null connection flag.
                    connected.getClass();
                    return connected;
                }
                case 14: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    String contentUrl = (String) args[0];
                    String contentTitle = (String) args[1];
                    String contentType = (String) args[2];
                    // DLNA play uses runOnController with PLAY_ERROR and a StringTripleEvent
                    // tagged 0.
                    ExpoDlnaModule.runOnController(this.owner, "PLAY_ERROR", new StringTripleEvent(contentUrl, contentTitle, contentType, 0));
                    return Unit.INSTANCE;
                }
                case 15: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    try {
                        // lets the checked catch clauses below compile
                        if (false) {
                            throw (CodedException) null;
                        }
                        if (false) {
                            throw (DetailedException) null;
                        }
                        // Returns the controller's status map directly. Failures are mapped as in
                        // case 7, but with the code STATUS_ERROR.
                        return module.getController().getStatus();
                    } catch (CodedException e) {
                        throw e;
                    } catch (DetailedException e) {
                        throw new CodedException(e.reason, e.message, e);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        DetailedException detailedException = new DetailedException("STATUS_ERROR", message == null ? "STATUS_ERROR" : message, true, e);
                        throw new CodedException(detailedException.reason, detailedException.message, detailedException);
                    }
                }
                case 16: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    // The capability map is built locally from controller fields; nothing here
                    // calls the device.
                    DlnaPlayer player = this.owner.getController();
                    DlnaDevice device;
                    // Each field is read in its own synchronized block on player.lock, so the five
                    // values come from separate lock acquisitions rather than one locked snapshot.
                    synchronized (player.lock) {
                        device = player.currentDevice;
                    }
                    // With no current device the controller counts as disconnected, so protocol is
                    // "unknown" and supportsStatusEvents is false.
                    boolean connected = device != null;
                    Set transportActions;
                    synchronized (player.lock) {
                        transportActions = player.transportActions;
                    }
                    Set renderingActions;
                    synchronized (player.lock) {
                        renderingActions = player.renderingActions;
                    }
                    boolean transportActionsLoaded;
                    synchronized (player.lock) {
                        transportActionsLoaded = player.transportActionsLoaded;
                    }
                    boolean renderingActionsLoaded;
                    synchronized (player.lock) {
                        renderingActionsLoaded = player.renderingActionsLoaded;
                    }
                    // Volume capabilities need the device to have a renderingControl. With no
                    // device this is false, so canSetVolume, canMute and canReportVolume are all
                    // false.
                    boolean volumeSupported = (device != null ? device.renderingControl : null) != null;
                    Pair[] pairs = new Pair[15];
                    pairs[0] = new Pair("protocol", connected ? "dlna" : "unknown");
                    // canResume reuses the Play action. canReportPosition, canReportDuration and
                    // supportsCompletionEvents all rest on GetPositionInfo.
                    pairs[1] = new Pair("canPlay", Boolean.valueOf(DlnaPlayer.isSupported(connected, transportActions, transportActionsLoaded, "Play")));
                    pairs[2] = new Pair("canPause", Boolean.valueOf(DlnaPlayer.isSupported(connected, transportActions, transportActionsLoaded, "Pause")));
                    pairs[3] = new Pair("canResume", Boolean.valueOf(DlnaPlayer.isSupported(connected, transportActions, transportActionsLoaded, "Play")));
                    pairs[4] = new Pair("canStop", Boolean.valueOf(DlnaPlayer.isSupported(connected, transportActions, transportActionsLoaded, "Stop")));
                    pairs[5] = new Pair("canSeek", Boolean.valueOf(DlnaPlayer.isSupported(connected, transportActions, transportActionsLoaded, "Seek")));
                    pairs[6] = new Pair("canSetVolume", Boolean.valueOf(volumeSupported && DlnaPlayer.isSupported(connected, renderingActions, renderingActionsLoaded, "SetVolume")));
                    // canMute needs rendering control, and then either SetMute in the loaded
                    // rendering actions of a connected device or a passing SetVolume check. For
                    // example, with rendering actions loaded as {SetVolume} and no SetMute,
                    // canMute follows the SetVolume result. If rendering actions are not loaded,
                    // the SetMute test is false.
                    pairs[7] = new Pair("canMute", Boolean.valueOf(volumeSupported && (connected && (renderingActionsLoaded ? renderingActions.contains("SetMute") : false) || DlnaPlayer.isSupported(connected, renderingActions, renderingActionsLoaded, "SetVolume"))));
                    // canSetRate and supportsScreenMirroring are always false here.
                    Boolean bool = Boolean.FALSE;
                    pairs[8] = new Pair("canSetRate", bool);
                    pairs[9] = new Pair("canReportPosition", Boolean.valueOf(DlnaPlayer.isSupported(connected, transportActions, transportActionsLoaded, "GetPositionInfo")));
                    pairs[10] = new Pair("canReportDuration", Boolean.valueOf(DlnaPlayer.isSupported(connected, transportActions, transportActionsLoaded, "GetPositionInfo")));
                    pairs[11] = new Pair("canReportVolume", Boolean.valueOf(volumeSupported && DlnaPlayer.isSupported(connected, renderingActions, renderingActionsLoaded, "GetVolume")));
                    pairs[12] = new Pair("supportsStatusEvents", Boolean.valueOf(connected));
                    pairs[13] = new Pair("supportsCompletionEvents", Boolean.valueOf(DlnaPlayer.isSupported(connected, transportActions, transportActionsLoaded, "GetPositionInfo")));
                    pairs[14] = new Pair("supportsScreenMirroring", bool);
                    // The 15 pairs fill the array exactly, one per capability key.
                    return MapUtils.mapOfPairs(pairs);
                }
                case 17: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    Map status;
                    try {
                        // lets the checked catch clauses below compile
                        if (false) {
                            throw (CodedException) null;
                        }
                        if (false) {
                            throw (DetailedException) null;
                        }
                        // Same status fetch and error mapping as case 15; the result is then
                        // reduced to five fields.
                        status = module.getController().getStatus();
                    } catch (CodedException e) {
                        throw e;
                    } catch (DetailedException e) {
                        throw new CodedException(e.reason, e.message, e);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        DetailedException detailedException = new DetailedException("STATUS_ERROR", message == null ? "STATUS_ERROR" : message, true, e);
                        throw new CodedException(detailedException.reason, detailedException.message, detailedException);
                    }
                    // A missing key and a null value both get a default. For example, a status
                    // without duration or position reports 0.0 for each, and one without
                    // transportState reports "UNKNOWN".
                    Object buffering = status.get("isBuffering");
                    if (buffering == null) {
                        buffering = Boolean.FALSE;
                    }
                    Pair bufferingPair = new Pair("isBuffering", buffering);
                    Object readyToPlay = status.get("isReadyToPlay");
                    if (readyToPlay == null) {
                        readyToPlay = Boolean.FALSE;
                    }
                    Pair readyPair = new Pair("isReadyToPlay", readyToPlay);
                    Object duration = status.get("duration");
                    if (duration == null) {
                        duration = Double.valueOf(0.0d);
                    }
                    Pair durationPair = new Pair("duration", duration);
                    Object position = status.get("position");
                    if (position == null) {
                        position = Double.valueOf(0.0d);
                    }
                    Pair positionPair = new Pair("position", position);
                    Object transportState = status.get("transportState");
                    if (transportState == null) {
                        transportState = "UNKNOWN";
                    }
                    return MapUtils.mapOfPairs(bufferingPair, readyPair, durationPair, positionPair, new Pair("transportState", transportState));
                }
                case 18: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    try {
                        // lets the checked catch clause below compile
                        if (false) {
                            throw (CastException) null;
                        }
                        // A null googleCast yields GOOGLE_CAST_UNAVAILABLE here and in cases 19,
                        // 20, 24, 26 and 27, while case 28 skips Cast when it is null.
                        CastSessionManager castSessionManager = module.googleCast;
                        if (castSessionManager == null) {
                            throw new CodedException("GOOGLE_CAST_UNAVAILABLE", "Google Cast SDK is unavailable", null);
                        }
                        // The result of this request is discarded, unlike cases 19, 24 and 26,
                        // which return theirs as a Map.
                        castSessionManager.execute(new CastStatusRequest(castSessionManager, 4));
                    } catch (CastException e) {
                        // Only a CastException is converted here, keeping its reason and message.
                        // The GOOGLE_CAST_UNAVAILABLE exception above and other runtime exceptions
                        // pass out unchanged.
                        throw new CodedException(e.reason, e.message, e);
                    }
                    return Unit.INSTANCE;
                }
                case 19: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    try {
                        // lets the checked catch clause below compile
                        if (false) {
                            throw (CastException) null;
                        }
                        CastSessionManager castSessionManager = module.googleCast;
                        if (castSessionManager == null) {
                            throw new CodedException("GOOGLE_CAST_UNAVAILABLE", "Google Cast SDK is unavailable", null);
                        }
                        return (Map) castSessionManager.execute(new CastStatusRequest(castSessionManager, 3));
                    } catch (CastException e) {
                        throw new CodedException(e.reason, e.message, e);
                    }
                }
                case 20: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    try {
                        // lets the checked catch clause below compile
                        if (false) {
                            throw (CastException) null;
                        }
                        CastSessionManager castSessionManager = module.googleCast;
                        if (castSessionManager == null) {
                            throw new CodedException("GOOGLE_CAST_UNAVAILABLE", "Google Cast SDK is unavailable", null);
                        }
                        castSessionManager.execute(new CastStatusRequest(castSessionManager, 9));
                    } catch (CastException e) {
                        throw new CodedException(e.reason, e.message, e);
                    }
                    return Unit.INSTANCE;
                }
                case 21: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    // Pause, resume and stop pass Category constants to runOnGoogleCast instead of
                    // building an event.
                    ExpoDlnaModule.runOnGoogleCast(this.owner, Category.PAUSE);
                    return Unit.INSTANCE;
                }
                case 22: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule.runOnGoogleCast(this.owner, Category.RESUME);
                    return Unit.INSTANCE;
                }
                case 23: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule.runOnGoogleCast(this.owner, Category.STOP);
                    return Unit.INSTANCE;
                }
                case 24: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    try {
                        // lets the checked catch clause below compile
                        if (false) {
                            throw (CastException) null;
                        }
                        CastSessionManager castSessionManager = module.googleCast;
                        if (castSessionManager == null) {
                            throw new CodedException("GOOGLE_CAST_UNAVAILABLE", "Google Cast SDK is unavailable", null);
                        }
                        return (Map) castSessionManager.execute(new CastStatusRequest(castSessionManager, 8));
                    } catch (CastException e) {
                        throw new CodedException(e.reason, e.message, e);
                    }
                }
                case 25: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    // Discovery start runs through runSafely with DISCOVERY_START_ERROR, and its
                    // result is discarded.
                    ExpoDlnaModule.runSafely("DISCOVERY_START_ERROR", new DiscoveryTask(module, 0));
                    return Unit.INSTANCE;
                }
                case 26: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    try {
                        // lets the checked catch clause below compile
                        if (false) {
                            throw (CastException) null;
                        }
                        CastSessionManager castSessionManager = module.googleCast;
                        if (castSessionManager == null) {
                            throw new CodedException("GOOGLE_CAST_UNAVAILABLE", "Google Cast SDK is unavailable", null);
                        }
                        return (Map) castSessionManager.execute(new CastStatusRequest(castSessionManager, 1));
                    } catch (CastException e) {
                        throw new CodedException(e.reason, e.message, e);
                    }
                }
                case 27: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    try {
                        // lets the checked catch clause below compile
                        if (false) {
                            throw (CastException) null;
                        }
                        CastSessionManager castSessionManager = module.googleCast;
                        if (castSessionManager == null) {
                            throw new CodedException("GOOGLE_CAST_UNAVAILABLE", "Google Cast SDK is unavailable", null);
                        }
                        castSessionManager.execute(new CastStatusRequest(castSessionManager, 2));
                    } catch (CastException e) {
                        throw new CodedException(e.reason, e.message, e);
                    }
                    return Unit.INSTANCE;
                }
                case 28: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    // Teardown runs in a fixed order: discovery stop(true), then controller
                    // stop(false), then Cast request 0 only when googleCast exists. TRUE is
                    // returned once none of them has thrown, and exceptions here are not mapped to
                    // a code.
                    ExpoDlnaModule.getDiscovery(module).stop(true);
                    module.getController().stop(false);
                    CastSessionManager castSessionManager = module.googleCast;
                    if (castSessionManager != null) {
                        castSessionManager.execute(new CastStatusRequest(castSessionManager, 0));
                    }
                    return Boolean.TRUE;
                }
                // Any caseIndex outside 0 to 28 lands here and stops discovery. Failures are
                // mapped as in case 7, but with DISCOVERY_STOP_ERROR.
                default: {
                    Object[] args = (Object[]) obj;
                    args.getClass();
                    ExpoDlnaModule module = this.owner;
                    try {
                        // lets the checked catch clauses below compile
                        if (false) {
                            throw (CodedException) null;
                        }
                        if (false) {
                            throw (DetailedException) null;
                        }
                        DlnaDiscovery.stopDiscovery(ExpoDlnaModule.getDiscovery(module));
                    } catch (CodedException e) {
                        throw e;
                    } catch (DetailedException e) {
                        throw new CodedException(e.reason, e.message, e);
                    } catch (Exception e) {
                        DetailedException detailedException = new DetailedException("DISCOVERY_STOP_ERROR", e.getMessage() == null ? "DISCOVERY_STOP_ERROR" : e.getMessage(), true, e);
                        throw new CodedException(detailedException.reason, detailedException.message, detailedException);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // The throwable is rethrown unwrapped, so a CodedException reaches the caller with its
            // code intact.
            throw sneakyThrow(thrown);
        }
    }

    // Function1.invoke declares no checked exceptions, so they are rethrown unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown as is. The method never returns normally.
        throw (T) thrown;
    }
}
