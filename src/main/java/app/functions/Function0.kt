/*
 * Declares a no-argument callable type that can be invoked with call syntax.
 */
package app.functions

interface Function0<R> : Function<R> {
    operator fun invoke(): R
}
