/*
 * Connects Rx subjects and an entity change notifier to UI callbacks, moving every delivery onto
 * the Android main thread first. Create and update bindings pass the index of the entity in the
 * notification, delete passes the integer it carries, and panel bindings forward the settings or
 * just signal. Each returned Disposable belongs to the caller, who must dispose it to stop the
 * callbacks.
 */
package app.binding2

import app.cache.EntityChanges
import io.reactivex.rxjava3.subjects.Subject
import events.Notification
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.User

object ActionBinder {
    /**
     * Every binding goes through this, so callbacks can touch views whichever thread emitted.
     */
    private fun <T : Any> observeOnMain(observable: Observable<T>): Observable<T> {
        return observable.observeOn(AndroidSchedulers.mainThread())
    }

    fun <T : Entity> bindCreate(subject: Subject<Notification<T>>, actionOnCreate: (index: Int) -> Unit): Disposable {
        return observeOnMain(subject).subscribeBy { actionOnCreate(it.value.index) }
    }

    fun bindDelete(subject: Subject<Notification<Int>>, actionOnDelete: (index: Int) -> Unit): Disposable {
        return observeOnMain(subject).subscribeBy { actionOnDelete(it.value) }
    }

    fun <T : Entity> bindUpdate(subject: Subject<Notification<T>>, actionOnUpdate: (index: Int) -> Unit): Disposable {
        return observeOnMain(subject).subscribeBy { actionOnUpdate(it.value.index) }
    }

    fun bindPanelCreate(subject: Subject<PanelSettings>, actionOnCreate: (panel: PanelSettings) -> Unit): Disposable {
        return observeOnMain(subject).subscribeBy { actionOnCreate(it) }
    }

    fun bindPanelUpdate(subject: Subject<PanelSettings>, actionOnUpdate: () -> Unit): Disposable {
        return observeOnMain(subject).subscribeBy { actionOnUpdate() }
    }

    /**
     * Creation and removal arrive on two streams that fire the same callback, and the caller must
     * dispose both returned Disposables.
     */
    fun bindUserCount(notifier: EntityChanges<Int, User>, actionOnUserCountChange: () -> Unit): Array<Disposable> {
        return arrayOf(
                observeOnMain(notifier.createdItems()).subscribeBy { actionOnUserCountChange() },
                observeOnMain(notifier.removedKeys()).subscribeBy { actionOnUserCountChange() }
        )
    }
}
