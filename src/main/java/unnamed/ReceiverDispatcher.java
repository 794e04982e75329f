/*
 * Serves as one Function1 object for many bound method references. The functionId fixed at
 * construction selects a switch case, and that case casts the receiver held by the base class to
 * the type it expects. The cases start and stop session work, attach drawing targets, resolve
 * paths, choose image sources, look up metadata, dispatch stream events, go through a connection
 * pool, handle errors and requests, manage purchase listeners and resolve callbacks. Any Throwable
 * thrown by a case leaves invoke unchanged through rethrow.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.canhub.cropper.CropImageActivity;

import dev.hyo.openiap.listener.OpenIapDeveloperProvidedBillingListener;
import dev.hyo.openiap.listener.OpenIapPurchaseErrorListener;
import dev.hyo.openiap.listener.OpenIapPurchaseUpdateListener;
import dev.hyo.openiap.listener.OpenIapSubscriptionBillingIssueListener;
import dev.hyo.openiap.listener.OpenIapUserChoiceBillingListener;

import expo.modules.kotlin.jni.JavaCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ReceiverDispatcher extends FunctionReferenceBase implements Function1 {
    /**
     * Set once at construction, so each instance always runs the same case.
     */
    public final int functionId;

    public ReceiverDispatcher(int arity, Object receiver, Class owner, String name, String signature, int flags, int functionId) {
        super(arity, flags, owner, receiver, name, signature);
        this.functionId = functionId;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            switch (this.functionId) {
                case 0:
                    // Case 0: true starts session work. false releases every task in jobs and the
                    // active job, but launches those releases only when session.pending is set; it
                    // then clears both and finishes work either way.
                    Boolean started = (Boolean) obj;
                    Session session = (Session) this.receiver;
                    JobMap jobMap = session.jobs;
                    if (started.booleanValue()) {
                        session.startWork();
                    } else {
                        if (session.pending != null) {
                            // Walks every occupied slot of the set's hash table and releases its task.
                            Object[] elements = jobMap.elements;
                            // Metadata packs one byte per slot, eight to a long; a byte below 128
                            // (high bit clear) marks a slot whose element is at the same position
                            // in elements.
                            long[] metadata = jobMap.metadata;
                            // The last metadata word is never scanned; with fewer than two words
                            // lastGroup is negative and nothing is walked.
                            int lastGroup = metadata.length - 2;
                            if (lastGroup >= 0) {
                                int group = 0;
                                while (true) {
                                    long slots = metadata[group];
                                    // A group whose eight bytes all have the top bit set and the
                                    // lowest bit clear, for example 0x80 in every byte, makes the
                                    // mask equal 0x8080808080808080 and is skipped whole. A group
                                    // with any other byte is walked slot by slot.
                                    if ((~slots << 7 & slots & 0x8080808080808080L) != 0x8080808080808080L) {
                                        // Gives 8 for every group before lastGroup and 7 for
                                        // lastGroup itself. A negative difference complements to a
                                        // non-negative value that shifts to 0, while a difference
                                        // of 0 complements to -1, which shifts to 1.
                                        int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                        for (int slot = 0; slot < slotCount; slot++) {
                                            if ((0xffL & slots) < 128L) {
                                                SessionTask task = (SessionTask) elements[(group << 3) + slot];
                                                CoroutineLauncher.launch(session.getScope(), null, null, new JobReleaseLambda(session, task, null, 0), 3);
                                            }
                                            slots >>= 8;
                                        }
                                        // A short walk happens only on lastGroup, so breaking here
                                        // ends the scan just as the group == lastGroup check
                                        // would.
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
                            SessionTask activeTask = session.activeJob;
                            if (activeTask != null) {
                                CoroutineLauncher.launch(session.getScope(), null, null, new JobReleaseLambda(session, activeTask, null, 1), 3);
                            }
                        }
                        // These steps run whether or not pending was set, so with pending null the
                        // tasks are dropped without any release launch.
                        jobMap.clear();
                        session.activeJob = null;
                        session.finishWork();
                    }
                    return Unit.INSTANCE;
                case 1:
                    // Cases 1 and 2 do the same thing: attach the given target to the Controller
                    // receiver.
                    DrawTarget target = (DrawTarget) obj;
                    Controller.attach((Controller) this.receiver, target);
                    return Unit.INSTANCE;
                case 2:
                    DrawTarget otherTarget = (DrawTarget) obj;
                    Controller.attach((Controller) this.receiver, otherTarget);
                    return Unit.INSTANCE;
                case 3:
                    String dataString = (String) obj;
                    return PathResolver.resolve(dataString);
                case 4:
                    ImageSource source = (ImageSource) obj;
                    CropImageActivity cropImageActivity = (CropImageActivity) this.receiver;
                    int ignored = CropImageActivity.H;
                    int ordinal = source.ordinal();
                    if (ordinal == 0) {
                        // createTempFile can throw IOException, which invoke does not declare;
                        // rethrow lets it pass unchanged.
                        File createTempFile = File.createTempFile("tmp_image_file", ".png", cropImageActivity.getCacheDir());
                        createTempFile.createNewFile();
                        createTempFile.deleteOnExit();
                        Uri uriFor = FileUris.uriFor(cropImageActivity, createTempFile);
                        cropImageActivity.E = uriFor;
                        cropImageActivity.G.a(uriFor, null);
                        return Unit.INSTANCE;
                    } else if (ordinal == 1) {
                        cropImageActivity.F.a("image/*", null);
                        return Unit.INSTANCE;
                    } else {
                        CoroutineErrors.fail();
                        return null;
                    }
                case 5:
                    return ((MetadataStore) this.receiver).lookup((PropertyKey) obj);
                case 6:
                    BindingSource bindingSource = (BindingSource) obj;
                    return new MetadataBinding((MetadataStore) this.receiver, bindingSource);
                case 7:
                    List events = (List) obj;
                    EventDispatcher eventDispatcher = (EventDispatcher) this.receiver;
                    // Events are handled in list order: DataEvent items go straight to onItem,
                    // FailureEvent items are launched undispatched in the dispatcher's scope, and
                    // any other event type is skipped.
                    Iterator eventIterator = events.iterator();
                    while (eventIterator.hasNext()) {
                        StreamEvent event = (StreamEvent) eventIterator.next();
                        if (event instanceof DataEvent) {
                            eventDispatcher.onItem(((DataEvent) event).item);
                        } else if (event instanceof FailureEvent) {
                            CoroutineLauncher.launch(eventDispatcher.scope, null, StartMode.UNDISPATCHED, new SuspendStateLambda((FailureEvent) event, null, 22), 1);
                        }
                    }
                    return Unit.INSTANCE;
                case 8:
                    ConnectionPool connectionPool = (ConnectionPool) this.receiver;
                    ReentrantLock lock = connectionPool.lock;
                    // Only turning the entry values into a list happens under the lock; finally
                    // releases it even if that throws, and the list is walked after unlocking.
                    lock.lock();
                    List values;
                    try {
                        values = CollectionHelpers.toList((Iterable) connectionPool.entries.values());
                    } finally {
                        lock.unlock();
                    }
                    Iterator entryIterator = ((Iterable) values).iterator();
                    if (entryIterator.hasNext()) {
                        ((PendingEntry) entryIterator.next()).getClass();
                        throw null;
                    }
                    return Unit.INSTANCE;
                case 9:
                    Throwable error = (Throwable) obj;
                    ((ErrorSink) this.receiver).report(error);
                    return Unit.INSTANCE;
                case 10:
                    Request request = (Request) obj;
                    return ((RequestHandler) this.receiver).handle(request);
                case 11:
                    return ((MetadataReader) this.receiver).readValue((PropertyKey) obj);
                case 12:
                    return ((MetadataReader) this.receiver).readValueOrNull((PropertyKey) obj);
                // Cases 13 to 26 act on the IapModule receiver. Each pair adds and removes the
                // same listener kind, and cases 15, 16 and 21 all report through notifyError.
                case 13:
                    ((IapModule) this.receiver).developerListeners.add((OpenIapDeveloperProvidedBillingListener) obj);
                    return Unit.INSTANCE;
                case 14:
                    ((IapModule) this.receiver).developerListeners.remove((OpenIapDeveloperProvidedBillingListener) obj);
                    return Unit.INSTANCE;
                case 15:
                    IapModule.notifyError((IapModule) this.receiver, (AppError) obj);
                    return Unit.INSTANCE;
                case 16:
                    IapModule.notifyError((IapModule) this.receiver, (AppError) obj);
                    return Unit.INSTANCE;
                case 17:
                    ((IapModule) this.receiver).purchaseErrorListeners.add((OpenIapPurchaseErrorListener) obj);
                    return Unit.INSTANCE;
                case 18:
                    ((IapModule) this.receiver).purchaseErrorListeners.remove((OpenIapPurchaseErrorListener) obj);
                    return Unit.INSTANCE;
                case 19:
                    ((IapModule) this.receiver).purchaseUpdateListeners.add((OpenIapPurchaseUpdateListener) obj);
                    return Unit.INSTANCE;
                case 20:
                    ((IapModule) this.receiver).purchaseUpdateListeners.remove((OpenIapPurchaseUpdateListener) obj);
                    return Unit.INSTANCE;
                case 21:
                    IapModule.notifyError((IapModule) this.receiver, (AppError) obj);
                    return Unit.INSTANCE;
                case 22:
                    ((IapModule) this.receiver).subscriptionIssueListeners.add((OpenIapSubscriptionBillingIssueListener) obj);
                    return Unit.INSTANCE;
                case 23:
                    ((IapModule) this.receiver).subscriptionIssueListeners.remove((OpenIapSubscriptionBillingIssueListener) obj);
                    return Unit.INSTANCE;
                case 24:
                    ((IapModule) this.receiver).userChoiceListeners.add((OpenIapUserChoiceBillingListener) obj);
                    return Unit.INSTANCE;
                case 25:
                    ((IapModule) this.receiver).userChoiceListeners.remove((OpenIapUserChoiceBillingListener) obj);
                    return Unit.INSTANCE;
                case 26:
                    Activity activity = (Activity) obj;
                    IapModule iapModule = (IapModule) (BillingHost) this.receiver;
                    // A null activity leaves activityRef null instead of wrapping null; otherwise
                    // only a weak reference is stored, so the module does not keep the activity
                    // reachable.
                    WeakReference activityRef = null;
                    if (activity != null) {
                        activityRef = new WeakReference<>(activity);
                    }
                    iapModule.activityRef = activityRef;
                    return Unit.INSTANCE;
                // Cases 27 and 28 pass the argument unchanged to the receiver's callback or
                // promise and return Unit.
                case 27:
                    ((JavaCallback) this.receiver).f(obj);
                    return Unit.INSTANCE;
                case 28:
                    ((PendingPromise) this.receiver).resolve(obj);
                    return Unit.INSTANCE;
                default:
                    // Any id not matched above ends up here. The receiver must be a
                    // PropertyDescriptor, whose accessor reads the property at its index from the
                    // record, as AssetInfoSchema.get does for its descriptors.
                    RecordValue record = (RecordValue) obj;
                    PropertyDescriptor propertyDescriptor = (PropertyDescriptor) this.receiver;
                    return propertyDescriptor.accessor.get(propertyDescriptor.index, record);
            }
        } catch (Throwable throwable) {
            // Errors and unchecked exceptions are thrown again as the same object. rethrow always
            // throws, so this throw only marks the path as ending.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions such as the IOException of File.createTempFile without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so no ClassCastException occurs and
        // the original exception type propagates.
        throw (T) thrown;
    }
}
