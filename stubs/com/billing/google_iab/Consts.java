// Stand-in for the billing sample's constants, which no registry serves: only the states and codes
// that this app's purchase code reads.
package com.billing.google_iab;

public class Consts
{
    /** The state of an item: PURCHASED owns it, CANCELED and REFUNDED take it back. */
    public enum PurchaseState
    {
        PURCHASED,
        CANCELED,
        REFUNDED
    }

    /** The store's answer to a request. */
    public enum ResponseCode
    {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_ERROR
    }
}
