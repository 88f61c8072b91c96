/*
 * Keeps the state of one select in a single volatile field that changes only by compare-and-set
 * through stateUpdater. trySelect moves that state according to what it finds. A waiting
 * continuation is replaced by the chosen clause and resumed, a registering marker or list collects
 * the clause objects to re-register, and a completed, selected or cancelled state is reported by
 * code. invoke cancels the select: it releases every clause and drops the clause list, after which
 * lookups find nothing. register only records the handle and index used for cancellation.
 */
package ic

import ac.CancellableContinuation
import ac.DisposableHandle
import ac.LinkedListHead
import ac.SelectInstance
import app.coroutine.Cancellable
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

open class SelectImpl<R>(override val context: CoroutineContext) : LinkedListHead(), SelectBuilder<R>, SelectInstance<R> {
    // Either a waiting continuation, a selected clause, a list of clause objects to re-register,
    // or one of the registering / completed / cancelled markers
    @Volatile
    private var state: Any? = STATE_REGISTERING
    /**
     * Value of the selected clause, set only after its state swap succeeded and reset to NO_RESULT
     * on cancellation.
     */
    private var result: Any? = null
    /**
     * Becomes null only in invoke, after the state was already set to cancelled.
     */
    private var clauses: MutableList<Clause>? = ArrayList()

    // Handle and index stored by register(), used when this select gets cancelled
    private var continuation: Any? = null
    private var index: Int = -1

    private fun findClause(clauseObject: Any?): Clause? {
        val clauses = this.clauses ?: return null
        // Clause objects are matched by identity, and an object that was never added raises an
        // error.
        return clauses.firstOrNull { it.param === clauseObject }
            ?: error("Clause with object $clauseObject is not found")
    }

    // Returns 0 when selected, 1 when the clause has to be re-registered,
    // 2 when the select is cancelled and 3 when another clause was already selected
    private fun trySelect(clauseObject: Any?, result: Any?): Int {
        while (true) {
            val state = this.state
            when {
                state is CancellableContinuation<*> -> {
                    // A null here means invoke already set the cancelled state, so the retry reads
                    // that state and returns 2.
                    val clause = findClause(clauseObject) ?: continue
                    // Built before the swap so the handler can go with the resume. It stays null
                    // when the clause has no factory.
                    val onCancellation = clause.createOnCancellation(this, result)
                    if (stateUpdater.compareAndSet(this, state, clause)) {
                        this.result = result
                        if (tryResume(state, onCancellation)) {
                            return 0
                        }
                        // The resume failed, so the stored result is dropped and the select
                        // reports itself as cancelled.
                        this.result = null
                        return 2
                    }
                }
                state == STATE_COMPLETED || state is SelectImpl<*>.Clause -> return 3
                state == STATE_CANCELLED -> return 2
                state == STATE_REGISTERING -> {
                    // The first clause seen while registering becomes a one-element list, for
                    // example REGISTERING becomes [a].
                    if (stateUpdater.compareAndSet(this, state, listOf(clauseObject))) return 1
                }
                state is List<*> -> {
                    // Appending creates a new list, so the swap compares the old list by
                    // reference, for example [a] becomes [a, b]. A lost race loops and reads the
                    // state again.
                    if (stateUpdater.compareAndSet(this, state, state + clauseObject)) return 1
                }
                else -> error("Unexpected state: $state")
            }
        }
    }

    override fun register(continuation: Cancellable<*>, index: Int) {
        this.continuation = continuation
        this.index = index
    }

    override fun trySelectSuccess(clauseObject: Any?, result: Any?): Boolean =
        trySelect(clauseObject, result) == 0

    override fun setResult(result: Any?) {
        this.result = result
    }

    override fun invoke(cause: Throwable?) {
        while (true) {
            val state = this.state
            if (state === STATE_COMPLETED) return
            // Retries until the cancelled marker is stored. A select that already completed is
            // left as it is.
            if (stateUpdater.compareAndSet(this, state, STATE_CANCELLED)) break
        }
        // Cancelled: release every registered clause and drop the references
        val clauses = this.clauses ?: return
        clauses.forEach { it.dispose() }
        this.result = NO_RESULT
        this.clauses = null
    }

    fun selectResult(clauseObject: Any?, result: Any?): SelectResult =
        trySelect(clauseObject, result).toSelectResult()

    inner class Clause {
        @JvmField
        var param: Any? = null
        private var argument: Any? = null
        @JvmField
        var onCancellationFactory: ((SelectBuilder<*>, Any?, Any?) -> ((Throwable) -> Unit))? = null
        @JvmField
        var handle: Any? = null
        @JvmField
        var index: Int = 0

        // Passes the clause's stored argument and the selected result to its factory.
        fun createOnCancellation(select: SelectBuilder<*>, result: Any?): ((Throwable) -> Unit)? {
            val factory = this.onCancellationFactory
            return factory?.invoke(select, argument, result)
        }

        // A Cancellable handle is told of cancellation with this clause's index and the select's
        // context. A DisposableHandle is disposed, and any other value is ignored.
        fun dispose() {
            val handle = this.handle
            if (handle is Cancellable<*>) {
                handle.onCancellation(index, null, context)
            } else {
                (handle as? DisposableHandle)?.dispose()
            }
        }
    }

    private companion object {
        /**
         * The name must match the volatile state field, as AtomicReferenceFieldUpdater requires a
         * volatile field of that name.
         */
        private val stateUpdater: AtomicReferenceFieldUpdater<SelectImpl<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(SelectImpl::class.java, Any::class.java, "state")
    }
}
