// Stand-in for Amazon's In-App Purchasing library (com.amazon.inapp.purchasing), not the real one:
// a position in the user's purchase updates; the string is the number of entitlements already reported.
package com.amazon.inapp.purchasing;

public class Offset {
    public static final Offset BEGINNING = new Offset("0");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return new Offset(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
