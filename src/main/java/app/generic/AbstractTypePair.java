/*
 * Empty abstract class with two type parameters, T and P, and no members.
 */
package app.generic;

public abstract class AbstractTypePair<T, P> {
}
