/*
 * Turns Google Cast session events into maps handed to three caller-supplied callbacks: one for
 * connection changes, one for playback status and one for errors. When a session starts or
 * resumes, the media status callback moves onto that session's media client, a connected event
 * with a device description goes out, and the progress poller is restarted on the main-thread
 * handler. When a session ends, is suspended or fails, the callback is detached, the poller is
 * stopped and a disconnected event goes out. Status snapshots are built from whichever connected
 * session is current. Two blocking helpers are provided: one runs an action on the main thread
 * with a 10-second limit, and the other waits, off the main thread, on a pending Cast result.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public final class CastSessionManager implements SessionListener {
    public final Context appContext;
    public final Handler mainHandler;
    /**
     * Synchronized, insertion-ordered set holding the results that awaitResult is blocked on; each
     * result is added before the wait and removed in a finally block.
     */
    public final Set pendingRequests;
    public CastFrameworkContext sessionManager;
    public MediaClient remoteMediaClient;
    public final CastCallbackInvoker connectedListener;
    public final CastCallbackInvoker statusListener;
    public final CastErrorReporter errorReporter;
    /**
     * Volatile because awaitResult and publishStatus read it on different threads; while it is
     * set, publishStatus emits nothing.
     */
    public volatile boolean released;
    public boolean pendingReconnect;
    /**
     * Registered on at most one media client at a time, namely the one stored in
     * remoteMediaClient.
     */
    public final MediaStatusCallback mediaStatusCallback;
    /**
     * Posted to mainHandler when a session connects, and removed on disconnect or as soon as a
     * published status shows no active playback.
     */
    public final BridgeDispatcher progressPoller;

    public CastSessionManager(Context context, CastCallbackInvoker connectedListener, CastCallbackInvoker statusListener, CastErrorReporter errorReporter) {
        super();
        this.connectedListener = connectedListener;
        this.statusListener = statusListener;
        this.errorReporter = errorReporter;
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        // Bound to the main looper, so anything posted through it runs on the main thread
        // whichever thread built this object.
        this.mainHandler = new Handler(Looper.getMainLooper());
        Set requests = Collections.synchronizedSet(new LinkedHashSet());
        this.pendingRequests = requests;
        this.mediaStatusCallback = new MediaStatusCallback(0, this);
        this.progressPoller = new BridgeDispatcher(16, this);
    }

    /**
     * When the device has no friendly name, the name falls back to "Google Cast", and ipAddress is
     * null when the device has no address. With no device at all, a fixed map with id
     * "google-cast:unknown" is returned, and it has no model or ipAddress keys.
     */
    public static Map describeDevice(CastSessionHandle session) {
        ThreadUtils.checkThread();
        CastDevice device = session.device;
        String fallbackName = "Google Cast";
        if (device == null) {
            return MapUtils.mapOf(new Pair<>("id", "google-cast:unknown"), new Pair<>("name", "Google Cast"),
                    new Pair<>("type", "google-cast"));
        }

        Pair id = new Pair<>("id", "google-cast:".concat(device.b()));
        String friendlyName = device.d;
        Pair name = new Pair<>("name", friendlyName != null ? friendlyName : fallbackName);
        Pair model = new Pair<>("model", device.e);
        InetAddress address = device.c;
        String ipAddress = address != null ? address.getHostAddress() : null;
        return MapUtils.mapOf(id, name, model, new Pair<>("ipAddress", ipAddress), new Pair<>("type", "google-cast"));
    }

    /**
     * Builds one status snapshot in which durations and positions are converted from milliseconds
     * to seconds. For example, a duration of 125500 ms becomes 125.5, and a negative duration or
     * position is clamped to 0. When the session has no media client or status, the player state
     * is 0, so transportState is UNKNOWN and every flag is false.
     */
    public static Map buildStatusMap(CastSessionHandle session) {
        ThreadUtils.checkThread();
        MediaClient mediaClient = session.remoteMediaClient;
        PlaybackStatus mediaStatus;
        if (mediaClient != null) {
            mediaStatus = mediaClient.getStatus();
        } else {
            mediaStatus = null;
        }

        int playerState;
        if (mediaStatus != null) {
            playerState = mediaStatus.playerState;
        } else {
            playerState = 0;
        }

        long position = 0L;
        MediaInfo mediaInfo;
        long durationMs;
        if (mediaStatus != null && (mediaInfo = mediaStatus.mediaInfo) != null) {
            durationMs = mediaInfo.e;
        } else {
            durationMs = 0L;
        }

        long positionMs;
        if (mediaClient != null) {
            positionMs = mediaClient.getApproximateStreamPosition();
        } else {
            positionMs = 0L;
        }

        // Completed needs both playerState 1 and idleReason 1; any other idle reason leaves
        // isCompleted false.
        Boolean completed = playerState == 1 && mediaStatus != null && mediaStatus.idleReason == 1;
        Boolean playing;
        // States 2 and 4 count as playing, and states 4 and 5 count as buffering, so state 4
        // reports both flags as true.
        if (playerState != 2 && playerState != 4) {
            playing = false;
        } else {
            playing = true;
        }

        Pair isPlayingPair = new Pair("isPlaying", playing);
        if (durationMs < 0L) {
            durationMs = 0L;
        }

        Pair durationPair = new Pair("duration", durationMs / 1000.0);
        if (positionMs >= 0L) {
            position = positionMs;
        }

        Pair positionPair = new Pair("position", position / 1000.0);
        ThreadUtils.checkThread();
        CastChannelClient volumeClient = session.castClient;
        double volume;
        // Volume and mute are read only while the channel client reports that it is connected;
        // otherwise they default to 0.0 and false.
        if (volumeClient != null && volumeClient.isConnected()) {
            volumeClient.checkConnected();
            volume = volumeClient.volume;
        } else {
            volume = 0.0;
        }

        // The volume is clamped to 0..1 and then scaled to a percentage, so 0.42 becomes 42.0 and
        // 1.3 becomes 100.0.
        double volumePercent = NumberRanges.coerceIn(volume, 0.0, 1.0) * 100.0;
        Pair volumePair = new Pair("volume", volumePercent);
        Pair ratePair = new Pair("rate", 1.0);
        ThreadUtils.checkThread();
        CastChannelClient muteClient = session.castClient;
        boolean muted;
        if (muteClient != null && muteClient.isConnected()) {
            muteClient.checkConnected();
            muted = muteClient.muted;
        } else {
            muted = false;
        }

        Pair isMutedPair = new Pair("isMuted", muted);
        boolean buffering;
        if (playerState != 4 && playerState != 5) {
            buffering = false;
        } else {
            buffering = true;
        }

        Pair isBufferingPair = new Pair("isBuffering", buffering);
        // Ready to play means the status carries media info, whatever the player state is.
        boolean readyToPlay = (mediaStatus != null ? mediaStatus.mediaInfo : null) != null;

        Pair isReadyToPlayPair = new Pair("isReadyToPlay", readyToPlay);
        Pair isCompletedPair = new Pair("isCompleted", completed);
        String transportState;
        // Maps player state 1 to STOPPED, 2 to PLAYING, 3 to PAUSED_PLAYBACK, and 4 or 5 to
        // TRANSITIONING; any other value, including the default 0, gives UNKNOWN.
        if (playerState != 1) {
            if (playerState != 2) {
                if (playerState != 3) {
                    if (playerState != 4 && playerState != 5) {
                        transportState = "UNKNOWN";
                    } else {
                        transportState = "TRANSITIONING";
                    }
                } else {
                    transportState = "PAUSED_PLAYBACK";
                }
            } else {
                transportState = "PLAYING";
            }
        } else {
            transportState = "STOPPED";
        }

        Pair transportStatePair = new Pair("transportState", transportState);
        Pair timestampPair = new Pair("timestamp", System.currentTimeMillis());
        return MapUtils.mapOf(isPlayingPair, durationPair, positionPair, volumePair, ratePair, isMutedPair,
                isBufferingPair, isReadyToPlayPair, isCompletedPair, transportStatePair, timestampPair);
    }

    /**
     * The flags are compared against a boxed true, so a missing or null isPlaying counts as not
     * playing and a missing isCompleted does not block it.
     */
    public static boolean isActivePlayback(Map status) {
        return ObjectsUtil.areEqual(status.get("isPlaying"), true) && !ObjectsUtil.areEqual(status.get("isCompleted"), true);
    }

    /**
     * The callback is taken off the previous client before it is added to the new one, so status
     * updates never come from two clients at once.
     */
    public final void notifyConnected(CastSessionHandle session, String reason) {
        MediaClient previousClient = this.remoteMediaClient;
        MediaStatusCallback callback = this.mediaStatusCallback;
        if (previousClient != null) {
            previousClient.removeCallback(callback);
        }

        ThreadUtils.checkThread();
        MediaClient mediaClient = session.remoteMediaClient;
        this.remoteMediaClient = mediaClient;
        if (mediaClient != null) {
            mediaClient.addCallback(callback);
        }

        Pair[] pairs = new Pair[3];
        pairs[0] = new Pair<>("connected", Boolean.TRUE);
        pairs[1] = new Pair<>("device", describeDevice(session));
        pairs[2] = new Pair<>("reason", reason);
        Map event = MapUtils.mapOf(pairs);
        this.connectedListener.invoke(event);
        Handler handler = this.mainHandler;
        BridgeDispatcher poller = this.progressPoller;
        // Removing before posting keeps at most one queued run of the poller, even when connect
        // events repeat.
        handler.removeCallbacks(poller);
        handler.post(poller);
        // Publishes a snapshot at once; if playback is not active, this removes the poller that
        // was just posted.
        this.publishStatus();
    }

    /**
     * Blocks until the pending result completes and converts any failure into a CastException
     * carrying the given code. It refuses to run on the main thread, because blocking there would
     * stall the handler that delivers Cast callbacks.
     */
    public final void awaitResult(BasePendingResult result, String code) {
        try {
            if (ObjectsUtil.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                throw new CastException(code, "Google Cast request cannot wait on the Android main thread");
            }

            // The result is tracked before released is checked; when released is already set, b()
            // is called on the result before the wait.
            this.pendingRequests.add(result);
            if (this.released) {
                result.b();
            }

            ApiResult apiResult;
            try {
                // Any exception from the wait is rethrown as a CastException with its message, or
                // with "Google Cast request failed" when the exception has no message.
                apiResult = (MediaRequestResult) result.a();
            } catch (Exception e) {
                String message = e.getMessage();
                String failure = message == null ? "Google Cast request failed" : message;
                throw new CastException(code, failure);
            } finally {
                this.pendingRequests.remove(result);
            }

            // A completed but unsuccessful status also throws; its statusMessage is used, or, when
            // there is none, TextConcat.wrap builds the text from the status code.
            if (!apiResult.getStatus().isSuccess()) {
                String statusMessage = apiResult.getStatus().statusMessage;
                String failure = statusMessage == null
                        ? TextConcat.wrap(apiResult.getStatus().statusCode, "Google Cast request failed (", ")")
                        : statusMessage;
                throw new CastException(code, failure);
            }
        } catch (Throwable thrown) {
            // Lets the checked CastException leave the method without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the current session only when the framework context and its registry exist and that
     * session reports that it is connected; in every other case it returns null.
     */
    public final CastSessionHandle currentSession() {
        CastFrameworkContext castContext = this.sessionManager;
        CastSessionHandle session;
        if (castContext != null) {
            ThreadUtils.checkThread();
            SessionRegistry registry = castContext.sessionRegistry;
            if (registry != null) {
                session = registry.getCurrentCastSession();
            } else {
                session = null;
            }
        } else {
            session = null;
        }

        if (session != null && session.isConnected()) {
            return session;
        }
        return null;
    }

    /**
     * The session may be null, in which case the event carries a null device. Unlike
     * notifyConnected, this method publishes no final status.
     */
    public final void notifyDisconnected(CastSessionHandle session, String reason) {
        MediaClient mediaClient = this.remoteMediaClient;
        if (mediaClient != null) {
            mediaClient.removeCallback(this.mediaStatusCallback);
        }

        this.remoteMediaClient = null;
        this.mainHandler.removeCallbacks(this.progressPoller);
        Pair connected = new Pair<>("connected", Boolean.FALSE);
        Map device = session != null ? describeDevice(session) : null;
        Map event = MapUtils.mapOf(connected, new Pair<>("device", device), new Pair<>("reason", reason));
        this.connectedListener.invoke(event);
    }

    /**
     * Does nothing once released is set or when no session is connected. The status callback is
     * invoked before the poller is possibly stopped.
     */
    public final void publishStatus() {
        if (!this.released) {
            CastSessionHandle session = this.currentSession();
            if (session != null) {
                Map status = buildStatusMap(session);
                this.statusListener.invoke(status);
                if (!isActivePlayback(status)) {
                    this.mainHandler.removeCallbacks(this.progressPoller);
                }
            }
        }
    }

    /**
     * Runs the action directly when already on the main thread. Otherwise it posts the action to
     * mainHandler and waits at most 10 seconds for the future.
     */
    public final Object runOnMainThread(Action action) {
        try {
            if (ObjectsUtil.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                return action.invoke();
            }

            CompletableFuture future = new CompletableFuture<>();
            CompletingRunnable task = new CompletingRunnable(future, action, 25);
            this.mainHandler.post(task);
            try {
                return future.get(10L, TimeUnit.SECONDS);
            } catch (Exception e) {
                Throwable cause = e.getCause();
                // A cause that is an Exception, runtime or checked, is rethrown unchanged. Errors,
                // and failures with no cause such as a timeout, become GOOGLE_CAST_REQUEST_FAILED.
                if (cause instanceof RuntimeException) {
                    throw cause;
                }
                if (cause instanceof Exception) {
                    throw cause;
                }

                String message;
                // The message comes from the cause, then from the outer exception, then from a
                // fixed default.
                if (cause == null || (message = cause.getMessage()) == null) {
                    message = e.getMessage();
                    if (message == null) {
                        message = "Google Cast request failed";
                    }
                }
                throw new CastException("GOOGLE_CAST_REQUEST_FAILED", message);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws GOOGLE_CAST_NOT_CONNECTED in two cases: when no session is connected (through
     * requireSession), and when the session has no media client.
     */
    public final MediaClient requireMediaClient() throws CastException {
        CastSessionHandle session = this.requireSession();
        ThreadUtils.checkThread();
        MediaClient mediaClient = session.remoteMediaClient;
        if (mediaClient == null) {
            throw new CastException("GOOGLE_CAST_NOT_CONNECTED", "The Cast receiver has no media channel");
        } else {
            return mediaClient;
        }
    }

    public final CastSessionHandle requireSession() {
        try {
            CastSessionHandle session = this.currentSession();
            if (session == null) {
                throw new CastException("GOOGLE_CAST_NOT_CONNECTED", "No Google Cast session is connected");
            }
            return session;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onSessionEnded(BaseSession session, int error) {
        // A session that ends or is suspended is reported as a disconnect; only the reason string
        // differs. The ending, resuming and starting callbacks are left empty.
        this.notifyDisconnected((CastSessionHandle) session, "ended");
    }

    @Override
    public final void onSessionEnding(BaseSession session) {
    }

    @Override
    public final void onSessionResumeFailed(BaseSession session, int error) {
        // The error is reported first, with a null device id when the session has no device, and
        // then a disconnected event with reason "resume-failed" follows.
        CastSessionHandle castSession = (CastSessionHandle) session;
        String message = "Unable to resume Google Cast session (" + error + ")";
        ThreadUtils.checkThread();
        CastDevice device = castSession.device;
        String deviceId = null;
        if (device != null) {
            deviceId = device.b();
        }
        this.errorReporter.invoke("GOOGLE_CAST_SESSION_FAILED", message, deviceId);
        this.notifyDisconnected(castSession, "resume-failed");
    }

    @Override
    public final void onSessionResumed(BaseSession session, boolean wasSuspended) {
        this.notifyConnected((CastSessionHandle) session, "resumed");
    }

    @Override
    public final void onSessionResuming(BaseSession session, String sessionId) {
    }

    @Override
    public final void onSessionStartFailed(BaseSession session, int error) {
        // Follows the same path as a failed resume, with a different message and the reason
        // "start-failed".
        CastSessionHandle castSession = (CastSessionHandle) session;
        String message = "Unable to start Google Cast session (" + error + ")";
        ThreadUtils.checkThread();
        CastDevice device = castSession.device;
        String deviceId = null;
        if (device != null) {
            deviceId = device.b();
        }
        this.errorReporter.invoke("GOOGLE_CAST_SESSION_FAILED", message, deviceId);
        this.notifyDisconnected(castSession, "start-failed");
    }

    @Override
    public final void onSessionStarted(BaseSession session, String sessionId) {
        // A started session and a resumed session both go through notifyConnected, with the
        // reasons "started" and "resumed".
        this.notifyConnected((CastSessionHandle) session, "started");
    }

    @Override
    public final void onSessionStarting(BaseSession session) {
    }

    @Override
    public final void onSessionSuspended(BaseSession session, int error) {
        this.notifyDisconnected((CastSessionHandle) session, "suspended");
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
