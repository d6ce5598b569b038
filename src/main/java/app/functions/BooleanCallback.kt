/*
 * Declares a one-argument callable type that can be invoked with call syntax.
 */
package app.functions

interface BooleanCallback<in P1, out R> : Function<R> {
    operator fun invoke(arg1: P1): R
}
