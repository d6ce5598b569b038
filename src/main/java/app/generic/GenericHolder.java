/*
 * Empty generic class with one type parameter T and no members.
 */
package app.generic;

public class GenericHolder<T> {
}
