/*
 * Runs one of fifteen coroutine bodies chosen by variant, keeping inputs and values that must
 * survive a suspension in five untyped slots, first to fifth. A caller invokes it with a receiver
 * and a continuation. invoke calls create, which builds a fresh instance with label 0 and usually
 * stores the receiver in first, or in fourth for variant 11, then starts invokeSuspend on that
 * copy. invokeSuspend dispatches on variant, and inside each body on label, so every resume
 * re-enters the same branch at the step it saved. The bodies cover text input sessions, camera
 * pictures, text layout and cursor scrolling, update asset downloads, file download and upload
 * bookkeeping, an animation step, billing client connection, recomposition, drag and tap gestures,
 * and a change-watching flow.
 */
package unnamed

import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.telrerio.uploaddownload.upload.UploadApiConfig
import com.telrerio.uploaddownload.upload.UploadOptions
import expo.modules.camera.ExpoCameraView
import expo.modules.camera.PictureOptions
import expo.modules.updates.db.UpdatesDatabase
import java.io.File
import org.json.JSONObject

/**
 * Suspend lambda shared by several coroutine bodies; [variant] selects which one runs.
 */
class CoroutineWorker3 : SuspendLambdaBase, Function2<Any?, Any?, Any?> {
    /** Resume point of the state machine. */
    var label = 0
    /**
     * Selects the body. create turns any value outside 0 to 13 into 14, and 14, like any other
     * unmatched value, runs the upload body in the else branch of invokeSuspend.
     */
    val variant: Int
    /**
     * Holds the receiver passed to create for most variants. Some bodies overwrite it to keep a
     * value across a suspension: the last emitted value in variant 11, the runner job in variant 9
     * and the scroll scope in variant 13.
     */
    var first: Any? = null
    /**
     * Input slot that variants 8, 9, 11 and 13 reuse across suspensions for the pending attempt,
     * the observer registration, the snapshot reader or the latest drag value.
     */
    var second: Any? = null
    /**
     * Input slot that variant 8 reuses for the built billing client and variant 11 reuses for its
     * signal channel, so both can be read back after a resume.
     */
    var third: Any? = null
    /**
     * Input slot. Variant 11 receives its flow collector here from create, and variant 8 reads its
     * connector from here again after a timed-out wait.
     */
    var fourth: Any? = null
    /**
     * Set only by the constructors and never reassigned, so create can hand it straight to the
     * copy.
     */
    val fifth: Any?

    constructor(
        session: PointerScope,
        tapHandler: TapHandler,
        onEvent: Function1<*, *>,
        interaction: PressInteraction,
        completion: ContinuationRef?,
    ) : super(2, completion) {
        // Variant 12 layout: pointer scope in second, tap handler in fourth, event callback in
        // third and interaction in fifth. create recasts these same slots when it rebuilds the
        // instance, so their types must match.
        variant = 12
        second = session
        fourth = tapHandler
        third = onEvent
        fifth = interaction
    }

    /**
     * Variant 8 keeps the connector in fourth and the connect options, which may be null, in
     * fifth. first to third start empty and later carry suspension state.
     */
    constructor(connector: BillingConnector, options: ConnectOptions?, completion: ContinuationRef?) : super(2, completion) {
        variant = 8
        fourth = connector
        fifth = options
    }

    /**
     * Variant 11 needs only the block to read, held in fifth. create places the flow collector in
     * fourth.
     */
    constructor(onChange: Action, completion: ContinuationRef?) : super(2, completion) {
        variant = 11
        fifth = onChange
    }

    /**
     * create uses this form for variants 9 and 13. It leaves second empty and then stores the
     * receiver in first.
     */
    constructor(third: Any?, fourth: Any?, fifth: Any?, completion: ContinuationRef?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * create uses this form for variants 0 and 6, then sets first to the receiver.
     */
    constructor(second: Any?, third: Any?, fourth: Any?, fifth: Any?, completion: ContinuationRef?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Copies all five slots. create uses it for variants 1 to 5, 7, 10 and the upload body, which
     * take every input from the constructor, so the value passed to create is dropped for them.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        completion: ContinuationRef?,
        variant: Int,
    ) : super(2, completion) {
        this.variant = variant
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Builds a fresh instance on the given continuation, with label back at 0, so each invoke
     * starts its body from the beginning. Variants 8, 11 and 12 go through their typed
     * constructors, so a slot of the wrong type fails with a cast error here rather than inside
     * the body.
     */
    override fun create(value: Any?, completion: ContinuationRef): ContinuationRef {
        val fifth = this.fifth
        when (variant) {
            0 -> {
                val lambda = CoroutineWorker3(second, third, fourth, fifth, completion, 0)
                lambda.first = value
                return lambda
            }
            6 -> {
                val lambda = CoroutineWorker3(second, third, fourth, fifth, completion, 6)
                lambda.first = value
                return lambda
            }
            8 -> {
                val lambda = CoroutineWorker3(fourth as BillingConnector, fifth as ConnectOptions?, completion)
                lambda.first = value
                return lambda
            }
            9 -> {
                val lambda = CoroutineWorker3(third, fourth, fifth, completion, 9)
                lambda.first = value
                return lambda
            }
            11 -> {
                // The receiver lands in fourth, where the variant 11 body reads its flow
                // collector.
                val lambda = CoroutineWorker3(fifth as Action, completion)
                lambda.fourth = value
                return lambda
            }
            12 -> {
                val lambda = CoroutineWorker3(
                    second as PointerScope,
                    fourth as TapHandler,
                    third as Function1<*, *>,
                    fifth as PressInteraction,
                    completion,
                )
                lambda.first = value
                return lambda
            }
            13 -> {
                val lambda = CoroutineWorker3(third, fourth, fifth, completion, 13)
                lambda.first = value
                return lambda
            }
            // These bodies read all their inputs from the copied slots and ignore the receiver.
            1, 2, 3, 4, 5, 7, 10 -> return CoroutineWorker3(first, second, third, fourth, fifth, completion, variant)
            else -> return CoroutineWorker3(first, second, third, fourth, fifth, completion, 14)
        }
    }

    /**
     * p2 must be the continuation. The body runs synchronously until its first suspension, and
     * whatever invokeSuspend returns, either a result or the suspension marker, goes back to the
     * caller. The exceptions are variants 0 and 11.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val lambda = create(p1, p2 as ContinuationRef) as CoroutineWorker3
        return when (variant) {
            // These bodies never complete normally, so the caller always sees a suspension.
            0, 11 -> {
                lambda.invokeSuspend(Unit)
                suspended
            }
            else -> lambda.invokeSuspend(Unit)
        }
    }

    /**
     * Each branch follows one pattern. At label 0 it checks result for a failure, starts work,
     * sets label before the suspending call and returns the marker if that call suspends. On
     * resume it checks that the label is one it set and continues past that call. Any other label
     * reports an illegal state and returns null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        when (variant) {
            0 -> {
                // Text input session: publishes a request as the adapter's active request, then
                // suspends in startInputMethod. However that call ends, by a synchronous throw or
                // by a resumed failure, activeRequest is cleared before the error is rethrown, so
                // an ended session does not stay published.
                val adapterState = fourth as InputAdapterState
                val session = second as TextInputSession
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val failure: Throwable
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    failure = try {
                        ResultChecks.throwOnFailure(result)
                        // Even a successful resume ends in an exception, because this session is
                        // not expected to produce a value. Either way, control reaches the cleanup
                        // below.
                        throw NothingValueException()
                    } catch (t: Throwable) {
                        t
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as ScopeRef
                    val methodState = InputMethodState(session.view())
                    val request = InputRequest(
                        session.view(),
                        InputRequestCallback(fifth as InputRequestHandler),
                        methodState,
                    )
                    // The tracker coroutine is launched in the receiver scope only when the
                    // feature flag is on. It runs alongside the session and is not awaited.
                    if (InputFeatures.enabled) {
                        CoroutineLaunchers.launch(scope, null, null, TrackerBlock(adapterState, methodState, null, 3), 3)
                    }
                    (third as Function1<Any?, Any?>?)?.invoke(request)
                    // Set after the optional callback in third has seen the request and before
                    // suspending, so the cleanup below has a request to clear.
                    adapterState.activeRequest = request
                    failure = try {
                        label = 1
                        session.startInputMethod(request, this)
                        return suspended
                    } catch (t: Throwable) {
                        t
                    }
                }
                adapterState.activeRequest = null
                throw failure
            }
            1 -> {
                // Camera picture: builds a task from the captured bytes, the promise, the options,
                // the host's picture handler and cache directory, and a saved listener for the
                // camera view, then runs it on the IO dispatcher. The task's outcome is discarded
                // and the body yields Unit.
                val host: PictureHost = fourth as CameraPictureHost
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val task = ResolveTakenPictureTask(
                        first as ByteArray,
                        second as PromiseRef,
                        third as PictureOptions,
                        false,
                        host.pictureHandler(),
                        host.appContext().cacheDirectory(),
                        PictureSavedListener(10, fifth as ExpoCameraView),
                    )
                    label = 1
                    val outcome = CoroutineLaunchers.withContext(IoDispatchers.io, TaskBlock(task, null, 11), this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            2 -> {
                // Collects a snapshot flow of the value in second with a layout collector.
                // LayoutStates.release runs on normal completion and on failure alike, and any
                // failure is rethrown only after the release.
                val layoutState = first as TextLayoutState
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val failure: Throwable?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    failure = try {
                        ResultChecks.throwOnFailure(result)
                        null
                    } catch (t: Throwable) {
                        t
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    failure = try {
                        val layoutFlow = Flows.snapshotFlow(StateReader(second as ValueHolder, 3))
                        val collector = LayoutCollector(
                            layoutState,
                            third as TextSelection,
                            fourth as TextFieldInput,
                            fifth as FocusHandle,
                            1,
                        )
                        label = 1
                        if (layoutFlow.collect(collector, this) === suspended) {
                            return suspended
                        }
                        null
                    } catch (t: Throwable) {
                        t
                    }
                }
                LayoutStates.release(layoutState)
                if (failure != null) {
                    throw failure
                }
                return Unit
            }
            3 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Brings the cursor at the selection end into view. The end is passed through
                    // mapping before it indexes the layout result.
                    val requester = first as BringIntoViewTarget
                    val fieldValue = second as FieldValue
                    val delegate = (third as TextLayoutState).textDelegate
                    val layout = (fourth as LayoutResultHolder).value
                    val mapping = fifth as OffsetMapper
                    label = 1
                    val offset = mapping.originalToTransformed(TextRanges.end(fieldValue.selection))
                    // Picks the rectangle. An offset inside the text uses itself, and an offset at
                    // or past the end uses the previous character. Offset 0 with empty text falls
                    // back to a default line. For "abc" with the selection end at 3, offset 3 is
                    // not below length 3, so cursorRect(2) is used.
                    val cursor = if (offset < layout.input.annotated.text.length) {
                        layout.cursorRect(offset)
                    } else if (offset != 0) {
                        layout.cursorRect(offset - 1)
                    } else {
                        // Empty text: use the height of a default line.
                        val height = (TextMeasuring.defaultSize(delegate.style, delegate.density, delegate.fontResolver)
                            and 0xffffffffL).toInt().toFloat()
                        // The height is the low 32 bits of the packed size read as an integer, not
                        // as float bits. A packed 0x0000000A00000014 gives 20, so this becomes
                        // Bounds(0, 0, 1, 20).
                        Bounds(0.0f, 0.0f, 1.0f, height)
                    }
                    // Suspends until the requester has handled the rectangle. The body returns
                    // Unit whether or not it suspended.
                    if (requester.bringIntoView(cursor, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            4 -> {
                // Downloads one update asset using the database, configuration and extra headers,
                // then pairs the asset with what the downloader returned. That result must be a
                // File, or the cast at the end fails.
                val asset = second as AssetEntry
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val downloaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    downloaded = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val downloader = first as AssetDownloader
                    val database = third as UpdatesDatabase
                    val configuration = fourth as UpdatesConfiguration
                    val headers = fifth as JSONObject
                    label = 1
                    downloaded = downloader.downloadAsset(asset, database, configuration, headers, this)
                    if (downloaded === suspended) {
                        return suspended
                    }
                }
                return Pair(asset, downloaded as File)
            }
            5 -> {
                // Looks up the stored file task for the id in second, which may be null. It then
                // reports a status change for the task id in third, with the status in fourth and
                // the optional error in fifth.
                val fileTaskId = second as String?
                val coordinator = first as DownloadCoordinator
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val found: Any?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    found = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val dao = coordinator.database.fileTaskDao()
                    label = 1
                    found = dao.findByTaskId(fileTaskId, this)
                    if (found === suspended) {
                        return suspended
                    }
                }
                val record = found as FileTaskRecord?
                if (record != null) {
                    // A found record goes to the coordinator's own emitter, which gets the
                    // record's details instead of the blank values below.
                    DownloadCoordinator.emitTaskStatus(
                        coordinator,
                        third as String?,
                        record,
                        fourth as String?,
                        fifth as TaskError?,
                        null,
                        16,
                    )
                } else {
                    // No stored record: report the status with empty file details.
                    val bundle = Bundle()
                    val taskId = third as String?
                    val status = fourth as String?
                    val error = fifth as TaskError?
                    bundle.putString("type", "DOWNLOAD_FILE_TASK_STATUS_CHANGED")
                    bundle.putString("taskId", taskId)
                    bundle.putString("fileTaskId", fileTaskId)
                    // Without a record, the file fields are blank and size, transferred bytes,
                    // progress and retry count are zero, so listeners still receive every key.
                    bundle.putString("fileName", "")
                    bundle.putString("filePath", "")
                    bundle.putString("localPath", "")
                    bundle.putDouble("fileSize", 0.0)
                    bundle.putString("status", status)
                    bundle.putDouble("transferredBytes", 0.0)
                    bundle.putDouble("progress", 0.0)
                    bundle.putInt("retryCount", 0)
                    // The error sub-bundle is added only when an error was given. Otherwise the
                    // "error" key is absent rather than null.
                    if (error != null) {
                        val errorBundle = Bundle()
                        errorBundle.putString("code", error.code)
                        errorBundle.putString("message", error.message)
                        bundle.putBundle("error", errorBundle)
                    }
                    // The bundle goes out through the coordinator's event sender under the
                    // download file task status event name.
                    coordinator.eventSender.invoke("ct-upload-download.downloadFileTaskStatusChanged", bundle)
                }
                return Unit
            }
            6 -> {
                // Runs one file download, then removes its entry from the coordinator's running
                // jobs on success and on failure alike. A failure is rethrown only after the
                // removal.
                val jobKey = JobKey.INSTANCE
                val coordinator = second as DownloadCoordinator
                val jobs = coordinator.runningJobs
                val key = fifth as String?
                val scope = first as ScopeRef
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val failure: Throwable?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    failure = try {
                        ResultChecks.throwOnFailure(result)
                        null
                    } catch (t: Throwable) {
                        t
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    failure = try {
                        val request = third as DownloadRequest
                        val target = fourth as DownloadTarget
                        first = scope
                        label = 1
                        // Suspends until runFileTask finishes. Its result is ignored and only a
                        // thrown failure is kept.
                        if (DownloadCoordinator.runFileTask(coordinator, request, target, this) === suspended) {
                            return suspended
                        }
                        null
                    } catch (t: Throwable) {
                        t
                    }
                }
                // Only drop the entry if it still belongs to this job.
                val job = scope.context().get(jobKey) as JobRef?
                if (job != null) {
                    jobs.remove(key, job)
                } else {
                    // When the scope context has no Job there is nothing to compare against, so
                    // the key is dropped whatever it maps to.
                    jobs.remove(key)
                }
                if (failure != null) {
                    throw failure
                }
                return Unit
            }
            7 -> {
                // One animation step: animates first to 1.0 with the spec in second. Only a run
                // that ends as Finished advances the index in fourth, snaps the value back to 0
                // and adds 90 modulo 360 to the rotation in fifth.
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val animationResult: Any?
                if (label != 0) {
                    if (label != 1) {
                        // Label 2 means the snap back to 0 has completed, so only the rotation
                        // update is left to do.
                        if (label == 2) {
                            ResultChecks.throwOnFailure(result)
                            val rotation = fifth as FloatStateImpl
                            // Example: 270 becomes (270 + 90) % 360 = 0.
                            rotation.writeFloat((rotation.readFloat() + 90.0f) % 360.0f)
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    animationResult = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val animatable = first as AnimatableValue
                    val spec = second as AnimSpec
                    label = 1
                    animationResult = AnimatableValue.animateTo(animatable, 1.0f, spec, null, null, this, 12)
                    if (animationResult === suspended) {
                        return suspended
                    }
                }
                // An animation that ends for any other reason leaves the index, the value and the
                // rotation untouched.
                if ((animationResult as AnimationOutcome).endReason == EndReason.Finished) {
                    val index = fourth as IntStateImpl
                    // Wraps around the list in third, which must not be empty, since a size of
                    // zero makes the remainder throw. With 3 items, index 2 becomes (2 + 1) % 3 =
                    // 0.
                    index.writeInt((index.readInt() + 1) % (third as List<*>).size)
                    val animatable = first as AnimatableValue
                    label = 2
                    if (animatable.snapTo(this, 0.0f) === suspended) {
                        return suspended
                    }
                    val rotation = fifth as FloatStateImpl
                    rotation.writeFloat((rotation.readFloat() + 90.0f) % 360.0f)
                }
                return Unit
            }
            8 -> {
                // Connects a billing client and returns true or false, or the marker while it
                // waits. A ready client short-circuits to true, and a pending attempt is joined
                // instead of starting a second one. Otherwise a new attempt is built, recorded as
                // pending and taken through the availability check, client creation, installation
                // and startConnection, each of which can end it as failed.
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                var succeeded = false
                val client: BillingClient
                val attempt: ConnectionAttempt
                val awaited: Any?
                if (label == 0) {
                    ResultChecks.throwOnFailure(result)
                    val connector = fourth as BillingConnector
                    val options = fifth as ConnectOptions?
                    val ticket = synchronized(connector.lock) {
                        val current = connector.billingClient
                        if (current != null && current.isReady) {
                            // Returns from invokeSuspend itself, which releases the lock without
                            // creating an attempt.
                            return true
                        }
                        val pending = connector.pendingConnection
                        if (pending != null) {
                            AttemptTicket(pending, false)
                        } else {
                            val enabled = connector.enabledPrograms.toSet()
                            val requested = options?.program
                            // Program set example: enabled [Unspecified, A] with UserChoiceBilling
                            // requested gives {A, UserChoiceBilling}, so the mode is UserChoice.
                            // With no options, only A remains and the mode is Standard.
                            val programs = buildSet {
                                addAll(enabled.filter { it != BillingProgram.Unspecified })
                                if (requested != null && requested != BillingProgram.Unspecified) {
                                    add(requested)
                                }
                            }
                            val mode = if (programs.contains(BillingProgram.UserChoiceBilling)) {
                                BillingMode.UserChoice
                            } else {
                                BillingMode.Standard
                            }
                            // Rendering falls back to GoogleRendered when the options are null or
                            // ask for Unspecified.
                            val rendering = options?.choiceRendering
                                ?.takeIf { it != ChoiceRendering.Unspecified }
                                ?: ChoiceRendering.GoogleRendered
                            val config = ClientConfig(mode, programs.toSet(), rendering)
                            // The attempt records the connector's generation. Later steps compare
                            // it to see whether the connector has moved on.
                            val created = ConnectionAttempt(connector.generation, config, enabled)
                            connector.pendingConnection = created
                            AttemptTicket(created, true)
                        }
                    }
                    attempt = ticket.attempt
                    if (!ticket.isNew) {
                        // Another caller is already connecting; wait for its outcome.
                        val waitBlock = AwaitConnectionBlock(attempt, null, 0)
                        first = null
                        second = null
                        label = 1
                        // Yields the joined attempt's result, or null when the timeout of 15000
                        // elapses. A null result falls back to succeeded, which is still false.
                        val outcome = Timeouts.withTimeoutOrNull(15000L, waitBlock, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                        return (outcome as Boolean?) ?: succeeded
                    }
                    val config = attempt.config
                    // Any non-zero availability code ends the attempt as failed before a client is
                    // built.
                    val availability = PlayServices.INSTANCE.checkAvailability(connector.context, PlayServicesVersion.MINIMUM)
                    if (availability != 0) {
                        BillingConnector.finishConnection(connector, attempt, null, false)
                        return false
                    }
                    // Errors from building the client are caught and logged, and turn into a
                    // failed attempt instead of reaching the caller.
                    val built = runCatching { BillingConnector.createClient(connector, config, attempt.generation) }
                    val buildError = built.exceptionOrNull()
                    if (buildError != null) {
                        IapLogger.log(LogLevel.Warn, "Failed to build BillingClient: ${buildError.message}", null, "OpenIapModule")
                        BillingConnector.finishConnection(connector, attempt, null, false)
                        return false
                    }
                    client = built.getOrThrow()
                    val swap = synchronized(connector.lock) {
                        // The client is installed only if no newer generation or attempt took over
                        // while it was being built outside the lock.
                        if (connector.generation == attempt.generation && connector.pendingConnection === attempt) {
                            val previous = connector.replaceClient(client)
                            val cleanups = if (previous != null && previous !== client) {
                                // Cleanup actions for listeners tied to the replaced client are
                                // collected under the lock. They run after the lock is released.
                                connector.listenerRegistry.collectFor(previous, ClientMatcher(26))
                            } else {
                                null
                            }
                            Triple<Boolean, BillingClient?, Any>(true, previous, cleanups ?: emptyList<Action>())
                        } else {
                            Triple<Boolean, BillingClient?, Any>(false, null, emptyList<Action>())
                        }
                    }
                    val installed = swap.first
                    val replaced = swap.second
                    // Runs those cleanups outside the lock. When the install did not happen, the
                    // list is empty.
                    for (action in swap.third as List<Action>) {
                        action.invoke()
                    }
                    if (!installed) {
                        // This attempt was superseded.
                        client.endConnection()
                        (attempt.result as CompletableResult).complete(false)
                        return false
                    }
                    // Any pending purchase on a replaced client fails with an explanatory error
                    // before that client's connection is ended.
                    if (replaced != null && replaced !== client) {
                        connector.failPendingPurchase(replaced, PurchaseException("Billing client was replaced during purchase"))
                        replaced.endConnection()
                    }
                    // A client that is already ready needs no startConnection, so the attempt
                    // finishes as a success at once.
                    if (client.isReady) {
                        BillingConnector.finishConnection(connector, attempt, client, true)
                        return true
                    }
                    val listener = ClientStateListener(connector, attempt, client, 26)
                    // The generation, pending-attempt and installed-client checks are repeated
                    // under the lock before starting. A client that was swapped out meanwhile is
                    // ended rather than started.
                    val started = synchronized(connector.lock) {
                        if (connector.generation == attempt.generation &&
                            connector.pendingConnection === attempt &&
                            connector.billingClient === client
                        ) {
                            runCatching { client.startConnection(listener) }
                        } else {
                            null
                        }
                    }
                    if (started == null) {
                        client.endConnection()
                        (attempt.result as CompletableResult).complete(false)
                        return false
                    }
                    val startError = started.exceptionOrNull()
                    // A throwing startConnection finishes the attempt as failed, and the code
                    // still proceeds to the wait below.
                    if (startError != null) {
                        IapLogger.log(LogLevel.Warn, "Billing startConnection failed: ${startError.message}", null, "OpenIapModule")
                        BillingConnector.finishConnection(connector, attempt, client, false)
                    }
                    val waitBlock = AwaitConnectionBlock(attempt, null, 1)
                    first = null
                    // attempt and client are kept in second and third so the label 2 resume can
                    // finish the attempt as failed on timeout.
                    second = attempt
                    third = client
                    label = 2
                    awaited = Timeouts.withTimeoutOrNull(15000L, waitBlock, this)
                    if (awaited === suspended) {
                        return suspended
                    }
                } else {
                    // Label 1 resumes the join path. A null result means the wait timed out and
                    // gives false.
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                        return (result as Boolean?) ?: succeeded
                    }
                    if (label != 2) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    client = third as BillingClient
                    attempt = second as ConnectionAttempt
                    ResultChecks.throwOnFailure(result)
                    awaited = result
                }
                val connected = awaited as Boolean?
                if (connected == null) {
                    // Timed out waiting for the connection.
                    BillingConnector.finishConnection(fourth as BillingConnector, attempt, client, false)
                } else {
                    succeeded = connected
                }
                // succeeded stays false after a timeout. Otherwise it holds the awaited connection
                // result.
                return succeeded
            }
            9 -> return runRecomposer(result)
            10 -> {
                // Drag detection on the pointer scope in first. The start block is fed by the
                // offset state in second, and the callback updates the drag state and the holders
                // in fourth and fifth. The body returns Unit once detectDrag returns.
                val dragState = third as DragGestureState
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val pointerScope = first as PointerScope
                    val startBlock = DragStartBlock(second as OffsetState, dragState, null)
                    val handler = DragCallback(dragState, fourth as ValueHolder, fifth as ValueHolder, 1)
                    label = 1
                    if (DragDetectors.detectDrag(pointerScope, startBlock, handler, this, 3) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            11 -> {
                // Emits the value of block read under tracking, then waits on a channel passed to
                // each tracked read, re-reading and emitting on every signal. It has no normal
                // return: it ends only by suspending or by an exception, which detaches the
                // observer.
                val block = fifth as Action
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val collector: FlowCollectorRef
                val reader: SnapshotReader
                val channel: ChannelRef
                val resumedFromReceive: Boolean
                if (label == 0) {
                    ResultChecks.throwOnFailure(result)
                    collector = fourth as FlowCollectorRef
                    reader = SnapshotReader(16, false)
                    reader.observer = ReadObserver()
                    channel = ChannelFactory.create(1, null, null, 6)
                    resumedFromReceive = false
                } else {
                    // Labels: 1 follows the first emit, 2 follows a receive and 3 follows a later
                    // emit. Before each suspension the slots are refilled with collector, reader,
                    // channel and the last emitted value.
                    if (label != 1 && label != 2 && label != 3) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    channel = third as ChannelRef
                    reader = second as SnapshotReader
                    collector = fourth as FlowCollectorRef
                    // Only a resume at label 2 has already completed a receive, so only that case
                    // skips straight to the re-read.
                    resumedFromReceive = label == 2
                }
                try {
                    var current: Any?
                    if (label == 0) {
                        current = reader.readTracked(channel, block)
                        fourth = collector
                        second = reader
                        third = channel
                        first = current
                        label = 1
                        if (collector.emit(current, this) === suspended) {
                            return suspended
                        }
                    } else {
                        // On resume the last emitted value comes back from first, which each
                        // suspension point refreshes.
                        current = first
                        ResultChecks.throwOnFailure(result)
                    }
                    if (!resumedFromReceive) {
                        fourth = collector
                        second = reader
                        third = channel
                        first = current
                        label = 2
                        if (channel.receive(this) === suspended) {
                            return suspended
                        }
                    }
                    // Re-read on every change signal and emit only when the value differs.
                    do {
                        val next = reader.readTracked(channel, block)
                        // The comparison uses equals, so a new but equal value is not emitted.
                        // After an emit, current advances to next.
                        if (next != current) {
                            fourth = collector
                            second = reader
                            third = channel
                            first = next
                            label = 3
                            if (collector.emit(next, this) === suspended) {
                                return suspended
                            }
                            current = next
                        }
                        fourth = collector
                        second = reader
                        third = channel
                        first = current
                        label = 2
                    } while (channel.receive(this) !== suspended)
                    // Reached only when receive suspends. The next signal resumes at label 2.
                    return suspended
                } catch (t: Throwable) {
                    (reader.observer as ObserverBase?)?.unsubscribe(channel)
                    val observer = reader.observer as ObserverBase?
                    if (observer == null) {
                        DisposeErrors.report("Called dispose on a manager that has been disposed of")
                    }
                    observer!!.dispose()
                    // The observer is unsubscribed from the channel and disposed, then cleared
                    // from the reader, before the exception propagates.
                    reader.observer = null
                    throw t
                }
            }
            12 -> {
                // Tap handling: runs awaitEachGesture on the pointer scope with a loop block that
                // gets the receiver scope, tap handler, interaction and event callback. The body
                // returns Unit when that call returns.
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as ScopeRef
                    val pointerScope = second as PointerScope
                    val tapHandler = fourth as TapHandler
                    val onEvent = third as Function1<*, *>
                    val interaction = fifth as PressInteraction
                    val loop = GestureLoopBlock(null, scope, tapHandler, interaction, onEvent)
                    label = 1
                    if (GestureLoops.awaitEachGesture(pointerScope, loop, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            13 -> return runAnimationLoop(result)
            else -> {
                // Upload job: logs the start, runs the job block through the upload executor and
                // removes the task id from activeJobs whether the job succeeds or fails. An
                // Exception from the job is logged with its message and class name and is not
                // rethrown. Any other Throwable removes the entry and propagates.
                val task = second as UploadTask
                val taskId = task.id
                val coordinator = first as UploadCoordinator
                val jobs = coordinator.activeJobs
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val failure: Exception?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    failure = try {
                        ResultChecks.throwOnFailure(result)
                        null
                    } catch (e: Exception) {
                        e
                    } catch (t: Throwable) {
                        // Throwables that are not Exceptions skip the failure log, but still
                        // release the job entry before propagating.
                        jobs.remove(taskId)
                        throw t
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    failure = try {
                        coordinator.log(
                            "debug",
                            "runScheduler",
                            "Upload job started",
                            mapOf("taskId" to taskId, "fileName" to task.fileName),
                        )
                        val job = UploadJobBlock(
                            coordinator,
                            third as UploadStore,
                            task,
                            fourth as UploadApiConfig,
                            fifth as UploadOptions,
                            null,
                            1,
                        )
                        label = 1
                        if (UploadExecutor.INSTANCE.execute(job, this) === suspended) {
                            return suspended
                        }
                        null
                    } catch (e: Exception) {
                        e
                    } catch (t: Throwable) {
                        jobs.remove(taskId)
                        throw t
                    }
                }
                if (failure != null) {
                    try {
                        // Logging can throw too, so the entry is removed before that error
                        // propagates.
                        coordinator.log(
                            "error",
                            "runScheduler",
                            "Upload job failed",
                            mapOf(
                                "taskId" to taskId,
                                "error" to failure.message,
                                "exceptionClass" to failure.javaClass.simpleName,
                            ),
                        )
                    } catch (t: Throwable) {
                        jobs.remove(taskId)
                        throw t
                    }
                }
                // Reached after success or after a logged failure, so both end with the entry gone
                // and Unit returned.
                jobs.remove(taskId)
                return Unit
            }
        }
    }

    /**
     * Runs recomposition for the recomposer in third. It registers the current job as the runner,
     * subscribes a snapshot apply observer, joins the running set, invalidates every known scope
     * and runs the body in a coroutine scope. Afterwards, whether the body ended normally or
     * failed, it disposes the observer, clears the runner if it is still this job and leaves the
     * running set, then rethrows any failure.
     */
    private fun runRecomposer(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val runnerJob: JobRef
        val registration: ObserverRegistration
        var failure: Throwable? = null
        if (label == 0) {
            ResultChecks.throwOnFailure(result)
            // The receiver scope must carry a Job. That job becomes the runner that the later
            // cleanup matches against.
            runnerJob = JobLookup.requireJob((first as ScopeRef).context())
            val recomposer = third as RecomposerCore
            // Errors thrown inside this lock occur before any registration, so nothing has to be
            // undone.
            synchronized(recomposer.stateLock) {
                val cause = recomposer.closeCause
                if (cause != null) {
                    throw cause
                }
                // Any state at or below ShuttingDown refuses to run. The enum values are compared
                // by their declared order.
                if ((recomposer.state.value as RecomposerState) <= RecomposerState.ShuttingDown) {
                    throw IllegalStateException("Recomposer shut down")
                }
                if (recomposer.runnerJob != null) {
                    throw IllegalStateException("Recomposer already running")
                }
                recomposer.runnerJob = runnerJob
                if (recomposer.deriveStateLocked() != null) {
                    RuntimeErrors.fail("called outside of runRecomposeAndApplyChanges")
                }
            }
            val observer = SnapshotApplyObserver(0, third as RecomposerCore)
            // The global snapshot is advanced first. Then the apply observer list is replaced with
            // a copy that includes the new observer, under the global lock.
            GlobalSnapshots.advanceGlobal(GlobalSnapshots.emptyAction)
            synchronized(GlobalSnapshots.lock) {
                GlobalSnapshots.applyObservers = (GlobalSnapshots.applyObservers as Collection<Any?>) + observer
            }
            registration = ObserverRegistration(3, observer)
            // Append this recomposer to the shared ordered set of running recomposers.
            val info = (third as RecomposerCore).recomposerInfo
            // Lock-free append: rebuilds the set from the value just read and retries
            // compareAndSet until it succeeds. From an empty set, info becomes both first and
            // last, linked to the end marker both ways. From [A], A's next becomes info and info
            // links back to A. If info is already present, updated is the same set and the loop
            // stops without writing.
            do {
                val set = RecomposerCore.runningRecomposers.value as LinkedInfoSet
                val end = EndOfChain.INSTANCE
                val links = set.links
                val updated = if (links.containsKey(info)) {
                    set
                } else if (set.isEmpty()) {
                    LinkedInfoSet(info, info, links.withEntry(info, Link(end, end)))
                } else {
                    val last = set.last
                    val lastLink = links.get(last) as Link
                    val newLinks = links.withEntry(last, Link(lastLink.previous, info)).withEntry(info, Link(last, end))
                    LinkedInfoSet(set.first, info, newLinks)
                }
            } while (set !== updated && !RecomposerCore.runningRecomposers.compareAndSet(set, updated))
            try {
                val core = third as RecomposerCore
                val compositions = synchronized(core.stateLock) {
                    core.knownCompositions()
                }
                // Invalidate every scope, since snapshot changes were not observed while stopped.
                for (i in 0 until compositions.size) {
                    // Only slots that are scope markers are invalidated. Other slot contents are
                    // skipped.
                    for (slot in (compositions[i] as CompositionRecord).slotTable.slots) {
                        val scope = if (slot is ScopeMarker) slot else null
                        if (scope != null) {
                            (scope as ScopeImpl).invalidate()
                        }
                    }
                }
                val body = RecompositionBlock(fourth as RecomposeBody, fifth as FrameClockRef, null, 26)
                // runnerJob and registration are saved in first and second so the label 1 resume
                // can run the same cleanup.
                first = runnerJob
                second = registration
                label = 1
                if (ScopeBuilders.coroutineScope(body, this) === suspended) {
                    return suspended
                }
            } catch (t: Throwable) {
                // A failure from the scope walk or the body is held here and rethrown only after
                // the cleanup below.
                failure = t
            }
        } else {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            registration = second as ObserverRegistration
            runnerJob = first as JobRef
            try {
                ResultChecks.throwOnFailure(result)
            } catch (t: Throwable) {
                failure = t
            }
        }
        // Cleanup runs on both paths. The runner is cleared only if it is still this job, so a
        // runner set by a later run is kept.
        registration.dispose()
        val recomposer = third as RecomposerCore
        synchronized(recomposer.stateLock) {
            if (recomposer.runnerJob === runnerJob) {
                recomposer.runnerJob = null
            }
            if (recomposer.deriveStateLocked() != null) {
                RuntimeErrors.fail("called outside of runRecomposeAndApplyChanges")
            }
        }
        // Removes this recomposer's info from the shared running set joined above.
        RecomposerRegistry.removeRunning((third as RecomposerCore).recomposerInfo)
        if (failure != null) {
            throw failure
        }
        return Unit
    }

    /**
     * Drag-to-scroll loop: applies the latest drag delta through scrollBy, stops once a delta is
     * final, and otherwise waits for the next event, which becomes the new latest. Each received
     * event, plus at most one buffered event, is fed to the x and y velocity trackers. The
     * buffered one is merged so a burst is scrolled in one step.
     */
    private fun runAnimationLoop(result: Any?): Any? {
        val scrollLogic = fourth as ScrollLogic
        val latest = fifth as ValueRef
        val tracker = third as DragTracker
        val scrollScope: ScrollScopeRef
        var holder: ValueRef
        var received: Any?
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            holder = second as ValueRef
            scrollScope = first as ScrollScopeRef
            ResultChecks.throwOnFailure(result)
            received = result
        } else {
            ResultChecks.throwOnFailure(result)
            scrollScope = first as ScrollScopeRef
            // The offset is reversed if the logic requires it, reduced to its axis value, then
            // turned back into a single-axis offset for scrollBy. The converted consumed amount is
            // not used.
            val delta = scrollLogic.axisValue(scrollLogic.reverseIfNeeded((latest.element as DragDelta).offset))
            val logic = tracker.scrollLogic as ScrollLogic
            logic.toFloat(logic.reverseIfNeeded(scrollScope.scrollBy(1, logic.singleAxis(logic.toOffset(delta)))))
            // A final delta ends the loop only after it has been scrolled, so the last movement is
            // applied too.
            if ((latest.element as DragDelta).isFinal) {
                return Unit
            }
            val events = tracker.events
            first = scrollScope
            second = latest
            label = 1
            // first and second keep the scroll scope and latest for the resume, which continues at
            // the top of the loop.
            received = ScopeBuilders.coroutineScope(ReceiveEventBlock(events, null, 25), this)
            if (received === suspended) {
                return suspended
            }
            holder = latest
        }
        while (true) {
            // holder is latest, so the received event replaces the current delta before it is
            // measured.
            holder.element = received
            val current = latest.element as DragDelta
            val velocity = tracker.velocityTracker as VelocityTrackerPair
            val time = current.uptime
            val offset = current.offset
            // Offsets pack x in the high 32 bits and y in the low 32 bits.
            (velocity.xTracker as AxisVelocityTracker).addDataPoint(time, Float.fromBits((offset shr 32).toInt()))
            (velocity.yTracker as AxisVelocityTracker).addDataPoint(time, Float.fromBits((offset and 0xffffffffL).toInt()))
            // Under that bit layout, an offset of 0x3F80000040000000 yields x = 1.0 and y = 2.0.
            // pollDelta returns one buffered event or null, and is called here without a
            // continuation.
            val next = DragTracker.pollDelta(tracker.events)
            if (next != null) {
                val nextVelocity = tracker.velocityTracker as VelocityTrackerPair
                val nextTime = next.uptime
                val nextOffset = next.offset
                (nextVelocity.xTracker as AxisVelocityTracker).addDataPoint(nextTime, Float.fromBits((nextOffset shr 32).toInt()))
                (nextVelocity.yTracker as AxisVelocityTracker).addDataPoint(nextTime, Float.fromBits((nextOffset and 0xffffffffL).toInt()))
                // Merging makes latest cover both movements, so the scroll below applies them
                // together.
                latest.element = (latest.element as DragDelta).merge(next)
            }
            val delta = scrollLogic.axisValue(scrollLogic.reverseIfNeeded((latest.element as DragDelta).offset))
            val logic = tracker.scrollLogic as ScrollLogic
            logic.toFloat(logic.reverseIfNeeded(scrollScope.scrollBy(1, logic.singleAxis(logic.toOffset(delta)))))
            if ((latest.element as DragDelta).isFinal) {
                return Unit
            }
            val events = tracker.events
            first = scrollScope
            second = latest
            label = 1
            // Waits for the next drag event through a receive block on the tracker's events. A
            // suspension returns the marker, and the resume continues at label 1.
            received = ScopeBuilders.coroutineScope(ReceiveEventBlock(events, null, 25), this)
            if (received === suspended) {
                return suspended
            }
            holder = latest
        }
    }
}
