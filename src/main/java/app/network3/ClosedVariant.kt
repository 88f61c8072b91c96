/*
 * Sealed base, so a when over its variants can be exhaustive.
 */
package app.network3

sealed class ClosedVariant
