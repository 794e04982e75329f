/*
 * Pairs a list of products with a purchase token; equality and hashing use both fields.
 */
package unnamed;

import java.util.List;

public final class PendingPurchaseUpdate {

    public final List<String> products;

    public final String purchaseToken;

    public PendingPurchaseUpdate(List<String> products, String purchaseToken) {
        this.products = products;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingPurchaseUpdate)) {
            return false;
        }
        PendingPurchaseUpdate that = (PendingPurchaseUpdate) other;
        // Both fields must be non-null, since equals and hashCode call methods on them, and list
        // equality depends on element order.
        return products.equals(that.products) && purchaseToken.equals(that.purchaseToken);
    }

    @Override
    public int hashCode() {
        return (products.hashCode() * 31) + purchaseToken.hashCode();
    }

    @Override
    public String toString() {
        return "PendingPurchaseUpdateAndroid(products=" + this.products + ", purchaseToken=" + this.purchaseToken + ")";
    }
}
