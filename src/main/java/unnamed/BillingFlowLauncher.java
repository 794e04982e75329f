/*
 * Starts one purchase flow on a billing client and turns a failed launch into a reported error.
 * run() first checks, under the listener's lock, that the listener still treats this client and
 * request as the pending launch. It then records the launch time and a product-details map in a
 * fresh PendingLaunch and calls launchBillingFlow. Outside the lock, any thrown error or non-zero
 * response code becomes an AppError passed to listener.reportError. Code 7 instead starts an
 * owned-purchase query whose RetryCallback holds the prepared error, and code 5 with an
 * installment plan gets a long message about the requested replacement mode.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BillingFlowLauncher implements Runnable {
    public final Activity activity;
    public final BillingClient billingClient;
    public final BillingFlowParams flowParams;
    public final BillingListener listener;
    /**
     * Keyed by product id and read only in the code-5 branch, where the first product's entry
     * supplies the offer whose pricing phases and installment details are inspected.
     */
    public final LinkedHashMap offerDetailsMap;
    /**
     * Passed through MapUtils.copyOf into the new PendingLaunch built just before the launch.
     */
    public final LinkedHashMap productDetailsMap;
    /**
     * Iterated in order to build offer selections for the owned-purchase query; its first element
     * is the only product examined in the code-5 diagnosis.
     */
    public final ArrayList productDetailsList;
    /**
     * Compared with "subs"; only that value gets per-product offer selections for the
     * owned-purchase query.
     */
    public final String productType;
    public final BillingRequest request;
    /**
     * Its state() must be a SuspendedMarker for run() to do anything.
     */
    public final PurchaseContinuation scope;
    public final SubscriptionParams subscriptionParams;

    public BillingFlowLauncher(PurchaseContinuation continuation, BillingListener billingListener, BillingClient billingClient, BillingRequest billingRequest, LinkedHashMap linkedHashMap, SubscriptionParams subscriptionParams, String productType, ArrayList arrayList, LinkedHashMap linkedHashMap2, Activity activity, BillingFlowParams billingFlowParams) {
        this.scope = continuation;
        this.listener = billingListener;
        this.billingClient = billingClient;
        this.request = billingRequest;
        this.productDetailsMap = linkedHashMap;
        this.subscriptionParams = subscriptionParams;
        this.productType = productType;
        this.productDetailsList = arrayList;
        this.offerDetailsMap = linkedHashMap2;
        this.activity = activity;
        this.flowParams = billingFlowParams;
    }

    @Override
    public final void run() {
        // When the continuation's state is not a SuspendedMarker, run() returns without launching
        // or reporting.
        if (this.scope.state() instanceof SuspendedMarker) {
            // Captured before the lock is taken and stored in the new PendingLaunch as the launch
            // time.
            double currentTimeMillis = System.currentTimeMillis();
            BillingListener billingListener = this.listener;
            BillingClient billingClient = this.billingClient;
            BillingRequest billingRequest = this.request;
            LinkedHashMap map = this.productDetailsMap;
            Activity activity = this.activity;
            BillingFlowParams billingFlowParams = this.flowParams;
            Outcome outcome;
            // The checks, the PendingLaunch replacement and the launch all happen under one lock,
            // so other code synchronizing on listener.lock can't swap the active client or pending
            // launch between them.
            synchronized (billingListener.lock) {
                PendingLaunch pendingLaunch = billingListener.pendingLaunch;
                // All must hold: the listener's active client is this client, it is ready, and a
                // pending launch exists for this client with this exact request object, compared
                // by reference. A null pendingLaunch fails the third check before
                // pendingLaunch.callback is read.
                if (billingListener.activeClient == billingClient && billingClient.isReady() && (pendingLaunch != null ? pendingLaunch.client : null) == billingClient && pendingLaunch.callback == billingRequest) {
                    // Keeps client, sequence, callback, adapter, tags and label from the old
                    // entry, and adds the product-details map and the launch time.
                    billingListener.pendingLaunch = new PendingLaunch(pendingLaunch.client, pendingLaunch.sequence, pendingLaunch.callback, pendingLaunch.adapter, pendingLaunch.tags, pendingLaunch.label, MapUtils.copyOf(map), Double.valueOf(currentTimeMillis));
                    Object launchResult;
                    // Any Throwable from launchBillingFlow, not only exceptions, is wrapped in a
                    // Failure so it reaches the error report after the lock is released.
                    try {
                        launchResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                    } catch (Throwable th) {
                        launchResult = new Failure(th);
                    }
                    outcome = new Outcome(launchResult);
                } else {
                    // A failed check leaves outcome null, so nothing is launched or reported.
                    outcome = null;
                }
            }
            if (outcome != null) {
                Object value = outcome.result;
                // Non-null only when the launch threw; the message falls back to a fixed text when
                // the throwable has none.
                Throwable launchError = Outcome.exceptionOrNull(value);
                if (launchError != null) {
                    BillingListener billingListener2 = this.listener;
                    AppError billingFailure;
                    String message = launchError.getMessage();
                    if (message == null) {
                        message = "Failed to launch billing flow";
                    }
                    billingFailure = new BillingFailure(message);
                    // The same final true is passed on every reportError call in this method.
                    billingListener2.reportError(this.billingClient, this.request, billingFailure, true);
                    return;
                }
                // Past the error check, value must be a BillingResult; throwOnFailure runs before
                // the cast.
                ResultUtils.throwOnFailure(value);
                BillingResult billingResult = (BillingResult) value;
                AtomicBoolean atomicBoolean = OpenIapLogger.enabled;
                StringBuilder stringBuilder = new StringBuilder("launchBillingFlow result: ");
                stringBuilder.append(billingResult.getResponseCode());
                stringBuilder.append(" - ");
                stringBuilder.append(billingResult.getDebugMessage());
                LogLevel debugLevel = LogLevel.Debug;
                OpenIapLogger.log(debugLevel, stringBuilder.toString(), null, "OpenIapModule");
                // A zero response code reports nothing from here; only non-zero codes go on to
                // build an error.
                if (billingResult.getResponseCode() != 0) {
                    // ITEM_ALREADY_OWNED (7): the error is built up front but only handed to the
                    // RetryCallback. The method returns after starting the purchase query, so
                    // reportError is not called directly for this code.
                    if (billingResult.getResponseCode() == 7) {
                        Map offersByProduct;
                        LazyValue lazy = AppError.fallback;
                        AppError ownedError = ErrorFactory.fromResponse(billingResult.getResponseCode(), null, billingResult.getDebugMessage());
                        OpenIapLogger.log(debugLevel, "ITEM_ALREADY_OWNED received; querying owned purchases for " + this.subscriptionParams.items, null, "OpenIapModule");
                        // For "subs", each product maps to an offer selection built from the
                        // caller's chosen token and the product's available offers; any other type
                        // gets the empty map.
                        if (this.productType.equals("subs")) {
                            ArrayList list = this.productDetailsList;
                            SubscriptionParams subscriptionParams = this.subscriptionParams;
                            int capacity = PairMapUtil.capacityFor(CollectionSizes.sizeOrDefault(list, 10));
                            // The initial capacity is never below 16.
                            offersByProduct = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                            for (ProductDetails productDetails : (Iterable<ProductDetails>) list) {
                                String offerToken;
                                // Linear search for the first OfferEntry whose productId equals
                                // this product's id; with no offers list or no match, the token is
                                // null. Example: offers [A:t1, B:t2] and product B give token t2.
                                List offers = subscriptionParams.offers;
                                if (offers != null) {
                                    OfferEntry offerEntry;
                                    Iterator iterator = offers.iterator();
                                    while (true) {
                                        if (!iterator.hasNext()) {
                                            offerEntry = null;
                                            break;
                                        } else {
                                            offerEntry = (OfferEntry) iterator.next();
                                            if (offerEntry.productId.equals(productDetails.getProductId())) {
                                                break;
                                            }
                                        }
                                    }
                                    offerToken = offerEntry != null ? offerEntry.token : null;
                                } else {
                                    offerToken = null;
                                }
                                List offerDetailsList = productDetails.getSubscriptionOfferDetails();
                                // A product with no subscription offer details contributes an
                                // empty list of pairs instead of failing.
                                if (offerDetailsList == null) {
                                    offerDetailsList = EmptyListHolder.INSTANCE;
                                }
                                Iterable<ProductDetails.SubscriptionOfferDetails> iterable = (Iterable<ProductDetails.SubscriptionOfferDetails>) offerDetailsList;
                                ArrayList offerPairs = new ArrayList(CollectionSizes.sizeOrDefault(iterable, 10));
                                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : iterable) {
                                    offerPairs.add(new OfferPair(subscriptionOfferDetails.getOfferToken(), subscriptionOfferDetails.getBasePlanId()));
                                }
                                // A repeated product id overwrites the earlier entry, as any
                                // LinkedHashMap put does.
                                offersByProduct.put(productDetails.getProductId(), PurchaseQueries.offerSelection(offerToken, offerPairs));
                            }
                        } else {
                            offersByProduct = EmptyMapHolder.INSTANCE;
                        }
                        BillingListener billingListener3 = this.listener;
                        CallbackHandle callbackHandle = billingListener3.callbackHandleFor(this.billingClient);
                        BillingClient billingClient2 = this.billingClient;
                        RetryCallback retryCallback = new RetryCallback(billingListener3, billingClient2, this.request, callbackHandle, ownedError);
                        // Owned purchases for subscriptionParams.items are queried; the retry
                        // callback carries ownedError and the handle obtained for this client.
                        PurchaseQueries.queryPurchases(billingClient2, this.productType, this.subscriptionParams.items, offersByProduct, null, 1, 0L, new IndexedLambda(25), retryCallback);
                        return;
                    }
                    AppError error;
                    switch (billingResult.getResponseCode()) {
                        // DEVELOPER_ERROR (5): without an installment plan, the result is a
                        // warning log and a plain ValidationFailure built from the debug message.
                        case 5: {
                            SubscriptionParams subscriptionParams2 = this.subscriptionParams;
                            InstallmentPlan installmentPlan = subscriptionParams2.installment;
                            if (installmentPlan == null) {
                                OpenIapLogger.log(LogLevel.Warn, "DEVELOPER_ERROR: Invalid arguments. Check subscription and offer parameters.", null, "OpenIapModule");
                                error = new ValidationFailure(billingResult.getDebugMessage());
                                break;
                            }
                            boolean isInstallmentTarget;
                            // Only the first product is examined, and its offer is looked up in
                            // offerDetailsMap by product id. A missing offer leaves
                            // recurrenceModes empty and isInstallmentTarget false.
                            ProductDetails productDetails2 = (ProductDetails) CollectionOps.first(this.productDetailsList);
                            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails2 = (ProductDetails.SubscriptionOfferDetails) this.offerDetailsMap.get(productDetails2.getProductId());
                            String debugMessage = billingResult.getDebugMessage();
                            String productId = productDetails2.getProductId();
                            List recurrenceModes;
                            ProductDetails.PricingPhases pricingPhases;
                            List<ProductDetails.PricingPhase> pricingPhaseList;
                            // Each guard in the chain stops at a null, leaving recurrenceModes
                            // null; it is replaced by the empty list below.
                            if (subscriptionOfferDetails2 != null && (pricingPhases = subscriptionOfferDetails2.getPricingPhases()) != null && (pricingPhaseList = pricingPhases.getPricingPhaseList()) != null) {
                                ArrayList modes = new ArrayList(CollectionSizes.sizeOrDefault(pricingPhaseList, 10));
                                recurrenceModes = modes;
                                for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                    modes.add(Integer.valueOf(pricingPhase.getRecurrenceMode()));
                                }
                            } else {
                                recurrenceModes = null;
                            }
                            if (recurrenceModes == null) {
                                recurrenceModes = EmptyListHolder.INSTANCE;
                            }
                            if ((subscriptionOfferDetails2 != null ? subscriptionOfferDetails2.getInstallmentPlanDetails() : null) != null) {
                                isInstallmentTarget = true;
                            } else {
                                isInstallmentTarget = false;
                            }
                            // Normalizes the mode's value to upper snake case, e.g.
                            // "with-time-proration" becomes "WITH_TIME_PRORATION". Locale.ROOT
                            // keeps the upper-casing independent of the device locale.
                            String replacementMode = installmentPlan.replacementMode.value.replace('-', '_');
                            replacementMode = replacementMode.toUpperCase(Locale.ROOT);
                            String oldProductId = installmentPlan.oldProductId;
                            // contains(1) works on the boxed list because 1 autoboxes to an
                            // Integer equal to each stored Integer.valueOf(1).
                            boolean contains = recurrenceModes.contains(1);
                            // Prepaid means at least one pricing phase and none with recurrence
                            // mode 1; an empty list is never prepaid.
                            boolean isPrepaidTarget = !recurrenceModes.isEmpty() && !contains;
                            // Checks run in priority order: installment, prepaid, different
                            // product id, presence of mode 1, else Unknown. Example: same product
                            // id with modes [2, 1] and no installment details gives
                            // SameSubscriptionAutoRenewing; modes [3] gives TargetPrepaid whatever
                            // the product id; same id with empty modes gives Unknown.
                            int ordinal = (isInstallmentTarget ? SubscriptionChangeType.TargetInstallment
                                    : isPrepaidTarget ? SubscriptionChangeType.TargetPrepaid
                                    : !oldProductId.equals(productId) ? SubscriptionChangeType.CrossSubscription
                                    : contains ? SubscriptionChangeType.SameSubscriptionAutoRenewing
                                    : SubscriptionChangeType.Unknown).ordinal();
                            String changeDescription;
                            // The texts are chosen by ordinal, so each case matches its enum
                            // constant only while SubscriptionChangeType keeps its declaration
                            // order.
                            switch (ordinal) {
                                case 0:
                                    changeDescription = "a same-subscription switch to an auto-renewing plan (oldProductId == target productId). Valid modes for this case: CHARGE_FULL_PRICE, WITHOUT_PRORATION.";
                                    break;
                                case 1:
                                    changeDescription = "a switch to a prepaid plan. Valid modes for this case: CHARGE_FULL_PRICE.";
                                    break;
                                case 2:
                                    changeDescription = "a cross-subscription switch. Valid modes for this case: WITH_TIME_PRORATION, CHARGE_PRORATED_PRICE (upgrades only), WITHOUT_PRORATION, CHARGE_FULL_PRICE, DEFERRED.";
                                    break;
                                case 3:
                                    changeDescription = "a switch to an installment plan. Valid modes for installment subscriptions: WITH_TIME_PRORATION, CHARGE_PRORATED_PRICE (upgrades only), WITHOUT_PRORATION, CHARGE_FULL_PRICE, DEFERRED. KEEP_EXISTING also requires oldProductId == target productId.";
                                    break;
                                case 4:
                                    changeDescription = "this subscription switch. Verify that the mode is supported for the target plan.";
                                    break;
                                default:
                                    // Any ordinal outside 0 to 4 goes to Unreachable.fail() and
                                    // the method returns without reporting.
                                    Unreachable.fail();
                                    return;
                            }
                            // The message joins the normalized mode, the case description and the
                            // billing result's debug message, then points to the replacement-modes
                            // guide.
                            StringBuilder stringBuilder2 = new StringBuilder("Invalid arguments provided to the API. Heuristic: Play does not disclose the exact cause, but requested replacement mode ");
                            stringBuilder2.append(replacementMode);
                            stringBuilder2.append(" may be invalid for ");
                            stringBuilder2.append(changeDescription);
                            stringBuilder2.append(" Original Play message: ");
                            stringBuilder2.append(debugMessage);
                            stringBuilder2.append(" See https://developer.android.com/google/play/billing/subscriptions#replacement-modes");
                            String detail = stringBuilder2.toString();
                            AtomicBoolean atomicBoolean2 = OpenIapLogger.enabled;
                            OpenIapLogger.log(LogLevel.Warn, "DEVELOPER_ERROR: ".concat(detail), null, "OpenIapModule");
                            ValidationFailure validationFailure = new ValidationFailure(billingResult.getDebugMessage());
                            // The long explanation goes into detail, while the failure's own
                            // message stays the raw debug message.
                            validationFailure.detail = detail;
                            error = validationFailure;
                            break;
                        }
                        // ERROR (6) becomes a BillingFailure; every other non-zero code goes
                        // through ErrorFactory.fromResponse.
                        case 6:
                            error = new BillingFailure(billingResult.getDebugMessage());
                            break;
                        default:
                            LazyValue lazy2 = AppError.fallback;
                            error = ErrorFactory.fromResponse(billingResult.getResponseCode(), null, billingResult.getDebugMessage());
                            break;
                    }
                    // Reached by every non-zero code except 7, including both sub-branches of code
                    // 5, unless the ordinal switch fell to its default.
                    this.listener.reportError(this.billingClient, this.request, error, true);
                }
            }
        }
    }
}
