/*
 * Abstract action on any target, whose toString shows its simple class name and hex address.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

abstract class ObjectLabel {
    override fun toString() = "$classSimpleName@$hexAddress"

    abstract fun perform(target: Any?): Any?
}
