/*
 * Declares a two-argument callable type that can be invoked with call syntax.
 */
package app.functions

interface Function2<in P1, in P2, out R> : Function<R> {
    operator fun invoke(arg1: P1, arg2: P2): R
}
