/*
 * Holds a two-letter country code constant; only India is defined.
 */
package com.drarorex.core.api;

public class ATCountryCode {
    public static final String INDIA = "IN";
}
