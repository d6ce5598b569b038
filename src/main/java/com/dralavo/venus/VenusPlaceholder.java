/*
 * Declares an empty public class with no fields or methods.
 */
package com.dralavo.venus;

public class VenusPlaceholder {
}
