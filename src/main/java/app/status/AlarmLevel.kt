package app.status

/**
 * Уровень тревоги
 */
enum class AlarmLevel {
    /** Хорошо */
    Ok,
    /** Внимание */
    Warning,
    /** Тревога */
    Alarm,

    /** Неизвестно */
    Unknown
}
