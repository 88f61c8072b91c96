/*
 * Stateless ClosedVariant case with no data or callback.
 */
package app.network3

class EmptyVariant : ClosedVariant()
