package app.dispatch

import ac.j2_2
import ac.v0_2

/**
 * Базовый диспетчер главного потока, реализации находятся в этом же пакете.
 */
internal sealed class MainDispatcher : j2_2(), v0_2 {
    /**
     * Each subclass supplies its immediate variant, itself a MainDispatcher.
     */
    abstract val immediate :MainDispatcher
}
