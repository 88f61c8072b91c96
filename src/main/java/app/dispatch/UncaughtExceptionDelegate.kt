/*
 * Hands an exception given to r0 to the thread's uncaught-exception pre-handler, and only on API
 * 26 and 27. The public static getter for that handler is found once by reflection on Thread, and
 * the result, a Method or null, is cached in preHandler.
 */
package app.dispatch

import ac.j0_2
import android.os.Build
import ib.a_2
import ib.g_2
import java.lang.reflect.Method
import java.lang.reflect.Modifier

internal class UncaughtExceptionDelegate : a_2(j0_2), j0_2 {
    @Volatile
    private var preHandler: Any? = this // this means is not init yet

    private fun findPreHandler(): Method? {
        // After the first lookup the cached value is returned without reflecting again, including
        // null when no getter was found.
        if(preHandler != this) return preHandler as Method?
        val method = try {
            // public static Thread.UncaughtExceptionHandler getUncaughtExceptionPreHandler();
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf {
                    Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers)
                }
        } catch (t: Throwable) {
            null
        }
        preHandler = method
        return method
    }

    override fun r0(context: g_2, exception: Throwable) {
        // Исключение передаётся pre-handler'у потока только на API 26–27
        if (Build.VERSION.SDK_INT !in 26..27) return
        val handler = findPreHandler()?.invoke(null)
        (handler as? Thread.UncaughtExceptionHandler)?.uncaughtException(Thread.currentThread(), exception)
    }
}
