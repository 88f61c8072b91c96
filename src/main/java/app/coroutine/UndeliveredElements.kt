/*
 * Runs the handler for an element that was never delivered and passes any exception it throws to
 * the coroutine context's exception handling. makeCancelHandler wraps reportUndelivered into a
 * cancellation callback that ignores its cause. reportUndelivered calls callHandler with no
 * earlier exception and hands any UndeliveredElementException it returns to
 * handleCoroutineException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.UndeliveredElementException

public fun <E> makeCancelHandler(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    context: CoroutineContext
): (Throwable) -> Unit = {
    _ -> reportUndelivered(onUndeliveredElement, element, context)
}

@OptIn(InternalCoroutinesApi::class)
public fun <E> reportUndelivered(onUndeliveredElement: (E) -> Unit, element: E, context: CoroutineContext) {
    onUndeliveredElement.callHandler(element, null)?.let { exception ->
        handleCoroutineException(context, exception)
    }
}

internal fun <E> Function1<E, Unit>.callHandler(element: E, undeliveredException: UndeliveredElementException? = null): UndeliveredElementException? {
    try {
        invoke(element)
    } catch (ex: Throwable) {
        // A new wrapper is returned when there is no earlier exception, or when the thrown
        // exception is already the earlier one's cause, so a throwable is never suppressed into
        // its own wrapper.
        if (undeliveredException != null && undeliveredException.cause !== ex) {
            // An earlier failure is already being reported; attach this one to it
            undeliveredException.addSuppressed(ex)
        } else {
            return UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        }
    }
    // This is null when the handler succeeded and no earlier exception was given; otherwise it is
    // the earlier exception, possibly with more suppressed ones.
    return undeliveredException
}
