package brivator

import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import org.dorbezo.mss.model.ApplicationModel

/**
 * Holds one shared PublishSubject of flag and optional ApplicationModel pairs, so subscribers get
 * only later emissions.
 */
object StatusSubjectHolder {
    val statusSubject: Subject<Pair<Boolean, ApplicationModel?>> = PublishSubject.create()
}
