/*
 * Turns a developer-provided billing callback into a map payload and passes it to
 * BillingErrorReporter. Each product is converted with toPayload, in iteration order, into the
 * list stored under products; the details' token, link and original transaction id sit beside a
 * fixed __typename. The scope, channel, completion flag and pending queue arrive through the
 * constructor and are passed on by reference on every callback, so they are the state this
 * listener shares with the code that created it.
 */
package unnamed;

import dev.hyo.openiap.listener.OpenIapDeveloperProvidedBillingListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

public final class DeveloperBillingListener implements OpenIapDeveloperProvidedBillingListener {
    public final ScopeHolder scope;
    public final EventScope channel;
    public final AtomicBoolean completed;
    public final ConcurrentLinkedQueue pending;

    public DeveloperBillingListener(ScopeHolder scopeHolder, EventScope eventScope, AtomicBoolean aBoolean, ConcurrentLinkedQueue concurrentLinkedQueue) {
        this.scope = scopeHolder;
        this.channel = eventScope;
        this.completed = aBoolean;
        this.pending = concurrentLinkedQueue;
    }

    @Override
    public void onDeveloperProvidedBilling(DeveloperBillingDetails details) {
        // A null details object throws NullPointerException before any product is read.
        details.getClass();
        Iterable products = details.products;
        ArrayList productList = new ArrayList(CollectionOps.sizeOrDefault(products, 10));
        for (ProductItem product : (Iterable<ProductItem>) products) {
            productList.add(product.toPayload());
        }
        Map info = MapUtils.mapOf(
                new Pair<String, String>("__typename", "DeveloperProvidedBillingDetailsAndroid"),
                new Pair<String, String>("externalTransactionToken", details.externalTransactionToken),
                new Pair<String, String>("linkUri", details.linkUri),
                new Pair<String, String>("originalExternalTransactionId", details.originalExternalTransactionId),
                new Pair<String, Object>("products", productList)
        );

        // Besides the payload and the shared objects, the reporter receives four fixed strings
        // that identify this callback and its failure message.
        BillingErrorReporter.report(
                this.scope,
                this.channel,
                this.completed,
                this.pending,
                "developer-provided-billing-android",
                info,
                "developer-billing-error",
                "Failed to process developer provided billing",
                "DEVELOPER_PROVIDED_BILLING"
        );
    }
}
