/*
 * Single no-argument Action whose result is fixed by caseIndex: each invoke runs one switch
 * branch. Depending on the branch it returns Unit, a reflectively found Method, a key-code name
 * map, an error-message map, a shared constant or null, or it throws for a missing composition
 * local. Many branches build a new object on every call, so callers needing one shared instance
 * must cache the result.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.facebook.react.uimanager.events.EventDispatcher;
import com.swmansion.worklets.networking.Networking;

import java.lang.reflect.Method;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;

public final class IndexedSupplier implements Action {
   /**
    * Any value not matched by a case, including negatives, falls to the default branch and yields
    * null.
    */
   public final int caseIndex;

   public IndexedSupplier(int caseIndex) {
      this.caseIndex = caseIndex;
   }

   public IndexedSupplier(ConstructorTag tag, int caseIndex) {
      this.caseIndex = caseIndex;
   }

   @Override
   public final Object invoke() {
      // Starts as null so that a reflective branch returns null when no lookup succeeds.
      Method method = null;
      switch (this.caseIndex) {
         case 0:
            return Unit.INSTANCE;
         case 1:
            return Unit.INSTANCE;
         case 2:
            // Falls back to the two-argument handleMotionEvent when the three-argument method is missing.
            try {
               Class[] parameterTypes = new Class[]{MotionEvent.class, EventDispatcher.class, boolean.class};
               // The three-parameter method named "b" is tried first; if neither lookup succeeds
               // the branch returns null.
               method = MotionEventDispatcher.class.getMethod("b", parameterTypes);
            } catch (NoSuchMethodException e) {
               try {
                  Class[] parameterTypes = new Class[]{MotionEvent.class, EventDispatcher.class};
                  method = MotionEventDispatcher.class.getMethod("handleMotionEvent", parameterTypes);
               } catch (NoSuchMethodException ignored) {
               }
            }
            return method;
         case 3:
            // Maps integer key codes to physical-key style names. Two codes, 66 and 23, both map
            // to "Enter".
            return MapUtils.toMap(new Pair[]{
               new Pair<>(29, "KeyA"),
               new Pair<>(30, "KeyB"),
               new Pair<>(31, "KeyC"),
               new Pair<>(32, "KeyD"),
               new Pair<>(33, "KeyE"),
               new Pair<>(34, "KeyF"),
               new Pair<>(35, "KeyG"),
               new Pair<>(36, "KeyH"),
               new Pair<>(37, "KeyI"),
               new Pair<>(38, "KeyJ"),
               new Pair<>(39, "KeyK"),
               new Pair<>(40, "KeyL"),
               new Pair<>(41, "KeyM"),
               new Pair<>(42, "KeyN"),
               new Pair<>(43, "KeyO"),
               new Pair<>(44, "KeyP"),
               new Pair<>(45, "KeyQ"),
               new Pair<>(46, "KeyR"),
               new Pair<>(47, "KeyS"),
               new Pair<>(48, "KeyT"),
               new Pair<>(49, "KeyU"),
               new Pair<>(50, "KeyV"),
               new Pair<>(51, "KeyW"),
               new Pair<>(52, "KeyX"),
               new Pair<>(53, "KeyY"),
               new Pair<>(54, "KeyZ"),
               new Pair<>(7, "Digit0"),
               new Pair<>(8, "Digit1"),
               new Pair<>(9, "Digit2"),
               new Pair<>(10, "Digit3"),
               new Pair<>(11, "Digit4"),
               new Pair<>(12, "Digit5"),
               new Pair<>(13, "Digit6"),
               new Pair<>(14, "Digit7"),
               new Pair<>(15, "Digit8"),
               new Pair<>(16, "Digit9"),
               new Pair<>(66, "Enter"),
               new Pair<>(62, "Space"),
               new Pair<>(61, "Tab"),
               new Pair<>(67, "Backspace"),
               new Pair<>(111, "Escape"),
               new Pair<>(59, "ShiftLeft"),
               new Pair<>(60, "ShiftRight"),
               new Pair<>(113, "ControlLeft"),
               new Pair<>(114, "ControlRight"),
               new Pair<>(57, "AltLeft"),
               new Pair<>(58, "AltRight"),
               new Pair<>(117, "MetaLeft"),
               new Pair<>(118, "MetaRight"),
               new Pair<>(19, "ArrowUp"),
               new Pair<>(20, "ArrowDown"),
               new Pair<>(21, "ArrowLeft"),
               new Pair<>(22, "ArrowRight"),
               new Pair<>(23, "Enter")
            });
         case 4:
            // Maps key codes to key-value style names, which merge left and right modifiers (59
            // and 60 both give "Shift") and give a single space for code 62.
            Pair[] keyNames = new Pair[]{
               new Pair<>(66, "Enter"),
               new Pair<>(23, "Enter"),
               new Pair<>(62, " "),
               new Pair<>(61, "Tab"),
               new Pair<>(67, "Backspace"),
               new Pair<>(111, "Escape"),
               new Pair<>(59, "Shift"),
               new Pair<>(60, "Shift"),
               new Pair<>(113, "Control"),
               new Pair<>(114, "Control"),
               new Pair<>(57, "Alt"),
               new Pair<>(58, "Alt"),
               new Pair<>(117, "Meta"),
               new Pair<>(118, "Meta"),
               new Pair<>(19, "ArrowUp"),
               new Pair<>(20, "ArrowDown"),
               new Pair<>(21, "ArrowLeft"),
               new Pair<>(22, "ArrowRight")
            };
            return MapUtils.toMap(keyNames);
         case 5:
            // Exact, case-sensitive comparison of the device brand, returned as a boxed Boolean.
            return Build.BRAND.equals("google");
         case 6:
            return new Float3(3);
         case 7:
            // Cases 7 and 10 never return; they signal that a required composition local was not
            // provided.
            throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
         case 8: {
            // The holder's local is read, but the branch returns null regardless.
            DynamicLocal local = NullLocalHolder.LOCAL;
            return null;
         }
         case 9: {
            StaticLocal local = ValueLocalHolder.LOCAL;
            return StaticValueHolder.DEFAULT_VALUE;
         }
         case 10:
            throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
         case 11:
            return Unit.INSTANCE;
         case 12: {
            StaticLocal local = FlagLocalHolder.LOCAL;
            return false;
         }
         case 13:
            // Bundles default dimensions (zero longs followed by -1 and 65535), a new
            // DefaultObserver and DefaultSpring, and the shared TypeDescriptors.DEFAULT.
            return new LayoutValueSet(
               LayoutDimension.withDefaults(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                  0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                  -1, 65535),
               new DefaultObserver(),
               new DefaultSpring(),
               TypeDescriptors.DEFAULT
            );
         case 14:
            return new AssetInfoMappersKt();
         case 15:
            return new ItemCache();
         case 16:
            // Each call yields a new random UUID.
            return UUID.randomUUID();
         case 17:
            // getMethod matches the boxed Boolean parameter exactly, so a method taking primitive
            // boolean would not be found; any ReflectiveOperationException returns the still-null
            // method.
            try {
               Class[] parameterTypes = new Class[]{Boolean.class};
               method = PressableViewGroup.class.getMethod("setHasChildPressedStateDelay", parameterTypes);
               return method;
            } catch (ReflectiveOperationException ignored) {
               return method;
            }
         case 18:
            // The scope is handed to AwaitAll.cancel with a null cause before it is returned.
            CoroutineScope2 scope = AwaitAll.createScope(DispatcherHolder.dispatcher);
            AwaitAll.cancel(scope, null);
            return scope;
         case 19:
            return Networking.a();
         case 20:
            return ReflectionSource.DEFAULT;
         case 21: {
            // The unused code fields are only read so that their classes get initialised.
            String productNotFoundCode = ProductNotFoundError.CODE;
            // Holds 28 code-to-message pairs. "sku-not-found" and "service-error" each appear
            // twice, so which message is kept depends on how MapUtils.toMap handles duplicate
            // keys.
            Pair[] messages = new Pair[28];
            messages[0] = new Pair<>("sku-not-found", "Product not found");
            String purchaseErrorCode = ThreeActionBehaviour.CODE;
            messages[1] = new Pair<>("purchase-error", "Purchase failed");
            messages[2] = new Pair<>(PurchaseCancelledError.CODE, "Purchase was cancelled by the user");
            messages[3] = new Pair<>(PurchaseDeferredError.CODE, "Purchase was deferred");
            messages[4] = new Pair<>(NetworkErrorCode.CODE, "Network connection error");
            String unknownCode = UnknownBillingError.CODE;
            messages[5] = new Pair<>("unknown", "Unknown error");
            messages[6] = new Pair<>("not-prepared", "Billing client not ready");
            messages[7] = new Pair<>(ClientNotReadyError.CODE, ClientNotReadyError.MESSAGE);
            messages[8] = new Pair<>(QueryFailedError.CODE, "Failed to query product");
            messages[9] = new Pair<>("empty-sku-list", "SKU list cannot be empty");
            String skuNotFoundCode = SkuNotFoundInListError.CODE;
            messages[10] = new Pair<>("sku-not-found", "SKU not found");
            messages[11] = new Pair<>("sku-offer-mismatch", "SKU and offer token count mismatch");
            String userCancelledCode = UserCancelledError.CODE;
            messages[12] = new Pair<>("user-cancelled", "User cancelled the operation");
            String alreadyOwnedCode = AlreadyOwnedError.CODE;
            messages[13] = new Pair<>("already-owned", "Item is already owned");
            String itemNotOwnedCode = ItemNotOwnedError.CODE;
            messages[14] = new Pair<>("item-not-owned", "Item is not owned");
            String serviceUnavailableCode = ServiceUnavailableError.CODE;
            messages[15] = new Pair<>("service-error", "Billing service is unavailable");
            String billingApiVersionCode = BillingApiVersionError.CODE;
            messages[16] = new Pair<>("billing-unavailable", "Billing API version is not supported");
            String itemUnavailableCode = ItemUnavailableError.ERROR_CODE;
            messages[17] = new Pair<>("item-unavailable", "Requested product is not available for purchase");
            String developerErrorCode = DeveloperError.CODE;
            messages[18] = new Pair<>("developer-error", "Invalid arguments provided to the API");
            String featureNotSupportedCode = FeatureNotSupportedError.CODE;
            messages[19] = new Pair<>("feature-not-supported", "Requested feature is not supported by the store");
            String disconnectedCode = BillingDisconnectedError.CODE;
            messages[20] = new Pair<>("service-disconnected", "Store service is not connected");
            String timeoutCode = ServiceTimeoutError.CODE;
            messages[21] = new Pair<>("service-timeout", "The request has reached the maximum timeout before billing service responds");
            messages[22] = new Pair<>(PaymentNotAllowedError.CODE, "Payment not allowed");
            String genericErrorCode = BillingGenericError.CODE;
            messages[23] = new Pair<>("service-error", "Billing error");
            messages[24] = new Pair<>(PurchaseVerificationError.CODE, "Purchase verification failed");
            messages[25] = new Pair<>(VerificationFailedError.CODE, "Verification failed");
            messages[26] = new Pair<>(RestoreFailedError.CODE, "Restore failed");
            messages[27] = new Pair<>(NoActivityError.CODE, "Current activity is not available");
            return MapUtils.toMap(messages);
         }
         case 22:
            // Cases 22, 23, 25 and 26 each build a new BillingDisconnectedError that differs only
            // in its message.
            return new BillingDisconnectedError("Billing connection failed");
         case 23:
            return new BillingDisconnectedError("Billing service disconnected");
         case 24:
            // A new Handler bound to the main looper, so posted work runs on the main thread.
            return new Handler(Looper.getMainLooper());
         case 25:
            return new BillingDisconnectedError("Billing connection ended");
         case 26:
            return new BillingDisconnectedError("Billing client was replaced");
         case 27:
            return new PendingRequestQueue();
         case 28:
            return DefaultScheduler2.create();
         // Reads the optional local's holder and returns null.
         default: {
            DynamicLocal local = OptionalLocalHolder.LOCAL;
            return null;
         }
      }
   }
}
