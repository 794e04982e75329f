/*
 * Serves many unrelated roles from one class: each constructor fixes mode and fills the two
 * untyped slots, primary and secondary, with the objects that role needs. Every other method casts
 * those slots back to the types its role expects. onSetupComplete, onSetupError and accept branch
 * on mode at run time, while the rest assume the matching constructor was used, so any cast throws
 * ClassCastException when a slot holds another type. Some methods also keep state in secondary: a
 * lazily created wake lock or autofill manager, a one-shot capture tag, or a React lifecycle
 * marker.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Pair;
import android.util.Size;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class MultiRoleAdapter implements ImageSourceProxy, BitmapListener, FetchCallback, SetupCallback, RemoteCallHandler {

	/**
	 * Fixed at construction. onSetupComplete and onSetupError handle 5 specially and accept
	 * branches on 16 and 17; every other value takes the default branch.
	 */
	public final int mode;
	public Object primary;
	/**
	 * Unlike primary, this is reassigned after construction by updateWakeLock, wrapImage,
	 * getAutofillManager and updateLifecycle.
	 */
	public Object secondary;

	// mode 20 builds the telemetry client; any other mode opens the secure token store
	public MultiRoleAdapter(Context ctx, int mode) {
		this.mode = mode;
		switch (mode) {
			case 20:
				// -1 means no telemetry has been sent yet, which reportIfDue treats as due at
				// once.
				this.secondary = new AtomicLong(-1L);
				ActionSource source = new ActionSource("mlkit:vision");
				this.primary = new ApiClient(ctx, ApiClient.API, source, ApiSettings.DEFAULT);
				break;
			default:
				// Mode 0 opens the preferences privately; secondary keeps a fixed string name
				// beside them.
				this.primary = ctx.getSharedPreferences("ct_sync_backup_secure", 0);
				this.secondary = "ct_sync_backup_api_tokens";
				break;
		}
	}

	/**
	 * Leaves secondary null, so for the image-reader role wrapImage attaches TagBundle.EMPTY.
	 */
	public MultiRoleAdapter(int mode, Object primary) {
		this.mode = mode;
		this.primary = primary;
	}

	public MultiRoleAdapter(Object secondary, Object primary, int mode) {
		this.mode = mode;
		this.secondary = secondary;
		this.primary = primary;
	}

	/**
	 * flag is accepted but not stored.
	 */
	public MultiRoleAdapter(Object primary, boolean flag, Object secondary, int mode) {
		this.mode = mode;
		this.primary = primary;
		this.secondary = secondary;
	}

	// constructor (mode=18)
	public MultiRoleAdapter(PreviewHolder holder, PreviewImage capture) {
		this.mode = 18;
		this.primary = capture;
		// A null holder throws NullPointerException before secondary is set; onBitmapReady writes
		// into this holder later.
		Objects.requireNonNull(holder);
		this.secondary = holder;
	}

	// constructor (mode=2)
	public MultiRoleAdapter(ReceiverDispatcher dispatcher) {
		this.mode = 2;
		this.primary = dispatcher;
		// Starts unset, so invokeOnce passes at most one error to the dispatcher.
		this.secondary = new AtomicBoolean(false);
	}

	// constructor (mode=15)
	public MultiRoleAdapter(ActionHost owner, TaskQueue queue) {
		this.mode = 15;
		// The getClass calls act as null checks and throw before either slot is set.
		owner.getClass();
		queue.getClass();
		this.primary = owner;
		this.secondary = queue;
	}

	// constructor (mode=4)
	public MultiRoleAdapter(HostEventLogger listener) {
		this.mode = 4;
		this.primary = listener;
		// Starting marker that updateLifecycle reads to choose which host callbacks to replay, and
		// restores afterwards.
		this.secondary = LifecycleState.BEFORE_CREATE;
	}

	// constructor (mode=13)
	public MultiRoleAdapter(Handler mainHandler, VideoListener callback) {
		this.mode = 13;
		// The handler is kept only when a callback exists, and only then must it be non-null; with
		// a null callback primary stays null and postToHandler does nothing.
		Object resolved = null;
		if (callback != null) {
			mainHandler.getClass();
			resolved = mainHandler;
		}
		this.primary = resolved;
		this.secondary = callback;
	}

	// constructor (mode=8)
	public MultiRoleAdapter() {
		this.mode = 8;
		// primary and secondary default to null
	}

	// constructor (mode=0)
	public MultiRoleAdapter(ParcelList typeTable, int[] positions) {
		this.mode = 0;
		this.primary = ListFactory.copyOf(typeTable);
		this.secondary = positions;
	}

	// constructor (mode=11)
	public MultiRoleAdapter(Executor executor) {
		this.mode = 11;
		executor.getClass();
		this.primary = executor;
		this.secondary = new ArrayDeque();
	}

	// acquires or releases the playback wake lock kept in secondary
	public static void updateWakeLock(MultiRoleAdapter adapter, boolean enabled, boolean stayAwake) {
		// Locks on the adapter, so concurrent callers cannot both create a lock. primary must be a
		// Context, and secondary holds the lock once it exists.
		synchronized (adapter) {
			if (enabled && adapter.secondary == null) {
				// Any result other than 0 (PERMISSION_GRANTED) returns without creating a lock, so
				// secondary stays null and a later call tries again.
				if (((Context) adapter.primary).checkSelfPermission("android.permission.WAKE_LOCK") != 0) {
					PlayerLog.warn("WakeLockManager", "WAKE_LOCK permission not granted, can't acquire wake lock for playback");
					return;
				}
				PowerManager powerManager = (PowerManager) ((Context) adapter.primary).getSystemService("power");
				if (powerManager == null) {
					PlayerLog.warn("WakeLockManager", "PowerManager is null, therefore not creating the WakeLock.");
					return;
				}
				PowerManager.WakeLock lock = powerManager.newWakeLock(1, "ExoPlayer:WakeLockManager");
				adapter.secondary = lock;
				// Without reference counting, one release undoes any number of acquires, so
				// repeating a call with the same flags does not stack holds.
				lock.setReferenceCounted(false);
			}
			PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) adapter.secondary;
			if (wakeLock == null) {
				return;
			}
			// The lock is held only when both flags are true. For example, enabled true with
			// stayAwake false still creates the lock, then releases it.
			if (enabled && stayAwake) {
				wakeLock.acquire();
			} else {
				wakeLock.release();
			}
		}
	}

	/**
	 * For mode 5, primary is the VideoEncoderSession and secondary the EncoderSetup. The new
	 * encoder is installed on the recorder, and the recorder's state decides whether to restart,
	 * start or finish a recording. Other modes pass result code 0 and the stored surface to the
	 * consumer in primary.
	 */
	@Override
	public void onSetupComplete(Object result) {
		switch (this.mode) {
			case 5: {
				VideoEncoderHandle encoder = (VideoEncoderHandle) result;
				Logger2.debug("Recorder", "VideoEncoder is created. " + encoder);
				// A null result does nothing. The checks below require that this session is still
				// the recorder's current one and that no encoder is installed yet.
				if (encoder != null) {
					boolean sameSession = ((EncoderSetup) this.secondary).recorder.videoEncoderSession == (VideoEncoderSession) this.primary;
					RecordingRecord pendingToStart = null;
					Checks.check(null, sameSession);
					Checks.check(null, ((EncoderSetup) this.secondary).recorder.videoEncoder == null);
					RecorderCore recorder = ((EncoderSetup) this.secondary).recorder;
					VideoEncoderSession session = (VideoEncoderSession) this.primary;
					VideoEncoderHandle created = session.videoEncoder;
					created.getClass();
					recorder.videoEncoder = created;
					recorder.encoderInfo.post(((SurfaceEncoderInput) created.input).getInfo());
					MediaFormat format = recorder.videoEncoder.mediaFormat;
					if (format.containsKey("bitrate")) {
						format.getInteger("bitrate");
					}
					int status = session.status;
					// 4 is used only when a pending recording is finished with
					// PENDING_RECORDING_ERROR; every other path resets it to 0.
					int errorCode = 4;
					Surface surface;
					// The surface is passed on only when the session status is 4; any other status
					// sets the recorder's latest surface to null.
					if (status != 4) {
						surface = null;
					} else {
						surface = session.activeSurface;
					}
					recorder.latestSurface = surface;
					recorder.updateSurface(surface);
					// TaskCallback runs on the recorder's sequential executor once the session's
					// release future completes.
					FutureUtils.addCallback(FutureUtils.nonCancellable(session.releaseFuture), new TaskCallback(recorder, session, 5), recorder.sequentialExecutor);
					RecorderCore current = ((EncoderSetup) this.secondary).recorder;
					RecordingRecord pendingToFinalize;
					RuntimeException finalizeError;
					boolean paused;
					boolean restartActive;
					synchronized (current.lock) {
						// The labelled blocks act as jumps. break noAction clears every outcome,
						// and break idle leaves nothing to do. break pending goes to the
						// pending-recording handling, and break done keeps what the chosen path
						// set. Only these variables are set under the lock.
						done: {
							idle: {
								noAction: {
									pending: {
										switch (current.state.ordinal()) {
											case 0:
												current.setState(RecorderState.IDLING);
												break noAction;
											case 1:
												paused = false;
												break pending;
											case 2:
												paused = true;
												break pending;
											case 3:
											case 7:
												throw new AssertionError("Incorrectly invoke onConfigured() in state " + current.state);
											// States 4 and 5 pass the check below when the active
											// recording is persistent, and restart it; 5 re-pauses
											// the encoder.
											case 4:
												paused = false;
												break;
											case 5:
												paused = true;
												break;
											case 6:
												throw new AssertionError("Unexpectedly invoke onConfigured() in a STOPPING state when it's not waiting for a new surface.");
											case 8:
												Logger2.warn("Recorder", "onConfigured() was invoked when the Recorder had encountered error");
												break noAction;
											default:
												break noAction;
										}
										// A restart in ordinals 4 and 5 is allowed only for an
										// active persistent recording.
										Checks.check("Unexpectedly invoke onConfigured() when there's a non-persistent in-progress recording", current.activeRecording != null && current.activeRecording.isPersistent());
										pendingToFinalize = null;
										finalizeError = null;
										errorCode = 0;
										restartActive = true;
										break done;
									}
									// When a recording is already in progress, the pending one is
									// left alone. When sourceState is 3, the pending recording is
									// removed and finished with code 4. Otherwise it is activated.
									// For example, ordinal 2 leads to activateRecording(pending,
									// true).
									if (current.inProgressRecording != null) {
										pendingToFinalize = null;
										finalizeError = null;
										errorCode = 0;
										break idle;
									}
									if (current.sourceState == 3) {
										pendingToFinalize = current.pendingRecording;
										current.pendingRecording = null;
										current.resetPending();
										finalizeError = RecorderCore.PENDING_RECORDING_ERROR;
										restartActive = false;
										break done;
									}
									pendingToStart = current.activatePendingRecording(current.state);
									finalizeError = null;
									errorCode = 0;
									restartActive = false;
									pendingToFinalize = null;
									break done;
								}
								pendingToFinalize = null;
								finalizeError = null;
								paused = false;
								errorCode = 0;
							}
							restartActive = false;
						}
					}
					// Runs after the synchronized block, so the lock is not held while recordings
					// start or finish. At most one branch runs.
					if (restartActive) {
						current.startRecording(current.activeRecording, true);
						current.videoEncoder.start();
						// The status event with current stats is posted once after a restart, then
						// the flag is cleared.
						if (current.restartPending) {
							RecordingRecord active = current.activeRecording;
							OutputConfig options = active.options;
							RecordingStats stats = current.getRecordingStats();
							active.postEvent(new StatusEvent(options, stats), true);
							current.restartPending = false;
						}
						if (paused) {
							current.videoEncoder.pause();
						}
					} else if (pendingToStart != null) {
						current.activateRecording(pendingToStart, paused);
					} else if (pendingToFinalize != null) {
						current.finishRecording(pendingToFinalize, errorCode, finalizeError);
					}
				}
				break;
			}
			default: {
				SurfaceResultConsumer consumer = (SurfaceResultConsumer) this.primary;
				Surface surface = (Surface) this.secondary;
				consumer.accept(new SurfaceResult(0, surface));
				break;
			}
		}
	}

	/**
	 * Sends a binder call to the client's service. Parcel values are read back in the order they
	 * are written, so each branch's write sequence must stay as it is. Mode 16 sends a one-way
	 * call with code 2, mode 17 uses code 5 and the default branch code 7.
	 */
	@Override
	public void accept(Object client, Object task) {
		switch (this.mode) {
			case 16: {
				ApiClient apiClient = (ApiClient) this.primary;
				TaskSource source = (TaskSource) task;
				com.google.android.gms.common.internal.BaseGmsClient gmsClient = (TelemetryGmsClient) client;
				TelemetryResultBinder binder = new TelemetryResultBinder(apiClient, source, 1);
				BaseServiceProxy service = (TelemetryServiceProxy) gmsClient.getService();
				TelemetryPayload payload = (TelemetryPayload) this.secondary;
				Parcel parcel = Parcel.obtain();
				parcel.writeInterfaceToken(service.descriptor);
				int flag = ParcelCodec.FLAG;
				parcel.writeStrongBinder(binder);
				ParcelCodec.writeTyped(parcel, payload);
				parcel.writeStrongBinder(null);
				service.sendOneWay(parcel, 2);
				break;
			}
			case 17: {
				TaskSource source = (TaskSource) task;
				SessionHost host = (SessionHost) this.primary;
				String name = (String) this.secondary;
				com.google.android.gms.common.internal.BaseGmsClient gmsClient = (SessionGmsClient) client;
				host.ensureConnected();
				BaseServiceProxy service = (SessionServiceProxy) gmsClient.getService();
				CallAttribution attribution = CallAttributions.current();
				Parcel parcel = service.obtainData();
				parcel.writeString(name);
				ParcelWriter.writeParcelable(parcel, attribution);
				service.sendCall(parcel, 5);
				// Only one task can wait per host. A new task fails with status 2001 when one is
				// already pending, and in both cases the call above has already been sent.
				synchronized (host.callbackLock) {
					if (host.pendingTask != null) {
						source.setException(ApiErrors.fromStatus(new Status(2001, null, null, null)));
					} else {
						host.pendingTask = source;
					}
				}
				break;
			}
			default: {
				ApiClient apiClient = (ApiClient) this.primary;
				TaskSource source = (TaskSource) task;
				com.google.android.gms.common.internal.BaseGmsClient gmsClient = (ModuleGmsClient) client;
				ModuleResultBinder binder = new ModuleResultBinder(apiClient, source, 2);
				BaseServiceProxy service = (ModuleServiceProxy) gmsClient.getService();
				CallAttribution attribution = CallAttributions.current();
				// The default branch needs a String array in secondary.
				String[] names = (String[]) this.secondary;
				Parcel parcel = service.obtainData();
				ParcelWriter.writeBinder(parcel, binder);
				parcel.writeStringArray(names);
				ParcelWriter.writeParcelable(parcel, attribution);
				service.sendCall(parcel, 7);
				break;
			}
		}
	}

	// wraps the inner reader's next image with the pending capture tag
	@Override
	public ImageHandle acquireNextImage() {
		ImageHandle inner = ((InnerImageReader) this.primary).acquireNextImage();
		return wrapImage(inner);
	}

	/**
	 * Ignores failures from loads that are no longer the loader's loadingData. Otherwise the
	 * failure is reported under the original key with the fetcher's data source.
	 */
	@Override
	public void onFailure(Exception error) {
		SourceLoader session = (SourceLoader) this.secondary;
		PendingLoad request = (PendingLoad) this.primary;
		PendingLoad active = session.loadingData;
		if (active != null && active == request) {
			SourceLoader sess = (SourceLoader) this.secondary;
			PendingLoad req = (PendingLoad) this.primary;
			DecodeTask pool = sess.callback;
			CacheKey key = sess.originalKey;
			Fetcher info = req.fetcher;
			pool.onFetchFailed(key, error, info, info.getSource());
		}
	}

	@Override
	public void close() {
		((InnerImageReader) this.primary).close();
	}

	/**
	 * Size, format, surface, flush and close forward unchanged to the InnerImageReader in primary.
	 */
	@Override
	public int getImageFormat() {
		return ((InnerImageReader) this.primary).getImageFormat();
	}

	/**
	 * The bitmap is stored before refresh so that the holder refreshes with the filled preview.
	 */
	@Override
	public void onBitmapReady(Bitmap bitmap) {
		PreviewImage preview = (PreviewImage) this.primary;
		preview.bitmap = bitmap;
		PreviewHolder wrapper = (PreviewHolder) this.secondary;
		wrapper.preview = preview;
		wrapper.refresh();
	}

	@Override
	public void flush() {
		((InnerImageReader) this.primary).flush();
	}

	/**
	 * Drops results from superseded loads, as onFailure does. A non-null result from a cacheable
	 * source is kept in dataToCache, and the decode task runs again with runReason 2. Any other
	 * result, null included, goes straight to onFetchReady.
	 */
	@Override
	public void onResultReady(Object result) {
		SourceLoader session = (SourceLoader) this.secondary;
		PendingLoad request = (PendingLoad) this.primary;
		PendingLoad active = session.loadingData;
		if (active != null && active == request) {
			SourceLoader sess = (SourceLoader) this.secondary;
			PendingLoad req = (PendingLoad) this.primary;
			CachePolicy authorizer = sess.helper.cachePolicy;
			boolean valid = result != null && authorizer.isCacheable(req.fetcher.getSource());
			if (valid) {
				sess.dataToCache = result;
				DecodeTask pool = sess.callback;
				pool.runReason = 2;
				JobRunner scheduler = pool.jobCallback;
				(scheduler.useUnlimitedPool ? scheduler.unlimitedExecutor : scheduler.sourceExecutor).execute(pool);
			} else {
				DecodeTask pool = sess.callback;
				SourceKey id = req.sourceKey;
				Fetcher info = req.fetcher;
				pool.onFetchReady(id, result, info, info.getSource(), sess.originalKey);
			}
		}
	}

	@Override
	public int getHeight() {
		return ((InnerImageReader) this.primary).getHeight();
	}

	@Override
	public Surface getSurface() {
		return ((InnerImageReader) this.primary).getSurface();
	}

	@Override
	public int getWidth() {
		return ((InnerImageReader) this.primary).getWidth();
	}

	/**
	 * A null image returns null. A stored CaptureTag becomes a one-entry bundle of its key and
	 * first value, so its values must be non-empty; for example, key k with values [7, 9] gives
	 * {k: 7}. The tag is then cleared, so later images get TagBundle.EMPTY.
	 */
	public TaggedImage wrapImage(ImageHandle image) {
		if (image == null) {
			return null;
		} else {
			TagBundle metadata;
			if (this.secondary == null) {
				metadata = TagBundle.EMPTY;
			} else {
				CaptureTag meta = (CaptureTag) this.secondary;
				Pair entry = new Pair(meta.key, meta.values.get(0));
				TagBundle empty = TagBundle.EMPTY;
				ArrayMap map = new ArrayMap();
				map.put((String) entry.first, entry.second);
				metadata = new TagBundle(map);
			}

			this.secondary = null;
			Size size = new Size(image.getWidth(), image.getHeight());
			ImageMetadata imageMetadata = new ImageMetadata(new BasicImageInfo(null, metadata, image.getImageInfo().getTimestamp()));
			return new TaggedImage(image, size, imageMetadata);
		}
	}

	@Override
	public void setImageListener(ImageAvailableListener listener, Executor executor) {
		((InnerImageReader) this.primary).setImageListener(new TaggedDispatcher(this, listener, 29), executor);
	}

	/**
	 * For mode 5, setup is retried after RETRY_DELAY_MS on the recorder's sequential executor
	 * while retryCount is below maxRetries. Other modes require a RequestCancelledException and
	 * report code 1 with the stored surface.
	 */
	@Override
	public void onSetupError(Throwable error) {
		switch (this.mode) {
			case 5: {
				Logger2.error("Recorder", "VideoEncoder Setup error: " + error, error);
				EncoderSetup encoder = (EncoderSetup) this.secondary;
				int retryCount = encoder.retryCount;
				// With retryCount starting at 0 and maxRetries 3, the first three errors schedule
				// retries (count 1, 2, 3), and the fourth takes the failure path.
				if (retryCount < encoder.maxRetries) {
					encoder.retryCount = retryCount + 1;
					RetryRunnable task = new RetryRunnable(12, this);
					SerialExecutor executor = encoder.recorder.sequentialExecutor;
					long delay = RecorderCore.RETRY_DELAY_MS;
					TimeUnit unit = TimeUnit.MILLISECONDS;
					encoder.retryFuture = CameraExecutors.scheduler().schedule(new ExecutorRunnable(executor, task, 19), delay, unit);
				} else {
					RecorderCore source = encoder.recorder;
					RecordingRecord savedSession;
					synchronized (source.lock) {
						int ordinal = source.state.ordinal();
						savedSession = null;
						// Ordinals 1 and 2 remove the pending recording and fall through to 0,
						// which sets the stream id to -1 and enters ERROR. That recording is then
						// finished with code 7 after the lock. Ordinals 3 to 7 throw.
						switch (ordinal) {
							case 1:
							case 2:
								savedSession = source.pendingRecording;
								source.pendingRecording = null;
								// fall through
							case 0:
								source.setStreamId(-1);
								source.setState(RecorderState.ERROR);
								break;
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
								throw new AssertionError("Encountered encoder setup error while in unexpected state " + source.state + ": " + error);
							default:
								break;
						}
					}
					if (savedSession != null) {
						source.finishRecording(savedSession, 7, error);
					}
				}
				break;
			}
			default: {
				boolean isCancellation = error instanceof RequestCancelledException;
				String msg = "Camera surface session should only fail with request cancellation. Instead failed due to:\n" + error;
				Checks.check(msg, isCancellation);
				SurfaceResultConsumer cont = (SurfaceResultConsumer) this.primary;
				Surface surface = (Surface) this.secondary;
				SurfaceResult token = new SurfaceResult(1, surface);
				cont.accept(token);
				break;
			}
		}
	}

	@Override
	public int getMaxImages() {
		return ((InnerImageReader) this.primary).getMaxImages();
	}

	// wraps the inner reader's latest image with the pending capture tag
	@Override
	public ImageHandle acquireLatestImageNoWait() {
		ImageHandle inner = ((InnerImageReader) this.primary).acquireLatestImageNoWait();
		return wrapImage(inner);
	}

	/**
	 * Fetches the manager from the Context in primary and caches it in secondary. A failed lookup
	 * is logged and not cached, so the next call tries again.
	 */
	public AutofillManager getAutofillManager() {
		AutofillManager manager = (AutofillManager) this.secondary;
		if (manager == null) {
			manager = ((Context) this.primary).getSystemService(AutofillManager.class);
			if (manager == null) {
				CoroutineErrors.log("Could not locate AutofillManager from context");
				return null;
			} else {
				this.secondary = manager;
				return manager;
			}
		} else {
			return manager;
		}
	}

	/**
	 * With a non-null context, replays teardown from the recorded state: ordinal 1 only destroys,
	 * while ordinal 2 pauses and then destroys. The marker is reset even when ctx is null.
	 */
	public void updateLifecycle(ReactContext ctx) {
		HostEventLogger listener = (HostEventLogger) this.primary;
		if (ctx != null) {
			LifecycleState state = (LifecycleState) this.secondary;
			switch (state.ordinal()) {
				case 1: {
					listener.log("ReactContext.onHostDestroy()", null);
					ctx.onHostDestroy();
					break;
				}
				case 2: {
					listener.log("ReactContext.onHostPause()", null);
					ctx.onHostPause();
					listener.log("ReactContext.onHostDestroy()", null);
					ctx.onHostDestroy();
					break;
				}
				default:
					break;
			}
		}
		this.secondary = LifecycleState.BEFORE_CREATE;
	}

	public void notifyVisibility(View view, int value, boolean flag) {
		// Below API level 27 this does nothing.
		if (Build.VERSION.SDK_INT >= 27) {
			AutofillManager manager = this.getAutofillManager();
			if (manager != null) {
				manager.notifyViewVisibilityChanged(view, value, flag);
			}
		}
	}

	/**
	 * compareAndSet lets only the first caller flip the flag, so at most one error reaches the
	 * dispatcher, even under concurrent calls. A null error throws first.
	 */
	public void invokeOnce(AppError error) {
		error.getClass();
		boolean unset = ((AtomicBoolean) this.secondary).compareAndSet(false, true);
		if (unset) {
			((ReceiverDispatcher) this.primary).invoke(error);
		}
	}

	/**
	 * Finds the menu child whose view id equals the item id, then gives it the test ID tag and an
	 * accessibility delegate. A null child stops everything after reporting it. If no child
	 * matches, only the label is set.
	 */
	public void setupTabItem(MenuItem menuItem, TabItemOptions tabItem) {
		menuItem.getClass();
		tabItem.getClass();
		menuItem.setContentDescription(tabItem.getTabBarItemAccessibilityLabel());
		int itemId = menuItem.getItemId();
		TabBarView bottomNav = (TabBarView) this.primary;
		ViewGroup menuViewGroup = bottomNav.getMenuViewGroup();
		menuViewGroup.getClass();
		View itemView = null;
		for (int i = 0; i < menuViewGroup.getChildCount(); i++) {
			View child = menuViewGroup.getChildAt(i);
			if (child == null) {
				ViewGroupChecks.reportNullChild();
				return;
			}
			if (child.getId() == itemId) {
				itemView = child;
				break;
			}
		}
		if (itemView != null) {
			itemView.setTag(tabItem.getTabBarItemTestID());
			TabItemAccessibility delegate = new TabItemAccessibility(9, tabItem);
			ViewCompatHelper.setAccessibilityDelegate(itemView, delegate);
		}
	}

	/**
	 * Uses the TaskQueue in secondary; a null task throws before anything is queued.
	 */
	public void enqueueTask(WorkItem task, WorkCallback completion) {
		task.getClass();
		TaskQueue queue = (TaskQueue) this.secondary;
		QueuedWork runnable = new QueuedWork(this, task, completion, 13);
		queue.enqueue(runnable);
	}

	public void enqueueAction(WorkItem action, int entityId) {
		action.getClass();
		TaskQueue queue = (TaskQueue) this.secondary;
		ActionHost core = (ActionHost) this.primary;
		ActionWork runnable = new ActionWork(core, action, false, entityId);
		queue.enqueue(runnable);
	}

	/**
	 * Does nothing when primary is null, which the mode 13 constructor arranges for a null
	 * callback.
	 */
	public void postToHandler(VideoSize2 size) {
		Handler handler = (Handler) this.primary;
		if (handler != null) {
			ListenerEvent runnable = new ListenerEvent(this, size, 13);
			handler.post(runnable);
		}
	}

	// sends a telemetry event at most once every 30 minutes
	public synchronized void reportIfDue(int appVersion, long timestamp, long delta) {
		// Due when the stored time is -1 or more than 1,800,000 ms old. With the last report at
		// 1,000,000, now 2,700,000 skips and 2,800,001 sends. The time is not stored here; now
		// goes to the listener on the log result.
		AtomicLong lastReport = (AtomicLong) this.secondary;
		long now = SystemClock.elapsedRealtime();
		boolean shouldReport = lastReport.get() == -1L || now - ((AtomicLong) this.secondary).get() > 1800000L;
		if (!shouldReport) {
			return;
		}
		LogEvent entry = new LogEvent(24335, appVersion, 0, timestamp, delta, null, null, 0, -1);
		List entries = Arrays.asList(new LogEvent[]{entry});
		LogBatch request = new LogBatch(0, entries);
		ApiClient client = (ApiClient) this.primary;
		TimeSource listener = new TimeSource(this, now, 10);
		client.log(request).addListener(listener);
	}
}
