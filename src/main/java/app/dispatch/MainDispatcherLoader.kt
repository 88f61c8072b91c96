@file:JvmName("MainDispatcherLoader")

package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@JvmField
internal val Main: MainDispatcher? = // создана один раз, для всего приложения
    runCatching { HandlerMainDispatcher(createHandler(Looper.getMainLooper(), true)) }.getOrNull()

@Volatile
private var choreographer: Choreographer? = null

/**
 * создание обработчика с разными возможностями в зависимости от его версии API
 */
internal fun createHandler(looper: Looper, async: Boolean): Handler {
    return if (!async) Handler(looper)
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Static factory, so invoke gets a null receiver.
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    } else {
        try {
            // Only NoSuchMethodException falls back below; other reflection errors propagate.
            val ctor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
            // Null callback, async flag true.
            ctor.newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            // Constructor absent. Отбрасываем асинхронный флаг.
            Handler(looper)
        }
    }
}

/**
 * Создаёт диспетчер для переданного обработчика с указанным именем.
 */
internal fun createDispatcher(handler: Handler, name: String?): MainDispatcher = HandlerMainDispatcher(handler, name)
