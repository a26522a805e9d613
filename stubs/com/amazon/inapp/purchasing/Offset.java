// Part of the stand-in for the app store's in-app purchasing SDK (see PurchasingManager).
package com.amazon.inapp.purchasing;

/** Where purchase updates start; its string form round-trips through fromString. */
public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
