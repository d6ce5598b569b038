/*
 * Declares an empty class with no members or behavior.
 */
package com.dralavo.commonutil.util;

public class Marker {}
