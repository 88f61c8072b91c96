/*
 * Turns a password string into an MD5 digest written as hex text, using Apache Commons Codec for
 * both the hashing and the encoding.
 */
package app.profile

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

/**
 * Утилита для хеширования паролей: MD5 в шестнадцатеричной записи.
 */
object PasswordHasher {

    /**
     * Возвращает MD5-хеш пароля в виде шестнадцатеричной строки.
     *
     * @param password Пароль в виде [String], который нужно "захэшировать".
     * @return Шестнадцатеричная строка MD5 от пароля.
     */
    fun hashPassword(password: String): String {

        // MD5 от пароля, закодированный в шестнадцатеричные символы
        val hashedPassword = Hex.encodeHex(DigestUtils.md5(password))

        // Builds the string from the char array: the 16 digest bytes give 32 lowercase hex
        // characters.
        return String(hashedPassword)

    }
}
