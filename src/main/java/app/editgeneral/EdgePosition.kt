package app.editgeneral

/**
 * Позиция края: верхний или нижний.
 */
enum class EdgePosition {
    /**
     * Верхний край.
     */
    Top,

    /**
     * Нижний край.
     */
    Bottom
}
