package app.extender

import app.cache.EntityCache
import io.reactivex.rxjava3.subjects.PublishSubject
import events.ChangeEvent
import events.RemovalEvent
import org.dorbezo.mss.model.Entity

/**
 * Класс-обёртка над EntityCache, в котором обновления сущностей игнорируются.
 */
class EntityRegistry<T : Entity> : EntityCache<T>(PublishSubject.create<ChangeEvent<List<T>>>(), PublishSubject.create<RemovalEvent>()) {

    /**
     * The entity stays exactly as first stored, whatever later updates arrive.
     */
    override fun update(index: Int, value: T) {
        // Do nothing.
    }
}
