/*
 * ClosedVariant case that carries the onRetry callback for its receiver to invoke.
 */
package app.network3

class RetryVariant(val onRetry: () -> Unit): ClosedVariant()
