/*
 * Packs a deferred call into a Runnable. The constructor stores a branch number with two objects,
 * and run casts them to that branch's types and does one short job. Those jobs include forwarding
 * media-metrics events, finishing a scheduled job, ending a keyboard animation, fitting video into
 * a TextureView and answering media-session calls. Nothing is returned: results go out through the
 * objects passed in.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.ResultReceiver;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.telrerio.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import expo.modules.libvlcplayer.enums.VideoContentFit;
import expo.modules.libvlcplayer.records.Video;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function1;

import org.videolan.libvlc.util.VLCVideoLayout;

/** Runs one of several small tasks, chosen by {@code kind}, on two captured values. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Makes a kind-19 task that runs runnable. The controller argument is not stored, and the
     * session is kept in first.
     */
    public TaskRunnable(SessionImpl session, ControllerInfo controller, Runnable runnable) {
        this.kind = 19;
        this.first = session;
        this.second = runnable;
    }

    /**
     * first and second must have the types that the chosen kind casts to, or run throws
     * ClassCastException.
     */
    public TaskRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.first;
        // A kind outside 0 to 28 reaches default, which treats first as a TaskResult and second as
        // a ResultSink.
        switch (this.kind) {
            case 0:
                Request request = (Request) obj;
                Request request2 = (Request) this.second;
                // second may be null but first may not; the first request is begun before the
                // second.
                request.begin();
                if (request2 != null) {
                    request2.begin();
                    return;
                }
                return;
            case 1:
                List list = (List) obj;
                Bitmap bitmap = (Bitmap) this.second;
                // Every callback in the list receives the same bitmap, in list order.
                for (Object callback : list) {
                    ((Function1) callback).invoke(bitmap);
                }
                return;
            case 2:
                ((Function1) obj).invoke((Drawable) this.second);
                return;
            case 3:
                TextMeasurer textMeasurer = (TextMeasurer) obj;
                TextView textView = (TextView) this.second;
                int measured = textMeasurer.measure(textView);
                // onMeasured runs only on a change. For example, with lastMeasured 3, a new
                // measure of 3 does nothing, while 4 calls onMeasured(4).
                if (measured != textMeasurer.lastMeasured) {
                    textMeasurer.onMeasured(measured);
                    return;
                }
                return;
            case 4:
                ((JobInfoSchedulerService) ((JobService) obj)).jobFinished((JobParameters) this.second, false);
                return;
            case 5:
                KeyboardAnimationCallback keyboardCallback = (KeyboardAnimationCallback) obj;
                InsetsAnimation animation = (InsetsAnimation) this.second;
                double keyboardHeight = keyboardCallback.currentKeyboardHeight(null);
                View view = keyboardCallback.view;
                EventContext eventContext = keyboardCallback.eventContext;
                // Visibility and height are recorded before the skip check, so a skipped animation
                // still updates them.
                keyboardCallback.keyboardVisible = keyboardCallback.isKeyboardVisible();
                keyboardCallback.lastKeyboardHeight = keyboardHeight;
                HashSet skippedAnimations = keyboardCallback.skippedAnimations;
                // An animation listed as skipped is removed from the set and ends with duration
                // reset, sending no events.
                if (skippedAnimations.contains(animation)) {
                    keyboardCallback.duration = 0;
                    keyboardCallback.runningAnimation = null;
                    skippedAnimations.remove(animation);
                } else {
                    keyboardCallback.refreshState();
                    // refreshState runs first; then keyboardDidShow or keyboardDidHide goes out
                    // with data built from the height read at the start.
                    EventEmitter.sendEvent(eventContext, "KeyboardController::".concat(keyboardCallback.keyboardVisible ? "keyboardDidShow" : "keyboardDidHide"), keyboardCallback.keyboardEventData(keyboardHeight));
                    view.getId();
                    int surfaceId = keyboardCallback.surfaceId;
                    int viewId = view.getId();
                    // The END event reports progress 1.0 when the keyboard ends up visible and 0.0
                    // when it is hidden.
                    double progress = keyboardCallback.keyboardVisible ? 1.0d : 0.0d;
                    EventEmitter.dispatchEvent(eventContext, new KeyboardMoveEvent(surfaceId, viewId, KeyboardMoveEvent.END, keyboardHeight, progress, keyboardCallback.duration, keyboardCallback.targetTag));
                    // duration is cleared only after the END event has read it.
                    keyboardCallback.duration = 0;
                    // onUserDrivenAnimationEnded carries a tags array that holds just this view's
                    // id.
                    int[] tags = {view.getId()};
                    WritableArray createArray = Arguments.createArray();
                    for (int i = 0; i < 1; i++) {
                        createArray.pushInt(tags[i]);
                    }
                    WritableMap createMap = Arguments.createMap();
                    createMap.putArray("tags", createArray);
                    EventEmitter.sendEvent(eventContext, "onUserDrivenAnimationEnded", createMap);
                    return;
                }
                return;
            case 6:
                ChangeSet changeSet = (ChangeSet) obj;
                ChangeDispatcher dispatcher = (ChangeDispatcher) this.second;
                Set changes = new HashSet();
                // A null changeSet is allowed and leaves the set empty.
                if (changeSet != null) {
                    changes.addAll(changeSet.changes);
                }
                ((ChangeListener) dispatcher.listener).getClass();
                return;
            case 7:
                ObservableHolder holder = (ObservableHolder) obj;
                EventListener eventListener = (EventListener) this.second;
                StateValue latest = (StateValue) ((LiveState) holder.observable).currentValue();
                // Without a current value the listener is not called at all, unlike kind 8.
                if (latest != null) {
                    eventListener.onValue(latest.value);
                }
                return;
            case 8:
                ObservableHolder observableHolder = (ObservableHolder) obj;
                ListenerRef listenerRef = (ListenerRef) this.second;
                StateValue current = (StateValue) ((LiveState) observableHolder.observable).currentValue();
                // The ListenerRef is completed either way: with an IllegalStateException when the
                // observable has no value yet, or with the value itself.
                if (current == null) {
                    listenerRef.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
                    return;
                } else {
                    listenerRef.set(current.value);
                    return;
                }
            case 9:
                Map.Entry entry = (Map.Entry) obj;
                StateValue update = (StateValue) this.second;
                // The listener to notify is the entry's key.
                EventListener keyListener = (EventListener) entry.getKey();
                keyListener.onValue(update.value);
                return;
            case 10:
                final AtomicReference atomicReference = (AtomicReference) obj;
                final CountDownLatch countDownLatch = (CountDownLatch) this.second;
                final IllegalStateException illegalStateException = new IllegalStateException("JavaScript heap work was cancelled before it could run.");
                // Spins until either the exception is stored or another value is already present,
                // so a result set first is kept. For example, if the reference already holds a
                // result, compareAndSet fails, get is non-null, and the loop ends.
                while (!atomicReference.compareAndSet(null, illegalStateException) && atomicReference.get() == null) {
                }
                // Counting down after the store lets a thread waiting on the latch see the
                // outcome.
                countDownLatch.countDown();
                return;
            case 11:
                ControllerStateHolder stateHolder = (ControllerStateHolder) obj;
                SessionHolder sessionHolder = (SessionHolder) this.second;
                stateHolder.pendingState.set(stateHolder.buildState(sessionHolder, stateHolder.currentState, 0));
                return;
            case 12:
                RemoteCallbackHolder remoteCallbackHolder = (RemoteCallbackHolder) obj;
                CallbackRegistry callbackRegistry = (CallbackRegistry) this.second;
                if (!remoteCallbackHolder.released) {
                    callbackRegistry.register(remoteCallbackHolder);
                    return;
                }
                return;
            // Kinds 13 to 17 each forward one media-metrics event, or the metrics object, to the
            // reporter's playback session.
            case 13:
                ((PlaybackMetricsReporter) obj).playbackSession.reportTrackChangeEvent((TrackChangeEvent) this.second);
                return;
            case 14:
                ((PlaybackMetricsReporter) obj).playbackSession.reportNetworkEvent((NetworkEvent) this.second);
                return;
            case 15:
                ((PlaybackMetricsReporter) obj).playbackSession.reportPlaybackErrorEvent((PlaybackErrorEvent) this.second);
                return;
            case 16:
                ((PlaybackMetricsReporter) obj).playbackSession.reportPlaybackMetrics((PlaybackMetrics) this.second);
                return;
            case 17:
                ((PlaybackMetricsReporter) obj).playbackSession.reportPlaybackStateEvent((PlaybackStateEvent) this.second);
                return;
            case 18:
                LibVlcPlayerController libVlcPlayerController = (LibVlcPlayerController) obj;
                View videoLayout = (VLCVideoLayout) this.second;
                // Without the texture view nothing changes. With it, a fresh identity Matrix is
                // applied when there is no video size or the fit is CONTAIN.
                TextureView textureView = (TextureView) videoLayout.findViewById(R.id.texture_video);
                if (textureView != null) {
                    Matrix matrix = new Matrix();
                    Video video = libVlcPlayerController.getVideoInfo();
                    if (libVlcPlayerController.hasVideoSize()) {
                        // Both ratios are width over height, and scaling pivots on the view's
                        // centre, so the video grows evenly on both sides.
                        float width = textureView.getWidth();
                        float height = textureView.getHeight();
                        float videoWidth = video.getWidth();
                        float videoHeight = video.getHeight();
                        float viewRatio = width / height;
                        float videoRatio = videoWidth / videoHeight;
                        float pivotX = width / 2.0f;
                        float pivotY = height / 2.0f;
                        VideoContentFit contentFit = libVlcPlayerController.view.getContentFit();
                        switch (contentFit) {
                            case CONTAIN:
                                break;
                            case COVER: {
                                float scale;
                                // Example: a 1000 by 500 view (ratio 2) and 1920 by 1080 video
                                // (ratio about 1.778) give a scale of 2 / 1.778 ≈ 1.125 on both
                                // axes. The scale is never below 1.
                                if (videoRatio > viewRatio) {
                                    scale = videoRatio / viewRatio;
                                } else {
                                    scale = viewRatio / videoRatio;
                                }
                                matrix.setScale(scale, scale, pivotX, pivotY);
                                break;
                            }
                            case FILL: {
                                float scaleX = 1.0f;
                                float scaleY;
                                // FILL scales one axis only. In the same example videoRatio is the
                                // smaller, so scaleX becomes about 1.125 and scaleY stays 1; a
                                // wider video stretches scaleY instead.
                                if (videoRatio > viewRatio) {
                                    scaleY = videoRatio / viewRatio;
                                } else {
                                    scaleY = 1.0f;
                                    scaleX = viewRatio / videoRatio;
                                }
                                matrix.setScale(scaleX, scaleY, pivotX, pivotY);
                                break;
                            }
                            default:
                                Branches.unreachable();
                                return;
                        }
                    }
                    // The matrix replaces any earlier transform on the TextureView, so changing
                    // the fit or losing the video size clears earlier scaling.
                    textureView.setTransform(matrix);
                    return;
                }
                return;
            case 19:
                SessionImpl runnableOwner = (SessionImpl) obj;
                ((Runnable) this.second).run();
                return;
            case 20:
                ((PlayerStateReceiver) this.second).receive(((SessionImpl) obj).currentPlayerState());
                return;
            case 21:
                ((SessionImpl) obj).runForController(null, (ControllerTask) this.second);
                return;
            case 22:
                Future future = (ResultFuture) obj;
                ResultReceiver resultReceiver = (ResultReceiver) this.second;
                SessionResult sessionResult;
                try {
                    // future.get blocks until the command finishes, so this kind suits a thread
                    // that may wait.
                    sessionResult = (SessionResult) future.get();
                    Assertions.checkNotNull(sessionResult, "SessionResult must not be null");
                } catch (CancellationException e) {
                    Logger.warn("MediaSessionLegacyStub", "Custom command cancelled", e);
                    sessionResult = new SessionResult(1);
                } catch (ExecutionException | InterruptedException e2) {
                    Logger.warn("MediaSessionLegacyStub", "Custom command failed", e2);
                    sessionResult = new SessionResult(-1);
                }
                // ResultReceiver.send delivers the code and extras of whichever outcome was
                // chosen.
                resultReceiver.send(sessionResult.resultCode, sessionResult.extras);
                return;
            case 23:
                SessionImpl session = (SessionImpl) obj;
                Intent intent = (Intent) this.second;
                ControllerInfo controller = session.getMediaButtonController();
                // Without a media-button controller, one is built for the package of the intent's
                // component, or for the media3 service class name when the intent has no
                // component. It gets -1 for the two caller fields after the package.
                if (controller == null) {
                    ComponentName componentName = intent.getComponent();
                    String packageName = componentName != null ? componentName.getPackageName() : "androidx.media3.session.MediaSessionService";
                    controller = new ControllerInfo(new CallerInfo(packageName, -1, -1), 1009001300, 8, false, null, Bundle.EMPTY);
                }
                // An unrecognised button is only logged.
                if (!session.handleMediaButton(controller, intent)) {
                    Logger.info("MSessionService", "Ignored unrecognized media button intent.");
                }
                return;
            case 24:
                SessionRegistry registry = (SessionRegistry) obj;
                PlayerSession playerSession = (PlayerSession) this.second;
                registry.entryFor(playerSession).session = playerSession;
                return;
            case 25:
                SessionStub sessionStub = (SessionStub) obj;
                IInterface connection = (MediaPlaybackCallback) this.second;
                ControllerRegistry controllerRegistry = sessionStub.impl;
                ControllerInfo connected = controllerRegistry.findController(connection.asBinder());
                // A callback whose binder matches no controller is ignored.
                if (connected == null) {
                    return;
                }
                controllerRegistry.removeController(connected);
                return;
            case 26:
                SessionStub stub = (SessionStub) obj;
                ControllerInfo controller2 = (ControllerInfo) this.second;
                stub.impl.releaseController(controller2);
                return;
            case 27:
                ((SegmentConsumer) obj).accept((Segment) this.second);
                return;
            case 28:
                MessageQueueThreadImpl.a((SimpleSettableFuture) obj, (Callable) this.second);
                return;
            default:
                TaskResult taskResult = (TaskResult) obj;
                ((ResultSink) this.second).deliver(taskResult);
                return;
        }
    }
}
