/*
 * Controls a DLNA media receiver over SOAP. Each command goes through sendSoapAction, which builds
 * the envelope, posts it to the service's control URL under httpLock and turns HTTP errors or SOAP
 * faults into DetailedException. Connection and playback fields are mostly read and written under
 * stateLock, and that lock is never held during a request. disconnect resets the session and
 * increments generation, so a pollState already in flight for an earlier session drops its
 * results. pollState reads transport, position and optionally volume and mute, detects a finished
 * track or a start that stalled, and reports through the two listeners; buildStatus turns the
 * state into the map they receive.
 */
package unnamed;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public final class DlnaPlayer {
    public final CastCallbackInvoker stateListener;
    public final ErrorListener errorListener;
    /**
     * Guards the session and playback fields below. Code in this class never holds it across an
     * HTTP request, so commands and polls can change state while another request is waiting.
     */
    public final Object stateLock = new Object();
    /**
     * Serializes HTTP exchanges from this player, so a poll and a command never talk to the
     * receiver at the same time; sendSoapAction and fetchSupportedActions both take it.
     */
    public final Object httpLock = new Object();

    /**
     * Non-null only while polling runs; startPolling tests it so a second executor is never
     * created.
     */
    public ScheduledExecutorService pollExecutor;
    public DlnaDevice connectedDevice;
    /**
     * Together with hasStartedPlaying, stopRequested and isCompleted, decides in pollState whether
     * an idle receiver finished the track or never started it.
     */
    public boolean playRequested;
    public boolean stopRequested;
    public boolean hasStartedPlaying;
    public boolean isCompleted;
    public int pollFailures;
    /**
     * Number of consecutive polls that found the receiver idle while play was requested; the third
     * such poll ends the attempt.
     */
    public int stalledPollCount;
    public int transitionCount;
    public int errorCount;
    /**
     * When true, stop requires "Stop" in rendererActions; when false the list is ignored and Stop
     * is sent regardless.
     */
    public boolean stopSupported;
    /**
     * When true, setVolume requires "SetVolume" in allowedActions, and pollState infers mute from
     * volume unless "GetMute" is also listed.
     */
    public boolean volumeSupported;
    /**
     * Incremented by each disconnect; pollState records it before its requests and discards what
     * it learned if the value has changed by the time it writes.
     */
    public long generation;

    public String transportState = "STOPPED";
    public double duration;
    public double position;
    /**
     * Kept in 0 to 100; lastNonZeroVolume only ever receives positive values from setVolume or a
     * forced poll.
     */
    public double volume = 50.0;
    public double lastNonZeroVolume = 50.0;
    public boolean isMuted;
    public Set rendererActions = EmptySetInstance.INSTANCE;
    public Set allowedActions = EmptySetInstance.INSTANCE;

    public DlnaPlayer(
        CastCallbackInvoker stateListener,
        ErrorListener errorListener
    ) {
        this.stateListener = stateListener;
        this.errorListener = errorListener;
    }

    public final DlnaDevice getConnectedDevice() {
        synchronized (stateLock) {
            return connectedDevice;
        }
    }

    /**
     * Sends Stop only when a device is connected and stopPlayback is set, then stops polling and
     * resets every session field in one locked block.
     */
    public final void disconnect(boolean stopPlayback) {
        boolean wasConnected;
        synchronized (stateLock) {
            wasConnected = connectedDevice != null;
        }
        // Any failure of Stop is swallowed so the reset below still happens.
        if (wasConnected && stopPlayback) {
            try {
                stop(true);
            } catch (Throwable ignored) {
            }
        }
        // A poll that is already running may still finish after this; the generation increment
        // below makes it discard its results.
        stopPolling();
        synchronized (stateLock) {
            generation++;
            connectedDevice = null;
            transportState = "STOPPED";
            duration = 0.0;
            position = 0.0;
            playRequested = false;
            stopRequested = false;
            hasStartedPlaying = false;
            isCompleted = false;
            stalledPollCount = 0;
            transitionCount = 0;
            errorCount = 0;
            allowedActions = EmptySetInstance.INSTANCE;
            rendererActions = EmptySetInstance.INSTANCE;
            stopSupported = false;
            volumeSupported = false;
        }
    }

    /**
     * The device is read under the lock, but the caller keeps using it afterwards without the
     * lock, so later checks compare device ids again.
     */
    public final DlnaDevice requireConnection() throws DetailedException {
        synchronized (stateLock) {
            DlnaDevice device = connectedDevice;
            if (device == null) {
                throw new DetailedException(12, "DLNA_NOT_CONNECTED", "No DLNA device is connected", false);
            } else {
                return device;
            }
        }
    }

    /**
     * Rejects NaN and infinite levels before any request. The level is clamped to 0 to 100 and
     * sent as a truncated integer, for example 42.9 is sent as "42" but stored as 42.9, and 150 is
     * sent and stored as 100.
     */
    public final void setVolume(double level) throws DetailedException {
        if (!Double.isFinite(level)) {
            throw new DetailedException(12, "VOLUME_ERROR", "Invalid volume", false);
        }
        DlnaDevice device = requireConnection();
        DlnaServiceInfo renderer = device.renderingControl;
        if (renderer == null) {
            throw new DetailedException(12, "DLNA_ACTION_UNSUPPORTED", "The receiver does not expose volume control", false);
        }
        checkActionSupported(allowedActions, volumeSupported, "SetVolume", "DLNA_ACTION_UNSUPPORTED");
        double clamped = MathUtil.clamp(level, 0.0, 100.0);
        sendSoapAction(renderer, "SetVolume", MapBuilders.mapOf(new Pair[]{
            new Pair<>("InstanceID", "0"),
            new Pair<>("Channel", "Master"),
            new Pair<>("DesiredVolume", String.valueOf((int) clamped))
        }), 15_000);
        // Local state changes only after the SetVolume call returned; a failed call throws first
        // and leaves the previous volume. A level of -5 clamps to 0, sets isMuted and keeps the
        // earlier lastNonZeroVolume.
        synchronized (stateLock) {
            volume = clamped;
            isMuted = clamped == 0.0;
            if (clamped > 0.0) {
                lastNonZeroVolume = clamped;
            }
        }
        notifyStateListener();
    }

    /**
     * manual is stored as stopRequested, which stops pollState from reporting completion for the
     * rest of this session.
     */
    public final void stop(boolean manual) throws DetailedException {
        DlnaDevice device = requireConnection();
        checkActionSupported(rendererActions, stopSupported, "Stop", "DLNA_ACTION_UNSUPPORTED");
        // Transport state is changed only after Stop succeeded; a failure leaves state and polling
        // as they were.
        sendSoapAction(device.avTransport, "Stop", MapOfUtil.mapOf("InstanceID", "0"), 15_000);
        synchronized (stateLock) {
            transportState = "STOPPED";
            stopRequested = manual;
            playRequested = false;
            isCompleted = false;
        }
        stopPolling();
        notifyStateListener();
    }

    /**
     * Runs a forced poll with a 5 s timeout per request and no listener call, so volume and mute
     * are refreshed too; throws if not connected or if GetTransportInfo fails.
     */
    public final Map getStatus() throws DetailedException {
        pollState(5_000, false, true);
        return buildStatus();
    }

    /**
     * Does nothing if polling is already running.
     */
    public final void startPolling() {
        synchronized (stateLock) {
            if (pollExecutor != null) {
                return;
            }
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            // Uses a fixed delay, not a fixed rate: each run starts 1 s after the previous run
            // ended, so a slow run never overlaps the next.
            executor.scheduleWithFixedDelay(new IndexedTask(6, this), 1L, 1L, TimeUnit.SECONDS);
            pollExecutor = executor;
        }
    }

    /**
     * Clears the field under the lock and shuts the executor down outside it; shutdownNow
     * interrupts a running task but does not wait for it to end.
     */
    public final void stopPolling() {
        ExecutorService executor;
        synchronized (stateLock) {
            executor = pollExecutor;
            pollExecutor = null;
        }

        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * timeoutMillis applies to each request, notify controls the state listener call, and force
     * adds volume and mute reads. Only failures of requireConnection and GetTransportInfo
     * propagate.
     */
    public final void pollState(final int timeoutMillis, final boolean notify, final boolean force) throws DetailedException {
        long generation;
        final DlnaDevice device = this.requireConnection();
        synchronized (this.stateLock) {
            generation = this.generation;
        }

        Map transportInfo = this.sendSoapAction(device.avTransport, "GetTransportInfo", MapOfUtil.mapOf("InstanceID", "0"), timeoutMillis);
        final String newState = normalizeTransportState((String) transportInfo.get("CurrentTransportState"));
        Map map;
        try {
            // A failed GetPositionInfo is tolerated: the empty map leaves duration and position
            // unchanged.
            map = this.sendSoapAction(device.avTransport, "GetPositionInfo", SingletonMaps.of(new Pair<>("InstanceID", "0")), timeoutMillis);
        } catch (Throwable positionError) {
            map = EmptyMapInstance.INSTANCE;
        }

        String dur = (String) map.get("TrackDuration");
        Double parsedDuration = dur != null ? DlnaUtilsKt.parseTime(dur) : null;
        // RelTime is preferred, and AbsTime is used only when RelTime is absent.
        String time = (String) map.get("RelTime");
        if (time == null) {
            time = (String) map.get("AbsTime");
        }
        Double parsedPosition = time != null ? DlnaUtilsKt.parseTime(time) : null;

        boolean shouldComplete;
        boolean shouldStop;
        boolean recoveryFailed;

        synchronized (this.stateLock) {
            // Results are dropped when the device was disconnected or replaced while the requests ran
            if (this.generation != generation) {
                return;
            }

            DlnaDevice current = this.connectedDevice;
            // Also drops the results when another device with a different id is now connected.
            if (!ObjectsUtil.equal(current != null ? current.id : null, device.id)) {
                return;
            }

            // Only STOPPED and NO_MEDIA_PRESENT count as idle; PAUSED_PLAYBACK, TRANSITIONING and
            // UNKNOWN do not.
            boolean idle = newState.equals("STOPPED") || newState.equals("NO_MEDIA_PRESENT");
            // Only positive durations are stored, so a receiver reporting 0 does not erase a known
            // length.
            if (parsedDuration != null && parsedDuration.doubleValue() > 0.0) {
                this.duration = parsedDuration.doubleValue();
            }

            // Negative positions are never stored, and a 0 reported while idle does not overwrite
            // a known positive position. This keeps the last position for the near-end test below
            // even when a receiver rewinds to 0 on stop.
            if (parsedPosition != null && (parsedPosition.doubleValue() >= 0.0) && (!idle || parsedPosition.doubleValue() != 0.0 || !(this.position > 0.0))) {
                this.position = parsedPosition.doubleValue();
            }

            this.transportState = newState;
            if (newState.equals("PLAYING")) {
                this.hasStartedPlaying = true;
            }

            // Any poll that is not idle while play is requested resets the count to 0.
            this.stalledPollCount = idle && this.playRequested ? this.stalledPollCount + 1 : 0;
            // The end window is 2% of duration, clamped to 2 to 15 s. For example 300 s gives 6 s,
            // so position 294 counts as near the end; 60 s gives 1.2, raised to 2; 1000 s gives
            // 20, lowered to 15.
            double threshold = MathUtil.clamp(this.duration * 0.02, 2.0, 15.0);
            boolean nearEnd = this.duration > 0.0 && this.position >= this.duration - threshold;
            // Completion needs a requested play that reached PLAYING at least once, an idle
            // receiver near the end, no manual stop and no earlier completion in this session.
            shouldComplete = this.playRequested && this.hasStartedPlaying && idle && nearEnd && !this.stopRequested && !this.isCompleted;
            if (shouldComplete) {
                this.isCompleted = true;
                this.playRequested = false;
                if (this.duration > 0.0) {
                    // Snaps position to the full length so the finished track reports 100%
                    // progress.
                    this.position = this.duration;
                }
                shouldStop = false;
                recoveryFailed = false;
            } else if (this.stalledPollCount >= 3) {
                // The receiver stayed idle although playback was requested
                recoveryFailed = !this.hasStartedPlaying;
                // The request is dropped and polling stops. An error follows only if PLAYING was
                // never seen; a stall after playback had begun just stops.
                this.playRequested = false;
                shouldStop = true;
            } else {
                shouldStop = false;
                recoveryFailed = false;
            }
        }

        // Volume and mute failures are swallowed so they cannot fail the poll. Each write below
        // checks generation and device id again because the lock was released during the request.
        if (force) {
            DlnaServiceInfo renderer = device.renderingControl;
            if (renderer != null) {
                try {
                    Map volumeResponse = this.sendSoapAction(renderer, "GetVolume", MapBuilders.mapOf(new Pair<>("InstanceID", "0"), new Pair<>("Channel", "Master")), timeoutMillis);
                    String volumeText = (String) volumeResponse.get("CurrentVolume");
                    if (volumeText != null) {
                        Double parsedVolumeValue = StringParsing.toDoubleOrNull(volumeText);
                        if (parsedVolumeValue != null) {
                            // A reported 130 is stored as 100; text that does not parse as a
                            // number is ignored.
                            double parsedVolume = MathUtil.clamp(parsedVolumeValue, 0.0, 100.0);
                            synchronized (this.stateLock) {
                                if (this.generation == generation) {
                                    DlnaDevice current = this.connectedDevice;
                                    if (ObjectsUtil.equal(current != null ? current.id : null, device.id)) {
                                        this.volume = parsedVolume;
                                        if (parsedVolume > 0.0) {
                                            this.lastNonZeroVolume = parsedVolume;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                // Otherwise GetMute is queried, also when volume support is not advertised at all.
                if (this.volumeSupported && !this.allowedActions.contains("GetMute")) {
                    // Without GetMute the mute state follows the volume
                    synchronized (this.stateLock) {
                        if (this.generation == generation) {
                            DlnaDevice current = this.connectedDevice;
                            if (ObjectsUtil.equal(current != null ? current.id : null, device.id)) {
                                this.isMuted = this.volume == 0.0;
                            }
                        }
                    }
                } else {
                    try {
                        Map muteResponse = this.sendSoapAction(renderer, "GetMute", MapBuilders.mapOf(new Pair<>("InstanceID", "0"), new Pair<>("Channel", "Master")), timeoutMillis);
                        final String muteText = (String) muteResponse.get("CurrentMute");
                        if (muteText != null) {
                            synchronized (this.stateLock) {
                                if (this.generation == generation) {
                                    DlnaDevice current = this.connectedDevice;
                                    if (ObjectsUtil.equal(current != null ? current.id : null, device.id)) {
                                        // "1" or "true" in any case means muted; any other value,
                                        // such as "0", means unmuted.
                                        this.isMuted = muteText.equals("1") || muteText.equalsIgnoreCase("true");
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        // Checked once more after all requests, so a disconnect during the volume reads suppresses
        // the notification, the polling stop and the error.
        boolean stale;
        synchronized (this.stateLock) {
            if (this.generation == generation) {
                DlnaDevice current = this.connectedDevice;
                stale = !ObjectsUtil.equal(current != null ? current.id : null, device.id);
            } else {
                stale = true;
            }
        }

        if (!stale) {
            if (notify) {
                notifyStateListener();
            }

            if (shouldComplete || shouldStop) {
                stopPolling();
            }

            if (recoveryFailed) {
                // Reported to errorListener together with the device id instead of being thrown.
                DetailedException failure = new DetailedException(8, "DLNA_MEDIA_UNAVAILABLE", "The DLNA receiver could not start the media", true);
                this.errorListener.invoke(failure, device.id);
            }
        }
    }

    /**
     * Callers invoke this outside stateLock; buildStatus takes the lock only to copy the state.
     */
    public final void notifyStateListener() {
        this.stateListener.invoke(this.buildStatus());
    }

    /**
     * Builds one snapshot under the lock. TRANSITIONING counts as playing and ready only while
     * play is requested, but always counts as buffering; PAUSED_PLAYBACK is ready without playing;
     * rate is always 1.0.
     */
    public final Map buildStatus() {
        synchronized (this.stateLock) {
            return MapBuilders.mapOf(new Pair[]{new Pair<>("isPlaying", this.transportState.equals("PLAYING") || this.transportState.equals("TRANSITIONING") && this.playRequested), new Pair<>("duration", this.duration), new Pair<>("position", this.position), new Pair<>("volume", this.volume), new Pair<>("rate", 1.0), new Pair<>("isMuted", this.isMuted), new Pair<>("isBuffering", this.transportState.equals("TRANSITIONING")), new Pair<>("isReadyToPlay", this.transportState.equals("PLAYING") || this.transportState.equals("PAUSED_PLAYBACK") || this.transportState.equals("TRANSITIONING") && this.playRequested), new Pair<>("isCompleted", this.isCompleted), new Pair<>("transportState", this.transportState), new Pair<>("timestamp", System.currentTimeMillis())});
        }
    }

    /**
     * Returns false when enabled is false. With enabled true, it returns true when gate is false
     * and otherwise only when name is in actions.
     */
    public static boolean isSupported(boolean enabled, Set actions, boolean gate, String name) {
        boolean supported;
        if (enabled) {
            supported = !gate || actions.contains(name);
        } else {
            supported = false;
        }

        return supported;
    }

    /**
     * The action element uses the URN derived from the service type as its namespace, and its
     * argument lines come from joining the entries with newlines through IndexedLambda(17).
     * SOAPAction is sent as the quoted "serviceType#action".
     */
    public final Map sendSoapAction(final DlnaServiceInfo service, final String action, final Map args, final int timeoutMillis) throws DetailedException {
        String urn = DlnaUtilsKt.toUrn(service.serviceType);
        String argsXml = JoinUtil.joinToString((Iterable) args.entrySet(), "\n", null, null, new IndexedLambda(17), 30);
        String soap = TextUtil.trimIndent("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n      <s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n        <s:Body>\n          <u:" + action + " xmlns:u=\"" + urn + "\">\n            " + argsXml + "\n          </u:" + action + ">\n        </s:Body>\n      </s:Envelope>");
        Map result;
        synchronized (this.httpLock) {
            try {
                HttpResponse response = HttpRequests.send(service.controlUrl, "POST", MapBuilders.mapOf(new Pair[]{new Pair<>("Content-Type", "text/xml; charset=\"utf-8\""), new Pair<>("SOAPAction", "\"" + service.serviceType + '#' + action + '"')}), soap.getBytes(TextCharsets.UTF_8), timeoutMillis, 0);
                // A 2xx reply with an empty body yields an empty map without parsing.
                if (200 <= response.statusCode && response.statusCode < 300 && response.body.length == 0) {
                    result = EmptyMapInstance.INSTANCE;
                } else {
                    SoapResponse parsed;
                    try {
                        // A body that cannot be parsed becomes DLNA_COMMAND_FAILED, naming the
                        // action and keeping the cause.
                        parsed = DlnaUtilsKt.parseSoapResponse(response.body);
                    } catch (Throwable parseError) {
                        throw new DetailedException("DLNA_COMMAND_FAILED", "Invalid " + action + " response", true, parseError);
                    }

                    int status = response.statusCode;
                    // A non-2xx status or a fault element both throw. The fault code wins over the
                    // status, so a 500 without a fault code reports "500".
                    if (200 > status || status >= 300 || parsed.faultCode != null) {
                        String faultCode = parsed.faultCode;
                        throw DlnaUtilsKt.soapFault(faultCode == null ? String.valueOf(status) : faultCode, action, parsed.faultDetail);
                    }

                    result = parsed.result;
                }
            } catch (DetailedException e) {
                throw e;
            } catch (SecurityException e) {
                String message = e.getMessage();
                if (message == null) {
                    message = "Unsafe DLNA endpoint";
                }

                // A SecurityException becomes DLNA_MEDIA_UNAVAILABLE with flag false, while any
                // other exception becomes CONNECTION_ERROR with flag true.
                throw new DetailedException("DLNA_MEDIA_UNAVAILABLE", message, false, e);
            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    message = action + " failed";
                }

                throw new DetailedException("CONNECTION_ERROR", message, true, e);
            }
        }

        return result;
    }

    /**
     * Throws only when the list is advertised and lacks the action. With advertised false, even an
     * empty set lets the call through.
     */
    public static void checkActionSupported(Set allowedActions, boolean advertised, String action, String code) throws DetailedException {
        if (advertised && !allowedActions.contains(action)) {
            throw new DetailedException(12, code, "The receiver does not support " + action, false);
        }
    }

    /**
     * Returns the parsed action set with TRUE only after a 2xx fetch of the service description. A
     * missing URL, a non-2xx status or any exception, including one from parsing, yields an empty
     * set with FALSE.
     */
    public final Pair fetchSupportedActions(DlnaServiceInfo service) {
        String scpdUrl = service.scpdUrl;
        if (scpdUrl == null) {
            return new Pair<>(EmptySetInstance.INSTANCE, Boolean.FALSE);
        }
        try {
            HttpResponse response;
            synchronized (this.httpLock) {
                response = HttpRequests.send(scpdUrl, "GET", EmptyMapInstance.INSTANCE, null, 5_000, 0);
            }
            if (200 <= response.statusCode && response.statusCode < 300) {
                return new Pair<>(DlnaUtilsKt.parseActionSet(response.body), Boolean.TRUE);
            }
            return new Pair<>(EmptySetInstance.INSTANCE, Boolean.FALSE);
        } catch (Throwable e) {
            return new Pair<>(EmptySetInstance.INSTANCE, Boolean.FALSE);
        }
    }

    /**
     * Matches case-insensitively, so "playing" gives "PLAYING", and "PAUSED" is folded into
     * "PAUSED_PLAYBACK". Null or unrecognized input gives "UNKNOWN", which pollState treats as not
     * idle.
     */
    public static String normalizeTransportState(String raw) {
        String uppercaseState;
        if (raw != null) {
            // Locale.ROOT keeps upper-casing independent of the device locale, for example Turkish
            // dotless i rules.
            uppercaseState = raw.toUpperCase(Locale.ROOT);
        } else {
            uppercaseState = null;
        }

        if (uppercaseState != null) {
            switch (uppercaseState) {
                case "TRANSITIONING":
                    return "TRANSITIONING";
                case "PAUSED":
                case "PAUSED_PLAYBACK":
                    return "PAUSED_PLAYBACK";
                case "NO_MEDIA_PRESENT":
                    return "NO_MEDIA_PRESENT";
                case "STOPPED":
                    return "STOPPED";
                case "PLAYING":
                    return "PLAYING";
                default:
                    return "UNKNOWN";
            }
        }

        return "UNKNOWN";
    }
}
