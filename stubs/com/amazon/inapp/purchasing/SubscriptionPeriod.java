// Part of the stand-in for the app store's in-app purchasing SDK (see PurchasingManager).
package com.amazon.inapp.purchasing;

import java.util.Date;

public final class SubscriptionPeriod {
    private final Date startDate;
    private final Date endDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    /** Null while the subscription is still running. */
    public Date getEndDate() {
        return endDate;
    }
}
