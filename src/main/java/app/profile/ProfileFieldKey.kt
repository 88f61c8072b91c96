/*
 * Maps profile fields to the fixed string keys held in each constant's value.
 */
package app.profile

/**
 * Перечисление ключей полей пользовательского профиля.
 *
 * @property value Строковое значение ключа.
 */
enum class ProfileFieldKey(val value: String) {

    Account("accountHex"),
    Name("name"),
    Serial("serialNumber")

}
