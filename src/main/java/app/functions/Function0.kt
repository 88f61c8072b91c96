/*
 * Declares a callable type that takes no arguments and returns R.
 */
package app.functions

interface Function0<R> : Function<R> {
    operator fun invoke(): R
}
