package app.auth

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Безопасное управление фрагментами и бэкстеком
 */
object FragmentNavigator {
    
    /**
     * Очистка бэкстека с безопасной обработкой
     */
    fun clearBackStack(fragmentManager: FragmentManager?) {
        // Pops one entry per back stack entry counted beforehand. A null manager counts as zero,
        // so nothing is popped.
        try {
            val backStackCount = fragmentManager?.backStackEntryCount ?: 0
            for (i in 0 until backStackCount) {
                // popBackStackImmediate throws IllegalStateException once the manager's state is
                // saved. That exception ends the loop early and is swallowed.
                fragmentManager?.popBackStackImmediate()
            }
        } catch (e: IllegalStateException) {
            // Игнорируем ошибки состояния
        }
    }
    
    /**
     * Безопасная замена фрагмента с очисткой бэкстека
     */
    fun clearAndReplaceFragment(fragment: Fragment, supportFragmentManager: FragmentManager, containerId: Int) {
        // The stack is cleared before the new transaction is added, which leaves the new
        // fragment's transaction as the only back stack entry.
        clearBackStack(supportFragmentManager)
        replaceFragment(fragment, supportFragmentManager, containerId)
    }
    
    /**
     * Замена фрагмента с добавлением транзакции в бэкстек
     */
    fun replaceFragment(fragment: Fragment, supportFragmentManager: FragmentManager, containerId: Int) {
        // Adding to the back stack lets Back restore the replaced fragment. commit runs
        // asynchronously.
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(containerId, fragment)
            .commit()
    }
}
