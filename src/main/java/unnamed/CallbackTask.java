/*
 * Dispatches one of many small deferred actions: a task is built with a target, an argument and an
 * integer kind, and run() casts both objects to the types that kind expects and performs the
 * matching step. The kinds cover download sessions, camera preview and output surfaces, codec
 * error and format callbacks, listener registries, playback-state updates, future completion and
 * UI listeners. Tasks can chain, as when kind 19 posts a new task of kind 20 to the codec's
 * executor. The fields are final, so all changing state lives in the targets the tasks touch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.mediarouter.app.MediaRouteButton;

import com.jalderix.nitro.nitroplayer.DownloadProgress;
import com.jalderix.nitro.nitroplayer.DownloadedTrack;
import com.jalderix.nitro.nitroplayer.HybridCast;
import com.jalderix.nitro.nitroplayer.download.DownloadManagerCore;

import expo.modules.dlna.ExpoGoogleCastButtonView;
import expo.modules.webview.DomWebView;
import expo.modules.webview.ScrollToParam;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import kotlin.Unit;

// Runnable that performs one of several deferred actions, selected by kind,
// on the given target and argument.
public final class CallbackTask implements Runnable {

    /**
     * Selects the branch in run(). Any value without its own case, negative ones included, falls
     * to the default branch.
     */
    public final int kind;
    /**
     * Target and argument are cast in run() to the types the kind expects, so a mismatched pairing
     * fails there with ClassCastException rather than at construction.
     */
    public final Object target;
    public final Object argument;

    /**
     * Parameters come in the order target, argument, kind, which differs from the field order.
     * Nothing is checked here.
     */
    public CallbackTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DownloadSession session = (DownloadSession) target;
                Uri request = (Uri) argument;
                // The loading flag is cleared first, so it is already false when startDownload
                // runs.
                session.loading = false;
                session.startDownload(request);
                return;

            case 1:
                OverlayState attach = (OverlayState) target;
                ViewGroup pool = (ViewGroup) argument;
                // Throws NullPointerException here when pool is null, before any entry is touched.
                pool.getClass();
                Iterator iterator = attach.entries.iterator();
                while (iterator.hasNext()) {
                    ViewHolderState state = (ViewHolderState) ((StateEntry) iterator.next()).state;
                    View hybridView = state.viewHolder.view;
                    // Entries whose holder has no view are skipped, and the rest are attached to
                    // pool under their own key.
                    if (hybridView != null) {
                        ConcatUtils.attach(state.key, hybridView, pool);
                    }
                }
                return;

            case 2:
                CameraSession session2 = (CameraSession) target;
                SurfaceRequest request2 = (SurfaceRequest) argument;
                session2.frameCount++;
                CameraConfig config = session2.config;
                SurfaceUtils.setPreviewEnabled(config.state, true);
                // Enables preview, then closes the resource left from the previous request before
                // a new texture replaces it.
                SurfaceUtils.closeQuietly(config.resource);
                SurfaceTexture previewTexture = new SurfaceTexture(config.textureId);
                Size resolution = request2.resolution;
                // The texture's default buffer takes the requested resolution, e.g. a 1280x720
                // request gives a 1280x720 buffer.
                previewTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
                Surface previewSurface = new Surface(previewTexture);
                SurfaceKey key = session2.surfaceKey;
                // The key is registered with its kind-7 dispatcher before the surface is provided,
                // so the request already holds the key when provideSurface runs.
                request2.registerKey(key, new TaggedDispatcher(session2, request2, 7));
                request2.provideSurface(previewSurface, key, new FrameListener(session2, request2, previewTexture, previewSurface));
                // Frame-available callbacks go to the session itself and are delivered on its
                // handler.
                previewTexture.setOnFrameAvailableListener(session2, session2.handler);
                return;

            case 3:
                CameraSession host = (CameraSession) target;
                PendingSnapshot snapshot = (PendingSnapshot) argument;
                // The snapshot is only queued here. Nothing in this branch processes it.
                host.pending.add(snapshot);
                return;

            case 4:
                CameraSession cs = (CameraSession) target;
                SurfaceOutput outputWrapper = (SurfaceOutput) argument;
                // Creates the output surface with a kind-1 provider, sets it on the config and
                // records it by output wrapper, so a later lookup by wrapper finds this surface.
                Surface surface2 = outputWrapper.createSurface(cs.surfaceKey, new SurfaceProvider(cs, outputWrapper, 1));
                cs.config.setOutputSurface(surface2);
                cs.outputSurfaces.put(outputWrapper, surface2);
                return;

            case 5:
                ClipboardHost sink5 = (ClipboardHost) target;
                VideoSize2 videoSize5 = (VideoSize2) argument;
                ((VideoSink) sink5.sink).listener.onVideoSizeChanged(videoSize5);
                return;

            case 6: { // Wait for termination, then report the updated surface counts
                BoundedUsage usage = (BoundedUsage) target;
                String creationStackTrace = (String) argument;
                try {
                    // Blocks the running thread until the termination future completes.
                    usage.terminationFuture.get();
                    // On success the shared use counter drops by one and its new value is passed
                    // on with the current id counter, e.g. a count of 3 is reported as 2.
                    usage.finishTermination(BoundedUsage.useCounter.decrementAndGet(), BoundedUsage.idCounter.get(), "Surface terminated");
                    return;
                } catch (Exception e) {
                    // On any failure the creation stack trace is logged. Then closed and useCount
                    // are read under the lock, and an IllegalArgumentException wrapping the cause
                    // is thrown out of run().
                    Logger2.error("DeferrableSurface", "Unexpected surface termination for " + usage + "\nStack Trace:\n" + creationStackTrace);
                    synchronized (usage.lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                usage, usage.closed, usage.useCount), e);
                    }
                }
            }

            case 7:
                DomWebView.b((ScrollToParam) target, (DomWebView) argument);
                return;

            case 8:
                DownloadManagerCore.d((DownloadManagerCore) target, (DownloadProgress) argument);
                return;

            case 9:
                DownloadManagerCore.a((DownloadManagerCore) target, (DownloadedTrack) argument);
                return;

            case 10:
                DualSurfaceSession dss = (DualSurfaceSession) target;
                SurfaceRequest request10 = (SurfaceRequest) argument;
                // Counts this request before the old resource is closed and a texture is chosen.
                dss.frameCount++;
                SurfaceTextureConfig config10 = dss.config;
                boolean mirrored = request10.mirrored;
                Size size10 = request10.resolution;
                SurfaceUtils.setPreviewEnabled(config10.state, true);
                SurfaceUtils.closeQuietly(config10.resource);
                // mirrored picks the texture. True uses previewTextureId and stores the texture as
                // frontTexture, and false uses recordTextureId and stores it as backTexture.
                int texName = mirrored ? config10.previewTextureId : config10.recordTextureId;
                SurfaceTexture previewTexture10 = new SurfaceTexture(texName);
                previewTexture10.setDefaultBufferSize(size10.getWidth(), size10.getHeight());
                Surface surface10 = new Surface(previewTexture10);
                request10.provideSurface(surface10, dss.surfaceKey, new SurfaceCallback(dss, previewTexture10, surface10));
                if (mirrored) {
                    dss.frontTexture = previewTexture10;
                } else {
                    dss.backTexture = previewTexture10;
                    // Only the back texture gets a frame-available listener. The front one is
                    // stored without one.
                    previewTexture10.setOnFrameAvailableListener(dss, dss.handler);
                }
                return;

            case 11:
                DualSurfaceSession host11 = (DualSurfaceSession) target;
                SurfaceOutput outputWrapper11 = (SurfaceOutput) argument;
                // Same steps as kind 4, but with a kind-2 provider on the dual-surface session.
                Surface surface11 = outputWrapper11.createSurface(host11.surfaceKey, new SurfaceProvider(host11, outputWrapper11, 2));
                host11.config.setOutputSurface(surface11);
                host11.outputSurfaces.put(outputWrapper11, surface11);
                return;

            case 12:
                CodecState callbacks = (CodecState) target;
                CodecCallback removed = (CodecCallback) argument;
                // Removes one callback from the codec's callback collection.
                callbacks.callbacks.remove(removed);
                return;

            case 13:
                Executor executor = (Executor) target;
                CodecHandler enqueuedCallback = (CodecHandler) argument;
                Objects.requireNonNull(enqueuedCallback);
                // requireNonNull fails on this thread for a null callback, rather than later on
                // the executor.
                executor.execute(new DelayedTask(13, enqueuedCallback));
                return;

            case 14:
                CodecState listeners = (CodecState) target;
                ListenerRef removed14 = (ListenerRef) argument;
                // Removes one listener reference from the codec's collection.
                listeners.listenerRefs.remove(removed14);
                return;

            case 15:
                Map.Entry entry = (Map.Entry) target;
                EventArgs event = (EventArgs) argument;
                ((EventListener) entry.getKey()).onEvent(event);
                return;

            case 16:
                ListenerRegistry store = (ListenerRegistry) target;
                EventListener listener = (EventListener) argument;
                Map listeners16 = store.listeners;
                // Throws NullPointerException for a null listener before the map is touched.
                listener.getClass();
                listeners16.remove(listener);
                return;

            case 17:
                ((EventListener) target).onEvent((EventArgs) argument);
                return;

            case 18: { // Report a codec error unless the codec is in an inactive state
                CodecHandler callback2 = (CodecHandler) target;
                Throwable mediaCodecException = (MediaCodec.CodecException) argument;
                CodecState outer = callback2.codecState;
                // classify groups the codec state. Groups 0, 7 and 8 drop the error silently.
                // Groups 1 to 6 report it with code 1 and the exception's message. Any other value
                // fails with the state's name.
                switch (ExceptionFactory.classify(outer.state)) {
                    case 0:
                    case 7:
                    case 8:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        outer.reportError(1, mediaCodecException.getMessage(), mediaCodecException);
                        return;
                    default:
                        CoroutineErrors.fail("Unknown state: ".concat(StringBuilderHelper.stateName(outer.state)));
                        return;
                }
            }

            case 19: { // Forward an output format change to the format notifier on its executor
                CodecHandler callback3 = (CodecHandler) target;
                MediaFormat format19 = (MediaFormat) argument;
                // A callback flagged as reset only logs a warning and drops the format.
                if (callback3.reset) {
                    Logger2.warn(callback3.codecState.tag, "Receives onOutputFormatChanged after codec is reset.");
                    return;
                }
                CodecState current = callback3.codecState;
                switch (ExceptionFactory.classify(current.state)) {
                    case 0:
                    case 7:
                    case 8:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        FormatNotifier notifier;
                        Executor executor19;
                        // Executor and notifier are read together under the codec lock, so they
                        // form one consistent pair. The post happens after the lock is released.
                        synchronized (callback3.codecState.lock) {
                            CodecState lockedState = callback3.codecState;
                            executor19 = lockedState.executor;
                            notifier = lockedState.formatNotifier;
                        }
                        try {
                            // Posts a kind-20 task so the notifier receives the format on the
                            // supplied executor. A rejected post is logged and the format is
                            // dropped.
                            executor19.execute(new CallbackTask(notifier, format19, 20));
                        } catch (RejectedExecutionException e) {
                            Logger2.errorWithThrowable(callback3.codecState.tag, "Unable to post to the supplied executor.", e);
                        }
                        return;
                    default:
                        CoroutineErrors.fail("Unknown state: ".concat(StringBuilderHelper.stateName(callback3.codecState.state)));
                        return;
                }
            }

            case 20:
                FormatNotifier notifier = (FormatNotifier) target;
                MediaFormat format = (MediaFormat) argument;
                // Wraps the format in a message of kind 21 and posts it through the notifier.
                notifier.post(new MessageEvent(21, format));
                return;

            case 21:
                ((FormatNotifier) target).notifyFormat((FormatInfo) argument);
                return;

            case 22: {
                UpdateExecutor check = (UpdateExecutor) target;
                Exception exception = (Exception) argument;
                check.errors.add(exception);
                // Removes both the new-update and the cached-update launch types from the pending
                // set before finish runs, so finish sees neither as pending.
                check.pendingLaunchTypes.removeAll((Collection) ArrayUtils.toList(new LaunchType[]{LaunchType.LAUNCH_NEW_UPDATE, LaunchType.LAUNCH_CACHED_UPDATE}));
                check.finish();
                return;
            }

            case 23: { // Apply the queued playback state once no further updates are pending
                PlayerController player = (PlayerController) target;
                PlaybackUpdate state = (PlaybackUpdate) argument;
                // Each update carries how many pending updates it settles. With 3 pending, an
                // update of count 2 leaves 1 and applies nothing, and a later one of count 1
                // reaches 0 and applies.
                int remainingUpdates = player.pendingUpdateCount -= state.count;
                if (state.hasPosition) {
                    // The reason is kept across updates until a count reaches zero, where
                    // pendingReasonSet is cleared again.
                    player.pendingReason = state.reason;
                    player.pendingReasonSet = true;
                }
                if (remainingUpdates == 0) {
                    Timeline queuedTimeline = ((PlaybackState2) state.state).timeline;
                    boolean currentTimelineEmpty = player.currentState.timeline.isEmpty();
                    int currentMediaItemIndex = -1;
                    // When the timeline goes from non-empty to empty, the saved seek index and
                    // position are cleared.
                    if (!currentTimelineEmpty && queuedTimeline.isEmpty()) {
                        player.seekWindowIndex = -1;
                        player.seekPositionMs = 0L;
                    }
                    if (!queuedTimeline.isEmpty()) {
                        List newTimeline = Arrays.asList(((TimelineWindows) queuedTimeline).windows);
                        // The queued timeline must have exactly one window per period holder. Each
                        // holder then takes its window in order.
                        Assertions.checkArgument(newTimeline.size() == player.periodHolders.size());
                        for (int i = 0; i < newTimeline.size(); i++) {
                            ((MediaPeriodHolder) player.periodHolders.get(i)).timeline = (Timeline) newTimeline.get(i);
                        }
                    }
                    boolean positionChanged = true;
                    long periodPositionUs = -9223372036854775807L;
                    if (player.pendingReasonSet) {
                        boolean bothEmpty = ((PlaybackState2) state.state).timeline.isEmpty() && player.currentState.timeline.isEmpty();
                        boolean samePeriod = ((PlaybackState2) state.state).periodId.equals(player.currentState.periodId);
                        boolean samePosition = ((PlaybackState2) state.state).positionMs == player.currentState.lastPositionMs;
                        // Position counts as unchanged when both timelines are empty, or when the
                        // period id and the position both match the current state.
                        if (bothEmpty || samePeriod && samePosition) {
                            positionChanged = false;
                        }
                        if (positionChanged) {
                            currentMediaItemIndex = player.getCurrentMediaItemIndex();
                            // For a non-ad period in a non-empty timeline the position is offset
                            // into its window. Otherwise the raw position is used.
                            if (!queuedTimeline.isEmpty() && !((PlaybackState2) state.state).periodId.isAd()) {
                                PlaybackState2 newState = (PlaybackState2) state.state;
                                MediaPeriodId periodId = newState.periodId;
                                long eventPositionUs = newState.positionMs;
                                Object newPeriodUid = periodId.periodUid;
                                TimelinePeriod period = player.period;
                                queuedTimeline.getPeriodByUid(newPeriodUid, period);
                                // Offsets by the period's position in its window, e.g. position
                                // 5000 in a period that starts 2000 into the window gives 7000.
                                periodPositionUs = eventPositionUs + period.positionInWindowUs;
                            } else {
                                periodPositionUs = ((PlaybackState2) state.state).positionMs;
                            }
                        }
                    } else {
                        // Without a stored reason no position change is reported, and index and
                        // position keep their unset values.
                        currentMediaItemIndex = -1;
                        periodPositionUs = -9223372036854775807L;
                        positionChanged = false;
                    }
                    player.pendingReasonSet = false;
                    // Applies the queued state with the stored reason, the computed position and
                    // the item index, passing 1 and false as the fixed arguments.
                    player.applyUpdate((PlaybackState2) state.state, 1, positionChanged, player.pendingReason, periodPositionUs, currentMediaItemIndex, false);
                }
                return;
            }

            case 24:
                ExpoGoogleCastButtonView.a((Context) target, (MediaRouteButton) argument);
                return;

            case 25: { // Complete the future with the action's result, or with its failure
                CompletableFuture source25 = (CompletableFuture) target;
                Action action = (Action) argument;
                try {
                    // Any Throwable from invoke, errors included, completes the future
                    // exceptionally, so run() itself does not throw in this branch.
                    Object value25 = action.invoke();
                    source25.complete(value25);
                } catch (Throwable throwable25) {
                    source25.completeExceptionally(throwable25);
                }
                return;
            }

            case 26:
                EditText editText = (EditText) target;
                TextWatcher watcher = (TextWatcher) argument;
                // Detaches the watcher from the text field.
                editText.removeTextChangedListener(watcher);
                return;

            case 27:
                Continuation3 continuation = (Continuation3) target;
                ScreenInfo screenInfo = (ScreenInfo) argument;
                // Resumes the continuation with the screen info and Unit.
                continuation.resume(screenInfo, Unit.INSTANCE);
                return;

            case 28: {
                MediaSourceHolder holder = (MediaSourceHolder) target;
                MediaItemRef finishedTrack = (MediaItemRef) argument;
                PlaylistHolder playlist = holder.playlist;
                Uri nextUrl = finishedTrack.uri;
                ((DownloadSession) ((SourceRegistry) playlist.registry).sessionStore.sessions.get(nextUrl)).setActive(true);
                return;
            }

            default:
                // Every kind without its own case ends here, including any value above 28.
                HybridCast.a((HybridCast) target, (Activity) argument);
        }
    }
}
