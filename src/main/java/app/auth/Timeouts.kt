package app.auth

object Timeouts {
    /**
     * Стандартное значение таймаута
     */
    private const val DEFAULT_TIMEOUT = 30

    /**
     * Методом получаем стандартное значение таймаута
     */
    fun getTimeoutSeconds(): Int {
        // All callers share this one 30-second value; there is no per-call override.
        return DEFAULT_TIMEOUT
    }
}
