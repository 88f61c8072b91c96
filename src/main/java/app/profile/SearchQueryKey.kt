/*
 * Maps search conditions to fixed query key strings held in value.
 */
package app.profile

/**
 * Перечисление ключей условий поиска.
 *
 * @property value Строковое значение ключа.
 */
enum class SearchQueryKey(val value: String) {
    Account("account_query"),
    Name("name_query"),
    Serial("serial_hex_query")
}
