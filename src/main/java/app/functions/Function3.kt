/*
 * Declares a callable type taking three arguments and returning R.
 */
package app.functions

interface Function3<in P1, in P2, in P3, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
