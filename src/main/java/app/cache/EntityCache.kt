package app.cache

import events.ChangeEvent
import app.events.ChangeType
import events.Notification
import events.RemovalEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.ModelHelper
import java.util.TreeMap

/**
 * Caches some data common for all entities.
 */

abstract class EntityCache<Item : Entity>(deviceUpdatedObservable: Subject<ChangeEvent<List<Item>>>,
                                          deviceRemovedObservable: Subject<RemovalEvent>)
  : EntityChanges<Int, Item>, EntityStore<Int, Item> {

  abstract fun update(key: Int, item: Item)

  private val deviceUpdates = deviceUpdatedObservable
  private val deviceRemovals = deviceRemovedObservable

  final override fun updatedItems(): Subject<Notification<Item>> {
    return updatedItemsSubject
  }

  final override fun createdItems(): Subject<Notification<Item>> {
    return createdItemsSubject
  }

  final override fun removedKeys(): Subject<Notification<Int>> {
    return removedKeysSubject
  }

  /**
   * Sorted by key, so iteration and elementAt follow ascending keys; kept above init because
   * properties initialize in declaration order.
   */
  protected val entities = TreeMap<Int, Item>()
  private val disposables = CompositeDisposable()
  private val updatedItemsSubject: Subject<Notification<Item>> = PublishSubject.create()
  private val createdItemsSubject: Subject<Notification<Item>> = PublishSubject.create()
  /**
   * Kept above the init block, whose subscriptions emit through these subjects.
   */
  private val removedKeysSubject: Subject<Notification<Int>> = PublishSubject.create()
  private val allItemsSubject: Subject<Notification<List<Item>>> = PublishSubject.create()

  /**
   * Returns [MutableCollection] of the cached items.
   *
   * @return [MutableCollection]
   */
  override fun values2(): MutableCollection<Item> {
    // A live view backed by the map, not a copy: removing through it removes from the cache.
    return entities.values
  }

  /**
   * Returns items count in the cache.
   *
   * @return cache items count [Int]
   */
  override fun size(): Int {
    return entities.size
  }

  /**
   * Puts item to cache by given key.
   *
   * @param key [Int] cache item key
   * @param value [Item] cache item
   */
  open fun put(key: Int, value: Item) {
    // An existing item under the same key is replaced.
    entities.put(key, value)
  }

  /**
   * Clears the cache.
   */
  open fun clear() {
    entities.clear()
  }

  /**
   * Removes items from cache by given key.
   *
   * @param key [Int] cache item key
   */
  open fun remove(key: Int) {
    // Removing an absent key does nothing and still lets the caller emit its notification.
    entities.remove(key)
  }

  /**
   * Gets cache item by given key.
   *
   * @param key [Int] cache item key
   * @return cache item with given key or null if no item stored.
   */
  open operator fun get(key: Int): Item? {
    return entities[key]
  }

  ///////////////////////////////////////////////////////////////////////
  // Life cycle hooks
  ///////////////////////////////////////////////////////////////////////

  init {
    // Callbacks run on the main thread, so cache changes and emissions happen there.
    val devicesSub = deviceUpdates.observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = { notification ->
      when (notification.type) {
        ChangeType.Create -> {
          //send a message with all items
          allItemsObservable().onNext(Notification(notification.items))

          for (entity in notification.items) {
            put(entity.index, entity)
            createdItems().onNext(Notification(entity))
          }

          // After the creates, the last item is also sent as an update; an empty list sends none.
          if (notification.items.isNotEmpty()) {
            updatedItems().onNext(Notification(notification.items.last()))
          }
        }

        ChangeType.Update -> {
          for (item in notification.items) {
            update(item.index, item)
            updatedItems().onNext(Notification(item))
          }
        }

        else -> {}
      }
    })

    val sensorValueRemovalsSub = deviceRemovals.observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = { notification ->
      for (key in notification.keys) {
        remove(key)
        removedKeys().onNext(Notification(key))
      }
    })

    disposables.addAll(devicesSub, sensorValueRemovalsSub)
  }

  /**
   * Position counts by ascending key, not the key itself: with keys 3, 7, 10, position 1 returns
   * the item with key 7. Out of range throws IndexOutOfBoundsException.
   */
  override fun elementAt(position: Int): Item {
    //Important: We return copy of requested item, not a reference to cached item.
    return ModelHelper.copy(entities.values.elementAt(position))
  }

  fun allItemsObservable(): Subject<Notification<List<Item>>> {
    return allItemsSubject
  }

  /**
   * Exposes the live map itself, bypassing put, remove and the notifications.
   */
  val entityMap get() = entities
}
