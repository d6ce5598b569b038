/*
 * Source-only annotation, dropped at compile time, containing an empty nested MarkerHolder object.
 */
package com.dralavo.venus

@Retention(AnnotationRetention.SOURCE)
annotation class VN2Marker {

    object MarkerHolder
}
