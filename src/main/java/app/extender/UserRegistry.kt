/*
 * Holds the cache of users fed by SubscriptionRegistry.users and removedUsers. It answers two
 * questions: which user index is the lowest one not in use, and whether a mobile login is already
 * taken. Updates arrive as partial User objects and are merged into the cached entry.
 */
package app.extender

import app.cache.EntityCache
import app.net.SubscriptionRegistry
import org.dorbezo.mss.model.User

object UserRegistry : EntityCache<User>(
    SubscriptionRegistry.users,
    SubscriptionRegistry.removedUsers)
{
    // Получить первый свободный индекс пользователя
    fun nextFreeIndex(): Int {
        // Relies on values2() giving users in ascending index order starting at 1. With indices 1,
        // 2, 4 the loop stops at i = 3 and returns 3. With 1, 2, 3 it finds no gap and returns
        // size() + 1.
        val sorted = values2().toList()
        for (i in 1..sorted.size) {
            if (i != sorted[i-1].index) return i
        }
        return size() + 1
    }

    // Проверить логин из приложения МАКС-Помощник на принадлежность другому зарегистрированному
    // пользователю; возвращает true, если ни у одного пользователя такого логина нет
    fun isMaksMobileLoginFree(maksLogin: String?): Boolean =
        !entities.values.any { it.maksMobileLogin.equals(maksLogin, ignoreCase = true) }

    /**
     * Copies each non-null field of value onto the cached user at index. Null fields keep the
     * stored value, and an index with no cached user is ignored.
     */
    override fun update(index: Int, value: User) {
        entities[index]?.also {
            value.name?.let { e -> it.name = e }
            value.state?.let { e -> it.state = e }
            value.pinCode?.let { e -> it.pinCode = e }
            value.maksMobileLogin?.let { e -> it.maksMobileLogin = e }
            value.mobilePanicAllowed?.let { e -> it.mobilePanicAllowed = e }
            value.callOnAlarm?.let { e -> it.callOnAlarm = e }
            value.phoneNumber?.let { e -> it.phoneNumber = e }
            value.groupsAllowed?.let { e -> it.groupsAllowed = e }
            value.mobileAppAllowed?.let { e -> it.mobileAppAllowed = e }
            value.userManagementDisabled?.let { e -> it.userManagementDisabled = e }
        }
    }
}
