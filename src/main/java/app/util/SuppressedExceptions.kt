/*
 * Attaches one exception to another as suppressed through reflection, and supplies a reporter.
 * Both members are open so subclasses can replace them.
 */
package app.util

import java.lang.reflect.Method
import report.DefaultReporter
import report.Reporter

open class SuppressedExceptions {
    /**
     * When addSuppressed was not found, the null-aware call skips invoke, so nothing is attached.
     */
    open fun addSuppressedException(cause: Throwable, exception: Throwable) {
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Builds a new DefaultReporter on every read.
     */
    open val reporter: Reporter
        get() {
            return DefaultReporter()
        }

    // Throwable's addSuppressed/getSuppressed, looked up reflectively; null when not available
    private object MethodCache {
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
    }
}
