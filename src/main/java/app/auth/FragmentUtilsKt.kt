package app.auth

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Утилиты для работы с фрагментами в Kotlin
 */

/**
 * Очистка бэкстека в AppCompatActivity
 */
fun AppCompatActivity.clearBackStack() {
    // Same pop loop as FragmentNavigator.clearBackStack, applied to this activity's manager.
    val fragmentManager = supportFragmentManager
    try {
        val backStackCount = fragmentManager.backStackEntryCount
        for (i in 0 until backStackCount) {
            fragmentManager.popBackStackImmediate()
        }
    } catch (e: IllegalStateException) {
        // Игнорируем ошибки состояния
    }
}

/**
 * Очистка бэкстека в Fragment
 */
fun Fragment.clearFragmentBackStack() {
    // A fragment with no activity gives a null manager. The count is then zero and the call does
    // nothing.
    val fragmentManager = activity?.supportFragmentManager
    try {
        val backStackCount = fragmentManager?.backStackEntryCount ?: 0
        for (i in 0 until backStackCount) {
            fragmentManager?.popBackStackImmediate()
        }
    } catch (e: IllegalStateException) {
        // Игнорируем ошибки состояния
    }
}

/**
 * Безопасная навигация назад в Fragment
 */
fun Fragment.popFragmentBackStack() {
    // popBackStack is asynchronous. It does nothing when the fragment has no activity.
    activity?.supportFragmentManager?.popBackStack()
}

/**
 * Получение FragmentManager активности безопасно
 */
fun Fragment.getActivityFragmentManager(): FragmentManager? {
    return activity?.supportFragmentManager
}

/**
 * Скрытие клавиатуры
 */
fun AppCompatActivity.hideKeyboard() {
    // When nothing has focus, a new View of this activity supplies the token argument.
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    val view = currentFocus ?: View(this)
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Скрытие клавиатуры из Fragment
 */
fun Fragment.hideKeyboardFromFragment() {
    val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // A non-null manager here means activity was non-null at that point, so requireActivity below
    // finds an activity.
    if (inputMethodManager != null) {
        val view = activity?.currentFocus ?: View(requireActivity())
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * Безопасная навигация назад через FragmentManager активности
 */
fun Fragment.popFragmentManagerBackStack() {
    getActivityFragmentManager()?.popBackStack()
}
