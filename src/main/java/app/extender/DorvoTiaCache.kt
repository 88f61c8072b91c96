/*
 * Caches a single DorvoTia and keeps it in step with change events from
 * SubscriptionRegistry.dorvoTia, which init subscribes to when the object is first created. A
 * Create event stores the incoming object when none is held. Otherwise Create and Update events
 * merge fields into the held object through updateFrom and publish it on selectionSubject. clear
 * drops the held object, so the next Create stores a new one.
 */
package app.extender

import app.items.ItemStream
import app.net.SubscriptionRegistry
import app.events.ChangeType
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.model.DorvoTia

/**
 * Holds at most one DorvoTia. Creating the object runs init, which subscribes to alarm-server
 * changes.
 */
object DorvoTiaCache : ItemStream<DorvoTia>() {

    /**
     * Only this object can replace the reference; updateFrom changes the held object's fields in
     * place instead.
     */
    var dorvoTia: DorvoTia? = null
        private set

    fun clear() {
        dorvoTia = null
    }

    /**
     * The first value wins: when one is already held, the argument is ignored and nothing is
     * emitted.
     */
    fun setIfEmpty(dorvoTia: DorvoTia) {
        if (DorvoTiaCache.dorvoTia == null) {
            DorvoTiaCache.dorvoTia = dorvoTia
            itemSubject.onNext(dorvoTia)
        }
    }

    // Calling this only makes sure the object, and with it the subscription in init, is created.
    fun touch() {

    }

    /**
     * Null while nothing is held; otherwise callers get the result of copy(), not the held
     * reference that EntityLabs.dorvoTia returns.
     */
    override val item: DorvoTia?
        get() = dorvoTia?.copy()

    init {

        // Changes are handled on a computation thread, so dorvoTia is written off the caller's
        // thread.
        SubscriptionRegistry.dorvoTia
                .observeOn(Schedulers.computation())
                .subscribeBy {
                    when (it.type) {
                        ChangeType.Create -> {
                            if (dorvoTia == null) {
                                setIfEmpty(it.items)
                                itemSubject.onNext(dorvoTia!!)
                            } else {
                                updateFrom(it.items)
                                selectionSubject.onNext(dorvoTia!!)
                            }
                        }
                        // With nothing held, updateFrom returns at once and nothing is emitted, so
                        // an Update that arrives before any Create leaves no trace.
                        ChangeType.Update -> {
                            updateFrom(it.items)
                            dorvoTia?.let { server ->
                                selectionSubject.onNext(server)
                            }
                        }
                        else -> {
                        }
                    }
                }
    }

    /**
     * Copies each non-null field of anotherServer onto the held object, converting numbers to Int
     * or Long; null fields keep the held value. With nothing held, the call does nothing.
     */
    fun updateFrom(anotherServer: DorvoTia) {
        dorvoTia?.let { theServer ->
            anotherServer.account?.let { theServer.account = it.toLong() }
            anotherServer.main?.let { server ->
                server.address?.let { theServer.main?.address = it }
                server.port?.toInt()?.let { theServer.main?.port = anotherServer.main?.port }
            }
            anotherServer.reserve?.let { server ->
                server.address?.let { theServer.reserve?.address = it }
                server.port?.toInt()?.let { theServer.reserve?.port = anotherServer.reserve?.port }
            }
            // The address and port writes above go through theServer.main?, so they are skipped
            // while main is null; here the incoming main object itself is taken instead.
            if (theServer.main == null) theServer.main = anotherServer.main
            if (theServer.reserve == null) theServer.reserve = anotherServer.reserve

            anotherServer.main?.state?.toInt()?.let { theServer.main?.state = it }
            anotherServer.reserve?.state?.toInt()?.let { theServer.reserve?.state = it }

            anotherServer.testPeriod?.let { theServer.testPeriod = it.toInt() }

            anotherServer.communicationProtocol?.let { theServer.communicationProtocol = it.toInt() }
            anotherServer.siaEncryptionKey?.let { theServer.siaEncryptionKey = it }
        }
    }
}
