package brivator

import io.reactivex.rxjava3.subjects.PublishSubject as b_2
import io.reactivex.rxjava3.subjects.Subject as d_2
import org.dorbezo.mss.model.ApplicationModel

object StatusSubjectHolder {
    /**
     * One instance per process; every reader shares this same subject.
     */
    val statusSubject: d_2<Pair<Boolean, ApplicationModel?>> = b_2.create()
}
