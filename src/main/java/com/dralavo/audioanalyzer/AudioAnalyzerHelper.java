/*
 * A final class with no fields, methods or behaviour.
 */
package com.dralavo.audioanalyzer;

public final class AudioAnalyzerHelper {
}
