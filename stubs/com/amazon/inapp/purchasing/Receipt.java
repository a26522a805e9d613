// Part of the stand-in for the app store's in-app purchasing SDK (see PurchasingManager).
package com.amazon.inapp.purchasing;

/**
 * Unlike the SDK's Receipt, this stub carries no purchase token.
 */
public final class Receipt {
    private final String sku;
    private final Item.ItemType itemType;
    private final SubscriptionPeriod subscriptionPeriod;

    public Receipt(String sku, Item.ItemType itemType, SubscriptionPeriod subscriptionPeriod) {
        this.sku = sku;
        this.itemType = itemType;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public Item.ItemType getItemType() {
        return itemType;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
