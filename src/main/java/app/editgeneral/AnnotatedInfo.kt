/*
 * Holds an optional annotated string and an optional click handler, both null by default, and
 * defines value equality over exactly those two fields, with a hash code built from the same pair.
 */
package app.editgeneral

import androidx.compose.ui.text.AnnotatedString

/**
 * Значение с возможным обработчиком нажатия.
 */
class AnnotatedInfo protected constructor() : ClickableItem(null) {

    /**
     * Отображаемое значение.
     */
    var value: AnnotatedString? = null
        private set

    /**
     * Обработчик события нажатия. По умолчанию `null`.
     */
    override var onClick: (() -> Unit)? = null
        private set

    override fun equals(other: Any?): Boolean {

        if (this === other)
            return true

        if (other !is AnnotatedInfo)
            return false

        if (this.value != other.value)
            return false

        // Lambdas compare by reference, so handlers with identical bodies created separately make
        // two instances unequal.
        if (this.onClick != other.onClick)
            return false

        return true

    }

    override fun hashCode() = 31 * (this.value?.hashCode() ?: 0) + (this.onClick?.hashCode() ?: 0)

    override fun toString() = "AnnotatedInfo(value=$value, onClick=$onClick)"

}
