/*
 * An unchecked error type with no members, extending ExceptionInInitializerError.
 */
package com.dralavo.arch.exception;

public class CurrentlyInCreationException extends ExceptionInInitializerError {
}
