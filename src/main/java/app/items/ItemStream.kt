/*
 * Base for item streams with two BehaviorSubjects, which replay their latest value to each new
 * subscriber, plus a CompositeDisposable that subclasses fill with subscriptions.
 */
package app.items

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.Subject

abstract class ItemStream<Item: Any?> constructor
(): ItemProvider<Item>, ItemSubjects<Item>
{
    override val itemSubject: Subject<Item> = BehaviorSubject.create<Item>()

    override val selectionSubject: Subject<Item> = BehaviorSubject.create<Item>()

    protected var disposables: CompositeDisposable = CompositeDisposable()
        private set

    init {
        disposables = CompositeDisposable()
    }
}
