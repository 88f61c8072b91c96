/*
 * Declares a contract that exposes a g_2<T> value together with an Int count.
 */
package app.flow

import xb.g_2

interface FlowProvider<T> {
    val flow: g_2<T>

    val count: Int
}
