/*
 * Generic interface whose only member is a nested empty class independent of T.
 */
package app.meta

interface TypedHolder<T> {
    class EmptyHolder
}
