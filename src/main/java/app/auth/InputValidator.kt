/*
 * Validates user-entered text: whole-string regex checks for email and password, a
 * resource-bounded length for user names, and helpers that each test one password rule.
 */
package app.auth

import android.content.Context
import org.dorbezo.mss.R

object InputValidator {

    fun isValidEmail(email: CharSequence?): Boolean {
        return email != null
                && !email.isBlank()
                && Regex("^[^@]+@[^@]+\\.[^@]+$").matches(email)
    }

    fun isValidPassword(password: CharSequence?): Boolean {
        return password != null
                && !password.isBlank()
                && Regex("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[a-zA-Z]).{8,}\$").matches(password)
    }

    fun isValidUserName(context: Context, userName: String) =
        userName.length <= context.resources.getInteger(R.integer.maximalNameLength)
            && userName.isNotEmpty()

    fun isMinLength(target: String): Boolean {
        return target.length >= 8
    }

    fun hasLowerCase(target: CharSequence): Boolean {
        return Regex(".*[a-zа-я]+.*").matches(target)
    }

    fun hasDigit(target: CharSequence): Boolean {
        return Regex(".*[0-9]+.*").matches(target)
    }

    fun hasLetterAndNoCyrillic(target: CharSequence): Boolean {
        // Cyrillic-only letters pass the first check but fail the second, so "пароль1" is rejected
        // while "parol1" passes.
        return (hasLowerCase(target) || hasUpperCase(target))
                && Regex("^[^\u0410-\u042F\u0490\u0404\u0406\u0407\u0430-\u044F\u0491\u0454\u0456\u0457]*\$").matches(target)
    }


    fun hasUpperCase(target: CharSequence): Boolean {
        return Regex(".*[A-ZА-Я]+.*").matches(target)
    }
}
