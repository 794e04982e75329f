/*
 * Holds one product record with a fixed set of fields. toMap turns the record into a string-keyed
 * map with a __typename entry. Discount offers are converted inline, nested details become
 * sub-maps, and subscription offers use their own toMap. equals, hashCode and toString all cover
 * the same fourteen fields in the same order, so a new field must be added to each.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public final class ProductAndroid {
    public final String currency;
    public final String debugDescription;
    public final String description;
    /**
     * Can be null, and the bitmask constructor always sets it to null.
     */
    public final List discountOffers;
    public final String displayName;
    public final String displayPrice;
    public final String id;
    public final String nameAndroid;
    /**
     * Required: the full constructor rejects null, and toMap and hashCode dereference it directly.
     */
    public final PlatformType platform;
    public final Double price;
    public final ProductStatus productStatus;
    public final List subscriptionOffers;
    public final String title;
    /**
     * Required for the same reasons as platform.
     */
    public final ProductType type;

    // Bits of i mark the arguments that take their default (null) value.
    public ProductAndroid(String str, String str2, String str3, String str4, String str5, String str6, String str7, PlatformType platformType, Double d, ProductStatus productStatus, List list, String str8, ProductType productType, int i) {
        // Bit 2 clears debugDescription, bit 1024 clears productStatus and bit 2048 clears
        // subscriptionOffers; other bits are ignored. For example, i = 1026 nulls both
        // debugDescription and productStatus. discountOffers is always passed as null here.
        this(str, (i & 2) != 0 ? null : str2, str3, null, str4, str5, str6, str7, platformType, d, (i & 1024) != 0 ? null : productStatus, (i & 2048) != 0 ? null : list, str8, productType);
    }

    public final String getId() {
        return this.id;
    }

    /**
     * Map keys follow the output schema, not the field names. Several keys carry an Android
     * suffix, such as productStatusAndroid for productStatus. A null field becomes a null value,
     * not a missing key.
     */
    public final Map toMap() {
        List discountOffer;
        List subscriptionOffer;
        Pair[] pairArr = new Pair[15];
        pairArr[0] = new Pair("__typename", "ProductAndroid");
        pairArr[1] = new Pair("currency", this.currency);
        pairArr[2] = new Pair("debugDescription", this.debugDescription);
        pairArr[3] = new Pair("description", this.description);
        List list = this.discountOffers;
        if (list != null) {
            List<DiscountOffer> list2 = list;
            // The list keeps the order of discountOffers. A null list produces a null
            // discountOffers entry, not an empty list.
            discountOffer = new ArrayList(CollectionUtils3.collectionSizeOrDefault(list2, 10));
            for (DiscountOffer discountOffer2 : list2) {
                discountOffer2.getClass();
                Pair[] offerPairs = new Pair[17];
                offerPairs[0] = new Pair("__typename", "DiscountOffer");
                String str = discountOffer2.currency;
                offerPairs[1] = new Pair("currency", str);
                String str2 = discountOffer2.discountAmountMicros;
                offerPairs[2] = new Pair("discountAmountMicrosAndroid", str2);
                String str3 = discountOffer2.displayPrice;
                offerPairs[3] = new Pair("displayPrice", str3);
                String str4 = discountOffer2.formattedDiscountAmount;
                offerPairs[4] = new Pair("formattedDiscountAmountAndroid", str4);
                String str5 = discountOffer2.fullPriceMicros;
                offerPairs[5] = new Pair("fullPriceMicrosAndroid", str5);
                String str6 = discountOffer2.id;
                offerPairs[6] = new Pair("id", str6);
                LimitedQuantityInfo limitedQuantityInfo = discountOffer2.limitedQuantityInfo;
                // Each nested detail object becomes its own map with a __typename, or null when
                // absent. The same pattern repeats for preorder, rental and valid-time-window
                // details.
                offerPairs[7] = new Pair("limitedQuantityInfoAndroid", limitedQuantityInfo != null ? HttpUrl3.mapOf(new Pair[]{new Pair("__typename", "LimitedQuantityInfoAndroid"), new Pair("maximumQuantity", limitedQuantityInfo.maximumQuantity), new Pair("remainingQuantity", limitedQuantityInfo.remainingQuantity)}) : null);
                List list3 = discountOffer2.offerTags;
                offerPairs[8] = new Pair("offerTagsAndroid", list3);
                String str7 = discountOffer2.offerToken;
                offerPairs[9] = new Pair("offerTokenAndroid", str7);
                Integer num = discountOffer2.percentageDiscount;
                offerPairs[10] = new Pair("percentageDiscountAndroid", num);
                PreorderDetails preorderDetails = discountOffer2.preorderDetails;
                offerPairs[11] = new Pair("preorderDetailsAndroid", preorderDetails != null ? HttpUrl3.mapOf(new Pair[]{new Pair("__typename", "PreorderDetailsAndroid"), new Pair("preorderPresaleEndTimeMillis", preorderDetails.presaleEndTimeMillis), new Pair("preorderReleaseTimeMillis", preorderDetails.releaseTimeMillis)}) : null);
                Double d = discountOffer2.price;
                offerPairs[12] = new Pair("price", d);
                String str8 = discountOffer2.purchaseOptionId;
                offerPairs[13] = new Pair("purchaseOptionIdAndroid", str8);
                RentalDetails rentalDetails = discountOffer2.rentalDetails;
                offerPairs[14] = new Pair("rentalDetailsAndroid", rentalDetails != null ? HttpUrl3.mapOf(new Pair[]{new Pair("__typename", "RentalDetailsAndroid"), new Pair("rentalExpirationPeriod", rentalDetails.expirationPeriod), new Pair("rentalPeriod", rentalDetails.period)}) : null);
                // Every discount offer map reports type one-time, whatever the offer holds.
                offerPairs[15] = new Pair("type", "one-time");
                ValidTimeWindow validTimeWindow = discountOffer2.validTimeWindow;
                offerPairs[16] = new Pair("validTimeWindowAndroid", validTimeWindow != null ? HttpUrl3.mapOf(new Pair[]{new Pair("__typename", "ValidTimeWindowAndroid"), new Pair("endTimeMillis", validTimeWindow.endTimeMillis), new Pair("startTimeMillis", validTimeWindow.startTimeMillis)}) : null);
                discountOffer.add(HttpUrl3.mapOf(offerPairs));
            }
        } else {
            discountOffer = null;
        }
        pairArr[4] = new Pair("discountOffers", discountOffer);
        pairArr[5] = new Pair("displayName", this.displayName);
        pairArr[6] = new Pair("displayPrice", this.displayPrice);
        pairArr[7] = new Pair("id", this.id);
        pairArr[8] = new Pair("nameAndroid", this.nameAndroid);
        // The map stores the enum's value, not its name. productStatus follows the same rule, but
        // only when it is non-null.
        pairArr[9] = new Pair("platform", this.platform.value);
        pairArr[10] = new Pair("price", this.price);
        ProductStatus productStatus = this.productStatus;
        pairArr[11] = new Pair("productStatusAndroid", productStatus != null ? productStatus.value : null);
        List list4 = this.subscriptionOffers;
        if (list4 != null) {
            List<SubscriptionOffer> list5 = list4;
            subscriptionOffer = new ArrayList(CollectionUtils3.collectionSizeOrDefault(list5, 10));
            for (SubscriptionOffer subscriptionOffer2 : list5) {
                // Subscription offers produce their own maps, unlike discount offers, which are
                // built inline above.
                subscriptionOffer.add(subscriptionOffer2.toMap());
            }
        } else {
            subscriptionOffer = null;
        }
        pairArr[12] = new Pair("subscriptionOffers", subscriptionOffer);
        pairArr[13] = new Pair("title", this.title);
        pairArr[14] = new Pair("type", this.type.value);
        return HttpUrl3.mapOf(pairArr);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ProductAndroid) {
            ProductAndroid productAndroid = (ProductAndroid) obj;
            // platform, productStatus and type are compared by identity; every other field goes
            // through ObjectsUtil.areEqual.
            return ObjectsUtil.areEqual(this.currency, productAndroid.currency) && ObjectsUtil.areEqual(this.debugDescription, productAndroid.debugDescription) && ObjectsUtil.areEqual(this.description, productAndroid.description) && ObjectsUtil.areEqual(this.discountOffers, productAndroid.discountOffers) && ObjectsUtil.areEqual(this.displayName, productAndroid.displayName) && ObjectsUtil.areEqual(this.displayPrice, productAndroid.displayPrice) && ObjectsUtil.areEqual(this.id, productAndroid.id) && ObjectsUtil.areEqual(this.nameAndroid, productAndroid.nameAndroid) && this.platform == productAndroid.platform && ObjectsUtil.areEqual(this.price, productAndroid.price) && this.productStatus == productAndroid.productStatus && ObjectsUtil.areEqual(this.subscriptionOffers, productAndroid.subscriptionOffers) && ObjectsUtil.areEqual(this.title, productAndroid.title) && this.type == productAndroid.type;
        }
        return false;
    }

    /**
     * Combines fields in the same order as equals with a factor of 31, and each null field adds 0.
     * Fields equal under equals therefore give the same hash.
     */
    public final int hashCode() {
        String str0 = this.debugDescription;
        int n = CombinedContext3.mixHash((this.currency.hashCode() * 31 + (str0 == null ? 0 : str0.hashCode())) * 31, 31, this.description);
        List list0 = this.discountOffers;
        int hashCode0 = (n + (list0 == null ? 0 : list0.hashCode())) * 31;
        String str = this.displayName;
        int hashCode = (this.platform.hashCode() + CombinedContext3.mixHash(CombinedContext3.mixHash(CombinedContext3.mixHash((hashCode0 + (str == null ? 0 : str.hashCode())) * 31, 31, this.displayPrice), 31, this.id), 31, this.nameAndroid)) * 31;
        Double d = this.price;
        int hashCode2 = (hashCode + (d == null ? 0 : d.hashCode())) * 31;
        ProductStatus productStatus = this.productStatus;
        int hashCode3 = (hashCode2 + (productStatus == null ? 0 : productStatus.hashCode())) * 31;
        List list = this.subscriptionOffers;
        return this.type.hashCode() + CombinedContext3.mixHash((hashCode3 + (list != null ? list.hashCode() : 0)) * 31, 31, this.title);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ProductAndroid(currency=");
        sb.append(this.currency);
        sb.append(", debugDescription=");
        sb.append(this.debugDescription);
        sb.append(", description=");
        sb.append(this.description);
        sb.append(", discountOffers=");
        sb.append(this.discountOffers);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", displayPrice=");
        sb.append(this.displayPrice);
        sb.append(", id=");
        sb.append(this.id);
        sb.append(", nameAndroid=");
        sb.append(this.nameAndroid);
        sb.append(", platform=");
        sb.append(this.platform);
        sb.append(", price=");
        sb.append(this.price);
        // The label matches the productStatusAndroid map key rather than the field name.
        sb.append(", productStatusAndroid=");
        sb.append(this.productStatus);
        sb.append(", subscriptionOffers=");
        sb.append(this.subscriptionOffers);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(")");
        return sb.toString();
    }

    public ProductAndroid(String str, String str2, String str3, List list, String str4, String str5, String str6, String str7, PlatformType platformType, Double d, ProductStatus productStatus, List list2, String str8, ProductType productType) {
        // getClass() throws NullPointerException when platformType or productType is null, so
        // those two fields are never null.
        platformType.getClass();
        productType.getClass();
        this.currency = str;
        this.debugDescription = str2;
        this.description = str3;
        this.discountOffers = list;
        this.displayName = str4;
        this.displayPrice = str5;
        this.id = str6;
        this.nameAndroid = str7;
        this.platform = platformType;
        this.price = d;
        this.productStatus = productStatus;
        this.subscriptionOffers = list2;
        this.title = str8;
        this.type = productType;
    }
}
