/*
 * Acts as a single callback object for many unrelated single-method interfaces: media sessions,
 * analytics, camera surfaces, subtitles, billing and LibVLC player events. Each instance holds two
 * untyped arguments and a case id. Every callback casts the stored arguments to the types its own
 * case needs, so callers must build the instance with matching types, or a ClassCastException
 * follows. The run, accept, notifyResult, invoke and dispatchCommand methods pick a branch by
 * caseId, while the other methods ignore it. The three fields are final, so all state changes land
 * on the objects passed in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import expo.modules.camera.ExpoCameraView;
import expo.modules.camera.PictureOptions;
import expo.modules.libvlcplayer.LibVlcPlayerView;
import expo.modules.libvlcplayer.records.MediaTrack;
import expo.modules.libvlcplayer.records.MediaTracks;
import expo.modules.libvlcplayer.records.Recording;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

public final class TaggedDispatcher implements ObjectConsumer, FlaggedListenerEvent, ListenerEvent, ExtensionProvider, SurfaceTextureCallback, FailureListener, PictureCallback, PurchasesResponseListener, CodecScoreProvider, RemoteCallback, SessionStateSender, MediaPlayer.EventListener, ControllerCommand, SegmentConsumer, SessionCommandHandler, RequestForwarder {

    /**
     * Chooses the branch in the switching methods. Any id that no case names runs that method's
     * default branch.
     */
    public final int caseId;

    public final Object firstArg;

    public final Object secondArg;

    public TaggedDispatcher(Object firstArg, Object secondArg, int caseId) {
        this.caseId = caseId;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onPictureCaptured(Bundle bundle) {
        PictureOptions options = (PictureOptions) firstArg;
        ExpoCameraView cameraView = (ExpoCameraView) secondArg;
        if (!options.getPictureRef()) {
            cameraView.onPictureSaved(bundle);
        }
    }

    @Override
    public final void run(ControllerInfo controller) {
        int caseId = this.caseId;
        LegacySessionStub stub = (LegacySessionStub) this.firstArg;
        Object arg = this.secondArg;
        switch (caseId) {
            case 19:
                Rating rating = (Rating) arg;
                SessionImpl session = stub.sessionImpl;
                DownloadTask3 mediaItem = session.playerWrapper.currentMediaItem();
                // With no current media item, the rating is dropped silently.
                if (mediaItem != null) {
                    String mediaId = mediaItem.mediaId;
                    PendingResult future = session.callback.onSetRating(session.session, session.resolveControllerInfo(controller), mediaId, rating);
                    // This throws if the session callback returned null instead of a future.
                    Checks.checkNotNull(future, "Callback.onSetRating must return non-null future");
                    break;
                }
                break;
            case 20:
                ((PlayerAction) arg).perform(stub.sessionImpl.playerWrapper);
                break;
            default:
                String queueMediaId = ((MediaDescription) arg).mediaId;
                // TextUtils.isEmpty treats both null and "" as empty, so either one only logs a
                // warning.
                if (TextUtils.isEmpty(queueMediaId)) {
                    Logger.warn("MediaSessionLegacyStub", "onRemoveQueueItem(): Media ID shouldn't be null");
                } else {
                    PlayerWrapper player = stub.sessionImpl.playerWrapper;
                    // Command 17 is the one the log message names COMMAND_GET_TIMELINE. Without
                    // it, the timeline is not read at all.
                    if (!player.isCommandAvailable(17)) {
                        Logger.warn("MediaSessionLegacyStub", "Can't remove item by ID without COMMAND_GET_TIMELINE being available");
                    } else {
                        Timeline currentTimeline = player.getCurrentTimeline();
                        // One window object is refilled by each getWindow call instead of being
                        // allocated on every step.
                        TimelineWindow timelineWindow = new TimelineWindow();
                        int i = 0;
                        // A linear scan removes only the first window whose media ID matches.
                        // Trace: if "a" sits at indices 1 and 3, only index 1 is removed. With no
                        // match, nothing changes.
                        while (true) {
                            if (i >= currentTimeline.getWindowCount()) {
                                break;
                            } else if (TextUtils.equals(currentTimeline.getWindow(i, timelineWindow, 0L).mediaItem.mediaId, queueMediaId)) {
                                player.removeMediaItem(i);
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public final void accept(Object value) {
        int caseId = this.caseId;
        Object second = this.secondArg;
        Object first = this.firstArg;
        switch (caseId) {
            case 22:
                SessionStub stub = (SessionStub) first;
                TrackSelectionParams params = (TrackSelectionParams) second;
                PlayerWrapper player = (PlayerWrapper) value;
                OverrideMap overrides = params.overrides;
                // Each override is rebuilt against the stub's current track group when a group
                // with the same id and type exists there, keeping its track indices. Otherwise the
                // original override is kept. With no overrides, params go to the player unchanged.
                if (!overrides.isEmpty()) {
                    // Overrides are cleared first so that every re-added entry replaces the old
                    // one rather than joining it.
                    TrackSelectionParamsBuilder builder = params.buildUpon().clearOverrides();
                    Iterator it = overrides.valueCollection().valueIterator();
                    while (true) {
                        if (it.hasNext()) {
                            TrackOverride override = (TrackOverride) it.next();
                            TrackGroup group = override.trackGroup;
                            TrackGroup current = (TrackGroup) stub.trackGroupState.groupsById.get(group.id);
                            if (current != null && override.trackGroup.type == current.type) {
                                builder.addOverride(new TrackOverride(current, override.trackIndices));
                            } else {
                                builder.addOverride(override);
                            }
                        } else {
                            params = builder.build();
                            break;
                        }
                    }
                }
                player.setTrackSelectionParameters(params);
                break;
            case 23:
                SessionStub playStub = (SessionStub) first;
                ControllerInfo controller = (ControllerInfo) second;
                SessionImpl session = (SessionImpl) playStub.sessionRef.get();
                // The play request is skipped when the reference yields no session or the session
                // is already released.
                if (session != null && !session.isReleased()) {
                    session.handlePlayRequest(controller, false);
                }
                break;
            case 25:
                SessionStub surfaceStub = (SessionStub) first;
                Surface surface = (Surface) second;
                PlayerWrapper surfacePlayer = (PlayerWrapper) value;
                ((SessionImpl) surfaceStub.sessionRef.get()).getClass();
                // A null surface clears the holder on both the player and the stub. Otherwise the
                // surface is wrapped, and the wrapper is stored on the stub before the player
                // receives it.
                if (surface == null) {
                    surfacePlayer.setVideoSurfaceHolder(null);
                    surfaceStub.surfaceHolder = null;
                } else {
                    SurfaceHolderAdapter holder = new SurfaceHolderAdapter(surface);
                    surfaceStub.surfaceHolder = holder;
                    surfacePlayer.setVideoSurfaceHolder(holder);
                }
                break;
            default:
                // The dispatcher's window index and media period id go with each format change.
                SourceEventDispatcher dispatcher = (SourceEventDispatcher) first;
                ((SourceEventListener) value).onDownstreamFormatChanged(dispatcher.windowIndex, (MediaPeriodId) dispatcher.mediaPeriodId, (MediaLoadData) second);
                break;
        }
    }

    @Override
    public void connect(RemoteCallbackHolder holder) {
        // Sends the stored player info to the holder, filtered by the stored exclusions.
        holder.sendUpdate((PlayerInfo) this.firstArg, (PlayerInfoExclusions) this.secondArg);
    }

    @Override
    public void onFailure(Exception exception) {
        PendingOperationOwner owner = (PendingOperationOwner) this.firstArg;
        ResultPromise promise = (ResultPromise) this.secondArg;
        owner.pendingOperation = null;
        promise.reject(new OperationException(exception.getMessage()));
    }

    @Override
    public final void notifyResult(RemoteWriter remoteWriter, int i) throws RemoteException {
        int caseId = this.caseId;
        Object arg = this.secondArg;
        RemoteCallbackHolder remoteCallbackHolder = (RemoteCallbackHolder) this.firstArg;
        switch (caseId) {
            case 12:
                PlaybackParams playbackParams = (PlaybackParams) arg;
                // Speed and pitch travel as two floats under the PlaybackParams field keys.
                Bundle bundle = new Bundle();
                bundle.putFloat(PlaybackParams.FIELD_SPEED, playbackParams.speed);
                bundle.putFloat(PlaybackParams.FIELD_PITCH, playbackParams.pitch);
                remoteWriter.setPlaybackParameters(remoteCallbackHolder.controllerStub, i, bundle);
                break;
            case 13:
                remoteWriter.setVideoSurface(remoteCallbackHolder.controllerStub, i, (Surface) arg);
                break;
            case 14:
                remoteWriter.setPlaylistMetadata(remoteCallbackHolder.controllerStub, i, ((MediaMetadata) arg).toBundle());
                break;
            default:
                TrackSelectionParams params = (TrackSelectionParams) arg;
                remoteWriter.setTrackSelectionParameters(remoteCallbackHolder.controllerStub, i, params.toBundle());
                break;
        }
    }

    @Override
    public void updateSurfaceTexture(SurfaceRequest surfaceRequest) {
        ExpoCameraView.a((SurfaceTexture) this.firstArg, (ExpoCameraView) this.secondArg, surfaceRequest);
    }

    @Override
    public Extension[] createRenderers() {
        SubtitleSourceFactory factory = (SubtitleSourceFactory) this.firstArg;
        MediaFormat format = (MediaFormat) this.secondArg;
        return new Extension[]{factory.parserFactory.supportsFormat(format) ? new SubtitleExtension(factory.parserFactory.create(format), null) : new UnknownSubtitlesExtension(format)};
    }

    @Override
    public void updateColorSpace(TransformationInfo surfaceOutput) {
        CameraSession cameraSession = (CameraSession) this.firstArg;
        InputFormat inputFormat;
        // YUV input is chosen only when the request is 10-bit HDR and the output carries a camera
        // transform. Any other combination uses DEFAULT.
        if (((SurfaceRequest) this.secondArg).dynamicRange.is10BitHdr() && surfaceOutput.hasCameraTransform) {
            inputFormat = InputFormat.YUV;
        } else {
            inputFormat = InputFormat.DEFAULT;
        }
        GlRenderer renderer = cameraSession.renderer;
        // Both checks run before the renderer's state is read or changed.
        GlChecks.checkInitialized(renderer.initialized, true);
        GlChecks.checkGlThread(renderer.glThread);
        // The program is switched only when the input format actually changes, so repeated calls
        // with the same format do nothing further.
        if (renderer.currentInputFormat != inputFormat) {
            renderer.currentInputFormat = inputFormat;
            renderer.useProgramWithTexture(renderer.externalTextureId);
        }
    }

    @Override
    public int matchesRequest(Object trackSelectionDefinition) {
        Context context = (Context) this.firstArg;
        MediaFormat format = (MediaFormat) this.secondArg;
        String mimeType = format.sampleMimeType;
        return (!((DecoderInfo) trackSelectionDefinition).mimeType.equals(mimeType) && !((DecoderInfo) trackSelectionDefinition).mimeType.equals(CodecUtils.alternativeMimeType(format))) ? 0 : (!((DecoderInfo) trackSelectionDefinition).isFormatSupported(context, format, false) || !((DecoderInfo) trackSelectionDefinition).isFormatCompatible(format)) ? 0 : 1;
    }

    @Override
    public void registerCallback(Object trackSelectionDefinition, SparseBoolSet sparseBooleanArrayWrapper) {
        AnalyticsCollector divViewWrapper = (AnalyticsCollector) this.firstArg;
        EventPlayer divRecyclerView = (EventPlayer) this.secondArg;
        ((AnalyticsListener) trackSelectionDefinition).onEvents(divRecyclerView, new EventSet(sparseBooleanArrayWrapper, divViewWrapper.eventTimes));
    }

    @Override
    public final void invoke(Object listener) {
        int caseId = this.caseId;
        Object second = this.secondArg;
        Object first = this.firstArg;
        switch (caseId) {
            case 4:
                ((AnalyticsListener) listener).onDownstreamFormatChanged((EventTime) first, (MediaLoadData) second);
                break;
            case 5:
                ((AnalyticsListener) listener).onInputFormatChanged((EventTime) first, (MediaFormat) second);
                break;
            default:
                ((PlayerListener) listener).onMediaItemTransition((DownloadTask3) first, (Integer) second);
                break;
        }
    }

    @Override
    public final void forwardRequest(Request request) {
        // Passes the stored wrapped request to the stored forwarder.
        WrappedRequest wrapped = (WrappedRequest) this.firstArg;
        ((RequestForwarder) this.secondArg).forwardRequest(wrapped);
    }

    @Override
    public Object dispatchCommand(SessionImpl session, ControllerInfo controller, int i) {
        int caseId = this.caseId;
        Object second = this.secondArg;
        Object first = this.firstArg;
        switch (caseId) {
            case 24:
                PendingResult future = session.callback.onSetRating(session.session, session.resolveControllerInfo(controller), (String) first, (Rating) second);
                Checks.checkNotNull(future, "Callback.onSetRating must return non-null future");
                return future;
            case 26:
                SessionCommandHandler handler = (SessionCommandHandler) first;
                MediaItemsTask itemsTask = (MediaItemsTask) second;
                // A released session answers at once with a result of -100. Otherwise the inner
                // handler's future is transformed asynchronously by a SessionTask of kind 7 (kind
                // 8 in the default branch).
                return session.isReleased() ? FutureUtils.immediate(new SessionResult(-100)) : FutureChains.transformAsync((PendingResult) handler.dispatchCommand(session, controller, i), new SessionTask(session, controller, itemsTask, 7));
            default:
                SessionCommandHandler positionHandler = (SessionCommandHandler) first;
                MediaItemsWithPositionTask positionTask = (MediaItemsWithPositionTask) second;
                return session.isReleased() ? FutureUtils.immediate(new SessionResult(-100)) : FutureChains.transformAsync((PendingResult) positionHandler.dispatchCommand(session, controller, i), new SessionTask(session, controller, positionTask, 8));
        }
    }

    @Override
    public final void onEvent(AbstractVLCEvent abstractVLCEvent) {
        try {
            LibVlcPlayerController controller = (LibVlcPlayerController) this.firstArg;
            MediaPlayer player = (MediaPlayer) this.secondArg;
            MediaPlayer.Event event = (MediaPlayer.Event) abstractVLCEvent;
            int type = event.type;
            // Type 276 is handled as the ES-added event. It rebuilds all three track lists and
            // emits them in one MediaTracks object.
            if (type == 276) {
                Consumer2 onESAdded = controller.view.getOnESAdded();

                MediaTracks mediaTracks;
                MediaPlayer mediaPlayer = controller.mediaPlayer;
                if (mediaPlayer == null) {
                    mediaTracks = new MediaTracks(null, null, null, 7, null);
                } else {
                    // Every list starts with this entry, id -1 named "Disable". Real tracks
                    // follow, numbered from 0 by position. Trace: tracks named A and B give
                    // [(-1,Disable), (0,A), (1,B)].
                    MediaTrack mediaTrack = new MediaTrack(-1, "Disable");
                    Iterable audioList = null;
                    IMedia.Track[] tracks = mediaPlayer.getTracks(0);
                    Iterable videoList = null;
                    // A null track array leaves that list holding only the "Disable" entry.
                    if (tracks != null) {
                        ArrayList arrayList = new ArrayList(tracks.length);
                        int length = tracks.length;
                        int index = 0;
                        int trackIndex = 0;
                        while (index < length) {
                            // A track with a null name throws NullPointerException here, which
                            // aborts the whole event.
                            arrayList.add(new MediaTrack(trackIndex, Objects.requireNonNull(tracks[index].name)));
                            index++;
                            trackIndex++;
                        }
                        audioList = arrayList;
                    }
                    IMedia.Track[] tracks2 = mediaPlayer.getTracks(1);
                    Iterable textList = null;
                    if (tracks2 != null) {
                        ArrayList arrayList = new ArrayList(tracks2.length);
                        int length = tracks2.length;
                        int index = 0;
                        int trackIndex = 0;
                        while (index < length) {
                            arrayList.add(new MediaTrack(trackIndex, Objects.requireNonNull(tracks2[index].name)));
                            index++;
                            trackIndex++;
                        }
                        videoList = arrayList;
                    }
                    IMedia.Track[] tracks3 = mediaPlayer.getTracks(2);
                    if (tracks3 != null) {
                        ArrayList arrayList = new ArrayList(tracks3.length);
                        int length = tracks3.length;
                        int index = 0;
                        int trackIndex = 0;
                        while (index < length) {
                            arrayList.add(new MediaTrack(trackIndex, Objects.requireNonNull(tracks3[index].name)));
                            index++;
                            trackIndex++;
                        }
                        textList = arrayList;
                    }
                    ArrayList audio = CollectionUtils2.concat((Collection) CollectionUtils3.listOf(mediaTrack), audioList != null ? audioList : EmptyList.INSTANCE);
                    ArrayList video = CollectionUtils2.concat((Collection) CollectionUtils3.listOf(mediaTrack), videoList != null ? videoList : EmptyList.INSTANCE);
                    ArrayList text = CollectionUtils2.concat((Collection) CollectionUtils3.listOf(mediaTrack), textList != null ? textList : EmptyList.INSTANCE);
                    mediaTracks = new MediaTracks(audio, video, text);
                }
                ((EventEmitter) onESAdded).emit(mediaTracks);
                return;
            }
            // Type 286 skips this switch and reaches the final statement, which emits the record
            // path and the recording flag. Unlisted types return without emitting.
            if (type != 286) {
                switch (type) {
                    case 259:
                        Consumer2 onBuffering = controller.view.getOnBuffering();
                        Float buffering = event.getBuffering();
                        // Emits the buffering value wrapped as a map under the key "value".
                        Map bufferingMap = MapBuilders.mapOf(new Pair<>("value", buffering));
                        ((EventEmitter) onBuffering).emit(bufferingMap);
                        return;
                    case MediaPlayer.Event.Playing /* 260 */:
                    case MediaPlayer.Event.Paused /* 261 */:
                    case MediaPlayer.Event.Stopped /* 262 */:
                        // Playing, paused and stopped each fire their own emitter, and then all
                        // three run the shared keep-awake and focus update below.
                        if (type == 260) {
                            ((EventEmitter) controller.view.getOnPlaying()).emit(Unit.INSTANCE);
                            // isActive makes this setup run once per activation: it posts a task,
                            // applies tracks and delays, schedules three retries, then clears the
                            // flag. Only the stopped branch sets the flag again.
                            if (controller.isActive) {
                                controller.view.post(new TaggedRunnable(16, controller));
                                controller.applyTracks();
                                controller.applyDelays();

                                controller.scheduleRetry(0, 150.0, new PlayerViewTask(controller, 1));
                                controller.scheduleRetry(0, 150.0, new PlayerViewTask(controller, 2));
                                controller.scheduleRetry(0, 150.0, new PlayerViewTask(controller, 3));

                                controller.isActive = false;
                            }
                        }
                        if (type == 261) {
                            ((EventEmitter) controller.view.getOnPaused()).emit(Unit.INSTANCE);
                        }

                        // A stop rebuilds the video output: it detaches the views and removes the
                        // layout from any parent, then reattaches the views and adds the layout
                        // back to the player view.
                        if (type == 262) {
                            LibVlcPlayerView libVlcPlayerView = controller.view;
                            ViewGroup parentView = controller.view;
                            VLCVideoLayout videoLayout = controller.videoLayout;
                            ((EventEmitter) libVlcPlayerView.getOnStopped()).emit(Unit.INSTANCE);
                            MediaPlayer stoppedPlayer = controller.mediaPlayer;
                            if (stoppedPlayer != null && stoppedPlayer.getVLCVout().areViewsAttached()) {
                                stoppedPlayer.detachViews();
                            }
                            ViewParent parent = videoLayout.getParent();
                            // The layout is removed from the player view whenever it has any
                            // ViewGroup parent.
                            if ((parent instanceof ViewGroup ? (ViewGroup) parent : null) != null) {
                                parentView.removeView(videoLayout);
                            }
                            videoLayout.getClass();
                            MediaPlayer attachPlayer = controller.mediaPlayer;
                            if (attachPlayer != null && !attachPlayer.getVLCVout().areViewsAttached()) {
                                attachPlayer.attachViews(videoLayout, null, true, true);
                            }
                            ViewParent newParent = videoLayout.getParent();
                            // The layout is added back only if it has no ViewGroup parent after
                            // reattaching, which avoids adding it twice.
                            if ((newParent instanceof ViewGroup ? (ViewGroup) newParent : null) == null) {
                                parentView.addView(videoLayout);
                            }
                            // The error branch sets isPrepared to true, so a stop caused by an
                            // error does not replay even when repeat is on. The flag is reset
                            // right after.
                            if (libVlcPlayerView.getRepeat() && !controller.isPrepared) {
                                libVlcPlayerView.play();
                            }
                            controller.isPrepared = false;
                            controller.isActive = true;
                        }
                        RecyclableHolder recyclableHolder = PlayerModuleState.keepAwakeManager;
                        // This throws if keepAwakeManager was never set.
                        if (recyclableHolder == null) {
                            ObjectsUtil.throwUninitializedProperty("keepAwakeManager");
                            throw null;
                        }
                        ActivityProvider activityProvider = (ActivityProvider) recyclableHolder.value;
                        boolean anyPlaying = false;
                        Iterable playerViews = (Iterable) PlayerModuleState.playerViews;
                        // An empty Collection skips the scan. Other iterables are walked until the
                        // first view whose player is playing.
                        if (!(playerViews instanceof Collection) || !((Collection) playerViews).isEmpty()) {
                            Iterator it = playerViews.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    MediaPlayer viewPlayer = ((LibVlcPlayerView) it.next()).getMediaPlayer();
                                    if (viewPlayer != null && viewPlayer.isPlaying()) {
                                        anyPlaying = true;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        Activity activity = activityProvider.currentActivity();
                        // No current activity means a NativeModuleException(19), and the focus and
                        // session updates below are skipped.
                        if (activity == null) {
                            throw new NativeModuleException(19);
                        }
                        // Action 3 runs when any registered view is playing, and action 4
                        // otherwise, both on the UI thread.
                        if (anyPlaying) {
                            activity.runOnUiThread(new ActivityAction(3, activity));
                        } else {
                            activity.runOnUiThread(new ActivityAction(4, activity));
                        }
                        PlayerModuleState.focusManager().update();
                        PlayerModuleState.sessionManager().refresh();
                        return;
                    default:
                        switch (type) {
                            case 265:
                                Consumer2 onEndPosition = controller.view.getOnPositionChanged();
                                // Emits a final position of 1.0, then stops asynchronously.
                                Float endPosition = 1.0F;
                                Map endMap = MapBuilders.mapOf(new Pair<>("value", endPosition));
                                ((EventEmitter) onEndPosition).emit(endMap);
                                controller.view.stopAsync();
                                return;
                            case 266:
                                Consumer2 onEncounteredError = controller.view.getOnEncounteredError();
                                Map errorMap = MapFactory.mapOfEntry("message", "Player encountered an error");
                                ((EventEmitter) onEncounteredError).emit(errorMap);
                                // Marks the player so that the stop that follows is not treated as
                                // a repeat.
                                controller.isPrepared = true;
                                controller.view.stopAsync();
                                return;
                            case MediaPlayer.Event.TimeChanged /* 267 */:
                                Consumer2 onTimeChanged = controller.view.getOnTimeChanged();
                                // The long time is narrowed to int, so values above
                                // Integer.MAX_VALUE wrap around.
                                Integer time = (int) player.getTime();
                                Map timeMap = MapBuilders.mapOf(new Pair<>("value", time));
                                ((EventEmitter) onTimeChanged).emit(timeMap);
                                return;
                            case MediaPlayer.Event.PositionChanged /* 268 */:
                                Consumer2 onPositionChanged = controller.view.getOnPositionChanged();
                                // Reads the position from the stored player, not from the event.
                                Float position = player.getPosition();
                                Map positionMap = MapBuilders.mapOf(new Pair<>("value", position));
                                ((EventEmitter) onPositionChanged).emit(positionMap);
                                return;
                            default:
                                return;
                        }
                }
            }
            ((EventEmitter) controller.view.getOnRecordChanged()).emit(new Recording(event.getRecordPath(), event.getRecording()));
        } catch (Throwable thrown) {
            // The caught throwable propagates unchanged. This method never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        PurchaseResultHandler handler = (PurchaseResultHandler) this.firstArg;
        String purchaseType = (String) this.secondArg;
        // Response code 0 is the billing library's OK code. Only then is each purchase mapped to a
        // record tagged with the stored purchase type.
        if (billingResult.getResponseCode() == 0) {
            // The list size, or 10 when it is unknown, only sets the initial capacity.
            ArrayList arrayList = new ArrayList(CollectionUtils3.sizeOrDefault(list, 10));
            Iterator it = list.iterator();
            while (it.hasNext()) {
                arrayList.add(PurchaseMapper.toRecord((Purchase) it.next(), purchaseType, null));
            }
            PurchaseResultHandler.deliverSuccess(handler, arrayList);
            return;
        }
        // Every other code is converted into a billing error and delivered as a failure.
        PurchaseResultHandler.deliverFailure(handler, BillingErrors.fromResult(billingResult));
    }

    public TaggedDispatcher(Object firstArg, Object secondArg, Object extraArg, int caseId) {
        this.caseId = caseId;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    // Rethrows checked exceptions raised by Kotlin code without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
